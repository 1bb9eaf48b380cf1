import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The tank level from SELECT LEVEL: the tank, its turret keys, its shots and shells. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTankTest {

    private static Sprite playerShot(int type) {
        for (Sprite s : Play.pool("enemies")) {
            if (s.active && s.flipMode == 0 && s.hitRight == type) {
                return s;
            }
        }
        return null;
    }

    /** Fires and returns the direction of the turret shot that leaves (watched while it is near). */
    private static int[] fire() {
        Phone.waitFor("no turret shot", () -> playerShot(18) == null, 5000);
        Phone.display().keyPressed(Phone.FIRE);
        Phone.waitFor("a turret shot", () -> playerShot(18) != null, 3000);
        Sprite s = playerShot(18);
        int[] direction = {Integer.signum(s.hitLeft), Integer.signum(s.hitTop)};
        Phone.display().keyReleased(Phone.FIRE);
        Play.ticks(1);
        return direction;
    }

    @Test
    public void a_theTankLevelStartsInTheTankAndASelectedLevelStartsAtScoreZero() {
        Play.startLevel(4);
        assertEquals(4, GameCanvas.levelNumber);
        assertEquals(1, Play.getInt("mode"));
        assertEquals(0, Play.getInt("score"));
        assertEquals("the turret points ahead", 2, Play.getInt("aimDirection"));
    }

    @Test
    public void b_keysOneAndThreeTurnTheTurretAndItsShotsFollow() {
        Play.ticks(16);
        assertEquals(1, fire()[0]);
        Play.tap('1');
        Play.tap('1');
        assertEquals(0, Play.getInt("aimDirection"));
        int[] up = fire();
        assertEquals(0, up[0]);
        assertEquals(-1, up[1]);
        Play.tap('1');
        Play.tap('1');
        Play.tap('1');
        assertEquals("stops at the back", 6, Play.getInt("aimDirection"));
        int[] back = fire();
        assertEquals(-1, back[0]);
        assertEquals(0, back[1]);
        Play.tap('3');
        int[] diagonal = fire();
        assertEquals(-1, diagonal[0]);
        assertEquals(-1, diagonal[1]);
    }

    @Test
    public void c_keyZeroFiresAShellThatFallsAndExplodes() {
        int shells = Play.getInt("delay");
        Play.tap('0');
        Phone.waitFor("a shell", () -> playerShot(10) != null, 3000);
        assertEquals(shells - 1, Play.getInt("delay"));
        assertTrue(playerShot(10).hitLeft > 0);
        Phone.waitFor("the blast", () -> playerShot(10) == null, 8000);
        assertTrue(Play.active("effects", 0) > 0);
    }

    @Test
    public void d_theTankDrivesAndItsLevelShotsHitSoldiers() {
        Play.tap('3');
        Play.tap('3');
        Play.tap('3');
        assertEquals(2, Play.getInt("aimDirection"));
        int score = Play.getInt("score");
        Phone.display().keyPressed(Phone.RIGHT);
        Phone.waitFor("a soldier", () -> Play.active("actors", 0) > 0, 20000);
        Phone.display().keyReleased(Phone.RIGHT);
        assertTrue("the camera follows", GameCanvas.stageIndex > 0);
        long end = System.currentTimeMillis() + 20000;
        while (Play.getInt("score") == score && System.currentTimeMillis() < end) {
            Play.tap(Phone.FIRE);
            Play.ticks(3);
        }
        assertTrue("a soldier shot down", Play.getInt("score") > score);
    }
}
