/** Play helpers shared by the play tests: starting a level and reading GameScreen's pools. */
final class Play {
    private Play() {
    }

    static Object get(String field) {
        return Phone.get(GameScreen.class, field);
    }

    static int getInt(String field) {
        return Phone.getInt(GameScreen.class, field);
    }

    static Sprite player() {
        return (Sprite) get("player");
    }

    static Sprite[] pool(String field) {
        return (Sprite[]) get(field);
    }

    /** Starts the MIDlet and picks the first language, with timeouts for a busy machine. */
    static void mainMenu() {
        Phone.start();
        Phone.waitForScreen(2, 90000);
        Phone.press(Phone.FIRE);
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

    /** PLAY, then SELECT LEVEL (after the cheat that unlocks every level) or NEW GAME for level 1. */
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
        Phone.waitFor("play", () -> GameCanvas.state == 4 && GameScreen.state == 0 && GameCanvas.frameCount > 2, 60000);
    }

    /** Waits for the given number of game ticks. */
    static void ticks(int n) {
        int end = GameCanvas.frameCount + n;
        Phone.waitFor(n + " ticks", () -> GameCanvas.frameCount >= end, 200L * n + 5000);
    }

    /** Presses a key for two ticks (a key pressed just after a tick's key check waits a tick). */
    static void tap(int key) {
        Phone.display().keyPressed(key);
        ticks(2);
        Phone.display().keyReleased(key);
        ticks(1);
    }

    static void hold(int key, int ticks) {
        Phone.display().keyPressed(key);
        ticks(ticks);
        Phone.display().keyReleased(key);
        ticks(1);
    }

    /** Up, then right held while in the air. */
    static void jumpRight(int ticks) {
        Phone.display().keyPressed(Phone.UP);
        ticks(1);
        Phone.display().keyPressed(Phone.RIGHT);
        ticks(ticks);
        Phone.display().keyReleased(Phone.RIGHT);
        ticks(1);
    }

    static int active(String pool, int type) {
        int n = 0;
        for (Sprite s : pool(pool)) {
            if (s.active && s.hitRight == type) {
                n++;
            }
        }
        return n;
    }

    static int playerX() {
        return GameCanvas.stageIndex + player().left;
    }
}
