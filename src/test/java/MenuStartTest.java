/*
 * Drives a first start on an empty record store through the logos, the loading bar, the language
 * screen, the main menu, options, help, about and high scores, then saving and loading, and
 * finally EXIT, each test in name order starting where the last one stopped. The helpers moveTo,
 * choose, select and pressUntil are also used by the other test classes; each one presses again
 * and checks the result, because a key can be lost when the game thread is slow. lines reads
 * resource files straight from disk so that their contents can be compared with what the game
 * loaded.
 */
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The first start on an empty record store, the language screen, the main menu and its own screens, then EXIT. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuStartTest {

    static byte[] menuItems() {
        return (byte[]) Phone.get(MenuCanvas.class, "menuItems");
    }

    static int cursor() {
        return Phone.getInt(MenuCanvas.class, "cursorIndex");
    }

    /** Moves the cursor down to the given row. A key can be lost when the game thread is slow, so each step is checked. */
    static void moveTo(int row) {
        // At most 20 presses down, with the assertion reporting a row never reached.
        for (int i = 0; i < 20 && cursor() != row; i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals(row, cursor());
    }

    /** Moves to the row and selects it until the next screen shows. */
    static void choose(int row, int nextScreen) {
        moveTo(row);
        select(nextScreen);
    }

    static void select(int nextScreen) {
        // The state must be 2 as well, so a matching screen number is only accepted while the menu
        // is running.
        pressUntil(Phone.FIRE, () -> GameCanvas.state == 2 && MenuCanvas.screenState == nextScreen);
    }

    /** Presses a key until the game shows the result (at most three times). */
    static void pressUntil(int key, BooleanSupplier done) {
        // Up to three presses, each followed by 300 ms on top of press's own sleeps.
        for (int i = 0; i < 3 && !done.getAsBoolean(); i++) {
            Phone.press(key);
            Phone.sleep(300);
        }
        assertTrue(done.getAsBoolean());
    }

    static String[] lines(String file) throws Exception {
        // ISO-8859-1 turns each byte into one character, and the split accepts LF or CRLF endings.
        return new String(Files.readAllBytes(Paths.get("src/main/resources", file)), "ISO-8859-1").split("\r?\n");
    }

    @Test
    public void a_logosIntroLoadingThenLanguageScreenOnFirstStart() throws Exception {
        List<String> seen = new ArrayList<>();
        // A one-element array, because the lambda can only update a captured effectively final
        // holder.
        int[] maxPercent = {0};
        // The watcher polls every 5 ms and records each change of the state, written as the state
        // alone or as state/screen while in the menu, until the language screen shows.
        Thread watch = new Thread(() -> {
            for (String s = ""; !s.equals("2/2"); Phone.sleep(5)) {
                s = GameCanvas.state + (GameCanvas.state == 2 ? "/" + MenuCanvas.screenState : "");
                if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(s)) {
                    seen.add(s);
                }
                if (s.equals("2/1")) {
                    maxPercent[0] = Math.max(maxPercent[0], GameCanvas.progressPercent);
                }
            }
        });
        Phone.start();
        watch.start();
        // The join gives up after 40 seconds; if the language screen never showed, the list
        // assertion below fails.
        watch.join(40000);
        // first logo, second logo, the menu intro, the start-up loading bar, the language screen
        assertEquals("[0, 1, 2/0, 2/1, 2/2]", seen.toString());
        assertEquals(100, maxPercent[0]);
        // -1 means no language has been chosen yet.
        assertEquals(-1, GameCanvas.languageIndex);
        assertArrayEquals(new byte[] {34, 35, 36, 37, 38}, menuItems());
        // the first start found no record and wrote one
        assertEquals(1, RecordStore.listRecordStores().length);
        assertTrue(GameCanvas.loadSave());
    }

    @Test
    public void b_languageChoiceLoadsItsTextsAndIsSaved() throws Exception {
        // Row 2 of the language screen is Italian, index 3, and leads to the main menu.
        choose(2, 3);
        assertEquals(3, GameCanvas.languageIndex);
        String[] it = lines("IT.txt");
        assertEquals(Integer.parseInt(it[0].trim()), GameCanvas.strings.length);
        assertEquals(it[40], GameCanvas.strings[39]);
        // reload the record store through the game's own load path
        GameCanvas.languageIndex = 1;
        assertTrue(GameCanvas.loadSave());
        assertEquals(3, GameCanvas.languageIndex);
    }

    @Test
    public void c_mainMenuWrapsBothWaysAndSelects() {
        assertArrayEquals(new byte[] {39, 44, 45, 46, 50, 67}, menuItems());
        // Up from row 0 wraps to row 5, and down from row 5 wraps back to row 0.
        pressUntil(Phone.UP, () -> cursor() == 5);
        pressUntil(Phone.DOWN, () -> cursor() == 0);
        choose(2, 5);
    }

    @Test
    public void d_optionsAreSavedAndReloaded() {
        // difficulty, menu music, sound mode, language, back
        assertArrayEquals(new byte[] {40, 4, 3, 33, 51}, menuItems());
        boolean hard = GameCanvas.hardMode;
        boolean music = GameCanvas.menuMusicOn;
        int mode = GameCanvas.soundMode;
        pressUntil(Phone.FIRE, () -> GameCanvas.hardMode != hard);
        moveTo(1);
        pressUntil(Phone.FIRE, () -> GameCanvas.menuMusicOn != music);
        moveTo(2);
        // The sound mode cycles through three values, so two presses take it to the mode plus 2,
        // modulo 3.
        pressUntil(Phone.FIRE, () -> GameCanvas.soundMode == (mode + 1) % 3);
        pressUntil(Phone.FIRE, () -> GameCanvas.soundMode == (mode + 2) % 3);
        // Putting the old values back in memory and then reloading shows that each press saved its
        // change.
        GameCanvas.hardMode = hard;
        GameCanvas.menuMusicOn = music;
        GameCanvas.soundMode = (byte) mode;
        assertTrue(GameCanvas.loadSave());
        assertEquals(!hard, GameCanvas.hardMode);
        assertEquals(!music, GameCanvas.menuMusicOn);
        assertEquals((mode + 2) % 3, GameCanvas.soundMode);
    }

    @Test
    public void e_optionsLanguageReturnsToTheLanguageScreen() throws Exception {
        // Row 3 of the options returns to the language screen (2), and row 1 there selects French,
        // index 2.
        choose(3, 2);
        choose(1, 3);
        assertEquals(2, GameCanvas.languageIndex);
        assertEquals(lines("FR.txt")[40], GameCanvas.strings[39]);
    }

    @Test
    public void f_helpHasThreeTextPagesThatSelectLeaves() {
        choose(3, 6);
        for (int topic = 0; topic < 3; topic++) {
            // Topic n opens screen 12 plus n and shows string 59 plus n, wrapped at width 166; the
            // lines are joined with spaces on both sides of the comparison.
            choose(topic, 12 + topic);
            String[] page = (String[]) Phone.get(MenuCanvas.class, "labels");
            assertEquals(String.join(" ", GameCanvas.wrapText(GameCanvas.strings[59 + topic], 166)), String.join(" ", page));
            select(6);
        }
        choose(3, 3);
    }

    @Test
    public void g_aboutShowsTheTextsAndTheJadVersion() throws Exception {
        choose(4, 15);
        // Wrapping the labels in tildes lets each part below be matched only where it starts a
        // line.
        String about = "~" + String.join("~", (String[]) Phone.get(MenuCanvas.class, "labels")) + "~";
        // Picks out the value that follows MIDlet-Version in the JAD.
        String version = String.join("\n", lines("msmiiplay.jad")).replaceAll("(?s).*MIDlet-Version:\\s*(\\S+).*", "$1");
        for (String part : new String[] {GameCanvas.strings[56], version, GameCanvas.strings[54], GameCanvas.strings[57]}) {
            assertTrue(part, about.contains("~" + part));
        }
        select(3);
    }

    @Test
    public void h_highScoresShowTheFiveNamesAndScores() {
        choose(1, 11);
        // The screen shows exactly the game's five names and scores.
        assertArrayEquals(GameCanvas.highScoreNames, (String[]) Phone.get(MenuCanvas.class, "savedNames"));
        assertArrayEquals(GameCanvas.highScores, (int[]) Phone.get(MenuCanvas.class, "savedScores"));
        assertEquals(5, GameCanvas.highScoreNames.length);
        select(3);
    }

    @Test
    public void i_saveAndLoadRoundTripEveryField() {
        String[] names = {"Q1", "Q2", "Q3", "Q4", "Q5"};
        int[] scores = {95, 85, 75, 65, 55};
        System.arraycopy(names, 0, GameCanvas.highScoreNames, 0, 5);
        System.arraycopy(scores, 0, GameCanvas.highScores, 0, 5);
        GameCanvas.soundMode = 1;
        GameCanvas.menuMusicOn = true;
        GameCanvas.hardMode = true;
        GameCanvas.savedLives = 4;
        GameCanvas.savedLevel = 6;
        GameCanvas.savedScore = 123456;
        GameCanvas.maxLevel = 5;
        // Every saved field gets a value different from its default, is saved, and is then
        // clobbered in memory before the reload.
        GameCanvas.saveGame();
        GameCanvas.languageIndex = 0;
        GameCanvas.highScoreNames[2] = "";
        GameCanvas.highScores[4] = 0;
        GameCanvas.soundMode = 0;
        GameCanvas.menuMusicOn = false;
        GameCanvas.hardMode = false;
        GameCanvas.savedLives = GameCanvas.savedLevel = GameCanvas.maxLevel = 0;
        GameCanvas.savedScore = 0;
        assertTrue(GameCanvas.loadSave());
        // The language was not set here; 2 is French, as chosen in test e.
        assertEquals(2, GameCanvas.languageIndex);
        assertArrayEquals(names, GameCanvas.highScoreNames);
        assertArrayEquals(scores, GameCanvas.highScores);
        assertEquals("1 true true 4 6 123456 5", GameCanvas.soundMode + " " + GameCanvas.menuMusicOn + " " + GameCanvas.hardMode + " "
                + GameCanvas.savedLives + " " + GameCanvas.savedLevel + " " + GameCanvas.savedScore + " " + GameCanvas.maxLevel);
    }

    @Test
    public void j_exitAsksThenShowsTheLogoAndEnds() {
        // Row 5 asks for confirmation on screen 7; row 1 goes back, and a second visit confirms
        // with FIRE, which shows the closing logo in state 15.
        choose(5, 7);
        choose(1, 3);
        choose(5, 7);
        pressUntil(Phone.FIRE, () -> GameCanvas.state == 15);
        // The MIDlet has ended once the game reference is cleared.
        Phone.waitFor("the end of the MIDlet", () -> msmiiplay.game == null, 8000);
    }
}
