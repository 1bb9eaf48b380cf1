/*
 * Plays level 2 for up to 150 seconds, cycling four inputs (key 1, fire, then a walk or jump
 * right) and after each pass scanning the 25 actor slots and the shot pool, adding every event it
 * sees to a sorted set. The loop stops early once a drop and a downed map enemy of kind 3 are both
 * seen. The asserts then require each listed event and a score higher than at the start.
 */
import static org.junit.Assert.assertTrue;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/** Level 2 from SELECT LEVEL, played right with the gun and up-shots: its enemies and its prisoner. */
public class PlayEnemiesTest {

    @Test
    public void enemiesSpawnShootAndFallAndTheFreedPrisonerDropsItsItem() {
        PlayKit.startLevel(2);
        PlayKit.frames(5);
        Phone.type("#1415");   // invulnerable: this test is about the enemies
        Set<String> seen = new TreeSet<>();
        Sprite[] actors = PlayKit.pool("actors");
        int[] hp = new int[25];
        int score = PlayKit.getInt("score");
        int lastX = -1;
        long end = System.currentTimeMillis() + 150000;
        for (int i = 0; System.currentTimeMillis() < end && !(seen.contains("drop") && seen.contains("down enemy3 of the map")); i++) {
            for (int k = 0; k < 25; k++) {
                Sprite a = actors[k];
                if (a.active) {
                    String who = a.kind == 2 ? "prisoner" : "enemy" + a.kind + (a.waveIndex == -1 ? " of the map" : " of a wave");
                    // The slot number is part of the key, so each slot's first actor of a kind is
                    // only recorded once, and later sightings are judged by a fall in health
                    // against hp[k].
                    if (!seen.contains(k + who)) {
                        seen.add(k + who);
                        seen.add(who);
                    } else if (a.health < hp[k]) {
                        seen.add(a.health <= 0 ? "down " + who : "hit " + who);
                    }
                    hp[k] = a.health;
                    // A prisoner in state 1 past sequence step 12 counts as freed; its flipMode is
                    // the item type looked up in itemPool, waited on for up to 5 seconds or until
                    // the prisoner reaches state 2.
                    if (a.kind == 2 && a.state == 1 && a.sequenceIndex > 12) {
                        int kind = a.flipMode;
                        Phone.waitFor("its item", () -> PlayKit.active("itemPool", kind) > 0 || a.state == 2, 5000);
                        seen.add(PlayKit.active("itemPool", kind) > 0 ? "drop" : "no drop");
                    }
                }
            }
            for (Sprite s : PlayKit.pool("shots")) {
                if (s.active && s.flipMode == 1) {
                    seen.add("enemy shot");
                }
            }
            int x = PlayKit.playerX();
            if (i % 4 == 0) {
                PlayKit.tap('1');
            } else if (i % 4 == 1) {
                PlayKit.tap(Phone.FIRE);
            } else if (x == lastX && PlayKit.getInt("waveLockX") == -1) {
                PlayKit.jumpRight(6);
            } else {
                PlayKit.hold(Phone.RIGHT, 3);
            }
            lastX = x;
        }
        for (String event : new String[] {"enemy0 of the map", "enemy0 of a wave", "down enemy0 of the map",
                "down enemy0 of a wave", "enemy shot", "enemy3 of the map", "down enemy3 of the map", "prisoner", "drop"}) {
            assertTrue(event + " in " + seen, seen.contains(event));
        }
        assertTrue("kills score", PlayKit.getInt("score") > score);
    }
}
