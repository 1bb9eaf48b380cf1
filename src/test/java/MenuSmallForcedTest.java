/*
 * Starts the game from a copy of the JAD with a forced language and a forced screen height of 100,
 * then checks that the language screen and the LANGUAGE option are gone and that the shorter
 * screen makes the main menu, the help page and the high scores scroll. The tests run in name
 * order on the one started game, and get reads integer fields of MenuCanvas.
 */
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A first start with the JAD's UNITYFORCELANGUAGE and ForceScreenHeight set (a copy of the JAD in
 * target/): no language screen, no LANGUAGE option, and lists that no longer fit scroll.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuSmallForcedTest {

    static int get(String field) {
        return Phone.getInt(MenuCanvas.class, field);
    }

    @Test
    public void a_forcedLanguageSkipsTheLanguageScreenAndIsHidden() throws Exception {
        String jad = new String(Files.readAllBytes(Paths.get("src/main/resources/msmiiplay.jad")), "UTF-8");
        // The copy is the shipped JAD with the two properties appended, written under target/ so
        // the source file is left unchanged.
        Files.write(Paths.get("target/forced.jad"), (jad + "UNITYFORCELANGUAGE: FR\nForceScreenHeight: 100\n").getBytes("UTF-8"));
        Phone.start("target/forced.jad");
        // Waiting for any screen above 2 lets the check below see the language screen if it were
        // shown.
        Phone.waitFor("the main menu", () -> GameCanvas.state == 2 && MenuCanvas.screenState > 2, 40000);
        assertEquals(3, MenuCanvas.screenState);
        // FR gives language index 2, the index MenuStartTest also gets for FR.
        assertEquals(2, GameCanvas.languageIndex);
        MenuStartTest.choose(2, 5);
        // difficulty, menu music, sound mode, back
        assertArrayEquals(new byte[] {40, 4, 3, 51}, MenuStartTest.menuItems());
        MenuStartTest.choose(3, 3);
    }

    @Test
    public void b_mainMenuScrollsWithTheCursorAndWraps() {
        // One more than visibleCount rows are on screen, and fewer than six means the main menu's
        // six items do not all fit.
        int shown = get("visibleCount") + 1;
        assertTrue(shown < 6);
        // Moving one row past the last visible row scrolls the list down by one.
        MenuStartTest.moveTo(shown);
        assertEquals(1, get("firstVisible"));
        for (int row = shown - 1; row >= 0; row--) {
            int r = row;
            MenuStartTest.pressUntil(Phone.UP, () -> MenuStartTest.cursor() == r);
        }
        assertEquals(0, get("firstVisible"));
        // Up from row 0 wraps to the last row, and the window then ends on it: firstVisible is 5
        // minus visibleCount.
        MenuStartTest.pressUntil(Phone.UP, () -> MenuStartTest.cursor() == 5);
        assertEquals(5 - get("visibleCount"), get("firstVisible"));
        // Down from the last row wraps to row 0 and brings the window back to the top.
        MenuStartTest.pressUntil(Phone.DOWN, () -> MenuStartTest.cursor() == 0);
        assertEquals(0, get("firstVisible"));
    }

    @Test
    public void c_helpPageAndHighScoresScrollToTheirEnd() {
        MenuStartTest.choose(3, 6);
        MenuStartTest.choose(0, 12);
        for (int list = 0; list < 2; list++) {
            assertFalse((Boolean) Phone.get(MenuCanvas.class, "listAtEnd"));
            // At most 20 presses down, stopping as soon as the list reports its end.
            for (int i = 0; i < 20 && !(Boolean) Phone.get(MenuCanvas.class, "listAtEnd"); i++) {
                Phone.press(Phone.DOWN);
            }
            int end = get("listStart");
            assertTrue(end > 0);
            // A further press at the end leaves the start row where it is, and up moves it back by
            // one.
            Phone.press(Phone.DOWN);
            assertEquals(end, get("listStart"));
            MenuStartTest.pressUntil(Phone.UP, () -> get("listStart") == end - 1);
            if (list == 0) {
                // After the help page, back to the menu and into the high scores for the second
                // pass.
                MenuStartTest.select(6);
                MenuStartTest.choose(3, 3);
                MenuStartTest.choose(1, 11);
            }
        }
        MenuStartTest.select(3);
    }
}
