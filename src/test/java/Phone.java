import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet msmiiplay in MicroEmulator's headless host inside the test JVM (one per test
 * class: surefire forks a new JVM for each), with the JAD's properties and record stores in
 * memory, and drives it with key codes as the phone sends them.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, POUND = 35;

    private Phone() {
    }

    static void start() {
        start("src/main/resources/msmiiplay.jad");
    }

    static void start(String jad) {
        Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", jad, "msmiiplay"});
        waitFor("the game canvas", () -> msmiiplay.game != null, 10000);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses a key, holds it for about two game ticks and releases it. */
    static void press(int keyCode) {
        hold(keyCode, 250);
    }

    static void hold(int keyCode, long millis) {
        display().keyPressed(keyCode);
        sleep(millis);
        display().keyReleased(keyCode);
        sleep(150);
    }

    static void type(String digits) {
        for (char c : digits.toCharArray()) {
            press(c == '#' ? POUND : c);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static void waitFor(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                    System.out.println(t.getKey() + " " + java.util.Arrays.toString(t.getValue()));
                }
                throw new AssertionError("timed out waiting for " + what + " (game state " + GameCanvas.state + ")");
            }
            sleep(20);
        }
    }

    /** Reads a static field of one of the game's classes, private ones included. */
    static Object get(Class<?> owner, String name) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int getInt(Class<?> owner, String name) {
        return ((Number) get(owner, name)).intValue();
    }

    static void set(Class<?> owner, String name, Object value) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits through the logos and the start-up loading until the given menu screen shows. */
    static void waitForScreen(int screen, long millis) {
        waitFor("menu screen " + screen, () -> GameCanvas.state == 2 && MenuCanvas.screenState == screen, millis);
    }
}
