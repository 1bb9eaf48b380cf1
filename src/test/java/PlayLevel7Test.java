/*
 * Runs level 7 three times on one running game, in name order, each test leaving the screen the
 * next starts from. The first picks it from SELECT LEVEL after the unlock cheat and checks the
 * saved level is untouched. The second resumes a one-life save and forces the countdown out. The
 * third, made invulnerable, shoots the countdown.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Level 7: chosen from SELECT LEVEL (nothing saved), then a saved run that loses to the countdown and one that destroys it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayLevel7Test {
    @BeforeClass
    public static void mainMenu() {
        PlayKit.mainMenu();
    }

    /**
     * The first active actor of kind 21; null once none is active, which also ends the shooting
     * loop in c.
     */
    private static Sprite countdown() {
        for (Sprite a : PlayKit.pool("actors")) {
            if (a.active && a.kind == 21) {
                return a;
            }
        }
        return null;
    }

    /**
     * Counts active actors per kind from 18 up; sized 22 so kind 21 can index it directly.
     */
    private static int[] parts() {
        int[] n = new int[22];
        for (Sprite a : PlayKit.pool("actors")) {
            if (a.active && a.kind >= 18) {
                n[a.kind]++;
            }
        }
        return n;
    }

    /** Brings the boss on screen: the camera to it (the way there is another test's) and its countdown running. */
    private static void toTheBoss() {
        GameCanvas.cameraX = 480;
        int start = countdown().offsetX;
        Phone.waitFor("the countdown", () -> countdown().offsetX < start, 5000);
    }

    @Test
    public void a_selectedLevelStartsAtZeroAndIsNotSaved() {
        PlayKit.type("#7932");
        assertEquals(7, GameCanvas.maxLevel);
        // From the first item, fire, down, fire reach SELECT LEVEL (screen 10), where six downs
        // from level 1 land on level 7.
        while (Phone.getInt(MenuCanvas.class, "cursorIndex") != 0) {
            PlayKit.tap(Phone.DOWN);
        }
        PlayKit.tap(Phone.FIRE);
        PlayKit.tap(Phone.DOWN);
        PlayKit.tap(Phone.FIRE);
        Phone.waitForScreen(10, 5000);
        for (int i = 0; i < 6; i++) {
            PlayKit.tap(Phone.DOWN);
        }
        PlayKit.tap(Phone.FIRE);
        PlayKit.waitForPlay();
        assertEquals(7, GameCanvas.levelNumber);
        assertEquals(0, GameScreen.score);
        int[] n = parts();
        assertEquals("parts 18, 19, 20, 21", "5 3 5 1", n[18] + " " + n[19] + " " + n[20] + " " + n[21]);
        int[] before = PlayKit.saved();
        PlayKit.tap(Phone.SOFT_LEFT);
        assertEquals(1, GameScreen.state);
        // Opening the pause menu must leave index 2 of the save, the level, as it was before.
        assertEquals(before[2], PlayKit.saved()[2]);
        PlayKit.tap(Phone.UP);
        PlayKit.tap(Phone.FIRE);
        Phone.waitForScreen(3, 10000);
    }

    /** Each 5 frames after the countdown's end costs a life; with none left the run ends on the ending for a lost countdown. */
    @Test
    public void b_countdownRunsOutAndEndsTheRun() {
        // With this save, fire, down, fire enters a run on level 7 with one life.
        GameCanvas.savedLives = 1;
        GameCanvas.savedLevel = 7;
        GameCanvas.savedScore = 0;
        GameCanvas.saveGame();
        PlayKit.tap(Phone.FIRE);
        PlayKit.tap(Phone.DOWN);
        PlayKit.tap(Phone.FIRE);
        PlayKit.waitForPlay();
        toTheBoss();
        // An offsetX of 1 leaves the countdown a single step from its end, so the one life goes
        // within a few frames.
        countdown().offsetX = 1;
        Phone.waitFor("the prompt", () -> GameScreen.state == 8, 5000);
        assertEquals(0, GameCanvas.lives);
        PlayKit.tap(Phone.SOFT_LEFT);
        Phone.waitFor("the ending", () -> GameCanvas.state == 2 && MenuCanvas.screenState == 17, 10000);
        assertEquals(-1, PlayKit.saved()[1]);
    }

    /** Destroying the countdown takes its parts with it, and the tally ends the run on the other ending. */
    @Test
    public void c_countdownDestroyedEndsOnTheEnding() {
        Phone.waitForScreen(3, 90000);
        PlayKit.tap(Phone.FIRE);
        PlayKit.tap(Phone.DOWN);
        PlayKit.tap(Phone.FIRE);
        // Fire, down, fire now passes through screen 18, and fire there starts a run with the full
        // 5 lives.
        Phone.waitForScreen(18, 5000);
        PlayKit.tap(Phone.FIRE);
        PlayKit.waitForPlay();
        assertEquals(5, GameCanvas.lives);
        PlayKit.type("#1415");
        toTheBoss();
        PlayKit.frames(10);
        assertEquals("no life lost", 5, GameCanvas.lives);
        // The player is put at screen x 150, and key 1 is tapped at most 40 times, stopping once
        // the countdown is gone or has left state 0.
        PlayKit.player().setLeft(150);
        for (int i = 0; i < 40 && countdown() != null && countdown().state == 0; i++) {
            PlayKit.tap('1');
        }
        for (Sprite a : PlayKit.pool("actors")) {
            assertTrue("parts stopped", !a.active || a.kind < 18 || a.health <= 0);
        }
        Phone.waitFor("the parts gone", () -> parts()[18] + parts()[19] + parts()[20] == 0, 5000);
        Phone.waitFor("the tally", () -> GameScreen.state == 2, 10000);
        Phone.waitFor("the tally's end", () -> PlayKit.getInt("tallyStep") == 7, 10000);
        PlayKit.tap(Phone.FIRE);
        Phone.waitFor("the ending", () -> GameCanvas.state == 2 && MenuCanvas.screenState == 16, 5000);
        int[] saved = PlayKit.saved();
        // A destroyed countdown saves -2 as the lives, against -1 after the lost one in b, and 7
        // as the highest level.
        assertEquals(-2, saved[1]);
        assertEquals(7, saved[4]);
    }
}
