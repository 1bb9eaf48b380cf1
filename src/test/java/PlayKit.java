import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;

import javax.microedition.rms.RecordStore;

import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/** Shared steps of the play tests: starting a run, reading the save record, the screen and private parts. */
final class PlayKit {
    private PlayKit() {
    }

    /**
     * Presses a key until the game loop has run twice (it reads a pressed key once a loop, so a
     * shorter press may be missed while a frame is slow), then releases it the same way.
     */
    static void tap(int keyCode) {
        Phone.display().keyPressed(keyCode);
        frames(2);
        Phone.display().keyReleased(keyCode);
        frames(2);
    }

    static void type(String keys) {
        for (char c : keys.toCharArray()) {
            tap(c == '#' ? Phone.POUND : c);
        }
    }

    /** Waits until the game loop has run n more times. */
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            int f = GameCanvas.frameCount;
            Phone.waitFor("a frame", () -> GameCanvas.frameCount != f, 10000);
        }
    }

    /** Starts the game, picks the first language and waits for the main menu. */
    static void mainMenu() {
        Phone.start();
        Phone.waitForScreen(2, 60000);
        tap(Phone.FIRE);
        Phone.waitForScreen(3, 10000);
    }

    /** From the main menu: PLAY, NEW GAME (through the overwrite prompt if a run is saved), then waits for play. */
    static void newGame() {
        tap(Phone.FIRE);
        Phone.waitForScreen(4, 5000);
        tap(Phone.FIRE);
        if (MenuCanvas.screenState == 8) {
            tap(Phone.FIRE);
        }
        waitForPlay();
    }

    static void waitForPlay() {
        Phone.waitFor("a level in play", () -> GameCanvas.state == 4 && GameScreen.state == 0
                && (Boolean) Phone.get(GameScreen.class, "initialized"), 90000);
    }

    static Sprite player() {
        return (Sprite) Phone.get(GameScreen.class, "player");
    }

    static Sprite[] actors() {
        return (Sprite[]) Phone.get(GameScreen.class, "actors");
    }

    /** Calls a private static method of GameScreen (for what a player cannot bring about on demand). */
    static Object call(String name, Object... args) {
        for (Method m : GameScreen.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    m.setAccessible(true);
                    return m.invoke(null, args);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    /** The game's save record: {soundMode, savedMode, savedLevel, savedScore, maxLevel}. */
    static int[] saved() {
        try {
            RecordStore rs = RecordStore.openRecordStore(RecordStore.listRecordStores()[0], false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
            rs.closeRecordStore();
            in.readByte();
            for (int i = 0; i < GameCanvas.saveNames.length; i++) {
                in.readUTF();
                in.readInt();
            }
            int sound = in.readByte();
            in.readBoolean();
            in.readBoolean();
            return new int[] {sound, in.readByte(), in.readByte(), in.readInt(), in.readByte()};
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The RGB of a pixel of the phone screen as last painted. */
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
