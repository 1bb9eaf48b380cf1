import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends FullCanvas implements Runnable {

    private static boolean running;
    protected static byte state;
    protected static boolean paused;
    protected static msmiiplay midlet;
    private static MenuCanvas menu;
    private static GameScreen gameScreen;
    protected static int screenWidth;
    protected static int screenHeight;
    private static byte[] keyMap;
    protected static boolean playKeyLeft;
    protected static boolean playKeyRight;
    protected static boolean playKeyUp;
    protected static boolean playKeyDown;
    protected static boolean playKeyFire;
    protected static boolean playKeyUpLeft;
    protected static boolean playKeyUpRight;
    protected static boolean playKeyThrow;
    protected static boolean playKeySelect;
    protected static boolean playKeyQuit;
    protected static boolean menuKeyUp;
    protected static boolean menuKeyDown;
    protected static boolean menuKeyLeft;
    protected static boolean menuKeyRight;
    protected static boolean menuKeyFire;
    protected static boolean menuKeySelect;
    protected static boolean menuKeyBack = false;
    private static int pendingKey = -1;
    private static int appliedKey = -1;
    private static long lastPlayTickTime = 0;
    protected static byte soundMode;
    protected static boolean menuMusicOn;
    private static boolean enteringCheat;
    private static int cheatStep = 3;
    private static int cheatCode;
    protected static boolean invincible;
    protected static String midletVersion = "0.0.0";
    protected static boolean networkSupport;
    protected static boolean soundPresent;
    protected static boolean soundDefault;
    protected static boolean softkeySwap;
    protected static String forcedLanguage;
    protected static int frameCount;
    private static long fpsWindowStart;
    private static int fpsBase;
    private static int fpsValue;
    protected static boolean showFps;
    protected static int cameraX;
    protected static int cameraY;
    protected static byte levelNumber;
    protected static boolean hardMode;
    protected static boolean singleLevel;
    protected static byte lives = -1;
    protected static int runScore;
    protected static byte progressPercent;
    protected static int progressBarY;
    protected static int progressBarWidth;
    protected static byte progressStep;
    static byte loadStep;
    private static Image logoImage;
    private static long logoEnd;
    protected static Image arrowsImage;
    protected static byte arrowsWidth;
    protected static byte arrowsHeight;
    protected static Image goImage;
    protected static Image hudImage;
    protected static Sprite hudIcons;
    protected static Sprite boxBorder;
    protected static Sprite scorePopup;
    private static Image silverFont;
    private static Image goldFont;
    private static boolean fontLoaded;
    private static short[] glyphOffsetX;
    private static short[] glyphOffsetY;
    protected static byte[] glyphAdvances;
    protected static byte glyphHeight;
    protected static byte maxGlyphAdvance;
    private static byte glyphSpacing;
    protected static String[] strings;
    protected static byte languageIndex = -1;
    protected static boolean languageForced;
    private static int stringCount;
    private static boolean stringsLoaded;
    private static RecordStore recordStore;
    protected static int[] highScores = decodeInts(0, "\u0005D\u0427\u03c3\u035f\u02fb\u0297");
    protected static String[] highScoreNames = {"A A", "B B", "D D", "E E", "F F"};
    protected static byte savedLives = -2;
    protected static byte savedLevel = -1;
    protected static int savedScore = -1;
    protected static byte maxLevel = 1;
    protected static byte[] waveCounts;
    protected static short[][] waveColumns;
    protected static byte[][] waveGroups;
    protected static byte[][] waveEnemyCounts;
    protected static byte[][] waveSpawnX;
    protected static byte[][] waveSpawnY;
    protected static int[][] waveActorTypes;
    protected static int[][] waveFlags;
    protected static DataInputStream dataStream;
    protected static int readCursor;
    protected static int entryCount;
    protected static long messageEnd;
    protected static boolean gameWon;
    protected static boolean countdownExpired;
    protected static Thread gameThread;
    protected static boolean exitRequested = false;
    protected static byte loadPhase = 0;
    private static boolean pausedDuringStartup;
    private static boolean skipPaint = true;
    private static Hashtable imageCache = new Hashtable();
    static String decodeSource;
    static boolean runRepeats;
    static int repeatValue;
    static int runRemaining;
    static int decodeIndex;
    static int decodeRemaining;

    protected GameCanvas(msmiiplay midletToUse) {
        super();
        System.gc();
        midlet = midletToUse;
        running = false;
        languageIndex = -1;
        screenWidth = getWidth();
        screenHeight = getHeight();
        String versionProperty = midletToUse.getAppProperty("MIDlet-Version");
        if (versionProperty != null) {
            midletVersion = versionProperty.trim();
        }
        networkSupport = false;
        String networkProperty = midletToUse.getAppProperty("Network-Support");
        if (networkProperty != null) {
            networkProperty = networkProperty.trim();
            if (networkProperty.equals("Y") || networkProperty.equals("y")) {
                networkSupport = true;
            }
        }
        String languageProperty = midletToUse.getAppProperty("UNITYFORCELANGUAGE");
        if (languageProperty != null) {
            forcedLanguage = languageProperty.trim();
            languageForced = true;
            if (!forcedLanguage.equals("EN") && !forcedLanguage.equals("en")) {
                if (forcedLanguage.equals("FR") || forcedLanguage.equals("fr")) {
                    languageIndex = 2;
                } else if (forcedLanguage.equals("IT") || forcedLanguage.equals("it")) {
                    languageIndex = 3;
                } else if (forcedLanguage.equals("DE") || forcedLanguage.equals("de")) {
                    languageIndex = 4;
                } else if (forcedLanguage.equals("ES") || forcedLanguage.equals("es")) {
                    languageIndex = 5;
                }
            } else {
                languageIndex = 1;
            }
        }
        soundPresent = false;
        String soundPresentProperty = midletToUse.getAppProperty("Sound-Present");
        if (soundPresentProperty != null) {
            soundPresentProperty = soundPresentProperty.trim();
            if (soundPresentProperty.equals("Y") || soundPresentProperty.equals("y")) {
                soundPresent = true;
            }
        }
        soundDefault = false;
        String soundDefaultProperty = midletToUse.getAppProperty("Sound-Default");
        if (soundDefaultProperty != null) {
            soundDefaultProperty = soundDefaultProperty.trim();
            if (soundDefaultProperty.equals("Y") || soundDefaultProperty.equals("y")) {
                soundDefault = true;
            }
        }
        softkeySwap = false;
        String softkeySwapProperty = midletToUse.getAppProperty("SOFTKEY_SWAP");
        if (softkeySwapProperty != null) {
            softkeySwapProperty = softkeySwapProperty.trim();
            if (softkeySwapProperty.equals("Y") || softkeySwapProperty.equals("y")) {
                softkeySwap = true;
            }
        }
        String widthProperty = midletToUse.getAppProperty("ForceScreenWidth");
        if (widthProperty != null) {
            screenWidth = Integer.parseInt(widthProperty.trim());
        }
        String heightProperty = midletToUse.getAppProperty("ForceScreenHeight");
        if (heightProperty != null) {
            screenHeight = Integer.parseInt(heightProperty.trim());
        }
        System.gc();
        menuMusicOn = soundDefault;
        if (soundDefault) {
            soundMode = 2;
        } else {
            soundMode = 0;
        }
        hardMode = false;
        if (!loadSave()) {
            saveGame();
        }
        System.gc();
        loadKeyMap();
        loadStep = 0;
        System.gc();
        fpsValue = 0;
        frameCount = 0;
        fpsWindowStart = 0;
        fpsBase = 0;
        cameraX = 0;
        cameraY = 0;
        levelNumber = 0;
        progressPercent = 0;
        state = 0;
        msmiiplay.display.setCurrent(this);
        System.gc();
    }

    protected static final void unloadAll() {
        if (!exitRequested) {
            return;
        }
        hudImage = null;
        goImage = null;
        arrowsImage = null;
        silverFont = null;
        goldFont = null;
        System.gc();
        glyphOffsetX = null;
        glyphOffsetY = null;
        glyphAdvances = null;
        System.gc();
        fontLoaded = false;
        unloadStrings(false);
        if (menu != null) {
            MenuCanvas.release();
            menu = null;
        }
        if (gameScreen != null) {
            GameScreen.release();
            gameScreen = null;
        }
        if (hudIcons != null) {
            hudIcons.clearSequence();
            hudIcons = null;
        }
        if (boxBorder != null) {
            boxBorder.clearSequence();
            boxBorder = null;
        }
        if (scorePopup != null) {
            scorePopup.clearSequence();
            scorePopup = null;
        }
        System.gc();
        Sprite.unload(26);
        Sprite.unload(25);
        Sprite.unload(18);
        Sprite.unload(14);
        System.gc();
    }

    protected final void hideNotify() {
        paused = true;
    }

    protected static final void pauseGame() {
        gameThread = null;
        SoundPlayer.rewind();
        playKeyLeft = false;
        playKeyRight = false;
        playKeyUp = false;
        playKeyDown = false;
        playKeyFire = false;
        playKeyUpLeft = false;
        playKeyUpRight = false;
        playKeyThrow = false;
        playKeySelect = false;
        playKeyQuit = false;
        menuKeyUp = false;
        menuKeyDown = false;
        menuKeyLeft = false;
        menuKeyRight = false;
        menuKeyFire = false;
        menuKeySelect = false;
        menuKeyBack = false;
        switch (state) {
            case 4:
                if (GameScreen.state == 0) {
                    GameScreen.state = 1;
                }
                break;

            case 2:
                if (MenuCanvas.screenState != 0 && MenuCanvas.screenState != 1) {
                    break;
                }

            case 0:
            case 1:
                pausedDuringStartup = true;
                menuMusicOn = false;
                break;

            case 3:
                if (progressStep == 2) {
                    gameScreen = null;
                    System.gc();
                }
                state = 11;
                break;

            case 12:
                state = 13;
                break;
        }
        midlet.notifyPaused();
    }

    protected final void resumeGame() {
        paused = false;
        skipPaint = true;
        pendingKey = -999;
        switch (state) {
            case 4:
                if (GameScreen.state == 0) {
                    GameScreen.state = 1;
                }
                break;

            case 2:
                if (MenuCanvas.screenState != 0 && (MenuCanvas.screenState != 1 || !pausedDuringStartup)) {
                    break;
                }
                pausedDuringStartup = false;
                menuMusicOn = false;
                break;

            case 0:
            case 1:
                if (pausedDuringStartup) {
                    pausedDuringStartup = false;
                    menuMusicOn = false;
                }
                break;

            case 3:
                state = 11;
                break;
        }
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
        if (state == 2) {
            MenuCanvas.needsRedraw = true;
        }
    }

    protected final void showNotify() {
        resumeGame();
    }

    public final void run() {
        if (running) {
            return;
        }
        do {
            if (paused) {
                break;
            }
            running = true;
            long tickEnd = System.currentTimeMillis() + 100L;
            switch (state) {
                case 4:
                    // Over a second since the last play tick (e.g. after a pause): drop the held key and force a redraw
                    if (1000L < System.currentTimeMillis() - lastPlayTickTime) {
                        pendingKey = -999;
                        MenuCanvas.needsRedraw = true;
                        if (!isShown()) {
                            msmiiplay.display.setCurrent(this);
                        }

                    }
                    lastPlayTickTime = System.currentTimeMillis();
                    if (pendingKey != appliedKey) {
                        if (-999 != appliedKey) {
                            handleKeyUp(appliedKey);
                        }
                        appliedKey = pendingKey;
                        if (-999 != appliedKey && !handleKeyDown(appliedKey)) {
                            pendingKey = -999;
                        }
                    }
                    GameScreen.tick();
                    break;

                case 0:
                    if (logoImage == null) {
                        logoImage = loadImage("/iplaylogo.png", null);
                        logoEnd = System.currentTimeMillis() + 3000L;

                    }
                    if (logoEnd < System.currentTimeMillis()) {
                        logoImage = null;
                        System.gc();
                        logoImage = loadImage("/snklogo.png", null); // SNK logo
                        logoEnd = System.currentTimeMillis() + 3000L;

                        state = 1;
                    } else {
                        loadFont();
                        loadStrings();
                    }
                    break;

                case 1:
                    if (logoEnd < System.currentTimeMillis()) {
                        logoImage = null;
                        System.gc();
                        menu = new MenuCanvas((byte) 0);
                        state = 2;

                    } else {
                        SoundPlayer.init();
                    }
                    break;

                case 2:
                    switch (MenuCanvas.screenState) {
                        case 0:
                            break;
                        case 1:
                            runLoadStep();
                            repaint();
                            serviceRepaints();
                            break;
                        default:
                            MenuCanvas.update();
                            break;
                    }
                    break;

                case 3:
                    switch (progressStep) {
                        case 0:
                            if (gameScreen != null) {
                                GameScreen.release();
                            }
                            System.gc();
                            Thread.yield();
                            System.gc();
                            progressPercent = 0;

                            break;

                        case 1:
                            frameCount = 0;
                            gameScreen = null;
                            saveGame();
                            System.gc();
                            Thread.yield();
                            System.gc();
                            break;

                        case 2:
                            System.gc();

                            gameScreen = new GameScreen();
                            System.gc();
                            Thread.yield();
                            System.gc();
                            progressPercent += 6;
                            break;

                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                            System.gc();
                            GameScreen.loadNextChunk();
                            break;

                        case 16:
                            System.gc();

                            GameScreen.initLevel();

                            progressPercent = 100;
                            progressStep = 99;
                            break;

                        case 100:
                            System.gc();
                            progressPercent = 100;
                            Thread.yield();
                            state = 4;
                            pendingKey = -999;
                            appliedKey = -999;
                            if (soundMode == 1) {
                                SoundPlayer.queueSound(0);
                            } else {
                                SoundPlayer.queueSound(11);
                            }
                            break;
                    }
                    System.gc();
                    repaint();
                    serviceRepaints();
                    progressStep++;
                    break;

                case 5:
                    MenuCanvas.release();
                    menu = null;
                    System.gc();
                    state = 3;
                    progressPercent = 0;
                    progressStep = 0;
                    break;

                case 12:
                    switch (progressStep) {
                        case 0:
                            GameScreen.release();
                            System.gc();
                            Thread.yield();
                            System.gc();
                            progressPercent = 25;
                            break;

                        case 1:
                            gameScreen = null;
                            System.gc();
                            Thread.yield();
                            System.gc();

                            saveGame();
                            progressPercent = 50;
                            break;

                        case 2:
                            menu = new MenuCanvas((byte) 3);
                            progressPercent = 75;
                            break;

                        case 3:
                            progressPercent = 100;
                            state = 2;
                            frameCount = 0;
                            SoundPlayer.queueSound(0);
                            break;

                        case 4:
                            progressPercent = 100;
                            state = 2;
                            break;
                    }
                    System.gc();
                    repaint();
                    serviceRepaints();
                    progressStep++;
                    break;

                case 15:
                    if (logoEnd < System.currentTimeMillis()) {
                        msmiiplay.quitRequested = true;
                        paused = true;

                    }
                    break;
            }
            long now = System.currentTimeMillis();
            if (now - fpsWindowStart >= 1000L) {
                fpsValue = frameCount - fpsBase;
                fpsWindowStart = now;
                fpsBase = frameCount;

            }
            repaint();
            serviceRepaints();
            frameCount++;
            if (msmiiplay.quitRequested) {
                exitRequested = true;
                midlet.destroyApp(true);
                return;
            }
            SoundPlayer.startPending();
            do {
                Thread.yield();
            } while (System.currentTimeMillis() < tickEnd);
            if (!isShown() && !skipPaint) {
                paused = true;

            }
        } while (true);
        running = false;
        pauseGame();

    }

    protected static final void showExitLogo() {
        logoEnd = System.currentTimeMillis() + 3000L;
        logoImage = loadImage("/iplaylogo.png", null);
        state = 15;
    }

    protected static final void runLoadStep() {
        int menuScreen = 0;
        switch (loadStep) {
            default:
                break;

            case 0:
                loadAssets();
                progressPercent = 20;
                break;

            case 1:
                loadWaves();
                progressPercent = 25;
                break;

            case 2:
                GameScreen.loadBackgrounds();
                progressPercent = 35;
                break;

            case 3:
                GameScreen.loadTilesets();
                progressPercent = 45;
                break;

            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                loadBinaries();
                progressPercent += 5;
                break;

            case 14:
                progressPercent = 100;
                break;

            case 15:
                if (languageIndex != -1) {
                    menuScreen = 3;
                } else {
                    menuScreen = 2;
                }
                frameCount = 0;
                MenuCanvas.setScreen((byte) menuScreen);
                SoundPlayer.queueSound(0);
                return;
        }
        System.gc();
        loadStep++;
    }

    protected final void paint(Graphics graphics) {
        if (skipPaint) {
            skipPaint = false;
            return;
        }
        switch (state) {
            case 4:
                GameScreen.paint(graphics);
                break;

            case 0:
                // fall through
            case 1:
                // fall through
            case 15:
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                if (logoImage != null) {
                    graphics.drawImage(logoImage,
                            screenWidth - logoImage.getWidth() >> 1,
                            screenHeight - logoImage.getHeight() >> 1,
                            Graphics.TOP | Graphics.LEFT);
                }
                break;

            case 2:
                menu.render(graphics);
                break;

            case 3:
            case 11:
            case 12:
            case 13:
                drawBands(graphics);
                int y = screenHeight / 2;
                drawCenteredText(graphics, strings[12], (y - (glyphHeight + 1)), false);
                y++;
                int barWidth = (screenWidth * 60) / 100;
                switch (state) {
                    case 12:
                        drawProgressBar(graphics, (screenWidth - barWidth) / 2, y, barWidth, 7, progressPercent);
                        System.gc();
                        if (MenuCanvas.hintKey == 2) {
                            MenuCanvas.hintKey = 0;
                        }
                        break;

                    case 3:
                        drawProgressBar(graphics, (screenWidth - barWidth) / 2, y, barWidth, 7, progressPercent);
                        System.gc();
                        y += 10;
                        drawCenteredText(graphics, (new StringBuffer()).append(strings[13]).append(" ").append(levelNumber).toString(), y, false);
                        MenuCanvas.hintKey = 0;
                        break;

                    case 11:
                    case 13:
                        drawCenteredText(graphics, strings[1], y, false);
                        MenuCanvas.hintKey = 2;
                        break;

                    default:
                        break;
                }
                MenuCanvas.drawFooterHint(graphics, true);
                break;
        }
        if (showFps) {
            graphics.setClip(5, 20, 20, 20);
            graphics.setColor(255, 0, 255);
            graphics.drawString(Integer.toString(fpsValue), 5, 20, Graphics.TOP | Graphics.LEFT);
        }
        System.gc();
    }

    protected final void keyPressed(int keyCode) {
        if (state == 4) {
            pendingKey = keyCode;
        } else {
            handleKeyDown(keyCode);
        }
    }

    private static final boolean handleKeyDown(int keyCode) {
        byte action = mapKey(keyCode);
        if (state == 3) {
            if (action == 16) {
                state = 11;
            }
            return true;
        }
        if (state == 11) {
            if (action == 16) {
                state = 3;
            }
            return true;
        }
        if (state == 12) {
            if (action == 16) {
                state = 13;
            }
            return true;
        }
        if (state == 13) {
            if (action == 16) {
                state = 12;
            }
            return true;
        }
        if (enteringCheat) {
            // Four digit keys, most significant first, form the cheat code
            int multiplier = 0;
            switch (cheatStep--) {
                default:
                    break;

                case 0:
                    multiplier = 1;
                    break;

                case 1:
                    multiplier = 10;
                    break;

                case 2:
                    multiplier = 100;
                    break;

                case 3:
                    multiplier = 1000;
                    break;
            }
            cheatCode += multiplier * (keyCode - Canvas.KEY_NUM0);
            if (cheatStep < 0) {
                switch (cheatCode) {
                    case 7932:
                        maxLevel = 7;
                        break;

                    case 3589:
                        GameScreen.initLevel();
                        break;

                    case 9265:
                        GameScreen.completeLevel();
                        break;

                    case 2005:
                        showFps = !showFps;
                        break;

                    case 1415:
                        invincible = !invincible;
                        break;
                }
                enteringCheat = false;
            }
        }
        switch (action) {
            case -99:
                return true;

            case 0:
                playKeyLeft = true;
                return true;

            case 1:
                playKeyRight = true;
                return true;

            case 2:
                playKeyUp = true;
                return false;

            case 3:
                playKeyDown = true;
                return false;

            case 4:
                playKeyFire = true;
                return true;

            case 5:
                playKeyUpLeft = true;
                return true;

            case 6:
                playKeyUpRight = true;
                return true;

            case 7:
                playKeyThrow = true;
                return false;

            case 8:
                playKeySelect = true;
                return false;

            case 9:
                playKeyQuit = true;
                return false;

            case 10:
                enteringCheat = true;
                cheatCode = 0;
                cheatStep = 3;
                return false;

            case 11:
                menuKeyUp = true;
                return true;

            case 12:
                menuKeyDown = true;
                return true;

            case 13:
                menuKeyLeft = true;
                return false;

            case 14:
                menuKeyRight = true;
                return false;

            case 15:
                menuKeyFire = true;
                return false;

            case 16:
                menuKeySelect = true;
                return false;

            case 17:
                menuKeyBack = true;
                return false;

            default:
                return true;
        }
    }

    protected final void keyReleased(int keyCode) {
        if (state == 4) {
            pendingKey = -999;
        } else {
            handleKeyUp(keyCode);
        }
    }

    private static final void handleKeyUp(int keyCode) {
        switch (mapKey(keyCode)) {
            case 0:
                playKeyLeft = false;
                break;

            case 1:
                playKeyRight = false;
                break;

            case 2:
                playKeyUp = false;
                break;

            case 3:
                playKeyDown = false;
                break;

            case 4:
                playKeyFire = false;
                break;

            case 5:
                playKeyUpLeft = false;
                break;

            case 6:
                playKeyUpRight = false;
                break;

            case 7:
                playKeyThrow = false;
                break;

            case 8:
                playKeySelect = false;
                break;

            case 9:
                playKeyQuit = false;
                break;

            case 10:
                break;

            case 11:
                menuKeyUp = false;
                break;

            case 12:
                menuKeyDown = false;
                break;

            case 13:
                menuKeyLeft = false;
                break;

            case 14:
                menuKeyRight = false;
                break;

            case 15:
                menuKeyFire = false;
                break;

            case 16:
                menuKeySelect = false;
                break;

            case 17:
                menuKeyBack = false;
                break;
        }
    }

    protected static final void startNewGame() {
        singleLevel = false;
        levelNumber = 1;
        runScore = 0;
        lives = 5;
        if (hardMode) {
            lives = 3;
        }
        savedLevel = 1;
        savedScore = 0;
        savedLives = lives;
        saveGame();
        MenuCanvas.leaveMenu();
    }

    protected static final void continueGame() {
        singleLevel = false;
        loadSave();
        levelNumber = savedLevel;
        lives = savedLives;
        runScore = savedScore;
        MenuCanvas.leaveMenu();
    }

    protected static final void startLevel(byte level) {
        singleLevel = true;
        levelNumber = level;
        runScore = 0;
        lives = 5;
        if (hardMode) {
            lives = 3;
        }
        MenuCanvas.leaveMenu();
    }

    protected static final void quitToMenu() {
        progressStep = 0;
        progressPercent = 0;
        if (!singleLevel) {
            savedScore = runScore;
        }
        state = 12;
    }

    protected static final void advanceLevel() {
        runScore = GameScreen.levelTotal;
        System.gc();
        if (singleLevel) {
            GameScreen.release();
            gameScreen = null;
            menu = new MenuCanvas((byte) 3);
            state = 2;
            return;
        }
        if (levelNumber > maxLevel) {
            maxLevel = levelNumber;
        }
        levelNumber++;
        savedLives = lives;
        savedLevel = levelNumber;
        savedScore = runScore;
        progressStep = 0;
        progressPercent = 0;
        state = 3;
    }

    protected static final void endGame() {
        state = 2;
        runScore = GameScreen.levelTotal;
        GameScreen.release();
        gameScreen = null;
        if (singleLevel) {
            menu = new MenuCanvas((byte) 3);
            SoundPlayer.queueSound(0);
        } else if (gameWon) {
            savedLives = -2;
            savedLevel = levelNumber;
            savedScore = 0;
            maxLevel = 7;
            saveGame();
            menu = new MenuCanvas((byte) 16);
            messageEnd = System.currentTimeMillis() + 5000L;
        } else if (countdownExpired) {
            menu = new MenuCanvas((byte) 17);
            messageEnd = System.currentTimeMillis() + 5000L;
        } else {
            if (lives < 0) {
                savedLives = -1;
                savedLevel = levelNumber;
                savedScore = 0;
                saveGame();
            }
            // Out of lives with a score above the lowest high score
            if (lives <= 0 && runScore > highScores[highScores.length - 1]) {
                menu = new MenuCanvas((byte) 9);
            } else {
                menu = new MenuCanvas((byte) 3);
                SoundPlayer.queueSound(0);
            }
        }
        msmiiplay.game.repaint();
        msmiiplay.game.serviceRepaints();
        frameCount = 0;
    }

    private static final void loadKeyMap() {
        String lines[] = readLines("/keys.txt");
        int lineCount = lines.length;
        keyMap = new byte[lineCount + lineCount];
        int next = 0;
        for (int k = 0; k < lines.length; k++) {
            if (lines[k].length() > 0) {
                int equalsAt = lines[k].indexOf('=');
                String keyCodeText = lines[k].substring(0, equalsAt).trim();
                String actionText = lines[k].substring(equalsAt + 1).trim();
                keyMap[next++] = Byte.parseByte(keyCodeText);
                keyMap[next++] = Byte.parseByte(actionText);
                if (softkeySwap) {
                    switch (keyMap[next - 1]) {
                        case 8:
                            keyMap[next - 1] = 9;
                            break;

                        case 9:
                            keyMap[next - 1] = 8;
                            break;

                        case 16:
                            keyMap[next - 1] = 17;
                            break;

                        case 17:
                            keyMap[next - 1] = 16;
                            break;
                    }
                }
            }
        }

        System.gc();
    }

    // Game keys win while playing, menu keys in the menu; otherwise the last match is used
    private static final byte mapKey(int keyCode) {
        byte action = -99;
        for (int j = 0; j < keyMap.length; j += 2) {
            if (keyCode == keyMap[j]) {
                action = keyMap[j + 1];
                if (state == 4 && action < 11) {
                    break;
                }

                if (state == 2 && action >= 11) {
                    break;
                }
            }
        }

        return action;
    }

    protected static final int drawBands(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);

        // Solid background
        g.setColor(0x556655);
        g.fillRect(0, 0, screenWidth, screenHeight);

        g.setColor(0x224422);
        int y = 0;
        int bandHeight = (screenHeight << 4) / 100;
        g.fillRect(0, y, screenWidth, bandHeight);
        g.fillRect(0, screenHeight - (y + bandHeight), screenWidth, bandHeight);

        y += bandHeight + 1;
        bandHeight = (screenHeight * 3) / 100;
        g.fillRect(0, y, screenWidth, bandHeight);
        g.fillRect(0, screenHeight - (y + bandHeight), screenWidth, bandHeight);

        y += bandHeight + (screenHeight + screenHeight) / 100;
        bandHeight = (screenHeight + screenHeight) / 100;
        g.fillRect(0, y, screenWidth, bandHeight);
        g.fillRect(0, screenHeight - (y + bandHeight), screenWidth, bandHeight);

        y += bandHeight;
        return y;
    }

    protected static final void drawProgressBar(Graphics g, int barX, int barY, int barWidth, int barHeight, int percent) {
        if (percent > 100) {
            percent = 100;
        }
        g.setClip(barX, barY, barWidth + 1, barHeight + 1);
        g.setColor(0, 0, 0);
        g.fillRect(barX, barY, barWidth, barHeight);

        // Frame-like gradient
        int top = barY + 1;
        int bottom = barY + barHeight - 2;
        int left = barX + 1;
        int right = (barX + barWidth) - 2;
        g.setColor(0x992200);
        g.drawLine(left, top, right, top);
        g.setColor(0xFFCC00);
        g.drawLine(left, bottom, right, bottom);
        top++;
        bottom--;
        if (top < bottom) {
            g.setColor(0xCC5500);
            g.drawLine(left, top, right, top);
            g.setColor(0xFF9911);
            g.drawLine(left, bottom, right, bottom);
            top++;
            bottom--;
        }
        if (top <= bottom) {
            g.setColor(0xEE7700);
            for (int y = top; y <= bottom; y++) {
                g.drawLine(left, y, right, y);
            }
        }

        int fill = (percent * (barWidth - 2)) / 100;
        if (fill > 0) {
            g.setColor(0xFFFFBB);
            g.fillRect(left, barY + 1, fill, barHeight - 2);
        }
    }

    private static final void loadFont() {
        if (fontLoaded) {
            return;
        }
        silverFont = loadImage("/font.img", "/silver.plt");
        goldFont = loadImage("/font.img", "/gold.plt");
        try {
            dataStream = new DataInputStream(Class.forName("msmiiplay").getResourceAsStream("/font.dat"));
            byte glyphCount = dataStream.readByte();

            glyphOffsetX = new short[glyphCount];
            glyphOffsetY = new short[glyphCount];
            glyphAdvances = new byte[glyphCount];
            glyphHeight = dataStream.readByte();
            maxGlyphAdvance = 0;
            for (int i = 0; i < glyphCount; i++) {
                glyphOffsetX[i] = dataStream.readShort();

                glyphOffsetY[i] = dataStream.readShort();

                glyphAdvances[i] = dataStream.readByte();

                if (glyphAdvances[i] > maxGlyphAdvance) {
                    maxGlyphAdvance = glyphAdvances[i];

                }
            }

            glyphSpacing = 1;
            dataStream.close();
            dataStream = null;
            System.gc();
        } catch (Throwable _ex) {
            // A failure reading the font metrics is ignored
        }
        fontLoaded = true;
    }

    protected static final int measureText(String text) {
        int width = (text.length() - 1) * glyphSpacing;
        int length = text.length();
        for (int k = length - 1; k >= 0; k--) {
            int glyphIndex = "+0123456789 ABCDEFGHIJKLMNOPQRSTUVWXYZÇÊÂÛÔÎÉÁÚÓÍÈÀÙÒÌËÄÜÖÏÑß!#%'()*,-.:?@\\¿¡$©/x"
                    .indexOf(text.charAt(k));
            if (glyphIndex == -1) {
                continue;
            }
            width += glyphAdvances[glyphIndex];

        }

        return width;
    }

    protected static final String[] wrapText(String text, int maxWidth) {
        if (text == null && maxWidth > 0) {
            return null;
        }
        Vector lines = new Vector();
        if (text.trim().length() == 0) {
            lines.addElement(""); // blank line
            String[] blankResult = new String[lines.size()];
            lines.copyInto(blankResult);
            lines.setSize(0);
            System.gc();
            return blankResult;
        }
        Vector paragraphs = splitString(text, '~');
        short paragraphIndex = 0;
        while (paragraphIndex < paragraphs.size()) {
            if (((String) paragraphs.elementAt(paragraphIndex)).length() == 0) {
                lines.addElement("");
            } else {
                Vector words = splitString((String) paragraphs.elementAt(paragraphIndex), ' ');
                StringBuffer line = new StringBuffer();
                line.append((String) words.elementAt(0));
                for (short wordIndex = 1; wordIndex < words.size(); wordIndex++) {
                    String nextWord = (String) words.elementAt(wordIndex);
                    String candidate = (new StringBuffer()).append(line.toString()).append(" ").append(nextWord).toString();

                    if (measureText(candidate) > maxWidth) {
                        lines.addElement(line.toString());
                        line.setLength(0);
                    } else {
                        line.append(" ");
                    }
                    line.append(nextWord);
                }

                lines.addElement(line.toString());
                line.setLength(0);
                words.setSize(0);
            }
            lines.trimToSize();
            paragraphIndex++;
        }
        String result[] = new String[lines.size()];
        lines.copyInto(result);
        lines.setSize(0);
        paragraphs = null;
        System.gc();
        return result;
    }

    private static final Vector splitString(String text, char separator) {
        Vector parts = new Vector();
        String padded = null;

        if (text != null && text.length() != 0) {
            padded = text.trim();
            if (!padded.endsWith(String.valueOf(separator))) {
                padded = (new StringBuffer()).append(padded).append(separator).toString();

            }
            short start = 0;
            short end = (short) padded.indexOf(separator, start);

            while (end >= 0) {
                parts.addElement(padded.substring(start, end));
                start = (short) (end + 1);

                end = (short) padded.indexOf(separator, start);
            }

            padded = null;
        }

        return parts;
    }

    protected static final void drawCenteredText(Graphics graphics, String text, int y, boolean highlight) {
        int textWidth = text.length();
        for (int i = text.length() - 1; i >= 0; i--) {
            int glyphIndex = "+0123456789 ABCDEFGHIJKLMNOPQRSTUVWXYZÇÊÂÛÔÎÉÁÚÓÍÈÀÙÒÌËÄÜÖÏÑß!#%'()*,-.:?@\\¿¡$©/x"
                    .indexOf(text.charAt(i));
            if (glyphIndex != -1) {
                textWidth += glyphAdvances[glyphIndex];
            }
        }

        drawText(graphics, text, (screenWidth - textWidth) / 2, y, highlight);
    }

    protected static final void drawText(Graphics graphics, String text, int x, int y, boolean highlight) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int penX = x;
        int len = text.length();
        for (int i = 0; i < len; i++) {
            penX += drawChar(graphics, text.charAt(i), penX, y, highlight);
            penX += glyphSpacing;

        }

        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    protected static final int drawChar(Graphics graphics, char c, int x, int y, boolean highlight) {
        int glyphIndex = "+0123456789 ABCDEFGHIJKLMNOPQRSTUVWXYZÇÊÂÛÔÎÉÁÚÓÍÈÀÙÒÌËÄÜÖÏÑß!#%'()*,-.:?@\\¿¡$©/x"
                .indexOf(c);
        if (glyphIndex == -1) {
            return 0;
        }
        int advance = glyphAdvances[glyphIndex];

        graphics.setClip(x, y, advance, glyphHeight);

        int imageX = x - glyphOffsetX[glyphIndex];

        int imageY = y - glyphOffsetY[glyphIndex];

        Image font = goldFont;
        if (highlight) {
            font = silverFont;

        }
        graphics.drawImage(font, imageX, imageY, Graphics.TOP | Graphics.LEFT);

        return advance;
    }

    protected static final void loadStrings() {
        if (stringsLoaded) {
            return;
        }
        String path = "/EN.txt";
        switch (languageIndex) {
            case 1:
                path = "/EN.txt";
                break;

            case 2:
                path = "/FR.txt";
                break;

            case 3:
                path = "/IT.txt";
                break;

            case 4:
                path = "/DE.txt";
                break;

            case 5:
                path = "/ES.txt";
                break;

            default:
                path = "/EN.txt";
                break;
        }
        InputStream inputstream = null;
        try {
            inputstream = Class.forName("msmiiplay").getResourceAsStream(path);
            if (inputstream == null) {
                path = "/EN.txt";
                languageIndex = 1;
            }
        } catch (Throwable _ex) {
            path = "/EN.txt";
            languageIndex = 1;
        }
        if (inputstream != null) {
            try {
                inputstream.close();
            } catch (Throwable _ex) {
                // A failure closing the probe stream is ignored
            }
            inputstream = null;
        }
        strings = readLines(path);
        stringCount = strings.length;
        path = null;
        stringsLoaded = true;
        System.gc();
    }

    protected static final void unloadStrings(boolean keepFirst) {
        String kept[] = null;
        if (keepFirst) {
            kept = new String[33];
            System.arraycopy(strings, 0, kept, 0, 33);

        }
        System.gc();
        for (int i = 0; i < stringCount; i++) {
            strings[i] = null;
        }

        System.gc();
        if (keepFirst) {
            strings = kept;
            kept = null;
            stringCount = 33;
        } else {
            strings = null;
            stringCount = 0;
        }
        stringsLoaded = false;
        System.gc();
    }

    protected static final boolean loadSave() {
        try {
            if (recordStore == null) {
                recordStore = RecordStore.openRecordStore("MetalSlug2", false);
            }
            if (recordStore != null) {
                byte record[] = recordStore.getRecord(1);
                dataStream = new DataInputStream(
                        new ByteArrayInputStream(
                                record));
                byte savedLanguage = dataStream.readByte();
                if (!languageForced) {
                    languageIndex = savedLanguage;
                }
                for (int i = 0; i < highScoreNames.length; i++) {
                    highScoreNames[i] = dataStream.readUTF();

                    highScores[i] = dataStream.readInt();

                }

                soundMode = dataStream.readByte();
                menuMusicOn = dataStream.readBoolean();
                hardMode = dataStream.readBoolean();
                savedLives = dataStream.readByte();
                savedLevel = dataStream.readByte();
                savedScore = dataStream.readInt();
                maxLevel = dataStream.readByte();
                dataStream.close();
                record = null;
                recordStore.closeRecordStore();
                recordStore = null;
                System.gc();
            } else {
                return false;
            }
            return true;
        } catch (Exception _ex) {
            System.gc();
        }
        return false;
    }

    protected static final void saveGame() {
        try {
            if (recordStore == null) {
                if (RecordStore.listRecordStores() != null) {
                    RecordStore.deleteRecordStore("MetalSlug2");

                }
                recordStore = RecordStore.openRecordStore("MetalSlug2", true);
            }
            if (recordStore != null) {
                ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                DataOutputStream dataoutputstream = new DataOutputStream(
                        bytearrayoutputstream);
                dataoutputstream.writeByte(languageIndex);
                for (int i = 0; i < highScoreNames.length; i++) {
                    dataoutputstream.writeUTF(highScoreNames[i]);
                    dataoutputstream.writeInt(highScores[i]);

                }

                dataoutputstream.writeByte(soundMode);
                dataoutputstream.writeBoolean(menuMusicOn);
                dataoutputstream.writeBoolean(hardMode);
                dataoutputstream.writeByte(savedLives);

                dataoutputstream.writeByte(savedLevel);

                dataoutputstream.writeInt(savedScore);

                dataoutputstream.writeByte(maxLevel);

                dataoutputstream.flush();
                byte record[] = bytearrayoutputstream.toByteArray();
                dataoutputstream.close();
                if (recordStore.getNumRecords() == 0) {
                    recordStore.addRecord(record, 0, record.length);
                } else {
                    recordStore.setRecord(1, record, 0, record.length);

                }
                record = null;
                System.gc();
            }
            recordStore.closeRecordStore();
            recordStore = null;
        } catch (Exception _ex) {
            System.gc();
        }
    }

    static final void loadBinaries() {
        try {
            readCursor = 0;
            entryCount = -1;
            switch (loadStep) {
                case 4:
                    dataStream = new DataInputStream(Class.forName("msmiiplay").getResourceAsStream("/marco.bin"));
                    loadSpriteSet((byte) 0, 0, true);
                    loadSpriteSet((byte) 1, 1, true);
                    loadSpriteSet((byte) 2, 2, false);
                    break;

                case 5:
                    dataStream = new DataInputStream(Class.forName("msmiiplay").getResourceAsStream("/tank.bin"));
                    loadSpriteSet((byte) 3, 0, true);
                    loadSpriteSet((byte) 4, 1, false);
                    loadSpriteSet((byte) 5, 2, false);
                    break;

                case 7:
                    dataStream = new DataInputStream(Class.forName("msmiiplay").getResourceAsStream("/s.bin"));
                    loadSpriteSet((byte) 6, 0, true);
                    break;

                case 8:
                    dataStream = new DataInputStream(Class.forName("msmiiplay").getResourceAsStream("/e1.bin"));
                    loadSpriteSet((byte) 7, 0, false);
                    loadSpriteSet((byte) 9, 1, false);
                    loadSpriteSet((byte) 10, 2, false);
                    loadSpriteSet((byte) 24, 3, false);
                    break;

                case 9:
                    dataStream = new DataInputStream(Class.forName("msmiiplay").getResourceAsStream("/e2.bin"));
                    loadSpriteSet((byte) 11, 0, false);
                    loadSpriteSet((byte) 12, 1, false);
                    loadSpriteSet((byte) 13, 2, false);
                    break;

                case 10:
                    dataStream = new DataInputStream(Class.forName("msmiiplay").getResourceAsStream("/e3.bin"));
                    loadSpriteSet((byte) 27, 0, false);
                    loadSpriteSet((byte) 28, 1, false);
                    loadSpriteSet((byte) 30, 2, false);
                    loadSpriteSet((byte) 29, 3, false);
                    break;

                case 11:
                    dataStream = new DataInputStream(Class.forName("msmiiplay").getResourceAsStream("/m1.bin"));
                    loadSpriteSet((byte) 15, 0, false);
                    loadSpriteSet((byte) 16, 1, false);
                    loadSpriteSet((byte) 8, 2, false);
                    break;

                case 12:
                    dataStream = new DataInputStream(Class.forName("msmiiplay").getResourceAsStream("/m2.bin"));
                    loadSpriteSet((byte) 17, 0, false);
                    loadSpriteSet((byte) 21, 1, false);
                    loadSpriteSet((byte) 22, 2, false);
                    loadSpriteSet((byte) 23, 3, false);
                    loadSpriteSet((byte) 31, 4, false);
                    loadSpriteSet((byte) 32, 5, false);
                    break;

                default:
                    break;
            }
            if (dataStream != null) {
                dataStream.close();
                dataStream = null;
            }
        } catch (Throwable throwable) {
            // A failure loading a sprite set is ignored
        }
        System.gc();
    }

    private static final void loadAssets() {
        int size;
        byte imageData[] = null;
        try {
            dataStream = new DataInputStream(Class.forName("msmiiplay").getResourceAsStream("/m4.bin"));
            dataStream.readShort();
            size = dataStream.readInt();
            imageData = new byte[size];
            for (int j = 0; j < size; j++) {
                imageData[j] = dataStream.readByte();

            }

            arrowsImage = loadImageBytes(imageData, 0, imageData.length, "imageArrows");
            arrowsWidth = (byte) arrowsImage.getWidth();
            arrowsHeight = (byte) arrowsImage.getHeight();
            System.gc();
            imageData = null;
            size = dataStream.readInt();
            imageData = new byte[size];
            for (int k = 0; k < size; k++) {
                imageData[k] = dataStream.readByte();

            }

            goImage = loadImageBytes(imageData, 0, imageData.length, "imageGo");
            System.gc();
            imageData = null;
            size = dataStream.readInt();
            imageData = new byte[size];
            for (int l = 0; l < size; l++) {
                imageData[l] = dataStream.readByte();

            }

            hudImage = loadImageBytes(imageData, 0, imageData.length, "imageHud");
            System.gc();
            imageData = null;
            dataStream.close();
            dataStream = null;
            System.gc();
            readCursor = 0;
            entryCount = -1;
            dataStream = new DataInputStream(Class.forName("msmiiplay").getResourceAsStream("/static.bin"));
            loadSpriteSet((byte) 26, 0, false);
            loadSpriteSet((byte) 14, 1, false);
            loadSpriteSet((byte) 25, 2, false);
            loadSpriteSet((byte) 18, 3, false);
            dataStream.close();
            dataStream = null;
            System.gc();
            hudIcons = new Sprite(26);
            scorePopup = new Sprite(18);
            boxBorder = new Sprite(25);
        } catch (Throwable throwable) {
            // A failure loading the static assets is ignored
        }
    }

    protected static final void loadSpriteSet(byte spriteType, int offset, boolean flag) {
        if (Sprite.isLoaded(spriteType)) {
            return;
        }
        byte imageData[] = null;
        int j = 0;
        offset += offset;
        try {
            if (offset == 0 || entryCount == -1) {
                entryCount = dataStream.readShort();

            }
            if (offset > entryCount) {
                imageData = null;
                return;
            }
            // Skip the entries that lie before the requested one
            if (offset > readCursor) {
                for (int i = readCursor; i < offset; i++) {
                    j = dataStream.readInt();
                    dataStream.skip(j);

                }

                j = 0;
            }
            j = dataStream.readInt();
            imageData = new byte[j];
            for (int l = 0; l < j; l++) {
                imageData[l] = dataStream.readByte();

            }

            j = dataStream.readInt();
            dataStream.readShort();
            j--;
            int frameDataLength = j / 2;

            short frameData[] = new short[frameDataLength];
            for (int i1 = 0; i1 < frameDataLength; i1++) {
                frameData[i1] = dataStream.readShort();

            }

            System.gc();
            Sprite.load(spriteType, imageData, frameData, flag);
            imageData = null;
            System.gc();
            readCursor = offset + 2;
        } catch (Throwable throwable) {
            // A failure loading a sprite set is ignored
        }
        imageData = null;
    }

    // The first line holds the number of lines that follow
    private static final String[] readLines(String name) {
        String[] lines = null;
        int lineCount = -1;
        int linesRead = 0;
        StringBuffer line = new StringBuffer();
        try {
            dataStream = new DataInputStream(Class.forName("msmiiplay").getResourceAsStream(name));
            while (linesRead != lineCount) {
                boolean lineEnded = false;
                line.setLength(0);
                do {
                    if (lineEnded) {
                        if (lineCount == -1) {
                            lineCount = Integer.parseInt(line.toString().trim());
                            lines = new String[lineCount];

                            break;
                        }
                        lines[linesRead++] = line.toString();
                        break;
                    }
                    byte ch = dataStream.readByte();
                    switch (ch) {
                        case '\n':
                            lineEnded = true;
                            break;

                        case '\r':
                            break;

                        default:
                            line.append((char) (ch & 0xff));
                            break;
                    }
                } while (true);
            }
            dataStream.close();
            dataStream = null;
            System.gc();
        } catch (Throwable _ex) {
            // Ignore failures reading text files
        }
        return lines;

    }

    // With a palette, its bytes are spliced into the image data at the offset stored in the file
    protected static final Image loadImage(String name, String palette) {
        Image image = null;
        try {
            if (palette == null) {
                image = (Image) imageCache.get(name);
                if (image == null) {
                    image = Image.createImage(name);
                    imageCache.put(name, image);
                }
            } else {
                image = (Image) imageCache.get(name + palette);
                if (image == null) {
                    DataInputStream datainputstream = new DataInputStream(
                            Class.forName("msmiiplay").getResourceAsStream(name));
                    byte imageData[] = new byte[datainputstream.readInt()];
                    int paletteOffset = datainputstream.readInt();
                    datainputstream.readFully(imageData);
                    datainputstream.close();
                    datainputstream = null;
                    System.gc();
                    datainputstream = new DataInputStream(
                            Class.forName("msmiiplay").getResourceAsStream(palette));

                    byte paletteData[] = new byte[datainputstream.readInt()];
                    datainputstream.readFully(paletteData);
                    datainputstream.close();
                    datainputstream = null;
                    System.gc();
                    byte spliced[] = new byte[imageData.length + paletteData.length];
                    System.arraycopy(imageData, 0, spliced, 0, paletteOffset);

                    System.arraycopy(paletteData, 0, spliced, paletteOffset, paletteData.length);

                    System.arraycopy(imageData, paletteOffset, spliced, paletteOffset + paletteData.length, imageData.length - paletteOffset);

                    imageData = null;
                    paletteData = null;
                    System.gc();
                    image = Image.createImage(spliced, 0, spliced.length);
                    spliced = null;
                    imageCache.put(name + palette, image);
                }
            }
        } catch (Throwable _ex) {
            // Ignore failures loading images
        }
        System.gc();
        return image;
    }

    protected static final Image loadImageBytes(byte data[], int offset, int length, String cacheKey) {
        Image image = null;
        try {
            image = (Image) imageCache.get(cacheKey);
            if (image == null) {
                image = Image.createImage(data, offset, length);
                imageCache.put(cacheKey, image);
            }
        } catch (Throwable _ex) {
            // Ignore failures loading images
        }
        System.gc();
        return image;
    }

    private static final void loadWaves() {
        String lines[] = readLines("/waves.txt");
        int lineCount = lines.length;
        int row = 0;
        byte level = 0;
        waveCounts = new byte[7];
        waveColumns = new short[7][];
        waveGroups = new byte[7][];
        waveEnemyCounts = new byte[7][];
        waveSpawnX = new byte[7][];
        waveSpawnY = new byte[7][];
        waveActorTypes = new int[7][];
        waveFlags = new int[7][];
        for (int k = 0; k < lineCount; k++) {
            Vector values = splitString(lines[k], ',');
            int valueCount = values.size();
            if (valueCount == 0) {
                continue;
            }
            switch (row) {
                case 0:
                    if (valueCount == 1) {
                        waveCounts[level] = Byte.parseByte(((String) values.elementAt(0)).trim());
                    }
                    if (waveCounts[level] == 0) {
                        level++;
                    } else {
                        row = 1;
                    }
                    break;

                case 1:
                    waveColumns[level] = new short[valueCount];
                    for (int i1 = 0; i1 < valueCount; i1++) {
                        waveColumns[level][i1] = Short.parseShort(((String) values.elementAt(i1)).trim());
                    }

                    row = 2;
                    break;

                case 2:
                    waveGroups[level] = new byte[valueCount];
                    for (int j1 = 0; j1 < valueCount; j1++) {
                        waveGroups[level][j1] = Byte.parseByte(((String) values.elementAt(j1)).trim());
                    }

                    row = 3;
                    break;

                case 3:
                    waveEnemyCounts[level] = new byte[valueCount];
                    for (int k1 = 0; k1 < valueCount; k1++) {
                        waveEnemyCounts[level][k1] = Byte.parseByte(((String) values.elementAt(k1)).trim());
                    }

                    row = 4;
                    break;

                case 4:
                    waveSpawnX[level] = new byte[valueCount];
                    for (int l1 = 0; l1 < valueCount; l1++) {
                        waveSpawnX[level][l1] = Byte.parseByte(((String) values.elementAt(l1)).trim());
                    }

                    row = 5;
                    break;

                case 5:
                    waveSpawnY[level] = new byte[valueCount];
                    for (int i2 = 0; i2 < valueCount; i2++) {
                        waveSpawnY[level][i2] = Byte.parseByte(((String) values.elementAt(i2)).trim());
                    }

                    row = 6;
                    break;

                case 6:
                    waveActorTypes[level] = new int[valueCount];
                    for (int j2 = 0; j2 < valueCount; j2++) {
                        waveActorTypes[level][j2] = Integer.parseInt(((String) values.elementAt(j2)).trim());
                    }

                    row = 7;
                    break;

                case 7:
                    waveFlags[level] = new int[valueCount];
                    for (int k2 = 0; k2 < valueCount; k2++) {
                        waveFlags[level][k2] = Integer.parseInt(((String) values.elementAt(k2)).trim());
                    }

                    row = 0;
                    level++;
                    break;
            }
        }

        lines = null;
        System.gc();
    }

    final static int[] decodeInts(int start, String encoded) {
        decodeIndex = start + 1;
        decodeSource = encoded;
        decodeRemaining = (int) encoded.charAt(start);
        int[] output = new int[decodeRemaining];
        int j = 0;
        do {
            output[j++] = decodeNext();
        } while (decodeRemaining > 0);
        return output;
    }

    final static byte[] decodeBytes(int start, String encoded) {
        decodeIndex = start + 1;
        decodeSource = encoded;
        decodeRemaining = (int) encoded.charAt(start);
        byte[] output = new byte[decodeRemaining];
        int j = 0;
        do {
            output[j++] = (byte) decodeNext();
        } while (decodeRemaining > 0);
        return output;
    }

    // Run-length decoding: each run starts with a count; a negative count repeats the value that follows
    private static final int decodeNext() {
        decodeRemaining--;
        int runLength = runRemaining;
        do {
            if (--runLength >= 0) {
                runRemaining = runLength;
                if (runRepeats) {
                    return repeatValue;
                }
                break;
            }
            boolean repeats = false;
            runLength = decodeValue();
            if (runLength < 0) {
                runLength = -runLength;
                repeatValue = decodeValue();
                repeats = true;
            }
            runRepeats = repeats;
        } while (true);
        return decodeValue();
    }

    // A char of value 63 after the bias marks a 32-bit value held in the next two chars
    private static final int decodeValue() {
        int index = decodeIndex;
        String source = decodeSource;
        int value = (short) source.charAt(index) - 63;
        if (63 == value) {
            value = (source.charAt(index + 1) << 16) + source.charAt(index + 2);
            index += 2;
        }
        decodeIndex = index + 1;
        return value;
    }

}
