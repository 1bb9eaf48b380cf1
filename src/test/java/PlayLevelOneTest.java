import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Level 1 from PLAY, NEW GAME, played through from the left edge as a player would. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayLevelOneTest {

    @Test
    public void a_loadingFillsTheBarThenPlayStartsWithTheStartText() {
        Play.mainMenu();
        Play.choose(39);
        Phone.waitForScreen(4, 30000);
        Play.choose(52);
        List<Integer> seen = new ArrayList<>();
        Phone.waitFor("play", () -> {
            int p = GameCanvas.progressPercent;
            if (GameCanvas.state == 3 && (seen.isEmpty() || seen.get(seen.size() - 1) != p)) {
                seen.add(p);
            }
            return GameCanvas.state == 4;
        }, 60000);
        for (int i = 1; i < seen.size(); i++) {
            assertTrue("progress never goes back: " + seen, seen.get(i) >= seen.get(i - 1));
        }
        assertEquals(100, (int) seen.get(seen.size() - 1));
        assertTrue("several steps shown: " + seen, seen.size() > 5);
        // the start text is up during the first 15 ticks, with no tutorial text before tick 20
        assertEquals(0, GameScreen.state);
        assertEquals(1, GameCanvas.levelNumber);
        assertTrue(GameCanvas.frameCount < 15);
        assertEquals(0, GameCanvas.stageIndex);
    }

    @Test
    public void b_aShotExplodesTheBarrelAndTheBarrelNextToIt() {
        Play.ticks(16);
        Phone.type("#1415");   // invulnerable from here on; the digits also act as game keys
        assertTrue(GameCanvas.cheatFlagA);
        Play.tap(Phone.RIGHT);
        assertEquals("two barrels in view at the start", 2, Play.active("itemPool", 8));
        Play.tap(Phone.FIRE);
        Phone.waitFor("both barrels gone", () -> Play.active("itemPool", 8) == 0, 5000);
        assertTrue("the screen shakes", (Boolean) Play.get("scrolling") || Play.getInt("lastKey") > 0);
    }

    /** Holds right until the player's world x reaches x. */
    private static void walkTo(int x) {
        Phone.display().keyPressed(Phone.RIGHT);
        Phone.waitFor("x " + x, () -> Play.playerX() >= x, 20000);
        Phone.display().keyReleased(Phone.RIGHT);
        Play.ticks(2);
    }

    /** Jumps in place and returns the highest top reached. */
    private static int jumpApex() {
        Play.tap(Phone.UP);
        int apex = Play.player().top;
        while (Play.player().speed != 0) {
            apex = Math.min(apex, Play.player().top);
            Play.ticks(1);
        }
        return apex;
    }

    @Test
    public void c_aLowCeilingCutsTheJumpAndKeepsTheCrouch() {
        int floor = Play.player().top;
        int open = jumpApex();
        assertEquals("back on the floor", floor, Play.player().top);
        walkTo(84);
        int under = jumpApex();
        assertTrue("apex " + under + " lower than " + open, under > open);
        Play.tap(Phone.DOWN);
        assertTrue("crouched", Play.player().collidable);
        Play.tap(Phone.DOWN);
        assertTrue("no room to stand up", Play.player().collidable);
        assertEquals(12, Play.player().frame);
        walkTo(118);
        Play.tap(Phone.DOWN);
        assertTrue("stands up in the open", !Play.player().collidable);
    }

    @Test
    public void d_aShotOpensTheCrateAndItsWeaponIsPickedUp() {
        Play.hold(Phone.RIGHT, 8);
        Phone.waitFor("the crate", () -> Play.active("itemPool", 4) == 1, 3000);
        assertEquals(0, Play.getInt("chaseTimer"));
        Play.tap(Phone.FIRE);
        Phone.waitFor("the crate's weapon", () -> Play.active("itemPool", 0) == 1, 5000);
        Phone.display().keyPressed(Phone.RIGHT);
        Phone.waitFor("the weapon taken", () -> Play.getInt("chaseTimer") == 1, 10000);
        Phone.display().keyReleased(Phone.RIGHT);
        assertTrue(Play.getInt("comboCount2") > 90);
    }

    /** Holds right until the player stops moving and returns the world x reached. */
    private static int walkToWall() {
        Phone.display().keyPressed(Phone.RIGHT);
        int x;
        do {
            x = Play.playerX();
            Play.ticks(3);
        } while (Play.playerX() != x);
        Phone.display().keyReleased(Phone.RIGHT);
        Play.ticks(1);
        return x;
    }

    @Test
    public void e_landsOnTheWallThenBackOnTheFloor() {
        int floor = Play.player().top;
        assertEquals("stopped by the wall at column 14", 14 * 16, walkToWall() + Play.player().getFrameWidth(), 6);
        Play.jumpRight(4);
        Phone.waitFor("landed", () -> Play.player().speed == 0, 3000);
        assertEquals("standing on the one-tile wall", floor - 16, Play.player().top);
        Phone.set(GameScreen.class, "timer", 10);   // for f: nothing in play runs the level timer down
        Play.hold(Phone.RIGHT, 4);
        Phone.waitFor("down on the floor", () -> Play.player().top == floor && Play.player().speed == 0, 5000);
    }

    @Test
    public void f_timeBonusAndScoreItemArePickedUp() {
        int score = Play.getInt("score");
        walkTo(19 * 16 + 8);
        Phone.waitFor("both taken", () -> Play.active("itemPool", 5) + Play.active("itemPool", 7) == 0, 5000);
        int timer = Play.getInt("timer");
        assertTrue("time added: " + timer, timer > 10 && timer <= Play.getInt("cooldownBase"));
        int gain = Play.getInt("score") - score;
        assertTrue(gain > 0);
        assertTrue("score pop-up", GameCanvas.spriteBankC.active);
        assertEquals(gain, GameCanvas.spriteBankC.offsetX);
    }

    @Test
    public void g_landsOnThePlatformAndTakesTheGrenades() {
        int floor = Play.player().top;
        int grenades = Play.getInt("delay");
        walkTo(19 * 16);
        Play.jumpRight(10);
        Phone.waitFor("landed", () -> Play.player().speed == 0, 3000);
        assertEquals("standing on the platform two tiles up", floor - 32, Play.player().top);
        walkTo(24 * 16);
        Phone.waitFor("grenades taken", () -> Play.getInt("delay") > grenades, 5000);
    }

    @Test
    public void h_theNextTutorialHintShowsOnlyAsThePlayerReachesItsColumn() {
        int hint = Play.getInt("difficulty");
        assertTrue("hints already passed on the way: " + hint, hint > 2);
        Play.ticks(10);
        assertEquals("no hint while standing", hint, Play.getInt("difficulty"));
        int x = Play.playerX();
        Phone.display().keyPressed(Phone.RIGHT);
        Phone.waitFor("the next hint", () -> Play.getInt("difficulty") > hint, 20000);
        Phone.display().keyReleased(Phone.RIGHT);
        assertTrue(Play.playerX() > x);
        assertTrue((Boolean) Play.get("hintShown"));
        String[] lines = (String[]) Play.get("hintLines");
        assertEquals(String.join(" ", GameCanvas.wrapText(GameCanvas.strings[21 + hint], GameCanvas.screenWidth - 2)),
                String.join(" ", lines));
    }

    private static int waveActors() {
        int n = 0;
        for (Sprite a : Play.pool("actors")) {
            if (a.active && a.layer != -1) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void i_scrollingStopsAtTheWaveUntilItIsClearedThenGoBlinks() {
        Phone.display().keyPressed(Phone.RIGHT);
        Phone.waitFor("the wave", () -> Play.getInt("lastSelected") != -1, 30000);
        int stage = GameCanvas.stageIndex;
        Play.ticks(10);
        Phone.display().keyReleased(Phone.RIGHT);
        assertEquals("the camera waits", stage, GameCanvas.stageIndex);
        assertTrue(waveActors() > 0);
        long end = System.currentTimeMillis() + 60000;
        while (waveActors() > 0 && System.currentTimeMillis() < end) {
            Sprite[] actors = Play.pool("actors");
            boolean left = false;
            for (Sprite a : actors) {
                left |= a.active && a.layer != -1 && a.left + a.getFrameWidth() < Play.player().left;
            }
            Play.tap(left ? Phone.LEFT : Phone.RIGHT);
            Play.tap(Phone.FIRE);
        }
        assertEquals("wave cleared", 0, waveActors());
        Phone.waitFor("the lock released", () -> Play.getInt("lastSelected") == -1, 3000);
        assertEquals(1, Play.getInt("comboCount"));
        assertTrue("GO blinks", Play.getInt("blinkDuration") > GameCanvas.frameCount - 3);
        Play.hold(Phone.RIGHT, 8);
        assertTrue("scrolls on", GameCanvas.stageIndex > stage);
    }
}
