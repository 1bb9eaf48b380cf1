import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Losing lives in a NEW GAME run: death, the continue prompt, the respawn, and game over with the last life. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayLivesTest {
    @BeforeClass
    public static void newGame() {
        PlayKit.startLevel(1);
    }

    /** A hit the player cannot bring about on demand. */
    private static void hit() {
        PlayKit.call("damagePlayer", 1);
    }

    @Test
    public void a_deathPromptsAndRespawnsInvulnerable() {
        hit();
        assertEquals("dying", 1, PlayKit.getInt("deathState"));
        Phone.waitFor("the continue prompt", () -> GameScreen.state == 5, 10000);
        assertEquals(4, GameCanvas.lives);
        assertEquals("lives saved", 4, PlayKit.saved()[1]);
        PlayKit.tap(Phone.SOFT_LEFT);
        assertEquals(0, GameScreen.state);
        assertTrue("invulnerable", (Boolean) PlayKit.get("invulnerable"));
        hit();
        assertEquals(-1, PlayKit.getInt("deathState"));
        Phone.waitFor("the invulnerability to end", () -> !(Boolean) PlayKit.get("invulnerable"), 10000);
        hit();
        assertEquals(1, PlayKit.getInt("deathState"));
        Phone.waitFor("the continue prompt", () -> GameScreen.state == 5, 10000);
        assertEquals(3, GameCanvas.lives);
        PlayKit.tap(Phone.SOFT_LEFT);
    }

    /** With no lives left a death is game over; a score above the table's lowest leads to the name entry. */
    @Test
    public void b_lastLifeLostIsGameOverThenNameEntry() {
        Phone.waitFor("the invulnerability to end", () -> !(Boolean) PlayKit.get("invulnerable"), 10000);
        GameCanvas.lives = 0;
        int score = GameCanvas.highScores[GameCanvas.highScores.length - 1] + 1;
        GameScreen.score = score;
        hit();
        Phone.waitFor("game over", () -> GameScreen.state == 4, 10000);
        assertEquals(-1, GameCanvas.lives);
        assertEquals(-1, PlayKit.saved()[1]);
        Phone.waitFor("the name entry", () -> GameCanvas.state == 2 && MenuCanvas.screenState == 9, 10000);
        assertEquals(score, GameCanvas.runScore);
    }
}
