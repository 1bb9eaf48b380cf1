import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;

import javax.microedition.rms.RecordStore;

import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/** Shared steps of the play tests: starting a level, keys timed by the game loop, GameScreen's fields, the save record, the screen. */
final class PlayKit {
    private PlayKit() {
    }

    /**
     * Presses a key until the game loop has run twice (it reads a pressed key once a loop, so a
     * shorter press may be missed while a frame is slow), then releases it the same way.
     */
    static void tap(int keyCode) {
        hold(keyCode, 2);
    }

    static void hold(int keyCode, int n) {
        Phone.display().keyPressed(keyCode);
        frames(n);
        Phone.display().keyReleased(keyCode);
        frames(2);
    }

    /** Up, then right held while in the air. */
    static void jumpRight(int n) {
        Phone.display().keyPressed(Phone.UP);
        frames(1);
        hold(Phone.RIGHT, n);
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

    /** Starts the game, picks the first language and waits for the main menu, with timeouts for a busy machine. */
    static void mainMenu() {
        Phone.start();
        Phone.waitForScreen(2, 90000);
        tap(Phone.FIRE);
        Phone.waitForScreen(3, 30000);
    }

    /** Presses down until the menu cursor is on the item with the given text index, then fire. */
    static void choose(int item) {
        for (int i = 0; i < 8; i++) {
            byte[] items = (byte[]) Phone.get(MenuCanvas.class, "menuItems");
            if (items[Phone.getInt(MenuCanvas.class, "cursorIndex")] == item) {
                break;
            }
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    /** Starts the game, then PLAY, then SELECT LEVEL (after the cheat that unlocks every level) or NEW GAME for level 1. */
    static void startLevel(int level) {
        mainMenu();
        if (level > 1) {
            Phone.type("#7932");
        }
        choose(39);
        Phone.waitForScreen(4, 30000);
        if (level > 1) {
            choose(43);
            Phone.waitForScreen(10, 30000);
            for (int i = 1; i < level; i++) {
                Phone.press(Phone.DOWN);
            }
            Phone.press(Phone.FIRE);
        } else {
            choose(52);
        }
        waitForPlay();
    }

    static void waitForPlay() {
        Phone.waitFor("a level in play", () -> GameCanvas.state == 4 && GameScreen.state == 0
                && (Boolean) get("initialized"), 90000);
    }

    /** Reads a static field of GameScreen, private ones included. */
    static Object get(String field) {
        return Phone.get(GameScreen.class, field);
    }

    static int getInt(String field) {
        return Phone.getInt(GameScreen.class, field);
    }

    static Sprite player() {
        return (Sprite) get("player");
    }

    /** The player's x in the level: the camera plus the player's x on screen. */
    static int playerX() {
        return GameCanvas.cameraX + player().left;
    }

    static Sprite[] pool(String field) {
        return (Sprite[]) get(field);
    }

    /** How many sprites of the pool are active with the given type. */
    static int active(String pool, int type) {
        int n = 0;
        for (Sprite s : pool(pool)) {
            if (s.active && s.kind == type) {
                n++;
            }
        }
        return n;
    }

    /** The first active player shot of the given type, or null. */
    static Sprite playerShot(int type) {
        for (Sprite s : pool("shots")) {
            if (s.active && s.flipMode == 0 && s.kind == type) {
                return s;
            }
        }
        return null;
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

    /** The game's save record: {soundMode, savedLives, savedLevel, savedScore, maxLevel}. */
    static int[] saved() {
        try {
            RecordStore rs = RecordStore.openRecordStore(RecordStore.listRecordStores()[0], false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
            rs.closeRecordStore();
            in.readByte();
            for (int i = 0; i < GameCanvas.highScoreNames.length; i++) {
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
