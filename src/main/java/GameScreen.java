/*
 * Runs one level of the game as static state shared with GameCanvas. loadNextChunk builds the
 * level one step per call; initLevel then resets it; tick advances it once per frame; paint draws
 * it; release frees it. A play tick reads the key flags for the player, then updates actors,
 * shots, map blocks, effects, items and the score popup. These live in fixed Sprite pools (25
 * actors, 10 shots, 20 effects, 10 items) whose slots are switched on and off rather than
 * allocated. Positions are either screen coordinates or world coordinates offset by
 * GameCanvas.cameraX and cameraY, and shots hold both in hundredths of a pixel. The state field
 * chooses between play, the pause menu, the death prompts, the tally and the end-of-game delays.
 */
import java.io.DataInputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
    /**
     * The only generator in this class, read only through randomBelow, which turns its raw ints
     * into bounded values for every random choice made here.
     */
    private static final Random random = new Random();
    /**
     * World y of the floor line in pixels. initLevel sets it to the map's pixel height minus 26 in
     * bank 0 or minus 16 in bank 1, so a 20-row map in bank 0 gives 294. The player, actors, items
     * and several shot kinds are clamped to it or end when they reach it.
     */
    private static int groundY;
    /**
     * Pixels per tick added to the top of a falling sprite. setupHudAndMotion sets it to 6 after
     * initLevel has reset everything else.
     */
    private static int gravity;
    /**
     * Pixels the player rises on each rising tick of a jump. setupHudAndMotion sets it to 8, so
     * five rising ticks lift the player 40 px.
     */
    private static int jumpStep;
    /**
     * Start column times 16, used as a pixel x. It is also the screen x that rightward walking
     * steers the player back to, and the x where resetPlayer puts the player.
     */
    private static int playerAnchorX;
    /**
     * Start row times 16; initLevel uses it as the player's first world y.
     */
    private static int startY;
    /**
     * Tile column and row of the player start, read as the first two shorts of the map's object
     * block.
     */
    private static int playerStartX;
    private static int playerStartY;
    /**
     * Which of the two tile and background sets the level uses, 0 or 1, taken from
     * EncodedStrings.levelBanks. It indexes every per-bank table of tile id ranges, so another
     * value would fall outside them.
     */
    private static byte bankIndex;
    /**
     * Screen y at which the player's top is held while the map scrolls vertically. It is a quarter
     * of the screen height, or half in playerMode 1 outside bank 0.
     */
    private static int playerPinTop;
    /**
     * Largest cameraY: the map's pixel height minus the screen height. The camera starts there, at
     * the bottom of the map.
     */
    private static int scrollMax;
    /**
     * Map size in tiles, read from the first three bytes of mapData.
     */
    private static int mapWidth;
    private static int mapHeight;
    /**
     * mapHeight times 16.
     */
    private static int mapPixelHeight;
    /**
     * Mode 0 builds the player from sprite set 0, with crouching, melee and shot flashes. Mode 1
     * builds it from set 3 plus an aimable turret. The value comes per level from
     * EncodedStrings.levelModes, and most update and paint code branches on it.
     */
    private static int playerMode;
    /**
     * Level time in timer units: 100 in mode 0 and 150 in mode 1. timeLeft counts down from it
     * once every ten ticks.
     */
    private static int timeLimit;
    /**
     * A third of timeLimit. At or below it, the dark part of the timer bar flashes red on odd
     * frames.
     */
    private static int lowTimeThreshold;
    /**
     * Parallax offsets: the camera position halved and wrapped to one background image. They are
     * recomputed on every play tick.
     */
    private static int backgroundOffsetX;
    private static int backgroundOffsetY;
    /**
     * Both tile strips are loaded once, and loadNextChunk copies one into tileImage according to
     * bankIndex.
     */
    public static Image[] tilesetImages;
    public static Image tileImage;
    /**
     * Exclusive bounds of the tile ids that paintTiles holds back for its second pass, so those
     * tiles are drawn over sprites.
     */
    private static int foregroundTileMin;
    private static int foregroundTileMax;
    /**
     * Both backgrounds are loaded once, and initBank copies one into backgroundImage according to
     * bankIndex.
     */
    public static Image[] backgroundImages;
    public static Image backgroundImage;
    /**
     * Size of backgroundImage, used as the repeat period when the background is tiled.
     */
    private static int backgroundTileWidth;
    private static int backgroundTileHeight;
    /**
     * Tile block of the current map. Bytes 0 and 1 add up to the width, byte 2 is the height, and
     * from index 3 there is one byte per tile, row after row.
     */
    private static byte[] mapData;
    /**
     * Map pickups as parallel arrays indexed 0 to pickupCount - 1: type, tile x, tile y, and
     * whether spawnMapItems has placed it yet.
     */
    private static byte pickupCount;
    private static int[] pickupX;
    private static int[] pickupY;
    private static short[] pickupTypes;
    private static boolean[] pickupSpawned;
    /**
     * Map enemies as parallel arrays. On level 7, 14 scripted entries are appended. Each entry
     * spawns once, when its column comes near the right edge of the view.
     */
    private static int enemyCount;
    private static short[] enemyTypes;
    private static int[] enemyX;
    private static int[] enemyY;
    private static boolean[] enemySpawned;
    /**
     * One flag per wave of the current level. It stays true until activateWave starts that wave.
     */
    private static boolean[] wavePending;
    /**
     * Map blocks: a type and a tile position for each. createUnits turns them into the blocks
     * sprite array.
     */
    private static int blockCount;
    private static short[] blockTypes;
    private static int[] baseYs;
    private static int[] baseXs;
    /**
     * Player sprite. Its timer, jumpPhase, onGround and crouching fields carry the movement state
     * between updatePlayer and updateGame.
     */
    private static Sprite player;
    /**
     * Exists only in playerMode 1. paintTurret draws it over the player with a frame chosen by
     * aimDirection.
     */
    private static Sprite turret;
    /**
     * Overlays drawn next to the player on steps 1 and 2 of a shot animation. They are created
     * only in playerMode 0.
     */
    private static Sprite shotFlash;
    private static Sprite upShotFlash;
    /**
     * Fixed pools reused slot by slot: shots holds 10 projectiles, effects 20, actors 25 and
     * itemPool 10 pickups. A slot is free while its active flag is false, and nothing is allocated
     * during play.
     */
    private static Sprite[] shots;
    private static Sprite[] effects;
    private static Sprite[] actors;
    private static Sprite[] itemPool;
    /**
     * One sprite per map block, blockCount long, created by createUnits.
     */
    private static Sprite[] blocks;
    /**
     * Frame number up to which the player blinks and cannot be hurt. It is -1 after initLevel.
     */
    private static int invulnerableUntil;
    /**
     * Tile columns and rows drawn per paint: the screen size divided by 16, plus 2.
     */
    protected static int viewColumns;
    private static int viewRows;
    /**
     * Screen y of the background strip in bank 0. It moves against vertical scrolling and screen
     * shakes.
     */
    private static int backgroundY;
    /**
     * Right scroll limit for cameraX: two tiles short of the map's pixel width, minus one screen
     * width.
     */
    private static int cameraMaxX;
    /**
     * Player world x that completes the level once enough wave groups are cleared: the map's pixel
     * width minus half a screen.
     */
    private static int levelEndX;
    /**
     * frameCount of the last player shot. A new shot needs frameCount above this plus the weapon's
     * fireCooldown entry.
     */
    private static int lastShotFrame;
    /**
     * Current player weapon, 0 to 3. It is the projectile kind that is fired, the index into
     * fireCooldown, and the HUD icon frame minus one.
     */
    private static int weapon;
    /**
     * Position in EncodedStrings.spreadOffsets for the next kind 1 shot; it wraps to 0.
     */
    private static byte spreadIndex;
    /**
     * Level score, which starts from GameCanvas.runScore.
     */
    protected static int score;
    /**
     * Remaining time. Item bonuses add to it, up to timeLimit.
     */
    private static int timeLeft;
    /**
     * Shots left. Each player shot decrements it, and reaching 0 drops weapon back to 0.
     */
    private static int ammo;
    /**
     * Number of special throws. It starts at 5, and pickup kind 3 adds 3.
     */
    private static int specialShots;
    /**
     * HUD positions computed by layoutHud from the screen width.
     */
    private static int weaponPanelX;
    private static int weaponPanelY;
    private static int timerBarX;
    private static int timerBarTop;
    private static int weaponIconY;
    private static final int COLOR_HUD_SHADOW = 0xBBBBBB;
    private static final int COLOR_HUD_BORDER = 0x506070;
    private static final int COLOR_HUD_HIGHLIGHT = 0xDDDDDD;
    private static final int TIMER_BAR_INNER_WIDTH = 71;
    private static final int TIMER_BAR_H = 10;
    private static final int WEAPON_PANEL_W = 92;
    private static final int WEAPON_PANEL_H = 17;
    /**
     * Frame height of sprite set 9, recorded when a type 3 actor spawns. updateKind3 uses it as
     * the band that actor hovers in.
     */
    private static int type3FrameHeight;
    /**
     * Screen mode read by tick, paint and handleInput: 0 play, 1 pause menu, 2 tally, 4 game-over
     * delay, 5 retry prompt, 7 final delay, 8 level 7 prompt, 9 level-complete delay.
     */
    protected static int state;
    /**
     * Frame until which paintHud blinks GameCanvas.goImage, minus 20. It is set 20 frames ahead
     * when a wave group is cleared, and to -1 while any wave actor is alive.
     */
    private static int goBlinkTime;
    /**
     * Starts at 0 and is set back to 0. damagePlayer subtracts from it and treats a negative
     * result as death, so any positive damage starts the death sequence. Items are collected only
     * while it is 0.
     */
    private static int playerHealth;
    /**
     * -1 while the player is alive; 1 from the killing hit until resetPlayer or initLevel runs.
     */
    private static int deathState;
    /**
     * frameCount after which a mode 0 death calls loseLife, once its animation has ended. It is
     * set 20 frames after the killing hit.
     */
    private static int respawnTime;
    /**
     * Pixels per walking tick: 6, or 3 while crouching. updateKind1 also uses it as its vertical
     * speed.
     */
    private static int walkStep;
    /**
     * cameraX after the last rightward step. Map spawning runs only when the camera has moved past
     * it.
     */
    private static int lastScrollX;
    /**
     * Tally inputs: prisonersFreed counts freed kind 2 actors, and medals counts collected kind 6
     * items.
     */
    protected static int prisonersFreed;
    protected static byte medals;
    /**
     * When true, damagePlayer does nothing. resetPlayer, completeLevel and a dying type 3 actor
     * set it; updateGame clears it once frameCount reaches invulnerableUntil.
     */
    private static boolean invulnerable;
    /**
     * Final level score: score plus 1000 per freed prisoner plus 5000 per medal.
     */
    protected static int levelTotal;
    /**
     * cameraY and backgroundY saved when a shake starts. updateShake adds table offsets to these
     * saved values, not to the live ones.
     */
    private static int shakeBackgroundY;
    private static int shakeCameraY;
    /**
     * True from startShake until updateShake sees frameCount pass shakeEndFrame. While it is true
     * the player cannot scroll the camera downward.
     */
    private static boolean shaking = false;
    private static int shakeEndFrame;
    /**
     * Which of the three offset tables the current shake reads.
     */
    private static byte shakeKind;
    /**
     * Turret direction, 0 to 7 clockwise from up as labelled in fireTurret. initLevel sets 2,
     * which is right.
     */
    private static int aimDirection;
    /**
     * How many type 18, 19 and 20 actors have spawned. Each new one takes the next fixed position
     * in its row.
     */
    private static byte type18Spawned;
    private static byte type19Spawned;
    private static byte type20Spawned;
    /**
     * Frame on which the current type 18 firing wave started, or 0 when no wave is running.
     */
    private static int type18CycleStart;
    /**
     * Number of live type 20 actors. updateKind20 divides ten pixels of speed among them.
     */
    private static byte type20Alive;
    /**
     * Direction flag shared by all moving type 20 actors.
     */
    private static boolean type20MovingLeft;
    /**
     * Set by the first request to spawn type 21, which returns -1. The second request spawns it.
     */
    private static boolean type21Requested;
    /**
     * levelNumber - 1. It indexes the wave tables and the per-level tables in EncodedStrings.
     */
    private static byte currentLevel;
    /**
     * -1 while the camera may scroll freely, and -2 for one tick after a wave group clears. Any
     * other value is the lock position set when a wave starts; while locked, the right key no
     * longer scrolls.
     */
    private static int waveLockX;
    /**
     * Index of the wave group now running. Waves that belong to other groups cannot start.
     */
    private static byte waveGroup;
    /**
     * Queue of three ints per foreground tile from the first pass of paintTiles: x, y, and tile
     * value minus 1.
     */
    private static int[] deferredDraws;
    /**
     * Count of ints, not tiles, in deferredDraws; it grows by three for each queued tile.
     */
    private static int deferredTileCount;
    /**
     * Next entry of EncodedStrings.hintTriggerColumns, and also the offset from 21 into
     * GameCanvas.strings.
     */
    private static byte hintIndex;
    /**
     * hintShown is true while a hint is on screen. hintDeadline is the System.currentTimeMillis
     * value at which it ends.
     */
    private static boolean hintShown = false;
    private static long hintDeadline;
    /**
     * Lines of the current hint, already wrapped to the screen width.
     */
    private static String[] hintLines;
    /**
     * Cursor position in menuItems. It is reset to 0 every time the game pauses.
     */
    private static byte menuSelection = 0;
    /**
     * String index of the menu title. menuItems holds the string indexes of the entries.
     */
    private static byte menuTitle;
    private static byte[] menuItems;
    /**
     * Wall-clock time at which states 4, 7 and 9 move on.
     */
    private static long nextStateTime;
    /**
     * False until the first play tick, so paint draws nothing of a half-built level.
     */
    private static boolean initialized;
    /**
     * Working values of paintTiles, kept in fields. The first pass sets them and the second pass
     * reads deferredTileCount and the queue.
     */
    private static int firstTileX;
    private static int firstTileY;
    private static int tileOffsetX;
    private static int tileOffsetY;
    private static int startColumn;
    private static int endColumn;
    private static int startRow;
    private static int endRow;
    private static int tileValue;
    private static int tileScreenX;
    private static int tileScreenY;
    private static int tileColumn;
    private static int tileRow;
    private static int viewColumn;
    private static int viewRow;
    private static int queueIndex;
    /**
     * Current step of the tally screen, 0 to 7.
     */
    private static byte tallyStep;
    /**
     * Wall-clock start of the tally, or -1 outside it. The -1 value also gates the footer and the
     * hints.
     */
    private static long tallyStartTime;
    /**
     * Box size in border cells, a fifth of the screen size. These are fixed at class
     * initialization, so GameCanvas.screenWidth and screenHeight must already be set when the
     * class first loads. A 176x208 screen gives 35 by 41 cells.
     */
    private static final int boxCols = (GameCanvas.screenWidth << 3) / 40;
    private static final int boxRows = (GameCanvas.screenHeight << 3) / 40;
    /**
     * Row of the divider above the total, and the rows of the three tally lines at 1/6, 3/6 and
     * 5/6 of the space above it. With 41 rows these are 36, 6, 18 and 30.
     */
    private static final int dividerRow = boxRows - 5;
    private static final int scoreRow = dividerRow / 6;
    private static final int prisonerRow = (dividerRow * 3) / 6;
    private static final int medalRow = (dividerRow * 5) / 6;
    /**
     * Set to a value from 0 to 9 by loading step 14.
     */
    private static int spawnX;
    private static int spawnY;



    // Constructor
    public GameScreen() {
    	// Drops any previous level, with garbage-collection requests before and after release.
    	System.gc();
    	release();
    	System.gc();
    }


	/**
	 * Clears per-level references so the old level can be collected. The pool loops run over the
	 * full pool sizes, so a pool that is not null must be fully filled. An exception ends the
	 * method where it happened and leaves later references in place.
	 */
	protected static final void release() {
		try {
			pickupX = null;
			pickupY = null;
			pickupTypes = null;
			pickupSpawned = null;
			enemyTypes = null;
			enemyX = null;
			enemyY = null;
			enemySpawned = null;
			wavePending = null;
			blockTypes = null;
			baseYs = null;
			baseXs = null;
			tileImage = null;
			backgroundImage = null;
			mapData = null;
			deferredDraws = null;

			if (player != null) {
				player.clearSequence();
				player = null;
			}
			if (turret != null) {
				turret.clearSequence();
				turret = null;
			}
			if (shotFlash != null) {
				shotFlash.clearSequence();
				shotFlash = null;
			}
			if (upShotFlash != null) {
				upShotFlash.clearSequence();
				upShotFlash = null;
			}
			if (shots != null) {
				for (int i = 0; i < 10; i++) {
					shots[i].clearSequence();
					shots[i] = null;
				}
				shots = null;
			}
			if (effects != null) {
				for (int i = 0; i < 20; i++) {
					effects[i].clearSequence();
					effects[i] = null;
				}
				effects = null;
			}
			if (actors != null) {
				for (int i = 0; i < 25; i++) {
					actors[i].clearSequence();
					actors[i] = null;
				}
				actors = null;
			}
			if (itemPool != null) {
				for (int i = 0; i < 10; i++) {
					itemPool[i].clearSequence();
					itemPool[i] = null;
				}
				itemPool = null;
			}
			if (blocks != null) {
				// blocks is released only up to blockCount, not the array length.
				for (int i = 0; i < blockCount; i++) {
					blocks[i].clearSequence();
					blocks[i] = null;
				}
				blocks = null;
			}
			
			// Each id here is a sprite-set number that this class passes to new Sprite or select.
			Sprite.unload(0);
			Sprite.unload(1);
			Sprite.unload(2);
			Sprite.unload(3);
			Sprite.unload(4);
			Sprite.unload(5);
			Sprite.unload(15);
			Sprite.unload(16);
			Sprite.unload(6);
			Sprite.unload(7);
			Sprite.unload(17);
			Sprite.unload(21);
			Sprite.unload(23);
			Sprite.unload(22);
			Sprite.unload(8);
			Sprite.unload(9);
			Sprite.unload(10);
			Sprite.unload(24);
			Sprite.unload(11);
			Sprite.unload(13);
			Sprite.unload(12);
			Sprite.unload(27);
			Sprite.unload(28);
			Sprite.unload(29);
			Sprite.unload(30);
			Sprite.unload(31);
			Sprite.unload(32);
		} catch (Exception ex) {
		}
	}

	
		/**
		 * Loads both backgrounds at once; their indexes 0 and 1 are the two values bankIndex can
		 * take.
		 */
		public static final void loadBackgrounds() {
			backgroundImages = new Image[2];
			backgroundImages[0] = GameCanvas.loadImage("/bj.png",null);
			backgroundImages[1] = GameCanvas.loadImage("/bu.png",null);
			System.gc();
		}

		
		
		/**
		 * Loads both tile strips the same way, indexed by bankIndex.
		 */
		public static final void loadTilesets() {
			tilesetImages = new Image[2];
			tilesetImages[0] = GameCanvas.loadImage("/tj.png",null);
			tilesetImages[1] = GameCanvas.loadImage("/tu.png",null);
			System.gc();
		}



    private static final void initBank() {
        // bankIndex must be 0 or 1, the two background images loaded by drawOverlay.
        backgroundImage = backgroundImages[bankIndex];
        backgroundTileWidth = backgroundImage.getWidth();
        backgroundTileHeight = backgroundImage.getHeight();
        // The base vertical offset is screenHeight - imageHeight - 28. A 320 screen with a
        // 200-high image gives 92. The same formula restores it when cameraY is clamped to
        // scrollMax.
        backgroundY = (GameCanvas.screenHeight - backgroundTileHeight - 32) + 4;
    }


    private static final void initSprites() {
        // shotFlash and upShotFlash exist only in playerMode 0. The mode 0 shot code in updatePlayer uses
        // them.
        if (playerMode == 0) {
            shotFlash = new Sprite(1);
            upShotFlash = new Sprite(2);
        }

        // The repaint pair lets the loading screen refresh between steps; serviceRepaints blocks
        // until the pending paint has run.
        msmiiplay.game.repaint();
        msmiiplay.game.serviceRepaints();
    }

    
    /**
     * Acts on the key flags held in GameCanvas and clears each flag it uses, so one press acts
     * once. State 1 runs the pause menu and state 2 waits for fire at the end of the tally. States
     * 5 and 8 wait for select or quit, and state 9 ignores input. Any other state is play: select
     * pauses, and movement goes to updatePlayer.
     */
    private static final void handleInput() {
        switch (state) {
            case 1: {
                if(GameCanvas.playKeySelect || GameCanvas.playKeyFire){
                    GameCanvas.playKeySelect = false;
                    GameCanvas.playKeyFire = false;
                    // menuItems holds string indexes, built in initLevel. Entry 2 returns to play
                    // by setting state 0, entry 5 calls quitToMenu, and entry 3 cycles soundMode
                    // 0→1→2→0.
                    switch(menuItems[menuSelection]){
                        case 2: state = 0;
                            break;
                        case 5: GameCanvas.quitToMenu();
                            break;
                        case 3: switch(GameCanvas.soundMode){
                            case 0: GameCanvas.soundMode = 1;
                                break;
                            case 1: 
                            	GameCanvas.soundMode = 2;
                                break;
                            case 2: 
                            	GameCanvas.soundMode = 0;
                                break;
                        }
                            // The save follows any choice of entry 3, so the new soundMode is
                            // kept.
                            GameCanvas.saveGame();
                            break;
                    }
                }
                else {
                    if(GameCanvas.menuKeyUp || GameCanvas.playKeyUp){
                        // The menu cursor wraps at both ends. menuSelection is a byte, so the menu
                        // must have fewer than 128 entries.
                        menuSelection--;
                        if(menuSelection < 0){
                            menuSelection = (byte) (menuItems.length-1);
                        }
                        GameCanvas.menuKeyUp = false;
                        GameCanvas.playKeyUp = false;
                    }
                    else if (GameCanvas.menuKeyDown || GameCanvas.playKeyDown){
                        menuSelection++;
                        if(menuSelection > (menuItems.length - 1)){
                            menuSelection = 0;
                        }
                        GameCanvas.menuKeyDown = false;
                        GameCanvas.playKeyDown = false;
                    }
                }
                return;
            }
            case 2: {
                // tallyStep reaches 7 only after paintTally has shown every line. Fire pressed
                // earlier is ignored and its flag stays set.
                if (tallyStep == 7 && GameCanvas.playKeyFire) {
                    GameCanvas.playKeyFire = false;
                    // The level total is score + 1000 per freed prisoner + 5000 per medal. Score
                    // 1200, prisonersFreed 3 and medals 2 give 14200.
                    levelTotal = score + (1000 * prisonersFreed) + (5000 * medals);
                    // From level 7 on the run always ends, and gameWon is set only when
                    // GameCanvas.lives is not negative. A negative GameCanvas.lives ends the run at any
                    // level.
                    if (GameCanvas.levelNumber >= 7) {
                        if (GameCanvas.lives >= 0) {
                            GameCanvas.gameWon = true;
                        }
                        GameCanvas.endGame();
                    }
                    else if(GameCanvas.lives < 0){
                        GameCanvas.endGame();
                    }
                    else {
                        // With lives left and a level below 7, the run goes on to the next level.
                        GameCanvas.advanceLevel();
                    }
                }
                return;
            }
            case 5:
                if(GameCanvas.playKeySelect){
                    GameCanvas.playKeySelect = false;
                    resetPlayer();
                    // This break falls through to the shared prompt handling below. playKeySelect is
                    // already cleared, so acceptPrompt is not also called.
                    break;
                }
                else if(GameCanvas.playKeyQuit){
                    // Quit from the retry prompt ends the game; lives and score stay as they are.
                    GameCanvas.playKeyQuit = false;
                    GameCanvas.endGame();
                }
                break;
            // State 8 relies entirely on the shared handling after the switch: playKeySelect accepts
            // and playKeyQuit ends the level.
            case 8:
                break;
            // State 9, the level-complete delay, reads no keys at all, so their flags stay set.
            case 9:
                return;
            default: {
                // Pausing rewinds the sound and saves progress unless singleLevel is set. It then
                // opens the menu with the cursor at the top.
                if (GameCanvas.playKeySelect) {
                    // Pausing rewinds the sound first, so play starts the music again from the
                    // beginning after the menu.
                    GameCanvas.playKeySelect = false;
                    SoundPlayer.rewind();
                    if(GameCanvas.singleLevel == false){
                        GameCanvas.savedLives = GameCanvas.lives;
                        GameCanvas.savedLevel = GameCanvas.levelNumber;
                        GameCanvas.savedScore = score;
                        GameCanvas.saveGame();
                    }
                    // In state 1, tick runs only handleInput, so the world stops until entry 2
                    // sets state 0 again.
                    state = 1;
                    menuSelection = 0;
                }
                // Both player modes use the same updatePlayer; only a non-zero mode also updates
                // the turret aim.
                if(playerMode == 0){
                    updatePlayer();
                }
                else if(playerMode == 1){
                    updatePlayer();
                }
                if(playerMode != 0){
                    updateAimDirection();
                }
                return;
            }
        }
        if (GameCanvas.playKeySelect) {
            GameCanvas.playKeySelect = false;
            resetPlayer();
            return;
        }
        if (GameCanvas.playKeyQuit) {
            GameCanvas.playKeyQuit = false;
            GameCanvas.endGame();
        }
    }


    /**
     * The up-left and up-right keys move aimDirection one step along 6, 7, 0, 1, 2, which runs
     * from left through up to right. A key that would step past either end leaves the value
     * unchanged, so the turret never aims at 3, 4 or 5 through these keys.
     */
    private static final void updateAimDirection(){
        switch(playerMode){
            case 1:{
                if(GameCanvas.playKeyUpLeft){
                    GameCanvas.playKeyUpLeft = false;
                    switch(aimDirection){
                        case 0:
                            aimDirection = 7;
                            break;
                        case 7: 
                            aimDirection = 6;
                            break;
                        case 1: 
                            aimDirection = 0;
                            break;
                        case 2: 
                            aimDirection = 1;
                            break;
                    }
                }
                else if(GameCanvas.playKeyUpRight){
                    GameCanvas.playKeyUpRight = false;
                    switch(aimDirection){
                        case 0:
                            aimDirection = 1;
                            break;
                        case 7:
                            aimDirection = 0;
                            break;
                        case 1:
                            aimDirection = 2;
                            break;
                        case 6:
                            aimDirection = 7;
                            break;
                    }
                }
                break;
            }
        }
    }


    /**
     * Turns key flags into player movement, camera scroll, animation frames and shots for one
     * tick. Left moves the player across the screen. Right scrolls the camera and spawns map items
     * and actors as new ground comes into view. Any vertical offset from playerPinTop scrolls
     * cameraY. In mode 0 the fire keys first try a melee hit. Any Throwable is swallowed, so an
     * error ends this tick's input handling without notice.
     */
    private static void updatePlayer() {
    	try {
    		// While deathState holds any value other than -1, all player input is ignored.
    		if (deathState != -1) {
    			return;
    		}
    		// Up starts a jump. tryStandUp runs first, so pressing up while crouched under open
    		// space stands the player up and jumps in the same tick.
    		if (GameCanvas.playKeyUp) {
    			GameCanvas.playKeyUp = false;
    			// A jump starts only from rest (jumpPhase 0) and only when tryStandUp allows it.
    			if( (tryStandUp() && player.jumpPhase == 0 ) ){
    				player.jumpPhase = 1;
    			}
    		}
    		// Down toggles crouching in mode 0. Standing up goes through tryStandUp, so it fails
    		// under a low ceiling.
    		if (GameCanvas.playKeyDown && playerMode == 0) {
    			GameCanvas.playKeyDown = false;
    			if (player.crouching) {
    				tryStandUp();
    			}
    			else {
    				player.crouching = true;
    			}
    		}
    		// canWalk starts as the left-edge probe and is probed again for whichever direction
    		// key is handled. The value from the last key handled feeds the right-scroll code
    		// further down.
    		boolean canWalk = isFreeSpace(true);
    		if (GameCanvas.playKeyLeft) {
    			if (isStandingShotHeld()) {
    				return;
    			}
    			// Only mode 0 turns to face left; a mode 1 player moves left without changing its
    			// facing.
    			if (playerMode == 0) {
    				player.mirrored = true;
    			}
    			canWalk = isFreeSpace(true);
    			if (canWalk) {
    				// Moving left only moves the player on screen; the camera never scrolls left.
    				// A step that would pass x 0 is skipped, not shortened: left 4 with walkStep 6
    				// stays at 4.
    				final int newLeft = player.left - walkStep;
    				if (newLeft >= 0) {
    					player.left = newLeft;
    				}
    			}
    			// Against a wall, a player whose feet are sunk in a ground tile is lifted by the
    			// depth findPlayerGroundOffset reports. It is then set standing, with its jump
    			// timer and animation cleared.
    			if (!canWalk) {
    				final int feetDepth = findPlayerGroundOffset();
    				if (feetDepth != -1) {
    					player.setTop(player.top - feetDepth);
    					player.jumpPhase =  0;
    					player.timer = 0;
    					player.onGround  = true;
    					player.animation = -1;
    					player.frame = EncodedStrings.standFrameByMode[playerMode];
    				}
    			}
    		}

    		if (GameCanvas.playKeyRight) {
    			if (isStandingShotHeld()) {
    				return;
    			}
    			player.mirrored = false;
    			canWalk = isFreeSpace(false);
    			// Right scrolls the camera instead of moving the player, unless a wave has locked
    			// scrolling. The camera advances when the player is at or left of playerAnchorX,
    			// or when the camera has already reached cameraMaxX. Any scroll past cameraMaxX is
    			// turned into player movement further down.
    			if ( canWalk && ((waveLockX == -1) || (waveLockX == -2)) ){
    				if ( !(player.left > playerAnchorX) || !(GameCanvas.cameraX < cameraMaxX) ) {
    					GameCanvas.cameraX += walkStep;
    				}
    				// Map objects are scanned only when this step has moved the camera beyond any
    				// earlier point, which saves the scan while standing against a lock.
    				if (GameCanvas.cameraX > lastScrollX) {
    					spawnMapItems();
    					spawnMapActors();
    				}
    				lastScrollX = GameCanvas.cameraX;
    			}
    			// The same lift out of a ground tile as for the left key.
    			if (!canWalk) {
    				final int feetDepth = findPlayerGroundOffset();
    				if (feetDepth != -1) {
    					player.setTop(player.top - feetDepth);
    					player.jumpPhase =  0;
    					player.timer = 0;
    					player.onGround  = true;
    					player.animation = -1;
    					player.frame = EncodedStrings.standFrameByMode[playerMode];
    				}
    			}
    		}
    		int delta = 0;
    		// The player is pinned to playerPinTop and the difference goes into cameraY. Scrolling up
    		// has no limit. Scrolling down stops at scrollMax and is skipped while shaking is
    		// set.
    		if (player.top < playerPinTop) {
    			delta = -(playerPinTop - player.top);
    			player.setTop(playerPinTop);
    			GameCanvas.cameraY += delta;
    			backgroundY -= delta;
    			spawnMapItems();
    			spawnMapActors();
    		}
    		else if ((player.top > playerPinTop) && (GameCanvas.cameraY < scrollMax) && !shaking) {
    			delta = player.top - playerPinTop;
    			player.setTop(playerPinTop);
    			GameCanvas.cameraY += delta;
    			backgroundY -= delta;
    			if (GameCanvas.cameraY > scrollMax) {
    				GameCanvas.cameraY = scrollMax;
    				backgroundY = (GameCanvas.screenHeight - backgroundTileHeight - 32) + 4;
    			}
    			spawnMapItems();
    			spawnMapActors();
    		}
    		if (GameCanvas.cameraY > scrollMax) {
    			GameCanvas.cameraY = scrollMax;
    		}
    		// Actors that use gravity are shifted against the camera scroll so they keep their world
    		// position. The countdown from 25 expects all 25 actor slots to be filled.
    		if(delta != 0){
    			int idx = 25;
    			while (idx != 0) {
    				Sprite actor = actors[--idx];
    				if(actor.usesGravity){
    					actor.setTop(actor.top - delta);
    				}
    			}
    		}
    		// Follow-up for a rightward step: correcting overshoot past cameraMaxX, drifting the
    		// player toward the anchor, or walking across the screen under a wave lock.
    		if (!player.mirrored && GameCanvas.playKeyRight) {
    			int scrollLimit = cameraMaxX;
    			// Scroll beyond cameraMaxX turns into on-screen movement, clamped to the right edge.
    			// With cameraMaxX 500 and cameraX 506, cameraX returns to 500 and the player
    			// moves 6 pixels.
    			if ( (GameCanvas.cameraX > scrollLimit) && canWalk){
    				final int overshoot = GameCanvas.cameraX - scrollLimit;
    				GameCanvas.cameraX = scrollLimit;
    				player.setLeft(player.left + overshoot);
    				if (player.left > GameCanvas.screenWidth - player.getSpriteWidth()) {
    					player.setLeft(GameCanvas.screenWidth - player.getSpriteWidth());
    				}
    			}
    			else {
    				// With scrolling free, the player drifts back toward playerAnchorX. From the
    				// left, the player gains up to walkStep and the camera gives back the same
    				// amount. For example, left 93, anchor 96 and walkStep 6 put the player at 96
    				// and leave the camera 3 px further on than before the key.
    				if (waveLockX == -1) {
    					if ( (player.left < playerAnchorX ) && canWalk) {
    						final int gap = playerAnchorX - player.left;
    						if (gap < walkStep) {
    							player.setLeft(player.left + gap);
    							GameCanvas.cameraX -= gap;
    						}
    						else {
    							player.setLeft(player.left + walkStep);
    							GameCanvas.cameraX -= walkStep;
    						}
    					}
    					else if( (player.left > playerAnchorX ) && canWalk ){
    						// From the right, the camera and the player trade walkStep, so the
    						// view keeps scrolling while the player slides back toward the anchor.
    						GameCanvas.cameraX += walkStep;
    						player.setLeft(player.left - walkStep);
    					}
    				}
    				else if (canWalk) {
    					// While a wave holds the camera, or on its -2 release tick, the player
    					// walks across the screen and stops at its right edge.
    					player.setLeft(player.left + walkStep);
    					if (player.left > GameCanvas.screenWidth - player.getSpriteWidth()) {
    						player.setLeft(GameCanvas.screenWidth - player.getSpriteWidth());
    					}
    				}
    			}
    		}
    		// A crouching mode 0 player with no walk key shows crouch frame 12, unless an
    		// animation is playing.
    		if(playerMode == 0 
    				&& player.crouching && !GameCanvas.playKeyLeft && !GameCanvas.playKeyRight){
    			if(player.animation == -1)
    				player.frame = 12;
    		}
    		else if (GameCanvas.playKeyLeft) {
    			if(player.crouching){
    				// While crouching, moving only flips between frames 26 and 12. It then
    				// returns, so this update skips shots and the playKeyThrow handling.
    				if (player.frame == 26) {
    					player.frame = 12;
    					return;
    				}
    				player.frame = 26;
    				return;
    			}
    			else {
    				// Walking steps through frames 0 to 5 in mode 0 and 0 to 2 in mode 1, one per
    				// tick, then wraps to 0.
    				player.frame++;
    				if(playerMode == 0){
    					if(player.frame > 5){
    						player.frame = 0;
    					}
    				}
    				else if(playerMode == 1){
    					if(player.frame > 2){
    						player.frame = 0;
    					}
    				}
    			}
    		}
    		else if (GameCanvas.playKeyRight) {
    			if(player.crouching){
    				if (player.frame == 26) {
    					player.frame = 12;
    					return;
    				}
    				player.frame = 26;
    				return;
    			}
    			else {
    				player.frame++;
    				if(playerMode == 0){
    					if(player.frame > 5){
    						player.frame = 0;
    					}
    				}
    				else if(playerMode == 1){
    					if(player.frame > 2){
    						player.frame = 0;
    					}
    				}
    			}
    		}
    		else if (player.animation == -1 && deathState == -1) {
    			// With no walk key and no animation playing, the standing frame for the mode is
    			// shown.
    			player.frame = EncodedStrings.standFrameByMode[playerMode];
    		}
    		// Crouching skips the melee check, so a crouched mode 0 player always shoots instead.
    		if ( (GameCanvas.playKeyFire || GameCanvas.playKeyUpLeft || GameCanvas.playKeyUpRight) && (playerMode == 0) ) {
    			boolean meleeHit = false;
    			if(!player.crouching)
    			{
    				// In mode 0 and not crouching, a hit from meleeActors or meleeCrates takes
    				// over the fire keys. It plays animation 5 and skips shooting for this update.
    				if(meleeActors() != -1){
    					player.play((byte)5, EncodedStrings.knifeFrames, EncodedStrings.knifeFrames.length , false);
    					GameCanvas.playKeyFire = false;
    					GameCanvas.playKeyUpLeft = false;
    					GameCanvas.playKeyUpRight = false;
    					meleeHit = true;
    				}
    				if(meleeCrates() != -1){
    					player.play((byte)5, EncodedStrings.knifeFrames, EncodedStrings.knifeFrames.length , false);
    					GameCanvas.playKeyFire = false;
    					GameCanvas.playKeyUpLeft = false;
    					GameCanvas.playKeyUpRight = false;
    					meleeHit = true;
    				}
    				if(meleeHit){
    					return;
    				}
    			}
    		}
    		// In mode 1, fire only starts the turret animation. fireTurret spawns the shot on the
    		// animation's first step during updateGame.
    		if (GameCanvas.playKeyFire) {
    			if(playerMode == 1){
    				turret.play((byte)0, EncodedStrings.turretFireFrames, EncodedStrings.turretFireFrames.length , false);
    			}
    			else if( (playerMode == 0) && (GameCanvas.frameCount > (lastShotFrame + EncodedStrings.fireCooldown[weapon]) ) ){
    				// Cooldown check: with lastShotFrame 10 and a fireCooldown of 3, frame 14 is
    				// the first that can shoot.
    				lastShotFrame = GameCanvas.frameCount;
    				player.animation = -1;
    				// The crouch, stand or jump pose frame is set only while the shot position is
    				// measured, and then the previous frame is put back.
    				int savedFrame = player.frame;
    				shotFlash.frame = 0;
    				shotFlash.mirrored = player.mirrored;
    				if(player.crouching){
    					player.play((byte)2, EncodedStrings.crouchShotFrames, EncodedStrings.crouchShotFrames.length, false);
    					player.frame = 35;
    				}
    				else if(player.jumpPhase == 0){
    					player.play((byte)0, EncodedStrings.standShotFrames, EncodedStrings.standShotFrames.length , false);
    					player.frame = 27;
    				}
    				else {
    					player.play((byte)1, EncodedStrings.jumpShotFrames, EncodedStrings.jumpShotFrames.length , false);
    					player.frame = 31;
    				}
    				// The shot starts at the player's getX, half a flash height below getY, both
    				// measured with the pose frame selected.
    				int shotY = player.getY() + (shotFlash.getFrameHeight() / 2);
    				int shotX = player.getX();
    				// 1000 means 10 px per tick in the hundredths used by shots; facing left
    				// negates it.
    				int speedX = 1000;
    				if(player.mirrored){
    					speedX = -speedX;
    				}
    				int speedY = 0;
    				player.frame = savedFrame;
    				// weapon doubles as the projectile kind, so weapons 0 to 3 fire kinds 0 to 3.
    				// As a player shot, it costs one ammo in createProjectile.
    				spawnProjectile(weapon,shotX,shotY,speedX,speedY, true);
    			}
    		}
    		else if (playerMode == 0 && (GameCanvas.playKeyUpLeft || GameCanvas.playKeyUpRight) && tryStandUp()
    				&& GameCanvas.frameCount > (lastShotFrame + EncodedStrings.fireCooldown[weapon])) {
    			// vertical shot
    			lastShotFrame = GameCanvas.frameCount;
    			// A vertical shot clears crouching. Its Y speed of -1000 points up, since lcdui y
    			// grows downward.
    			player.crouching = false;
    			player.animation = -1;
    			int savedFrame = player.frame;
    			if(player.jumpPhase == 0){
    				player.play((byte)3, EncodedStrings.standUpShotFrames, EncodedStrings.standUpShotFrames.length , false);
    				player.frame = 29;
    			}
    			else {
    				player.play((byte)4, EncodedStrings.jumpUpShotFrames, EncodedStrings.jumpUpShotFrames.length , false);
    				player.frame = 33;
    			}
    			upShotFlash.frame = 0;
    			int shotX = player.getX();
    			int shotY = player.getY() + upShotFlash.getFrameHeight();
    			int speedX = 0;
    			int speedY = -1000;
    			player.frame = savedFrame;
    			if (player.mirrored) {
    				shotX -= 8;
    			}
    			else{
    				shotX += 3;
    			}
    			spawnProjectile(weapon,shotX,shotY,speedX,speedY, true);
    		}
    		// Everything below handles the throw key. Without that key the update ends here, and
    		// the flag is not cleared.
    		if(!GameCanvas.playKeyThrow){
    			return;
    		}
    		if(playerMode == 0){
    			// The special shot uses specialShots as a count and fires only while it is above 0. The
    			// animation and the timer reset still happen when the count is 0.
    			if(tryStandUp() && (GameCanvas.frameCount > (lastShotFrame + EncodedStrings.fireCooldown[4]) ) ){
    				lastShotFrame = GameCanvas.frameCount;
    				player.play((byte)6, EncodedStrings.grenadeThrowFrames, EncodedStrings.grenadeThrowFrames.length, false);
    				player.crouching = false;
    				int throwX;
    				int throwY;
    				int throwSpeedX;
    				// A leftward throw starts at half the sprite width and half the sprite height;
    				// a rightward throw starts at half the frame width and a third of the frame
    				// height.
    				if(player.mirrored){
    					throwX = player.left + (player.getSpriteWidth() / 2);
    					throwY = player.top + (player.getSpriteHeight() / 2);
    					throwSpeedX = -1000;
    				}
    				else {
    					throwX = player.left + (player.getFrameWidth() / 2);
    					throwY = player.top + (player.getFrameHeight() / 3);
    					throwSpeedX = 1000;
    				}
    				// -1500 throws upward at 15 px per tick. Kind 4 then gains 5.6 px per tick of
    				// downward speed each tick in updateProjectiles, capped at 10.
    				int throwSpeedY = -1500;
    				if(specialShots > 0){
    					spawnProjectile(4,throwX,throwY,throwSpeedX,throwSpeedY, true);
    					specialShots -= 1;
    				}
    			}
    		}
    		else if(playerMode == 1){
    			// In mode 1 the timer resets on every qualifying press, even when specialShots is 0 and
    			// nothing is thrown.
    			if( (GameCanvas.frameCount > ( lastShotFrame + EncodedStrings.fireCooldown[5] ) ) ){
    				lastShotFrame = GameCanvas.frameCount;
    				if(specialShots > 0){
    					player.play((byte)0, EncodedStrings.tankFireFrames, EncodedStrings.tankFireFrames.length , false);
    					// Mode 1 fires kind 10 from the player's right edge, a quarter of the way
    					// down, moving 6.66 px right and 6 px up per tick. updateProjectiles then
    					// bends its path downward.
    					spawnProjectile(10, player.left + player.getFrameWidth(), player.top + (player.getFrameHeight() / 4), 666, -600, true);
    					specialShots -= 1;
    				}
    			}
    		}
    		// playKeyThrow is cleared only when this line is reached. Every earlier return leaves it
    		// set for the next update.
    		GameCanvas.playKeyThrow = false;
    	}catch (Throwable ex) { 
    	}
    }


    // Returns how deep the sprite's feet sit in a solid tile, or -1 if it stands on none.
    private static final int findGroundOffset(Sprite sprite) {
        final int left = sprite.left;
        int edgeProbeX;
        int midProbeX;
        // Two probes sit on the bottom edge, one fifth and one half of the frame width in from the
        // left, with the first mirrored when the sprite is. A 20 px frame at left 50 probes x 54
        // and 60, or 66 and 60 when mirrored.
        if (!sprite.mirrored) {
            edgeProbeX = left + sprite.getFrameWidth() / 5;
            midProbeX = left + sprite.getFrameWidth() / 2;
        }
        else {
            edgeProbeX = left + (sprite.getFrameWidth() - sprite.getFrameWidth() / 5);
            midProbeX = left + (sprite.getFrameWidth() - sprite.getFrameWidth() / 2);
        }
        final int footY = sprite.getBottom();
        int edgeTile = tileAtPixel(edgeProbeX, footY);
        int midTile = tileAtPixel(midProbeX, footY);
        // Tile 0 is empty, and ids below solidTileLimit for the bank count as ground. Either probe
        // alone is enough.
        if ((edgeTile != 0 && edgeTile < EncodedStrings.solidTileLimit[bankIndex]) || (midTile != 0 && midTile < EncodedStrings.solidTileLimit[bankIndex])) {
            // The result is how deep the bottom edge sits inside a 16-pixel tile row. For example,
            // bottom 100 with cameraY 37 gives 137 % 16 = 9.
            return (footY + GameCanvas.cameraY) % 16;
        }
        return -1;
    }


    // Same check for the player, measured with the standing frame's width.
    private static final int findPlayerGroundOffset() {
        // Measuring with the standing frame keeps the probe points from moving as walk or shot
        // frames change width. The current frame is put back before any tile is read.
        final int left = player.left;
        final int savedFrame = player.frame;
        player.frame = EncodedStrings.standFrameByMode[playerMode];
        final int width = player.getFrameWidth();
        player.frame = savedFrame;
        int edgeProbeX;
        int midProbeX;
        if (!player.mirrored) {
            edgeProbeX = left + width / 5;
            midProbeX = left + width / 2;
        }
        else {
            edgeProbeX = left + (width - width / 5);
            midProbeX = left + (width - width / 2);
        }
        final int footY = player.getBottom();
        int edgeTile = tileAtPixel(edgeProbeX, footY);
        int midTile = tileAtPixel(midProbeX, footY);
        if ((edgeTile != 0 && edgeTile < EncodedStrings.solidTileLimit[bankIndex]) || (midTile != 0 && midTile < EncodedStrings.solidTileLimit[bankIndex])) {
            return (footY + GameCanvas.cameraY) % 16;
        }
        return -1;
    }

    
    /**
     * True only for a non-empty tile whose id is below solidTileLimit for the bank. Points off the
     * map read as tile 0 and are never blocked.
     */
    private static final boolean isBlocked(final int screenX, final int screenY) {
        final int tile = tileAtPixel(screenX, screenY);
        return (tile != 0) && (tile < EncodedStrings.solidTileLimit[bankIndex]);
    }

        
    
   private static final boolean isHitAt(final int screenX, int screenY) {
        // A point up to 15 px above the screen top is tested against the top screen row.
        if (screenY < 0 && screenY > -16) {
            screenY = 0;
        }
        final int tile = tileAtPixel(screenX, screenY);
        // Both bounds are exclusive, and tile 0 is always empty.
        return (tile != 0) && (tile > EncodedStrings.ladderTileMin[bankIndex]) && (tile < EncodedStrings.ladderTileMax[bankIndex]);
    }


    
    private static final int tileAtPixel(final int screenX, final int screenY) {
        // Screen pixels become world tiles by adding the scroll offsets and dividing by 16. For
        // example, x 40 with cameraX 100 gives column 8. Java division truncates toward zero,
        // so sums from -15 to -1 also land in tile 0.
        return getTile((screenX + GameCanvas.cameraX) / 16, (screenY + GameCanvas.cameraY) / 16);
    }



    /**
     * Advances every active shot once. A shot whose centre meets a tile in the isHitAt range is
     * ended, then per-kind motion and frame changes apply, then hitLeft and hitTop are added to
     * the world position. A shot that is fully off screen is deactivated. For shots, hitLeft and
     * hitTop are velocities, and hitFlags is a counter or a spawn frame.
     */
    private static final void updateProjectiles() {
        // Walks the fixed pool of ten slots from last to first, so shots must hold at least ten
        // entries.
        for (int i = 10; i != 0; ) {
            Sprite shot = shots[--i];
            int left = 0;
            int top = 0;
            if (shot.active) {

                // left and top are kept in hundredths; dividing by 100 gives screen pixels for the
                // tile probe.
                left = shot.left / 100;
                top = shot.top / 100;
                int centerX = left + shot.getFrameWidth() / 2;
                int centerY = top + shot.getFrameHeight() / 2;

                if (isHitAt(centerX, centerY)) {

                    shot.active = false;

                    // The impact effect depends on kind; kinds not listed end without an effect.
                    // The per-kind switch below still runs for a shot that was just ended, and for
                    // kind 4 it sets active back to true.
                    switch (shot.kind) {
                        case 0:
                        case 1:
                        case 6:
                        case 13:
                        case 9:
                        case 11:
                        case 14:
                        case 12:
                        case 18:
                            spawnEffect((byte) 6, left, top, true);
                            break;
                        case 2:
                        case 10:
                            spawnEffect((byte) 0, left, top, true);
                            break;
                    }
                }
                switch (shot.kind) {
                    // Kind 10: once more than 2 frames have passed since hitFlags, it slows
                    // sideways by 1 px per tick down to 3.33 and speeds downward by 3.33 up to 10,
                    // and its frame advances up to 5. From 666 and -600 the first such step gives
                    // 566 and -267. It bursts 24 px above the screen bottom.
                    case 10:
                        if (GameCanvas.frameCount - shot.hitFlags > 2) {
                            shot.hitFlags = GameCanvas.frameCount;

                            shot.hitLeft -= 100;
                            shot.hitTop += 333;
                            if (shot.hitLeft < 333) shot.hitLeft = 333;
                            if (shot.hitTop > 1000) shot.hitTop = 1000;
                            if (shot.frame < 5) {
                                shot.frame++;
                            }
                        }
                        if (top + shot.getFrameHeight() >= GameCanvas.screenHeight - 24) {
                            spawnEffect((byte) 0, left, top, true);
                            shot.active = false;
                        }
                        break;

                    // Kind 4 falls with gravity of 5.6 px per tick added each tick, capped at 10,
                    // while its sideways speed decays by 1 px per tick toward 0. Its first landing
                    // on the floor line bounces it up at 10 px per tick with a fresh sideways
                    // 6.66; the second landing explodes it. A wall tile explodes it while it still
                    // moves sideways.
                    case 4:
                        shot.active = true;
                        shot.nextFrame();


                        // The tile is sampled under the left end of the bottom edge.
                        int footX = left;
                        int footY = top + shot.getSpriteHeight();

                        int footTile = tileAtPixel(footX, footY);

                        // Landing on a tile whose id lies strictly between the two table bounds
                        // for the current bankIndex ends it, but only while it still moves
                        // sideways.
                        if ((footTile > EncodedStrings.wallTileMin[bankIndex] && footTile < EncodedStrings.wallTileMax[bankIndex]) && shot.hitLeft != 0) {

                            spawnEffect((byte) 0, footX - effects[0].getSpriteWidth() / 2, footY - effects[0].getSpriteHeight(), true);

                            shot.active = false;
                        } else if ((shot.worldY / 100 + shot.getFrameHeight()) >= groundY && shot.hitTop > 0) {
                            if (shot.hitFlags > 0) {
                                spawnEffect((byte) 0, footX - effects[0].getSpriteWidth() / 2, footY - effects[0].getSpriteHeight(), true);
                                shot.active = false;
                            } else {
                                shot.hitTop = -1000;
                                shot.hitFlags++;
                                if (!shot.mirrored)
                                    shot.hitLeft = 666;
                                else
                                    shot.hitLeft = -666;
                            }

                        }
                        shot.hitTop += eightyPercent(700);
                        if (shot.hitTop > 1000) {
                            shot.hitTop = 1000;
                        }
                        if (shot.hitLeft > 0) {
                            shot.hitLeft -= 100;
                            if (shot.hitLeft < 0) shot.hitLeft = 0;
                        } else if (shot.hitLeft < 0) {
                            shot.hitLeft += 100;
                            if (shot.hitLeft > 0) shot.hitLeft = 0;
                        }
                        break;

                    // Kind 5 gains 4.8 px per tick of downward speed each tick, capped at 10, and
                    // bursts without damage once its bottom reaches 32 px above the screen bottom
                    // while falling.
                    case 5:
                        shot.nextFrame();
                        shot.hitTop += eightyPercent(600);

                        if (shot.hitTop > 1000) {
                            shot.hitTop = 1000;
                        }

                        int centerFootX_s5 = left;
                        int centerFootY_s5 = top + shot.getSpriteHeight();

                        if (centerFootY_s5 >= GameCanvas.screenHeight - 32 && shot.hitTop > 0) {
                            spawnEffect((byte) 0, centerFootX_s5 - effects[0].getSpriteWidth() / 2, centerFootY_s5 - effects[0].getSpriteHeight(), false);
                            shot.active = false;
                        }
                        break;
                    // Kind 2 counts its ticks in hitFlags. On ticks 4 and 5 it speeds up by 3.33
                    // px per tick in its direction of travel, or upward if it moves vertically.
                    // Every other frame it leaves an effect 5 trail, and an unmirrored horizontal
                    // shot adds one more at tick 4.
                    case 2:

                        shot.hitFlags++;
                        if (shot.hitFlags > 3 && shot.hitFlags < 6) {

                            if (shot.hitLeft == 0) {
                                shot.hitTop -= 333;
                            } else {
                                if (shot.mirrored) {
                                    shot.hitLeft -= 333;
                                } else {
                                    shot.hitLeft += 333;
                                    if (shot.hitFlags == 4) {
                                        spawnEffect((byte) 5, left, top, true);
                                    }
                                }
                            }

                        }

                        // Frames swap every two ticks, between the horizontal and vertical pairs
                        // chosen by whether the shot moves sideways.
                        if (shot.hitLeft != 0) {
                            if (GameCanvas.frameCount % 4 < 2) {
                                shot.frame = EncodedStrings.horizontalProjectileFrames[0];
                            } else {
                                shot.frame = EncodedStrings.horizontalProjectileFrames[1];
                            }
                        } else {
                            if (GameCanvas.frameCount % 4 < 2) {
                                shot.frame = EncodedStrings.verticalProjectileFrames[0];
                            } else {
                                shot.frame = EncodedStrings.verticalProjectileFrames[1];
                            }
                        }
                        if (GameCanvas.frameCount % 2 == 0) {
                            spawnEffect((byte) 5, left - shot.getFrameWidth() / 2, top, true);
                        }
                        break;
                    // These kinds only flicker between two frames; their motion is the plain
                    // velocity added below.
                    case 6:
                    case 9:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                        if (GameCanvas.frameCount % 4 < 2) {
                            shot.frame = EncodedStrings.projectile6Frames[0];
                        } else {
                            shot.frame = EncodedStrings.projectile6Frames[1];
                        }
                        break;
                    // Kind 7 bobs: 1 px down for two ticks, then 1 px up for two, with no net
                    // drift.
                    case 7:
                        shot.select(16);
                        if (GameCanvas.frameCount % 4 < 2) {
                            shot.setWorldY(shot.worldY + 100);
                            shot.frame = EncodedStrings.projectile7Frames[0];
                        } else {
                            shot.setWorldY(shot.worldY - 100);
                            shot.frame = EncodedStrings.projectile7Frames[1];
                        }
                        break;
                    // Kind 3 is spawned as two parts, with the part number in timer. A horizontal
                    // part also climbs each tick, by 0.96 or 1.6 px depending on its part and
                    // direction, so the two drift apart. Part 0 ends once more than 3 frames old,
                    // counted from the spawn frame in hitFlags. Part 1 switches to the end frame
                    // after 4 frames and ends after 6.
                    case 3:

                        if (shot.hitLeft != 0) {

                            if (shot.timer == 1) {
                                if (shot.hitLeft < 0) {
                                    shot.setWorldY(shot.worldY - eightyPercent(120));
                                } else {
                                    shot.setWorldY(shot.worldY - eightyPercent(200));
                                }

                            } else {
                                if (shot.hitLeft < 0) {
                                    shot.setWorldY(shot.worldY - eightyPercent(200));
                                } else {
                                    shot.setWorldY(shot.worldY - eightyPercent(120));
                                }
                            }

                        }
                        shot.select(16);
                        if (shot.frame == EncodedStrings.projectile3EndFrames[0] || shot.frame == EncodedStrings.projectile3EndFrames[1]) {
                            if (GameCanvas.frameCount % 2 == 0) {
                                shot.frame = EncodedStrings.projectile3EndFrames[0];
                            } else {
                                shot.frame = EncodedStrings.projectile3EndFrames[1];
                            }
                        } else {
                            if (GameCanvas.frameCount % 2 == 0) {
                                shot.frame = EncodedStrings.projectile3Frames[0];
                            } else {
                                shot.frame = EncodedStrings.projectile3Frames[1];
                            }
                        }

                        if (shot.timer == 0 && GameCanvas.frameCount - shot.hitFlags > 3) {
                            shot.active = false;
                        } else if (shot.timer == 1 && GameCanvas.frameCount - shot.hitFlags > 4) {
                            shot.frame = EncodedStrings.projectile3EndFrames[0];
                        } else if (GameCanvas.frameCount - shot.hitFlags > 5) {
                            shot.active = false;
                        }
                        if (GameCanvas.frameCount - shot.hitFlags > 6) {
                            shot.active = false;
                        }

                        break;
                    // Kind 8 ends in a blast, which hurts no actors, once its centre passes the
                    // floor line.
                    case 8:
                        shot.nextFrame();
                        if (shot.worldY / 100 + shot.getFrameHeight() / 2 > groundY) {
                            shot.active = false;

                            spawnEffect((byte) 0, left, top, false);
                        }
                        break;
                    // Kind 15 steers vertically toward the player's height, changing its vertical
                    // speed by 1 px per tick up to 2.5 either way.
                    case 15:
                        shot.nextFrame();
                        if (top > player.top + player.getFrameHeight()) {
                            shot.hitTop -= 100;
                            if (shot.hitTop < -250) {
                                shot.hitTop = -250;
                            }
                        } else if (top < player.top) {
                            shot.hitTop += 100;
                            if (shot.hitTop > 250) {
                                shot.hitTop = 250;
                            }
                        }

                        break;

                }
                // Speeds are in hundredths of a pixel per tick, as are worldX and worldY. The
                // screen position is the world position minus the scroll, which is kept in whole
                // pixels, hence the times 100. Example: worldX 52000 with cameraX 400 gives
                // left 12000, which is 120 px on screen.
                shot.worldX += shot.hitLeft;
                shot.worldY += shot.hitTop;

                shot.left = shot.worldX - GameCanvas.cameraX * 100;
                shot.top = shot.worldY - GameCanvas.cameraY * 100;

                left = shot.left / 100;
                top = shot.top / 100;
                // A shot is kept while any part of its frame overlaps the screen.
                if (!(left >= -shot.getFrameWidth() && left <= GameCanvas.screenWidth &&
                        top >= -shot.getFrameHeight() && top <= GameCanvas.screenHeight)) {
                    shot.active = false;
                }
            }
        }
    }


    /**
     * Called on each updateGame tick in mode 1. It turns the turret animation started by the fire
     * key into a kind 18 shot in the aimed direction.
     */
    private static final void fireTurret() {
        // Runs only while the turret animation plays and sits on its first sequence step.
        if (turret.animation != -1 && turret.sequenceIndex == 0) {
            int saveFrame = turret.frame;

            int shotY = player.getY();
            int shotX = player.getX();
            int speedX = 0;
            int speedY = 0;


            // Each direction offsets the spawn point from the player by fractions of the turret
            // frame. It sets a speed of 10 px per tick on each moving axis. An aimDirection
            // outside 0 to 7 spawns at the player with no speed.
            switch (aimDirection) {
                case 0: // top
                    shotX += turret.getFrameWidth() / 4;
                    speedY = -1000;
                    break;
                case 1: // top right
                    shotX += turret.getFrameWidth() * 3 / 2;
                    shotY += turret.getFrameHeight() / 2;
                    speedX = 1000;
                    speedY = -1000;
                    break;
                case 2: // right
                    shotX += turret.getFrameWidth() * 3 / 2;
                    shotY += turret.getFrameHeight() * 5 / 2;
                    speedX = 1000;
                    break;
                case 3: // bottom right
                    shotX += turret.getFrameWidth() / 2;
                    shotY += turret.getFrameHeight() + turret.getFrameHeight() / 1;
                    speedX = 1000;
                    speedY = 1000;
                    break;
                case 4: // bottom
                    shotY += turret.getFrameHeight() * 5 / 2;
                    speedY = 1000;
                    break;
                case 5: // bottom left
                    shotX -= turret.getFrameWidth() / 2;
                    shotY += turret.getFrameHeight() + turret.getFrameHeight() / 1;
                    speedX = -1000;
                    speedY = 1000;
                    break;
                case 6: //left
                    shotX -= turret.getFrameWidth() / 4;
                    shotY += turret.getFrameHeight() * 5 / 2;
                    speedX = -1000;
                    break;
                case 7: //top left
                    shotX -= turret.getFrameWidth() / 2;
                    shotY += turret.getFrameHeight() * 3 / 4;
                    speedX = -1000;
                    speedY = -1000;
                    break;
            }
            // Kind 18 is the turret shot; it is a player shot, so it also costs ammo.
            if (playerMode == 1) {
                spawnProjectile(18, shotX, shotY, speedX, speedY, true);
            }
            // The turret frame is put back so that placing the projectile leaves it as it was.
            turret.frame = saveFrame;
        }
    }


    /**
     * Player physics and status for one tick. It ends invulnerability, sets walkStep, plays out a
     * death, runs the jump timer, lands the player on the floor line or a ground tile, applies
     * gravity, checks hits from enemy shots and advances the level hints.
     */
    private static final void updateGame() {

        // invulnerableUntil holds the frame until which the player stays invulnerable; paintPlayer reads it the same
        // way for blinking.
        if (GameCanvas.frameCount >= invulnerableUntil) invulnerable = false;

        if (playerMode == 1 || playerMode == 0) {
            if (playerMode == 1) {
                fireTurret();
            }
            // walkStep follows the crouch state every tick, so crouching halves the walk speed at
            // once.
            if (player.crouching) {
                walkStep = 3;
            } else {
                walkStep = 6;
            }
            if (deathState != -1) {
                if (playerMode == 0) {

                    // While the death animation plays, frame 23 moves the player 2 px left and 8
                    // px up per tick, and frame 24 moves it 1 px left and 5 px up. Frame 25 sinks
                    // it 1 px while jumpPhase is not zero.
                    if (player.animation != -1) {
                        if (player.frame == 23) {
                            player.setLeft(player.left - 2);
                            player.setTop(player.top - 8);
                        } else if (player.frame == 24) {
                            player.setLeft(player.left - 1);
                            player.setTop(player.top - 5);
                        } else if (player.frame == 25) {
                            if (player.jumpPhase != 0) {
                                player.setLeft(player.left);
                                player.setTop(player.top + 1);
                            }
                        }
                    } else {
                        // Once the animation ends, it waits for respawnTime and then changes state.
                        // The return skips all movement during this sequence.
                        if (GameCanvas.frameCount > respawnTime) {
                            loseLife();
                        }
                        return;
                    }
                } else if (playerMode == 1) {
                    // A mode 1 death shows frame 0 and times its effects from player.offsetY,
                    // which damagePlayer set to the frame of the hit.
                    player.frame = 0;
                    // offsetY holds the frame the sequence began on, and sinceDeath counts the frames
                    // since. Sparks run until 9, then explosions until 14, then both until 18.
                    // After that come five spawnBurst calls per tick up to 20, then a gap, then
                    // the state change at 28.
                    int sinceDeath = GameCanvas.frameCount - player.offsetY;
                    if (sinceDeath < 9) {
                        spawnEffect((byte) 5, player.left + randomBelow(player.getFrameWidth() / 2), player.top + randomBelow(player.getFrameHeight() / 2), false);
                    } else if (sinceDeath < 14) {
                        spawnEffect((byte) 0, player.left + randomBelow(player.getFrameWidth() / 2), player.top + randomBelow(player.getFrameHeight() / 2), false);
                    } else if (sinceDeath < 18) {
                        spawnEffect((byte) 0, player.left + randomBelow(player.getFrameWidth() / 2), player.top + randomBelow(player.getFrameHeight() / 2), false);
                        spawnEffect((byte) 5, player.left + randomBelow(player.getFrameWidth() / 2), player.top + randomBelow(player.getFrameHeight() / 2), false);
                    } else if (sinceDeath < 20) {
                        for (int i = 0; i < 5; i++) {
                            spawnBurst(player.left + randomBelow(player.getFrameWidth()), player.top + randomBelow(player.getFrameHeight()));
                        }
                    } else if (sinceDeath >= 28) {
                        loseLife();
                        return;
                    }
                    // At frame 18 the sound stops, the screen shake starts, and player and turret are
                    // hidden while the effects go on.
                    if (sinceDeath == 18) {
                        SoundPlayer.queueSound(1);
                        startShake((byte) 0);
                        player.drawable = false;
                        turret.drawable = false;
                    }
                }
            }
            // A player not jumping and not on the ground is put into the fall via setSpeed 3.
            if (player.jumpPhase == 0) {
                if (!player.onGround) {
                    setSpeed(player, (byte) 3);
                }
            } else {
                if (playerMode == 0) {
                    player.frame = 6;
                } else if (playerMode == 1) {
                    player.frame = 3;
                    player.onGround = false;
                }

                byte jumpTick = player.timer;

                // timer drives the jump. Ticks up to 4 rise by jumpStep each, tick 5 is the apex
                // at speed 2, and later ticks fall at speed 3. A blocked rise jumps straight to
                // the apex.
                if (jumpTick > 2 && jumpTick < 9) {
                    if (playerMode == 0) {
                        player.frame = 7;
                    } else if (playerMode == 1) {
                        player.frame = 4;
                    }
                }
                if (jumpTick > 5) {
                    player.jumpPhase = 3;
                } else if (jumpTick > 4) {
                    player.jumpPhase = 2;
                } else {
                    player.jumpPhase = 1;
                    if (canRise(player.mirrored)) {
                        player.setTop(player.top - jumpStep);
                    } else {
                        player.timer = 4;
                        player.jumpPhase = 2;
                    }
                }
                // timer advances on every jumping tick; landing or a blocked rise resets it.
                player.timer++;
            }
            // Animation 7 is the death animation started by damagePlayer. While it plays the tile
            // probe is ignored, so a dying player stops only at the floor line.
            int groundDepth = findPlayerGroundOffset();
            if (playerMode == 0) {
                if (player.animation == 7) {
                    groundDepth = -1;
                }
            }
            // The floor line is the last resort: the player is snapped onto it whatever tiles say.
            if (player.getWorldBottom() >= groundY) {

                player.setWorldY(groundY - player.getSpriteHeight());
                // Only the first tick on the floor after a jump or fall counts as a landing and
                // spawns effects.
                if (player.jumpPhase > 0) {
                    player.jumpPhase = 0;
                    player.timer = 0;
                    int effectX = player.left;
                    if (player.mirrored) effectX += player.getFrameWidth() / 2;
                    // Landing effects show only for bankIndex 0. Mode 1 spawns four of them, a
                    // quarter frame width apart.
                    if (bankIndex == 0) {
                        if (playerMode == 0) {
                            // The dust effect sits 8 px above the floor line on screen and then
                            // plays landingEffectFrames as animation 4.
                            int effectSlot = spawnEffect((byte) 3, effectX, groundY - GameCanvas.cameraY - 8, false);

                            if (effectSlot != -1) effects[effectSlot].play((byte) 4, EncodedStrings.landingEffectFrames, EncodedStrings.landingEffectFrames.length, false);
                        } else if (playerMode == 1) {
                            int effectOffset = 0;
                            for (int i = 0; i < 4; i++) {
                                int effectSlot = spawnEffect((byte) 3, effectX + effectOffset, groundY - GameCanvas.cameraY - 8, false);

                                if (effectSlot != -1) effects[effectSlot].play((byte) 4, EncodedStrings.landingEffectFrames, EncodedStrings.landingEffectFrames.length, false);
                                effectOffset += player.getFrameWidth() / 4;
                            }

                        }
                    }
                    // The standing frame is restored after landing only while the player is alive,
                    // so a death animation is not cut short.
                    if (deathState == -1) {
                        player.animation = -1;
                        player.frame = EncodedStrings.standFrameByMode[playerMode];
                    }
                }
                player.onGround = true;
            } else {
                // Walking off an edge starts a fall: phase 3 with timer 8 skips the rising part of
                // the jump.
                if (groundDepth == -1 && player.jumpPhase == 0) {
                    player.jumpPhase = 3;
                    player.timer = 8;
                } else if (groundDepth == -1 && player.jumpPhase != 1) {
                    // Gravity applies in the apex and falling phases only; the rising phase moves
                    // by jumpStep instead.
                    if (player.getWorldBottom() < groundY) {
                        player.setTop(player.top + gravity);
                    }
                }
            }

            // A second probe after the move pulls sunken feet up onto the tile top and lands the
            // player. It is skipped while rising, so the player can pass up through ground tiles.
            int sinkDepth = findPlayerGroundOffset();
            if (sinkDepth != -1 && player.jumpPhase != 1) {
                player.setTop(player.top - sinkDepth);
                player.jumpPhase = 0;
                player.timer = 0;
                player.onGround = true;
            }
        }
        // Target kind 0 accepts enemy shots (flipMode 1). The damage comes from the hitting shot's
        // kind, and findContact has already removed the shot.
        int shotIndex = findContact(player, 0);
        if (shotIndex != -1) {
            damagePlayer(EncodedStrings.hitDamage[shots[shotIndex].kind]);
        }

        // show the next hint once the player passes its trigger position
        if (currentLevel == 0 && hintIndex < EncodedStrings.hintTriggerColumns.length - 1) {
            // Trigger positions are in 16 px tiles: a table value of 10 fires once cameraX plus
            // player.left reaches 160. At most one hint advances per tick. Level 0 stops one entry
            // short of the table end, while level 3 uses every entry, so strings must reach index
            // 21 plus the last hintIndex used.
            if (GameCanvas.cameraX + player.left >= EncodedStrings.hintTriggerColumns[hintIndex] << 4) {
                // The hint text is wrapped 2 px narrower than the screen and held for three
                // seconds.
                String hint = GameCanvas.strings[21 + hintIndex];
                hintLines = GameCanvas.wrapText(hint, GameCanvas.screenWidth - 2);
                hintShown = true;
                hintDeadline = System.currentTimeMillis() + 3000;
                hintIndex++;
            }
        } else if (currentLevel == 3 && hintIndex < EncodedStrings.hintTriggerColumns.length) {
            if (GameCanvas.cameraX + player.left >= EncodedStrings.hintTriggerColumns[hintIndex] << 4) {
                String hint = GameCanvas.strings[21 + hintIndex];
                hintLines = GameCanvas.wrapText(hint, GameCanvas.screenWidth - 2);
                hintShown = true;
                hintDeadline = System.currentTimeMillis() + 3000;
                hintIndex++;
            }
        }
    }



    /**
     * Advances the level by one tick according to state. Any Throwable is swallowed, so a failing
     * step ends that tick without notice.
     */
    protected static final void tick() {
        try {
        switch (state) {
            // In the menu and the tally only input is read; nothing in the world moves.
            case 1:
            case 2:
                handleInput();
                break;
            case 0:

                // The order inside a game tick matters: input and the player move first, then
                // projectiles, enemies, bullets and effects, and the screen shake is updated last.
                activateWave();

                updateWaveGroups();

                handleInput();

                updateGame();

                runActors();

                updateProjectiles();

                resolveBullets();

                updateUnits();

                updateEffects();

                updateItems();

                updateScorePopup();

                // The background scrolls at half speed and wraps per tile. For example, cameraX
                // 100 with backgroundTileWidth 32 gives -(50 % 32) = -18. backgroundTileWidth and screenHeight must be
                // non-zero.
                backgroundOffsetX = -(GameCanvas.cameraX / 2 % backgroundTileWidth);
                backgroundOffsetY = -(GameCanvas.cameraY / 2 % GameCanvas.screenHeight);
                player.nextFrame();

                updateShake();

                // move on once the player has passed levelEndX with the level's required count
                if (player.worldX >= levelEndX && waveGroup >= GameCanvas.waveCounts[currentLevel]) {
                    // Level 0 also needs medals equal to 1. Until every condition holds,
                    // this is checked again each tick.
                    if (currentLevel > 0 || (currentLevel == 0 && medals == 1)) {
                        completeLevel();
                    }
                }

                // From the first play tick on, paint is allowed to draw.
                initialized = true;
                // loadPhase counts down from 2, the value initLevel sets, to 0 over the first play
                // ticks.
                if (0 != GameCanvas.loadPhase) GameCanvas.loadPhase--;
                // The level timer runs down by one every ten ticks (about a second) and stops at 0.
                if (timeLeft > 0 && GameCanvas.frameCount % 10 == 0) timeLeft--;
                // A value of -2 in waveLockX lasts exactly one game tick before it becomes -1.
                if (waveLockX == -2) {
                    waveLockX = -1;
                }
                break;
            // Game-over delay: after the three seconds set by loseLife, the bonus total is
            // computed and the game ends.
            case 4:
                if (nextStateTime <= System.currentTimeMillis()) {
                    // Example: score 2500, prisonersFreed 3 and medals 1 give 2500 + 3000 + 5000
                    // = 10500.
                    levelTotal = score + 1000 * prisonersFreed + 5000 * medals;
                    GameCanvas.endGame();
                }
                break;
            // After the level is won (9) or in the final delay (7), actors, shots, effects and
            // items keep animating, but the player gets no input or physics.
            case 9:
            case 7:

                runActors();

                updateProjectiles();

                updateEffects();

                updateItems();

                updateScorePopup();

                player.nextFrame();
                if (nextStateTime <= System.currentTimeMillis()) {
                    // State 9 moves to state 2 with tallyStartTime one second ahead. State 7 ends the
                    // game with the same bonus formula.
                    if (state == 9) {

                        tallyStartTime = System.currentTimeMillis() + 1000L;
                        tallyStep = 0;
                        state = 2;
                    } else if (state == 7) {

                        levelTotal = score + 1000 * prisonersFreed + 5000 * medals;
                        GameCanvas.endGame();
                    }
                }
                break;
            // The prompt states freeze the world completely; only input is read.
            case 8:
            case 5:
                handleInput();
                break;
        }
        } catch (Throwable t) {}
    }


    /**
     * Draws the player and, in mode 0, the flash overlay for the current shot pose, or in mode 1
     * the turret.
     */
    private static final void paintPlayer(Graphics g) {
        // While frameCount is below invulnerableUntil, the player is drawn only on odd frames, which makes it
        // blink.
        if (invulnerableUntil <= GameCanvas.frameCount || GameCanvas.frameCount % 2 != 0) {

            // The body is drawn first, so the flash overlay and the turret draw over it.
            player.paintWithOffset(g);

            // savedFrame keeps the real frame. player.frame is swapped only so getX and getY use the pose
            // frame, and it is restored before the overlay is drawn.
            int savedFrame = player.frame;
            if (playerMode == 0) {
                shotFlash.mirrored = player.mirrored;
                // Flashes appear only on steps 1 and 2 of a shot animation.
                if (player.sequenceIndex == 1 || player.sequenceIndex == 2) {
                    int overlayX = 0;
                    int overlayY = 0;
                    Sprite overlay = null;
                    // Animations 0 to 2 draw shotFlash and 3 to 4 draw upShotFlash beside the player;
                    // any other animation draws no overlay. When mirrored, the overlay moves left
                    // by its own width.
                    switch (player.animation) {
                        case 0:
                            if (player.sequenceIndex == 1) {

                                shotFlash.frame = 0;
                                player.frame = 27;
                            } else if (player.sequenceIndex == 2) {

                                shotFlash.frame = 0;
                                player.frame = 28;
                            }
                            overlayX = player.getX();
                            overlayY = player.getY();
                            if (player.mirrored) {
                                overlayX -= shotFlash.getFrameWidth();
                            }
                            overlay = shotFlash;
                            break;
                        case 1:
                            if (player.sequenceIndex == 1) {

                                shotFlash.frame = 0;
                                player.frame = 31;
                            } else if (player.sequenceIndex == 2) {

                                shotFlash.frame = 0;
                                player.frame = 32;
                            }
                            overlayX = player.getX();
                            overlayY = player.getY();
                            if (player.mirrored) {
                                overlayX -= shotFlash.getFrameWidth();
                            }
                            overlay = shotFlash;
                            break;
                        case 2:
                            if (player.sequenceIndex == 1) {

                                shotFlash.frame = 0;
                                player.frame = 35;
                            } else if (player.sequenceIndex == 2) {

                                shotFlash.frame = 0;
                                player.frame = 36;
                            }
                            overlayX = player.getX();
                            overlayY = player.getY();
                            if (player.mirrored) {
                                overlayX -= shotFlash.getFrameWidth();
                            }
                            overlay = shotFlash;
                            break;
                        case 3:
                            if (player.sequenceIndex == 1) {

                                upShotFlash.frame = 0;
                                player.frame = 29;
                            } else if (player.sequenceIndex == 2) {

                                upShotFlash.frame = 0;
                                player.frame = 30;
                            }
                            overlayX = player.getX();
                            overlayY = player.getY();
                            if (player.mirrored) {
                                overlayX -= upShotFlash.getFrameWidth();
                            }
                            overlay = upShotFlash;
                            break;
                        case 4:
                            if (player.sequenceIndex == 1) {

                                upShotFlash.frame = 0;
                                player.frame = 33;
                            } else if (player.sequenceIndex == 2) {

                                upShotFlash.frame = 0;
                                player.frame = 34;
                            }
                            overlayX = player.getX();
                            overlayY = player.getY();
                            if (player.mirrored) {
                                overlayX -= upShotFlash.getFrameWidth();
                            }
                            overlay = upShotFlash;
                            break;
                        default:
                            return;
                    }
                    player.frame = savedFrame;
                    overlay.setLeft(overlayX);
                    overlay.setTop(overlayY);
                    overlay.paintWithOffset(g);
                }
            } else if (playerMode == 1) {
                // In mode 1, firing animation steps 1 and 2 draw an extra frame, 7 or 8, over the
                // body.
                if (player.frame == 5 && player.sequenceIndex == 1) {

                    savedFrame = player.frame;
                    player.frame = 7;
                    player.paintWithOffset(g);
                } else if (player.frame == 6 && player.sequenceIndex == 2) {

                    savedFrame = player.frame;
                    player.frame = 8;
                    player.paintWithOffset(g);
                } else if (player.frame == 6 && player.sequenceIndex == 3) {

                    // Painting step 3 also spawns a damaging effect 5 at the player's right edge,
                    // a third of the way down, so painting changes game state here.
                    spawnEffect((byte) 5, player.left + player.getFrameWidth(), player.top + player.getFrameHeight() / 3, true);
                }
                player.frame = savedFrame;
                // The turret is drawn last, anchored on the player's frame-0 position.
                paintTurret(g);
            }
        }
    }


   /**
    * Draws the current state. In the play-like states it draws backdrop, tiles, items, back units,
    * actors, player, shots, effects, the held-back foreground tiles, front units, score popup, HUD
    * and hints, in that order. State 1 draws the pause menu, and state 2 draws the map with the
    * tally box. Nothing is drawn before the first play tick sets initialized.
    */
   protected static final void paint(Graphics graphics) {
      try {
         switch(state) {
         case 0:
         case 4:
         case 5:
         case 8:
         case 9:
            if(!initialized) {
               return;
            }

            paintBackdrop(graphics);
            paintTiles(graphics, true);
            paintItems(graphics);
            renderUnits(graphics, false);
            paintActors(graphics);
            paintPlayer(graphics);
            paintProjectiles(graphics);
            paintEffects(graphics);
            // The second tile pass draws the foreground tiles queued by the first, over every
            // sprite drawn in between.
            paintTiles(graphics, false);
            renderUnits(graphics, true);
            paintScorePopup(graphics);
            paintHud(graphics);
            paintHints(graphics);
            return;
         case 1:
            // The menu covers the whole screen with grey, so the paused level is not visible
            // behind it.
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.setColor(100, 100, 100);
            graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            int titleY = 5;
            GameCanvas.drawCenteredText(graphics, GameCanvas.strings[menuTitle], titleY, false);
            int lineY = titleY + GameCanvas.glyphHeight;
            int titleWidth = GameCanvas.measureText(GameCanvas.strings[menuTitle]);
            int lineX = (GameCanvas.screenWidth - titleWidth) / 2 - 1;
            // The title is underlined with two 1 px rules, the second one pixel below the first,
            // spanning the title's measured width.
            graphics.setClip(0, lineY, GameCanvas.screenWidth, lineY + 3);
            graphics.setColor(16759586);
            graphics.drawLine(lineX, lineY, lineX + titleWidth, lineY);
            ++lineY;
            graphics.setColor(0);
            graphics.drawLine(lineX, lineY, lineX + titleWidth, lineY);
            // Entries start one glyph height plus 10 px below the rule.
            int itemY = lineY + (GameCanvas.glyphHeight + 10);

            for(int item = 0; item < menuItems.length; ++item) {
               String label = GameCanvas.strings[menuItems[item]];
               // Only GameCanvas.soundMode 0, 1 or 2 adds a suffix; other values show the bare label.
               if(GameCanvas.soundPresent && menuItems[item] == 3) {
                  switch(GameCanvas.soundMode) {
                  case 0:
                     label = new StringBuffer().append(label).append(" : ").append(GameCanvas.strings[7]).toString();
                     break;
                  case 1:
                     label = new StringBuffer().append(label).append(" : ").append(GameCanvas.strings[8]).toString();
                     break;
                  case 2:
                     label = new StringBuffer().append(label).append(" : ").append(GameCanvas.strings[9]).toString();
                     break;
                  default:
                     break;
                  }
               }

               boolean selected = false;
               if(menuSelection == item) {
                  selected = true;
               }

               if(GameCanvas.measureText(label) > GameCanvas.screenWidth - 5) {
                  String[] lines = GameCanvas.wrapText(label, GameCanvas.screenWidth - 5);

                  for(int line = 0; line < lines.length; ++line) {
                     GameCanvas.drawCenteredText(graphics, lines[line], itemY, selected);
                     itemY += GameCanvas.glyphHeight + 1;
                  }
               } else {
                  GameCanvas.drawCenteredText(graphics, label, itemY, selected);
                  itemY += GameCanvas.glyphHeight + 2;
               }

               itemY += GameCanvas.glyphHeight + 2;
            }

            // strings[10] sits at the bottom left, one glyph height plus 2 px above the screen
            // bottom.
            GameCanvas.drawText(graphics, GameCanvas.strings[10], 2, GameCanvas.screenHeight - (GameCanvas.glyphHeight + 2), false);
            break;
         case 2:
            // The tally screen keeps the map behind the box but draws no sprites.
            paintBackdrop(graphics);
            paintTiles(graphics, true);
            paintTiles(graphics, false);
            paintTally(graphics);
            return;
         default:
            break;
         }

         return;
      } catch (Throwable e) {
         return;
      }
   }


   /**
    * Bank 0 fills the upper screen with a flat colour and repeats the background image across one
    * strip at backgroundY. Bank 1 repeats the image over the whole screen. Both use the parallax
    * offsets computed in tick.
    */
   private static final void paintBackdrop(Graphics graphics) {
      graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      int drawStartX = backgroundOffsetX;
      int drawStartY = backgroundOffsetY;
      // The offset is zero or negative while cameraX is not negative. A positive value starts one
      // image further left, so the left edge stays covered.
      if(drawStartX > 0) {
         drawStartX -= backgroundTileWidth;
      }

      switch(bankIndex) {
      case 0:
         graphics.setColor(204, 238, 221);
         // The fill reaches down to backgroundOffsetY plus two image heights; the strip clip below
         // limits drawing to the image row.
         graphics.fillRect(0, 0, GameCanvas.screenWidth, backgroundOffsetY + (backgroundTileHeight + backgroundTileHeight));
         graphics.setClip(0, backgroundY, GameCanvas.screenWidth, backgroundTileHeight);

         for(; drawStartX < GameCanvas.screenWidth; drawStartX += backgroundTileWidth) {
            graphics.drawImage(backgroundImage, drawStartX, backgroundY, Graphics.TOP | Graphics.LEFT);
         }

         return;
      case 1:
         // Bank 1 also repeats vertically, so its y offset gets the same left-edge treatment.
         if(drawStartY > 0) {
            drawStartY -= backgroundTileHeight;
         }

         int drawY = drawStartY;

         for(int drawX = drawStartX; drawX < GameCanvas.screenWidth; drawX += backgroundTileWidth) {
            // The inner loop fills one column top to bottom, and drawY is then reset for the next
            // column.
            for(; drawY < GameCanvas.screenHeight; drawY += backgroundTileHeight) {
               graphics.drawImage(backgroundImage, drawX, drawY, Graphics.TOP | Graphics.LEFT);
            }

            drawY = drawStartY;
         }
         break;
      default:
         break;
      }
   }


   /**
    * Reads the current level from maps1.bin (levels 0 to 3) or maps2.bin (level 4 and up). It
    * skips a leading short and the two length-prefixed blocks of each earlier level in that file,
    * then reads the tile block into mapData and the object block into the pickup, enemy and block
    * arrays. Any error is swallowed, leaving whatever was read.
    */
   private static final void loadMap() {
      byte levelIndex = currentLevel;

      try {
         int firstMap;
         if(levelIndex > 3) {
            GameCanvas.dataStream = new DataInputStream(Class.forName("msmiiplay").getResourceAsStream("/maps2.bin"));
            firstMap = 4;
         } else {
            GameCanvas.dataStream = new DataInputStream(Class.forName("msmiiplay").getResourceAsStream("/maps1.bin"));
            firstMap = 0;
         }

         GameCanvas.dataStream.readShort();
         // each level has two length-prefixed blocks; skip those of earlier levels
         byte firstBlock = (byte)(firstMap + firstMap);
         int targetBlock = levelIndex + levelIndex;
         // For example, level index 5 reads maps2.bin with firstBlock 8 and targetBlock 10, so it
         // skips the two blocks of level 4.
         if(targetBlock > firstBlock) {
            for(int block = firstBlock; block < targetBlock; ++block) {
               int blockSize = GameCanvas.dataStream.readInt();

               for(int skip = 0; skip < blockSize; ++skip) {
                  GameCanvas.dataStream.readByte();
               }
            }
         }

         // The tile block's length counts a 4-byte int that comes first, which is read and
         // dropped, so tileBytes - 4 bytes follow.
         int tileBytes = GameCanvas.dataStream.readInt();
         GameCanvas.dataStream.readInt();
         tileBytes -= 4;
         mapData = new byte[tileBytes];

         for(int index = 0; index < tileBytes; ++index) {
            mapData[index] = GameCanvas.dataStream.readByte();
         }

         // The object block's length is in bytes, and it is read as shorts. One leading short is
         // dropped, so one word fewer is stored.
         int objectWords = GameCanvas.dataStream.readInt() / 2;
         GameCanvas.dataStream.readShort();
         --objectWords;
         short[] objectData = new short[objectWords];

         for(int index = 0; index < objectWords; ++index) {
            objectData[index] = GameCanvas.dataStream.readShort();
         }

         int loaded = 1;
         GameCanvas.dataStream.close();
         GameCanvas.dataStream = null;
         System.gc();
         if(loaded != 0) {
            // Java bytes are signed, so each of the two width bytes adds at most 127, and width
            // 200 must be stored as two parts such as 127 and 73.
            mapWidth = mapData[0];
            mapWidth += mapData[1];
            mapHeight = mapData[2];
            // With mapWidth 200 and a 176 px screen, cameraMaxX is 3168 - 176 = 2992 and levelEndX
            // is 3200 - 88 = 3112.
            cameraMaxX = (mapWidth - 2 << 4) - GameCanvas.screenWidth;
            levelEndX = (mapWidth << 4) - GameCanvas.screenWidth / 2;
            System.gc();
            // Object words in order: start x, start y, pickup count, then (type, x, y) per pickup,
            // then the enemy count and its triples, then the block count and its triples, all in
            // tiles.
            playerStartX = objectData[0];
            playerStartY = objectData[1];
            pickupCount = (byte)objectData[2];
            pickupTypes = new short[pickupCount];
            pickupX = new int[pickupCount];
            pickupY = new int[pickupCount];
            pickupSpawned = new boolean[pickupCount];
            int readIndex = 3;

            for(int pickup = 0; pickup < pickupCount; ++pickup) {
               pickupSpawned[pickup] = false;
               pickupTypes[pickup] = objectData[readIndex];
               ++readIndex;
               pickupX[pickup] = objectData[readIndex];
               ++readIndex;
               pickupY[pickup] = objectData[readIndex];
               ++readIndex;
            }

            enemyCount = objectData[readIndex];
            int extraEnemies = 0;
            // Level 7 appends 14 scripted enemies: five of type 18, three of 19, five of 20 and
            // one of 21. spawnActor ignores their zero positions and places them itself.
            if(GameCanvas.levelNumber == 7) {
               extraEnemies = 14;
               enemyCount += extraEnemies;
            }

            ++readIndex;
            enemyTypes = new short[enemyCount];
            enemyX = new int[enemyCount];
            enemyY = new int[enemyCount];
            enemySpawned = new boolean[enemyCount];

            int enemy;
            for(enemy = 0; enemy < enemyCount - extraEnemies; ++enemy) {
               enemySpawned[enemy] = false;
               enemyTypes[enemy] = objectData[readIndex];
               ++readIndex;
               enemyX[enemy] = objectData[readIndex];
               ++readIndex;
               enemyY[enemy] = objectData[readIndex];
               ++readIndex;
            }

            if(GameCanvas.levelNumber == 7) {
               for(int count = 0; count < 5; ++enemy) {
                  enemySpawned[enemy] = false;
                  enemyTypes[enemy] = 18;
                  enemyX[enemy] = 0;
                  enemyY[enemy] = 0;
                  ++count;
               }

               for(int count = 0; count < 3; ++enemy) {
                  enemySpawned[enemy] = false;
                  enemyTypes[enemy] = 19;
                  enemyX[enemy] = 0;
                  enemyY[enemy] = 0;
                  ++count;
               }

               for(int count = 0; count < 5; ++enemy) {
                  enemySpawned[enemy] = false;
                  enemyTypes[enemy] = 20;
                  enemyX[enemy] = 0;
                  enemyY[enemy] = 0;
                  ++count;
               }

               // type20Alive starts at the five type 20 entries just added.
               type20Alive = 5;
               enemySpawned[enemy] = false;
               enemyTypes[enemy] = 21;
               enemyX[enemy] = 0;
               enemyY[enemy] = 0;
            }

            System.gc();
            // readIndex has passed every enemy triple from the file; the appended scripted entries
            // do not move it.
            blockCount = objectData[readIndex];
            ++readIndex;
            blockTypes = new short[blockCount];
            baseXs = new int[blockCount];
            baseYs = new int[blockCount];

            for(int prop = 0; prop < blockCount; ++prop) {
               blockTypes[prop] = objectData[readIndex];
               ++readIndex;
               baseXs[prop] = objectData[readIndex];
               ++readIndex;
               baseYs[prop] = objectData[readIndex];
               ++readIndex;
            }

            System.gc();
            return;
         }

         return;
      } catch (Throwable e) {
         return;
      }
   }


   /**
    * Returns the tile id at a map cell, or 0 (empty) for any cell outside the map.
    */
   private static final int getTile(int column, int row) {
      if(column >= 0 && column < mapWidth && row >= 0 && row < mapHeight) {
         // The +3 skips the width and height bytes. With width 200, row 2 column 5 is
         // mapData[408].
         return mapData[row * mapWidth + column + 3];
      }

      return 0;
   }


   /**
    * Draws the visible tiles in two passes within one paint. The first pass works out the visible
    * range from the camera, draws ordinary tiles, and queues foreground tiles. The second pass
    * draws the queue over the sprites painted in between. The passes share state through static
    * fields, so the second must follow the first.
    */
   private static final void paintTiles(Graphics graphics, boolean firstPass) {
      if(firstPass) {
         firstTileX = GameCanvas.cameraX / 16;
         firstTileY = GameCanvas.cameraY / 16;
         tileOffsetX = GameCanvas.cameraX % 16;
         tileOffsetY = GameCanvas.cameraY % 16;
         deferredTileCount = 0;
         startColumn = 0;
         startRow = 0;
         // Columns and rows outside the map are cut from the loops, so mapData can be indexed
         // directly without getTile's bounds check.
         if(firstTileX < 0) {
            startColumn = -firstTileX;
         }

         if(firstTileY < 0) {
            startRow = -firstTileY;
         }

         // For example, firstTileX 190 on a 200-wide map with 13 view columns draws only 10
         // columns.
         endColumn = viewColumns;
         endRow = viewRows;
         if(firstTileX + endColumn > mapWidth) {
            endColumn = mapWidth - firstTileX;
         }

         if(firstTileY + endRow > mapHeight) {
            endRow = mapHeight - firstTileY;
         }

         for(viewColumn = startColumn; viewColumn < endColumn; ++viewColumn) {
            tileColumn = firstTileX + viewColumn;

            for(viewRow = startRow; viewRow < endRow; ++viewRow) {
               tileRow = firstTileY + viewRow;
               // tileValue - 1 is the tile's index in the strip, because id 0 means empty.
               tileValue = mapData[tileRow * mapWidth + tileColumn + 3];
               if(tileValue != 0) {
                  tileScreenX = (viewColumn << 4) - tileOffsetX;
                  tileScreenY = (viewRow << 4) - tileOffsetY;
                  // Tiles strictly between the two bounds are queued and drawn in the second pass,
                  // on top of sprites. deferredDraws needs room for three ints per visible tile.
                  if(tileValue > foregroundTileMin && tileValue < foregroundTileMax) {
                     deferredDraws[deferredTileCount++] = tileScreenX;
                     deferredDraws[deferredTileCount++] = tileScreenY;
                     deferredDraws[deferredTileCount++] = tileValue - 1;
                  } else {
                     graphics.setClip(tileScreenX, tileScreenY, 16, 16);
                     // tileImage is a vertical strip of 16x16 tiles. Shifting it up by (value - 1)
                     // * 16 under a 16x16 clip shows only that tile.
                     graphics.drawImage(tileImage, tileScreenX, tileScreenY - (tileValue - 1 << 4), Graphics.TOP | Graphics.LEFT);
                  }
               }
            }
         }

         return;
      }

      // The queue is read from its end, so foreground tiles are drawn in reverse of the order they
      // were found; the stored value already has 1 subtracted.
      queueIndex = deferredTileCount;

      while(queueIndex != 0) {
         tileValue = deferredDraws[--queueIndex];
         tileScreenY = deferredDraws[--queueIndex];
         tileScreenX = deferredDraws[--queueIndex];
         graphics.setClip(tileScreenX, tileScreenY, 16, 16);
         graphics.drawImage(tileImage, tileScreenX, tileScreenY - (tileValue << 4), Graphics.TOP | Graphics.LEFT);
      }
   }


   /**
    * Integer percentage that truncates: 700 gives 560 and 10 gives 8.
    */
   private static final int eightyPercent(int value) {
      return value * 80 / 100;
   }


   /**
    * Sets the sprite's jump timer to match a phase: speed 1, 2 or 3 gives timer 3, 4 or 5. For the
    * player, timer 5 is the apex tick in updateGame, so a player who leaves the ground falls from
    * there.
    */
   private static final void setSpeed(Sprite sprite, byte speed) {
      switch(speed) {
      case 1:
         sprite.timer = 3;
         break;
      case 2:
         sprite.timer = 4;
         break;
      case 3:
         sprite.timer = 5;
         break;
      default:
         break;
      }

      sprite.jumpPhase = speed;
   }


   /**
    * Kind 3 is spawned as two parts 16 px apart. A vertical shot moves its first part 16 px left
    * and puts the second 16 px above it; a horizontal shot puts the second 16 px further in its
    * direction. The slot of the last part is returned, or -1 when the pool is full.
    */
   private static final int spawnProjectile(int type, int posX, int posY, int speedX, int speedY, boolean fromPlayer) {
      int part = 0;
      if(type == 3) {
         if(speedX == 0) {
            posX -= 16;
         }

         createProjectile(type, posX, posY, speedX, speedY, fromPlayer, 0);
         part = 1;
         if(speedX == 0) {
            posY -= 16;
         } else if(speedX > 0) {
            posX += 16;
         } else {
            posX -= 16;
         }
      }

      return createProjectile(type, posX, posY, speedX, speedY, fromPlayer, part);
   }


   /**
    * Takes the highest free slot of the ten shots and sets it up for the given kind. When all ten
    * are busy the shot is dropped and -1 is returned. Speeds and positions are in hundredths of a
    * pixel, and fromPlayer decides which side the shot can hit.
    */
   private static final int createProjectile(int type, int posX, int posY, int speedX, int speedY, boolean fromPlayer, int part) {
      int slot = -1;
      int index = 10;

      // Slots are searched from 9 down, so new shots fill the pool from the top.
      while(index != 0) {
         if(!shots[--index].active) {
            slot = index;
            break;
         }
      }

      if(slot != -1) {
         Sprite projectile = shots[slot];
         projectile.scaled = true;
         projectile.kind = type;
         projectile.active = true;
         projectile.hitLeft = speedX;
         projectile.hitTop = speedY;
         projectile.frame = 0;
         projectile.mirrored = false;
         projectile.usesGravity = false;
         projectile.hitFlags = 0;
         projectile.animation = -1;
         // Each kind picks a sprite set, a starting frame and sometimes an animation or gravity;
         // unlisted kinds use set 15 with frame equal to the kind.
         switch(projectile.kind) {
         case 0:
            projectile.select(15);
            if(playerMode == 1) {
               projectile.frame = 18;
            } else if(projectile.hitLeft == 0) {
               projectile.frame = 15;
            }
            break;
         case 1:
            projectile.select(15);
            if(speedX == 0) {
               projectile.frame = 2;
            } else {
               projectile.frame = 1;
               projectile.mirrored = speedX < 0;
            }
            break;
         case 2:
            if(speedX == 0) {
               projectile.select(15);
               projectile.frame = EncodedStrings.verticalProjectileFrames[0];
               posY -= projectile.getFrameHeight();
            } else {
               projectile.select(16);
               projectile.frame = EncodedStrings.horizontalProjectileFrames[0];
               projectile.mirrored = speedX < 0;
               if(speedX < 0) {
                  posX -= player.getFrameWidth();
               }
            }

            // Integer division, so speeds between -9 and 9 become 0.
            projectile.hitLeft /= 10;
            projectile.hitTop /= 10;
            break;
         case 3:
            projectile.select(16);
            projectile.frame = type;
            // Kind 3 records its spawn frame for its short lifetime and its part number in timer.
            projectile.hitFlags = GameCanvas.frameCount;
            projectile.timer = (byte)part;
            if(speedX < 0) {
               posX -= player.getSpriteWidth();
            }
            break;
         case 4:
            projectile.select(15);
            projectile.usesGravity = true;
            projectile.frame = type;
            projectile.play((byte)0, EncodedStrings.projectile4Frames, EncodedStrings.projectile4Frames.length, true);
            break;
         case 5:
            projectile.select(15);
            projectile.usesGravity = true;
            projectile.frame = type;
            projectile.play((byte)1, EncodedStrings.projectile5Frames, EncodedStrings.projectile5Frames.length, true);
            break;
         case 6:
            projectile.select(15);
            projectile.frame = EncodedStrings.projectile6Frames[0];
            break;
         case 7:
            projectile.select(16);
            break;
         case 8:
            projectile.select(10);
            projectile.play((byte)2, EncodedStrings.projectile8Frames, EncodedStrings.projectile8Frames.length, true);
            break;
         case 10:
            projectile.select(5);
            projectile.hitFlags = GameCanvas.frameCount;
            break;
         case 12:
            projectile.select(15);
            projectile.frame = EncodedStrings.projectile6Frames[0];
            projectile.frame = 11;
            break;
         case 15:
            projectile.select(29);
            projectile.play((byte)3, EncodedStrings.projectile15Frames, EncodedStrings.projectile15Frames.length, true);
            break;
         case 28:
            projectile.select(15);
            projectile.usesGravity = true;
            projectile.frame = 11;
            break;
         case 29:
            projectile.select(15);
            projectile.frame = 18;
            break;
         default:
            projectile.select(15);
            projectile.frame = type;
            break;
         }

         // Positions are fixed point times 100: center in world space, left/top in screen space.
         // Example: posX 30 and cameraX 200 give worldX 23000 and left 3000.
         projectile.worldX = (posX + GameCanvas.cameraX) * 100;
         projectile.worldY = (posY + GameCanvas.cameraY) * 100;
         projectile.left = posX * 100;
         projectile.top = posY * 100;
         // flipMode marks the side: 0 for player shots, which hurt enemies, and 1 for enemy shots,
         // which findContact lets hit the player.
         if(fromPlayer) {
            projectile.flipMode = 0;
            if(player.mirrored) {
               projectile.mirrored = true;
            }

            // Each player shot except part 1 of kind 3 and kind 4 costs one ammo; reaching 0 falls
            // back to weapon 0. With ammo 1 the shot fires and weapon becomes 0.
            if(part == 0 && projectile.kind != 4) {
               --ammo;
               if(ammo <= 0) {
                  ammo = 0;
                  weapon = 0;
               }
            }

            // Kind 1 shots are spread across their path by the next spreadOffsets entry times 2.66
            // px, sideways for vertical shots and vertically for horizontal ones.
            if(projectile.kind == 1) {
               ++spreadIndex;
               if(spreadIndex >= EncodedStrings.spreadOffsets.length) {
                  spreadIndex = 0;
               }

               if(speedX == 0) {
                  projectile.worldX += EncodedStrings.spreadOffsets[spreadIndex] * 266; projectile.left = projectile.worldX - GameCanvas.cameraX * 100;
               } else {
                  projectile.worldY += EncodedStrings.spreadOffsets[spreadIndex] * 266; projectile.top = projectile.worldY - GameCanvas.cameraY * 100;
               }
            }
         } else {
            // Enemy kinds 5 and 15 moving right are mirrored so their frames face the way they
            // travel.
            projectile.flipMode = 1;
            if((projectile.kind == 5 || projectile.kind == 15) && projectile.hitLeft > 0) {
               projectile.mirrored = true;
            }
         }
      }

      return slot;
   }


   /**
    * Draws active shots at their screen position, converted from hundredths.
    */
   private static final void paintProjectiles(Graphics graphics) {
      int index = 10;

      while(index != 0) {
         Sprite projectile = shots[--index];
         if(projectile.active) {
            projectile.paintAt(graphics, projectile.left / 100, projectile.top / 100);
         }
      }
   }


   /**
    * Takes the highest free item slot and places an item of the given type there. Unlike shots,
    * item positions are whole pixels. Returns -1 when all ten slots are in use.
    */
   private static final int spawnObject(short type, byte kind, int posX, int posY) {
      int slot = -1;
      int index = 10;

      while(index != 0) {
         if(!itemPool[--index].active) {
            slot = index;
            break;
         }
      }

      if(slot != -1) {
         Sprite object = itemPool[slot];
         object.active = true;
         // worldX and worldY add the camera, so the item stays fixed in the map as the view
         // scrolls.
         object.worldX = posX + GameCanvas.cameraX;
         object.worldY = posY + GameCanvas.cameraY;
         object.kind = type;
         // For a crate (type 4), flipMode holds the type of item it releases when opened.
         object.flipMode = kind;
         object.onGround = false;
         object.frame = EncodedStrings.objectFrames[type];
         object.animation = -1;
         object.sequenceIndex = 0;
         object.setLeft(posX);
         object.setTop(posY);
         object.usesGravity = true;
         // Type 10 animates and drifts without gravity; type 8 starts with 1 health, so any shot
         // breaks it.
         if(object.kind == 10) {
            object.play((byte)5, EncodedStrings.object10Frames, EncodedStrings.object10Frames.length, true);
            object.usesGravity = false;
         } else if(object.kind == 8) {
            object.health = 1;
         }
      }

      return slot;
   }


   /**
    * Uses a 20-slot pool and returns -1 when it is full. An end tick of -1 means the effect ends
    * only when its animation stops. Only type 0 honours damaging.
    */
   private static final int spawnEffect(byte type, int posX, int posY, boolean damaging) {
      int slot = -1;
      int index = 20;

      while(index != 0) {
         if(!effects[--index].active) {
            slot = index;
            break;
         }
      }

      if(slot != -1) {
         Sprite effect = effects[slot];
         effect.frame = 0;
         effect.active = true;
         // Effects also store world positions in whole pixels, so they stay put as the camera
         // moves.
         effect.worldX = posX + GameCanvas.cameraX;
         effect.worldY = posY + GameCanvas.cameraY;
         effect.setLeft(posX);
         effect.setTop(posY);
         effect.hitLeft = 0;
         effect.hitTop = 0;
         effect.kind = type;
         // offsetX -1 means no end frame; updateEffects then ends the effect when its animation
         // stops.
         effect.offsetX = -1;
         switch(type) {
         case 0:
            effect.select(17);
            break;
         case 3:
            effect.select(21);
            break;
         case 5:
            effect.select(23);
            break;
         case 6:
            effect.select(22);
            break;
         case 11:
            effect.select(12);
            effect.frame = 8;
            break;
         case 12:
            effect.select(6);
            effect.frame = 10;
            break;
         default:
            effect.select(17);
            break;
         }

         // Types with no case here get no animation; updateEffects ends such an effect on its
         // first tick.
         switch(type) {
         case 0:
            effect.play(type, EncodedStrings.effect0Frames, EncodedStrings.effect0Frames.length, false);
            break;
         case 1:
            effect.play(type, EncodedStrings.effect1Frames, EncodedStrings.effect1Frames.length, false);
            break;
         case 2:
            effect.play(type, EncodedStrings.effect2Frames, EncodedStrings.effect2Frames.length, false);
            break;
         case 3:
            effect.play(type, EncodedStrings.effect3Frames, EncodedStrings.effect3Frames.length, false);
            break;
         case 5:
            effect.play(type, EncodedStrings.effect5Frames, EncodedStrings.effect5Frames.length, false);
            break;
         case 6:
            effect.play(type, EncodedStrings.effect6Frames, EncodedStrings.effect6Frames.length, false);
            break;
         case 7:
            effect.play(type, EncodedStrings.effect7Frames, EncodedStrings.effect7Frames.length, false);
            break;
         case 8:
            effect.play(type, EncodedStrings.effect8Frames, EncodedStrings.effect8Frames.length, false);
            break;
         case 11:
            effect.play(type, EncodedStrings.effect11Frames, EncodedStrings.effect11Frames.length, false);
            break;
         case 12:
            effect.play(type, EncodedStrings.effect12Frames, EncodedStrings.effect12Frames.length, false);
            break;
         default:
            break;
         }

         if(damaging && type == 0) {
            blastNearbyActors(slot);
         }
      }

      return slot;
   }


   /**
    * Moves each active effect by its drift (hitLeft and hitTop, whole pixels per tick) and
    * advances its animation. An effect is ended when its animation stops or its end frame, if set,
    * has passed.
    */
   private static final void updateEffects() {
      int index = 20;

      while(index != 0) {
         Sprite effect = effects[--index];
         if(effect.active) {
            effect.worldX += effect.hitLeft;
            effect.worldY += effect.hitTop;
            effect.setLeft(effect.worldX - GameCanvas.cameraX);
            effect.setTop(effect.worldY - GameCanvas.cameraY);
            // Kinds 11, 12 and 13 gain 1 px per tick of downward speed each tick, so they fall in
            // an arc.
            if(effect.kind == 11 || effect.kind == 12 || effect.kind == 13) {
               ++effect.hitTop;
            }

            effect.nextFrame();
            // keep the effect while it animates and its end tick, if any, is not passed
            if(effect.animation != -1 && (GameCanvas.frameCount <= effect.offsetX || effect.offsetX == -1)) {
               continue;
            }

            effect.active = false;
         }
      }
   }


   /**
    * Draws active effects at the positions updateEffects last set.
    */
   private static final void paintEffects(Graphics graphics) {
      int index = 20;

      while(index != 0) {
         Sprite effect = effects[--index];
         if(effect.active) {
            effect.paintWithOffset(graphics);
         }
      }
   }


   /**
    * Pads text on the left with fill up to length, then keeps the first length characters. For
    * example, "42" with length 3 and '0' gives "042", and "1234567" with length 6 gives "123456".
    */
   private static final char[] padLeft(String text, int length, char fill) {
      StringBuffer buffer = new StringBuffer(text);
      char[] chars = new char[length];

      while(buffer.length() < length) {
         buffer.insert(0, fill);
      }

      buffer.getChars(0, length, chars, 0);
      return chars;
   }


   private static final void layoutHud() {
      // A 92 px panel right-aligned with a 1 px margin. Example: screen width 176 gives weaponPanelX 83
      // and timerBarTop 8.
      weaponPanelX = GameCanvas.screenWidth - WEAPON_PANEL_W - 1;
      weaponPanelY = 1;
      timerBarTop = weaponPanelY + WEAPON_PANEL_H - TIMER_BAR_H;
      timerBarX = 1;
      weaponIconY = weaponPanelY + 5;
   }



    /**
     * Draws the HUD: the optional go image, the timer bar at the top left, the weapon panel at the
     * top right with icon, ammo and special count, the score, and the lives footer outside the
     * tally and prompt states.
     */
    private static final void paintHud(Graphics g) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        // The go image shows only between frame 21 and goBlinkTime+19. It is drawn on 3 of every
        // 4 frames.
        if (GameCanvas.frameCount > 20
                && GameCanvas.frameCount < goBlinkTime + 20
                && GameCanvas.frameCount % 4 < 3) {
            g.drawImage(GameCanvas.goImage,
                    GameCanvas.screenWidth - GameCanvas.goImage.getWidth() - 10,
                    weaponPanelY + GameCanvas.hudIcons.getSpriteHeight() + 10, Graphics.TOP | Graphics.LEFT);
        }

        // Timer bar background border
        g.setColor(COLOR_HUD_HIGHLIGHT);
        // The bar frame is drawn line by line in three shades, leaving the corners open.
        g.drawLine(timerBarX + 1, timerBarTop, timerBarX + 1, timerBarTop);
        g.drawLine(timerBarX,     timerBarTop + 1, timerBarX, timerBarTop + 1);

        g.setColor(COLOR_HUD_SHADOW);
        g.drawLine(timerBarX + 2, timerBarTop, timerBarX + TIMER_BAR_INNER_WIDTH - 3, timerBarTop);
        g.drawLine(timerBarX, timerBarTop + 2, timerBarX, timerBarTop + TIMER_BAR_H - 2);

        g.setColor(COLOR_HUD_BORDER);
        g.drawLine(timerBarX + 1, timerBarTop + TIMER_BAR_H - 1,
                timerBarX + TIMER_BAR_INNER_WIDTH - 3, timerBarTop + TIMER_BAR_H - 1);
        g.drawLine(timerBarX + TIMER_BAR_INNER_WIDTH - 2, timerBarTop + 1,
                timerBarX + TIMER_BAR_INNER_WIDTH - 2, timerBarTop + TIMER_BAR_H - 2);

        final int TIMER_COLOR_TOP = 0xFF8800;
        g.setColor(TIMER_COLOR_TOP);
        // The full bar is orange, 66 by 6 px; the dark part drawn over it marks time used.
        g.fillRect(timerBarX + 2, timerBarTop + 2, 66, 6);

        // Dark part of the bar grows as the timer runs down
        int darkWidth = 66 - 66 * timeLeft / timeLimit;
        // The dark part is right-aligned inside the 66 px fill. For example, with timeLimit 200 and
        // timeLeft 50, darkWidth is 66 - 66*50/200 = 66 - 16 = 50, so the dark part starts 16 px into
        // the bar. timeLimit must be non-zero, and timeLeft must stay at or below timeLimit (it is
        // clamped when an item adds time) or the width turns negative.
        int darkX  = timerBarX + 2 + (66 - darkWidth);
        int darkY  = timerBarTop + 2;
        int darkHeight  = 6;

        if (timeLeft <= lowTimeThreshold && GameCanvas.frameCount % 2 != 0) {
            g.setColor(255, 0, 0);
        } else {
            g.setColor(0, 0, 0);
        }
        g.setClip(darkX, darkY, darkWidth, darkHeight);
        g.fillRect(darkX, darkY, darkWidth, darkHeight);

        // The weapon panel is clipped to its own rectangle, so nothing inside can spill onto the
        // screen.
        g.setClip(weaponPanelX, weaponPanelY, WEAPON_PANEL_W, WEAPON_PANEL_H);
        g.setColor(COLOR_HUD_HIGHLIGHT);
        g.drawLine(weaponPanelX + 1, weaponPanelY, weaponPanelX + 1, weaponPanelY);
        g.drawLine(weaponPanelX,     weaponPanelY + 1, weaponPanelX, weaponPanelY + 1);

        g.setColor(COLOR_HUD_SHADOW);
        g.drawLine(weaponPanelX + 2, weaponPanelY, weaponPanelX + WEAPON_PANEL_W - 2, weaponPanelY);
        g.drawLine(weaponPanelX, weaponPanelY + 2, weaponPanelX, weaponPanelY + WEAPON_PANEL_H - 2);

        g.setColor(COLOR_HUD_BORDER);
        g.drawLine(weaponPanelX + 1, weaponPanelY + WEAPON_PANEL_H - 1,
                weaponPanelX + WEAPON_PANEL_W - 2, weaponPanelY + WEAPON_PANEL_H - 1);
        g.drawLine(weaponPanelX + WEAPON_PANEL_W - 1, weaponPanelY + 1,
                weaponPanelX + WEAPON_PANEL_W - 1, weaponPanelY + WEAPON_PANEL_H - 2);

        // hudImage sits 51 px into the panel; the special-shot count is drawn just right of it.
        g.drawImage(GameCanvas.hudImage,
                weaponPanelX + 51, weaponPanelY + 1,
                Graphics.TOP | Graphics.LEFT);

        // The icon frame follows weapon. With weapon 0, a second sprite at frame 0
        // replaces the counter text.
        GameCanvas.hudIcons.frame = weapon + 1;
        GameCanvas.hudIcons.setLeft(weaponPanelX + 1);
        GameCanvas.hudIcons.setTop(weaponIconY);
        GameCanvas.hudIcons.paintWithOffset(g);

        // Counter text starts just right of the weapon icon.
        int ammoX = weaponPanelX + 2 + GameCanvas.hudIcons.getSpriteWidth();

        if (weapon == 0) {
            GameCanvas.hudIcons.frame = 0;
            GameCanvas.hudIcons.setLeft(ammoX);
            GameCanvas.hudIcons.setTop(
                    weaponPanelY + 1
                    + (WEAPON_PANEL_H - GameCanvas.hudIcons.getFrameHeight()) / 2);
            GameCanvas.hudIcons.paintWithOffset(g);
        } else {
            // Ammo is shown as three digits, so 7 appears as 007.
            GameCanvas.drawText(g,
                    String.valueOf(padLeft(Integer.toString(ammo), 3, '0')),
                    ammoX,  2, false);
        }

        // Special shots are shown as two digits and the score as six, at the top left.
        GameCanvas.drawText(g,
                String.valueOf(padLeft(Integer.toString(specialShots), 2, '0')),
                weaponPanelX + 51 + GameCanvas.hudIcons.getSpriteWidth() + 1,  2, false);
        GameCanvas.drawText(g,
                String.valueOf(padLeft(Integer.toString(score), 6, '0')),
                1, -3, false);

        // The footer hint shows only while tallyStartTime is -1 and state is not 4, 5 or 8.
        if (tallyStartTime == -1L && state != 5 && state != 4 && state != 8) {
            MenuCanvas.hintKey = 0;
            MenuCanvas.drawFooterHint(g, true);

            // The lives icon and count sit at the bottom, icon first, then the count 1 px to its
            // right.
            int livesY = GameCanvas.screenHeight - (GameCanvas.glyphHeight + 2);

            GameCanvas.hudIcons.frame = 5;
            GameCanvas.hudIcons.setTop(
                    GameCanvas.screenHeight
                    - (GameCanvas.hudIcons.getFrameHeight() + 2));

            String livesText = Integer.toString(GameCanvas.lives);
            int livesTextWidth = GameCanvas.measureText(livesText);

            int livesIconX;
            // softkeySwap moves the lives display to the left edge; otherwise it is right-aligned
            // 2 px from the edge.
            if (GameCanvas.softkeySwap) {
                livesIconX = 2;
            } else {
                livesIconX = GameCanvas.screenWidth
                        - 2
                        - (livesTextWidth + 1 + GameCanvas.hudIcons.getFrameWidth());
            }

            GameCanvas.hudIcons.setLeft(livesIconX);
            GameCanvas.hudIcons.paintWithOffset(g);

            livesY++;
            int livesTextX = livesIconX
                    + (GameCanvas.hudIcons.getFrameWidth() + 1);
            GameCanvas.drawText(g, livesText, livesTextX, livesY, false);
        }

    }


    // ── Pickup item AI ────────────────────────────────────────────────

    private static final void updateItems() {
        // Updates each active item once: gravity, random idle animations, pickup by the player,
        // damage from player shots for kinds 8 and 4, crate opening, and removal when it leaves
        // the screen on the left.
        int i = 10;
        while (i != 0) {
            Sprite item = itemPool[--i];
            if (!item.active) continue;

            // The animation advances first, so the sequenceIndex checks below see this tick's
            // step.
            item.nextFrame();

            // Only usesGravity items fall. The probes sit one pixel below the bottom at both edges.
            // Over solid tiles the item stops at once; over open space it stops only on reaching
            // groundY. Nothing here clears onGround, so a landed item stays put.
            if (item.usesGravity) {
                if (!item.onGround) {
                    int probeLeft = item.left;
                    int probeRight = item.left + item.getFrameWidth();
                    int probeY = item.getBottom() + 1;
                    if (!isBlocked(probeLeft, probeY) && !isBlocked(probeRight, probeY)) {
                        if (item.getWorldBottom() >= groundY) {
                            item.onGround = true;
                            item.setWorldY(groundY - item.getSpriteHeight());
                        }
                    } else {
                        item.onGround = true;
                    }
                }
                if (!item.onGround) item.setTop(item.top + gravity);
            }

            // Random idle animations for some item types
            int roll = randomBelow(100);
            switch (item.kind) {
                case 6:
                    if (roll < 12) {
                        item.play((byte) 1, EncodedStrings.item6IdleFrames, EncodedStrings.item6IdleFrames.length, false);
                    }
                    break;
                case 7:
                    if (roll < 12) {
                        item.play((byte) 2, EncodedStrings.item7IdleFrames, EncodedStrings.item7IdleFrames.length, false);
                    }
                    break;
                case 9:
                    if (roll < 12) {
                        item.play((byte) 0, EncodedStrings.item9IdleFrames, EncodedStrings.item9IdleFrames.length, false);
                    }
                    break;
                // Kind 10 drifts left 4 px per tick in world space.
                case 10:
                    item.setWorldX(item.worldX - 4);
                    break;
                default:
                    break;
            }

            // Collision with player
            if (intersects(player, item)
                    && item.kind != 8
                    && item.kind != 4
                    && player.animation != 7
                    && playerHealth == 0) {

                // Pickup requires overlap, an item that is neither breakable (8) nor a crate (4),
                // a player not in the death animation, and playerHealth at 0. Medals (kind 6) are
                // counted here.
                if (item.kind == 6) {
                    medals++;
                    item.active = false;
                    SoundPlayer.queueSound(3);
                }
                // Points, time bonus and the typed effects below can all apply to one item; each
                // that applies removes it.
                int points = EncodedStrings.scoreByItem[item.kind];
                if (points != 0) {
                    awardPoints(points, item.left, item.top - item.getFrameHeight() / 2);
                    item.active = false;
                    SoundPlayer.queueSound(3);
                }
                // The bonus is a percentage of timeLimit. For example, with timeLimit 300 and
                // 20 percent it adds 60, and the result is capped at timeLimit.
                int bonusTime = timeLimit * EncodedStrings.itemTimePercent[item.kind] / 100;
                if (bonusTime != 0) {
                    timeLeft += bonusTime;
                    if (timeLeft > timeLimit) {
                        timeLeft = timeLimit;
                    }
                    item.active = false;
                    SoundPlayer.queueSound(3);
                }
                // Weapon pickups play a collect animation instead of vanishing at once, and are
                // removed once it passes step 3. The animation check keeps a pickup from firing
                // twice while that plays.
                if (item.animation == -1) {
                    switch (item.kind) {
                        case 0:
                            SoundPlayer.queueSound(4);
                            if (playerMode == 0) {
                                ammo = 100;
                                weapon = 1;
                            }
                            item.play((byte) 3, EncodedStrings.collectFrames, EncodedStrings.collectFrames.length, false);
                            break;

                        case 1:
                            SoundPlayer.queueSound(6);
                            if (playerMode == 0) {
                                ammo = 15;
                                weapon = 3;
                            }
                            item.play((byte) 3, EncodedStrings.collectFrames, EncodedStrings.collectFrames.length, false);
                            break;

                        case 2:
                            SoundPlayer.queueSound(5);
                            if (playerMode == 0) {
                                ammo = 10;
                                weapon = 2;
                            }
                            item.play((byte) 3, EncodedStrings.collectFrames, EncodedStrings.collectFrames.length, false);
                            break;

                        // Kind 3 adds three special shots in either mode.
                        case 3:
                            SoundPlayer.queueSound(7);
                            specialShots += 3;
                            item.active = false;
                            break;

                        default:
                            if (item.kind != 8 && item.kind != 4) {
                                item.active = false;
                            }
                            break;
                    }
                }
            }

            // Weapon pickups end here once the collect animation is past step 3.
            if ((item.kind == 0 || item.kind == 2 || item.kind == 1)
                    && item.sequenceIndex > 3) {
                item.active = false;
            }

            // Kind 8's frame is reset every tick, so frame 25 set by a hit below shows only until
            // the next tick.
            if (item.kind == 8) {
                item.frame = EncodedStrings.objectFrames[8];
            }

            // Types 8 and 4 hit by a player shot
            if (item.active
                    && (item.kind == 8 || item.kind == 4)
                    && item.animation == -1) {

                // Target kind 2 accepts any player shot for kinds 8 and 4, and findContact removes
                // the shot.
                int shotIdx = findContact(item, 2);
                if (shotIdx != -1) {
                    if (item.kind == 8) {
                        Sprite shot = shots[shotIdx];
                        // Damage is looked up by the hitting shot's type. The item breaks at zero
                        // or below; otherwise it switches to frame 25.
                        item.health -= EncodedStrings.hitDamage[shot.kind];

                        if (item.health <= 0) {
                            SoundPlayer.queueSound(1);
                            startShake((byte) 1);

                            explodeItem(i);

                            // Chain reaction on nearby items of the same type
                            for (int j = 0; j < 10; j++) {
                                Sprite other = itemPool[j];
                                if (!other.active) continue;
                                if (other.kind != 8) continue;

                                // Chain reaction: every other active kind 8 whose centre is within
                                // 48 px on both axes explodes too, though only one level deep.
                                int hDist = Math.abs(item.left + item.getFrameWidth() / 2
                                        - (other.left + other.getFrameWidth() / 2));
                                int vDist = Math.abs(item.top + item.getFrameHeight() / 2
                                        - (other.top + other.getFrameHeight() / 2));

                                if (hDist < 48 && vDist < 48) {
                                    explodeItem(j);
                                }
                            }
                        } else {
                            item.frame = 25;
                        }

                    } else if (item.kind == 4) {
                        // Type 4 (crate) plays animation 4 and spawns its content item (kind flipMode) at its top-left. It is
                        // removed once that animation passes step 3.
                        item.play((byte) 4, EncodedStrings.crateOpenFrames, EncodedStrings.crateOpenFrames.length, false);
                        spawnObject(item.flipMode, (byte) 0,
                                item.left, item.top);
                    }
                }

                // Type 4 touched by the player in playerMode 1 (tank)
                if (playerMode == 1
                        && item.kind == 4
                        && intersects(item, player)) {
                    item.play((byte) 4, EncodedStrings.crateOpenFrames, EncodedStrings.crateOpenFrames.length, false);
                    spawnObject(item.flipMode, (byte) 0,
                            item.left, item.top);
                }
            }

            // An opened crate is removed once its opening animation passes step 3.
            if (item.active
                    && item.kind == 4
                    && item.animation == 4
                    && item.sequenceIndex > 3) {
                item.active = false;
            }

            // Items fully past the left screen edge are dropped; nothing removes them on the
            // right.
            if (item.active && item.left < -item.getFrameWidth()) {
                item.active = false;
            }
        }
    }


    /**
     * Draws active items after passing worldX and worldY back through setWorldX and setWorldY, so
     * the draw position follows the current camera.
     */
    private static final void paintItems(Graphics g) {
        int i = 10;
        while (i != 0) {
            Sprite item = itemPool[--i];
            if (!item.active) continue;
            item.setWorldX(item.worldX);
            item.setWorldY(item.worldY);
            item.paintWithOffset(g);
        }
    }


    // ── Tile-map probes ───────────────────────────────────────────────

    private static final boolean isFreeSpace(boolean useLeftEdge) {
        // Probes the player's left edge (useLeftEdge) or right edge at two heights. footY is a
        // quarter frame above the bottom; headY is the frame top in mode 0, or half the sprite
        // height above the bottom otherwise. It returns false for a bank 1 blocking tile, a
        // wall-range tile, or an overlapping map block.
        int footY  = player.getBottom() - player.getFrameHeight() / 4;
        int headY  = (playerMode == 0)
                ? player.getBottom() - player.getFrameHeight()
                : player.getBottom() - player.getSpriteHeight() / 2;

        int probeX = useLeftEdge
                ? player.left
                : player.left + player.getFrameWidth();

        int headTile = tileAtPixel(probeX, headY);
        int footTile = tileAtPixel(probeX, footY);

        // Extra blocking tiles in bank 1
        boolean blocked = false;
        if (bankIndex == 1) {
            for (int k = 0; k < EncodedStrings.blockingTiles.length; k++) {
                // In bank 1, these tiles block at either probe height.
                if (headTile == EncodedStrings.blockingTiles[k] || footTile == EncodedStrings.blockingTiles[k]) {
                    blocked = true;
                    break;
                }
            }
        }
        if (blocked) return false;

        // Terrain boundaries
        if ((headTile > EncodedStrings.wallTileMin[bankIndex] && headTile < EncodedStrings.wallTileMax[bankIndex])
                || (footTile > EncodedStrings.wallTileMin[bankIndex] && footTile < EncodedStrings.wallTileMax[bankIndex])) {
            return false;
        }

        // Sprite collision check
        for (int k = 0; k < blockCount; k++) {
            // Only blocks with part of their frame on screen are tested.
            Sprite block = blocks[k];
            if (!block.active) continue;
            if (block.getX() <= -block.getFrameWidth()) continue;
            if (block.getX() >= GameCanvas.screenWidth) continue;

            // Block kinds 1 to 3 stop the player when the probe x lies strictly inside the block
            // and either height lies inside it.
            switch (block.kind) {
                case 1:
                case 2:
                case 3:
                    if (probeX > block.getX()
                            && probeX < block.getX() + block.getFrameWidth()) {
                        if ((headY > block.getY() && headY < block.getY() + block.getFrameHeight())
                                || (footY > block.getY() && footY < block.getY() + block.getFrameHeight())) {
                            return false;
                        }
                    }
                    break;

                case 0:
                    // Kind 0 has two frames, and each is tested in turn. Both heights must lie
                    // inside, so only a block at least as tall as the span between them stops the
                    // player. The block is left on frame 1 when nothing hits.
                    block.frame = 0;
                    if (probeX > block.getX()
                            && probeX < block.getX() + block.getFrameWidth()
                            && headY > block.getY()
                            && headY < block.getY() + block.getFrameHeight()
                            && footY > block.getY()
                            && footY < block.getY() + block.getFrameHeight()) {
                        return false;
                    }
                    block.frame = 1;
                    if (probeX > block.getX()
                            && probeX < block.getX() + block.getFrameWidth()
                            && headY > block.getY()
                            && headY < block.getY() + block.getFrameHeight()
                            && footY > block.getY()
                            && footY < block.getY() + block.getFrameHeight()) {
                        return false;
                    }
                    break;

                default:
                    break;
            }
        }

        return true;
    }


    /**
     * Decides whether the player may rise another jump tick. It fails when the tile a quarter
     * frame above the feet, at mid width, is in the solid range, or when a kind 0 or kind 1 block
     * covers the point 8 px above the head.
     */
    private static final boolean canRise(boolean mirrored) {
        int footY = player.getBottom() - player.getFrameHeight() / 4;
        int probeX     = player.left + player.getFrameWidth() / 2;

        int footTile = tileAtPixel(probeX, footY);
        if (footTile > EncodedStrings.solidTileMin[bankIndex] && footTile < EncodedStrings.solidTileMax[bankIndex]) {
            return false;
        }

        // 8 px is the same as jumpStep, so a rise is refused when the next step would enter a
        // block.
        int aboveHeadY = player.top - 8;

        for (int k = 0; k < blockCount; k++) {
            Sprite block = blocks[k];
            if (!block.active) continue;
            if (block.getX() <= -block.getFrameWidth()) continue;
            if (block.getX() >= GameCanvas.screenWidth) continue;

            switch (block.kind) {
                case 0:
                    block.frame = 0;
                    if (probeX > block.getX()
                            && probeX < block.getX() + block.getFrameWidth()
                            && aboveHeadY > block.getY()
                            && aboveHeadY < block.getY() + block.getFrameHeight()) {
                        return false;
                    }
                    block.frame = 1;
                    if (probeX > block.getX()
                            && probeX < block.getX() + block.getFrameWidth()
                            && aboveHeadY > block.getY()
                            && aboveHeadY < block.getY() + block.getFrameHeight()) {
                        return false;
                    }
                    break;

                case 1:
                    if (probeX > block.getX()
                            && probeX < block.getX() + block.getFrameWidth()
                            && aboveHeadY > block.getY()
                            && aboveHeadY < block.getY() + block.getFrameHeight()) {
                        return false;
                    }
                    break;

                default:
                    break;
            }
        }

        return true;
    }


    /**
     * Does nothing while crouching is false, and a clear result sets it false. Probes sit at 1/5
     * and 4/5 of the frame width, 4 px above the top. For example, a 20 px wide frame is probed at
     * left+4 and left+16. A hit sets frame 12.
     */
    private static final boolean tryStandUp() {
        if (!player.crouching) return true;

        int aboveHeadY  = player.top - 4;
        int probeL = player.left + (player.getFrameWidth() / 5);
        int probeR = player.left + (player.getFrameWidth()
                     - player.getFrameWidth() / 5);

        int tileL = tileAtPixel(probeL, aboveHeadY);
        int tileR = tileAtPixel(probeR, aboveHeadY);

        // The left probe is tested first, and either probe alone keeps the crouch.
        if ((tileL > EncodedStrings.solidTileMin[bankIndex] && tileL < EncodedStrings.solidTileMax[bankIndex])
                || (tileL > EncodedStrings.wallTileMin[bankIndex] && tileL < EncodedStrings.wallTileMax[bankIndex])) {
            player.crouching = true;
            player.frame      = 12;
            return false;
        }

        if ((tileR > EncodedStrings.solidTileMin[bankIndex] && tileR < EncodedStrings.solidTileMax[bankIndex])
                || (tileR > EncodedStrings.wallTileMin[bankIndex] && tileR < EncodedStrings.wallTileMax[bankIndex])) {
            player.crouching = true;
            player.frame      = 12;
            return false;
        }

        player.crouching = false;
        return true;
    }


    /**
     * True while a standing or upward standing-shot animation (0 or 3) is still on its first two
     * steps; updatePlayer then ignores the walk keys. From step 2 on, the animation is cancelled
     * so walking takes over.
     */
    private static final boolean isStandingShotHeld() {
        if (player.animation != 3 && player.animation != 0) {
            return false;
        }
        if (player.sequenceIndex > 1) {
            player.animation = -1;
            return false;
        }
        return true;
    }


    // ── Sprite collision helpers ──────────────────────────────────────

    private static final boolean intersects(Sprite a, Sprite b) {
        // Box overlap with edges counted as touching: a box whose right edge is 50 overlaps one
        // whose left edge is 50.
        int aLeft  = a.getX(), bLeft  = b.getX();
        int aTop   = a.getY(), bTop   = b.getY();
        int aRight = aLeft + a.getFrameWidth();
        int bRight = bLeft + b.getFrameWidth();
        int aBot   = aTop  + a.getFrameHeight();
        int bBot   = bTop  + b.getFrameHeight();

        return (aLeft   <= bRight
             && aRight  >= bLeft
             && aTop    <= bBot
             && aBot    >= bTop);
    }


    /**
     * True when the centre of center's frame lies inside target's box, edges included, with the
     * box raised by 1 px.
     */
    private static final boolean containsCenter(Sprite center, Sprite target) {
        int probeX = center.getX() + (center.getFrameWidth() / 2);
        int tgtX   = target.getX();
        int probeY = center.getY() + (center.getFrameHeight() / 2);
        int tgtY   = target.getY() - 1;
        int tgtW   = target.getFrameWidth();
        int tgtH   = target.getFrameHeight();

        return (probeX <= tgtX + tgtW
             && probeX >= tgtX
             && probeY <= tgtY + tgtH
             && probeY >= tgtY);
    }


    /**
     * Returns the index of the shot whose centre lies in the target's box, or -1. Shots are
     * scanned from slot 9 down to 0. The shot is deactivated as a side effect; some shot types
     * below switch it back on.
     */
    private static final int findContact(Sprite target, int targetKind) {
        // targetKind says what is being hit: 0 is the player, 1 an actor, 2 an item and 3 a map
        // block.
        int i = 10;
        while (i != 0) {
            Sprite shot = shots[--i];
            if (!shot.active) continue;
            if (!containsCenter(shot, target)) continue;

            // Type 9 only reacts to shots moving towards its facing side
            if (target.kind == 9) {
                // A rejected shot returns -1 straight away, so shots in lower slots are not
                // checked this call.
                if (shot.health == 0) return -1;
                if (!target.mirrored && shot.health < 0) return -1;
                if (target.mirrored  && shot.health > 0) return -1;
            }

            // The player (0) takes only enemy shots; actors (1) and blocks (3) take only player
            // shots.
            if ((targetKind == 0 && shot.flipMode == 1)
                    || (targetKind == 1 && shot.flipMode == 0)
                    || (targetKind == 3 && shot.flipMode == 0)) {

                shot.active = false;

                // These shot types emit effect 6 at their own position in addition to any
                // type-specific hit below.
                if (shot.kind == 0 || shot.kind == 1
                        || shot.kind == 6 || shot.kind == 9
                        || shot.kind == 11 || shot.kind == 12
                        || shot.kind == 14 || shot.kind == 18) {
                    spawnEffect((byte) 6,
                            shot.left / 100,
                            shot.top / 100,
                            true);
                }

                switch (shot.kind) {

                    case 2:
                        spawnEffect((byte) 0,
                                target.left + target.getFrameWidth()  / 2,
                                target.top  + target.getFrameHeight() / 2,
                                true);
                        break;

                    case 3:
                        // Stays removed only for targetKind 3. For every other kind the shot survives and
                        // only marks the target through hitFlags.
                        if (targetKind != 3) shot.active = true;
                        target.hitFlags = 1;
                        break;

                    case 4:
                    case 10:
                        spawnEffect((byte) 0,
                                shot.left / 100,
                                shot.top  / 100,
                                true);
                        break;

                    case 5:
                    case 15:
                        spawnEffect((byte) 0,
                                target.left,
                                target.top,
                                false);
                        break;

                    // This shot counts only when it is mirrored and the player is to its right,
                    // or unmirrored and the player is to its left. Otherwise it is reactivated and
                    // the contact is ignored.
                    case 7:
                        if ((shot.mirrored && player.left > shot.left)
                                || (!shot.mirrored && player.left < shot.left)) {
                            spawnEffect((byte) 0,
                                    shot.left / 100,
                                    shot.top  / 100,
                                    false);
                            shot.active = false;
                        } else {
                            shot.active = true;
                            return -1;
                        }
                        break;

                    case 8:
                        spawnEffect((byte) 0,
                                target.left,
                                target.top,
                                false);
                        break;

                    default:
                        break;
                }

                // The slot of the shot that hit is returned so the caller can look up its kind in
                // hitDamage.
                return i;
            }

            // For targetKind 2, types 8 and 4 accept any shot with flipMode 0, without the hit effects
            // above.
            if (shot.flipMode == 0 && targetKind == 2
                    && (target.kind == 8
                        || target.kind == 4)) {
                shot.active = false;
                return i;
            }
        }

        return -1;
    }



    /**
     * Hits type 0 actors that have not been launched yet (blastRiseUntil -1). Their frame centre must be
     * within 32 px on both axes of the blast's sprite centre. Each gets blastRiseUntil 4 frames
     * ahead and 10 damage.
     */
    private static final void blastNearbyActors(int effectIdx) {
        // The distance is measured from the blast sprite's full-size centre to the actor's frame
        // centre.
        Sprite blast = effects[effectIdx];

        for (int k = 0; k < 25; k++) {
            Sprite actor = actors[k];
            if (!actor.active) continue;
            if (actor.kind != 0)  continue;
            if (actor.blastRiseUntil != -1) continue;

            int distX = Math.abs(
                    (actor.left + (actor.getFrameWidth() / 2))
                  - (blast.left + (blast.getSpriteWidth() / 2)));
            int distY = Math.abs(
                    (actor.top  + (actor.getFrameHeight() / 2))
                  - (blast.top  + (blast.getSpriteHeight() / 2)));

            // Strict comparison, so an actor exactly 32 px away is not hit.
            if (distX < 32 && distY < 32) {
                actor.blastRiseUntil = GameCanvas.frameCount + 4;
                damageActor(k, 10);
            }
        }
    }


    // ── Actor main AI loop ────────────────────────────────────────────

    private static final void runActors() {
        // Runs every actor once per tick. Actors well off the left edge are dropped first. Each
        // active actor with usesGravity then falls or lands, and actors near the screen run their
        // type's update. Any Throwable is swallowed, which ends this tick's actor pass.
        try {
            // Despawn actors far off-screen to the left
            int j = 25;
            while (j != 0) {
                Sprite a = actors[--j];
                if (!a.active) continue;
                // An actor is dropped once its world x lies more than 48 px plus its width left of
                // cameraX.
                if (a.worldX < GameCanvas.cameraX
                        - (48 + a.getSpriteWidth())) {
                    deactivate(j);
                }
            }

            for (int i = 0; i < 25; i++) {
                Sprite actor = actors[i];
                if (!actor.active) continue;

                if (actor.usesGravity) {
                    // Animation 8 and type 6 always fall freely
                    int landOffset = (actor.animation == 8
                                      || actor.kind == 6)
                                     ? -1
                                     : findGroundOffset(actor);

                    // The landing depth is taken as an absolute value and the actor is lifted by
                    // it.
                    if (landOffset != -1) {
                        actor.setTop(actor.top - Math.abs(landOffset));
                        actor.onGround = true;
                    } else {
                        actor.setTop(actor.top + gravity);
                        actor.onGround = false;
                    }

                    // The floor line catches actors that miss every tile.
                    if (actor.getWorldBottom() >= groundY) {
                        actor.setWorldY(groundY - actor.getSpriteHeight());
                        actor.onGround = true;
                    }
                }

                // Only actors near the screen are updated
                if (actor.left <= -80 || actor.left >= GameCanvas.screenWidth + 80) {
                    continue;
                }

                // Actors outside 80 px of either screen edge still fall, but their update is
                // skipped.
                switch (actor.kind) {
                    case 0:  updateKind0 (i); break;
                    case 1:  updateKind1 (i); break;
                    case 2:  updateKind2 (i); break;
                    case 3:  updateKind3 (i); break;
                    case 4:  updateKind4 (i); break;
                    case 5:  updateKind5 (i); break;
                    case 6:  updateKind6 (i); break;
                    case 7:  updateKind7 (i); break;
                    case 8:  updateKind8 (i); break;
                    case 9:  updateKind9 (i); break;
                    case 18: updateKind18(i); break;
                    case 19: updateKind19(i); break;
                    case 20: updateKind20(i); break;
                    case 21: updateKind21(i); break;
                    default: break;
                }
            }
        } catch (Throwable ignored) {
        }
    }


    // ── On-screen visibility helper ───────────────────────────────────

    private static final boolean isOnScreen(int idx) {
        // True while the centre of the actor's frame is strictly between the screen edges.
        Sprite a = actors[idx];
        int centerX = a.left + (a.getFrameWidth() / 2);
        return centerX > 0 && centerX < GameCanvas.screenWidth;
    }


    /**
     * A kind 0 actor linked to a map block through hitLeft frees that block's link, so updateUnits
     * can spawn a new actor from it.
     */
    private static final void deactivate(int id)
    {
        Sprite actor = actors[id];
        if(actor.kind == 0 && actor.hitLeft != -1)
        {
            Sprite block = blocks[actor.hitLeft];
            if(block.active)
                block.hitLeft = -1;
        }
        actor.active = false;
    }


    /**
     * Claims the highest free actor slot, resets its counters to -1, and sets sprite set, gravity
     * and state by type. Types 18 to 21 ignore the given position and use fixed world places.
     * Returns the slot, or -1 when the pool is full, the type is unknown, or type 21 is being
     * requested for the first time.
     */
    private static final int spawnActor(short type, byte kind, int worldX, int worldY)
    {
        int slot = -1;
        int j = 25;
        // take the highest free slot of the actor pool
        while(j != 0)
        {
            if(!actors[--j].active)
            {
                slot = j;
                break;
            }
        }
        if(slot != -1)
        {
            Sprite actor = actors[slot];
            actor.offsetY = -1;
            // Starting health is looked up by type in EncodedStrings.healthByType.
            actor.health = EncodedStrings.healthByType[type];
            actor.frame = 0;
            actor.hitFlags = 0;
            actor.hitLeft = -1;
            actor.hitTop = -1;
            actor.animation = -1;
            actor.waveIndex = -1;
            actor.offsetX = -1;
            actor.blastRiseUntil = -1;
            switch(type)
            {
            case 0:
                actor.frame = 3;
                actor.select(6);
                actor.usesGravity = true;
                actor.flipMode = kind;
                // Every flipMode variant starts in state 0; flipMode decides which behaviour
                // updateKind0 runs.
                if(kind == 1 || kind == 3)
                    actor.state = 0;
                if(kind == 0)
                    actor.state = 0;
                if(kind == 2)
                    actor.state = 0;
                // The first decision is due on the next frame.
                actor.nextThinkFrame = GameCanvas.frameCount + 1;
                break;

            case 1:
                actor.select(7);
                actor.usesGravity = false;
                actor.elapsed = -1;
                actor.hitFlags = 0;
                // Type 1 starts just above the screen bottom; updateKind1 then raises it.
                actor.setTop(GameCanvas.screenHeight - 3);
                actor.state = 0;
                break;

            case 2:
                actor.select(8);
                actor.usesGravity = true;
                actor.state = 0;
                // Type 2 loops its idle animation until freed.
                actor.play((byte) 0, EncodedStrings.prisonerIdleFrames, EncodedStrings.prisonerIdleFrames.length, true);
                actor.flipMode = kind;
                break;

            case 3:
                actor.select(9);
                actor.frame = 0;
                // type3FrameHeight keeps the frame height of sprite set 9 as it is right after select,
                // before the position is set.
                type3FrameHeight = actor.getFrameHeight();
                actor.state = 0;
                actor.crouching = false;
                actor.usesGravity = false;
                break;

            case 4:
                actor.select(24);
                actor.state = 0;
                actor.crouching = false;
                actor.usesGravity = false;
                break;

            case 5:
                actor.select(11);
                actor.state = 0;
                actor.frame = 0;
                actor.usesGravity = true;
                break;

            case 6:
                actor.select(13);
                actor.state = 0;
                actor.frame = 0;
                actor.usesGravity = true;
                break;

            case 7:
                actor.select(12);
                actor.state = 0;
                actor.frame = 0;
                actor.usesGravity = true;
                break;

            case 8:
                actor.select(27);
                actor.state = 0;
                actor.frame = 0;
                actor.usesGravity = false;
                break;

            case 9:
                actor.select(28);
                actor.state = 0;
                actor.frame = 0;
                actor.usesGravity = false;
                break;

            case 18:
                actor.select(30);
                actor.state = 0;
                actor.frame = 3;
                actor.offsetX = type18Spawned;
                actor.usesGravity = false;
                // The fifth type 18 actor, number 4, gets world x 576 + 11 + 88 = 675.
                worldX = 576 + 22 / 2 + type18Spawned * 22;
                worldY = 256;
                type18Spawned++;
                break;

            case 19:
                actor.select(30);
                actor.state = 0;
                actor.frame = 1;
                actor.offsetX = type19Spawned;
                actor.usesGravity = false;
                // Type 19 actors are 37 px apart from x 594, and type 20 actors 28 px apart from x
                // 574.
                worldX = 576 + 37 / 2 + type19Spawned * 37;
                worldY = 235;
                type19Spawned++;
                break;

            case 20:
                actor.select(30);
                actor.state = 0;
                actor.frame = 0;
                actor.offsetX = type20Spawned;
                actor.usesGravity = false;
                actor.elapsed = 0;
                worldX = 560 + 28 / 2 + type20Spawned * 28;
                worldY = 283;
                type20Spawned++;
                break;

            case 21:
                // the first request is only recorded, the second one spawns
                if(!type21Requested)
                {
                    type21Requested = true;
                    return -1;
                }
                actor.select(30);
                actor.state = 0;
                actor.frame = 1;
                // offsetX 81 is the starting value of the counter updateKind21 counts down and
                // paintActors shows as two digits.
                actor.offsetX = 81;
                actor.usesGravity = false;
                actor.elapsed = 0;
                worldX = 624;
                worldY = 208;
                break;

            default:
                return -1;
            }
            // kind is written only after the switch, so a default or type-21 early return leaves
            // the slot's old kind and active flag as they were.
            actor.kind = type;
            actor.sequenceIndex = 0;
            actor.active = true;
            actor.setWorldX(worldX);
            actor.mirrored = false;
            actor.setWorldY(worldY);
            actor.drawable = true;
        }
        return slot;
    }


    /**
     * Draws each active actor, with per-type overlays and effects. Several types switch frames or
     * sprite sets to draw layers and put the frame back afterwards. Type 7 leaves the actor on
     * sprite set 12, and type 6 writes nextThinkFrame, so painting is not free of side effects.
     */
    private static final void paintActors(Graphics g)
    {
        int j = 25;
        while(j != 0)
        {
            Sprite actor = actors[--j];
            if(!actor.active)
                continue;
            // The draw position is copied from worldX/worldY on every frame, before any
            // per-type offsets are applied.
            actor.setWorldX(actor.worldX);
            actor.setWorldY(actor.worldY);
            switch(actor.kind)
            {
            case 0:
                {
                    // The overlays below move left/top around. The saved values are put back
                    // after them.
                    int savedFrame = actor.frame;
                    int savedLeft = actor.left;
                    int savedTop = actor.top;
                    // blinks for a while after a block hit
                    if(actor.hitLeft == -1 || GameCanvas.frameCount - actor.hitTop >= 20)
                    actor.paintWithOffset(g);
                    if(savedFrame == 17 && actor.sequenceIndex == 9)
                    {
                        // getX/getY are read while frame 30 is selected, so the overlay is placed
                        // by frame 30's geometry but drawn with frame 31. The frame is restored to
                        // savedFrame afterwards.
                        actor.frame = 30;
                        int overlayX = actor.getX() - 4;
                        int overlayY = actor.getY() - 7;
                        actor.frame = 31;
                        if(actor.mirrored)
                            overlayX += actor.getFrameWidth() - 29;
                        actor.left = overlayX + 1;
                        actor.top = overlayY - 3;
                        actor.paint(g);
                        actor.frame = savedFrame;
                    } else
                    if(savedFrame == 18)
                    {
                        actor.frame = 30;
                        int overlayX = actor.getX() - 10;
                        int overlayY = actor.getY() - 9;
                        actor.frame = 33;
                        if(actor.mirrored)
                            overlayX += actor.getFrameWidth() - 29;
                        actor.left = overlayX + 1;
                        actor.top = overlayY - 3;
                        actor.paint(g);
                        actor.frame = savedFrame;
                    }
                    if(savedFrame == 20 && actor.sequenceIndex == 9)
                    {
                        actor.frame = 32;
                        int overlayX = actor.getX();
                        int overlayY = actor.getY();
                        actor.frame = 31;
                        if(actor.mirrored)
                            overlayX += actor.getFrameWidth() - 46;
                        actor.left = overlayX + 6;
                        actor.top = overlayY + 2;
                        actor.paint(g);
                        actor.frame = savedFrame;
                    } else
                    if(savedFrame == 21)
                    {
                        actor.frame = 32;
                        int overlayX = actor.getX();
                        int overlayY = actor.getY();
                        actor.frame = 33;
                        if(actor.mirrored)
                            overlayX += actor.getFrameWidth() - 46;
                        actor.left = overlayX;
                        actor.top = overlayY;
                        actor.paint(g);
                        actor.frame = savedFrame;
                    }
                    // Animation 2 also draws frame 34 sliding down and right by the sequence step,
                    // 1 px across and 3 px down per step, blinking from step 10 and stopping at
                    // step 14.
                    if(actor.animation == 2 && actor.frame != 99 && (actor.sequenceIndex < 10 || GameCanvas.frameCount % 2 == 0) && actor.sequenceIndex < 14)
                    {
                        actor.frame = 0;
                        actor.left = actor.getX() + actor.sequenceIndex;
                        actor.top = actor.getY() + actor.sequenceIndex * 3;
                        actor.frame = 34;
                        actor.paint(g);
                        actor.frame = savedFrame;
                    }
                    actor.left = savedLeft;
                    actor.top = savedTop;
                }
                break;

            // Type 3 draws a cycling frame 1 to 3 under its real frame.
            case 3:
                {
                    int savedFrame = actor.frame;
                    actor.frame = GameCanvas.frameCount % 3 + 1;
                    actor.paintWithOffset(g);
                    actor.frame = savedFrame;
                    actor.paintWithOffset(g);
                    break;
                }

            // Type 4 draws its body, then a flickering frame 1 or 2, then frames 3 and 4 on attack
            // ages 9/10, 12/13 and 15/16, one frame before each shot updateKind4 fires at 10, 13
            // and 16.
            case 4:
                {
                    actor.paintWithOffset(g);
                    int savedFrame = actor.frame;
                    actor.frame = GameCanvas.frameCount % 2 + 1;
                    actor.paintWithOffset(g);
                    int age = GameCanvas.frameCount - actor.offsetX;
                    if(age == 9 || age == 12 || age == 15)
                    {
                        actor.frame = 3;
                        actor.paintWithOffset(g);
                    } else
                    if(age == 10 || age == 13 || age == 16)
                    {
                        actor.frame = 4;
                        actor.paintWithOffset(g);
                    }
                    actor.frame = savedFrame;
                }
                break;

            // In its firing state, type 5 flashes frame 1 on even frames for the first 8 frames,
            // and frames 2 and 4 get an overlay frame above them.
            case 5:
                actor.paintWithOffset(g);
                if(actor.state != 3)
                {
                    int savedFrame = actor.frame;
                    if(actor.state == 2)
                    {
                        if(GameCanvas.frameCount - actor.offsetX < 8 && GameCanvas.frameCount % 2 == 0)
                        {
                            actor.frame = 1;
                            actor.paintWithOffset(g);
                            actor.frame = savedFrame;
                        }
                        if(actor.frame == 2)
                        {
                            actor.frame = 3;
                            actor.paintWithOffset(g);
                            actor.frame = 2;
                        } else
                        if(actor.frame == 4)
                        {
                            actor.frame = 5;
                            actor.paintWithOffset(g);
                            actor.frame = 4;
                        }
                    }
                }
                break;

            // In the listed states, type 6 first draws frame 1 or 2, alternating by frame, under
            // its normal frame.
            case 6:
                switch(actor.state)
                {
                case 0:
                case 1:
                case 3:
                case 4:
                case 5:
                    {
                        int savedFrame = actor.frame;
                        int savedLeft = actor.left;
                        actor.frame = 2;
                        if(GameCanvas.frameCount % 2 == 0)
                            actor.frame = 1;
                        actor.paintWithOffset(g);
                        actor.left = savedLeft;
                        actor.frame = savedFrame;
                        // This paint also writes nextThinkFrame = 1 on the actor, so painting is
                        // not free of side effects for these sources.
                        actor.nextThinkFrame = 1;
                        break;
                    }

                default:
                    break;
                }
                actor.paintWithOffset(g);
                break;

            // Type 7 is drawn in two layers from sets 6 and 12, according to state and animation.
            case 7:
                if(actor.animation == 11)
                {
                    actor.select(12);
                    actor.paintWithOffset(g);
                    break;
                }
                if(actor.animation == -1 && actor.state == 0)
                {
                    actor.select(6);
                    actor.frame = 3;
                    actor.paintWithOffset(g);
                    actor.select(12);
                    actor.frame = 9;
                    actor.paintWithOffset(g);
                    break;
                }
                if(actor.state == 2)
                {
                    actor.select(6);
                    if(actor.animation == -1 || actor.frame > 3)
                        actor.frame = 3;
                    actor.paintWithOffset(g);
                    actor.select(12);
                    actor.frame = 9;
                    actor.paintWithOffset(g);
                    break;
                }
                if(actor.state == 3)
                {
                    actor.mirrored = true;
                    actor.select(6);
                    if(actor.animation == -1 || actor.frame > 3)
                        actor.frame = 3;
                    actor.paintWithOffset(g);
                    actor.select(12);
                    int savedFrame = actor.frame;
                    actor.frame = 9;
                    actor.paintWithOffset(g);
                    actor.frame = savedFrame;
                    break;
                }
                if(actor.state == 1 && actor.sequenceIndex == 5)
                {
                    actor.paintWithOffset(g);
                    actor.select(12);
                    actor.frame = 4;
                    actor.paintWithOffset(g);
                    break;
                }
                if(actor.state == 1 && actor.sequenceIndex == 6)
                {
                    actor.paintWithOffset(g);
                    actor.select(12);
                    actor.frame = 5;
                    actor.paintWithOffset(g);
                    break;
                } else
                {
                    actor.paintWithOffset(g);
                }
                break;

            case 8:
                actor.paintWithOffset(g);
                break;

            // On frames 3, 4 and 5, type 9 draws a line from its x to the screen edge on its
            // facing side: red 1 px, red 2 px, or yellow 1 px. Frame 0 is always drawn under it.
            case 9:
                {
                    int savedFrame = actor.frame;
                    actor.frame = 0;
                    actor.paintWithOffset(g);
                    actor.frame = savedFrame;
                    if(actor.frame == 3)
                    {
                        int lineX;
                        int lineWidth;
                        if(actor.mirrored)
                        {
                            lineX = actor.getX();
                            lineWidth = GameCanvas.screenWidth;
                        } else
                        {
                            lineX = 0;
                            lineWidth = actor.getX();
                        }
                        int lineY = actor.getY() + 1;
                        int lineHeight = 1;
                        g.setColor(0xcc, 0, 0);
                        g.setClip(lineX, lineY, lineWidth + 1, lineHeight + 1);
                        g.fillRect(lineX, lineY, lineWidth, lineHeight);
                    } else
                    if(actor.frame == 4)
                    {
                        actor.frame = 3;
                        int lineX;
                        int lineWidth;
                        if(actor.mirrored)
                        {
                            lineX = actor.getX();
                            lineWidth = GameCanvas.screenWidth;
                        } else
                        {
                            lineX = 0;
                            lineWidth = actor.getX();
                        }
                        int lineY = actor.getY();
                        int lineHeight = 2;
                        g.setColor(0xcc, 0, 0);
                        g.setClip(lineX, lineY, lineWidth + 1, lineHeight + 1);
                        g.fillRect(lineX, lineY, lineWidth, lineHeight);
                    } else
                    if(actor.frame == 5)
                    {
                        int lineX;
                        int lineWidth;
                        if(actor.mirrored)
                        {
                            lineX = actor.getX();
                            lineWidth = GameCanvas.screenWidth;
                        } else
                        {
                            lineX = 0;
                            lineWidth = actor.getX();
                        }
                        int lineY = actor.getY() + 1;
                        int lineHeight = 1;
                        g.setColor(0xff, 204, 34);
                        g.setClip(lineX, lineY, lineWidth + 1, lineHeight + 1);
                        g.fillRect(lineX, lineY, lineWidth, lineHeight);
                    }
                    actor.frame = savedFrame;
                    actor.paintWithOffset(g);
                    break;
                }

            // Type 18 always shows frame 3. During animation 0, steps 4 to 11 draw a 1 or 2 px
            // line from its bottom down the rest of the screen, in red or yellow.
            case 18:
                actor.frame = 3;
                actor.paintWithOffset(g);
                if(actor.animation == 0)
                {
                    int lineX = actor.getX() + actor.getFrameWidth() / 2 - 1;
                    int lineWidth = 1;
                    int lineY = actor.getY() + actor.getFrameHeight();
                    int lineHeight = GameCanvas.screenHeight;
                    switch(actor.sequenceIndex)
                    {
                    case 4:
                    case 8:
                    case 11:
                        lineX++;
                        g.setColor(0xcc, 0, 0);
                        g.setClip(lineX, lineY, lineWidth + 1, lineHeight + 1);
                        g.fillRect(lineX, lineY, lineWidth, lineHeight);
                        break;

                    case 5:
                    case 7:
                    case 9:
                        lineWidth++;
                        g.setColor(0xcc, 0, 0);
                        g.setClip(lineX, lineY, lineWidth + 1, lineHeight + 1);
                        g.fillRect(lineX, lineY, lineWidth, lineHeight);
                        break;

                    case 6:
                    case 10:
                        lineX++;
                        g.setColor(0xff, 204, 34);
                        g.setClip(lineX, lineY, lineWidth + 1, lineHeight + 1);
                        g.fillRect(lineX, lineY, lineWidth, lineHeight);
                        break;

                    default:
                        break;
                    }
                }
                break;

            case 19:
                actor.paintWithOffset(g);
                break;

            case 20:
                actor.paintWithOffset(g);
                break;

            // Type 21 shows only its counter, offsetX, as two digits; the actor sprite itself is
            // not drawn.
            case 21:
                {
                    // two-digit counter, first digit right-aligned on the glyph width
                    char digits[] = padLeft(Integer.toString(actor.offsetX), 2, '0');
                    int digitY = actor.top;
                    int firstDigitX = actor.left + 16 - GameCanvas.glyphAdvances["+0123456789 ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c7\u00ca\u00c2\u00db\u00d4\u00ce\u00c9\u00c1\u00da\u00d3\u00cd\u00c8\u00c0\u00d9\u00d2\u00cc\u00cb\u00c4\u00dc\u00d6\u00cf\u00d1\u00df!#%'()*,-.:?@\\\u00bf\u00a1$\u00a9/x".indexOf(digits[0])];
                    GameCanvas.drawChar(g, digits[0], firstDigitX, digitY, false);
                    int secondDigitX = actor.left + 16 + 1;
                    GameCanvas.drawChar(g, digits[1], secondDigitX, digitY, false);
                    break;
                }

            default:
                actor.paintWithOffset(g);
                break;
            }
        }
    }


    /**
     * Puts the player back at the level start column, 32 px above its current draw position.
     * playerMode 1 makes the player invulnerable for 15 frames and returns early. playerMode 0 uses 30
     * frames, with ammo = 100 and weapon = 1. Any other mode only resets the shared
     * fields.
     */
    private static final void resetPlayer()
    {
        playerHealth = 0;
        deathState = -1;
        player.setLeft(playerAnchorX);
        // The player reappears 32 px above where it was and falls back onto the ground under
        // gravity.
        player.setTop(player.top - 32);
        ammo = 0;
        specialShots = 5;
        weapon = 0;
        state = 0;
        invulnerable = true;
        player.drawable = true;
        player.crouching = false;
        timeLeft = timeLimit;
        if(playerMode == 1)
        {
            invulnerableUntil = GameCanvas.frameCount + 15;
            turret.drawable = true;
            return;
        }
        if(playerMode == 0)
        {
            invulnerableUntil = GameCanvas.frameCount + 30;
            ammo = 100;
            weapon = 1;
        }
    }


    /**
     * Resets all per-level state before play starts. It needs the sprites and pools built by
     * loadNextChunk step 15 and the map counts read by loadMap, and it ends by laying out the HUD
     * and spawning what is already in view.
     */
    protected static final void initLevel()
    {
        initialized = false;
        GameCanvas.gameWon = false;
        GameCanvas.countdownExpired = false;
        // Tiles are 16 px, so mapHeight 20 gives a map height of 320. scrollMax is negative when
        // the map is shorter than the screen.
        mapPixelHeight = mapHeight << 4;
        scrollMax = mapPixelHeight - GameCanvas.screenHeight;
        groundY = mapPixelHeight;
        switch(bankIndex)
        {
        case 0:
            // The floor line sits 26 px above the map bottom in bank 0 and 16 px above it in bank
            // 1.
            groundY -= 26;
            break;

        case 1:
            groundY -= 16;
            break;

        default:
            break;
        }
        if(playerMode == 0 || bankIndex == 0)
        {
            // With screenHeight 208 this gives 52, or 104 for the other branch.
            playerPinTop = GameCanvas.screenHeight / 4;
        } else
        {
            playerPinTop = GameCanvas.screenHeight / 2;
        }
        walkStep = 0;
        backgroundOffsetX = 0;
        backgroundOffsetY = 0;
        GameCanvas.cameraX = 0;
        // The camera starts at scrollMax, so the view opens on the bottom of the map.
        GameCanvas.cameraY = scrollMax;
        // visible tiles plus a border of one tile on each side
        viewColumns = GameCanvas.screenWidth / 16 + 2;
        viewRows = GameCanvas.screenHeight / 16 + 2;
        // deferredDraws is sized for every visible tile being a foreground tile.
        deferredDraws = new int[viewColumns * viewRows * 3];
        player.usesGravity = true;
        invulnerableUntil = -1;
        invulnerable = false;
        player.mirrored = false;
        player.crouching = false;
        respawnTime = 6;
        playerHealth = 0;
        deathState = -1;
        player.drawable = true;
        if(playerMode != 0)
        {
            aimDirection = 2;
            turret.drawable = true;
        }
        // A playerMode other than 0 or 1 keeps timeLimit from the previous level. lowTimeThreshold
        // is a third of it: 33 for 100 and 50 for 150.
        if(playerMode == 0)
            timeLimit = 100;
        else
        if(playerMode == 1)
            timeLimit = 150;
        lowTimeThreshold = timeLimit / 3;
        timeLeft = timeLimit;
        // Start tile coordinates become pixels: column 3 gives x 48.
        playerAnchorX = playerStartX << 4;
        startY = playerStartY << 4;
        player.frame = 0;
        player.animation = -1;
        player.setWorldX(playerAnchorX);
        player.setWorldY(startY);
        lastShotFrame = 0;
        weapon = 0;
        ammo = 0;
        spreadIndex = 0;
        specialShots = 5;
        state = 0;
        // loadPhase 2 is counted down by tick during the first two play ticks.
        GameCanvas.loadPhase = 2;
        prisonersFreed = 0;
        medals = 0;
        // The level score continues from the run score carried over from earlier levels.
        score = GameCanvas.runScore;
        levelTotal = 0;
        // frameCount restarts at 0. Every stored frame timestamp, such as invulnerableUntil and the
        // offsetX counters, counts from here.
        GameCanvas.frameCount = 0;
        GameCanvas.playKeyUp = false;
        GameCanvas.playKeyDown = false;
        GameCanvas.playKeyLeft = false;
        GameCanvas.playKeyRight = false;
        GameCanvas.playKeyFire = false;
        GameCanvas.playKeySelect = false;
        GameCanvas.playKeyQuit = false;
        GameCanvas.playKeyThrow = false;
        // shakeEndFrame -1 with frameCount 0 means updateShake sees no shake.
        shakeEndFrame = -1;
        tallyStartTime = -1L;
        goBlinkTime = 20;
        // Play starts with scrolling free and wave group 0.
        waveLockX = -1;
        waveGroup = 0;
        wavePending = null;
        // One flag per wave of the current level, all set to true. currentLevel must be a valid
        // index into GameCanvas.waveCounts.
        wavePending = new boolean[GameCanvas.waveCounts[currentLevel]];
        for(int i = 0; i < GameCanvas.waveCounts[currentLevel]; i++)
            wavePending[i] = true;

        hintIndex = 0;
        // On level index 3 the hints start at entry 10, which is strings[31].
        if(currentLevel == 3)
            hintIndex = 10;
        type18Spawned = 0;
        type19Spawned = 0;
        type20Spawned = 0;
        type20Alive = 5;
        type18CycleStart = 0;
        type21Requested = false;
        // All pools are emptied here, before setupHudAndMotion and setupLevelActors run at the end.
        for(int i = 0; i < 10; i++)
            shots[i].active = false;

        for(int i = 0; i < 20; i++)
            effects[i].active = false;

        for(int i = 0; i < 25; i++)
        {
            actors[i].active = false;
            actors[i].waveIndex = -1;
        }

        for(int i = 0; i < 10; i++)
            itemPool[i].active = false;

        // Pickups, enemies and blocks are reset so the map can repopulate as the camera moves.
        for(int i = 0; i < pickupCount; i++)
            pickupSpawned[i] = false;

        for(int i = 0; i < enemyCount; i++)
            enemySpawned[i] = false;

        for(int i = 0; i < blockCount; i++)
        {
            blocks[i].active = true;
            blocks[i].offsetX = -1;
            // Block health is looked up by the block's type, and the link to a spawned actor is
            // cleared.
            blocks[i].health = EncodedStrings.blockHealthByType[blocks[i].kind];
            blocks[i].drawable = true;
            blocks[i].setWorldX(baseXs[i] << 4);
            blocks[i].setWorldY(baseYs[i] << 4);
            blocks[i].hitLeft = -1;
        }

        // The pause menu is built as 2 and 5, with 3 in between only when sound exists, then
        // trimmed to the entries used.
        menuTitle = 1;
        menuItems = new byte[4];
        int count = 0;
        menuItems[count++] = 2;
        if(GameCanvas.soundPresent)
            menuItems[count++] = 3;
        menuItems[count++] = 5;
        byte previous[] = menuItems;
        menuItems = new byte[count];
        System.arraycopy(previous, 0, menuItems, 0, count);
        previous = null;
        System.gc();
        // These run after every reset above, so newly spawned objects are not cleared again.
        setupHudAndMotion();
        setupLevelActors();
    }


    /**
     * Finishes the level's view: the HUD layout, and the fall and jump steps in pixels per tick.
     */
    private static final void setupHudAndMotion() {
        layoutHud();
        gravity = 6;
        jumpStep = 8;
    }


    /**
     * Spawns the map objects and actors already in view at the level start; later ones spawn as
     * the camera moves.
     */
    private static final void setupLevelActors() {
        spawnMapItems();
        spawnMapActors();
    }


    /**
     * Level loading steps 6 to 13 reload the eight sprite files of start-up load steps 4, 5 and
     * 7 to 12; loadSpriteSet skips every sheet that is still loaded.
     */
    private static final void loadStageAssets() {
        byte savedStep = GameCanvas.loadStep;
        // With progressStep 6 to 13, loadStep becomes 4, 5, 7, 8, 9, 10, 11 and 12.
        GameCanvas.loadStep = (byte) (GameCanvas.progressStep < 8 ? GameCanvas.progressStep - 2 : GameCanvas.progressStep - 1);
        GameCanvas.loadBinaries();
        GameCanvas.loadStep = savedStep;
    }


    /**
     * Samples two cells at the leading edge: the right edge when isRight, otherwise left. One is
     * at half sprite height above the bottom and one at full sprite height. The result is true
     * only when both cells lie outside the open range between wallTileMin[bankIndex] and
     * wallTileMax[bankIndex]. bankIndex must be a valid index into both tables.
     */
    private static final boolean canStep(Sprite actor, boolean isRight)
    {
        int edgeX;

        int midY = actor.getBottom() - actor.getSpriteHeight() / 2;
        int headY = actor.getBottom() - actor.getSpriteHeight();

        if(isRight)
            edgeX = actor.left + actor.getFrameWidth();
        else
            edgeX = actor.left;
        int midTile = tileAtPixel(edgeX, midY);
        int headTile = tileAtPixel(edgeX, headY);
        boolean listedBlocker = false;
        // In bank 1, a cell listed in blockingTiles at either sample point makes the result false.
        if(bankIndex == 1)
        {
            for(int ii = 0; ii < EncodedStrings.blockingTiles.length; ii++)
                if(midTile == EncodedStrings.blockingTiles[ii] || headTile == EncodedStrings.blockingTiles[ii])
                    listedBlocker = true;

        }
        if(!listedBlocker && (midTile <= EncodedStrings.wallTileMin[bankIndex] || midTile >= EncodedStrings.wallTileMax[bankIndex]) && (headTile <= EncodedStrings.wallTileMin[bankIndex] || headTile >= EncodedStrings.wallTileMax[bankIndex]))
            return true;
        return false;
    }


    /**
     * Moves a unit driven by updateBrawler one step left. On failure it switches to state 2, which
     * updateBrawler reads as a step right, so a blocked unit turns around.
     */
    private static final void brawlerStepLeft(final int index) {
        final Sprite unit = actors[index];
        // When waveIndex is not -1 the unit stops 3 pixels from the left edge. Blocked or stopped,
        // it switches to state 2 and calls scheduleThink.
        if (!canStep(unit, false) || (unit.waveIndex != -1 && (unit.left <= 3))) {
            unit.state = 2;
            scheduleThink(index);
            return;
        }
        unit.mirrored = false;
        // In state 4 it moves 4 pixels per frame with soldierFleeFrames; otherwise 3 pixels with
        // stepFrames. left and worldX always change by the same amount.
        if (unit.state == 4) {
            unit.play((byte) 4, EncodedStrings.soldierFleeFrames, EncodedStrings.soldierFleeFrames.length, true);
            unit.left -= 4;
            unit.worldX -= 4;
        }
        else {
            unit.play((byte) 0, EncodedStrings.stepFrames, EncodedStrings.stepFrames.length, true);
            unit.left -= 3;
            unit.worldX -= 3;
        }
    }


    private static final void brawlerStepRight(final int index) {
        final Sprite unit = actors[index];
        // Mirror of brawlerStepLeft: with a waveIndex it stops 3 pixels short of the right edge, then
        // switches to state 1.
        if (!canStep(unit, true) || (unit.waveIndex != -1 && (unit.left >= GameCanvas.screenWidth - (unit.getFrameWidth() + 3)))) {
            unit.state = 1;
            scheduleThink(index);
            return;
        }
        unit.mirrored = true;
        if (unit.state == 4) {
            unit.play((byte) 4, EncodedStrings.soldierFleeFrames, EncodedStrings.soldierFleeFrames.length, true);
            unit.left += 4;
            unit.worldX += 4;
        }
        else {
            unit.play((byte) 0, EncodedStrings.stepFrames, EncodedStrings.stepFrames.length, true);
            unit.left += 3;
            unit.worldX += 3;
        }
    }


    /**
     * One leftward step for a unit in updateShooter's state 1. groundAhead is true when the point
     * 3 px ahead at the bottom is a solid tile, so the unit does not walk off a ledge above the
     * floor line; on the floor line it keeps walking.
     */
    private static final void walkLeft(final int index) {
        final Sprite unit = actors[index];
        boolean groundAhead = true;
        if (!isBlocked(unit.left - 3, unit.getBottom())) {
            groundAhead = false;
        }
        // The unit stops when the point 3 pixels ahead at its bottom is not free while its centre
        // bottom is above groundY, or at the edge when waveIndex is not -1. It then shows frame
        // 3 in state 0 and resumes two frames later.
        if (!canStep(unit, false) || (!groundAhead && unit.getWorldBottom() < groundY) || (unit.waveIndex != -1 && (unit.left <= 0))) {
            unit.animation = -1;
            unit.frame = 3;
            unit.state = 0;
            unit.nextThinkFrame = GameCanvas.frameCount + 2;
            updateFacing(index);
            return;
        }
        unit.mirrored = false;
        unit.play((byte) 0, EncodedStrings.stepFrames, EncodedStrings.stepFrames.length, true);
        unit.left -= 3;
        unit.worldX -= 3;
    }


    /**
     * The rightward step for state 2, mirroring walkLeft; the probe is 3 px past the right edge.
     */
    private static final void walkRight(final int index) {
        final Sprite unit = actors[index];
        boolean groundAhead = true;
        if (!isBlocked(unit.left + unit.getFrameWidth() + 3, unit.getBottom())) {
            groundAhead = false;
        }
        if (!canStep(unit, true) || (!groundAhead && unit.getWorldBottom() < groundY) || (unit.waveIndex != -1 && (unit.left >= GameCanvas.screenWidth - unit.getFrameWidth()))) {
            unit.animation = -1;
            unit.frame = 3;
            unit.state = 0;
            unit.nextThinkFrame = GameCanvas.frameCount + 2;
            updateFacing(index);
            return;
        }
        unit.mirrored = true;
        unit.play((byte) 0, EncodedStrings.stepFrames, EncodedStrings.stepFrames.length, true);
        unit.left += 3;
        unit.worldX += 3;
    }


    /**
     * cyclePhase repeats every 30 frames and times a three-shot volley at phases 0, 5 and 10.
     */
    private static final void updateKind3(final int index) {
        final int cyclePhase = GameCanvas.frameCount % 30;
        final Sprite unit = actors[index];
        if (unit.state != 3) {
            final int shotIndex = findContact(unit, 1);
            if (shotIndex != -1) {
                final Sprite shot = shots[shotIndex];
                damageActor(index, EncodedStrings.hitDamage[shot.kind]);
                // The offsetY == -1 test records the start of the death only once. This also
                // sets the player's invulnerable flag.
                if (unit.health <= 0 && unit.offsetY == -1) {
                    unit.state = 3;
                    invulnerable = true;
                    unit.offsetY = GameCanvas.frameCount;
                }
            }
        }
        switch (unit.state) {
            case 0: {
                // The unit first settles vertically between two thirds of type3FrameHeight and type3FrameHeight; for
                // example, type3FrameHeight 90 gives 60 to 90. It then lines up with the player horizontally
                // and holds in state 1.
                if (unit.top < (type3FrameHeight + type3FrameHeight) / 3) {
                    unit.setWorldY(unit.worldY + 2);
                    break;
                }
                if (unit.top > type3FrameHeight) {
                    unit.setWorldY(unit.worldY - 2);
                    break;
                }
                if (unit.left + player.getFrameWidth() < player.left) {
                    unit.setWorldX(unit.worldX + 2);
                    break;
                }
                if (unit.left > player.left) {
                    unit.setWorldX(unit.worldX - 2);
                    break;
                }
                unit.state = 1;
                break;
            }
            case 1: {
                // Once the player moves out from under it, the unit waits 4 frames and then
                // follows.
                if (unit.left + player.getFrameWidth() < player.left || unit.left > player.left) {
                    unit.offsetX = GameCanvas.frameCount + 4;
                    unit.state = 2;
                }
                if (cyclePhase == 0) {
                    unit.crouching = true;
                }
                break;
            }
            // Following to the right also climbs 1 px per frame while above world y 0; following
            // to the left sinks 1 px per frame.
            case 2: {
                if (GameCanvas.frameCount > unit.offsetX) {
                    if (unit.left + unit.getFrameWidth() / 3 < player.left) {
                        unit.setWorldX(unit.worldX + 2);
                        if (unit.worldY > 0) {
                            unit.setWorldY(unit.worldY - 1);
                        }
                        break;
                    }
                    else if (unit.left > player.left) {
                        unit.worldX -= 2;
                        unit.setWorldY(unit.worldY + 1);
                        break;
                    }
                    else {
                        unit.state = 1;
                        break;
                    }
                }
                break;
            }
            case 3: {
                // Death timeline in frames since offsetY: effect 5 through frame 8, effect 0
                // through 13, both through 17, five spawnBurst calls per frame at 18 and 19, and
                // deactivation from 28.
                final int deathAge = GameCanvas.frameCount - unit.offsetY;
                unit.setWorldX(unit.worldX - 1);
                unit.setWorldY(unit.worldY + 2);
                if (deathAge < 9) {
                    spawnEffect((byte)5, unit.left + randomBelow(unit.getFrameWidth() / 2), unit.top + randomBelow(unit.getFrameHeight() / 2), false);
                }
                else if (deathAge < 14) {
                    spawnEffect((byte)0, unit.left + randomBelow(unit.getFrameWidth() / 2), unit.top + randomBelow(unit.getFrameHeight() / 2), false);
                }
                else if (deathAge < 18) {
                    spawnEffect((byte)0, unit.left + randomBelow(unit.getFrameWidth() / 2), unit.top + randomBelow(unit.getFrameHeight() / 2), false);
                    spawnEffect((byte)5, unit.left + randomBelow(unit.getFrameWidth() / 2), unit.top + randomBelow(unit.getFrameHeight() / 2), false);
                }
                else if (deathAge < 20) {
                    for (int i = 0; i < 5; ++i) {
                        spawnBurst(unit.left + randomBelow(unit.getFrameWidth()), unit.top + randomBelow(unit.getFrameHeight()));
                    }
                }
                else if (deathAge >= 28 && unit.active) {
                    unit.active = false;
                }
                // drawable latches, so the shake and the sound stop happen once, although this
                // runs every frame from 18 on.
                if (deathAge >= 18 && unit.drawable) {
                    SoundPlayer.queueSound(1);
                    startShake((byte)0);
                    unit.drawable = false;
                }
                break;
            }
        }
        // The three shots spread out: phase 0 is centred, phase 5 is shifted right by
        // eightyPercent(10), and phase 10 is shifted left by the same amount.
        if (unit.state != 3 && (cyclePhase == 0 || cyclePhase == 5 || cyclePhase == 10)) {
            int offset = 0;
            if (cyclePhase == 10) {
                offset = -eightyPercent(10);
            }
            else if (cyclePhase == 5) {
                offset = eightyPercent(10);
            }
            // Kind 8 falls straight down at 5 px per tick. health 8 lets player bullets shoot it
            // down in resolveBullets.
            final int bulletIndex = spawnProjectile(8, unit.left + unit.getFrameWidth() / 3 + offset, unit.top + unit.getFrameHeight() / 2, 0, 500, false);
            if (bulletIndex != -1) {
            final Sprite bullet = shots[bulletIndex];
            bullet.health = 8;
            spawnEffect((byte)5, bullet.left / 100 + bullet.getFrameWidth() / 3, bullet.top / 100 + bullet.getFrameHeight() / 3, true);
            }
        }
    }


    /**
     * Type 4 patrols 2 px per frame between the screen edges, sometimes stops for an attack of
     * three aimed shots, and on death drifts down amid bursts before deactivating itself.
     */
    private static final void updateKind4(final int index) {
        final Sprite unit = actors[index];
        if (unit.state != 3) {
            final int shotIndex = findContact(unit, 1);
            if (shotIndex != -1) {
                final Sprite shot = shots[shotIndex];
                damageActor(index, EncodedStrings.hitDamage[shot.kind]);
                if (unit.health <= 0 && unit.offsetY == -1) {
                    unit.state = 3;
                    unit.offsetY = GameCanvas.frameCount;
                }
            }
        }
        // An attack can start on every 20th frame with a 50% chance, only while patrolling and
        // with no attack running (offsetX -1). The distance test is signed, so it always passes when
        // the unit's centre is left of the player's. It blocks only units more than two thirds of
        // a screen to the right.
        if (unit.offsetX == -1 && GameCanvas.frameCount % 20 == 0 && randomBelow(100) < 50 && (unit.state == 0 || unit.state == 1) && unit.left + unit.getFrameWidth() / 2 - (player.left + player.getFrameWidth() / 2) < (GameCanvas.screenWidth + GameCanvas.screenWidth) / 3) {
            unit.state = 5;
            unit.offsetX = GameCanvas.frameCount;
        }
        switch (unit.state) {
            case 0: {
                // State 0 moves left until the left edge; state 1 moves right until the right
                // edge.
                unit.setWorldX(unit.worldX - 2);
                if (unit.left <= 0) {
                    unit.state = 1;
                    break;
                }
                break;
            }
            case 1: {
                unit.setWorldX(unit.worldX + 2);
                if (unit.left + unit.getFrameWidth() >= GameCanvas.screenWidth) {
                    unit.state = 0;
                    break;
                }
                break;
            }
            case 2: {
                break;
            }
            case 3: {
                final int deathStart = unit.offsetY;
                if (!unit.mirrored) {
                    unit.setWorldX(unit.worldX - 1);
                }
                else {
                    unit.setWorldX(unit.worldX + 1);
                }
                unit.setWorldY(unit.worldY + 2);
                // Death timeline: effect 5 for 7 frames, effect 0 until 10, and two spawnBurst
                // calls per frame until 14. After that come the award, deactivation and a final
                // five spawnBurst calls.
                if (GameCanvas.frameCount - deathStart < 7) {
                    spawnEffect((byte)5, unit.left + randomBelow(unit.getFrameWidth() / 2), unit.top + randomBelow(unit.getFrameHeight() / 2), true);
                    break;
                }
                if (GameCanvas.frameCount - deathStart < 10) {
                    spawnEffect((byte)0, unit.left + randomBelow(unit.getFrameWidth() / 2), unit.top + randomBelow(unit.getFrameHeight() / 2), true);
                    break;
                }
                if (GameCanvas.frameCount - deathStart < 14) {
                    for (int i = 0; i < 2; ++i) {
                        spawnBurst(unit.left + randomBelow(unit.getFrameWidth()), unit.top + randomBelow(unit.getFrameHeight()));
                    }
                    break;
                }
                startShake((byte)2);
                unit.active = false;
                SoundPlayer.queueSound(1);
                for (int i = 0; i < 5; ++i) {
                    spawnBurst(unit.left + randomBelow(unit.getFrameWidth()), unit.top + randomBelow(unit.getFrameHeight()));
                }
                break;
            }
            // State 4 picks a patrol direction by screen position: right from the left third,
            // otherwise left.
            case 4: {
                if (unit.left < GameCanvas.screenWidth / 3) {
                    unit.state = 1;
                    break;
                }
                unit.state = 0;
                break;
            }
            case 5: {
                final int attackAge = GameCanvas.frameCount - unit.offsetX;
                // Three aimed shots go out at 10, 13 and 16 frames into the attack. After 17,
                // offsetX returns to -1 and patrol resumes in a random direction.
                if (attackAge == 10 || attackAge == 13 || attackAge == 16) {
                    // The shot is aimed at the player with speed split by Manhattan distance,
                    // totalling about 333 hundredths. For dx 30 and dy 10, the magnitude is 40,
                    // giving 250 and 83.
                    int xSpeed = player.left + player.getFrameWidth() / 2 - (unit.left + unit.getFrameWidth() / 2);
                    int ySpeed = player.top + player.getFrameHeight() / 2 - (unit.top + unit.getFrameHeight() / 2);
                    final int magnitude = Math.abs(xSpeed) + Math.abs(ySpeed);
                    xSpeed = xSpeed * 1000 / 3 / magnitude;
                    ySpeed = ySpeed * 1000 / 3 / magnitude;
                    spawnProjectile(9, unit.left + unit.getFrameWidth() / 2, unit.top + unit.getFrameHeight(), xSpeed, ySpeed, false);
                }
                if (attackAge > 17) {
                    unit.offsetX = -1;
                    if (randomBelow(100) < 50) {
                        unit.state = 1;
                        break;
                    }
                    unit.state = 0;
                    break;
                }
                break;
            }
        }
    }


    /**
     * Type 6 flies a loop of dives, climbs and sweeps, chosen by random rolls in state 0. It fires
     * diagonal shots when the player lies near its diagonal, and falls amid explosions once its
     * health is gone.
     */
    private static final void updateKind6(final int index) {
        final Sprite unit = actors[index];
        if (unit.state != 6) {
            final int shotIndex = findContact(unit, 1);
            if (shotIndex != -1) {
                final Sprite shot = shots[shotIndex];
                damageActor(index, EncodedStrings.hitDamage[shot.kind]);
                if (unit.health <= 0) {
                    unit.state = 6;
                    unit.offsetY = GameCanvas.frameCount;
                }
            }
        }
        // The fire tests compare the horizontal gap with the signed vertical gap, so only a player
        // below, near the 45-degree line, triggers them.
        final int xDistance = Math.abs(player.left - unit.left);
        final int yDistance = player.top - unit.top;
        final int roll = randomBelow(100);
        boolean fire = false;
        switch (unit.state) {
            case 0: {
                updateFacing(index);
                unit.usesGravity = true;
                // Each frame: 15% dive to screenHeight - 80, 15% climb to y 48, 10% move to y 64
                // from either side and then sweep right; otherwise stay in state 0. offsetY
                // holds the state to enter once the target height is passed.
                if (roll < 15) {
                    unit.state = 2;
                    unit.offsetX = GameCanvas.screenHeight - 80;
                    unit.offsetY = 0;
                }
                else if (roll < 30) {
                    unit.state = 1;
                    unit.offsetX = 48;
                    unit.offsetY = 0;
                }
                else if (roll < 40) {
                    unit.offsetX = 64;
                    unit.offsetY = 3;
                    if (unit.top < unit.offsetX) {
                        unit.state = 2;
                    }
                    else {
                        unit.state = 1;
                    }
                }
                // elapsed holds the last shot's frame; more than 5 frames must pass, so at most
                // one shot every 6 frames.
                if (GameCanvas.frameCount - unit.elapsed > 5 && yDistance > xDistance - 16 && yDistance < xDistance + 16) {
                    fire = true;
                }
                break;
            }
            case 1: {
                // offsetY 3 marks the path that ends in the rightward sweep, so the unit faces
                // right instead of toward the player.
                if (unit.offsetY == 3) {
                    unit.mirrored = true;
                }
                else {
                    updateFacing(index);
                }
                unit.usesGravity = false;
                if (unit.top < unit.offsetX) {
                    unit.state = (byte)unit.offsetY;
                }
                else {
                    unit.setWorldY(unit.worldY - 2);
                    if (unit.mirrored) {
                        unit.setWorldX(unit.worldX + 1);
                    }
                    else {
                        unit.setWorldX(unit.worldX - 1);
                    }
                }
                if (GameCanvas.frameCount - unit.elapsed > 5 && yDistance > xDistance - 16 && yDistance < xDistance + 16) {
                    fire = true;
                    break;
                }
                break;
            }
            case 2: {
                if (unit.offsetY == 3) {
                    unit.mirrored = true;
                }
                else {
                    updateFacing(index);
                }
                unit.usesGravity = true;
                if (unit.top > unit.offsetX) {
                    unit.state = (byte)unit.offsetY;
                }
                if (GameCanvas.frameCount - unit.elapsed > 5 && yDistance > xDistance - 16 && yDistance < xDistance + 16) {
                    fire = true;
                    break;
                }
                break;
            }
            // State 3 sweeps right at 3 px per frame and firing at will, then state 4 sweeps back
            // left.
            case 3: {
                unit.mirrored = true;
                unit.setWorldX(unit.worldX + 3);
                if (unit.left > GameCanvas.screenWidth - unit.getFrameWidth()) {
                    unit.state = 4;
                    unit.usesGravity = false;
                }
                if (GameCanvas.frameCount - unit.elapsed > 5) {
                    fire = true;
                    break;
                }
                break;
            }
            case 4: {
                unit.mirrored = false;
                if (unit.left + unit.getSpriteWidth() > 0) {
                    unit.setWorldX(unit.worldX - 3);
                    unit.usesGravity = false;
                }
                else {
                    unit.state = 5;
                    // Leaving the left edge moves the unit up 32 px and starts state 5, which
                    // brings it back to mid screen.
                    unit.setWorldY(unit.worldY - 32);
                }
                if (GameCanvas.frameCount - unit.elapsed > 5) {
                    fire = true;
                    break;
                }
                break;
            }
            case 5: {
                unit.mirrored = true;
                if (unit.left < GameCanvas.screenWidth / 2) {
                    unit.setWorldX(unit.worldX + 3);
                    unit.usesGravity = false;
                }
                else {
                    unit.state = 0;
                }
                if (GameCanvas.frameCount - unit.elapsed > 5) {
                    fire = true;
                    break;
                }
                break;
            }
            // The death sequence is timed from offsetY: explosions until 18, bursts at 18 and 19,
            // removal from 28.
            case 6: {
                final int deathAge = GameCanvas.frameCount - unit.offsetY;
                unit.setWorldY(unit.worldY + 2);
                if (deathAge < 14) {
                    spawnEffect((byte)0, unit.left + randomBelow(unit.getFrameWidth() / 2), unit.top + randomBelow(unit.getFrameHeight() / 2), false);
                }
                else if (deathAge < 18) {
                    spawnEffect((byte)0, unit.left + randomBelow(unit.getFrameWidth() / 2), unit.top + randomBelow(unit.getFrameHeight() / 2), false);
                }
                else if (deathAge < 20) {
                    for (int i = 0; i < 5; ++i) {
                        spawnBurst(unit.left + randomBelow(unit.getFrameWidth()), unit.top + randomBelow(unit.getFrameHeight()));
                    }
                }
                else if (deathAge >= 28 && unit.active) {
                    unit.active = false;
                }
                if (deathAge >= 18 && unit.drawable) {
                    startShake((byte)1);
                    unit.drawable = false;
                    SoundPlayer.queueSound(1);
                }
                break;
            }
        }
        // Shot kind 12 moves 3.33 px per tick down and 3.33 px toward the facing side, from three
        // quarters of the way down the frame.
        if (fire) {
            int xOffset = unit.left;
            final int yOffset = unit.top + unit.getFrameHeight() * 3 / 4;
            int xSpeed = -333;
            if (unit.mirrored) {
                xOffset += unit.getFrameWidth();
                xSpeed = 333;
            }
            spawnProjectile(12, xOffset, yOffset, xSpeed, 333, false);
            unit.elapsed = GameCanvas.frameCount;
        }
        unit.nextFrame();
    }


    /**
     * Type 18 units fire in turn. One unit (offsetX 0) starts a wave, the rest follow 5 frames
     * apart by offsetX, and the unit with offsetX 4 ends it.
     */
    private static final void updateKind18(final int index) {
        final Sprite unit = actors[index];
        if (unit.state != 4) {
            final int shotIndex = findContact(unit, 1);
            if (shotIndex != -1) {
                final Sprite shot = shots[shotIndex];
                damageActor(index, EncodedStrings.hitDamage[shot.kind]);
                if (unit.health <= 0) {
                    unit.state = 4;
                    unit.offsetY = GameCanvas.frameCount;
                }
            }
        }
        switch (unit.state) {
            case 0: {
                if (unit.offsetX == 0) {
                    // type18CycleStart is shared by every unit using this update. It is 0 when no wave
                    // is running; otherwise it holds the frame the wave began. Only a unit with
                    // offsetX 0 can start a wave, with a 2% chance per frame.
                    if (type18CycleStart == 0 && randomBelow(100) < 2) {
                        type18CycleStart = GameCanvas.frameCount;
                        unit.state = 2;
                        unit.play((byte)0, EncodedStrings.kind18FireFrames, EncodedStrings.kind18FireFrames.length, false);
                        unit.offsetY = type18CycleStart;
                    }
                    break;
                }
                if (type18CycleStart != 0) {
                    unit.state = 1;
                    // The other units follow in turn, offsetX*5 frames after the start. For example,
                    // a start at 100 with offsetX 3 fires after frame 115.
                    unit.offsetY = type18CycleStart + unit.offsetX * 5;
                }
                break;
            }
            case 1: {
                // The beam damages the player only on the frame the unit goes off.
                if (GameCanvas.frameCount > unit.offsetY) {
                    unit.state = 2;
                    unit.play((byte)0, EncodedStrings.kind18FireFrames, EncodedStrings.kind18FireFrames.length, false);
                    // If the unit's centre is over the player's frame when it goes off, it calls
                    // damagePlayer(5).
                    final int beamX = unit.left + unit.getFrameWidth() / 2;
                    if (beamX > player.left && beamX < player.left + player.getFrameWidth()) {
                        damagePlayer(5);
                    }
                }
                break;
            }
            case 2: {
                // State 2 lasts five frames past offsetY. For the starting unit offsetY is the
                // wave start; for the others it is their scheduled frame.
                if (GameCanvas.frameCount > unit.offsetY + 5) {
                    unit.state = 3;
                    unit.offsetY = -1;
                    break;
                }
                break;
            }
            case 3: {
                // The unit with offsetX 4 ends the wave by clearing type18CycleStart. That sends every
                // other unit waiting in state 3 back to state 0.
                if (unit.offsetX == 4) {
                    type18CycleStart = 0;
                    unit.state = 0;
                    break;
                }
                if (type18CycleStart == 0) {
                    unit.state = 0;
                    break;
                }
                break;
            }
            case 4: {
                // A dead unit flashes one damaging effect 0 for two frames and is removed after 3.
                final int deathAge = GameCanvas.frameCount - unit.offsetY;
                if (deathAge < 2) {
                    spawnEffect((byte)0, unit.getX() + randomBelow(unit.getFrameWidth() / 2), unit.getY() + randomBelow(unit.getFrameHeight() / 2), true);
                    break;
                }
                if (deathAge > 3) {
                    unit.active = false;
                    break;
                }
                break;
            }
        }
        unit.nextFrame();
    }


    /**
     * Type 19 idles and, with a 10% chance per frame, fires one kind 28 shot straight down at 5 px
     * per tick.
     */
    private static final void updateKind19(final int index) {
        final Sprite unit = actors[index];
        if (unit.state != 2) {
            final int shotIndex = findContact(unit, 1);
            if (shotIndex != -1) {
                final Sprite shot = shots[shotIndex];
                damageActor(index, EncodedStrings.hitDamage[shot.kind]);
                if (unit.health <= 0) {
                    unit.state = 2;
                    unit.offsetY = GameCanvas.frameCount;
                }
            }
        }
        switch (unit.state) {
            case 0: {
                // The firing state shows frame 2 and the idle state frame 1.
                if (randomBelow(100) < 10) {
                    unit.state = 1;
                    unit.offsetY = GameCanvas.frameCount + 2;
                    unit.frame = 2;
                    unit.elapsed = -1;
                    break;
                }
                break;
            }
            case 1: {
                // elapsed -1 means the shot has not fired yet. After firing it holds the
                // frame, five later, when the unit returns to state 0 with frame 1.
                if (unit.elapsed == -1) {
                    // The shot leaves from the centre of the unit's top edge.
                    spawnProjectile(28, unit.getX() + unit.getFrameWidth() / 2, unit.getY(), 0, 500, false);
                    unit.elapsed = GameCanvas.frameCount + 5;
                    break;
                }
                if (GameCanvas.frameCount > unit.elapsed) {
                    unit.state = 0;
                    unit.frame = 1;
                    unit.elapsed = -1;
                    break;
                }
                break;
            }
            // The same short death as type 18.
            case 2: {
                final int deathAge = GameCanvas.frameCount - unit.offsetY;
                if (deathAge < 2) {
                    spawnEffect((byte)0, unit.getX() + randomBelow(unit.getFrameWidth() / 2), unit.getY() + randomBelow(unit.getFrameHeight() / 2), true);
                    break;
                }
                if (deathAge > 3) {
                    unit.active = false;
                    break;
                }
                break;
            }
        }
        unit.nextFrame();
    }


    /**
     * Type 20 units wait for the player to reach world x 560, then sweep left and right together,
     * firing kind 29 shots straight down.
     */
    private static final void updateKind20(final int index) {
        final Sprite unit = actors[index];
        if (unit.state != 3) {
            final int shotIndex = findContact(unit, 1);
            if (shotIndex != -1) {
                final Sprite shot = shots[shotIndex];
                damageActor(index, EncodedStrings.hitDamage[shot.kind]);
                if (unit.health <= 0) {
                    // type20Alive drops as each dies, so the survivors move faster.
                    --type20Alive;
                    unit.state = 3;
                    unit.offsetY = GameCanvas.frameCount;
                    unit.drawable = false;
                }
            }
        }
        int speed = 0;
        if (type20Alive > 0) {
            if (GameCanvas.frameCount > unit.elapsed) {
                final int roll = randomBelow(100);
                if (roll < 10) {
                    // After a shot, elapsed holds the unit back for 5 frames; otherwise there is a
                    // 10% chance each frame to fire.
                    spawnProjectile(29, unit.getX() + unit.getFrameWidth() / 2, unit.getY(), 0, 500, false);
                    unit.elapsed = GameCanvas.frameCount + 5;
                }
            }
            // The survivors share ten pixels by integer division: three left move 3 pixels per
            // frame, four move 2, one moves 10. The type20Alive > 0 guard keeps this from
            // dividing by zero.
            speed = 10 / type20Alive;
        }
        switch (unit.state) {
            case 0: {
                // The unit waits until cameraX plus the player's x reaches 560.
                if (GameCanvas.cameraX + player.left >= 560) {
                    unit.state = 1;
                    // type20MovingLeft is shared, so units in states 1 and 2 turn together. The first
                    // to reach the left edge clears it and all move right. The first to reach the
                    // right edge sets it and all move left.
                    type20MovingLeft = true;
                    break;
                }
                break;
            }
            // State 1 moves left until the shared flag flips; state 2 moves right until the shared
            // flag flips back.
            case 1: {
                if (type20MovingLeft) {
                    unit.setLeft(unit.left - speed);
                    if (unit.left <= 0) {
                        type20MovingLeft = false;
                        break;
                    }
                    break;
                }
                else {
                    unit.state = 2;
                    break;
                }
            }
            case 2: {
                if (type20MovingLeft) {
                    unit.state = 1;
                    break;
                }
                // The right edge is tested before moving, so a unit never steps past it.
                if (unit.left + speed + unit.getFrameWidth() >= GameCanvas.screenWidth) {
                    type20MovingLeft = true;
                    unit.state = 1;
                    break;
                }
                unit.setLeft(unit.left + speed);
                break;
            }
            case 3: {
                final int deathAge = GameCanvas.frameCount - unit.offsetY;
                if (deathAge < 2) {
                    spawnEffect((byte)0, unit.getX() + randomBelow(unit.getFrameWidth() / 2), unit.getY() + randomBelow(unit.getFrameHeight() / 2), true);
                    break;
                }
                if (deathAge > 3) {
                    unit.active = false;
                    break;
                }
                break;
            }
        }
        unit.nextFrame();
    }


    /**
     * Decision making for shooter variants (flipMode 1 and 3), paced by nextThinkFrame, plus
     * firing on the shooting animation's fifth step.
     */
    private static final void thinkShooter(int idx) {
        Sprite actor = actors[idx];
        if (GameCanvas.frameCount > actor.nextThinkFrame) {
            actor.animation = -1;
            actor.frame = 3;
            actor.state = 0;
            updateFacing(idx);
            int roll = randomBelow(100);
            // Rolls: 35% walk, split evenly between left (state 1) and right (state 2), for 2 to
            // 11 frames. 20% shoot in state 6, busy for 15 to 24 frames. 45% stand for 5 frames.
            if (roll < 35) {
                if (randomBelow(100) < 50) {
                    actor.state = 1;
                    actor.nextThinkFrame = GameCanvas.frameCount + randomBelow(10) + 2;
                } else {
                    actor.state = 2;
                    actor.nextThinkFrame = GameCanvas.frameCount + randomBelow(10) + 2;
                }
            } else if (roll < 55) {
                actor.state = 6;
                actor.play((byte) 5, EncodedStrings.soldierShootFrames, EncodedStrings.soldierShootFrames.length, false);
                actor.nextThinkFrame = GameCanvas.frameCount + randomBelow(10) + 15;
            } else {
                actor.state = 0;
                actor.nextThinkFrame = GameCanvas.frameCount + 5;
            }
        }
        // fire on the fifth frame of the shooting animation
        if (actor.animation == 5 && actor.sequenceIndex == 4) {
            int shotY = actor.top + actor.getFrameHeight() / 4;
            int speed;
            // Beyond 80 px the shot speed doubles from 3.33 to 6.66 px per tick.
            if (Math.abs(actor.left + actor.getFrameWidth() / 2 - (player.left + player.getFrameWidth() / 2)) > 80) {
                speed = 666;
            } else {
                speed = 333;
            }
            int shotX;
            if (actor.mirrored) {
                shotX = actor.left + actor.getFrameWidth() * 2 / 3;
            } else {
                shotX = actor.left + actor.getFrameWidth() / 3;
                speed = -speed;
            }
            // Variant 1 lobs kind 5 upward at 17.5 px per tick, to fall under gravity. Other
            // variants fire kind 15 almost flat, starting 5 px higher.
            if (actor.flipMode == 1) {
                spawnProjectile(5, shotX, shotY, speed, -1750, false);
                return;
            }
            int vx;
            if (actor.mirrored) {
                vx = 333;
            } else {
                vx = -333;
            }
            spawnProjectile(15, shotX, shotY - 5, vx, 50, false);
        }
    }


    /**
     * Decision making for brawler actors (flipMode 0), using distance to the player.
     * nextThinkFrame 999 frames ahead parks the decision until updateBrawler resets it by
     * distance.
     */
    private static final void thinkBrawler(int idx) {
        Sprite actor = actors[idx];
        if (GameCanvas.frameCount > actor.nextThinkFrame) {
            int dx = Math.abs(player.left + player.getFrameWidth() / 2 - (actor.left + actor.getFrameWidth() / 2));
            int dy = Math.abs(player.top + player.getFrameHeight() / 2 - (actor.top + actor.getFrameHeight() / 2));
            // Within 32 px on both axes the unit attacks (state 3).
            if (dx < 32 && dy < 32) {
                actor.state = 3;
                actor.nextThinkFrame = GameCanvas.frameCount + 5;
                return;
            }
            // Between 32 and 64 px across, it either approaches in state 5 or flees in state 4
            // with its start animation, 50% each.
            if (dx < 64 && dy < 32) {
                if (randomBelow(100) < 50) {
                    actor.state = 5;
                    actor.nextThinkFrame = GameCanvas.frameCount + 999;
                    return;
                }
                actor.state = 4;
                actor.play((byte) 3, EncodedStrings.soldierFleeStartFrames, EncodedStrings.soldierFleeStartFrames.length, false);
                actor.nextThinkFrame = GameCanvas.frameCount + 999;
                return;
            }
            // Farther away it walks left or right, or stands, one third each; walking stays inside
            // the screen.
            int roll = randomBelow(3);
            if (roll == 0) {
                if (actor.left > 0) {
                    actor.state = 1;
                } else {
                    actor.state = 2;
                }
            } else if (roll == 1) {
                if (actor.left < GameCanvas.screenWidth) {
                    actor.state = 2;
                } else {
                    actor.state = 1;
                }
            } else {
                actor.animation = -1;
                actor.frame = 3;
                actor.state = 0;
            }
            scheduleThink(idx);
        }
    }


    private static final void scheduleThink(int idx) {
        // nextThinkFrame holds the frame of the next decision. With randomBelow's stated [0, n) range this
        // is 5 to 14 frames ahead.
        actors[idx].nextThinkFrame = GameCanvas.frameCount + randomBelow(10) + 5;
    }


    /**
     * Melee hit for the mode 0 player: deals 15 damage to every overlapping eligible actor. found
     * is reset to -1 by any later active actor of an excluded kind or one still sliding out of a
     * block, so a hit is reported only when no such actor follows in slot order. Every hit still
     * deals its damage.
     */
    private static final int meleeActors() {
        int found = -1;
        for (int i = 0; i < 25; i++) {
            Sprite actor = actors[i];
            if (!actor.active) {
                continue;
            }
            // A kind 0 actor within 21 frames of leaving a block is still sliding and cannot be
            // hit.
            if (actor.kind == 0 && actor.hitLeft != -1 && GameCanvas.frameCount - actor.hitTop < 21) {
                found = -1;
            } else if (actor.kind != 1 && actor.kind != 3 && actor.kind != 8 && actor.kind != 9 && actor.kind != 4 && actor.kind != 6) {
                if (((actor.kind == 5 && actor.state != 3) || (actor.kind == 7 && actor.state != 4)
                        || (actor.kind == 0 && actor.animation != 2 && actor.animation != 8 && actor.hitFlags != -1))
                        && intersects(actor, player) && (actor.kind != 2 || (actor.kind == 2 && actor.animation == 0))) {
                    damageActor(i, 15);
                    found = i;
                }
            } else {
                found = -1;
            }
        }
        // A reported hit plays sound 14.
        if (found != -1 && actors[found].kind != 2) {
            SoundPlayer.queueSound(14);
        }
        return found;
    }


    /**
     * Opens every closed crate the player overlaps and releases its item. Slots are scanned
     * downward, so the lowest opened index is returned.
     */
    private static final int meleeCrates() {
        int found = -1;
        int idx = 10;
        while (idx != 0) {
            Sprite item = itemPool[--idx];
            if (item.active && item.kind == 4 && intersects(item, player) && item.animation == -1) {
                item.play((byte) 4, EncodedStrings.crateOpenFrames, EncodedStrings.crateOpenFrames.length, false);
                spawnObject(item.flipMode, (byte) 0, item.left, item.top);
                found = idx;
            }
        }
        return found;
    }


    // uniform value in [0, n)
    private static int randomBelow(int n) {
        if (n <= 0) {
            throw new IllegalArgumentException("n must be positive");
        }
        // For a power of two, the top bits of the 31-bit random value are used: n = 8 takes its
        // top 3 bits.
        if ((n & -n) == n) {
            return (int) ((long) n * (long) (random.nextInt() >>> 1) >> 31);
        }
        int bits;
        int value;
        // Other n use a remainder, redrawing when the value lies in the incomplete last block of
        // size n. That case is detected by the sum overflowing to negative, and the redraw keeps
        // every result equally likely.
        do {
            bits = random.nextInt() >>> 1;
            value = bits % n;
        } while (bits - value + (n - 1) < 0);
        return value;
    }


    /**
     * Subtracts damage from an actor's health and calls onKilled on every hit that leaves it at
     * zero or below, so callers guard repeated deaths themselves.
     */
    private static final void damageActor(int idx, int damage) {
        Sprite sprite = actors[idx];
        // health dropping to zero or below triggers onKilled.
        sprite.health -= damage;
        if (sprite.health <= 0) {
            onKilled(idx);
        }
    }


    /**
     * Reacts to a killing hit by actor type: sets death animations and states, plays sounds, adds
     * score, or counts a freed prisoner.
     */
    private static final void onKilled(int idx) {
        Sprite sprite = actors[idx];
        // Type 0 scores by flipMode; types 7, 5 and the rest score by type. Type 2 scores nothing
        // but adds one to prisonersFreed, and only while its behaviour is still 0.
        if (sprite.kind == 0) {
            sprite.animation = -1;
            // hitFlags 1 is set by kind 3 shots in findContact and selects the other death
            // animation and sound.
            if (sprite.hitFlags == 1) {
                sprite.play((byte) 8, EncodedStrings.soldierProjectile3DeathFrames, EncodedStrings.soldierProjectile3DeathFrames.length, false);
                SoundPlayer.queueSound(8);
            } else {
                sprite.play((byte) 2, EncodedStrings.soldierDeathFrames, EncodedStrings.soldierDeathFrames.length, false);
                SoundPlayer.queueSound(9);
            }
            score += EncodedStrings.scoreBySoldierVariant[sprite.flipMode];
        } else if (sprite.kind == 7) {
            sprite.animation = -1;
            sprite.state = 4;
            sprite.offsetY = GameCanvas.frameCount;
            sprite.select(6);
            sprite.play((byte) 2, EncodedStrings.soldierDeathFrames, EncodedStrings.soldierDeathFrames.length, false);
            SoundPlayer.queueSound(9);
            score += EncodedStrings.scoreByType[sprite.kind];
        } else if (sprite.kind == 5) {
            sprite.animation = -1;
            sprite.state = 3;
            sprite.offsetY = GameCanvas.frameCount;
            SoundPlayer.queueSound(9);
            score += EncodedStrings.scoreByType[sprite.kind];
        } else if (sprite.kind == 2) {
            if (sprite.state == 0) {
                sprite.state = 1;
                prisonersFreed++;
                sprite.play((byte) 1, EncodedStrings.prisonerFreedFrames, EncodedStrings.prisonerFreedFrames.length, false);
                SoundPlayer.queueSound(10);
            }
        } else {
            score += EncodedStrings.scoreByType[sprite.kind];
        }
        // Types 3 and 4 also queue sound 1.
        if (sprite.kind == 3 || sprite.kind == 4) {
            SoundPlayer.queueSound(1);
        }
    }


    private static final void damagePlayer(int amount) {
        // Ignored while invulnerable, with invincible set, or while a death is already in progress.
        // Health of exactly 0 still leaves the player alive.
        if (invulnerable || GameCanvas.invincible || deathState != -1) {
            return;
        }
        playerHealth -= amount;
        if (playerHealth < 0) {
            playerHealth = 0;
            deathState = 1;
            // A mode 0 death then runs until its animation ends and this frame has passed; a mode
            // 1 death runs on its own timeline in updateGame.
            respawnTime = GameCanvas.frameCount + 20;
            if (playerMode == 0) {
                player.play((byte) 7, EncodedStrings.playerDeathFrames, EncodedStrings.playerDeathFrames.length, false);
            } else {
                // Mode 1 hides player and turret at once and times its explosion sequence from
                // offsetY.
                player.offsetY = GameCanvas.frameCount;
                player.drawable = false;
                turret.drawable = false;
                spawnEffect((byte) 0, player.left, player.top, true);
            }
            SoundPlayer.queueSound(15);
        }
    }


    private static final void loseLife() {
        // The final states ignore further deaths, so a life is not taken twice.
        if (state == 4 || state == 7) {
            return;
        }
        GameCanvas.lives--;
        // Progress is saved only outside single-level play.
        if (!GameCanvas.singleLevel) {
            GameCanvas.savedLives = GameCanvas.lives;
            GameCanvas.savedScore = score;
            GameCanvas.saveGame();
        }
        // Level 7 with countdownExpired ends in state 8 or 7 with no delay. Otherwise the result is
        // state 5, or state 4 after 3000 ms.
        if (GameCanvas.levelNumber == 7 && GameCanvas.countdownExpired) {
            if (GameCanvas.lives >= 0) {
                state = 8;
            } else {
                nextStateTime = System.currentTimeMillis();
                state = 7;
            }
            return;
        }
        if (GameCanvas.lives >= 0) {
            state = 5;
        } else {
            nextStateTime = System.currentTimeMillis() + 3000L;
            state = 4;
        }
    }


    /**
     * Turns an actor toward the player once the two frames no longer overlap horizontally;
     * mirrored true means the player is to the right. While overlapping, the facing is kept.
     */
    private static final void updateFacing(int idx) {
        Sprite actor = actors[idx];
        if (actor.left > player.left + player.getFrameWidth()) {
            actor.mirrored = false;
        } else if (actor.left + actor.getFrameWidth() < player.left) {
            actor.mirrored = true;
        }
    }


    /**
     * Places each pickup not yet spawned once its tile position lies strictly inside the screen,
     * so pickups appear only when in view.
     */
    private static final void spawnMapItems() {
        for (int i = 0; i < pickupCount; i++) {
            if (pickupSpawned[i]) {
                continue;
            }
            int sx = pickupX[i] * 16 - GameCanvas.cameraX;
            int sy = pickupY[i] * 16 - GameCanvas.cameraY;
            if (sx > 0 && sy > 0 && sx < GameCanvas.screenWidth && sy < GameCanvas.screenHeight) {
                short type = pickupTypes[i];
                int kind = 0;
                // Types 200 to 299 become a crate (type 4) holding item type - 200: 203 is a crate
                // with item 3.
                if (type >= 200 && type < 300) {
                    kind = type - 200;
                    type = 4;
                }
                spawnObject(type, (byte) kind, sx, sy);
                pickupSpawned[i] = true;
            }
        }
    }


    /**
     * Spawns each enemy not yet spawned once its x comes within 32 px past the right edge; y is
     * not tested.
     */
    private static final void spawnMapActors() {
        for (int i = 0; i < enemyCount; i++) {
            if (enemySpawned[i]) {
                continue;
            }
            int sx = enemyX[i] * 16;
            int sy = enemyY[i] * 16;
            if (sx < GameCanvas.cameraX + GameCanvas.screenWidth + 32) {
                short type = enemyTypes[i];
                int kind = 0;
                // Types 100 to 199 become type 0 with variant type - 100, and 200 to 299 become
                // type 2 holding item type - 200.
                if (type > 99 && type < 200) {
                    kind = type - 100;
                    type = 0;
                } else if (type > 199 && type < 300) {
                    kind = type - 200;
                    type = 2;
                }
                // The entry is marked spawned before spawnActor runs, whether or not a slot is
                // found.
                enemySpawned[i] = true;
                spawnActor(type, (byte) kind, sx, sy);
            }
        }
    }


    /**
     * Draws map blocks in a back pass or a front pass. Most kinds draw only in the front pass.
     * Kind 3 draws in the back pass while intact and in the front once destroyed.
     */
    private static final void renderUnits(Graphics g, boolean frontPass) {
        for (int i = 0; i < blockCount; i++) {
            Sprite unit = blocks[i];
            if (!unit.active) {
                continue;
            }
            if (unit.kind == 0 && frontPass) {
                unit.frame = 0;
                unit.paintWithOffset(g);
                if (unit.hitLeft != -1) {
                    Sprite linked = actors[unit.hitLeft];
                    if (GameCanvas.frameCount - linked.hitTop < 20) {
                        // A kind 0 block draws its linked actor between its two frames, as frames
                        // 0, 1, 2, 1 repeating every 8 frames, so the actor appears inside it
                        // during the slide.
                        int f = GameCanvas.frameCount % 8 / 2;
                        if (f == 3) {
                            f = 1;
                        }
                        linked.frame = f;
                        linked.mirrored = false;
                        linked.paintWithOffset(g);
                    }
                }
                unit.frame = 1;
                unit.paintWithOffset(g);
                unit.frame = 0;
            } else if (unit.kind == 1 && frontPass) {
                unit.frame = 2;
                unit.paintWithOffset(g);
            } else if (unit.kind == 2 && frontPass) {
                unit.frame = 0;
                unit.paintWithOffset(g);
            } else if (unit.kind == 3 && ((!frontPass && unit.offsetX == -1) || (frontPass && unit.offsetX != -1))) {
                // An intact kind 3 draws frames 0 and 2; a destroyed one draws only frame 2.
                if (unit.offsetX != -1) {
                    unit.frame = 2;
                    unit.paintWithOffset(g);
                } else {
                    unit.frame = 0;
                    unit.paintWithOffset(g);
                    unit.frame = 2;
                    unit.paintWithOffset(g);
                }
            } else if (unit.kind == 4 && frontPass) {
                unit.frame = 1;
                unit.paintWithOffset(g);
            } else if (unit.kind == 5 && frontPass) {
                unit.frame = 0;
                unit.paintWithOffset(g);
            }
        }
    }


    /**
     * Updates each active block: shot damage, spawning an actor from an intact kind 0 block on
     * screen, and the destruction sequence that follows once offsetX holds the frame of
     * destruction.
     */
    private static final void updateUnits() {
        for (int i = 0; i < blockCount; i++) {
            Sprite unit = blocks[i];
            if (!unit.active) {
                continue;
            }
            // The draw position is refreshed from the world position before any contact test.
            unit.setWorldX(unit.worldX);
            unit.setWorldY(unit.worldY);
            // Kind 0 is tested with frame 0 and then frame 1, so shots hitting either part count.
            if (unit.kind == 0) {
                if (unit.offsetX == -1) {
                    unit.frame = 0;
                    int shotIndex = findContact(unit, 3);
                    if (shotIndex != -1) {
                        Sprite shot = shots[shotIndex];
                        shot.active = false;
                        // The damage to health comes from
                        // hitDamage, indexed by the shot's type, and the shot is consumed.
                        unit.health -= EncodedStrings.hitDamage[shot.kind];
                        if (unit.health <= 0) {
                            unit.offsetX = GameCanvas.frameCount;
                        }
                    } else {
                        unit.frame = 1;
                        shotIndex = findContact(unit, 3);
                        if (shotIndex != -1) {
                            Sprite shot = shots[shotIndex];
                            shot.active = false;
                            unit.health -= EncodedStrings.hitDamage[shot.kind];
                            if (unit.health <= 0) {
                                unit.offsetX = GameCanvas.frameCount;
                            }
                        }
                    }
                }
            } else {
                // A kind 4 block takes no damage. hitFlags keeps the frame of the last hit, or -1
                // otherwise.
                int shotIndex = findContact(unit, 3);
                if (unit.kind != 4 && shotIndex != -1 && unit.offsetX == -1) {
                    Sprite shot = shots[shotIndex];
                    shot.active = false;
                    unit.health -= EncodedStrings.hitDamage[shot.kind];
                    unit.hitFlags = GameCanvas.frameCount;
                    if (unit.health <= 0) {
                        unit.offsetX = GameCanvas.frameCount;
                        if (unit.kind == 3) {
                            unit.offsetY = -4;
                        }
                    }
                } else {
                    unit.hitFlags = -1;
                }
            }
            // An intact, on-screen type-0 unit with no linked actor spawns one. The two are linked
            // both ways through hitLeft, and hitTop records the spawn frame. nextThinkFrame is set 999
            // frames ahead, so the actor does not re-think on its own soon.
            if (unit.kind == 0 && unit.offsetX == -1 && unit.hitLeft == -1 && unit.left > -unit.getFrameWidth() && unit.left < GameCanvas.screenWidth) {
                unit.frame = 0;
                int px = unit.worldX + unit.getFrameWidth() * 2 / 3;
                int py = unit.getWorldBottom();
                int linkedIndex = spawnActor((short) 0, (byte) randomBelow(2), px, py);
                if (linkedIndex != -1) {
                    Sprite spawned = actors[linkedIndex];
                    spawned.select(6);
                    spawned.play((byte) 0, EncodedStrings.stepFrames, EncodedStrings.stepFrames.length, true);
                    spawned.setWorldY(spawned.worldY - spawned.getSpriteHeight() - 2);
                    unit.hitLeft = linkedIndex;
                    spawned.hitLeft = i;
                    spawned.hitTop = GameCanvas.frameCount;
                    spawned.nextThinkFrame = GameCanvas.frameCount + 999;
                }
            }
            // An intact block is done here; everything below is the destruction sequence.
            if (unit.offsetX == -1) {
                continue;
            }
            // Destroying a block removes a linked actor that is still sliding out of it.
            if (unit.hitLeft != -1) {
                Sprite linked = actors[unit.hitLeft];
                if (GameCanvas.frameCount - linked.hitTop < 20) {
                    linked.active = false;
                }
            }
            // Kinds 0 and 1 burst across both frames' combined width, hide at age 4 with a shake
            // and four bursts, and end at age 8.
            if (unit.kind == 0) {
                int totalWidth = 0;
                unit.frame = 0;
                totalWidth += unit.getFrameWidth();
                unit.frame = 1;
                totalWidth += unit.getFrameWidth();
                int age = GameCanvas.frameCount - unit.offsetX;
                if (age >= 8 && unit.active) {
                    unit.active = false;
                    continue;
                }
                if (GameCanvas.frameCount - age < 3) {
                    spawnUnitBurst(unit.left + randomBelow(totalWidth), unit.top + randomBelow(unit.getFrameHeight()));
                    continue;
                }
                if (age >= 4 && unit.drawable) {
                    unit.drawable = false;
                    SoundPlayer.queueSound(1);
                    startShake((byte) 0);
                    for (int j = 0; j < 4; j++) {
                        spawnUnitBurst(unit.left + randomBelow(totalWidth), unit.top + randomBelow(unit.getFrameHeight()));
                    }
                    continue;
                }
                if (age < 8) {
                    spawnUnitBurst(unit.left + randomBelow(totalWidth), unit.top + randomBelow(unit.getFrameHeight()));
                }
                continue;
            }
            if (unit.kind == 1) {
                int totalWidth = 0;
                unit.frame = 0;
                totalWidth += unit.getFrameWidth();
                unit.frame = 1;
                totalWidth += unit.getFrameWidth();
                int age = GameCanvas.frameCount - unit.offsetX;
                if (age >= 8 && unit.active) {
                    unit.active = false;
                    continue;
                }
                if (GameCanvas.frameCount - age < 3) {
                    spawnUnitBurst(unit.left + randomBelow(totalWidth), unit.top + randomBelow(unit.getFrameHeight()));
                    continue;
                }
                if (age >= 4 && unit.drawable) {
                    unit.drawable = false;
                    SoundPlayer.queueSound(1);
                    startShake((byte) 0);
                    for (int j = 0; j < 4; j++) {
                        spawnUnitBurst(unit.left + randomBelow(totalWidth), unit.top + randomBelow(unit.getFrameHeight()));
                    }
                    continue;
                }
                if (age < 8) {
                    spawnUnitBurst(unit.left + randomBelow(totalWidth), unit.top + randomBelow(unit.getFrameHeight()));
                }
                continue;
            }
            // Kind 2 sends bursts for four frames, hides at age 2, and ends at age 5 with a shake
            // and four bursts.
            if (unit.kind == 2) {
                int w = unit.getFrameWidth();
                int height = unit.getFrameHeight();
                int age = GameCanvas.frameCount - unit.offsetX;
                if (age < 4) {
                    spawnBurst(unit.getX() + randomBelow(w / 2), unit.getY() + randomBelow(height / 2));
                }
                if (age >= 2 && unit.drawable) {
                    unit.drawable = false;
                }
                if (age >= 5 && unit.active) {
                    unit.active = false;
                    SoundPlayer.queueSound(1);
                    startShake((byte) 0);
                    for (int j = 0; j < 4; j++) {
                        spawnBurst(unit.getX() + randomBelow(w / 2), unit.getY() + randomBelow(height / 2));
                    }
                }
                continue;
            }
            // Kind 3 ends in a damaging blast at age 1 and tumbles right, lasting 10 frames.
            if (unit.kind == 3) {
                int age = GameCanvas.frameCount - unit.offsetX;
                if (age == 1) {
                    spawnEffect((byte) 0, unit.left, unit.top + unit.getFrameHeight() / 2, true);
                }
                // offsetY is the fall speed. It starts at -4 and gains 2 per frame, giving -2, 0,
                // 2, 4, 6, then staying at 6, so the piece rises 2 px before falling.
                unit.offsetY += 2;
                if (unit.offsetY > 6) {
                    unit.offsetY = 6;
                }
                if (age >= 10 && unit.active) {
                    unit.active = false;
                }
                unit.setWorldY(unit.worldY + unit.offsetY);
                unit.setWorldX(unit.worldX + 1);
            }
        }
    }


    /**
     * Builds one sprite per map block from sprite set 31 in bank 0 or 32 in bank 1, placed at its
     * tile position times 16.
     */
    private static final void createUnits() {
        blocks = new Sprite[blockCount];
        for (int i = 0; i < blockCount; i++) {
            // bankIndex must be 0 or 1; otherwise blocks[i] stays null.
            if (bankIndex == 0) {
                blocks[i] = new Sprite(31);
            } else if (bankIndex == 1) {
                blocks[i] = new Sprite(32);
            }
            blocks[i].drawable = true;
            blocks[i].offsetX = -1;
            blocks[i].offsetY = 0;
            blocks[i].hitFlags = -1;
            blocks[i].active = true;
            blocks[i].setWorldX(baseXs[i] << 4);
            blocks[i].setWorldY(baseYs[i] << 4);
            blocks[i].hitLeft = -1;
            blocks[i].kind = blockTypes[i];
        }
    }


    /**
     * Draws the score popup one digit at a time, each digit appearing a frame after the one
     * before. Digits bounce through scorePopupYOffsets and rise 1 px per frame. They alternate
     * between glyph frames 0 to 9 and 10 to 19 on odd and even frames.
     */
    private static final void paintScorePopup(Graphics g) {
        if (GameCanvas.scorePopup.active) {
            int cx = GameCanvas.scorePopup.worldX;
            int cy = GameCanvas.scorePopup.worldY;
            int age = GameCanvas.frameCount - GameCanvas.scorePopup.hitFlags;
            int digitX = cx;
            int frameBase = GameCanvas.frameCount % 2 == 0 ? 10 : 0;
            switch (GameCanvas.scorePopup.offsetX) {
                default:
                    if (GameCanvas.scorePopup.offsetX > 0) {
                        int numDigits = 0;
                        // The points are padded to five characters with spaces: 250 gives "  250",
                        // three digits starting at index 2.
                        char[] padded = padLeft("" + GameCanvas.scorePopup.offsetX, 5, ' ');
                        for (int k = 0; k < 5; k++) {
                            if (Character.isDigit(padded[k])) {
                                numDigits++;
                            }
                        }
                        int start = 5 - numDigits;
                        for (int k = start; k < 5; k++) {
                            // Digit k appears once age exceeds its position among the digits, so a
                            // three-digit popup shows all digits from age 3.
                            if (age > k - start) {
                                int f = padded[k] - 48 + frameBase;
                                GameCanvas.scorePopup.frame = f;
                                GameCanvas.scorePopup.setWorldX(digitX);
                                int bounceIndex = age - k;
                                // The shake index is clamped at 0. The message lives about 20
                                // frames, so scorePopupYOffsets needs entries up to that age.
                                if (bounceIndex < 0) {
                                    bounceIndex = 0;
                                }
                                GameCanvas.scorePopup.setWorldY(cy + EncodedStrings.scorePopupYOffsets[bounceIndex] - age);
                                GameCanvas.scorePopup.paintWithOffset(g);
                                digitX += GameCanvas.scorePopup.getFrameWidth();
                                if (f == 1 || f == 11) {
                                    digitX++;
                                }
                            }
                        }
                    }
                    GameCanvas.scorePopup.setWorldX(cx);
                    GameCanvas.scorePopup.setWorldY(cy);
                    break;
            }
        }
    }


    /**
     * Adds points to the score and starts the popup at the given screen point, stored in world
     * coordinates so it stays with the map.
     */
    private static final void awardPoints(int points, int x, int y) {
        score += points;
        GameCanvas.scorePopup.active = true;
        GameCanvas.scorePopup.hitFlags = GameCanvas.frameCount;
        GameCanvas.scorePopup.offsetX = points;
        // The x is clamped so the number's measured width stays on screen.
        if (x < 0) {
            x = 0;
        } else if (x + GameCanvas.measureText("" + points) > GameCanvas.screenWidth) {
            x = GameCanvas.screenWidth - GameCanvas.measureText("" + points);
        }
        GameCanvas.scorePopup.setWorldX(x + GameCanvas.cameraX);
        GameCanvas.scorePopup.setWorldY(y + GameCanvas.cameraY);
    }


    /**
     * The popup lives 20 frames from its start, kept in hitFlags.
     */
    private static final void updateScorePopup() {
        if (GameCanvas.scorePopup.active) {
            if (GameCanvas.frameCount > GameCanvas.scorePopup.hitFlags + 20) {
                GameCanvas.scorePopup.active = false;
            } else {
                GameCanvas.scorePopup.setWorldX(GameCanvas.scorePopup.worldX);
                GameCanvas.scorePopup.setWorldY(GameCanvas.scorePopup.worldY);
            }
        }
    }


    /**
     * Activates at most one wave per call. It fires when the camera's horizontal centre reaches
     * the wave's tile column (times 16) and the wave's group equals waveGroup. Any exception,
     * such as a currentLevel past the tables, is swallowed and no wave activates.
     */
    private static final void activateWave() {
        try {
            for (int wave = 0; wave < GameCanvas.waveCounts[currentLevel]; wave++) {
                int firstRow = 0;
                if (wavePending[wave] && GameCanvas.cameraX + GameCanvas.screenWidth / 2 >= GameCanvas.waveColumns[currentLevel][wave] << 4 && GameCanvas.waveGroups[currentLevel][wave] == waveGroup) {
                    // firstRow adds the enemy counts of the completed waves before the first
                    // pending one. The spawn tables list each wave's rows in order; if waves 0 and
                    // 1 had 3 and 2 enemies, wave 2 reads from row 5.
                    for (int k = 0; k < GameCanvas.waveCounts[currentLevel]; k++) {
                        if (!wavePending[k]) {
                            firstRow += GameCanvas.waveEnemyCounts[currentLevel][k];
                        } else {
                            k = GameCanvas.waveCounts[currentLevel];
                        }
                    }
                    int rowEnd = firstRow + GameCanvas.waveEnemyCounts[currentLevel][wave];
                    for (int i = firstRow; i < rowEnd; i++) {
                        // -999 and 999 place the spawn on the near or far screen edge
                        int worldX = GameCanvas.waveSpawnX[currentLevel][i];
                        if (worldX == -999) {
                            worldX = GameCanvas.cameraX;
                        } else if (worldX == 999) {
                            worldX = GameCanvas.cameraX + GameCanvas.screenWidth;
                        } else {
                            worldX = worldX << 4;
                        }
                        int worldY = GameCanvas.waveSpawnY[currentLevel][i];
                        if (worldY == -999) {
                            worldY = GameCanvas.cameraY;
                        } else if (worldY == 999) {
                            // 999 puts the spawn viewRows tiles below cameraY, e.g. viewRows 10
                            // gives cameraY + 160.
                            worldY = GameCanvas.cameraY + (viewRows << 4);
                        } else {
                            worldY = worldY << 4;
                        }
                        int slot = spawnActor((short) GameCanvas.waveActorTypes[currentLevel][i], (byte) GameCanvas.waveFlags[currentLevel][i], worldX, worldY);
                        if (slot != -1) {
                            actors[slot].waveIndex = wave;
                        }
                        // The lock sits half a screen past the wave's column. -1 would mean
                        // unlocked, so that value is stored as -2.
                        waveLockX = (GameCanvas.waveColumns[currentLevel][wave] << 4) + GameCanvas.screenWidth / 2;
                        if (waveLockX == -1) {
                            waveLockX = -2;
                        }
                    }
                    wavePending[wave] = false;
                    return;
                }
            }
        } catch (Throwable e) {
            // ignore
        }
    }


    /**
     * Called each play tick. While any wave actor lives, nothing advances. Once all are gone and a
     * lock is set, waveGroup moves on; unless a reached trigger of the new group is still pending,
     * the lock is released for one tick and the go image may be set to blink.
     */
    private static final void updateWaveGroups() {
        int waveActorAlive = 0;

        for (int i = 0; i < 25; ++i) {
            final Sprite sprite = actors[i];
            if (sprite.active && sprite.waveIndex != -1) {
                waveActorAlive = 1;
                // Any live actor of a wave cancels a pending blink.
                goBlinkTime = -1;
            }
        }

        if (waveActorAlive == 0 && waveLockX != -1) {
            // The current trigger's position is read before waveGroup advances, so it can be
            // compared with the next trigger's position.
            final short groupColumn = GameCanvas.waveColumns[currentLevel][waveGroup];
            waveGroup++;

            for (int trigger = 0; trigger < GameCanvas.waveCounts[currentLevel]; trigger++) {
                // Trigger positions are in units of 16 stage steps: position 5 is reached at
                // cameraX 80. If an activated trigger of the new group has been reached, the
                // call ends early and leaves waveLockX and the blink untouched.
                if (wavePending[trigger]
                        && GameCanvas.cameraX >= (GameCanvas.waveColumns[currentLevel][trigger] << 4)
                        && GameCanvas.waveGroups[currentLevel][trigger] == waveGroup) {
                    return;
                }
            }

            if (waveGroup < GameCanvas.waveCounts[currentLevel]) {
                if (GameCanvas.waveColumns[currentLevel][waveGroup] != groupColumn) {
                    goBlinkTime = GameCanvas.frameCount + 20;
                }
            } else {
                goBlinkTime = GameCanvas.frameCount + 20;
            }

            waveLockX = -2;
            return;
        }

    }


    private static final void paintTally(final Graphics g) {
        final int cellWidth = GameCanvas.boxBorder.getSpriteWidth();
        final int cellHeight = GameCanvas.boxBorder.getSpriteHeight();
        // Box size is the cell count times the border sprite size. With 4 px cells and 35 by 41
        // cells it is 140 by 164, centred with room below for one line of text.
        final int boxWidth = boxCols * cellWidth;
        final int boxHeight = boxRows * cellHeight;
        final int boxX = (GameCanvas.screenWidth - boxWidth) / 2;
        final int boxY = (GameCanvas.screenHeight
                - (boxHeight + 4 + GameCanvas.glyphHeight)) / 2;
        g.setColor(85, 85, 68);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.fillRect(boxX + 1, boxY + 1, boxWidth, boxHeight);

        // Corners: frame 1 at the top left, frame 0 at the top right, frame 9 at the bottom right,
        // and frame 2 mirrored at the bottom left.
        GameCanvas.boxBorder.mirrored = false;
        GameCanvas.boxBorder.frame = 1;
        GameCanvas.boxBorder.setLeft(boxX + 1);
        GameCanvas.boxBorder.setTop(boxY);
        GameCanvas.boxBorder.paintWithOffset(g);

        GameCanvas.boxBorder.setLeft(boxX + boxWidth - 1);
        GameCanvas.boxBorder.frame = 0;
        GameCanvas.boxBorder.paintWithOffset(g);

        GameCanvas.boxBorder.frame = 9;
        GameCanvas.boxBorder.setTop(boxY + boxHeight);
        GameCanvas.boxBorder.paintWithOffset(g);

        GameCanvas.boxBorder.frame = 2;
        GameCanvas.boxBorder.mirrored = true;
        GameCanvas.boxBorder.setLeft(boxX + 1);
        GameCanvas.boxBorder.paintWithOffset(g);

        int tileX = boxX;
        final int topY = boxY;
        final int bottomY = boxY + boxHeight;

        // top and bottom edges
        for (int col = 0; col < boxCols - 1; ++col) {
            tileX += cellWidth;
            GameCanvas.boxBorder.setLeft(tileX);
            GameCanvas.boxBorder.frame = 4;
            GameCanvas.boxBorder.setTop(topY);
            GameCanvas.boxBorder.paintWithOffset(g);
            GameCanvas.boxBorder.frame = 6;
            GameCanvas.boxBorder.setTop(bottomY);
            GameCanvas.boxBorder.paintWithOffset(g);
        }

        // The divider starts two cells in and spans boxCols - 3 cells.
        int lineX = boxX + (cellWidth + cellWidth);
        GameCanvas.boxBorder.frame = 7;
        GameCanvas.boxBorder.setTop(boxY + cellHeight * dividerRow);

        // divider line above the total
        for (int col = 0; col < boxCols - 3; ++col) {
            GameCanvas.boxBorder.setLeft(lineX);
            GameCanvas.boxBorder.paintWithOffset(g);
            lineX += cellWidth;
        }

        int tileY = boxY;
        final int leftX = boxX - 1;
        final int rightX = boxX + boxWidth + 1;

        // left and right edges
        for (int row = 0; row < boxRows - 1; ++row) {
            tileY += cellHeight;
            GameCanvas.boxBorder.setTop(tileY);
            GameCanvas.boxBorder.frame = 3;
            GameCanvas.boxBorder.setLeft(leftX);
            GameCanvas.boxBorder.paintWithOffset(g);
            GameCanvas.boxBorder.frame = 5;
            GameCanvas.boxBorder.setLeft(rightX);
            GameCanvas.boxBorder.paintWithOffset(g);
        }

        // Actor slot 0 and item slot 0 are borrowed as icons. tick runs no actors or items in
        // state 2, so borrowing them disturbs nothing.
        final Sprite bonusIcon = actors[0];
        final Sprite multiplierIcon = itemPool[0];
        // Each step waits for its time since tallyStartTime: 1 s to show the player, 2 s to add the
        // score, 3 s for the prisoner icon, 4.2 s to add the prisoner bonus, 5.4 s for the medal icon,
        // 6.6 s to add the medal bonus, and 7.6 s for the prompt. Every step that adds to levelTotal
        // advances at once, so each addition happens only once.
        switch (tallyStep) {
            case 0:
                player.animation = -1;
                player.frame = EncodedStrings.standFrameByMode[playerMode];

                player.left = boxX + cellWidth;
                if (playerMode == 0) {
                    player.left += cellWidth + cellWidth;
                }

                player.top = boxY + cellHeight * scoreRow - player.getFrameHeight() / 2;
                player.mirrored = false;
                player.drawable = false;

                bonusIcon.animation = -1;
                bonusIcon.kind = 2;
                bonusIcon.select(8);
                bonusIcon.left = boxX + (cellWidth << 2);
                bonusIcon.top = boxY + cellHeight * prisonerRow - bonusIcon.getFrameHeight() / 2;
                bonusIcon.mirrored = false;
                bonusIcon.drawable = false;

                multiplierIcon.animation = -1;
                multiplierIcon.select(14);
                multiplierIcon.frame = EncodedStrings.objectFrames[6];
                multiplierIcon.left = boxX + (cellWidth << 2);
                multiplierIcon.top = boxY + cellHeight * medalRow - multiplierIcon.getFrameHeight() / 2;
                multiplierIcon.drawable = false;

                // Step 0 repeats its setup every paint until a second has passed, since tallyStep
                // moves only on that check.
                if (System.currentTimeMillis() > tallyStartTime + 1000L) {
                    tallyStep = 1;
                }
                break;
            case 1:
                player.drawable = true;
                player.animation = -1;
                if (playerMode == 0) {
                    player.play((byte) 0, EncodedStrings.standShotFrames, EncodedStrings.standShotFrames.length, false);
                    player.frame = 27;
                    shotFlash.frame = 0;
                    shotFlash.mirrored = player.mirrored;
                } else if (playerMode == 1) {
                    player.play((byte) 0, EncodedStrings.tankFireFrames, EncodedStrings.tankFireFrames.length, false);
                }
                tallyStep = 2;
                break;
            case 2:
                if (playerMode == 0) {
                    if (player.animation == 0) {
                        final int savedFrame = player.frame;
                        if (player.sequenceIndex == 1) {
                            shotFlash.frame = 0;
                            player.frame = 27;
                            int x = player.getX();
                            final int y = player.getY();
                            if (player.mirrored) {
                                x -= shotFlash.getFrameWidth();
                            }
                            player.frame = savedFrame;
                            shotFlash.setLeft(x);
                            shotFlash.setTop(y);
                            shotFlash.paintWithOffset(g);
                        } else if (player.sequenceIndex == 2) {
                            shotFlash.frame = 0;
                            player.frame = 28;
                            int x = player.getX();
                            final int y = player.getY();
                            if (player.mirrored) {
                                x -= shotFlash.getFrameWidth();
                            }
                            player.frame = savedFrame;
                            shotFlash.setLeft(x);
                            shotFlash.setTop(y);
                            shotFlash.paintWithOffset(g);
                        }
                    }
                } else if (playerMode == 1 && player.animation == 0) {
                    if (player.frame == 5 && player.sequenceIndex == 1) {
                        player.frame = 7;
                        player.paintWithOffset(g);
                    } else if (player.frame == 6 && player.sequenceIndex == 2) {
                        player.frame = 8;
                        player.paintWithOffset(g);
                    } else if (player.frame == 6 && player.sequenceIndex == 3) {}
                    paintTurret(g);
                }

                if (System.currentTimeMillis() > tallyStartTime + 2000L) {
                    SoundPlayer.queueSound(7);
                    // levelTotal grows on top of whatever it already holds. For example, score 1234,
                    // prisonersFreed 3 and medals 2 add 1234 + 3000 + 10000 = 14234 across steps
                    // 2, 4 and 6.
                    levelTotal += score;
                    tallyStep = 3;
                    if (playerMode == 0) {
                        player.animation = -1;
                        player.frame = EncodedStrings.standFrameByMode[playerMode];
                    }
                }
                break;
            case 3:
                if (System.currentTimeMillis() > tallyStartTime + 3000L) {
                    bonusIcon.drawable = true;
                    bonusIcon.play((byte) 3, EncodedStrings.prisonerBonusFrames, EncodedStrings.prisonerBonusFrames.length, false);
                    tallyStep = 4;
                }
                break;
            case 4:
                if (System.currentTimeMillis() > tallyStartTime + 4200L) {
                    SoundPlayer.queueSound(10);
                    levelTotal += 1000 * prisonersFreed;
                    bonusIcon.frame = 3;
                    tallyStep = 5;
                }
                break;
            case 5:
                if (System.currentTimeMillis() > tallyStartTime + 5400L) {
                    multiplierIcon.drawable = true;
                    multiplierIcon.play((byte) 1, EncodedStrings.item6IdleFrames, EncodedStrings.item6IdleFrames.length, false);
                    tallyStep = 6;
                }
                break;
            case 6:
                if (System.currentTimeMillis() > tallyStartTime + 6600L) {
                    SoundPlayer.queueSound(3);
                    levelTotal += medals * 5000;
                    tallyStep = 7;
                }
                break;
            case 7:
                if (System.currentTimeMillis() > tallyStartTime + 7600L) {
                    System.gc();
                    boolean blink = true;
                    if (GameCanvas.frameCount % 4 < 2) {
                        blink = false;
                    }

                    GameCanvas.drawCenteredText(g, GameCanvas.strings[17], boxY + boxHeight + 4, blink);
                }
                break;
            default:
                break;
        }

        player.nextFrame();
        player.paintWithOffset(g);

        bonusIcon.nextFrame();
        bonusIcon.paintWithOffset(g);

        multiplierIcon.nextFrame();
        multiplierIcon.paintWithOffset(g);

        final int textRight = boxX + boxWidth - cellWidth;
        if (tallyStep >= 2) {
            // The score and the running total are right-aligned six characters wide, with the
            // total two rows below the divider.
            final String scoreText = new String(padLeft(Integer.toString(score), 6, ' '));
            GameCanvas.drawText(g, scoreText, textRight - GameCanvas.measureText(scoreText),
                    boxY + cellHeight * scoreRow - GameCanvas.glyphHeight / 2, false);
            final String bonusText = new String(padLeft(Integer.toString(levelTotal), 6, ' '));
            GameCanvas.drawText(g, bonusText, textRight - GameCanvas.measureText(bonusText),
                    boxY + cellHeight * (dividerRow + 2), false);
        }

        // From step 4 on, the prisoner line shows the count and the 1000 value; from step 6, the
        // medal line shows the count and the 5000 value.
        if (tallyStep >= 4) {
            final int textX = textRight - GameCanvas.measureText(new String(padLeft(Integer.toString(5000), 4, ' ')));
            GameCanvas.drawText(g, new String(padLeft(Integer.toString(1000), 4, ' ')), textX,
                    boxY + cellHeight * prisonerRow, false);
            GameCanvas.drawText(g, new StringBuffer().append(Integer.toString(prisonersFreed)).append("*").toString(), textX,
                    boxY + cellHeight * prisonerRow - GameCanvas.glyphHeight, false);
        }

        if (tallyStep >= 6) {
            final String pointsText = new String(padLeft(Integer.toString(5000), 4, ' '));
            final int textX = textRight - GameCanvas.measureText(pointsText);
            GameCanvas.drawText(g, pointsText, textX, boxY + cellHeight * medalRow, false);
            GameCanvas.drawText(g, new StringBuffer().append(Integer.toString(medals)).append("*").toString(),
                    textX, boxY + cellHeight * medalRow - GameCanvas.glyphHeight, false);
        }

    }


    /**
     * Starts the level-won delay. tick keeps the world animating in state 9 for three seconds and
     * then opens the tally. invulnerable stays set, since updateGame does not run to clear it.
     */
    protected static final void completeLevel() {
        hintShown = false;

        state = 9;
        nextStateTime = System.currentTimeMillis() + 3000L;
        tallyStep = 0;
        invulnerable = true;

        SoundPlayer.queueSound(12);
    }


    /**
     * Explodes an item: a damaging blast, then a drifting debris effect of type 2 or 7 with a
     * drift of -2 to 2 px per tick. Intact blocks within 64 px of the debris are marked destroyed.
     */
    private static final void explodeItem(final int itemIndex) {
        final Sprite item = itemPool[itemIndex];
        spawnEffect((byte) 0, item.left, item.top, true);
        int kind = 2;

        if (randomBelow(100) < 50) {
            kind = 7;
        }

        final int slot = spawnEffect((byte) kind, item.left, item.top, true);
        // When no effect slot is free, the item itself stands in as the centre for the block
        // distance test.
        final Sprite blast = slot != -1 ? effects[slot] : item;
        if (slot != -1) {
        blast.hitLeft = randomBelow(5) - 2;
        blast.hitTop = randomBelow(5) - 2;
        }

        item.active = false;

        // mark nearby blocks as hit
        for (int i = 0; i < blockCount; ++i) {
            final Sprite block = blocks[i];
            if (block.active && block.offsetX == -1) {
                final int dx = Math.abs(
                        block.left + block.getFrameWidth() / 2 - (blast.left + blast.getSpriteWidth() / 2));
                final int dy = Math.abs(
                        block.top + block.getFrameHeight() / 2 - (blast.top + blast.getSpriteHeight() / 2));
                // Setting offsetX to the current frame starts that block's destruction sequence in
                // updateUnits.
                if (dx < 64 && dy < 64) {
                    block.offsetX = GameCanvas.frameCount;
                }
            }
        }
    }


    private static final void startShake(final byte pattern) {
        // A shake already running is neither restarted nor queued; the requested pattern is
        // dropped.
        if (shaking) {
            return;
        }

        shaking = true;
        shakeKind = pattern;
        switch (shakeKind) {
            case 0:
                shakeEndFrame = GameCanvas.frameCount + EncodedStrings.shakeOffsets0.length;
                break;
            case 1:
                shakeEndFrame = GameCanvas.frameCount + EncodedStrings.shakeOffsets1.length;
                break;
            case 2:
                shakeEndFrame = GameCanvas.frameCount + EncodedStrings.shakeOffsets2.length;
                break;
            default:
                break;
        }

        shakeCameraY = GameCanvas.cameraY;
        shakeBackgroundY = backgroundY;

        // shakeEndFrame becomes the last frame on which the table is read. updateShake indexes it with
        // shakeEndFrame - frameCount, so the table plays from its last entry down to entry 0. For
        // example, a table of 8 started at frame 100 gives shakeEndFrame 107: frame 100 reads entry 7,
        // frame 107 reads entry 0, and frame 108 ends the scroll.
        shakeEndFrame--;
    }


    private static final void updateShake() {
        // The index stays inside the table only while frameCount is at or after the frame
        // startShake ran on. Once frameCount passes shakeEndFrame shaking clears, and only then does
        // startShake accept a new shake.
        if (shakeEndFrame >= GameCanvas.frameCount) {
            switch (shakeKind) {
                case 0:
                    backgroundY = shakeBackgroundY - EncodedStrings.shakeOffsets0[shakeEndFrame - GameCanvas.frameCount];
                    GameCanvas.cameraY = shakeCameraY + EncodedStrings.shakeOffsets0[shakeEndFrame - GameCanvas.frameCount];
                    break;
                case 1:
                    backgroundY = shakeBackgroundY - EncodedStrings.shakeOffsets1[shakeEndFrame - GameCanvas.frameCount];
                    GameCanvas.cameraY = shakeCameraY + EncodedStrings.shakeOffsets1[shakeEndFrame - GameCanvas.frameCount];
                    break;
                case 2:
                    backgroundY = shakeBackgroundY - EncodedStrings.shakeOffsets2[shakeEndFrame - GameCanvas.frameCount];
                    GameCanvas.cameraY = shakeCameraY + EncodedStrings.shakeOffsets2[shakeEndFrame - GameCanvas.frameCount];
                    break;
                default:
                    break;
            }
        } else {
            shaking = false;
        }
    }


    /**
     * Performs one loading step, chosen by GameCanvas.progressStep. Step 3 picks level, bank and
     * mode; 4 the tile strip; 5 the map; 6 to 13 sprite sheets; 14 resets flags; 15 builds the
     * player and pools. Step 15 needs loadMap's counts and block data. Each call adds 6 to
     * progressPercent and repaints.
     */
    protected static final void loadNextChunk() {
        switch (GameCanvas.progressStep) {
            case 3:
                // Level numbers start at 1, so level 1 has index 0.
                currentLevel = (byte) (GameCanvas.levelNumber - 1);
                bankIndex = EncodedStrings.levelBanks[currentLevel];
                playerMode = EncodedStrings.levelModes[currentLevel];
                initSprites();
                initBank();
                break;
            case 4:
                // The foreground tile range depends on the bank and is used by paintTiles.
                tileImage = tilesetImages[bankIndex];
                foregroundTileMin = EncodedStrings.foregroundTileMinByBank[bankIndex];
                foregroundTileMax = EncodedStrings.foregroundTileMaxByBank[bankIndex];
                break;
            case 5:
                loadMap();
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                loadStageAssets();
                break;
            case 14:
                state = 0;

                spawnX = randomBelow(1000) / 100;
                spawnY = randomBelow(1000) / 100;

                GameCanvas.invincible = false;
                GameCanvas.showFps = false;
                break;
            case 15:
                if (playerMode == 0) {
                    // Only modes 0 and 1 build a player. turret exists only in playerMode 1, the only
                    // mode whose cutscene paints it.
                    player = new Sprite(0);
                } else if (playerMode == 1) {
                    player = new Sprite(3);
                    turret = new Sprite(4);
                }

                for (int i = 0; i < enemyCount; i++) {
                    enemySpawned[i] = false;
                }

                // Every pool is filled completely, as the fixed-count loops elsewhere expect.
                actors = new Sprite[25];
                for (int i = 0; i < 25; ++i) {
                    actors[i] = new Sprite(6);
                    actors[i].active = false;
                }

                GameCanvas.scorePopup.active = false;

                shots = new Sprite[10];
                for (int i = 0; i < 10; ++i) {
                    shots[i] = new Sprite(15);
                    shots[i].active = false;
                }

                effects = new Sprite[20];
                for (int i = 0; i < 20; ++i) {
                    effects[i] = new Sprite(17);
                    effects[i].active = false;
                }
                // createUnits runs after loadMap has set blockCount, blockTypes and block
                // positions.
                createUnits();

                itemPool = new Sprite[10];
                for (int i = 0; i < 10; ++i) {
                    itemPool[i] = new Sprite(14);
                    itemPool[i].active = false;
                }

                for (int i = 0; i < pickupCount; ++i) {
                    pickupSpawned[i] = false;
                }
                break;
            default:
                break;
        }

        // Over steps 3 to 15 the bar gains 78 percent.
        GameCanvas.progressPercent += 6;
        msmiiplay.game.repaint();
        msmiiplay.game.serviceRepaints();
    }


    /**
     * Spawns one random damaging effect: type 0 or type 2 with chance 2/5 each, type 8 with 1/5.
     * It is randomly mirrored and drifts -3 to 1 px per tick on each axis.
     */
    private static final void spawnBurst(final int x, final int y) {
        byte kind = (byte) randomBelow(5);

        switch (kind) {
            case 0:
            case 1:
                kind = 0;
                break;
            case 2:
            case 3:
                kind = 2;
                break;
            case 4:
                kind = 8;
                break;
            default:
                break;
        }

        boolean mirrored = true;
        if (randomBelow(2) == 0) {
            mirrored = false;
        }

        int speedX = randomBelow(5) - 3;
        int speedY = randomBelow(5) - 3;
        int slot = spawnEffect(kind, x, y, true);
        // When spawnEffect returns -1 the drift and mirroring are not applied.
        if (slot != -1) {
            effects[slot].mirrored = mirrored;
            effects[slot].hitLeft = speedX;
            effects[slot].hitTop = speedY;
        }
    }


    /**
     * The same for blocks, with different weights: type 0 with chance 4/8, type 1 with 2/8, and
     * types 2 and 7 with 1/8 each.
     */
    private static final void spawnUnitBurst(final int x, final int y) {
        byte kind = (byte) randomBelow(8);
        switch (kind) {
            case 0:
            case 1:
            case 2:
            case 3:
                kind = 0;
                break;
            case 4:
                kind = 2;
                break;
            case 5:
                kind = 7;
                break;
            case 6:
            case 7:
                kind = 1;
                break;
            default:
                break;
        }

        boolean mirrored = true;
        if (randomBelow(2) == 0) {
            mirrored = false;
        }

        int speedX = randomBelow(5) - 3;
        int speedY = randomBelow(5) - 3;
        int slot = spawnEffect(kind, x, y, true);
        if (slot != -1) {
        Sprite sprite = effects[slot];
        sprite.mirrored = mirrored;
        sprite.hitLeft = speedX;
        sprite.hitTop = speedY;
        }
    }


    /**
     * Lets player bullets other than kind 3 shoot down enemy shots of kinds 8 and 15. Every
     * overlapping bullet is checked in turn.
     */
    private static final void resolveBullets() {
        for (int i = 0; i < 10; ++i) {
            final Sprite target = shots[i];
            if (target.active && (target.kind == 8 || target.kind == 15)) {
                for (int j = 0; j < 10; ++j) {
                    final Sprite bullet = shots[j];
                    if (bullet.active && bullet.flipMode == 0 && bullet.kind != 3
                            && intersects(target, bullet)) {
                        // health is reduced by the damage for
                        // the shot's kind. At 0 or below the target is removed and effect 5 is
                        // spawned at its position.
                        target.health -= EncodedStrings.hitDamage[bullet.kind];
                        bullet.active = false;
                        if (target.health <= 0) {
                            target.active = false;
                            spawnEffect((byte) 5, target.left, target.top, false);
                        }
                    }
                }
            }
        }
    }


    /**
     * Draws the text layer for the current state: start and level-won messages, the tutorial hints
     * with key caps, the game-over text, and the prompts with footer softkey hints.
     */
    private static final void paintHints(final Graphics g) {
        int y = GameCanvas.screenHeight / 3;
        boolean blink = true;

        if (GameCanvas.frameCount % 4 < 2) {
            blink = false;
        }

        final String[] hint;
        switch (state) {
            case 0:
                // The first 15 frames show strings[18], over anything else.
                if (GameCanvas.frameCount < 15) {
                    hint = GameCanvas.wrapText(GameCanvas.strings[18], GameCanvas.screenWidth - 2);
                    break;
                }
                if (tallyStartTime != -1L) {
                    hint = GameCanvas.wrapText(GameCanvas.strings[19], GameCanvas.screenWidth - 2);
                    break;
                }

                // Each tutorial hint shows once: hintIndex 0 on the first level uses strings[21],
                // hintIndex 10 on level index 3 uses strings[31], and the increment prevents a
                // repeat. The hint stays up for 3 seconds.
                if (currentLevel == 0 && hintIndex == 0 && !hintShown) {
                    hintLines = GameCanvas.wrapText(GameCanvas.strings[21 + hintIndex], GameCanvas.screenWidth - 2);
                    hintShown = true;
                    hintDeadline = System.currentTimeMillis() + 3000L;
                    hintIndex++;
                } else if (currentLevel == 3 && hintIndex == 10 && !hintShown) {
                    hintLines = GameCanvas.wrapText(GameCanvas.strings[21 + hintIndex], GameCanvas.screenWidth - 2);
                    hintShown = true;
                    hintDeadline = System.currentTimeMillis() + 3000L;
                    hintIndex++;
                }

                // Nothing is drawn in the first 20 frames or while tallyStartTime is set. On level
                // index 3, text appears only while its hint is up.
                if (!(GameCanvas.frameCount > 20 && tallyStartTime == -1L && (currentLevel == 0 || (currentLevel == 3 && hintShown)))) {
                    return;
                }

                if (hintDeadline < System.currentTimeMillis()) {
                    hintShown = false;
                    return;
                }

                // Each line is drawn twice: caps are placed by walking glyph widths, then the text
                // is drawn centred on top.
                for (int i = 0; i < hintLines.length; i++) {
                    int x = (GameCanvas.screenWidth - GameCanvas.measureText(hintLines[i])) / 2;
                    for (int j = 0; j < hintLines[i].length(); j++) {
                        final char letter = hintLines[i].charAt(j);

                        // The glyph advance is found by the character's position in the font's
                        // character string.
                        final byte w = GameCanvas.glyphAdvances["+0123456789 ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c7\u00ca\u00c2\u00db\u00d4\u00ce\u00c9\u00c1\u00da\u00d3\u00cd\u00c8\u00c0\u00d9\u00d2\u00cc\u00cb\u00c4\u00dc\u00d6\u00cf\u00d1\u00df!#%'()*,-.:?@\\\u00bf\u00a1$\u00a9/x".indexOf(letter)];

                        // digits and key symbols get a rounded key cap behind them
                        if (letter == '0' || letter == '1' || letter == '2' || letter == '3' || letter == '4' || letter == '5' || letter == '6' || letter == '7' || letter == '8' || letter == '9' || letter == '#' || letter == 'x') {

                            // The x adjustments for '1' before and '3' after move the next cap to
                            // where the centred text puts its glyph.
                            if (letter == '1') {
                                x--;
                            }

                            g.setClip(x - 2, y - 2, w + 5, GameCanvas.glyphHeight + 5);
                            g.setColor(0x808080);
                            g.fillRoundRect(x - 2, y - 1, w + 4, GameCanvas.glyphHeight + 3, 4, 4);
                            g.setColor(0x000000);
                            g.drawRoundRect(x - 2, y - 1, w + 3, GameCanvas.glyphHeight + 2, 4, 4);
                        }

                        x += w + 1;

                        if (letter == '3') {
                            x -= 3;
                        }
                    }

                    GameCanvas.drawCenteredText(g, hintLines[i], y, false);
                    y += GameCanvas.glyphHeight * 3 / 2;
                }

                return;

            case 4:
                hint = GameCanvas.wrapText(GameCanvas.strings[20], GameCanvas.screenWidth - 2);
                break;
            case 5:
            case 8:
                int text;

                // State 5 shows strings[11] and state 8 strings[32], both blinking, with footer
                // hints.
                if (state == 5) {
                    text = 11;
                } else {
                    text = 32;
                }

                GameCanvas.drawCenteredText(g, GameCanvas.strings[text], y, blink);
                MenuCanvas.hintKey = 10;
                MenuCanvas.drawFooterHint(g, true);
                MenuCanvas.footerKey = 5;
                MenuCanvas.drawFooterHint(g, false);
                return;
            case 9:
                hint = GameCanvas.wrapText(GameCanvas.strings[19], GameCanvas.screenWidth - 2);
                break;
            default:
                return;
        }

        for (int i = 0; i < hint.length; i++) {
            GameCanvas.drawCenteredText(g, hint[i], y, false);
            y += GameCanvas.glyphHeight * 3 / 2;
        }
    }


    /**
     * Draws the turret over the player, placed at the player's frame-0 position, with a frame
     * chosen by aimDirection.
     */
    private static final void paintTurret(final Graphics g) {
        turret.mirrored = false;

        final int savedFrame = player.frame;
        // Player frame 0 is used only as the anchor for the turret, and the player's frame is
        // restored right after.
        player.frame = 0;

        turret.top = player.getY();
        turret.left = player.getX();

        player.frame = savedFrame;

        // Each direction has three frames: base, then two firing steps. Direction 2 uses frames 7,
        // 8 and 9.
        turret.frame = aimDirection * 3 + 1;
        turret.paintWithOffset(g);

        if (turret.animation == 0) {

            if (turret.sequenceIndex == 0) {
                turret.frame = aimDirection * 3 + 2;
                turret.paintWithOffset(g);
            } else if (turret.sequenceIndex == 1) {
                turret.frame = aimDirection * 3 + 3;
                turret.paintWithOffset(g);
            }
            // The turret animation advances here, during painting.
            turret.nextFrame();
        }

    }

	/**
	 * Type 21 is a countdown unit. Killing it ends every scripted type 18 to 20 unit and, after
	 * its explosions, completes the level. While it lives, offsetX counts down; once it runs out,
	 * loseLife is called again and again.
	 */
	private static final void updateKind21(int index) {
		Sprite a = actors[index];
		// State 1 is the death sequence; until then shots can hurt it.
		if (a.state != 1) {
			int shotIndex = findContact(a, 1);
			if (shotIndex != -1) {
				Sprite shot = shots[shotIndex];
				damageActor(index, EncodedStrings.hitDamage[shot.kind]);
				if (a.health <= 0) {
					// hardMode adds 100000 to the score for this kill.
					if (GameCanvas.hardMode)
						score += 100000;
					a.state = 1;
					a.offsetY = GameCanvas.frameCount;
					// Only the first 25 actor slots are scanned, so actors must hold at least 25
					// entries. Actors with kind 18, 19 and 20 are stopped and sent to states
					// 4, 2 and 3 at the same frame.
					for (int i = 0; i < 25; i++) {
						Sprite other = actors[i];
						if (other.kind == 18) {
							other.health = 0;
							other.state = 4;
							other.offsetY = GameCanvas.frameCount;
						} else if (other.kind == 19) {
							other.health = 0;
							other.state = 2;
							other.offsetY = GameCanvas.frameCount;
						} else if (other.kind == 20) {
							other.health = 0;
							other.state = 3;
							other.offsetY = GameCanvas.frameCount;
						}
					}
				}
			}
		}
		if (a.state == 1) {
			int deathAge = GameCanvas.frameCount - a.offsetY;
			// The burst area is fixed in world space and shifted by the scroll position. With
			// cameraX 500, burstX is 76, so spawns land at 76 plus randomBelow(128).
			int burstX = 576 - GameCanvas.cameraX;
			int burstY = 144 - GameCanvas.cameraY;
			if (deathAge < 14) {
				spawnEffect((byte) 0, burstX + randomBelow(128),
						burstY + randomBelow(80), false);
			} else if (deathAge < 18) {
				spawnEffect((byte) 0, burstX + randomBelow(128),
						burstY + randomBelow(80), false);
			} else if (deathAge < 20) {
				for (int i = 0; i < 5; i++) {
					spawnEffect((byte) 0, burstX + randomBelow(128),
							burstY + randomBelow(80), false);
				}
			}else if(deathAge>=28){
				// The active flag is a one-shot latch, so completeLevel runs only once even though
				// this branch is hit every later frame.
				if(a.active){
					a.active=false;
					completeLevel();
				}
			}
			
			
			// drawable is a latch too, so startShake fires once, on the first frame at or after
			// 18.
			if ( deathAge>=18 &&a.drawable) {
				a.drawable = false;
				startShake((byte) 1);
			}

		} else if (GameCanvas.frameCount > a.elapsed) {
			// The counter drops once every 6 frames: from 81, it takes 82 drops, about 492 frames,
			// to run out.
			a.elapsed = GameCanvas.frameCount + 5;
			if (GameCanvas.countdownExpired) {
				loseLife();

			}
			// Once countdownExpired is set, each later count step calls loseLife first, which on
			// level 7 ends in state 8 or 7.
			a.offsetX--;
			if (a.offsetX < 0) {
				a.offsetX = 0;
				GameCanvas.countdownExpired = true;
			}
		}
		a.nextFrame();
	}


	/**
	 * Type 7 stands, walks, shoots kind 13 shots level at 10 px per tick, or guards against shots
	 * that hit its front. On death it drops to the death animation with an effect, and deactivates
	 * when that ends.
	 */
	private static final void updateKind7(int index) {
	    Sprite e = actors[index];

	    if (e.state != 4) {
	        int shotIndex = findContact(e, 1);

	        if (shotIndex != -1) {
	            Sprite shot = shots[shotIndex];

	            // A walking-left enemy ignores targets with positive hitLeft, and a walking-right
	            // one ignores those with negative hitLeft. Only kind 0, 1 or 18 can trigger
	            // this, and never with hitLeft 0.
	            boolean shieldFacesShot =
	                    e.state == 0 ||
	                    (e.state == 2 && shot.hitLeft > 0) ||
	                    (e.state == 3 && shot.hitLeft < 0);

	            boolean blockableShot =
	                    shot.kind == 0 ||
	                    shot.kind == 1 ||
	                    shot.kind == 18;

	            if (shieldFacesShot && blockableShot && shot.hitLeft != 0) {
	                e.state = 0;
	                e.play((byte) 11, EncodedStrings.kind7GuardFrames,
	                        EncodedStrings.kind7GuardFrames.length, false);
	            } else if (e.animation != 2) {
	                // kind indexes hitDamage, so it must stay within that table's length.
	                damageActor(index, EncodedStrings.hitDamage[shot.kind]);
	            }
	        }

	        if (e.health <= 0 && e.offsetY == -1) {
	            e.state = 4;
	            e.offsetY = GameCanvas.frameCount;
	            e.select(6);
	            e.frame = 0;
	            e.play((byte) 2, EncodedStrings.soldierDeathFrames,
	                    EncodedStrings.soldierDeathFrames.length, false);

	            // spawnEffect returns -1 when nothing was spawned. In that case the effect
	            // setup is skipped.
	            int effectIndex = spawnEffect((byte) 11, e.left, e.top, false);

	            if (effectIndex != -1) {
	                Sprite effect = effects[effectIndex];
	                effect.mirrored = e.mirrored;
	                effect.hitLeft = 1;
	                effect.hitTop = -2;
	            }
	        }
	    }

	    // Standing rolls from 0 to 119: below 10, or at the right edge, it walks left; below 20,
	    // or at the left edge, it walks right; below 30 it shoots. Otherwise it keeps standing.
	    if (e.state == 0) {
	        updateFacing(index);
	        e.select(6);
	        e.frame = 3;

	        int roll = randomBelow(120);
	        int rightEdge = e.left + e.getFrameWidth();

	        if (roll < 10 || rightEdge >= GameCanvas.screenWidth) {
	            e.state = 2;
	            e.mirrored = false;
	            e.select(6);
	            e.play((byte) 0, EncodedStrings.stepFrames,
	                    EncodedStrings.stepFrames.length, false);
	        } else if (roll < 20 || e.left <= 0) {
	            e.state = 3;
	            e.select(6);
	            e.play((byte) 0, EncodedStrings.stepFrames,
	                    EncodedStrings.stepFrames.length, false);
	        } else if (roll < 30) {
	            e.select(12);
	            e.play((byte) 10, EncodedStrings.kind7ShootFrames,
	                    EncodedStrings.kind7ShootFrames.length, false);
	            e.state = 1;
	        }

	    } else if (e.state == 1) {

	        // The shot leaves on step 5 of the shooting animation, a third of the way down the
	        // frame, on the facing side.
	        if (e.animation == -1) {
	            e.state = 0;

	        } else if (e.sequenceIndex == 5) {

	            if (e.mirrored) {
	                spawnProjectile(13,
	                        e.left + e.getFrameWidth(),
	                        e.top + e.getFrameHeight() / 3,
	                        1000, 0, false);
	            } else {
	                spawnProjectile(13,
	                        e.left,
	                        e.top + e.getFrameHeight() / 3,
	                        -1000, 0, false);
	            }
	        }

	    } else if (e.state == 2) {
	        boolean blocked = false;

	        if (canStep(e, false)) {
	            e.setWorldX(e.worldX - 3);
	        } else {
	            blocked = true;
	        }

	        // Walking stops when blocked, at the edge, or with a 20% chance each frame.
	        if (blocked || randomBelow(100) < 20 || e.left <= 0) {
	            e.animation = -1;
	            e.select(6);
	            e.state = 0;
	        }

	    } else if (e.state == 3) {
	        boolean blocked = false;

	        if (canStep(e, true)) {
	            e.setWorldX(e.worldX + 3);
	        } else {
	            blocked = true;
	        }

	        if (blocked || randomBelow(100) < 20
	                || e.left + e.getFrameWidth() >= GameCanvas.screenWidth) {
	            e.animation = -1;
	            e.select(6);
	            e.state = 0;
	        }

	    } else if (e.state == 4 && e.animation == -1) {
	        deactivate(index);
	    }

	    e.nextFrame();
	}


	/**
	 * Type 5 waits until on screen, then with a 10% chance per frame starts a firing cycle. In
	 * that cycle it warns for 8 frames, then shoots level kind 11 shots on frame 4 until frame 20.
	 * On the ground in mode 1, touching the player kills it.
	 */
	private static final void updateKind5(int index) {
		Sprite a = actors[index];
		if (a.state != 3) {
			int shotIndex = findContact(a, 1);
			if (shotIndex != -1) {
				Sprite shot = shots[shotIndex];
				damageActor(index, EncodedStrings.hitDamage[shot.kind]);
				if (a.health <= 0 && a.offsetY == -1) {
					a.state = 3;
					a.offsetY = GameCanvas.frameCount;
				}
			}
			if (playerMode == 1 && player.onGround
					&& intersects(player, a)) {
				// 100000 is the same value the other updates pass when the tank on the ground touches
				// an actor in playerMode 1.
				damageActor(index, 100000);
			}
		}
		switch (a.state) {
		case 0:
			if (a.left + a.getFrameWidth() > 8
					&& a.left < GameCanvas.screenWidth) {
				if (randomBelow(10) == 0) {
					a.state = 2;
					a.offsetX = GameCanvas.frameCount;
				}
			}
			break;
		case 3: {
			// On the first frame of its death it blasts, switches to sprite set 6 with the death
			// animation, and shifts right by half its frame. It deactivates when the animation
			// ends.
			int deathAge = GameCanvas.frameCount - a.offsetY;
			if (deathAge == 0) {
				spawnEffect((byte) 0, a.left + a.getFrameWidth() / 2,
						a.top + a.getFrameHeight() / 3, true);
				a.select(6);
				a.play((byte) 2, EncodedStrings.soldierDeathFrames,
						EncodedStrings.soldierDeathFrames.length, false);
				a.setWorldX(a.worldX + a.getFrameWidth() / 2);
			}
		}
			a.nextFrame();
			if (a.animation == -1) {
				a.active = false;
			}
			break;
		case 2: {
			int fireAge = GameCanvas.frameCount - a.offsetX;
			if (fireAge >= 8) {
				if (fireAge < 20) {
					a.play((byte) 9, EncodedStrings.kind5ShootFrames,
							EncodedStrings.kind5ShootFrames.length, true);
					// Only an unmirrored unit fires, always to the left at 10 px per tick, from
					// two thirds of the way down.
					if (a.frame == 4 && !a.mirrored) {
						int x = a.left;
						int y = a.top;
						int height = a.getFrameHeight();
						spawnProjectile(11, x, y + (height + height) / 3,
								-1000, 0, false);
					}
				} else {
					a.state = 0;
					a.animation = -1;
					a.frame = 0;
				}
			}
		}
			a.nextFrame();
			break;
		default:
			break;
		}
	}


	/**
	 * Type 8 aims by showing frame 0, 2 or 4 for the player being left, above or right. With a 5%
	 * chance per frame while on screen it fires kind 14 from the current aim and switches to frame
	 * 1, 3 or 5. A killing hit blasts it and leaves it on frame 6.
	 */
	private static final void updateKind8(int index) {
		Sprite a = actors[index];
		// A positive health marks the actor as alive. The second check sees the result of
		// damageActor.
		if (a.health > 0) {
			int shotIndex = findContact(a, 1);
			if (shotIndex != -1) {
				Sprite shot = shots[shotIndex];
				damageActor(index, EncodedStrings.hitDamage[shot.kind]);
				if (a.health <= 0 && a.offsetY == -1) {
					spawnEffect((byte) 0, a.getX() + a.getFrameWidth() / 2,
							a.getY() + a.getFrameHeight() / 2, true);
					a.frame = 6;
				}
			}
		}
		if (a.health > 0) {
			if (randomBelow(100) < 5) {
				if (isOnScreen(index)) {
					int projX = 0, projY = 0;
					int velX = 0, velY = 0;
					// The aim frame becomes its firing frame, so firing again needs a re-aim tick
					// first; from frames 1, 3 and 5 nothing fires.
					if (a.frame == 0) {
						a.frame = 1;
						projX = a.getX();
						projY = a.getY() + a.getFrameHeight();
						velX = -333;
						velY = 333;
					} else if (a.frame == 4) {
						a.frame = 5;
						projX = a.getX() + a.getFrameWidth() / 3;
						projY = a.getY() + a.getFrameHeight() * 5 / 6;
						velX = 333;
						velY = 333;
					} else if (a.frame == 2) {
						a.frame = 3;
						projX = a.getX() + a.getFrameWidth() / 4;
						projY = a.getY() + a.getFrameHeight() * 5 / 6;
						velX = 0;
						velY = 500;
					}
					if (velY != 0) {
					spawnProjectile(14, projX, projY, velX, velY, false);
					}
					return;
				}
			} else {
				// A 5% roll off screen makes neither a shot nor a re-aim that tick.
				if (a.getX() > player.left + player.getFrameWidth()) {
					a.frame = 0;
				} else if (a.getX() + a.getFrameWidth() < player.left) {
					a.frame = 4;
				} else {
					a.frame = 2;
				}
				return;
			}
		}
	}


	/**
	 * Type 9 hovers along kind9HoverOffsets while closing in on the player by 1 px per frame on
	 * each axis, and starts its attack animation with a 5% chance per frame while on screen. Its
	 * beam hurts the player; a killing hit removes it at once with a blast.
	 */
	private static final void updateKind9(int index) {
		Sprite a = actors[index];
		// Frames 3 to 5 are the beam frames, and during them the unit holds still.
		if (a.frame < 3 || a.frame > 5) {
			a
					.setWorldY(a.worldY
							+ EncodedStrings.kind9HoverOffsets[GameCanvas.frameCount
									% EncodedStrings.kind9HoverOffsets.length]);
			if (a.top < player.top) {
				a.setWorldY(a.worldY + 1);
			} else if (a.top > player.getBottom()) {
				a.setWorldY(a.worldY - 1);
			}
			if (a.left + a.getFrameWidth() < player.left) {
				a.setWorldX(a.worldX + 1);
				// An actor left of cameraX or past the right of the view closes in at 2 pixels
				// per frame instead of 1.
				if (a.worldX < GameCanvas.cameraX) {
					a.setWorldX(a.worldX + 1);
				}
			} else if (a.left > player.left + player.getFrameWidth()) {
				a.setWorldX(a.worldX - 1);
				if (a.worldX > GameCanvas.cameraX + GameCanvas.screenWidth) {
					a.setWorldX(a.worldX - 1);
				}
			}
		}
		// The animation advances before the facing update, so facing changes only when no
		// animation is playing.
		if (isOnScreen(index)) {
			if (randomBelow(100) < 5) {
				a.play((byte) 0, EncodedStrings.kind9AttackFrames,
						EncodedStrings.kind9AttackFrames.length, false);
			}
		}
		a.nextFrame();
		if (a.animation == -1) {
			updateFacing(index);
		}
		int shotIndex = findContact(a, 1);
		if (shotIndex != -1) {
			Sprite shot = shots[shotIndex];
			damageActor(index, EncodedStrings.hitDamage[shot.kind]);
			if (a.health <= 0 && a.offsetY == -1) {
				spawnEffect((byte) 0, a.getX() + a.getFrameWidth() / 2, a
						.getY()
						+ a.getFrameHeight() / 2, true);
				a.active = false;
			}
		}
		// From step 18 of animation 0 on, the beam costs the player 1 health while the actor's vertical middle lies within
		// the player's height.
		if ((a.animation == 0) && a.sequenceIndex >= 14) {
			if (a.sequenceIndex >= 18) {
				int y = a.top + a.getFrameHeight() / 2;

				if (y > player.top && y < player.getBottom()) {
					damagePlayer(1);
				}
			}

		}
	}


	/**
	 * Type 2 waits in state 0 until shot; onKilled then moves it to state 1 and counts it freed.
	 * On step 17 of its freed animation it drops the item held in flipMode. When that ends, it
	 * walks off left at 4 px per frame.
	 */
	private static final void updateKind2(int index) {

		Sprite a = actors[index];

		// The animation advances first, so its end is seen on the same tick.
		a.nextFrame();
		if (a.state == 0) {
			int shotIndex = findContact(a, 1);
			if (shotIndex != -1) {
				Sprite shot = shots[shotIndex];

				// A freed unit returns at once, so it is not also counted as crushed by the tank
				// on the same tick.
				damageActor(index, EncodedStrings.hitDamage[shot.kind]);

				return;
			}
			if (playerMode == 1 && player.onGround && intersects(player, a)) {
				
				damageActor(index, 100000);
				return;
			}
		} else if (a.state == 1) {

			if (a.animation == 1 && a.sequenceIndex == 17) {
				spawnObject(a.flipMode, (byte) 0, a.getX(), a.getY());
			}
			// Once the freed animation ends, the looping exit animation starts.
			if (a.animation == -1) {
				a.play((byte) 2, EncodedStrings.prisonerExitFrames,
						EncodedStrings.prisonerExitFrames.length, true);
				a.state = 2;
				return;
			}
		} else if (a.state == 2) {
			// The actor slides left 4 pixels per frame. It snaps up by the ground offset when one
			// is found and falls by gravity otherwise, then is clamped to groundY.
			a.setWorldX(a.worldX - 4);
			int groundOffset = findGroundOffset(a);
			if (groundOffset != -1) {
				a.setTop(a.top - Math.abs(groundOffset));
			} else {
				a.setTop(a.top + gravity);
			}
			if (a.getWorldBottom() >= groundY) {
				a.setWorldY(groundY - a.getSpriteHeight());
			}
		}
	}


	/**
	 * Type 1 rises from the screen bottom by walkStep per frame until 48 px above the player,
	 * pauses two frames, then drops by walkStep. When close to the player's height it throws one
	 * kind 7 shot. A hit knocks it back in state 4, and it is removed once below the screen.
	 */
	private static final void updateKind1(int index) {

		Sprite a = actors[index];
		// Facing is updated every frame, so the shot goes toward the player's side.
		updateFacing(index);
		if (a.state != 0) {
			int shotIndex = findContact(a, 1);
			if (shotIndex != -1 && a.frame != 4) {
				Sprite shot = shots[shotIndex];
				a.frame = 4;
				a.state = 4;
				// With walkStep 6 both hitLeft and hitTop become 4. hitLeft then drops by 1 every
				// 4 frames to 0, while hitTop stays fixed.
				a.hitLeft = 2 * walkStep / 3;
				a.hitTop = 2 * walkStep / 3;
				damageActor(index, EncodedStrings.hitDamage[shot.kind]);
			}
		}
		switch (a.state) {
		case 0:
			a.frame = 0;
			if (a.left < GameCanvas.screenWidth - 16) {
				a.state = 1;
				if (bankIndex == 0) {
					spawnEffect((byte) 3, a.left, groundY
							- GameCanvas.cameraY - 8, true);
					SoundPlayer.queueSound(13);
				}
			}
			break;
		case 1:
			a.frame = 0;
			// walkStep is the player's step, so it moves 6 px per frame, or 3 while the player
			// crouches.
			a.setWorldY(a.worldY - walkStep);
			if (a.top < player.getY() - 48) {
				a.state = 2;
			}
			break;
		case 2:
			a.frame = 1;
			// elapsed -1 marks the first frame of the pause, so the unit waits until two frames
			// later.
			if (a.elapsed == -1) {
				a.elapsed = GameCanvas.frameCount + 1;
			} else if (GameCanvas.frameCount > a.elapsed) {
				a.state = 3;
			}
			break;
		case 3: {
			a.setWorldY(a.worldY + walkStep);
			// Frame 2 marks the throw point; it is set from the proximity test below, so the throw
			// happens the next frame.
			if (a.frame == 2) {
				a.frame = 3;
				if (a.mirrored) {
					int projectileIdx = spawnProjectile(7, a.left
							+ a.getFrameWidth() / 2, a.top, 333, 0, false);
					if (projectileIdx != -1) {
						// The index from spawnProjectile refers to shots.
						shots[projectileIdx].mirrored = true;
					}
				} else {
					spawnProjectile(7, a.left, a.top, -333, 0, false);
				}
			}
			if (a.top + walkStep * 3 > player.getY() && a.frame != 3) {
				a.frame = 2;
				a.elapsed = GameCanvas.frameCount;
			}
			// hitFlags latches so the splash spawn and queueSound happen once, on reaching
			// groundY.
			if (a.worldY + a.getFrameHeight() > groundY && a.hitFlags == 0) {
				a.hitFlags = 1;
				if (bankIndex == 0) {
					spawnEffect((byte) 3, a.left, groundY
							- GameCanvas.cameraY - 8, true);
					SoundPlayer.queueSound(13);
				}
			}
		}
			break;
		case 4:
			// The knock-back moves it by hitLeft and hitTop per frame, and hitLeft drops by 1
			// every fourth frame.
			a.setWorldX(a.worldX + a.hitLeft);
			a.setWorldY(a.worldY + a.hitTop);
			if (GameCanvas.frameCount % 4 == 1) {
				a.hitLeft = a.hitLeft - 1;
				if (a.hitLeft < 0) {
					a.hitLeft = 0;
				}
			}
			break;
		default:
			break;
		}
		// Removal happens only below the screen; rising units stay until they fall back out.
		if (a.top > GameCanvas.screenHeight) {
			deactivate(index);
		}
	}


	/**
	 * Type 0 actors first finish any slide out of a map block, then take shot and tank damage.
	 * Living ones run the behaviour for their flipMode variant. Animation 2 plays out the death,
	 * with a rise when blasted, and removes the actor when done; animation 8 does the same without
	 * motion.
	 */
	private static final void updateKind0(int index) {
		Sprite a = actors[index];
		// hitLeft other than -1 means an entry slide: 1 pixel left per frame for 20 frames from
		// hitTop. At frame 20, nextThinkFrame is stamped so the next behaviour is due at once. Everything
		// else is skipped meanwhile.
		if (a.hitLeft != -1) {
			int slideAge = GameCanvas.frameCount - a.hitTop;
			if (slideAge < 21) {
				if (slideAge < 20) {
					a.setWorldX(a.worldX - 1);
				} else if (slideAge == 20) {
					a.nextThinkFrame = GameCanvas.frameCount;
				}
				return;
			}
		}
		// Animation 2 is the normal death, so a dying actor ignores further shots.
		if (a.animation != 2) {
			int shotIndex = findContact(a, 1);
			if (shotIndex != -1) {
				Sprite shot = shots[shotIndex];
				damageActor(index, EncodedStrings.hitDamage[shot.kind]);
			}
			if (playerMode == 1 && player.onGround
					&& intersects(player, a)) {
				damageActor(index, 100000);
			}
		}
		if (a.animation != 2 && a.hitFlags != 1) {
			// Behaviour runs only for kind 0, dispatched by flipMode.
			if (a.kind == 0) {
				switch (a.flipMode) {
				case 0:
					updateBrawler(index);
					break;
				case 1:
				case 3:
					updateShooter(index);
					break;
				case 2:
					updateStationaryShooter(index);
					break;
				}
			}
			a.nextFrame();
		}
		if (a.animation == 2) {
			a.nextFrame();
			// blastRiseUntil is the frame until which the dying actor rises 4 plus gravity per frame
			// and drifts 2 pixels sideways.
			if (a.blastRiseUntil > GameCanvas.frameCount) {
				a.setWorldY(a.worldY - (4 + gravity));
				if (!a.mirrored) {
					a.setWorldX(a.worldX + 2);
				} else {
					a.setWorldX(a.worldX - 2);
				}
			}
			// Frame 4 of the death animation nudges the actor 3 px right on that tick.
			if (a.frame == 4) {
				a.setWorldX(a.worldX + 1);
			}
			if (a.frame == 4) {
				a.setWorldX(a.worldX + 2);
			}
			if (a.animation == -1) {
				deactivate(index);
				return;
			}
		} else {
			// Animation 8 is the death after a kind 3 shot; it plays out in place and then removes
			// the actor.
			if (a.animation == 8) {
				a.nextFrame();
				if (a.animation == -1) {
					deactivate(index);
					return;
				}
			}
			return;
		}
	}


	/**
	 * Variant 2 stands still, picks between two shooting animations through chooseBehavior, and
	 * fires a kind 6 shot level at 10 px per tick on step 9 of either. With no animation it faces
	 * the player on its ready frame.
	 */
	private static final void updateStationaryShooter(int index) {
		Sprite a = actors[index];
		chooseBehavior(index);
		int x = a.left;
		int y = a.getBottom() - a.getFrameHeight();
		int speedX = 1000;
		// Frames 16 and 19 are the ready frames of states 7 and 8.
		if (a.animation == -1) {
			if (a.state == 7) {
				updateFacing(index);
				a.frame = 16;
				return;
			}else if(a.state==8){
				updateFacing(index);
				a.frame = 19;
				return;
			}

		} else if (a.animation == 6) {
			// Animation 6 fires 3 px further in and 2 px lower than animation 7; a mirrored shot
			// leaves from the far side.
			if (a.sequenceIndex == 9) {
				x += 3;
				y += 2;
				if (a.mirrored) {
					x += a.getFrameWidth() - 3;
				} else {
					speedX = -speedX;
				}
				spawnProjectile(6, x, y, speedX, 0, false);
				return;
			} else {
				return;
			}
		} else if (a.animation == 7) {
			if (a.sequenceIndex == 9) {
				if (a.mirrored) {
					x += a.getFrameWidth();
				} else {
					speedX = -speedX;
				}
				spawnProjectile(6, x, y, speedX, 0, false);
				return;
			} else {
				return;
			}
		}
	}


	/**
	 * Picks a new shooting state when nextThinkFrame has passed. The animation starts only on
	 * screen, so an off-screen actor changes state without shooting.
	 */
	private static final void chooseBehavior(int index) {
		Sprite a = actors[index];
		// nextThinkFrame is the frame of the next decision. After each 50/50 pick between states 7 and 8,
		// it moves ahead by randomBelow(20).
		if (GameCanvas.frameCount > a.nextThinkFrame) {
			if (randomBelow(100) < 50) {
				a.state = 7;
			} else {
				a.state = 8;
			}
			if (a.state == 7) {
				if (isOnScreen(index)) {
					a.play((byte) 6, EncodedStrings.encodedBlock3,
							EncodedStrings.encodedBlock3.length, false);
				}
			} else if (isOnScreen(index)) {
				a.play((byte) 7, EncodedStrings.encodedBlock4,
						EncodedStrings.encodedBlock4.length, false);
			}
			a.nextThinkFrame = GameCanvas.frameCount + randomBelow(20);
		}
	}


	/**
	 * Variants 1 and 3: thinkShooter decides and may fire, the animation advances, then state 1
	 * walks left, state 2 walks right, and any other state just faces the player.
	 */
	private static final void updateShooter(int index) {
		Sprite a = actors[index];
		thinkShooter(index);
		a.nextFrame();
		if (a.state == 1) {
			walkLeft(index);
			return;
		} else {
			if (a.state == 2) {
				walkRight(index);
				return;
			}
			updateFacing(index);
			return;
		}
	}


	/**
	 * Variant 0: thinkBrawler picks a state, then this applies it. States 1 and 2 step, 0 stands,
	 * 4 flees from the player, and 5 and 3 approach and attack.
	 */
	private static final void updateBrawler(int index) {
		Sprite a = actors[index];
		thinkBrawler(index);
		// While the flee start animation (3) plays, the unit only animates.
		if (a.animation == 3) {
			a.nextFrame();
			return;
		}
		if (a.state == 1) {
			brawlerStepLeft(index);
		} else if (a.state == 2) {
			brawlerStepRight(index);
		} else if (a.state == 0) {
			a.animation = -1;
			a.frame = 3;
			a.state = 0;
		} else if (a.state == 4) {
			// Fleeing steps away from the player's side; once more than 96 px apart, the next
			// decision is due at once.
			if (a.left + a.getSpriteWidth() < player.left) {
				brawlerStepLeft(index);
			} else {
				brawlerStepRight(index);
			}
			int distanceX = Math.abs(a.left + a.getSpriteWidth() / 2
					- (player.left + player.getSpriteWidth() / 2));
			if (distanceX > 96) {

				a.nextThinkFrame = GameCanvas.frameCount;
			
			}
		} else if (a.state == 5 || a.state == 3) {
			// Approaching or attacking closes in until within 32 px; beyond 64 px the next
			// decision is due at once.
			int distanceX = Math.abs(a.left + a.getSpriteWidth() / 2
					- (player.left + player.getSpriteWidth() / 2));
			// Within 32 px there is a 20% chance each frame to strike. The blow lands on step 5 of
			// animation 1 if the boxes overlap, and with damagePlayer's zero-based health any
			// positive damage kills.
			if (distanceX < 32) {
				if (randomBelow(100) < 20) {
					a.state = 3;
					// The attack state lasts the animation length plus 2 frames before nextThinkFrame lets
					// another decision through.
					a.nextThinkFrame = GameCanvas.frameCount
							+ EncodedStrings.soldierMeleeFrames.length + 2;
					a.play((byte) 1, EncodedStrings.soldierMeleeFrames,
							EncodedStrings.soldierMeleeFrames.length, false);
					if (a.left > player.left) {
						a.mirrored = false;
					} else if (a.left < player.left) {
						a.mirrored = true;
					}
				}
				if ((a.animation == 1)
						&& a.sequenceIndex == 5) {

					if (intersects(a, player)) {
						damagePlayer(10);
					}
				}
			} else if (a.left + a.getSpriteWidth() / 2 < player.left
					+ player.getSpriteWidth() / 2) {
				brawlerStepRight(index);
			} else {
				brawlerStepLeft(index);
			}
			if (distanceX > 64) {
				a.nextThinkFrame = GameCanvas.frameCount;
			}
		}
	}
}
