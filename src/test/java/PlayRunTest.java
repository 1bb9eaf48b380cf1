/*
 * Drives one NEW GAME run through tests taken in name order, each depending on the state the last
 * one left. It reads the timer bar from painted pixels, toggles the # cheats, writes the save
 * through the pause menu, pauses and resumes the MIDlet, and then meets the level end conditions
 * one by one. Fields are set directly where waiting for play to reach a value would take too long.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** One NEW GAME run: the HUD, the # cheats, the pause menu, the MIDlet paused and resumed, the level end and tally. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayRunTest {
    @BeforeClass
    public static void newGame() {
        PlayKit.startLevel(1);
    }

    /** Waits until the pixel shows the colour, as the screen is painted about ten times a second. */
    private static void waitForColour(int x, int y, int rgb) {
        // Polling for up to 3 seconds keeps a frame painted before the change from failing the
        // check.
        Phone.waitFor(Integer.toHexString(rgb) + " at " + x + "," + y, () -> PlayKit.pixel(x, y) == rgb, 3000);
    }

    @Test
    public void a_hudShowsTheRunAndLowTime() {
        assertEquals(0, GameScreen.score);
        assertEquals("pistol", 0, PlayKit.getInt("weapon"));
        assertEquals("grenades", 5, PlayKit.getInt("specialShots"));
        assertEquals("lives", 5, GameCanvas.lives);
        int barY = PlayKit.getInt("timerBarTop") + 4;
        int barX = PlayKit.getInt("timerBarX") + 2;
        waitForColour(barX + 60, barY, 0xFF8800);
        // The timer runs down by one a second: from full (100) to low time (33) is over a minute, so it is set here.
        Phone.set(GameScreen.class, "timeLeft", PlayKit.getInt("lowTimeThreshold"));
        // At low time the pixel 60 into the bar must be seen red and then black, while the one 4
        // in stays orange.
        waitForColour(barX + 60, barY, 0xFF0000);
        waitForColour(barX + 60, barY, 0x000000);
        assertEquals(0xFF8800, PlayKit.pixel(barX + 4, barY));
        // The timer goes back to full so later tests do not start at low time.
        Phone.set(GameScreen.class, "timeLeft", PlayKit.getInt("timeLimit"));
    }

    @Test
    public void b_cheatsShowFpsStopDamageAndRestart() {
        PlayKit.type("#2005");
        assertTrue(GameCanvas.showFps);
        Phone.waitFor("the frame rate", () -> {
            // The frame rate counts as shown once any pixel in the 20-by-20 square from 5,20 is
            // magenta.
            for (int x = 5; x < 25; x++) {
                for (int y = 20; y < 40; y++) {
                    if (PlayKit.pixel(x, y) == 0xFF00FF) {
                        return true;
                    }
                }
            }
            return false;
        }, 3000);
        // Typing a code again turns it back off, as the asserts on showFps and invincible check.
        PlayKit.type("#2005");
        assertFalse(GameCanvas.showFps);

        PlayKit.type("#1415");
        PlayKit.call("damagePlayer", 1);
        assertEquals("no death under 1415", -1, PlayKit.getInt("deathState"));
        PlayKit.type("#1415");
        assertFalse(GameCanvas.invincible);

        int start = PlayKit.getInt("playerAnchorX");
        Phone.display().keyPressed(Phone.RIGHT);
        Phone.waitFor("a walk right", () -> PlayKit.playerX() > start + 30, 10000);
        Phone.display().keyReleased(Phone.RIGHT);
        PlayKit.frames(2);
        // After a walk of over 30 pixels, #3589 must bring the player back to playerAnchorX and
        // the grenades back to 5.
        PlayKit.type("#3589");
        // Back at the start, give or take one step taken after it.
        assertEquals(start, PlayKit.playerX(), 6);
        assertEquals("grenades back", 5, PlayKit.getInt("specialShots"));
    }

    @Test
    public void c_pauseMenuSavesSoundAndResumes() {
        // A marked score shows the save written on opening the pause menu.
        GameScreen.score = 1234;
        PlayKit.tap(Phone.SOFT_LEFT);
        assertEquals(1, GameScreen.state);
        int[] saved = PlayKit.saved();
        assertEquals("level", 1, saved[2]);
        assertEquals("score", 1234, saved[3]);
        int sound = GameCanvas.soundMode;
        PlayKit.tap(Phone.DOWN);
        PlayKit.tap(Phone.FIRE);
        // soundMode steps through 0, 1, 2 and wraps, so 2 becomes 0, and the new value is saved at
        // once.
        assertEquals((sound + 1) % 3, GameCanvas.soundMode);
        assertEquals(GameCanvas.soundMode, PlayKit.saved()[0]);
        PlayKit.tap(Phone.UP);
        PlayKit.tap(Phone.FIRE);
        assertEquals(0, GameScreen.state);
    }

    @Test
    public void d_midletPausedAndResumedKeepsTheLevel() throws Exception {
        int x = PlayKit.playerX();
        MIDletBridge.getMIDletAccess().pauseApp();
        // gameThread null shows the loop has stopped; frameCount unchanged after a second confirms
        // no frame ran.
        Phone.waitFor("the game thread to stop", () -> GameCanvas.gameThread == null, 3000);
        int frame = GameCanvas.frameCount;
        Phone.sleep(1000);
        assertEquals(frame, GameCanvas.frameCount);
        MIDletBridge.getMIDletAccess().startApp();
        Phone.waitFor("frames again", () -> GameCanvas.frameCount > frame + 3, 3000);
        assertEquals("resumes in the pause menu", 1, GameScreen.state);
        PlayKit.tap(Phone.FIRE);
        assertEquals(0, GameScreen.state);
        assertEquals(1, GameCanvas.levelNumber);
        assertEquals(x, PlayKit.playerX());
        assertEquals(1234, GameScreen.score);
    }

    /** The level ends at its end position with every wave group cleared, and level 1 also wants its medal. */
    @Test
    public void e_levelEndNeedsPositionWavesAndLevelOneMedal() {
        PlayKit.type("#1415");
        Sprite player = PlayKit.player();
        // Camera and player are put at the level end directly; each missing condition keeps state
        // 0 until the last one turns it to 9.
        GameCanvas.cameraX = PlayKit.getInt("cameraMaxX");
        player.setWorldX(PlayKit.getInt("levelEndX"));
        PlayKit.frames(5);
        assertEquals("waves left", 0, GameScreen.state);
        // waveGroup equal to waveCounts[0] counts every wave group of level 1 as cleared.
        Phone.set(GameScreen.class, "waveGroup", GameCanvas.waveCounts[0]);
        PlayKit.frames(5);
        assertEquals("no medal", 0, GameScreen.state);
        player.setWorldX(PlayKit.getInt("levelEndX") - 20);
        GameScreen.medals = 1;
        PlayKit.frames(5);
        assertEquals("short of the end", 0, GameScreen.state);
        player.setWorldX(PlayKit.getInt("levelEndX"));
        PlayKit.frames(2);
        assertEquals(9, GameScreen.state);
    }

    @Test
    public void f_tallyAddsPrisonersAndMedalAndLoadsTheNextLevel() {
        GameScreen.prisonersFreed = 2;
        Phone.waitFor("the tally", () -> GameScreen.state == 2, 5000);
        int score = GameScreen.score;
        Phone.waitFor("the tally's end", () -> PlayKit.getInt("tallyStep") == 7, 10000);
        // Two prisoners at 1000 each plus 5000 for the medal make levelTotal score + 7000.
        assertEquals(score + 2 * 1000 + 5000, GameScreen.levelTotal);
        PlayKit.tap(Phone.FIRE);
        PlayKit.waitForPlay();
        assertEquals(2, GameCanvas.levelNumber);
        assertEquals(score + 7000, GameScreen.score);
        int[] saved = PlayKit.saved();
        assertEquals(2, saved[2]);
        assertEquals(score + 7000, saved[3]);
    }

    @Test
    public void g_cheat9265StartsTheTally() {
        // #9265 sets state 9 at once, as a reached level end does, and the tally then moves level
        // 2 on to 3.
        PlayKit.type("#9265");
        assertEquals(9, GameScreen.state);
        Phone.waitFor("the tally", () -> GameScreen.state == 2, 5000);
        Phone.waitFor("the tally's end", () -> PlayKit.getInt("tallyStep") == 7, 10000);
        PlayKit.tap(Phone.FIRE);
        Phone.waitFor("the next level", () -> GameCanvas.levelNumber == 3, 3000);
        assertEquals(3, PlayKit.saved()[2]);
    }
}
