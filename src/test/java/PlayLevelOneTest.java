/*
 * Plays level 1 as one NEW GAME run whose tests go in name order, each starting where the previous
 * left the player: loading, barrels, a low ceiling, a crate, a wall, pick-ups, a platform, a hint
 * and the first wave. Positions are world x (camera plus screen x) in 16-pixel columns. They are
 * reached by holding right until a condition holds, not for a fixed frame count, so slow frames do
 * not throw a walk off.
 */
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
        PlayKit.mainMenu();
        PlayKit.choose(39);
        Phone.waitForScreen(4, 30000);
        PlayKit.choose(52);
        List<Integer> seen = new ArrayList<>();
        // While the canvas is in state 3 each check of the wait samples the progress, keeping it
        // only when it differs from the last kept value, so the list holds each distinct step
        // until state 4.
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
        // More than five distinct values shows the bar moved in steps instead of jumping to 100.
        assertTrue("several steps shown: " + seen, seen.size() > 5);
        // the start text is up during the first 15 ticks, with no tutorial text before tick 20
        assertEquals(0, GameScreen.state);
        assertEquals(1, GameCanvas.levelNumber);
        assertTrue(GameCanvas.frameCount < 15);
        assertEquals(0, GameCanvas.cameraX);
    }

    @Test
    public void b_aShotExplodesTheBarrelAndTheBarrelNextToIt() {
        // Sixteen frames let the start text's first 15 ticks pass before the cheat is typed.
        PlayKit.frames(16);
        Phone.type("#1415");   // invulnerable from here on; the digits also act as game keys
        assertTrue(GameCanvas.invincible);
        PlayKit.tap(Phone.RIGHT);
        assertEquals("two barrels in view at the start", 2, PlayKit.active("itemPool", 8));
        PlayKit.tap(Phone.FIRE);
        Phone.waitFor("both barrels gone", () -> PlayKit.active("itemPool", 8) == 0, 5000);
        // Either flag passes, so a shake that has already ended by this check still counts.
        assertTrue("the screen shakes", (Boolean) PlayKit.get("shaking") || PlayKit.getInt("shakeEndFrame") > 0);
    }

    /** Holds right until the player's world x reaches x. */
    private static void walkTo(int x) {
        Phone.display().keyPressed(Phone.RIGHT);
        // The key is released only once playerX has reached x, so the player may end a little past
        // it.
        Phone.waitFor("x " + x, () -> PlayKit.playerX() >= x, 20000);
        Phone.display().keyReleased(Phone.RIGHT);
        PlayKit.frames(2);
    }

    /** Jumps in place and returns the highest top reached. */
    private static int jumpApex() {
        PlayKit.tap(Phone.UP);
        int apex = PlayKit.player().top;
        // jumpPhase 0 means back on the ground; top shrinks as the player rises, so the smallest
        // top seen is the apex.
        while (PlayKit.player().jumpPhase != 0) {
            apex = Math.min(apex, PlayKit.player().top);
            PlayKit.frames(1);
        }
        return apex;
    }

    @Test
    public void c_aLowCeilingCutsTheJumpAndKeepsTheCrouch() {
        int floor = PlayKit.player().top;
        int open = jumpApex();
        assertEquals("back on the floor", floor, PlayKit.player().top);
        walkTo(84);
        int under = jumpApex();
        assertTrue("apex " + under + " lower than " + open, under > open);
        PlayKit.tap(Phone.DOWN);
        assertTrue("crouched", PlayKit.player().crouching);
        // A second down under the ceiling must keep the crouch and its frame 12; at x 118 the same
        // key stands the player up.
        PlayKit.tap(Phone.DOWN);
        assertTrue("no room to stand up", PlayKit.player().crouching);
        assertEquals(12, PlayKit.player().frame);
        walkTo(118);
        PlayKit.tap(Phone.DOWN);
        assertTrue("stands up in the open", !PlayKit.player().crouching);
    }

    @Test
    public void d_aShotOpensTheCrateAndItsWeaponIsPickedUp() {
        PlayKit.hold(Phone.RIGHT, 8);
        Phone.waitFor("the crate", () -> PlayKit.active("itemPool", 4) == 1, 3000);
        assertEquals(0, PlayKit.getInt("weapon"));
        PlayKit.tap(Phone.FIRE);
        Phone.waitFor("the crate's weapon", () -> PlayKit.active("itemPool", 0) == 1, 5000);
        Phone.display().keyPressed(Phone.RIGHT);
        Phone.waitFor("the weapon taken", () -> PlayKit.getInt("weapon") == 1, 10000);
        Phone.display().keyReleased(Phone.RIGHT);
        assertTrue(PlayKit.getInt("ammo") > 90);
    }

    /** Holds right until the player stops moving and returns the world x reached. */
    private static int walkToWall() {
        Phone.display().keyPressed(Phone.RIGHT);
        int x;
        // x is sampled every 3 frames while right is held; two equal samples mean the wall has
        // stopped the player.
        do {
            x = PlayKit.playerX();
            PlayKit.frames(3);
        } while (PlayKit.playerX() != x);
        Phone.display().keyReleased(Phone.RIGHT);
        PlayKit.frames(1);
        return x;
    }

    @Test
    public void e_landsOnTheWallThenBackOnTheFloor() {
        int floor = PlayKit.player().top;
        // The stopping x plus the frame width must lie within 6 of 224, the left edge of column
        // 14.
        assertEquals("stopped by the wall at column 14", 14 * 16, walkToWall() + PlayKit.player().getFrameWidth(), 6);
        PlayKit.jumpRight(4);
        Phone.waitFor("landed", () -> PlayKit.player().jumpPhase == 0, 3000);
        assertEquals("standing on the one-tile wall", floor - 16, PlayKit.player().top);
        Phone.set(GameScreen.class, "timeLeft", 10);   // for f: at most 10 from here on (it runs down), so the time bonus shows
        PlayKit.hold(Phone.RIGHT, 4);
        Phone.waitFor("down on the floor", () -> PlayKit.player().top == floor && PlayKit.player().jumpPhase == 0, 5000);
    }

    @Test
    public void f_timeBonusAndScoreItemArePickedUp() {
        int score = PlayKit.getInt("score");
        // 19 * 16 + 8 = 312, the middle of column 19, by which both pick-ups must be gone.
        walkTo(19 * 16 + 8);
        Phone.waitFor("both taken", () -> PlayKit.active("itemPool", 5) + PlayKit.active("itemPool", 7) == 0, 5000);
        int timer = PlayKit.getInt("timeLeft");
        // timeLeft was set to 10 in e, so a value above 10 and no more than timeLimit shows time
        // was added.
        assertTrue("time added: " + timer, timer > 10 && timer <= PlayKit.getInt("timeLimit"));
        int gain = PlayKit.getInt("score") - score;
        assertTrue(gain > 0);
        assertTrue("score pop-up", GameCanvas.scorePopup.active);
        assertEquals(gain, GameCanvas.scorePopup.offsetX);
    }

    @Test
    public void g_landsOnThePlatformAndTakesTheGrenades() {
        int floor = PlayKit.player().top;
        int grenades = PlayKit.getInt("specialShots");
        walkTo(19 * 16);
        // From x 304, right held 10 frames in the air lands the player on the platform 32 pixels
        // up.
        PlayKit.jumpRight(10);
        Phone.waitFor("landed", () -> PlayKit.player().jumpPhase == 0, 3000);
        assertEquals("standing on the platform two tiles up", floor - 32, PlayKit.player().top);
        walkTo(24 * 16);
        Phone.waitFor("grenades taken", () -> PlayKit.getInt("specialShots") > grenades, 5000);
    }

    @Test
    public void h_theNextTutorialHintShowsOnlyAsThePlayerReachesItsColumn() {
        int hint = PlayKit.getInt("hintIndex");
        assertTrue("hints already passed on the way: " + hint, hint > 2);
        PlayKit.frames(10);
        assertEquals("no hint while standing", hint, PlayKit.getInt("hintIndex"));
        int x = PlayKit.playerX();
        Phone.display().keyPressed(Phone.RIGHT);
        Phone.waitFor("the next hint", () -> PlayKit.getInt("hintIndex") > hint, 20000);
        Phone.display().keyReleased(Phone.RIGHT);
        assertTrue(PlayKit.playerX() > x);
        assertTrue((Boolean) PlayKit.get("hintShown"));
        String[] lines = (String[]) PlayKit.get("hintLines");
        // The text shown is string 21 plus the old hintIndex, wrapped to the screen width less 2;
        // joining with spaces compares the words whatever the line breaks.
        assertEquals(String.join(" ", GameCanvas.wrapText(GameCanvas.strings[21 + hint], GameCanvas.screenWidth - 2)),
                String.join(" ", lines));
    }

    private static int waveActors() {
        int n = 0;
        for (Sprite a : PlayKit.pool("actors")) {
            // waveIndex -1 marks an actor placed by the map; any other value belongs to a wave.
            if (a.active && a.waveIndex != -1) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void i_scrollingStopsAtTheWaveUntilItIsClearedThenGoBlinks() {
        Phone.display().keyPressed(Phone.RIGHT);
        Phone.waitFor("the wave", () -> PlayKit.getInt("waveLockX") != -1, 30000);
        int stage = GameCanvas.cameraX;
        PlayKit.frames(10);
        Phone.display().keyReleased(Phone.RIGHT);
        assertEquals("the camera waits", stage, GameCanvas.cameraX);
        assertTrue(waveActors() > 0);
        long end = System.currentTimeMillis() + 60000;
        while (waveActors() > 0 && System.currentTimeMillis() < end) {
            Sprite[] actors = PlayKit.pool("actors");
            boolean left = false;
            for (Sprite a : actors) {
                // If any wave actor lies wholly left of the player, the player turns left before
                // firing; otherwise right.
                left |= a.active && a.waveIndex != -1 && a.left + a.getFrameWidth() < PlayKit.player().left;
            }
            PlayKit.tap(left ? Phone.LEFT : Phone.RIGHT);
            PlayKit.tap(Phone.FIRE);
        }
        assertEquals("wave cleared", 0, waveActors());
        Phone.waitFor("the lock released", () -> PlayKit.getInt("waveLockX") == -1, 3000);
        assertEquals(1, PlayKit.getInt("waveGroup"));
        // goBlinkTime within the last 3 frames shows GO started about when the lock was released.
        assertTrue("GO blinks", PlayKit.getInt("goBlinkTime") > GameCanvas.frameCount - 3);
        PlayKit.hold(Phone.RIGHT, 8);
        assertTrue("scrolls on", GameCanvas.cameraX > stage);
    }
}
