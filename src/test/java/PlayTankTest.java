/*
 * Tests for level 4, the tank level, that press keys through Phone and read game state through
 * PlayKit and GameCanvas. The tests run in name order and share one running game, so each test
 * starts from what the one before it left: the started level, the turret's aim and the remaining
 * shells. The helper fire() reports a turret shot's direction as signs, so the tests can check
 * where shots go without exact speeds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The tank level from SELECT LEVEL: the tank, its turret keys, its shots and shells. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTankTest {

    /** Fires and returns the direction of the turret shot that leaves (watched while it is near). */
    private static int[] fire() {
        // Waiting until no shot is near first keeps the next check from finding a shot left by an
        // earlier firing.
        Phone.waitFor("no turret shot", () -> PlayKit.playerShot(18) == null, 5000);
        Phone.display().keyPressed(Phone.FIRE);
        Phone.waitFor("a turret shot", () -> PlayKit.playerShot(18) != null, 3000);
        Sprite s = PlayKit.playerShot(18);
        // Only the signs are kept, so a shot with hitLeft -3 and hitTop 0 gives {-1, 0}, meaning
        // backwards and level.
        int[] direction = {Integer.signum(s.hitLeft), Integer.signum(s.hitTop)};
        Phone.display().keyReleased(Phone.FIRE);
        PlayKit.frames(1);
        return direction;
    }

    @Test
    public void a_theTankLevelStartsInTheTankAndASelectedLevelStartsAtScoreZero() {
        PlayKit.startLevel(4);
        assertEquals(4, GameCanvas.levelNumber);
        assertEquals(1, PlayKit.getInt("playerMode"));
        assertEquals(0, PlayKit.getInt("score"));
        assertEquals("the turret points ahead", 2, PlayKit.getInt("aimDirection"));
    }

    @Test
    public void b_keysOneAndThreeTurnTheTurretAndItsShotsFollow() {
        PlayKit.frames(16);
        assertEquals(1, fire()[0]);
        PlayKit.tap('1');
        PlayKit.tap('1');
        assertEquals(0, PlayKit.getInt("aimDirection"));
        int[] up = fire();
        assertEquals(0, up[0]);
        assertEquals(-1, up[1]);
        PlayKit.tap('1');
        PlayKit.tap('1');
        PlayKit.tap('1');
        // From aim 0, three more taps of key 1 leave the aim at 6.
        assertEquals("stops at the back", 6, PlayKit.getInt("aimDirection"));
        int[] back = fire();
        assertEquals(-1, back[0]);
        assertEquals(0, back[1]);
        PlayKit.tap('3');
        int[] diagonal = fire();
        assertEquals(-1, diagonal[0]);
        assertEquals(-1, diagonal[1]);
    }

    @Test
    public void c_keyZeroFiresAShellThatFallsAndExplodes() {
        int shells = PlayKit.getInt("specialShots");
        PlayKit.tap('0');
        Phone.waitFor("a shell", () -> PlayKit.playerShot(10) != null, 3000);
        assertEquals(shells - 1, PlayKit.getInt("specialShots"));
        assertTrue(PlayKit.playerShot(10).hitLeft > 0);
        // Waits up to eight seconds for the shell to leave, then expects at least one active
        // effect from its blast.
        Phone.waitFor("the blast", () -> PlayKit.playerShot(10) == null, 8000);
        assertTrue(PlayKit.active("effects", 0) > 0);
    }

    @Test
    public void d_theTankDrivesAndItsLevelShotsHitSoldiers() {
        PlayKit.tap('3');
        PlayKit.tap('3');
        PlayKit.tap('3');
        // Three taps of key 3 bring the aim left by test b back to 2, so this holds only when b
        // runs first.
        assertEquals(2, PlayKit.getInt("aimDirection"));
        int score = PlayKit.getInt("score");
        Phone.display().keyPressed(Phone.RIGHT);
        Phone.waitFor("a soldier", () -> PlayKit.active("actors", 0) > 0, 20000);
        Phone.display().keyReleased(Phone.RIGHT);
        assertTrue("the camera follows", GameCanvas.cameraX > 0);
        long end = System.currentTimeMillis() + 20000;
        // Fires every three frames until the score rises or twenty seconds pass, so a miss ends at
        // the assertion below.
        while (PlayKit.getInt("score") == score && System.currentTimeMillis() < end) {
            PlayKit.tap(Phone.FIRE);
            PlayKit.frames(3);
        }
        assertTrue("a soldier shot down", PlayKit.getInt("score") > score);
    }
}
