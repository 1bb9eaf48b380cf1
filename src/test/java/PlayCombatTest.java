import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The player's weapons on level 1: the up-shot, a grenade, the knife and the machine gun's ammo. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayCombatTest {

    /** The first active player shot, or null. */
    private static Sprite playerShot(int type) {
        for (Sprite s : Play.pool("enemies")) {
            if (s.active && s.flipMode == 0 && s.hitRight == type) {
                return s;
            }
        }
        return null;
    }

    @Test
    public void a_keyOneFiresStraightUp() {
        Play.startLevel(1);
        Play.ticks(16);
        Play.tap('1');
        Phone.waitFor("an up-shot", () -> playerShot(0) != null, 3000);
        Sprite shot = playerShot(0);
        assertEquals(0, shot.hitLeft);
        assertTrue("flies up", shot.hitTop < 0);
    }

    @Test
    public void b_keyZeroThrowsAGrenadeThatExplodes() {
        Play.ticks(30);   // the throw waits out the shot's cool-down
        int grenades = Play.getInt("delay");
        Play.tap('0');
        Phone.waitFor("a grenade", () -> playerShot(4) != null, 3000);
        assertEquals(grenades - 1, Play.getInt("delay"));
        Sprite grenade = playerShot(4);
        assertTrue("thrown ahead", grenade.hitLeft > 0);
        Phone.waitFor("the blast", () -> playerShot(4) == null, 8000);
        assertTrue("an explosion", Play.active("effects", 0) > 0);
    }

    @Test
    public void d_fireNextToASoldierUsesTheKnife() {
        Sprite[] actors = Play.pool("actors");
        long end = System.currentTimeMillis() + 40000;
        while (System.currentTimeMillis() < end) {
            Sprite near = null;
            for (Sprite a : actors) {
                if (a.active && a.hitRight == 0 && a.animation != 2 && (near == null || a.left < near.left)) {
                    near = a;
                }
            }
            if (near == null || near.left - Play.player().left > 14) {
                int x = Play.playerX();
                Play.tap(Phone.RIGHT);
                if (Play.playerX() == x) {
                    Play.jumpRight(6);   // over the wall
                }
                continue;
            }
            int hp = near.velocityX;
            Phone.display().keyPressed(Phone.FIRE);
            int end2 = GameCanvas.frameCount + 3;
            boolean knife = false;
            while (GameCanvas.frameCount < end2 && !knife) {
                knife = Play.player().animation == 5;
                Phone.sleep(5);
            }
            Phone.display().keyReleased(Phone.FIRE);
            if (knife) {
                assertTrue("the knife wounds", near.velocityX < hp);
                return;
            }
            Play.ticks(1);
        }
        throw new AssertionError("no knife");
    }

    @Test
    public void c_theMachineGunSpendsAmmoThenTheGunComesBack() {
        Phone.type("#1415");   // invulnerable from here on; the digits also act as game keys
        Play.tap(Phone.RIGHT);
        Phone.display().keyPressed(Phone.RIGHT);
        Phone.waitFor("the crate", () -> Play.active("itemPool", 4) == 1, 20000);
        Phone.display().keyReleased(Phone.RIGHT);
        for (int i = 0; i < 10 && Play.active("itemPool", 0) == 0; i++) {
            Play.tap(Phone.FIRE);   // the barrels on the way take the first shots
            Play.ticks(4);
        }
        Phone.waitFor("the machine gun", () -> Play.active("itemPool", 0) == 1, 5000);
        Phone.display().keyPressed(Phone.RIGHT);
        Phone.waitFor("taken", () -> Play.getInt("chaseTimer") == 1, 10000);
        Phone.display().keyReleased(Phone.RIGHT);
        int ammo = Play.getInt("comboCount2");
        Play.hold(Phone.FIRE, 20);
        int left = Play.getInt("comboCount2");
        assertTrue("spent " + ammo + " -> " + left, left < ammo);
        Phone.set(GameScreen.class, "comboCount2", 1);   // rather than fire a hundred rounds
        Play.tap(Phone.FIRE);
        Play.ticks(3);
        assertEquals("the gun again", 0, Play.getInt("chaseTimer"));
    }
}
