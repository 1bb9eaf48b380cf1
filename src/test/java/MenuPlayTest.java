/*
 * Plays one game through the PLAY submenu, loading, continue, game over, name entry, SELECT LEVEL
 * and the ending, with the tests in name order and each starting where the last left off. Menu
 * moves are delegated to MenuStartTest, private fields of GameScreen and MenuCanvas are read
 * through Phone, and slow game events are shortcut by writing static fields (score, lives, saved
 * level) or by invoking loseLife reflectively. Each wait is bounded and fails with an
 * AssertionError when it runs out.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The PLAY submenu, the level loading screen, game over, name entry, SELECT LEVEL and the endings, in one run. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuPlayTest {

    static void choose(int row, int nextScreen) {
        MenuStartTest.choose(row, nextScreen);
    }

    static void pressUntil(int key, BooleanSupplier done) {
        MenuStartTest.pressUntil(key, done);
    }

    /** Types a cheat code until it takes effect. */
    static void cheat(String code, BooleanSupplier done) {
        // At most three attempts, each typing the whole code and then pausing 300 ms; the code is
        // not retyped once the condition holds.
        for (int i = 0; i < 3 && !done.getAsBoolean(); i++) {
            Phone.type(code);
            Phone.sleep(300);
        }
        assertTrue(done.getAsBoolean());
    }

    static int pauseRow() {
        // The cursor row of the pause menu.
        return ((Number) Phone.get(GameScreen.class, "menuSelection")).intValue();
    }

    static byte[] items() {
        return MenuStartTest.menuItems();
    }

    static void waitForPlay(int level) {
        // a key in the first tick of play is dropped (the idle check), so wait a few ticks
        Phone.waitFor("play on level " + level, () -> GameCanvas.state == 4 && GameScreen.state == 0 && GameCanvas.frameCount > 3, 20000);
        // The level is checked only after play is reached, since loading sets it.
        assertEquals(level, GameCanvas.levelNumber);
    }

    /** Pause menu, then its last row: back to the main menu. */
    static void quitToMenu() {
        // Left soft opens the pause menu (GameScreen state 1); each step down is checked, so a
        // lost key is pressed again rather than skipped.
        pressUntil(Phone.SOFT_LEFT, () -> GameScreen.state == 1);
        pressUntil(Phone.DOWN, () -> pauseRow() == 1);
        pressUntil(Phone.DOWN, () -> pauseRow() == 2);
        pressUntil(Phone.FIRE, () -> GameCanvas.state != 4);
        // Screen 3 is the main menu, where every test after this expects to start.
        Phone.waitForScreen(3, 10000);
    }

    /** The level-end cheat, then fire on the tally. */
    static void finishLevel() {
        // The cheat has taken effect once the game is in state 9 or has already reached the tally
        // in state 2.
        cheat("#9265", () -> GameScreen.state == 9 || GameScreen.state == 2);
        // Fire is pressed only once the tally reaches step 7; the test waits for that step rather
        // than pressing earlier.
        Phone.waitFor("the tally", () -> GameScreen.state == 2 && ((Number) Phone.get(GameScreen.class, "tallyStep")).intValue() == 7, 20000);
        pressUntil(Phone.FIRE, () -> GameCanvas.state != 4);
    }

    /** The last life lost, through the game's own death step (dying in play takes too long to wait for). */
    static void loseLastLife() throws Exception {
        // With lives at 0 the one decrement in loseLife leaves -1, the value the assertion below
        // takes as the last life lost.
        GameCanvas.lives = 0;
        Method m = GameScreen.class.getDeclaredMethod("loseLife");
        m.setAccessible(true);
        m.invoke(null);
        assertEquals(-1, GameCanvas.lives);
    }

    static int lowest() {
        // The last slot holds the lowest score because the table is kept in descending order, as
        // test i shows.
        return GameCanvas.highScores[GameCanvas.highScores.length - 1];
    }

    @Test
    public void a_newGameLoadsLevelOneAndTheLeftSoftKeyPausesTheLoading() {
        Phone.start();
        // A fresh JVM has an empty record store, so the first start stops on the language screen
        // (2); row 0 picks a language and lands on the main menu.
        Phone.waitForScreen(2, 60000);
        choose(0, 3);
        choose(0, 4);
        // Without a game in progress the PLAY submenu has three items; test b sees four once a
        // game has been quit.
        assertArrayEquals(new byte[] {52, 43, 51}, items());
        pressUntil(Phone.FIRE, () -> GameCanvas.state != 2);
        Phone.waitFor("the level loading", () -> GameCanvas.state == 3, 5000);
        // Phone.press returns after about 400 ms, so the pause has already happened when state 11
        // is checked.
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(11, GameCanvas.state);
        int step = GameCanvas.progressStep;
        Phone.sleep(600);
        // While paused, the loading step does not move.
        assertEquals(step, GameCanvas.progressStep);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the full bar", () -> GameCanvas.progressPercent == 100, 10000);
        waitForPlay(1);
        // A new game starts with 5 lives, on level 1, with a saved score of 0.
        assertEquals(5, GameCanvas.lives);
        assertEquals(1, GameCanvas.savedLevel);
        assertEquals(0, GameCanvas.savedScore);
    }

    @Test
    public void b_newGameWithAGameInProgressAsksToOverwrite() {
        // Quitting leaves a game in progress, so the first row now opens screen 8 to ask before
        // overwriting; row 1 there goes back, and a second visit confirms with FIRE.
        quitToMenu();
        choose(0, 4);
        assertArrayEquals(new byte[] {52, 53, 43, 51}, items());
        choose(0, 8);
        choose(1, 4);
        choose(0, 8);
        pressUntil(Phone.FIRE, () -> GameCanvas.state != 2);
        waitForPlay(1);
    }

    @Test
    public void c_continueResumesTheSavedLevelLivesAndScore() {
        // The score is set before finishing level 1 so that it is carried into level 2's saved
        // score.
        GameScreen.score = 1234;
        finishLevel();
        waitForPlay(2);
        int score = GameCanvas.savedScore;
        assertTrue(score >= 1234);
        GameCanvas.lives = 2;
        quitToMenu();
        // These in-memory saved fields are overwritten after the quit; the assertions below still
        // expect level 2, two lives and the earlier score, so Continue does not take its values
        // from these fields as they stand here.
        GameCanvas.savedLevel = 1;
        GameCanvas.savedLives = 5;
        GameCanvas.savedScore = 0;
        choose(0, 4);
        MenuStartTest.moveTo(1);
        pressUntil(Phone.FIRE, () -> GameCanvas.state != 2);
        waitForPlay(2);
        assertEquals(2, GameCanvas.lives);
        assertEquals(score, GameCanvas.runScore);
        assertEquals(score, GameScreen.score);
    }

    @Test
    public void d_gameOverAboveTheLowestScoreTakesANameAndStoresItInOrder() throws Exception {
        int top = GameCanvas.highScores[0];
        String second = GameCanvas.highScoreNames[0];
        // One more than the top score, so the new entry must go to the first slot.
        GameScreen.score = top + 1;
        loseLastLife();
        Phone.waitForScreen(9, 10000);
        int entered = GameCanvas.runScore;
        assertTrue(entered > top);
        // left wraps to the last slot; down steps back from the first letter; up steps forward
        int[] keys = {Phone.LEFT, Phone.DOWN, Phone.RIGHT, Phone.UP, Phone.RIGHT, Phone.UP, Phone.UP};
        // Each entry is the focus index followed by the three name characters after that key: LEFT
        // moves focus from slot 0 to slot 2, and DOWN then turns that slot's A into a space.
        String[] after = {"2AAA", "2AA ", "0AA ", "0BA ", "1BA ", "1BB ", "1BC "};
        for (int i = 0; i < keys.length; i++) {
            String state = after[i];
            // The lambda captures a per-iteration local, since it needs an effectively final
            // variable.
            pressUntil(keys[i], () -> state.equals(Phone.getInt(MenuCanvas.class, "focusIndex") + new String((char[]) Phone.get(MenuCanvas.class, "nameChars"))));
        }
        // Confirming stores the name and opens the high scores (screen 11).
        MenuStartTest.select(11);
        // The trailing space is stored as part of the name.
        assertEquals("BC ", GameCanvas.highScoreNames[0]);
        assertEquals(entered, GameCanvas.highScores[0]);
        // The previous leader moves down one slot with its name.
        assertEquals(second, GameCanvas.highScoreNames[1]);
        assertEquals(top, GameCanvas.highScores[1]);
        assertArrayEquals(GameCanvas.highScoreNames, (String[]) Phone.get(MenuCanvas.class, "savedNames"));
        // Blanking the name in memory and then reloading shows it was written to the record store.
        GameCanvas.highScoreNames[0] = "";
        assertTrue(GameCanvas.loadSave());
        assertEquals("BC ", GameCanvas.highScoreNames[0]);
        // After a game over the reloaded saved lives are -1.
        assertEquals(-1, GameCanvas.savedLives);
        MenuStartTest.select(3);
    }

    @Test
    public void e_selectLevelListsTheUnlockedLevelsAndTheCheatUnlocksAll() {
        choose(0, 4);
        // Only one level row is listed before the cheat, followed by the last item.
        choose(2, 10);
        assertArrayEquals(new byte[] {13, 51}, items());
        // The cheat raises maxLevel to 7, and the list is reopened to pick it up.
        cheat("#7932", () -> GameCanvas.maxLevel == 7);
        choose(1, 4);
        choose(2, 10);
        assertArrayEquals(new byte[] {13, 13, 13, 13, 13, 13, 13, 51}, items());
        // Row 0 starts level 1 afresh with full lives.
        MenuStartTest.moveTo(0);
        pressUntil(Phone.FIRE, () -> GameCanvas.state != 2);
        waitForPlay(1);
        assertEquals(5, GameCanvas.lives);
    }

    @Test
    public void f_continueAfterAGameOverOffersTheLevelRestart() {
        quitToMenu();
        choose(0, 4);
        // After the game over in d, the PLAY submenu's row 1 opens screen 18; right soft leaves it
        // and it is opened again.
        choose(1, 18);
        pressUntil(Phone.SOFT_RIGHT, () -> MenuCanvas.screenState == 4);
        choose(1, 18);
        pressUntil(Phone.FIRE, () -> GameCanvas.state != 2);
        // The restart is on level 2, where the game lost in d ended, with 5 lives and the score
        // reset to 0.
        waitForPlay(2);
        assertEquals(5, GameCanvas.lives);
        assertEquals(0, GameCanvas.runScore);
        assertEquals(0, GameScreen.score);
    }

    @Test
    public void g_theEndingScrollsItsTextsThenGoesOn() {
        quitToMenu();
        for (int run = 0; run < 2; run++) {
            // a saved game on level 7 (playing there through six levels takes too long); SELECT LEVEL would be a retry, which has no ending
            GameCanvas.savedLevel = 7;
            GameCanvas.savedLives = 3;
            // The save is written so that Continue picks up level 7.
            GameCanvas.saveGame();
            choose(0, 4);
            MenuStartTest.moveTo(1);
            pressUntil(Phone.FIRE, () -> GameCanvas.state != 2);
            waitForPlay(7);
            finishLevel();
            Phone.waitForScreen(16, 10000);
            if (run == 0) {
                // select skips the texts
                pressUntil(Phone.FIRE, () -> (Boolean) Phone.get(MenuCanvas.class, "skipRequested"));
            } else {
                // The second run waits for phase 1 and checks that the title lines move up, where
                // the first run skipped them.
                Phone.waitFor("the scroll", () -> Phone.getInt(MenuCanvas.class, "endingPhase") == 1, 8000);
                int y = Phone.getInt(MenuCanvas.class, "titleLinesY");
                Phone.sleep(500);
                assertTrue(Phone.getInt(MenuCanvas.class, "titleLinesY") < y);
            }
            Phone.waitFor("the end of the ending", () -> MenuCanvas.screenState != 16, 30000);
            // The ending goes on to name entry (9) when the run's score beats the lowest table
            // entry, and otherwise to the main menu (3).
            assertEquals(GameCanvas.runScore > lowest() ? 9 : 3, MenuCanvas.screenState);
            // Name entry is confirmed and left so that the next run, and test h, start from the
            // main menu.
            if (MenuCanvas.screenState == 9) {
                MenuStartTest.select(11);
                MenuStartTest.select(3);
            }
        }
    }

    @Test
    public void h_aGameOverAfterTheEndingDoesNotShowItAgain() throws Exception {
        choose(0, 4);
        pressUntil(Phone.FIRE, () -> GameCanvas.state != 2);
        // The new game starts on level 1 without the overwrite question.
        waitForPlay(1);
        // A zero score, so the outcome depends only on the table's lowest entry.
        GameScreen.score = 0;
        loseLastLife();
        // endGame sets the menu state before it makes the menu, so wait for the new screen
        Phone.waitFor("the end of the game", () -> GameCanvas.state == 2 && MenuCanvas.screenState != 4, 10000);
        // Screen 16, the ending, is not an outcome here, so the game over does not replay it.
        assertEquals(GameCanvas.runScore > lowest() ? 9 : 3, MenuCanvas.screenState);
    }

    @Test
    public void i_aNewHighScoreGoesBelowEqualOnesAndOnlyAboveTheLowestEnters() {
        int[] table = {50, 40, 30, 20, 10};
        // A fixed table, so each insertion can be traced: 30 goes below the existing 30 and 10
        // drops off, 20 ties the new lowest and is turned away, and 60 goes on top and pushes out
        // 20.
        System.arraycopy(table, 0, GameCanvas.highScores, 0, 5);
        enterName(30);
        assertArrayEquals(new int[] {50, 40, 30, 30, 20}, GameCanvas.highScores);
        // AAA is the name confirmed without any letter keys.
        assertEquals("AAA", GameCanvas.highScoreNames[3]);
        enterName(20);
        assertArrayEquals(new int[] {50, 40, 30, 30, 20}, GameCanvas.highScores);
        enterName(60);
        assertArrayEquals(new int[] {60, 50, 40, 30, 30}, GameCanvas.highScores);
    }

    /** Name entry for a score, opened while the game thread is parked in a state it does nothing in. */
    static void enterName(int score) {
        // The game thread is parked in state 11 first, and the 300 ms sleep gives it time to get
        // there before the fields change under it.
        GameCanvas.state = 11;
        Phone.sleep(300);
        GameCanvas.runScore = score;
        // The screen is switched while parked; state 2 then hands the keys back to the menu, and
        // select confirms the default name.
        MenuCanvas.setScreen((byte) 9);
        GameCanvas.state = 2;
        MenuStartTest.select(11);
    }
}
