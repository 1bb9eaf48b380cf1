/*
 * Checks, through reflection into GameCanvas's private static methods and direct reads of its
 * fields, the rules the game runs on: reading resource text files, measuring and wrapping text,
 * turning key codes into action numbers in the menu and in play, the level-loading steps and
 * bounded random draws. The game is started once, at the main menu, and the tests run in name
 * order, each on the state the last one left: c needs the menu (state 2), d starts a new game and
 * ends in play (state 4), and e needs that play state for the game key map.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The rules under the jobs: text files, text wrapping, the key map in each state, the level-loading chain, the random draws. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameCanvasRulesTest {

    @BeforeClass
    public static void startGame() {
        // Test c asserts state 2 as its first step, so this must leave the game at the main menu.
        PlayKit.mainMenu();
    }

    private static Object call(String name, Class<?> type, Object arg) throws Exception {
        // A null type selects the no-argument overload, otherwise exactly one parameter of that
        // type; getDeclaredMethod finds private methods but not inherited ones, and a missing name
        // fails the test with NoSuchMethodException.
        Method m = type == null ? GameCanvas.class.getDeclaredMethod(name) : GameCanvas.class.getDeclaredMethod(name, type);
        m.setAccessible(true);
        // Invoking with a null target works only because every method reached this way is static.
        return type == null ? m.invoke(null) : m.invoke(null, arg);
    }

    private static String[] readLines(String name) throws Exception {
        return (String[]) call("readLines", String.class, name);
    }

    private static int mapKey(int keyCode) throws Exception {
        // Going through Number accepts any boxed integral return type, so mapKey may return a
        // byte, short or int.
        return ((Number) call("mapKey", int.class, keyCode)).intValue();
    }

    /** The flag the constructor sets from SOFTKEY_SWAP, then keys.txt read again as the constructor reads it. */
    private static void softkeySwap(boolean on) throws Exception {
        // The flag is written before the reload because the reload builds the key table from it;
        // the assertions after each call depend on that order.
        GameCanvas.softkeySwap = on;
        call("loadKeyMap", null, null);
    }

    @Test
    public void a_readLinesTakesTheCountLineAndDropsCarriageReturns() throws Exception {
        // The file's first line is the count and is not returned; carriage returns are stripped,
        // while an empty line and a lone tilde are kept as lines.
        assertArrayEquals(new String[] {"A B", "", "~"}, readLines("/crlf.txt"));
        // Every shipped text file is read whole, and every character of each language has a glyph.
        for (String f : new String[] {"keys", "waves", "EN", "FR", "IT", "DE", "ES"}) {
            // The leading slash makes each name absolute on the classpath.
            for (String line : readLines("/" + f + ".txt")) {
                // The two-letter names are the language files, so only they get the glyph check;
                // the tilde is exempt because wrapText treats it as a forced line break.
                for (char c : line.toCharArray()) {
                    // keys and waves are data; the five language files are drawn
                    assertTrue(f + " has no glyph for " + (int) c, f.length() > 2 || c == '~' || GameCanvas.measureText("" + c) > 0);
                }
            }
        }
    }

    @Test
    public void b_wrapTextBreaksAtTildesAndWidthButKeepsLongWordsWhole() {
        int ab = GameCanvas.measureText("AAAA BBBB");
        // The joined text measures 2 more than its three pieces summed, so measureText of a string
        // is not the sum of its parts, and widths below are taken from whole strings.
        assertEquals(GameCanvas.measureText("AAAA") + GameCanvas.measureText(" ") + GameCanvas.measureText("BBBB") + 2, ab);
        // A width equal to the measured text keeps it on one line; one unit less forces the break
        // at the space.
        assertArrayEquals(new String[] {"AAAA BBBB"}, GameCanvas.wrapText("AAAA BBBB", ab));
        assertArrayEquals(new String[] {"AAAA", "BBBB"}, GameCanvas.wrapText("AAAA BBBB", ab - 1));
        int narrow = GameCanvas.measureText("AA");
        // At the width of "AA" the eight-letter word is too wide, yet it gets a line of its own
        // unsplit, and the short words on either side land on separate lines.
        assertArrayEquals(new String[] {"A", "AAAAAAAA", "B"}, GameCanvas.wrapText("A AAAAAAAA B", narrow));
        // A long first word is not preceded by an empty line.
        assertArrayEquals(new String[] {"AAAAAAAA", "B"}, GameCanvas.wrapText("AAAAAAAA B", narrow));
        // Each tilde ends a line, so two in a row give an empty line, while a trailing tilde adds
        // no empty last line.
        assertArrayEquals(new String[] {"A", "", "B C"}, GameCanvas.wrapText("A~~B C~", 200));
        // Empty or all-blank input still yields one empty line, never a zero-length array.
        assertArrayEquals(new String[] {""}, GameCanvas.wrapText("", 200));
        assertArrayEquals(new String[] {""}, GameCanvas.wrapText("  ", 200));
    }

    @Test
    public void c_menuKeysWinInMenusAndTheSoftKeySwapExchangesSelectAndBack() throws Exception {
        assertEquals(2, GameCanvas.state);
        // Pairs of key code and expected action; number keys are their character codes, and the
        // arrow keys and their keypad twins ('2' with UP) give the same action.
        int[][] keyToAction = {{Phone.UP, 11}, {'2', 11}, {Phone.DOWN, 12}, {Phone.LEFT, 13}, {'6', 14},
            {Phone.FIRE, 15}, {Phone.SOFT_LEFT, 16}, {Phone.SOFT_RIGHT, 17}, {'1', 5}, {Phone.POUND, 10}};
        for (int[] k : keyToAction) {
            assertEquals("key " + k[0], k[1], mapKey(k[0]));
        }
        softkeySwap(true);
        assertEquals(17, mapKey(Phone.SOFT_LEFT));
        assertEquals(16, mapKey(Phone.SOFT_RIGHT));
        // Turning the swap off again matters beyond this test: d presses left soft and expects
        // action 16 to pause the loading.
        softkeySwap(false);
        assertEquals(16, mapKey(Phone.SOFT_LEFT));
    }

    @Test
    public void d_newGameLoadsThroughSteps0To16IntoPlayAndLeftSoftPausesLoading() {
        // FIRE on the main menu's first row opens screen 4.
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(4, 5000);
        // FIRE is pressed here and held; the loop releases it only after the state has left the
        // menu.
        Phone.display().keyPressed(Phone.FIRE);
        List<Integer> steps = new ArrayList<>();
        boolean released = false;
        boolean saw5 = false;
        boolean pausedOnce = false;
        // A 30-second bound; on timeout the loop simply ends and the assertions below report what
        // was missing.
        long end = System.currentTimeMillis() + 30000;
        while (GameCanvas.state != 4 && System.currentTimeMillis() < end) {
            int state = GameCanvas.state;
            int step = GameCanvas.progressStep;
            // State 5 must appear somewhere between the menu and the loading.
            saw5 |= state == 5;
            if (!released && state != 2) {
                Phone.display().keyReleased(Phone.FIRE);
                released = true;
            }
            // Only a change of step is recorded, so the list holds the distinct steps in the order
            // seen; a step missed by the 2 ms polling would fail the comparison against 0 to 16.
            if (state == 3 && step <= 16 && (steps.isEmpty() || steps.get(steps.size() - 1) != step)) {
                steps.add(step);
            }
            // The pause is tried once, at step 4.
            if (state == 3 && step == 4 && !pausedOnce) {
                // Loading takes the last keys.txt line for the key: left soft gives 16, which pauses and resumes.
                pausedOnce = true;
                Phone.press(Phone.SOFT_LEFT);
                Phone.waitFor("loading paused", () -> GameCanvas.state == 11, 5000);
                // The step may have advanced between the read above and the pause taking hold, so
                // the frozen value is recorded too when it differs.
                int frozen = GameCanvas.progressStep;
                Phone.sleep(500);
                assertEquals(11, GameCanvas.state);
                assertEquals(frozen, GameCanvas.progressStep);
                if (frozen != step) {
                    steps.add(frozen);
                }
                // Pressed and released directly, without Phone.press's 400 ms of sleeps, so
                // polling resumes at once and the next steps are still seen.
                Phone.display().keyPressed(Phone.SOFT_LEFT);
                Phone.display().keyReleased(Phone.SOFT_LEFT);
            }
            Phone.sleep(2);
        }
        assertTrue("state 5 before loading", saw5);
        List<Integer> expected = new ArrayList<>();
        for (int i = 0; i <= 16; i++) {
            expected.add(i);
        }
        // Every step from 0 to 16 in order, none missing or repeated.
        assertEquals(expected, steps);
        assertEquals(4, GameCanvas.state);
        // GameScreen.state 0 with GameCanvas.state 4 is what MenuPlayTest waits for as play.
        assertEquals(0, GameScreen.state);
        assertEquals(100, GameCanvas.progressPercent);
    }

    @Test
    public void e_gameKeysWinInPlayAndTheSoftKeySwapExchangesPauseAndRightSoft() throws Exception {
        // Test d left the game in play.
        assertEquals(4, GameCanvas.state);
        // In play the same arrow and keypad twins share actions, FIRE and '5' both give 4, and the
        // soft keys give 8 and 9 instead of the menu's 16 and 17.
        int[][] keyToAction = {{Phone.LEFT, 0}, {'4', 0}, {Phone.RIGHT, 1}, {Phone.UP, 2}, {'2', 2}, {Phone.DOWN, 3},
            {Phone.FIRE, 4}, {'5', 4}, {'0', 7}, {Phone.SOFT_LEFT, 8}, {Phone.SOFT_RIGHT, 9}, {Phone.POUND, 10}};
        for (int[] k : keyToAction) {
            assertEquals("key " + k[0], k[1], mapKey(k[0]));
        }
        // The swap exchanges the two soft-key actions in play as it does in the menu.
        softkeySwap(true);
        assertEquals(9, mapKey(Phone.SOFT_LEFT));
        assertEquals(8, mapKey(Phone.SOFT_RIGHT));
        softkeySwap(false);
        assertEquals(8, mapKey(Phone.SOFT_LEFT));
    }

    @Test
    public void f_randomDrawsLieFromZeroToBelowTheBound() {
        // 2 and 8 (powers of two) take their own path: sides, and the kinds of debris
        for (int n : new int[] {2, 8, 100}) {
            for (int i = 0; i < 200; i++) {
                // 200 draws per bound; only the range is checked, not how the values spread, and
                // 100 exercises the path for bounds that are not powers of two.
                int v = (Integer) PlayKit.call("randomBelow", n);
                assertTrue(n + " gave " + v, v >= 0 && v < n);
            }
        }
    }
}
