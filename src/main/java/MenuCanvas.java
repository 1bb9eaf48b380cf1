/*
 * Runs the game's menu screens as a state machine kept in static fields. screenState picks which
 * screen update() handles keys for and which draw routine render() calls. setScreen builds each
 * screen's content and clears the cursor and scroll state: a trimmed array of string indices for
 * selectable lists, or wrapped text lines for scrolling pages. update consumes the menu key flags
 * set on GameCanvas, moves the cursor or scroll position, and changes screen or calls GameCanvas
 * to start or continue play. The constructor loads the menu sprites from the menu resource before
 * the first setScreen, and release drops them again.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * 
 * 	MenuCanvas implémente un Menu et interragie avec Game.
 *
 */
public final class MenuCanvas {
    
    // MENU
    protected static byte screenState;
    
    /**
     * Letters of the name being entered on state 9. setScreen creates three slots, and each holds
     * a character taken from the glyph alphabet string that update steps through.
     */
    private static char[] nameChars;  
    /**
     * Index into nameChars of the slot that up and down change. Left and right wrap it at both
     * ends.
     */
    private static int focusIndex;

    // User scores
    private static String[] savedNames;
    /**
     * savedNames and savedScores are copies of the high-score table, taken just before state 11 is
     * entered. drawScoreList reads them from listStart onward, and select on state 11 drops them.
     */
    private static int[] savedScores;

    /**
     * Index into GameCanvas.strings of the heading drawn by drawMenuHeader. A value of -1 means no
     * heading.
     */
    private static byte headerIndex;
    /**
     * On list screens, each entry is a GameCanvas.strings index. The same value is also the key
     * that update switches on after a select. It is null on text-page screens.
     */
    private static byte[] menuItems;
    
    /**
     * hintKey and footerKey are string indices of the soft-key captions drawn by drawFooterHint. A
     * negative value means nothing is drawn. drawMenuList turns a hintKey of 2 back into 10.
     */
    protected static byte hintKey;
    protected static byte footerKey;
    
    /**
     * cursorIndex is the highlighted index in menuItems. firstVisible is the first row drawn, and
     * lastVisible is the last row that fitted in the previous drawMenuList.
     */
    private static int cursorIndex = 0;
    private static int firstVisible = 0;
    private static int lastVisible;
    /**
     * Y that list rows must stay above. It is taken from drawFooterHint's return only when a hint
     * caption is drawn.
     */
    private static int listBottom;
    /**
     * Rows after firstVisible that fitted at the last draw. update uses it to place firstVisible
     * when the cursor wraps from the top to the bottom.
     */
    private static int visibleCount;
    
    /**
     * Set by key handling and by setScreen. The list, page and name-entry routines paint nothing
     * while it is false, and they clear it after painting.
     */
    protected static boolean needsRedraw = false;
    
    /**
     * Wrapped text lines for states 11 to 17. They are scrolled through listStart, or in the
     * ending through labelsY.
     */
    private static String[] labels;

    // Title scrolling
    private static String[] titleLines;
    /**
     * Current y of the ending's title lines. Phase 1 of drawEnding lowers it, and labelsY, by 2
     * each frame so that both scroll upward.
     */
    private static int titleLinesY;
    private static int labelsY;
    /**
     * First row drawn on score and text pages. listAtEnd is set by the last draw when the final
     * row was reached, and it stops update scrolling further down.
     */
    private static short listStart;
    private static boolean listAtEnd;

    // Intro images
    private static Sprite titleItem;
    /**
     * Extra y added to the title. drawIntro resets it to 0 each frame and sets it only during the
     * shake ticks.
     */
    private static int shakeOffset;
    /**
     * These four sprites share sprite set 19 and differ only in their frame, 0 to 3.
     */
    protected static Sprite logoItem;
    protected static Sprite subtitleItem;
    protected static Sprite buttonLeft;
    protected static Sprite buttonRight;

    /**
     * Waypoints for the intro slide: logoItem.left moves through itemTargetX and subtitleItem.top
     * through itemTargetY. Index 0 is the off-screen start.
     */
    private static int[] itemTargetX;
    private static int[] itemTargetY;
    /**
     * Next waypoint for each sprite. The matching velocity changes sign at each reached waypoint,
     * so the sprite bounces back and forth. animationDone is set once both sprites have passed
     * their last waypoint.
     */
    private static int xTargetIndex;
    private static int yTargetIndex;
    private static int xVelocity;
    private static int yVelocity;
    private static boolean animationDone;

    /**
     * Y that vertically centres a frame-1 tile of titleItem. The intro layout and drawTitle offset
     * from it.
     */
    private static int middleRowY;
    /**
     * GameCanvas.frameCount at construction with screen 0. Every step of drawIntro is timed as an
     * offset from it.
     */
    private static int introStartFrame;
    /**
     * Progress of drawEnding. skipRequested is set by select on states 16 and 17 and read only by
     * drawEnding.
     */
    private static int endingPhase = 0;
    private static boolean skipRequested = false;

    /**
     * Builds the menu on the given screen. reset and clearLabels run first so that no earlier list
     * state survives. introStartFrame is taken only for screen 0, whose drawIntro depends on it.
     * endingPhase and skipRequested are cleared last so that an ending sequence starts again at
     * phase 0.
     */
    public MenuCanvas(byte screen) {
        System.gc();
        reset();
        clearLabels();
        loadResources();
        if (screen == 0) {
            introStartFrame = GameCanvas.frameCount;
        }
        setScreen(screen);
        System.gc();
        endingPhase = 0;
        skipRequested = false;
    }

    /**
     * Drops the menu state, the high-score copies and all sprites, then unloads the two sprite
     * sets. Each sprite is used before being nulled, so this needs loadResources to have created
     * them.
     */
    protected static final void release() {
        System.gc();
        reset();
        clearLabels();

        nameChars = null;

        if (savedNames != null) {
            for (int i = 0; i < savedNames.length; i++) {
                savedNames[i] = null;
            }
            savedNames = null;
        }

        if (savedScores != null)
            savedScores = null;

        // Sets 20 and 19 are the set numbers that loadResources passed to
        // GameCanvas.loadSpriteSet.
        titleItem.clearSequence();
        titleItem = null;
        Sprite.unload(20);
        System.gc();

        // Intro images
        logoItem.clearSequence();
        logoItem = null;
        subtitleItem.clearSequence();
        subtitleItem = null;
        buttonLeft.clearSequence();
        buttonLeft = null;
        buttonRight.clearSequence();
        buttonRight = null;
        Sprite.unload(19);

        itemTargetX = null;
        itemTargetY = null;

        System.gc();
        Thread.yield();
        System.gc();
    }

    /**
     * Handles one round of menu key flags, clearing each flag as it is consumed so that a press
     * acts once. State 9 is handled on its own and returns. Otherwise up or down is handled and
     * returns before select is examined, so a call acts on at most one of them. Back is handled
     * and then falls through to the select check.
     */
    protected static final void update() {
        // Name entry. Left and right move between slots with wraparound; for example, right from
        // slot 2 of 3 gives (2 + 1) % 3 = 0. Up and down step the focused character through the
        // alphabet string.
        if (screenState == 9) {
            if (GameCanvas.menuKeyLeft) {
                GameCanvas.menuKeyLeft = false;
                needsRedraw = true;
                focusIndex--;
                if (focusIndex < 0)
                    focusIndex = nameChars.length - 1;
            }
            if (GameCanvas.menuKeyRight) {
                GameCanvas.menuKeyRight = false;
                needsRedraw = true;
                focusIndex++;
                focusIndex %= nameChars.length;
            }
            if (GameCanvas.menuKeyDown) {
                GameCanvas.menuKeyDown = false;
                needsRedraw = true;
                // Down moves the character one place back in the alphabet string, and stepping
                // back from the first character wraps to the last.
                int idx = "+0123456789 ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c7\u00ca\u00c2\u00db\u00d4\u00ce\u00c9\u00c1\u00da\u00d3\u00cd\u00c8\u00c0\u00d9\u00d2\u00cc\u00cb\u00c4\u00dc\u00d6\u00cf\u00d1\u00df!#%'()*,-.:?@\\\u00bf\u00a1$\u00a9/x"
                        .indexOf(nameChars[focusIndex]);
                idx--;
                // The inner switch always takes case 9, because the outer test has already
                // required that state.
                switch (screenState) {
                default:
                    break;
                case 9:
                    if (idx == -1)
                        idx = "+0123456789 ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c7\u00ca\u00c2\u00db\u00d4\u00ce\u00c9\u00c1\u00da\u00d3\u00cd\u00c8\u00c0\u00d9\u00d2\u00cc\u00cb\u00c4\u00dc\u00d6\u00cf\u00d1\u00df!#%'()*,-.:?@\\\u00bf\u00a1$\u00a9/x"
                                .length() - 1;
                    break;
                }
                nameChars[focusIndex] = "+0123456789 ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c7\u00ca\u00c2\u00db\u00d4\u00ce\u00c9\u00c1\u00da\u00d3\u00cd\u00c8\u00c0\u00d9\u00d2\u00cc\u00cb\u00c4\u00dc\u00d6\u00cf\u00d1\u00df!#%'()*,-.:?@\\\u00bf\u00a1$\u00a9/x"
                        .charAt(idx);
            }
            if (GameCanvas.menuKeyUp) {
                GameCanvas.menuKeyUp = false;
                needsRedraw = true;
                int idx = "+0123456789 ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c7\u00ca\u00c2\u00db\u00d4\u00ce\u00c9\u00c1\u00da\u00d3\u00cd\u00c8\u00c0\u00d9\u00d2\u00cc\u00cb\u00c4\u00dc\u00d6\u00cf\u00d1\u00df!#%'()*,-.:?@\\\u00bf\u00a1$\u00a9/x"
                        .indexOf(nameChars[focusIndex]);
                // Up moves one place forward, and stepping past the last character wraps to index
                // 0.
                idx++;
                switch (screenState) {
                default:
                    break;
                case 9:
                    if (idx == "+0123456789 ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c7\u00ca\u00c2\u00db\u00d4\u00ce\u00c9\u00c1\u00da\u00d3\u00cd\u00c8\u00c0\u00d9\u00d2\u00cc\u00cb\u00c4\u00dc\u00d6\u00cf\u00d1\u00df!#%'()*,-.:?@\\\u00bf\u00a1$\u00a9/x"
                            .length())
                        idx = 0;
                    break;
                }
                nameChars[focusIndex] = "+0123456789 ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c7\u00ca\u00c2\u00db\u00d4\u00ce\u00c9\u00c1\u00da\u00d3\u00cd\u00c8\u00c0\u00d9\u00d2\u00cc\u00cb\u00c4\u00dc\u00d6\u00cf\u00d1\u00df!#%'()*,-.:?@\\\u00bf\u00a1$\u00a9/x"
                        .charAt(idx);
            }
            // Confirm. The run score enters the table only if it beats the last entry. It replaces
            // that entry and then bubbles toward index 0 while it is larger than its predecessor,
            // which keeps the table descending. For example, 500,300,100 with a run of 400 becomes
            // 500,300,400 and then 500,400,300.
            if (GameCanvas.menuKeyFire || GameCanvas.menuKeySelect) {
                GameCanvas.menuKeyFire = false;
                GameCanvas.menuKeySelect = false;
                needsRedraw = true;
                switch (screenState) {
                default:
                    break;
                case 9:
                    // The test is strict, so a score equal to the last entry is not recorded.
                    if (GameCanvas.runScore > GameCanvas.highScores[GameCanvas.highScores.length - 1]) {
                        GameCanvas.highScores[GameCanvas.highScores.length - 1] = GameCanvas.runScore;
                        GameCanvas.highScoreNames[GameCanvas.highScores.length - 1] = new String(nameChars);
                        for (int i = GameCanvas.highScores.length - 1; i > 0; i--) {
                            if (GameCanvas.highScores[i] > GameCanvas.highScores[i - 1]) {
                                String tempName = GameCanvas.highScoreNames[i - 1];
                                int tempScore = GameCanvas.highScores[i - 1];
                                GameCanvas.highScoreNames[i - 1] = GameCanvas.highScoreNames[i];
                                GameCanvas.highScores[i - 1] = GameCanvas.highScores[i];
                                GameCanvas.highScoreNames[i] = tempName;
                                GameCanvas.highScores[i] = tempScore;
                            } else
                                break;
                        }
                        System.gc();
                    }
                    // The game is saved whether or not the table changed. A fresh copy of the
                    // table is then taken for state 11, as for main-menu item 44.
                    GameCanvas.saveGame();
                    savedNames = new String[GameCanvas.highScoreNames.length];
                    savedScores = new int[GameCanvas.highScoreNames.length];
                    for (int i = 0; i < GameCanvas.highScoreNames.length; i++) {
                        savedNames[i] = GameCanvas.highScoreNames[i];
                        savedScores[i] = GameCanvas.highScores[i];
                    }
                    setScreen((byte) 11);
                    SoundPlayer.queueSound(0);
                    break;
                }
            }
            return;
        }
        // On lists, up moves the cursor and scrolls firstVisible by one when the cursor passes
        // above it. From item 0 the cursor wraps to the last item with firstVisible visibleCount
        // rows above it, floored at 0; for example, 6 items with visibleCount 3 give cursor 5 and
        // firstVisible 2. On text pages, up moves listStart back one row.
        if (GameCanvas.menuKeyUp) {
            GameCanvas.menuKeyUp = false;
            needsRedraw = true;
            switch (screenState) {
            default:
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                if (cursorIndex > 0) {
                    cursorIndex--;
                    if (cursorIndex < firstVisible)
                        firstVisible--;
                } else {
                    cursorIndex = menuItems.length - 1;
                    firstVisible = cursorIndex - visibleCount;
                    if (firstVisible < 0)
                        firstVisible = 0;
                }
                break;
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                if (listStart > 0)
                    listStart--;
                break;
            }
            return;
        }
        // On lists, down moves the cursor and scrolls when it passes lastVisible as measured at
        // the last draw. From the last item it wraps to item 0. On pages, listStart advances until
        // the last draw reported listAtEnd or the last label index is reached.
        if (GameCanvas.menuKeyDown) {
            GameCanvas.menuKeyDown = false;
            needsRedraw = true;
            switch (screenState) {
            default:
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                if (cursorIndex < menuItems.length - 1) {
                    cursorIndex++;
                    if (cursorIndex > lastVisible)
                        firstVisible++;
                } else {
                    firstVisible = cursorIndex = 0;
                    lastVisible = firstVisible + visibleCount;
                }
                break;
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                if (!listAtEnd && listStart < labels.length - 1)
                    listStart++;
                break;
            }
            return;
        }
        // Back acts only on state 18, returning to state 4. Other states ignore it, and the code
        // falls on to the select check.
        if (GameCanvas.menuKeyBack) {
            GameCanvas.menuKeyBack = false;
            needsRedraw = true;
            switch (screenState) {
            default:
                break;
            case 18:
                setScreen((byte) 4);
                break;
            }
        }
        if (!GameCanvas.menuKeySelect && !GameCanvas.menuKeyFire)
            return;
        GameCanvas.menuKeySelect = false;
        GameCanvas.menuKeyFire = false;
        needsRedraw = true;
        // key is the string index of the highlighted item. It stays -1 on screens without
        // menuItems, where the cases below do not read it.
        byte key = -1;
        if (menuItems != null)
            key = menuItems[cursorIndex];
        switch (screenState) {
        default:
            break;
        // Language choice. The current strings are unloaded, items 34 to 38 map to languageIndex 1
        // to 5 (any other item gives 1), and the new strings are loaded. The game is saved so the
        // choice persists, then the main menu opens.
        case 2:
            GameCanvas.unloadStrings(false);
            switch (key) {
            default:
                GameCanvas.languageIndex = 1;
                break;
            case 34:
                GameCanvas.languageIndex = 1;
                break;
            case 35:
                GameCanvas.languageIndex = 2;
                break;
            case 36:
                GameCanvas.languageIndex = 3;
                break;
            case 37:
                GameCanvas.languageIndex = 4;
                break;
            case 38:
                GameCanvas.languageIndex = 5;
                break;
            }
            GameCanvas.loadStrings();
            GameCanvas.saveGame();
            setScreen((byte) 3);
            break;
        // Main menu. Each item opens its screen. Item 44 first copies the high-score table, which
        // drawScoreList needs before state 11 is drawn.
        case 3:
            switch (key) {
            default:
                break;
            case 39:
                setScreen((byte) 4);
                break;
            case 44: // score
                savedNames = new String[GameCanvas.highScoreNames.length];
                savedScores = new int[GameCanvas.highScoreNames.length];
                for (int i = 0; i < GameCanvas.highScoreNames.length; i++) {
                    savedNames[i] = GameCanvas.highScoreNames[i];
                    savedScores[i] = GameCanvas.highScores[i];
                }
                setScreen((byte) 11);
                listStart = 0;
                break;
            case 45:
                setScreen((byte) 5);
                break;
            case 46:
                setScreen((byte) 6);
                break;
            case 50:
                setScreen((byte) 15);
                listStart = 0;
                break;
            case 67:
                setScreen((byte) 7);
                break;
            }
            break;
        // Play menu. Item 52 asks for confirmation on state 8 when savedLives is above -1 and
        // otherwise starts a new game at once. Item 53 continues unless savedLives is -1, in which
        // case state 18 is shown instead.
        case 4:
            switch (key) {
            default:
                break;
            case 43:
                setScreen((byte) 10);
                break;
            case 52:
                if (GameCanvas.savedLives > -1)
                    setScreen((byte) 8);
                else
                    GameCanvas.startNewGame();
                break;
            case 53:
                if (GameCanvas.savedLives == -1)
                    setScreen((byte) 18);
                 else 
                    GameCanvas.continueGame();
                break;
            case 51:
                setScreen((byte) 3);
                break;
            }
            break;
        // Options. Every item except 3 reaches the saveGame after the inner switch, so each toggle
        // persists. Item 33 opens the language screen.
        case 5:
            switch (key) {
            default:
                break;
            case 33:
                setScreen((byte) 2);
                break;
            case 3:
                // This cycles soundMode 0 → 1 → 2 → 0, and other values are left unchanged. The
                // return skips the save after the switch, because each branch has already saved.
                switch (GameCanvas.soundMode) {
                default:
                    GameCanvas.saveGame();
                    break;
                case 0:
                    GameCanvas.soundMode = 1;
                    GameCanvas.saveGame();
                    break;
                case 1:
                    GameCanvas.soundMode = 2;
                    GameCanvas.saveGame();
                    break;
                case 2:
                    GameCanvas.soundMode = 0;
                    GameCanvas.saveGame();
                    break;
                }
                return;
            case 4:
                // Turning menu music on queues sound 0. Turning it off rewinds the player, which
                // stops the sound.
                GameCanvas.menuMusicOn = !GameCanvas.menuMusicOn;
                if (GameCanvas.menuMusicOn)
                    SoundPlayer.queueSound(0);
                else
                    SoundPlayer.rewind();
                break;
            case 40:
                GameCanvas.hardMode = !GameCanvas.hardMode;
                break;
            case 51:
                setScreen((byte) 3);
                break;
            }
            GameCanvas.saveGame();
            break;
        // Help menu. Items 47 to 49 open text pages 12 to 14, and item 51 returns to the main
        // menu.
        case 6:
            switch (key) {
            default:
                break;
            case 47:
                setScreen((byte) 12);
                break;
            case 48:
                setScreen((byte) 13);
                break;
            case 49:
                setScreen((byte) 14);
                break;
            case 51:
                setScreen((byte) 3);
                break;
            }
            break;
        // Exit confirmation. Item 15 calls showExitLogo, and item 16 returns to the main menu.
        case 7:
            switch (key) {
            default:
                break;
            case 15:
                GameCanvas.showExitLogo();
                break;
            case 16:
                setScreen((byte) 3);
                break;
            }
            break;
        // New-game confirmation, reached from item 52 when savedLives is above -1. Item 15 starts
        // the game, and item 16 returns to the play menu.
        case 8:
            switch (key) {
            default:
                break;
            case 15:
            	GameCanvas.startNewGame();
                break;
            case 16:
                setScreen((byte) 4);
                break;
            }
            break;
        // Level select. The level rows come first in menuItems, so row n starts level n + 1; the
        // first row starts level 1.
        case 10:
            switch (key) {
            default:
                GameCanvas.startLevel((byte) (cursorIndex + 1));
                break;
            case 51:
                setScreen((byte) 4);
                break;
            }
            break;
        // Leaving the score table frees the copies before returning to the main menu.
        case 11:
            if (savedNames != null) {
                for (int i = 0; i < savedNames.length; i++) {
                    savedNames[i] = null;
                }
            }
            savedNames = null;
            savedScores = null;
            System.gc();

            setScreen((byte) 3);
            break;
        // Help pages return to the help menu, and the about page returns to the main menu.
        case 12:
        case 13:
        case 14:
            setScreen((byte) 6);
            break;
        case 15:
            setScreen((byte) 3);
            break;
        // On the ending screens, select only records the request. drawEnding acts on it during its
        // next frame.
        case 16:
        case 17:
            skipRequested = true;
            break;
        case 18:
            GameCanvas.continueGame();
            // Score and lives are reset after continueGame. Hard mode gets 3 lives instead of 5.
            GameCanvas.runScore = 0; 
            GameCanvas.lives = 5;                
            if ( GameCanvas.hardMode ){
                GameCanvas.lives = 3; 
                 return;
            } 
            break;
        }
        return;
    }

    /**
     * Draws the current screen. States 0, 1, 16 and 17 are painted on every call. The list, page
     * and name-entry routines paint only when needsRedraw is set.
     */
    protected final void render(Graphics graphics) {
        switch (screenState) {
        case 0:
            drawIntro(graphics);
            break;
        case 1:
            // Loading screen: background, title and logo block, then a progress bar 7 pixels high.
            // The bar is centred horizontally at the y and width that drawIntro computed, and
            // filled to progressPercent.
            drawTiledBackground(graphics);
            drawTitle(graphics);

            // The clip is reset to the whole screen before the logo block and bar are drawn.
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            drawLogoBlock(graphics, 1);
            GameCanvas.drawProgressBar(graphics, (GameCanvas.screenWidth - GameCanvas.progressBarWidth) / 2, GameCanvas.progressBarY,
                    GameCanvas.progressBarWidth, 7, GameCanvas.progressPercent);

            break;
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 10:
        case 18:
            drawMenuList(graphics);
            break;
        case 9:
            drawLetterSlots(graphics);
            break;
        case 11:
            drawScoreList(graphics);
            break;
        case 12:
        case 13:
        case 14:
        case 15:
            drawLabelList(graphics);
            break;
        case 16:
        case 17:
            drawEnding(graphics);
            break;
        }
    }

    /**
     * The menu is rebuilt from scratch because reset and clearLabels drop the cursor, scroll and
     * labels. menuItems is a 20-slot scratch array, so no screen may list more than 20 items. For
     * state 10 that means GameCanvas.maxLevel can be at most 19.
     */
    protected static final void setScreen(byte screen) {
        reset();
        clearLabels();
        screenState = screen;

        // Defaults for every screen: no heading, caption 10 as hint, no footer. The cases below
        // override them.
        menuItems = new byte[20];
        int count = 0;
        headerIndex = -1;
        hintKey = 10;
        footerKey = -1;

        needsRedraw = true;

        switch (screenState) {
        default:
            break;
        case 2:
            headerIndex = 33;
            menuItems[count++] = 34;
            menuItems[count++] = 35;
            menuItems[count++] = 36;
            menuItems[count++] = 37;
            menuItems[count++] = 38;
            break;
        case 3:
            menuItems[count++] = 39;
            menuItems[count++] = 44;
            menuItems[count++] = 45;
            menuItems[count++] = 46;
            menuItems[count++] = 50;
            menuItems[count++] = 67;
            break;
        case 4:
            headerIndex = 39;
            menuItems[count++] = 52;
            // Item 53 is added only when savedLives is at least -1. Items 52, 43 and 51 are always
            // present.
            if (GameCanvas.savedLives >= -1) {
                menuItems[count++] = 53;
            }
            menuItems[count++] = 43;
            menuItems[count++] = 51;
            break;
        case 5:
            headerIndex = 45;
            menuItems[count++] = 40;
            // The two sound items appear only when sound is present, and the language item only
            // when the language is not forced. The options list therefore holds between 2 and 5
            // items.
            if (GameCanvas.soundPresent)
                menuItems[count++] = 4;
            if (GameCanvas.soundPresent)
                menuItems[count++] = 3;
            if (!GameCanvas.languageForced) 
           		menuItems[count++] = 33;
            menuItems[count++] = 51;
            break;
        case 6:
            headerIndex = 46;
            menuItems[count++] = 47;
            menuItems[count++] = 48;
            menuItems[count++] = 49;
            menuItems[count++] = 51;
            break;
        case 7:
            headerIndex = 67;
            menuItems[count++] = 15;
            menuItems[count++] = 16;
            break;
        case 8:
            headerIndex = 14;
            menuItems[count++] = 15;
            menuItems[count++] = 16;
            break;
        case 9:
            headerIndex = 44;
            // Each of the three slots starts as 'A' (0x41), with focus on the first slot.
            nameChars = new char[3];
            nameChars[0] = 0x41;
            nameChars[1] = 0x41;
            nameChars[2] = 0x41;
            cursorIndex = 0;
            focusIndex = 0;
            break;
        case 10:
            headerIndex = 43;
            // One row using string 13 per level, followed by item 51. drawMenuList appends each
            // row's number, so with maxLevel 4 the rows read 13 plus 1 to 4, then 51.
            for (int level = 0; level < GameCanvas.maxLevel; level++) {
                menuItems[count++] = 13;
            }
            menuItems[count++] = 51;
            break;
        case 11:
            headerIndex = 44;
            menuItems = null;
            // Builds one "n.~" entry per table row. After wrapping, labels.length bounds listStart
            // in update, while drawScoreList draws from savedNames and savedScores.
            StringBuffer buffer = new StringBuffer();
            for (int n = 0; n < GameCanvas.highScores.length; n++)
                buffer.append((new StringBuffer()).append(Integer.toString(n + 1)).append(".~").toString());
            labels = GameCanvas.wrapText(buffer.toString(), GameCanvas.screenWidth);
            break;
        case 12:
            headerIndex = 47;
            menuItems = null;
            // Pages 12 to 14 wrap one whole string to 10 pixels less than the screen width. They
            // show caption 51 as the hint.
            labels = GameCanvas.wrapText(GameCanvas.strings[59], GameCanvas.screenWidth - 10);
            hintKey = 51;
            break;
        case 13:
            headerIndex = 48;
            menuItems = null;
            labels = GameCanvas.wrapText(GameCanvas.strings[60], GameCanvas.screenWidth - 10);
            hintKey = 51;
            break;
        case 14:
            headerIndex = 49;
            menuItems = null;
            labels = GameCanvas.wrapText(GameCanvas.strings[61], GameCanvas.screenWidth - 10);
            hintKey = 51;
            break;
        case 15:
            headerIndex = 50;
            menuItems = null;
            // The about page joins four label and value pairs, each as label " :~" then value,
            // separated by "~~", and wraps them.
            labels = GameCanvas.wrapText((new StringBuffer()).append(GameCanvas.strings[56]).append(" :~    ").append(GameCanvas.midletVersion)
                    .append("~~").append(GameCanvas.strings[54]).append(" :~    ").append(GameCanvas.strings[55])
                    .append("~~").append(GameCanvas.strings[57]).append(" :~    ").append(GameCanvas.strings[58]).append("~~")
                    .append(GameCanvas.strings[62]).append(" :~").append(GameCanvas.strings[63]).toString(), GameCanvas.screenWidth - 10);
            hintKey = 51;
            break;
        case 16:
            menuItems = null;
            // The ending screens use titleLines for the centred message and labels for the credits
            // scrolled by drawEnding. States 16 and 17 differ only in the message string.
            titleLines = GameCanvas.wrapText(GameCanvas.strings[64], GameCanvas.screenWidth - 10);
            // titleLinesY is the vertical start that centres the title lines. With screenHeight 208, 3
            // lines and glyphHeight 15, it is (208 - 48) / 2 = 80.
            titleLinesY = (GameCanvas.screenHeight - titleLines.length * (GameCanvas.glyphHeight + 1)) / 2;
            labels = GameCanvas.wrapText((new StringBuffer()).append(GameCanvas.strings[62]).append(" :~").append(GameCanvas.strings[63]).toString(), GameCanvas.screenWidth - 10);
            break;
        case 17:
            menuItems = null;
            titleLines = GameCanvas.wrapText(GameCanvas.strings[65], GameCanvas.screenWidth - 10);
            titleLinesY = (GameCanvas.screenHeight - titleLines.length * (GameCanvas.glyphHeight + 1)) / 2;
            labels = GameCanvas.wrapText((new StringBuffer()).append(GameCanvas.strings[62]).append(" :~").append(GameCanvas.strings[63]).toString(), GameCanvas.screenWidth - 10);
            break;
        case 18:
            // A single item, 66, with caption 51 as footer. Back on this screen returns to the
            // play menu.
            menuItems[count++] = 66;
            footerKey = 51;
            break;
        }
        // The array is trimmed to the real count. visibleCount starts at the full length until
        // drawMenuList measures it.
        if (menuItems != null) {
            byte[] temp = menuItems;
            menuItems = new byte[count];
            System.arraycopy(temp, 0, menuItems, 0, count);
            temp = null;
            System.gc();
            visibleCount = menuItems.length;
        }
    }

    /**
     * Opens menu.bin through the class named in Class.forName and resets GameCanvas's read cursor
     * and entry count before loading sprite sets 19 and 20 from it. It then creates the sprites
     * and computes the intro waypoints and starting velocities. Any Throwable is swallowed, so
     * after a failure the fields assigned past the failing step keep their earlier values.
     */
    private static final void loadResources() {
        try {
            GameCanvas.dataStream = new DataInputStream(Class.forName("msmiiplay").getResourceAsStream("/menu.bin"));
            GameCanvas.readCursor = 0;
            GameCanvas.entryCount = -1;

            GameCanvas.loadSpriteSet((byte) 19, 0, false);
            logoItem = new Sprite(19);
            logoItem.frame = 0;
            subtitleItem = new Sprite(19);
            subtitleItem.frame = 1;
            buttonLeft = new Sprite(19);
            buttonLeft.frame = 2;
            buttonRight = new Sprite(19);
            buttonRight.frame = 3;

            GameCanvas.loadSpriteSet((byte) 20, 1, false);
            titleItem = new Sprite(20);
            titleItem.frame = 1;
            // For example, a screen height of 208 and a tile height of 16 give middleRowY = (208 -
            // 16) / 2 = 96.
            middleRowY = (GameCanvas.screenHeight - titleItem.getFrameHeight()) / 2;

            itemTargetX = new int[4];
            itemTargetY = new int[4];

            // Index 0 starts the logo at the right edge and the subtitle one frame width above the
            // top. The logo then goes left to 6/16, right to 9/16 and left to 8/16 of the screen
            // width. The subtitle goes down to 10/16, up to 7/16 and down to 8/16, also of the
            // width. Half the frame width is subtracted at each target.
            itemTargetX[0] = GameCanvas.screenWidth;
            itemTargetY[0] = -subtitleItem.getFrameWidth();
            itemTargetX[1] = (GameCanvas.screenWidth * 6 / 16) - (logoItem.getFrameWidth() / 2);
            itemTargetY[1] = (GameCanvas.screenWidth * 10 / 16) - (subtitleItem.getFrameWidth() / 2);
            itemTargetX[2] = (GameCanvas.screenWidth * 9 / 16) - (logoItem.getFrameWidth() / 2);
            itemTargetY[2] = (GameCanvas.screenWidth * 7 / 16) - (subtitleItem.getFrameWidth() / 2);
            itemTargetX[3] = (GameCanvas.screenWidth * 8 / 16) - (logoItem.getFrameWidth() / 2);
            itemTargetY[3] = (GameCanvas.screenWidth * 8 / 16) - (subtitleItem.getFrameWidth() / 2);

            // Each sprite moves one frame width per frame. The logo starts moving left and the
            // subtitle moves down.
            xVelocity = -logoItem.getFrameWidth();
            yVelocity = subtitleItem.getFrameWidth();

            logoItem.left = itemTargetX[0];
            subtitleItem.top = itemTargetY[0];

            xTargetIndex = 1;
            yTargetIndex = 1;
            animationDone = false;

            // The stream is closed and cleared once both sets are loaded. Later reads must open
            // their own stream.
            GameCanvas.dataStream.close();
            GameCanvas.dataStream = null;

            System.gc();
        } catch (Throwable ex) {
        }
    }

    /**
     * The intro is timed in ticks after introStartFrame. At +1 it lays out, at +5 it flashes white,
     * after +5 it draws the title, and +7..+11 shake the title. After +9 the slide runs, after +19
     * the buttons show, and after +28 it hands over to state 1. It needs the constructor to have
     * set introStartFrame.
     */
    private static final void drawIntro(Graphics graphics) {
        shakeOffset = 0;

        // At tick +1, the logo is placed just below middleRowY with the subtitle under it. The
        // buttons sit side by side, 2 pixels either side of the centre line, and the right button
        // is bottom-aligned with the left.
        if (GameCanvas.frameCount == introStartFrame + 1) {
            logoItem.top = 1 + middleRowY;
            subtitleItem.top = logoItem.top + logoItem.getFrameHeight() + 1;
            buttonLeft.left = GameCanvas.screenWidth / 2 - (buttonLeft.getFrameWidth() + 2);
            buttonLeft.top = subtitleItem.top + subtitleItem.getFrameHeight() + 2;
            buttonRight.left = GameCanvas.screenWidth / 2 + 2;
            buttonRight.top = buttonLeft.top + buttonLeft.getFrameHeight()
                    - buttonRight.getFrameHeight();
        }

        if (GameCanvas.frameCount == introStartFrame + 7)
            shakeOffset = 2;
         else if (GameCanvas.frameCount == introStartFrame + 8 || GameCanvas.frameCount == introStartFrame + 10) {
            shakeOffset = -1;
        } else if (GameCanvas.frameCount == introStartFrame + 9 || GameCanvas.frameCount == introStartFrame + 11) {
            shakeOffset = 1;
        }

        // Tick +5 paints the whole screen white in place of the tiled background.
        if (GameCanvas.frameCount == introStartFrame + 5) {
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        } else {
            drawTiledBackground(graphics);
        }
        
        if (GameCanvas.frameCount > introStartFrame + 5) {
            drawTitle(graphics);
        }
        // Each frame moves the logo by xVelocity. When the logo reaches or passes the current
        // waypoint in its direction of travel, it is snapped to the waypoint and the direction
        // reverses. For example, with width 176 and frame 40 the first target is 66 - 20 = 46:
        // 176, 136, 96, 56, 16, then it snaps to 46. The subtitle's top follows the same rule in
        // y.
        if (GameCanvas.frameCount > introStartFrame + 9) {
            if (xTargetIndex < itemTargetX.length) {
                logoItem.left += xVelocity;
                if ((xVelocity < 0 && logoItem.left <= itemTargetX[xTargetIndex])
                        || (xVelocity > 0 && logoItem.left >= itemTargetX[xTargetIndex])) {
                    logoItem.left = itemTargetX[xTargetIndex];
                    xTargetIndex++;
                    xVelocity = -xVelocity;
                }
            }
            if (yTargetIndex < itemTargetY.length) {
                subtitleItem.top += yVelocity;
                if ((yVelocity < 0 && subtitleItem.top <= itemTargetY[yTargetIndex])
                        || (yVelocity > 0 && subtitleItem.top >= itemTargetY[yTargetIndex])) {
                    subtitleItem.top = itemTargetY[yTargetIndex];
                    yTargetIndex++;
                    yVelocity = -yVelocity;
                }
            }

            if (xTargetIndex == itemTargetX.length && yTargetIndex == itemTargetY.length)
                animationDone = true;
        }

        if (GameCanvas.frameCount > introStartFrame + 9) {
            logoItem.paint(graphics);
            subtitleItem.paint(graphics);
        }

        // Only at exactly tick +19, and only if the slide has finished, the logo is centred
        // horizontally and the subtitle's top is recomputed from the screen width.
        if (animationDone && GameCanvas.frameCount == introStartFrame + 9 + 10) {
            logoItem.left = (GameCanvas.screenWidth - logoItem.getFrameWidth()) / 2;
            subtitleItem.top = (GameCanvas.screenWidth - subtitleItem.getFrameWidth()) / 2;
        }

        if (animationDone && GameCanvas.frameCount > introStartFrame + 9 + 10) {
            buttonLeft.paint(graphics);
            buttonRight.paint(graphics);
        }

        // After tick +28 with the slide finished, the progress bar is placed halfway between the
        // buttons' bottom and the screen bottom, at 60% of the width. For example, buttons ending
        // at 150 on a 208 screen give y 179. Switching to state 1 makes render show the loading
        // screen.
        if (animationDone && GameCanvas.frameCount > introStartFrame + 18 + 10) {
            int bottom = buttonLeft.top + buttonLeft.getFrameHeight();
            GameCanvas.progressBarY = bottom + (GameCanvas.screenHeight - bottom) / 2;
            GameCanvas.progressBarWidth = GameCanvas.screenWidth * 60 / 100;

            screenState = 1;
            System.gc();
        }
    }

    /**
     * Tiles frame 1 across the middle row. Frame 2 fills rows upward from above it, and frame 3
     * fills rows downward from below it. The counts add one tile so that partial tiles cover the
     * edges. For example, height 208 and tile 16 give startY 96 and 7 rows each way: upper rows at
     * 80 down to -16, lower rows at 112 to 208.
     */
    private static final void drawTiledBackground(Graphics graphics) {
        titleItem.frame = 1;
        int tileHeight = titleItem.getFrameHeight();
        int startY = (GameCanvas.screenHeight - titleItem.getFrameHeight()) / 2;
        int columns = GameCanvas.screenWidth / titleItem.getFrameWidth() + 1;
        int x1 = 0;
        titleItem.top = startY;
        for (int column = 0; column < columns; column++) {
            titleItem.left = x1;
            titleItem.paint(graphics);
            x1 += titleItem.getFrameWidth();
        }
        titleItem.frame = 2;
        int columns2 = GameCanvas.screenWidth / titleItem.getFrameWidth() + 1;
        int rows2 = startY / titleItem.getFrameHeight() + 1;
        int x2 = 0, y2 = startY - titleItem.getFrameHeight();
        for (int r = 0; r < rows2; r++) {
            titleItem.top = y2;
            for (int c = 0; c < columns2; c++) {
                titleItem.left = x2;
                titleItem.paint(graphics);
                x2 += titleItem.getFrameWidth();
            }
            y2 -= titleItem.getFrameHeight();
            x2 = 0;
        }
        titleItem.frame = 3;
        int columns3 = GameCanvas.screenWidth / titleItem.getFrameWidth() + 1;
        int rows3 = startY / titleItem.getFrameHeight() + 1;
        int x3 = 0, y3 = startY + tileHeight;
        for (int r = 0; r < rows3; r++) {
            titleItem.top = y3;
            for (int c = 0; c < columns3; c++) {
                titleItem.left = x3;
                titleItem.paint(graphics);
                x3 += titleItem.getFrameWidth();
            }
            y3 += titleItem.getFrameHeight();
            x3 = 0;
        }
    }

    /**
     * Draws frame 0 horizontally centred. Its y is computed from the spare height, the shake
     * offset and middleRowY.
     */
    private static final void drawTitle(Graphics graphics) {
        titleItem.frame = 0;
        titleItem.left = Math.abs(GameCanvas.screenWidth - titleItem.getFrameWidth()) / 2;
        // The title sits a quarter of the spare height down, moved by the intro shake offset and
        // middleRowY.
        titleItem.top = Math.abs(GameCanvas.screenHeight - titleItem.getFrameHeight()) / 4 + shakeOffset + middleRowY;
        titleItem.paint(graphics);
    }

    /**
     * Stacks the logo, subtitle and button pair from y downward with gaps of 1, 2 and 4 pixels,
     * and returns the first free y. For example, heights 30, 12 and 20 starting at y 1 give 32,
     * then 46, then 70.
     */
    private static final int drawLogoBlock(Graphics g, int y) {
        logoItem.top = y;
        logoItem.left = (GameCanvas.screenWidth - logoItem.getFrameWidth()) / 2;
        logoItem.paint(g);
        y += logoItem.getFrameHeight() + 1;

        subtitleItem.top = y;
        subtitleItem.left = (GameCanvas.screenWidth - subtitleItem.getFrameWidth()) / 2;
        subtitleItem.paint(g);
        y += subtitleItem.getFrameHeight() + 2;

        buttonLeft.left = GameCanvas.screenWidth / 2 - (buttonLeft.getFrameWidth() + 2);
        buttonLeft.top = y;
        buttonLeft.paint(g);

        buttonRight.left = GameCanvas.screenWidth / 2 + 2;
        buttonRight.top = y + buttonLeft.getFrameHeight() - buttonRight.getFrameHeight();
        buttonRight.paint(g);
        y += buttonRight.getFrameHeight() + 4;
        return y;
    }

    /**
     * The hint goes on the left and the footer on the right, unless the soft keys are swapped. The
     * return value, one pixel above the text, becomes listBottom. With screenHeight 208 and
     * glyphHeight 12, text is drawn at 194 and 193 is returned.
     */
    protected static final int drawFooterHint(Graphics g, boolean isHint) {
        // The caption sits one glyph height plus 2 above the bottom.
        int y = GameCanvas.screenHeight - (GameCanvas.glyphHeight + 2);
        int x = 2;
        byte key;
        
        if (isHint)
            key = hintKey;
        else
            key = footerKey;

        // The swap changes only the side the caption is drawn on, not which caption is chosen.
        if (GameCanvas.softkeySwap)
            isHint = !isHint;

        // On the right, the caption is right-aligned 2 pixels from the edge.
        if (!isHint)
            x = GameCanvas.screenWidth - 2 - GameCanvas.measureText(GameCanvas.strings[key]);

        GameCanvas.drawText(g, GameCanvas.strings[key], x, y, false);

        return y - 1;
    }

    /**
     * arrowsImage holds both arrows side by side, and the clip chooses which part shows. With both
     * arrows, the whole image is centred. With only up, the clip is the half-width strip at the
     * centre and the image's left half falls in it. With only down, the image is shifted left by
     * half its width so its right half falls in the same strip. For example, width 176 and
     * arrowsWidth 20 give a clip of 83 to 92, and down draws the image at 73.
     */
    private static final void drawArrows(Graphics g, boolean hasDown, boolean hasUp) {
        int x = GameCanvas.screenWidth - GameCanvas.arrowsWidth >> 1;
        
        int y = GameCanvas.screenHeight - (GameCanvas.arrowsHeight + 2);
        if (hasUp && hasDown)
            g.setClip(x, y, GameCanvas.arrowsWidth, GameCanvas.arrowsHeight);
        else if (hasUp) {
            x = GameCanvas.screenWidth >> 1;
            x -= GameCanvas.arrowsWidth >> 2;
            g.setClip(x, y, GameCanvas.arrowsWidth >> 1, GameCanvas.arrowsHeight);
        } else if (hasDown) {
            x = GameCanvas.screenWidth >> 1;
            x -= GameCanvas.arrowsWidth >> 2;
            g.setClip(x, y, GameCanvas.arrowsWidth >> 1, GameCanvas.arrowsHeight);
            x -= GameCanvas.arrowsWidth >> 1;
        }
        if (hasUp || hasDown)
            g.drawImage(GameCanvas.arrowsImage, x, y, Graphics.TOP | Graphics.LEFT);
        System.gc();
    }

    /**
     * Paints the background, the title and, if asked, the logo block. A heading, when set,
     * follows: its first wrapped line is centred over a two-pixel underline, light then black, and
     * the remaining lines are left-aligned at x 5. The soft-key captions are drawn last, and the
     * hint call updates listBottom. Returns the y where the list may start.
     */
    private static final int drawMenuHeader(Graphics g, boolean withLogo) {
        drawTiledBackground(g);
        drawTitle(g);
        int y = 1;
        if (withLogo)
            y = drawLogoBlock(g, y);
        if (headerIndex != -1) {
            String[] lines = GameCanvas.wrapText(GameCanvas.strings[headerIndex], GameCanvas.screenWidth - 10);
            GameCanvas.drawCenteredText(g, lines[0], y, false);
            y += GameCanvas.glyphHeight;
            int lineWidth = GameCanvas.measureText(lines[0]);
            int lineX = (GameCanvas.screenWidth - lineWidth) / 2 - 1;
            g.setClip(0, y, GameCanvas.screenWidth, y + 3);
            g.setColor(0xFFBB22);
            g.drawLine(lineX, y, lineX + lineWidth, y);
            y++;
            g.setColor(0);
            g.drawLine(lineX, y, lineX + lineWidth, y);
            y += 2;
            for (int b = 1; b < lines.length; b++) {
                GameCanvas.drawText(g, lines[b], 5, y, false);
                y += GameCanvas.glyphHeight;
            }
            y += GameCanvas.glyphHeight >> 1;
        }
        if (hintKey >= 0)
            listBottom = drawFooterHint(g, true);
        if (footerKey >= 0)
            drawFooterHint(g, false);
        return y;
    }

    private static final void drawMenuList(Graphics g) {
        // A hintKey of 2 is turned back to the default caption 10 and forces a repaint.
        if (hintKey == 2) {
            hintKey = 10;
            needsRedraw = true;
        }
        if (!needsRedraw)
            return;
        // Rows are drawn from firstVisible down. Items 3, 4 and 40 get their current setting
        // appended after " : ", and item 13 gets its row number. A label wider than the screen
        // minus 5 is wrapped over several centred lines.
        int y = drawMenuHeader(g, true);
        String label = "";
        for (int i = firstVisible; i < menuItems.length; i++) {
            if (menuItems[i] == -1) {
                switch (screenState) {
                default:
                    break;
                }
            } else {
                label = GameCanvas.strings[menuItems[i]];
                switch (menuItems[i]) {
                default:
                    break;
                case 3:
                    if (GameCanvas.soundPresent) {
                        label = (new StringBuffer()).append(label).append(" : ").toString();
                        switch (GameCanvas.soundMode) {
                        case 0:
                            label = (new StringBuffer()).append(label).append(GameCanvas.strings[7]).toString();
                            break;
                        case 1:
                            label = (new StringBuffer()).append(label).append(GameCanvas.strings[8]).toString();
                            break;
                        case 2:
                            label = (new StringBuffer()).append(label).append(GameCanvas.strings[9]).toString();
                            break;
                        }
                    }
                    break;
                case 4:
                    if (GameCanvas.soundPresent) {
                        String soundLabel = (new StringBuffer()).append(label).append(" : ").toString();
                        if (GameCanvas.menuMusicOn)
                            label = (new StringBuffer()).append(soundLabel).append(GameCanvas.strings[6]).toString();
                        else
                            label = (new StringBuffer()).append(soundLabel).append(GameCanvas.strings[7]).toString();
                    }
                    break;
                case 13:
                    label = (new StringBuffer()).append(label).append(" ").append(i + 1).toString();
                    break;
                case 40:
                    if (GameCanvas.hardMode)
                        label = (new StringBuffer()).append(label).append(" : ").append(GameCanvas.strings[42]).toString();
                    else
                        label = (new StringBuffer()).append(label).append(" : ").append(GameCanvas.strings[41]).toString();
                    break;
                }
            }
            boolean isSelected = false;
            if (i == cursorIndex)
                isSelected = true;
            if (GameCanvas.measureText(label) > GameCanvas.screenWidth - 5) {
                String[] lines = GameCanvas.wrapText(label, GameCanvas.screenWidth - 5);
                for (int n = 0; n < lines.length; n++) {
                    GameCanvas.drawCenteredText(g, lines[n], y, isSelected);
                    y += GameCanvas.glyphHeight + 1;
                }
            } else {
                GameCanvas.drawCenteredText(g, label, y, isSelected);
                y += GameCanvas.glyphHeight + 1;
            }
            // Drawing stops once the next row would cross listBottom, and that row index becomes
            // lastVisible. For example, with glyphHeight 12 and listBottom 193, drawing stops
            // after a row that leaves y above 181.
            if (y + GameCanvas.glyphHeight > listBottom) {
                lastVisible = i;
                visibleCount = lastVisible - firstVisible;
                break;
            }
        }
        // A lastVisible of 0 after the loop, when reset has cleared it and no row overflowed, is
        // read as all rows fitting. That removes the down arrow.
        if (lastVisible == 0)
            lastVisible = menuItems.length - 1;
        boolean hasUp = firstVisible > 0;
        drawArrows(g, lastVisible < menuItems.length - 1, hasUp);
        needsRedraw = false;
    }

    /**
     * Draws rows from listStart, with the name at x 5 and the score right-aligned 5 pixels from
     * the edge. The do-while always draws at least one row. listAtEnd is set when the last row was
     * drawn, which hides the down arrow and stops update scrolling further.
     */
    private static final void drawScoreList(Graphics g) {
        if (!needsRedraw)
            return;
        int y = drawMenuHeader(g, true);
        int i = listStart;
        listAtEnd = false;
        boolean hasUp = i > 0;
        boolean hasDown = true;
        do {
            boolean isSelected = false;

            GameCanvas.drawText(g, savedNames[i], 5, y, isSelected);
            GameCanvas.drawText(g, Integer.toString(savedScores[i]), GameCanvas.screenWidth - 5
                    - GameCanvas.measureText(Integer.toString(savedScores[i])), y, isSelected);
            y += GameCanvas.glyphHeight + 1;
        } while (++i < savedScores.length && y + GameCanvas.glyphHeight < listBottom);
        if (i == savedScores.length) {
            listAtEnd = true;
            hasDown = false;
        }
        drawArrows(g, hasDown, hasUp);
        needsRedraw = false;
    }

    /**
     * Draws the text page from listStart without the logo block, using the same stop and end rules
     * as the score list.
     */
    private static final void drawLabelList(Graphics g) {
        if (!needsRedraw)
            return;
        int y = drawMenuHeader(g, false);
        int i = listStart;
        listAtEnd = false;
        boolean hasUp = i > 0;
        boolean hasDown = true;
        do {
            GameCanvas.drawText(g, labels[i++], 5, y, false);
            y += GameCanvas.glyphHeight + 1;
        } while (i < labels.length && y + GameCanvas.glyphHeight < listBottom);
        if (i == labels.length) {
            listAtEnd = true;
            hasDown = false;
        }
        drawArrows(g, hasDown, hasUp);
        needsRedraw = false;
    }

    /**
     * Centres the row of slots between the header bottom and listBottom, and spaces the slots
     * evenly. Each slot is centred at 5 + step × (i + 1) with step = (width - 10) / (slots + 1);
     * for example, width 176 and 3 slots give 46, 87 and 128. The focused slot gets a light-blue
     * underline and a highlighted character.
     */
    private static final void drawLetterSlots(Graphics g) {
        if (!needsRedraw)
            return;
        int y = drawMenuHeader(g, true);
        y += (listBottom - (y + GameCanvas.glyphHeight)) / 2;
        int underlineY = y;
        // Characters are drawn one glyph height plus 1 above their underline.
        y = underlineY - (GameCanvas.glyphHeight + 1);
        int[] xPositions = new int[nameChars.length];
        int step = (GameCanvas.screenWidth - 10) / (nameChars.length + 1);
        for (int i = 0; i < nameChars.length; i++) {
            xPositions[i] = 5 + step * (i + 1);
        }
        for (int i = 0; i < nameChars.length; i++) {
            int lineColor;
            int lowerLineColor;
            boolean isSelected = false;
            if (focusIndex == i) {
                lineColor = 0xBBCCEE;
                lowerLineColor = 0;
                isSelected = true;
            } else {
                lineColor = 0xFFBB22;
                lowerLineColor = 0;
            }
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.setColor(lineColor);
            g.drawLine(xPositions[i] - GameCanvas.maxGlyphAdvance / 2, underlineY, xPositions[i] + GameCanvas.maxGlyphAdvance / 2, underlineY);
            g.setColor(lowerLineColor);
            g.drawLine(xPositions[i] - GameCanvas.maxGlyphAdvance / 2, underlineY + 1, xPositions[i] + GameCanvas.maxGlyphAdvance / 2,
                    underlineY + 1);
            char c = nameChars[i];
            // centre the character on its slot using its own width
            GameCanvas.drawChar(g, c,
                    xPositions[i]
                            - (GameCanvas.glyphAdvances["+0123456789 ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c7\u00ca\u00c2\u00db\u00d4\u00ce\u00c9\u00c1\u00da\u00d3\u00cd\u00c8\u00c0\u00d9\u00d2\u00cc\u00cb\u00c4\u00dc\u00d6\u00cf\u00d1\u00df!#%'()*,-.:?@\\\u00bf\u00a1$\u00a9/x"
                                    .indexOf(c)]) / 2, y, isSelected);
        }

        needsRedraw = false;
    }

    /**
     * Rewinds the sound player and sets GameCanvas.state to 5. It does not release the menu's
     * resources.
     */
    protected static final void leaveMenu() {
        SoundPlayer.rewind();
        GameCanvas.state = 5;
    }

    /**
     * Clears the list state and heading, but not hintKey or footerKey.
     */
    private static final void reset() {
        headerIndex = -1;
        menuItems = null;
        cursorIndex = 0;
        firstVisible = 0;
        lastVisible = 0;
        System.gc();
    }

    /**
     * listStart is always zeroed. titleLines and headerIndex are cleared only when labels exist.
     */
    private static final void clearLabels() {
        listStart = 0;
        if (labels == null)
            return;
        for (int i = 0; i < labels.length; i++) {
            labels[i] = null;
        }
        labels = null;
        titleLines = null;
        headerIndex = -1;
        System.gc();
    }

    /**
     * endingPhase is reset only by the constructor, so this sequence runs its phases 0 → 1 → 2
     * once per MenuCanvas. skipRequested (set on select) skips straight to phase 2.
     */
    private static final void drawEnding(Graphics graphics) {
        // Phase 0 shows the centred message until messageEnd. Phase 1 scrolls the message and
        // credits up 2 pixels per frame, with strings[17] highlighted at the bottom. Phase 2 waits
        // for messageEnd, then opens name entry if the run score beats the last table entry, and
        // otherwise the main menu.
        drawTiledBackground(graphics);
        drawTitle(graphics);

        switch (endingPhase) {
        case 0:
            if (GameCanvas.messageEnd > System.currentTimeMillis()) {
                int lineY = titleLinesY;
                for (int t = 0; t < titleLines.length; t++) {
                    GameCanvas.drawCenteredText(graphics, titleLines[t], lineY, false);
                    lineY += GameCanvas.glyphHeight + 1;
                }
                return;
            }
            // A skip is checked only once the message time has passed, so phase 0 cannot be cut
            // short.
            if (skipRequested) {
                // Putting GameCanvas.messageEnd in the past makes phase 2 leave on the next frame instead of
                // waiting.
                GameCanvas.messageEnd = System.currentTimeMillis() - 1;
                endingPhase = 2;
                return;
            }
            endingPhase = 1;
            // The credits start two glyph heights above the bottom.
            labelsY = GameCanvas.screenHeight - (GameCanvas.glyphHeight + GameCanvas.glyphHeight);
            break;
        case 1:
            if (skipRequested) {
                GameCanvas.messageEnd = System.currentTimeMillis() - 1;
                endingPhase = 2;
                return;
            }
            titleLinesY -= 2;
            int ty = titleLinesY;
            for (int t = 0; t < titleLines.length; t++) {
                GameCanvas.drawCenteredText(graphics, titleLines[t], ty, false);
                ty += GameCanvas.glyphHeight + 1;
            }
            labelsY -= 2;
            ty = labelsY;
            int idx = 0;
            // Rows are drawn only while their bottom stays above one glyph height from the bottom,
            // so credits appear one at a time as they rise.
            for (idx = 0; idx < labels.length; idx++) {
                int nextY = ty + GameCanvas.glyphHeight + 1;
                if (nextY >= GameCanvas.screenHeight - GameCanvas.glyphHeight)
                    break;

                GameCanvas.drawCenteredText(graphics, labels[idx], ty, false);
                ty = nextY;
            }
            GameCanvas.drawCenteredText(graphics, GameCanvas.strings[17], GameCanvas.screenHeight - GameCanvas.glyphHeight, true);
            // The scroll ends once every row was drawn and the last one has risen above the top.
            // It then waits one second in phase 2.
            if (idx == labels.length && ty + GameCanvas.glyphHeight < 0) {
                GameCanvas.messageEnd = System.currentTimeMillis() + 1000;
                endingPhase = 2;
                return;
            }
            break;
        case 2:
            if (GameCanvas.messageEnd < System.currentTimeMillis()) {
                // Uses the same strict comparison with the last entry as the state 9 confirm.
                if (GameCanvas.runScore > GameCanvas.highScores[GameCanvas.highScores.length - 1]) {
                    setScreen((byte) 9);
                    return;
                }
                setScreen((byte) 3);
            }
            break;
        }
    }
}
