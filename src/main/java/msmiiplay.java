/*
 * Runs the game as a MIDlet: the first startApp gets the Display and builds the single GameCanvas,
 * and every start resumes it. pauseApp only raises the paused flag, and destroyApp unloads
 * resources before signalling the end.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class msmiiplay extends MIDlet {
    protected static GameCanvas game = null;
    protected static Display display;
    protected static boolean quitRequested;

    public msmiiplay() {
        System.gc();
        quitRequested = false;
    }

    protected final void startApp() {
        if (game == null) {
            display = Display.getDisplay(this);
            game = new GameCanvas(this);
        }
        game.resumeGame();
    }

    protected final void pauseApp() {
        GameCanvas.paused = true;
    }

    protected final void destroyApp(boolean unconditional) {
        if (game != null) {
            GameCanvas.unloadAll();
            game = null;
        }
        notifyDestroyed();
    }
}
