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
    protected static boolean keyHeld0;
    protected static boolean keyHeld1;
    protected static boolean keyHeld2;
    protected static boolean keyHeld3;
    protected static boolean keyHeld4;
    protected static boolean keyHeld5;
    protected static boolean keyHeld6;
    protected static boolean keyHeld7;
    protected static boolean keyHeld8;
    protected static boolean keyHeld9;
    protected static boolean keyHeld11;
    protected static boolean keyHeld12;
    protected static boolean keyHeld13;
    protected static boolean keyHeld14;
    protected static boolean keyHeld15;
    protected static boolean keyHeld16;
    protected static boolean keyHeld17 = false;
    private static int pendingKey = -1;
    private static int appliedKey = -1;
    private static long lastActivity = 0;
    protected static byte soundMode;
    protected static boolean soundEnabled;
    private static boolean cheatMode;
    private static int cheatStep = 3;
    private static int cheatValue;
    protected static boolean cheatFlagA;
    protected static String midletVersion = "0.0.0";
    protected static boolean networkSupport;
    protected static boolean soundPresent;
    protected static boolean soundDefault;
    protected static boolean softkeySwap;
    protected static int savedWave = -1;
    protected static int savedStage = -1;
    protected static String forcedLanguage;
    protected static int frameCount;
    private static long fpsWindowStart;
    private static int fpsBase;
    private static int fpsValue;
    protected static boolean showFps;
    protected static int stageIndex;
    protected static int pageIndex;
    protected static byte levelNumber;
    protected static boolean modeFlag;
    protected static boolean retryFlag;
    protected static byte currentMode = -1;
    protected static int levelScore;
    protected static byte progressPercent;
    protected static int progressBarY;
    protected static int progressBarWidth;
    protected static byte progressStep;
    static byte loadStep;
    protected static int stepCounter;
    protected static int stepLimit;
    private static Image logoImage;
    private static long logoTimeout;
    protected static Image arrowsImage;
    protected static byte arrowsWidth;
    protected static byte arrowsHeight;
    protected static Image goImage;
    protected static Image hudImage;
    protected static Sprite spriteBankA;
    protected static Sprite spriteBankB;
    protected static Sprite spriteBankC;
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
    protected static int[] scoreThresholds = decodeInts(0, "\u0005D\u0427\u03c3\u035f\u02fb\u0297");
    protected static String[] saveNames = {"A A", "B B", "D D", "E E", "F F"};
    protected static byte savedMode = -2;
    protected static byte savedLevel = -1;
    protected static int savedScore = -1;
    protected static byte maxLevel = 1;
    protected static byte[] waveCounts;
    protected static short[][] waveSpawnTimes;
    protected static byte[][] waveEnemyTypes;
    protected static byte[][] waveEnemyCounts;
    protected static byte[][] waveSpawnX;
    protected static byte[][] waveSpawnY;
    protected static int[][] waveDelays;
    protected static int[][] waveFlags;
    protected static DataInputStream dataStream;
    protected static int readCursor;
    protected static int readCount;
    protected static long messageEnd;
    protected static boolean secretFlagA;
    protected static boolean secretFlagB;
    protected static Thread gameThread;
    protected static boolean exitRequested = false;
    protected static byte loadPhase = 0;
    private static boolean resumeSound;
    private static boolean skipPaint = true;
    private static Hashtable imageCache = new Hashtable();
    static String decodeSource;
    static boolean repeatFlag;
    static int repeatValue;
    static int bitsLeft;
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
        String s = midletToUse.getAppProperty("MIDlet-Version");
        if (s != null) {
            midletVersion = s.trim();
        }
        networkSupport = false;
        String s1 = midletToUse.getAppProperty("Network-Support");
        if (s1 != null) {
            s1 = s1.trim();
            if (s1.equals("Y") || s1.equals("y")) {
                networkSupport = true;
            }
        }
        String s2 = midletToUse.getAppProperty("UNITYFORCELANGUAGE");
        if (s2 != null) {
            forcedLanguage = s2.trim();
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
        String s3 = midletToUse.getAppProperty("Sound-Present");
        if (s3 != null) {
            s3 = s3.trim();
            if (s3.equals("Y") || s3.equals("y")) {
                soundPresent = true;
            }
        }
        soundDefault = false;
        String s4 = midletToUse.getAppProperty("Sound-Default");
        if (s4 != null) {
            s4 = s4.trim();
            if (s4.equals("Y") || s4.equals("y")) {
                soundDefault = true;
            }
        }
        softkeySwap = false;
        String s5 = midletToUse.getAppProperty("SOFTKEY_SWAP");
        if (s5 != null) {
            s5 = s5.trim();
            if (s5.equals("Y") || s5.equals("y")) {
                softkeySwap = true;
            }
        }
        String s6 = midletToUse.getAppProperty("ForceScreenWidth");
        if (s6 != null) {
            screenWidth = Integer.parseInt(s6.trim());
        }
        String s7 = midletToUse.getAppProperty("ForceScreenHeight");
        if (s7 != null) {
            screenHeight = Integer.parseInt(s7.trim());
        }
        System.gc();
        soundEnabled = soundDefault;
        if (soundDefault) {
            soundMode = 2;
        } else {
            soundMode = 0;
        }
        modeFlag = false;
        if (!loadSave()) {
            if (false) {
                languageIndex = 1;
            }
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
        stageIndex = 0;
        pageIndex = 0;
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
            GameScreen.renderAll();
            gameScreen = null;
        }
        if (spriteBankA != null) {
            spriteBankA.clearFrames();
            spriteBankA = null;
        }
        if (spriteBankB != null) {
            spriteBankB.clearFrames();
            spriteBankB = null;
        }
        if (spriteBankC != null) {
            spriteBankC.clearFrames();
            spriteBankC = null;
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

    protected static final void shutdown() {
        gameThread = null;
        SoundPlayer.rewind();
        keyHeld0 = false;
        keyHeld1 = false;
        keyHeld2 = false;
        keyHeld3 = false;
        keyHeld4 = false;
        keyHeld5 = false;
        keyHeld6 = false;
        keyHeld7 = false;
        keyHeld8 = false;
        keyHeld9 = false;
        keyHeld11 = false;
        keyHeld12 = false;
        keyHeld13 = false;
        keyHeld14 = false;
        keyHeld15 = false;
        keyHeld16 = false;
        keyHeld17 = false;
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

            case 0: // '\0'
            case 1: // '\001'
                resumeSound = true;
                soundEnabled = false;
                break;

            case 3: // '\003'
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
                if (MenuCanvas.screenState != 0 && (MenuCanvas.screenState != 1 || !resumeSound)) {
                    break;
                }
                resumeSound = false;
                soundEnabled = false;
                break;

            case 0:
            case 1:
                if (resumeSound) {
                    resumeSound = false;
                    soundEnabled = false;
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
            long l1 = System.currentTimeMillis() + 100L;
            switch (state) {
                case 4:
                    // Idle for over a second: drop the held key and force a redraw
                    if (1000L < System.currentTimeMillis() - lastActivity) {
                        pendingKey = -999;
                        MenuCanvas.needsRedraw = true;
                        if (!isShown()) {
                            msmiiplay.display.setCurrent(this);
                        }

                    }
                    lastActivity = System.currentTimeMillis();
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

                case 0: // '\0'
                    if (logoImage == null) {
                        logoImage = loadImage("/iplaylogo.png", null);
                        logoTimeout = System.currentTimeMillis() + 3000L;

                    }
                    if (logoTimeout < System.currentTimeMillis()) {
                        logoImage = null;
                        System.gc();
                        logoImage = loadImage("/snklogo.png", null); // SNK logo
                        logoTimeout = System.currentTimeMillis() + 3000L;

                        state = 1;
                    } else {
                        loadFont();
                        loadStrings();
                    }
                    break;

                case 1: // '\001'
                    if (logoTimeout < System.currentTimeMillis()) {
                        logoImage = null;
                        System.gc();
                        menu = new MenuCanvas((byte) 0);
                        state = 2;

                    } else {
                        SoundPlayer.init();
                    }
                    break;

                case 2: // '\002'
                    switch (MenuCanvas.screenState) {
                        case 0: // '\0'
                            break;
                        case 1: // '\001'
                            runLoadStep();
                            repaint();
                            serviceRepaints();
                            break;
                        default:
                            MenuCanvas.update();
                            break;
                    }
                    break;

                case 3: // '\003'
                    switch (progressStep) {
                        case 0: // '\0'
                            if (gameScreen != null) {
                                GameScreen.renderAll();
                            }
                            System.gc();
                            Thread.yield();
                            System.gc();
                            progressPercent = 0;

                            break;

                        case 1: // '\001'
                            frameCount = 0;
                            gameScreen = null;
                            saveGame();
                            System.gc();
                            Thread.yield();
                            System.gc();
                            break;

                        case 2: // '\002'
                            System.gc();

                            gameScreen = new GameScreen();
                            System.gc();
                            Thread.yield();
                            System.gc();
                            progressPercent += 6;
                            break;

                        case 3: // '\003'
                        case 4: // '\004'
                        case 5: // '\005'
                        case 6: // '\006'
                        case 7: // '\007'
                        case 8: // '\b'
                        case 9: // '\t'
                        case 10: // '\n'
                        case 11: // '\013'
                        case 12: // '\f'
                        case 13: // '\r'
                        case 14: // '\016'
                        case 15: // '\017'
                            System.gc();
                            GameScreen.loadNextChunk();
                            break;

                        case 16: // '\020'
                            System.gc();

                            GameScreen.resetGame();

                            progressPercent = 100;
                            progressStep = 99;
                            break;

                        case 100: // 'd'
                            System.gc();
                            progressPercent = 100;
                            Thread.yield();
                            state = 4;
                            pendingKey = -999;
                            appliedKey = -999;
                            if (soundMode == 1) {
                                SoundPlayer.stopForState(0);
                            } else {
                                SoundPlayer.stopForState(11);
                            }
                            break;
                    }
                    System.gc();
                    repaint();
                    serviceRepaints();
                    progressStep++;
                    break;

                case 5: // '\005'
                    MenuCanvas.release();
                    menu = null;
                    System.gc();
                    state = 3;
                    progressPercent = 0;
                    progressStep = 0;
                    break;

                case 12: // '\f'
                    switch (progressStep) {
                        case 0: // '\0'
                            GameScreen.renderAll();
                            System.gc();
                            Thread.yield();
                            System.gc();
                            progressPercent = 25;
                            break;

                        case 1: // '\001'
                            gameScreen = null;
                            System.gc();
                            Thread.yield();
                            System.gc();

                            saveGame();
                            progressPercent = 50;
                            break;

                        case 2: // '\002'
                            menu = new MenuCanvas((byte) 3);
                            progressPercent = 75;
                            break;

                        case 3: // '\003'
                            progressPercent = 100;
                            state = 2;
                            frameCount = 0;
                            SoundPlayer.stopForState(0);
                            break;

                        case 4: // '\004'
                            progressPercent = 100;
                            state = 2;
                            break;
                    }
                    System.gc();
                    repaint();
                    serviceRepaints();
                    progressStep++;
                    break;

                case 15: // '\017'
                    if (logoTimeout < System.currentTimeMillis()) {
                        msmiiplay.paused = true;
                        paused = true;

                    }
                    break;
            }
            long l2 = System.currentTimeMillis();
            if (l2 - fpsWindowStart >= 1000L) {
                fpsValue = frameCount - fpsBase;
                fpsWindowStart = l2;
                fpsBase = frameCount;

            }
            repaint();
            serviceRepaints();
            frameCount++;
            if (msmiiplay.paused) {
                exitRequested = true;
                midlet.destroyApp(true);
                return;
            }
            SoundPlayer.startPending();
            do {
                Thread.yield();
            } while (System.currentTimeMillis() < l1);
            if (!isShown() && !skipPaint) {
                paused = true;

            }
        } while (true);
        running = false;
        shutdown();

    }

    protected static final void showLogo() {
        logoTimeout = System.currentTimeMillis() + 3000L;
        logoImage = loadImage("/iplaylogo.png", null);
        state = 15;
    }

    protected static final void runLoadStep() {
        int i = 0;
        switch (loadStep) {
            default:
                break;

            case 0: // '\0'
                loadAssets();
                progressPercent = 20;
                break;

            case 1: // '\001'
                loadWaves();
                progressPercent = 25;
                break;

            case 2: // '\002'
                GameScreen.onStageChange();
                progressPercent = 35;
                break;

            case 3: // '\003'
                GameScreen.drawMenu();
                progressPercent = 45;
                break;

            case 4: // '\004'
            case 5: // '\005'
            case 6: // '\006'
            case 7: // '\007'
            case 8: // '\b'
            case 9: // '\t'
            case 10: // '\n'
            case 11: // '\013'
            case 12: // '\f'
            case 13: // '\r'
                loadBinaries();
                progressPercent += 5;
                break;

            case 14: // '\016'
                progressPercent = 100;
                break;

            case 15: // '\017'
                if (languageIndex != -1) {
                    i = 3;
                } else {
                    i = 2;
                }
                frameCount = 0;
                MenuCanvas.setScreen((byte) i);
                SoundPlayer.stopForState(0);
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
                GameScreen.renderAll(graphics);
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
                            20);
                }
                break;

            case 2:
                menu.render(graphics);
                break;

            case 3: // '\003'
            case 11: // '\013'
            case 12: // '\f'
            case 13: // '\r'
                int i = drawBands(graphics);
                int j = screenHeight / 2;
                drawCenteredText(graphics, strings[12], (j - (glyphHeight + 1)), false);
                j++;
                int k = (screenWidth * 60) / 100;
                switch (state) {
                    case 12:
                        drawProgressBar(graphics, (screenWidth - k) / 2, j, k, 7, progressPercent);
                        System.gc();
                        if (MenuCanvas.hintKey == 2) {
                            MenuCanvas.hintKey = 0;
                        }
                        break;

                    case 3: // '\003'
                        drawProgressBar(graphics, (screenWidth - k) / 2, j, k, 7, progressPercent);
                        System.gc();
                        j += 10;
                        drawCenteredText(graphics, (new StringBuffer()).append(strings[13]).append(" ").append(levelNumber).toString(), j, false);
                        MenuCanvas.hintKey = 0;
                        break;

                    case 11:
                    case 13:
                        drawCenteredText(graphics, strings[1], j, false);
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
            graphics.drawString(Integer.toString(fpsValue), 5, 20, 20);
        }
        System.gc();
    }

    protected final void keyPressed(int key) {
        if (state == 4) {
            pendingKey = key;
        } else {
            handleKeyDown(key);
        }
    }

    private static final boolean handleKeyDown(int keyCode) {
        byte key = mapKey(keyCode);
        if (state == 3) {
            if (key == 16) {
                state = 11;
            }
            return true;
        }
        if (state == 11) {
            if (key == 16) {
                state = 3;
            }
            return true;
        }
        if (state == 12) {
            if (key == 16) {
                state = 13;
            }
            return true;
        }
        if (state == 13) {
            if (key == 16) {
                state = 12;
            }
            return true;
        }
        if (cheatMode) {
            // Four digit keys, most significant first, form the cheat code
            int multiplier = 0;
            switch (cheatStep--) {
                default:
                    break;

                case 0: // '\0'
                    multiplier = 1;
                    break;

                case 1: // '\001'
                    multiplier = 10;
                    break;

                case 2: // '\002'
                    multiplier = 100;
                    break;

                case 3: // '\003'
                    multiplier = 1000;
                    break;
            }
            cheatValue += multiplier * (keyCode - 48);
            if (cheatStep < 0) {
                switch (cheatValue) {
                    case 7932:
                        maxLevel = 7;
                        break;

                    case 3589:
                        GameScreen.resetGame();
                        break;

                    case 9265:
                        GameScreen.startCutscene();
                        break;

                    case 2005:
                        showFps = !showFps;
                        break;

                    case 1415:
                        cheatFlagA = !cheatFlagA;
                        break;
                }
                cheatMode = false;
            }
        }
        switch (key) {
            case -99:
                return true;

            case 0: // '\0'
                keyHeld0 = true;
                return true;

            case 1: // '\001'
                keyHeld1 = true;
                return true;

            case 2: // '\002'
                keyHeld2 = true;
                return false;

            case 3: // '\003'
                keyHeld3 = true;
                return false;

            case 4: // '\004'
                keyHeld4 = true;
                return true;

            case 5: // '\005'
                keyHeld5 = true;
                return true;

            case 6: // '\006'
                keyHeld6 = true;
                return true;

            case 7: // '\007'
                keyHeld7 = true;
                return false;

            case 8: // '\b'
                keyHeld8 = true;
                return false;

            case 9: // '\t'
                keyHeld9 = true;
                return false;

            case 10: // '\n'
                cheatMode = true;
                cheatValue = 0;
                cheatStep = 3;
                return false;

            case 11: // '\013'
                keyHeld11 = true;
                return true;

            case 12: // '\f'
                keyHeld12 = true;
                return true;

            case 13: // '\r'
                keyHeld13 = true;
                return false;

            case 14: // '\016'
                keyHeld14 = true;
                return false;

            case 15: // '\017'
                keyHeld15 = true;
                return false;

            case 16: // '\020'
                keyHeld16 = true;
                return false;

            case 17: // '\021'
                keyHeld17 = true;
                return false;

            default:
                return true;
        }
    }

    protected final void keyReleased(int key) {
        if (state == 4) {
            pendingKey = -999;
        } else {
            handleKeyUp(key);
        }
    }

    private static final void handleKeyUp(int keyCode) {
        switch (mapKey(keyCode)) {
            case 0: // '\0'
                keyHeld0 = false;
                break;

            case 1: // '\001'
                keyHeld1 = false;
                break;

            case 2: // '\002'
                keyHeld2 = false;
                break;

            case 3: // '\003'
                keyHeld3 = false;
                break;

            case 4: // '\004'
                keyHeld4 = false;
                break;

            case 5: // '\005'
                keyHeld5 = false;
                break;

            case 6: // '\006'
                keyHeld6 = false;
                break;

            case 7: // '\007'
                keyHeld7 = false;
                break;

            case 8: // '\b'
                keyHeld8 = false;
                break;

            case 9: // '\t'
                keyHeld9 = false;
                break;

            case 10: // '\n'
                break;

            case 11: // '\013'
                keyHeld11 = false;
                break;

            case 12: // '\f'
                keyHeld12 = false;
                break;

            case 13: // '\r'
                keyHeld13 = false;
                break;

            case 14: // '\016'
                keyHeld14 = false;
                break;

            case 15: // '\017'
                keyHeld15 = false;
                break;

            case 16: // '\020'
                keyHeld16 = false;
                break;

            case 17: // '\021'
                keyHeld17 = false;
                break;
        }
    }

    protected static final void startNewGame() {
        retryFlag = false;
        levelNumber = 1;
        levelScore = 0;
        currentMode = 5;
        if (modeFlag) {
            currentMode = 3;
        }
        savedLevel = 1;
        savedScore = 0;
        savedMode = currentMode;
        saveGame();
        MenuCanvas.leaveMenu();
    }

    protected static final void continueGame() {
        retryFlag = false;
        loadSave();
        levelNumber = (byte) savedLevel;
        currentMode = savedMode;
        levelScore = savedScore;
        MenuCanvas.leaveMenu();
    }

    protected static final void startLevel(byte level) {
        retryFlag = true;
        levelNumber = level;
        levelScore = 0;
        currentMode = 5;
        if (modeFlag) {
            currentMode = 3;
        }
        MenuCanvas.leaveMenu();
    }

    protected static final void beginLoading() {
        progressStep = 0;
        progressPercent = 0;
        if (!retryFlag) {
            savedScore = levelScore;
        }
        state = 12;
    }

    protected static final void advanceLevel() {
        levelScore = GameScreen.bonus;
        System.gc();
        if (retryFlag) {
            GameScreen.renderAll();
            gameScreen = null;
            menu = new MenuCanvas((byte) 3);
            state = 2;
            return;
        }
        if (levelNumber > maxLevel) {
            maxLevel = levelNumber;
        }
        levelNumber++;
        savedMode = currentMode;
        savedLevel = levelNumber;
        savedScore = levelScore;
        progressStep = 0;
        progressPercent = 0;
        state = 3;
    }

    protected static final void endLevel() {
        state = 2;
        levelScore = GameScreen.bonus;
        GameScreen.renderAll();
        gameScreen = null;
        if (retryFlag) {
            menu = new MenuCanvas((byte) 3);
            SoundPlayer.stopForState(0);
        } else if (secretFlagA) {
            savedMode = -2;
            savedLevel = levelNumber;
            savedScore = 0;
            maxLevel = 7;
            saveGame();
            menu = new MenuCanvas((byte) 16);
            messageEnd = System.currentTimeMillis() + 5000L;
        } else if (secretFlagB) {
            menu = new MenuCanvas((byte) 17);
            messageEnd = System.currentTimeMillis() + 5000L;
        } else {
            if (currentMode < 0) {
                savedMode = -1;
                savedLevel = levelNumber;
                savedScore = 0;
                saveGame();
            }
            // Out of lives with a score above the lowest high score
            if (currentMode <= 0 && levelScore > scoreThresholds[scoreThresholds.length - 1]) {
                menu = new MenuCanvas((byte) 9);
            } else {
                menu = new MenuCanvas((byte) 3);
                SoundPlayer.stopForState(0);
            }
        }
        ((Canvas) (msmiiplay.game)).repaint();
        ((Canvas) (msmiiplay.game)).serviceRepaints();
        frameCount = 0;
    }

    private static final void loadKeyMap() {
        String lines[] = readLines("/keys.txt");
        int i = lines.length;
        keyMap = new byte[i + i];
        int j = 0;
        for (int k = 0; k < lines.length; k++) {
            if (lines[k].length() > 0) {
                int l = lines[k].indexOf('=');
                String s = lines[k].substring(0, l).trim();
                String s1 = lines[k].substring(l + 1).trim();
                keyMap[j++] = Byte.parseByte(s);
                keyMap[j++] = Byte.parseByte(s1);
                if (softkeySwap) {
                    switch (keyMap[j - 1]) {
                        case 8: // '\b'
                            keyMap[j - 1] = 9;
                            break;

                        case 9: // '\t'
                            keyMap[j - 1] = 8;
                            break;

                        case 16: // '\020'
                            keyMap[j - 1] = 17;
                            break;

                        case 17: // '\021'
                            keyMap[j - 1] = 16;
                            break;
                    }
                }
            }
        }

        Object obj = null;
        System.gc();
    }

    // Game keys win while playing, menu keys in the menu; otherwise the last match is used
    private static final byte mapKey(int keyCode) {
        byte b = -99;
        for (int j = 0; j < keyMap.length; j += 2) {
            if (keyCode == keyMap[j]) {
                b = keyMap[j + 1];
                if (state == 4 && b < 11) {
                    break;
                }

                if (state == 2 && b >= 11) {
                    break;
                }
            }
        }

        return b;
    }

    protected static final int drawBands(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);

        // Solid background
        g.setColor(0x556655);
        g.fillRect(0, 0, screenWidth, screenHeight);

        g.setColor(0x224422);
        int j = 0;
        int bandHeight = (screenHeight << 4) / 100;
        g.fillRect(0, j, screenWidth, bandHeight);
        g.fillRect(0, screenHeight - (j + bandHeight), screenWidth, bandHeight);

        j += bandHeight + 1;
        bandHeight = (screenHeight * 3) / 100;
        g.fillRect(0, j, screenWidth, bandHeight);
        g.fillRect(0, screenHeight - (j + bandHeight), screenWidth, bandHeight);

        j += bandHeight + (screenHeight + screenHeight) / 100;
        bandHeight = (screenHeight + screenHeight) / 100;
        g.fillRect(0, j, screenWidth, bandHeight);
        g.fillRect(0, screenHeight - (j + bandHeight), screenWidth, bandHeight);

        j += bandHeight;
        return j;
    }

    protected static final void drawProgressBar(Graphics g, int i, int j, int k, int l, int i1) {
        if (i1 > 100) {
            i1 = 100;
        }
        g.setClip(i, j, k + 1, l + 1);
        g.setColor(0, 0, 0);
        g.fillRect(i, j, k, l);

        // Frame-like gradient
        int top = j + 1;
        int bottom = j + l - 2;
        int left = i + 1;
        int right = (i + k) - 2;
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

        int fill = (i1 * (k - 2)) / 100;
        if (fill > 0) {
            g.setColor(0xFFFFBB);
            g.fillRect(left, j + 1, fill, l - 2);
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
            byte byte0 = dataStream.readByte();

            glyphOffsetX = new short[byte0];
            glyphOffsetY = new short[byte0];
            glyphAdvances = new byte[byte0];
            glyphHeight = dataStream.readByte();
            maxGlyphAdvance = 0;
            for (int i = 0; i < byte0; i++) {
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

    protected static final int measureText(String s) {
        int i = (s.length() - 1) * glyphSpacing;
        int j = s.length();
        for (int k = j - 1; k >= 0; k--) {
            int l = "+0123456789 ABCDEFGHIJKLMNOPQRSTUVWXYZÇÊÂÛÔÎÉÁÚÓÍÈÀÙÒÌËÄÜÖÏÑß!#%'()*,-.:?@\\¿¡$©/x"
                    .indexOf(s.charAt(k));
            if (l == -1) {
                continue;
            }
            i += glyphAdvances[l];

        }

        return i;
    }

    protected static final String[] wrapText(String s, int i) {
        if (s == null && i > 0) {
            return null;
        }
        Vector v = new Vector();
        if (s.trim().length() == 0) {
            v.addElement(((Object) (""))); // blank line
            String[] as = new String[v.size()];
            v.copyInto(as);
            v.setSize(0);
            System.gc();
            return as;
        }
        Vector v1 = splitString(s, '~');
        short word = 0;
        while (word < v1.size()) {
            if (((String) v1.elementAt(word)).length() == 0) {
                v.addElement(((Object) ("")));
            } else {
                Vector v2 = splitString((String) v1.elementAt(word), ' ');
                StringBuffer stringbuffer = new StringBuffer();
                stringbuffer.append((String) v2.elementAt(0));
                for (short word1 = 1; word1 < v2.size(); word1++) {
                    String s1 = (String) v2.elementAt(word1);
                    String s2 = (new StringBuffer()).append(stringbuffer.toString()).append(" ").append(s1).toString();

                    if (measureText(s2) > i) {
                        v.addElement(((Object) (stringbuffer.toString())));
                        stringbuffer.setLength(0);
                    } else {
                        stringbuffer.append(" ");
                    }
                    stringbuffer.append(s1);
                }

                v.addElement(((Object) (stringbuffer.toString())));
                stringbuffer.setLength(0);
                v2.setSize(0);
            }
            v.trimToSize();
            word++;
        }
        String as1[] = new String[v.size()];
        v.copyInto(as1);
        v.setSize(0);
        v1 = null;
        String as2[] = null;
        System.gc();
        return as1;
    }

    private static final Vector splitString(String s, char c) {
        Vector v = new Vector();
        String s1 = null;

        if (s != null && s.length() != 0) {
            s1 = s.trim();
            if (!s1.endsWith(String.valueOf(c))) {
                s1 = (new StringBuffer()).append(s1).append(c).toString();

            }
            short word = 0;
            short word1 = (short) s1.indexOf(c, word);

            while (word1 >= 0) {
                v.addElement(((Object) (s1.substring(word, word1))));
                word = (short) (word1 + 1);

                word1 = (short) s1.indexOf(c, word);
            }

            s1 = null;
        }

        return v;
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
        int x1 = graphics.getClipX();
        int y1 = graphics.getClipY();
        int w1 = graphics.getClipWidth();
        int h1 = graphics.getClipHeight();
        int penX = x;
        int len = text.length();
        for (int i = 0; i < len; i++) {
            penX += drawChar(graphics, text.charAt(i), penX, y, highlight);
            penX += glyphSpacing;

        }

        graphics.setClip(x1, y1, w1, h1);
    }

    protected static final int drawChar(Graphics graphics, char c, int x, int y, boolean highlight) {
        int glyphIndex = "+0123456789 ABCDEFGHIJKLMNOPQRSTUVWXYZÇÊÂÛÔÎÉÁÚÓÍÈÀÙÒÌËÄÜÖÏÑß!#%'()*,-.:?@\\¿¡$©/x"
                .indexOf(c);
        if (glyphIndex == -1) {
            return 0;
        }
        int x1 = x;
        int y1 = y;
        int w1 = glyphAdvances[glyphIndex];

        graphics.setClip(x1, y1, w1, glyphHeight);

        int i3 = x1 - glyphOffsetX[glyphIndex];

        int i4 = y1 - glyphOffsetY[glyphIndex];

        Image image = goldFont;
        if (highlight) {
            image = silverFont;

        }
        graphics.drawImage(image, i3, i4, 20);

        return w1;
    }

    protected static final void loadStrings() {
        if (stringsLoaded) {
            return;
        }
        String s = "/EN.txt";
        switch (languageIndex) {
            case 1: // '\001'
                s = "/EN.txt";
                break;

            case 2: // '\002'
                s = "/FR.txt";
                break;

            case 3: // '\003'
                s = "/IT.txt";
                break;

            case 4: // '\004'
                s = "/DE.txt";
                break;

            case 5: // '\005'
                s = "/ES.txt";
                break;

            default:
                s = "/EN.txt";
                break;
        }
        InputStream inputstream = null;
        try {
            inputstream = Class.forName("msmiiplay").getResourceAsStream(s);
            if (inputstream == null) {
                s = "/EN.txt";
                languageIndex = 1;
            }
        } catch (Throwable _ex) {
            s = "/EN.txt";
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
        strings = readLines(s);
        stringCount = strings.length;
        s = null;
        stringsLoaded = true;
        System.gc();
    }

    protected static final void unloadStrings(boolean flag) {
        String as[] = null;
        if (flag) {
            as = new String[33];
            System.arraycopy(((Object) (strings)), 0, ((Object) (as)), 0, 33);

        }
        System.gc();
        for (int i = 0; i < stringCount; i++) {
            strings[i] = null;
        }

        System.gc();
        if (flag) {
            strings = as;
            as = null;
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
                byte abyte0[] = recordStore.getRecord(1);
                dataStream = new DataInputStream(
                        new ByteArrayInputStream(
                                abyte0));
                byte byte0 = dataStream.readByte();
                if (!languageForced) {
                    languageIndex = byte0;
                }
                for (int i = 0; i < saveNames.length; i++) {
                    saveNames[i] = dataStream.readUTF();

                    scoreThresholds[i] = dataStream.readInt();

                }

                soundMode = dataStream.readByte();
                soundEnabled = dataStream.readBoolean();
                modeFlag = dataStream.readBoolean();
                savedMode = dataStream.readByte();
                savedLevel = dataStream.readByte();
                savedScore = dataStream.readInt();
                maxLevel = dataStream.readByte();
                dataStream.close();
                abyte0 = null;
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
                for (int i = 0; i < saveNames.length; i++) {
                    dataoutputstream.writeUTF(saveNames[i]);
                    dataoutputstream.writeInt(scoreThresholds[i]);

                }

                dataoutputstream.writeByte(soundMode);
                dataoutputstream.writeBoolean(soundEnabled);
                dataoutputstream.writeBoolean(modeFlag);
                dataoutputstream.writeByte(savedMode);

                dataoutputstream.writeByte(savedLevel);

                dataoutputstream.writeInt(savedScore);

                dataoutputstream.writeByte(maxLevel);

                dataoutputstream.flush();
                byte abyte0[] = bytearrayoutputstream.toByteArray();
                dataoutputstream.close();
                if (recordStore.getNumRecords() == 0) {
                    recordStore.addRecord(abyte0, 0, abyte0.length);
                } else {
                    recordStore.setRecord(1, abyte0, 0, abyte0.length);

                }
                abyte0 = null;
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
            readCount = -1;
            switch (loadStep) {
                case 4: // 4: '\004'
                    dataStream = new DataInputStream(Class.forName("msmiiplay").getResourceAsStream("/marco.bin"));
                    loadSpriteSet((byte) 0, 0, true);
                    loadSpriteSet((byte) 1, 1, true);
                    loadSpriteSet((byte) 2, 2, false);
                    break;

                case 5: // 5: '\005'
                    dataStream = new DataInputStream(Class.forName("msmiiplay").getResourceAsStream("/tank.bin"));
                    loadSpriteSet((byte) 3, 0, true);
                    loadSpriteSet((byte) 4, 1, false);
                    loadSpriteSet((byte) 5, 2, false);
                    break;

                case 7: // 7: '\007'
                    dataStream = new DataInputStream(Class.forName("msmiiplay").getResourceAsStream("/s.bin"));
                    loadSpriteSet((byte) 6, 0, true);
                    break;

                case 8: // 8: '\b'
                    dataStream = new DataInputStream(Class.forName("msmiiplay").getResourceAsStream("/e1.bin"));
                    loadSpriteSet((byte) 7, 0, false);
                    loadSpriteSet((byte) 9, 1, false);
                    loadSpriteSet((byte) 10, 2, false);
                    loadSpriteSet((byte) 24, 3, false);
                    break;

                case 9: // 9: '\t'
                    dataStream = new DataInputStream(Class.forName("msmiiplay").getResourceAsStream("/e2.bin"));
                    loadSpriteSet((byte) 11, 0, false);
                    loadSpriteSet((byte) 12, 1, false);
                    loadSpriteSet((byte) 13, 2, false);
                    break;

                case 10: // 10: '\n'
                    dataStream = new DataInputStream(Class.forName("msmiiplay").getResourceAsStream("/e3.bin"));
                    loadSpriteSet((byte) 27, 0, false);
                    loadSpriteSet((byte) 28, 1, false);
                    loadSpriteSet((byte) 30, 2, false);
                    loadSpriteSet((byte) 29, 3, false);
                    break;

                case 11: // 11: '\013'
                    dataStream = new DataInputStream(Class.forName("msmiiplay").getResourceAsStream("/m1.bin"));
                    loadSpriteSet((byte) 15, 0, false);
                    loadSpriteSet((byte) 16, 1, false);
                    loadSpriteSet((byte) 8, 2, false);
                    break;

                case 12: // 12: '\f'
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
        int i;
        byte abyte0[] = null;
        try {
            dataStream = new DataInputStream(Class.forName("msmiiplay").getResourceAsStream("/m4.bin"));
            i = dataStream.readShort();
            i = dataStream.readInt();
            abyte0 = new byte[i];
            for (int j = 0; j < i; j++) {
                abyte0[j] = dataStream.readByte();

            }

            arrowsImage = loadImageBytes(abyte0, 0, abyte0.length, "imageArrows");
            arrowsWidth = (byte) arrowsImage.getWidth();
            arrowsHeight = (byte) arrowsImage.getHeight();
            System.gc();
            abyte0 = null;
            i = dataStream.readInt();
            abyte0 = new byte[i];
            for (int k = 0; k < i; k++) {
                abyte0[k] = dataStream.readByte();

            }

            goImage = loadImageBytes(abyte0, 0, abyte0.length, "imageGo");
            System.gc();
            abyte0 = null;
            i = dataStream.readInt();
            abyte0 = new byte[i];
            for (int l = 0; l < i; l++) {
                abyte0[l] = dataStream.readByte();

            }

            hudImage = loadImageBytes(abyte0, 0, abyte0.length, "imageHud");
            System.gc();
            abyte0 = null;
            dataStream.close();
            dataStream = null;
            System.gc();
            readCursor = 0;
            readCount = -1;
            dataStream = new DataInputStream(Class.forName("msmiiplay").getResourceAsStream("/static.bin"));
            loadSpriteSet((byte) 26, 0, false);
            loadSpriteSet((byte) 14, 1, false);
            loadSpriteSet((byte) 25, 2, false);
            loadSpriteSet((byte) 18, 3, false);
            dataStream.close();
            dataStream = null;
            System.gc();
            spriteBankA = new Sprite(26);
            spriteBankC = new Sprite(18);
            spriteBankB = new Sprite(25);
        } catch (Throwable throwable) {
            // A failure loading the static assets is ignored
        }
    }

    protected static final void loadSpriteSet(byte spriteType, int offset, boolean flag) {
        if (Sprite.isLoaded(spriteType)) {
            return;
        }
        byte abyte0[] = null;
        int j = 0;
        offset += offset;
        int k = 0;
        byte abyte1[] = null;
        try {
            if (offset == 0 || readCount == -1) {
                readCount = dataStream.readShort();

            }
            if (offset > readCount) {
                abyte0 = null;
                abyte1 = null;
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
            abyte0 = new byte[j];
            for (int l = 0; l < j; l++) {
                abyte0[l] = dataStream.readByte();

            }

            j = dataStream.readInt();
            dataStream.readShort();
            j--;
            int word0 = j / 2;

            short word1[] = new short[word0];
            for (int i1 = 0; i1 < word0; i1++) {
                word1[i1] = dataStream.readShort();

            }

            j = 1;
            System.gc();
            if (j != 0) {
                Sprite.load(spriteType, abyte0, word1, flag);
                abyte0 = null;
                abyte1 = null;
                System.gc();
            }
            readCursor = offset + 2;
        } catch (Throwable throwable) {
            // A failure loading a sprite set is ignored
        }
        abyte0 = null;
        abyte1 = null;
    }

    // The first line holds the number of lines that follow
    private static final String[] readLines(String name) {
        String[] obj = null;
        int j = -1;
        int k = 0;
        boolean flag = false;
        StringBuffer stringbuffer = new StringBuffer();
        try {
            dataStream = new DataInputStream(Class.forName("msmiiplay").getResourceAsStream(name));
            while (k != j) {
                boolean flag1 = false;
                stringbuffer.setLength(0);
                do {
                    if (flag1) {
                        if (j == -1) {
                            j = Integer.parseInt(stringbuffer.toString().trim());
                            obj = new String[j];

                            break;
                        }
                        obj[k++] = stringbuffer.toString();
                        break;
                    }
                    byte byte0 = dataStream.readByte();
                    switch (byte0) {
                        case '\n':
                            flag1 = true;
                            break;

                        case '\r':
                            break;

                        default:
                            stringbuffer.append((char) (byte0 & 0xff));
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
        return obj;

    }

    // With a palette, its bytes are spliced into the image data at the offset stored in the file
    protected static final Image loadImage(String name, String salt) {
        Image image = null;
        try {
            if (salt == null) {
                image = (Image) imageCache.get(name);
                if (image == null) {
                    image = Image.createImage(name);
                    imageCache.put(name, image);
                }
            } else {
                image = (Image) imageCache.get(name + salt);
                if (image == null) {
                    DataInputStream datainputstream = new DataInputStream(
                            Class.forName("msmiiplay").getResourceAsStream(name));
                    byte abyte0[] = new byte[datainputstream.readInt()];
                    int i = datainputstream.readInt();
                    datainputstream.readFully(abyte0);
                    datainputstream.close();
                    datainputstream = null;
                    System.gc();
                    datainputstream = new DataInputStream(
                            Class.forName("msmiiplay").getResourceAsStream(salt));

                    byte abyte1[] = new byte[datainputstream.readInt()];
                    datainputstream.readFully(abyte1);
                    datainputstream.close();
                    datainputstream = null;
                    System.gc();
                    byte abyte2[] = new byte[abyte0.length + abyte1.length];
                    System.arraycopy(((Object) (abyte0)), 0, ((Object) (abyte2)), 0, i);

                    System.arraycopy(((Object) (abyte1)), 0, ((Object) (abyte2)), i, abyte1.length);

                    System.arraycopy(((Object) (abyte0)), i, ((Object) (abyte2)), i + abyte1.length, abyte0.length - i);

                    abyte0 = null;
                    abyte1 = null;
                    System.gc();
                    image = Image.createImage(abyte2, 0, abyte2.length);
                    abyte2 = null;
                    imageCache.put(name + salt, image);
                }
            }
        } catch (Throwable _ex) {
            // Ignore failures loading images
        }
        System.gc();
        return image;
    }

    protected static final Image loadImageBytes(byte abyte0[], int i, int j, String s) {
        Image image = null;
        try {
            image = (Image) imageCache.get(s);
            if (image == null) {
                image = Image.createImage(abyte0, i, j);
                imageCache.put(s, image);
            }
        } catch (Throwable _ex) {
            // Ignore failures loading images
        }
        System.gc();
        return image;
    }

    private static final void loadWaves() {
        String s[] = readLines("/waves.txt");
        int i = s.length;
        int j = 0;
        byte byte0 = 0;
        waveCounts = new byte[7];
        waveSpawnTimes = new short[7][];
        waveEnemyTypes = new byte[7][];
        waveEnemyCounts = new byte[7][];
        waveSpawnX = new byte[7][];
        waveSpawnY = new byte[7][];
        waveDelays = new int[7][];
        waveFlags = new int[7][];
        for (int k = 0; k < i; k++) {
            Vector v = splitString(s[k], ',');
            int l = v.size();
            if (l == 0) {
                continue;
            }
            switch (j) {
                case 0: // '\0'
                    if (l == 1) {
                        waveCounts[byte0] = Byte.parseByte(((String) v.elementAt(0)).trim());
                    }
                    if (waveCounts[byte0] == 0) {
                        byte0++;
                    } else {
                        j = 1;
                    }
                    break;

                case 1: // '\001'
                    waveSpawnTimes[byte0] = new short[l];
                    for (int i1 = 0; i1 < l; i1++) {
                        waveSpawnTimes[byte0][i1] = Short.parseShort(((String) v.elementAt(i1)).trim());
                    }

                    j = 2;
                    break;

                case 2: // '\002'
                    waveEnemyTypes[byte0] = new byte[l];
                    for (int j1 = 0; j1 < l; j1++) {
                        waveEnemyTypes[byte0][j1] = Byte.parseByte(((String) v.elementAt(j1)).trim());
                    }

                    j = 3;
                    break;

                case 3: // '\003'
                    waveEnemyCounts[byte0] = new byte[l];
                    for (int k1 = 0; k1 < l; k1++) {
                        waveEnemyCounts[byte0][k1] = Byte.parseByte(((String) v.elementAt(k1)).trim());
                    }

                    j = 4;
                    break;

                case 4: // '\004'
                    waveSpawnX[byte0] = new byte[l];
                    for (int l1 = 0; l1 < l; l1++) {
                        waveSpawnX[byte0][l1] = Byte.parseByte(((String) v.elementAt(l1)).trim());
                    }

                    j = 5;
                    break;

                case 5: // '\005'
                    waveSpawnY[byte0] = new byte[l];
                    for (int i2 = 0; i2 < l; i2++) {
                        waveSpawnY[byte0][i2] = Byte.parseByte(((String) v.elementAt(i2)).trim());
                    }

                    j = 6;
                    break;

                case 6: // '\006'
                    waveDelays[byte0] = new int[l];
                    for (int j2 = 0; j2 < l; j2++) {
                        waveDelays[byte0][j2] = Integer.parseInt(((String) v.elementAt(j2)).trim());
                    }

                    j = 7;
                    break;

                case 7: // '\007'
                    waveFlags[byte0] = new int[l];
                    for (int k2 = 0; k2 < l; k2++) {
                        waveFlags[byte0][k2] = Integer.parseInt(((String) v.elementAt(k2)).trim());
                    }

                    j = 0;
                    byte0++;
                    break;
            }
        }

        s = null;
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
        int i = bitsLeft;
        do {
            if (--i >= 0) {
                bitsLeft = i;
                if (repeatFlag) {
                    return repeatValue;
                }
                break;
            }
            boolean unused = false;
            i = decodeValue();
            if (i < 0) {
                i = -i;
                repeatValue = decodeValue();
                unused = true;
            }
            repeatFlag = unused;
        } while (true);
        return decodeValue();
    }

    // A char of value 63 after the bias marks a 32-bit value held in the next two chars
    private static final int decodeValue() {
        int i = decodeIndex;
        String s = decodeSource;
        int j = (short) s.charAt(i) - 63;
        if (63 == j) {
            j = (s.charAt(i + 1) << 16) + s.charAt(i + 2);
            i += 2;
        }
        decodeIndex = i + 1;
        return j;
    }

}
