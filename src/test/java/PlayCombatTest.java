/*
 * Plays level 1 through the PlayKit helpers and reads the game's sprite pools to check the
 * up-shot, a grenade throw, the knife and the machine gun's ammo. The tests run in name order on
 * the one level, so c runs before d even though d is written first: the invulnerability cheat and
 * the walk to the crate in c are already in effect when d hunts for a soldier.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The player's weapons on level 1: the up-shot, a grenade, the knife and the machine gun's ammo. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayCombatTest {

    @Test
    public void a_keyOneFiresStraightUp() {
        PlayKit.startLevel(1);
        // A wait of 16 frames before the first tap.
        PlayKit.frames(16);
        PlayKit.tap('1');
        Phone.waitFor("an up-shot", () -> PlayKit.playerShot(0) != null, 3000);
        Sprite shot = PlayKit.playerShot(0);
        // A zero hitLeft with a negative hitTop, which the test takes as straight up.
        assertEquals(0, shot.hitLeft);
        assertTrue("flies up", shot.hitTop < 0);
    }

    @Test
    public void b_keyZeroThrowsAGrenadeThatExplodes() {
        PlayKit.frames(30);   // the throw waits out the shot's cool-down
        int grenades = PlayKit.getInt("specialShots");
        PlayKit.tap('0');
        Phone.waitFor("a grenade", () -> PlayKit.playerShot(4) != null, 3000);
        // One throw costs one special shot.
        assertEquals(grenades - 1, PlayKit.getInt("specialShots"));
        Sprite grenade = PlayKit.playerShot(4);
        assertTrue("thrown ahead", grenade.hitLeft > 0);
        // The grenade slot empties when it explodes, after which the effects pool must hold an
        // active sprite.
        Phone.waitFor("the blast", () -> PlayKit.playerShot(4) == null, 8000);
        assertTrue("an explosion", PlayKit.active("effects", 0) > 0);
    }

    @Test
    public void d_fireNextToASoldierUsesTheKnife() {
        Sprite[] actors = PlayKit.pool("actors");
        long end = System.currentTimeMillis() + 40000;
        while (System.currentTimeMillis() < end) {
            Sprite near = null;
            for (Sprite a : actors) {
                // The nearest soldier is the active kind-0 actor, not in animation 2, with the
                // smallest left.
                if (a.active && a.kind == 0 && a.animation != 2 && (near == null || a.left < near.left)) {
                    near = a;
                }
            }
            // More than 14 away, or none in sight: step right, and jump when a step did not move
            // the player.
            if (near == null || near.left - PlayKit.player().left > 14) {
                int x = PlayKit.playerX();
                PlayKit.tap(Phone.RIGHT);
                if (PlayKit.playerX() == x) {
                    PlayKit.jumpRight(6);   // over the wall
                }
                continue;
            }
            int hp = near.health;
            Phone.display().keyPressed(Phone.FIRE);
            // FIRE is held for at most three frames while watching for the knife animation (5);
            // otherwise it is released, one frame passes and the search starts again, until 40
            // seconds run out.
            int end2 = GameCanvas.frameCount + 3;
            boolean knife = false;
            while (GameCanvas.frameCount < end2 && !knife) {
                knife = PlayKit.player().animation == 5;
                Phone.sleep(5);
            }
            Phone.display().keyReleased(Phone.FIRE);
            if (knife) {
                assertTrue("the knife wounds", near.health < hp);
                return;
            }
            PlayKit.frames(1);
        }
        throw new AssertionError("no knife");
    }

    @Test
    public void c_theMachineGunSpendsAmmoThenTheGunComesBack() {
        Phone.type("#1415");   // invulnerable from here on; the digits also act as game keys
        PlayKit.tap(Phone.RIGHT);
        Phone.display().keyPressed(Phone.RIGHT);
        // Right is held until the crate is active in item slot 4.
        Phone.waitFor("the crate", () -> PlayKit.active("itemPool", 4) == 1, 20000);
        Phone.display().keyReleased(Phone.RIGHT);
        // Up to ten shots, each followed by four frames, until the machine gun (item slot 0)
        // appears.
        for (int i = 0; i < 10 && PlayKit.active("itemPool", 0) == 0; i++) {
            PlayKit.tap(Phone.FIRE);   // the barrels on the way take the first shots
            PlayKit.frames(4);
        }
        Phone.waitFor("the machine gun", () -> PlayKit.active("itemPool", 0) == 1, 5000);
        Phone.display().keyPressed(Phone.RIGHT);
        // Walking right until the weapon becomes 1 picks the gun up.
        Phone.waitFor("taken", () -> PlayKit.getInt("weapon") == 1, 10000);
        Phone.display().keyReleased(Phone.RIGHT);
        int ammo = PlayKit.getInt("ammo");
        // Firing for 20 must lower the ammo count.
        PlayKit.hold(Phone.FIRE, 20);
        int left = PlayKit.getInt("ammo");
        assertTrue("spent " + ammo + " -> " + left, left < ammo);
        Phone.set(GameScreen.class, "ammo", 1);   // rather than fire a hundred rounds
        PlayKit.tap(Phone.FIRE);
        // With the last round spent, the weapon is back to 0 after three frames.
        PlayKit.frames(3);
        assertEquals("the gun again", 0, PlayKit.getInt("weapon"));
    }
}
