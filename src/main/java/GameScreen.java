import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameScreen {

    private static final Random random = new Random();
    private static int counter;
    private static int stepCount;
    private static int charCount;
    private static int tickCounter;
    private static int elapsedTicks;
    private static int frameIndex;
    private static byte levelIndex;
    private static int groundY;
    private static int spawnIndex;
    private static int scrollMax;
    private static int waveCount;
    private static int targetX;
    private static int targetY;
    private static int mapHeight;
    private static int mode;
    private static int mapWidth;
    private static int tileIndex;
    private static int itemCount;
    private static int entryIndex;
    private static int entryCount;
    public static Image[] arrowImages;
    public static Image sheetImage;
    private static int dataOffset;
    private static int dataLength;
    public static Image[] backgroundImages;
    public static Image currentImage;
    private static int imageWidth;
    private static int imageHeight;
    private static byte[] byteBuffer;
    private static byte stageType;
    private static int[] entryX;
    private static int[] grid;
    private static short[] entryType;
    private static boolean[] flags;
    private static int entryTotal;
    private static short[] itemType;
    private static int[] animTimers;
    private static int[] itemY;
    private static boolean[] facingLeft;
    private static boolean[] activated;
    private static int activeCount;
    private static short[] npcTypes;
    private static int[] baseYs;
    private static int[] baseXs;
    private static Sprite player;
    private static Sprite cursor;
    private static Sprite cursor2;
    private static Sprite rightItem;
    private static Sprite[] enemies;
    private static Sprite[] bullets;
    private static Sprite[] actors;
    private static Sprite[] itemPool;
    private static Sprite[] blocks;
    private static int kills;
    protected static int cameraX;
    private static int rows;
    private static int scrollOffset;
    private static int elapsed;
    private static int focusX;
    private static int bonusTimer;
    private static int chaseTimer;
    private static byte powerLevel;
    protected static int score;
    private static int cooldown;
    private static int comboCount2;
    private static int delay;
    private static int hudX;
    private static int hudY;
    private static int hudTop;
    private static int hudBottom;
    private static int hudRight;
    private static int hudMidY;
    private static int hudLeft;
    private static int lastId;
    protected static int state;
    private static int blinkDuration;
    private static int alertFlag;
    private static int alertTime;
    private static int maxSteps;
    private static int frameTick;
    protected static int bonus2;
    protected static byte bonusMultiplier;
    private static boolean paused;
    protected static int bonus;
    private static int scrollBaseX;
    private static int scrollBaseY;
    private static boolean scrolling = false;
    private static int lastKey;
    private static byte animPhase;
    private static int aimDirection;
    private static byte moveSet;
    private static byte spawnedB;
    private static byte spawnedC;
    private static int lastPosition;
    private static byte activeEnemies;
    private static boolean isScrolling;
    private static boolean extraLifeGiven;
    private static byte currentLevel;
    private static int lastSelected;
    private static byte comboCount;
    private static int[] deferredDraws;
    private static int deferredCount;
    private static byte difficulty;
    private static boolean hintShown = false;
    private static long hintDeadline;
    private static String[] hintLines;
    private static byte lastFrame = 0;
    private static byte menuRow;
    private static byte[] menuItems;
    private static long nextStateTime;
    private static boolean initialized;
    private static int tileColumn;
    private static int tileRow;
    private static int offsetX;
    private static int offsetY;
    private static int startColumn;
    private static int endColumn;
    private static int startRow;
    private static int endRow;
    private static int tileValue;
    private static int drawX;
    private static int drawY;
    private static int worldColumn;
    private static int worldRow;
    private static int loopColumn;
    private static int loopRow;
    private static int remaining;
    private static byte cutsceneStep;
    private static long startTime;
    /**
     * Each grid cell is 8/40, or one fifth, of the screen. A 240x320 screen gives 48x64 cells.
     */
    private static final int gridCellWidth = GameCanvas.screenWidth * 8 / 40;
    private static final int gridCellHeight = GameCanvas.screenHeight * 8 / 40;
    /**
     * The three row offsets sit at 1/6, 3/6 and 5/6 of rowSpan, the middles of three equal bands.
     * With a cell height of 64, rowSpan is 59 and integer division gives 9, 29 and 49.
     */
    private static final int rowSpan = gridCellHeight - 5;
    private static final int rowOneOffset = rowSpan / 6;
    private static final int rowTwoOffset = (rowSpan * 3) / 6;
    private static final int rowThreeOffset = (rowSpan * 5) / 6;

    // Constructor
    public GameScreen() {
    	// The garbage collector is requested on both sides of the teardown so the dropped images
    	// and sprites can be reclaimed.
    	System.gc();
    	renderAll();
    	System.gc();
    }

	protected static final void renderAll() {
		try {
			entryX = null;
			grid = null;
			entryType = null;
			flags = null;
			itemType = null;
			animTimers = null;
			itemY = null;
			facingLeft = null;
			activated = null;
			npcTypes = null;
			baseYs = null;
			baseXs = null;
			sheetImage = null;
			currentImage = null;
			byteBuffer = null;
			deferredDraws = null;

			if (player != null) {
				player.release();
				player = null;
			}
			if (cursor != null) {
				cursor.release();
				cursor = null;
			}
			if (cursor2 != null) {
				cursor2.release();
				cursor2 = null;
			}
			if (rightItem != null) {
				rightItem.release();
				rightItem = null;
			}
			if (enemies != null) {
				// The loop bounds equal the pool sizes (10, 20, 25, 10), so every slot must hold a
				// sprite. A null slot throws, the empty catch ends the teardown there, and later
				// references are kept.
				for (int i = 0; i < 10; i++) {
					enemies[i].release();
					enemies[i] = null;
				}
				enemies = null;
			}
			if (bullets != null) {
				for (int i = 0; i < 20; i++) {
					bullets[i].release();
					bullets[i] = null;
				}
				bullets = null;
			}
			if (actors != null) {
				for (int i = 0; i < 25; i++) {
					actors[i].release();
					actors[i] = null;
				}
				actors = null;
			}
			if (itemPool != null) {
				for (int i = 0; i < 10; i++) {
					itemPool[i].release();
					itemPool[i] = null;
				}
				itemPool = null;
			}
			if (blocks != null) {
				// blocks is released only up to activeCount, not the array length.
				for (int i = 0; i < activeCount; i++) {
					blocks[i].release();
					blocks[i] = null;
				}
				blocks = null;
			}
			
			Sprite.unloadAnimationData(0);
			Sprite.unloadAnimationData(1);
			Sprite.unloadAnimationData(2);
			Sprite.unloadAnimationData(3);
			Sprite.unloadAnimationData(4);
			Sprite.unloadAnimationData(5);
			Sprite.unloadAnimationData(15);
			Sprite.unloadAnimationData(16);
			Sprite.unloadAnimationData(6);
			Sprite.unloadAnimationData(7);
			Sprite.unloadAnimationData(17);
			Sprite.unloadAnimationData(21);
			Sprite.unloadAnimationData(23);
			Sprite.unloadAnimationData(22);
			Sprite.unloadAnimationData(8);
			Sprite.unloadAnimationData(9);
			Sprite.unloadAnimationData(10);
			Sprite.unloadAnimationData(24);
			Sprite.unloadAnimationData(11);
			Sprite.unloadAnimationData(13);
			Sprite.unloadAnimationData(12);
			Sprite.unloadAnimationData(27);
			Sprite.unloadAnimationData(28);
			Sprite.unloadAnimationData(29);
			Sprite.unloadAnimationData(30);
			Sprite.unloadAnimationData(31);
			Sprite.unloadAnimationData(32);
		} catch (Exception ex) {
		}
	}
	
		public static final void drawOverlay() {
			backgroundImages = new Image[2];
			backgroundImages[0] = GameCanvas.loadImage("/bj.png",null);
			backgroundImages[1] = GameCanvas.loadImage("/bu.png",null);
			System.gc();
		}
		
		
		public static final void drawMenu() {
			arrowImages = new Image[2];
			arrowImages[0] = GameCanvas.loadImage("/tj.png",null);
			arrowImages[1] = GameCanvas.loadImage("/tu.png",null);
			System.gc();
		}


    private static final void layoutScreen() {
        // levelIndex must be 0 or 1, the two background images loaded by drawOverlay.
        currentImage = backgroundImages[levelIndex];
        imageWidth = currentImage.getWidth();
        imageHeight = currentImage.getHeight();
        // The base vertical offset is screenHeight - imageHeight - 28. A 320 screen with a
        // 200-high image gives 92. The same formula restores it when pageIndex is clamped to
        // scrollMax.
        scrollOffset = (GameCanvas.screenHeight - imageHeight - 32) + 4;
    }

    private static final void initSprites() {
        // cursor2 and rightItem exist only in mode 0. The mode 0 shot code in updatePlayer uses
        // them.
        if (mode == 0) {
            cursor2 = new Sprite(1);
            rightItem = new Sprite(2);
        }

        ((Canvas)msmiiplay.game).repaint();
        ((Canvas)msmiiplay.game).serviceRepaints();
    }
    
    private static final void updateGameState() {
        switch (state) {
            case 1: {
                // Select keys are cleared so one press acts once. Menu value 2 resumes play, 5
                // starts loading, and 3 cycles the sound mode 0→1→2→0 and saves it.
                if(GameCanvas.keyHeld8 || GameCanvas.keyHeld4){
                    GameCanvas.keyHeld8 = false;
                    GameCanvas.keyHeld4 = false;
                    switch(menuItems[lastFrame]){
                        case 2: state = 0;
                            break;
                        case 5: GameCanvas.beginLoading();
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
                            GameCanvas.saveGame();
                            break;
                    }
                }
                else {
                    if(GameCanvas.keyHeld11 || GameCanvas.keyHeld2){
                        // The menu cursor wraps at both ends. lastFrame is a byte, so the menu
                        // must have fewer than 128 entries.
                        lastFrame--;
                        if(lastFrame < 0){
                            lastFrame = (byte) (menuItems.length-1);
                        }
                        GameCanvas.keyHeld11 = false;
                        GameCanvas.keyHeld2 = false;
                    }
                    else if (GameCanvas.keyHeld12 || GameCanvas.keyHeld3){
                        lastFrame++;
                        if(lastFrame > (menuItems.length - 1)){
                            lastFrame = 0;
                        }
                        GameCanvas.keyHeld12 = false;
                        GameCanvas.keyHeld3 = false;
                    }
                }
                return;
            }
            case 2: {
                if (cutsceneStep == 7 && GameCanvas.keyHeld4) {
                    GameCanvas.keyHeld4 = false;
                    // The final bonus is score + 1000 per bonus2 + 5000 per multiplier step. Score
                    // 1200, bonus2 3 and multiplier 2 give 14200.
                    bonus = score + (1000 * bonus2) + (5000 * bonusMultiplier);
                    // From level 7 on the run always ends, and secretFlagA is set only when
                    // currentStage is not negative. A negative currentStage ends the run at any
                    // level.
                    if (GameCanvas.levelNumber >= 7) {
                        if (GameCanvas.currentStage >= 0) {
                            GameCanvas.secretFlagA = true;
                        }
                        GameCanvas.endLevel();
                    }
                    else if(GameCanvas.currentStage < 0){
                        GameCanvas.endLevel();
                    }
                    else {
                        GameCanvas.advanceLevel();
                    }
                }
                return;
            }
            case 5:
                if(GameCanvas.keyHeld8){
                    GameCanvas.keyHeld8 = false;
                    selectMenuItem();
                    // This break falls through to the shared prompt handling below. keyHeld8 is
                    // already cleared, so acceptPrompt is not also called.
                    break;
                }
                else if(GameCanvas.keyHeld9){
                    GameCanvas.keyHeld9 = false;
                    GameCanvas.endLevel();
                }
                break;
            // State 8 relies entirely on the shared handling after the switch: keyHeld8 accepts
            // and keyHeld9 ends the level.
            case 8:
                break;
            // State 9 ignores all input.
            case 9:
                return;
            default: {
                // Pausing rewinds the sound and saves progress unless retryFlag is set. It then
                // opens the menu with the cursor at the top.
                if (GameCanvas.keyHeld8) {
                    GameCanvas.keyHeld8 = false;
                    SoundPlayer.rewind();
                    if(GameCanvas.retryFlag == false){
                        GameCanvas.savedMode = GameCanvas.currentStage;
                        GameCanvas.savedLevel = GameCanvas.levelNumber;
                        GameCanvas.savedScore = score;
                        GameCanvas.saveGame();
                    }
                    state = 1;
                    lastFrame = 0;
                }
                if(mode == 0){
                    updatePlayer();
                }
                else if(mode == 1){
                    updatePlayer();
                }
                // Aim is only handled outside mode 0, and updateAimDirection acts only in mode 1.
                if(mode != 0){
                    updateAimDirection();
                }
                return;
            }
        }
        if (GameCanvas.keyHeld8) {
            GameCanvas.keyHeld8 = false;
            acceptPrompt();
            return;
        }
        if (GameCanvas.keyHeld9) {
            GameCanvas.keyHeld9 = false;
            GameCanvas.endLevel();
        }
    }

    /**
     * Aim moves one step along 6, 7, 0, 1, 2. At either end the key has no matching case, so the
     * value stays put.
     */
    private static final void updateAimDirection(){
        switch(mode){
            case 1:{
                if(GameCanvas.keyHeld5){
                    GameCanvas.keyHeld5 = false;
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
                else if(GameCanvas.keyHeld6){
                    GameCanvas.keyHeld6 = false;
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

    private static void updatePlayer() {
    	try {
    		// While alertFlag holds any value other than -1, all player input is ignored.
    		if (alertFlag != -1) {
    			return;
    		}
    		if (GameCanvas.keyHeld2) {
    			GameCanvas.keyHeld2 = false;
    			// A jump starts only from rest (speed 0) and only when canAttack allows it.
    			if( (canAttack() && player.speed == 0 ) ){
    				player.speed = 1;
    			}
    		}
    		if (GameCanvas.keyHeld3 && mode == 0) {
    			GameCanvas.keyHeld3 = false;
    			if (player.collidable) {
    				canAttack();
    			}
    			else {
    				player.collidable = true;
    			}
    		}
    		int dx = 1;
    		boolean canMove = canMove(true);
    		if (GameCanvas.keyHeld0) {
    			if (blockedAhead()) {
    				return;
    			}
    			if (mode == 0) {
    				player.mirrored = true;
    			}
    			canMove = canMove(true);
    			if (canMove) {
    				final int newLeft = player.left - maxSteps;
    				// A left step that would go below 0 is dropped, so the player stops at the
    				// screen edge.
    				if (newLeft >= 0) {
    					player.left = newLeft;
    				}
    			}
    			if (!canMove) {
    				// When movement is blocked, the player is lifted out of the tile it sank into
    				// and reset to the standing frame for this mode.
    				final int feetDepth = playerTouchesTile();
    				if (feetDepth != -1) {
    					player.setTop(player.top - feetDepth);
    					player.speed =  0;
    					player.frameTick = 0;
    					player.paused  = true;
    					player.animation = -1;
    					player.frame = EncodedStrings.encodedSeventh[mode];
    				}
    			}
    		}

    		if (GameCanvas.keyHeld1) {
    			if (blockedAhead()) {
    				return;
    			}
    			player.mirrored = false;
    			canMove = canMove(false);
    			if ( canMove && ((lastSelected == -1) || (lastSelected == -2)) ){
    				if ( !(player.left > charCount) || !(GameCanvas.stageIndex < elapsed) ) {
    					if (player.collidable) {
    						GameCanvas.stageIndex += maxSteps;
    					}
    					else {
    						GameCanvas.stageIndex += maxSteps;
    					}
    				}
    				// New tiles and objects spawn only when the scroll moved past its value from
    				// the last update.
    				if (GameCanvas.stageIndex > frameTick) {
    					spawnVisibleTiles();
    					spawnObjects();
    				}
    				frameTick = GameCanvas.stageIndex;
    			}
    			if (!canMove) {
    				final int feetDepth = playerTouchesTile();
    				if (feetDepth != -1) {
    					player.setTop(player.top - feetDepth);
    					player.speed =  0;
    					player.frameTick = 0;
    					player.paused  = true;
    					player.animation = -1;
    					player.frame = EncodedStrings.encodedSeventh[mode];
    				}
    			}
    		}
    		int delta = 0;
    		// The player is pinned to groundY and the difference goes into pageIndex. Scrolling up
    		// has no limit. Scrolling down stops at scrollMax and is skipped while scrolling is
    		// set.
    		if (player.top < groundY) {
    			delta = -(groundY - player.top);
    			player.setTop(groundY);
    			GameCanvas.pageIndex += delta;
    			scrollOffset -= delta;
    			spawnVisibleTiles();
    			spawnObjects();
    		}
    		else if ((player.top > groundY) && (GameCanvas.pageIndex < scrollMax) && !scrolling) {
    			delta = player.top - groundY;
    			player.setTop(groundY);
    			GameCanvas.pageIndex += delta;
    			scrollOffset -= delta;
    			if (GameCanvas.pageIndex > scrollMax) {
    				GameCanvas.pageIndex = scrollMax;
    				scrollOffset = (GameCanvas.screenHeight - imageHeight - 32) + 4;
    			}
    			spawnVisibleTiles();
    			spawnObjects();
    		}
    		if (GameCanvas.pageIndex > scrollMax) {
    			GameCanvas.pageIndex = scrollMax;
    		}
    		// Stopped actors are shifted against the camera scroll so they keep their world
    		// position. The countdown from 25 expects all 25 actor slots to be filled.
    		if(delta != 0){
    			int idx = 25;
    			while (idx != 0) {
    				Sprite block = actors[--idx];
    				if(block.stopped){
    					block.setTop(block.top - delta);
    				}
    			}
    		}
    		if (player.mirrored && GameCanvas.keyHeld0 && lastSelected != -1) {
    		}
    		if (!player.mirrored && GameCanvas.keyHeld1) {
    			int idx = elapsed;
    			// Scroll beyond elapsed turns into on-screen movement, clamped to the right edge.
    			// With elapsed 500 and stageIndex 506, stageIndex returns to 500 and the player
    			// moves 6 pixels.
    			if ( (GameCanvas.stageIndex > idx) && canMove){
    				final int v9 = GameCanvas.stageIndex - idx;
    				GameCanvas.stageIndex = idx;
    				player.setLeft(player.left + v9);
    				if (player.left > GameCanvas.screenWidth - player.getSpriteWidth()) {
    					player.setLeft(GameCanvas.screenWidth - player.getSpriteWidth());
    				}
    			}
    			else {
    				if (lastSelected == -1) {
    					if ( (player.left < charCount ) && canMove) {
    						final int v10 = charCount - player.left;
    						if (v10 < maxSteps) {
    							player.setLeft(player.left - v10);
    							GameCanvas.stageIndex += v10;
    						}
    						else {
    							player.setLeft(player.left + maxSteps);
    							GameCanvas.stageIndex -= maxSteps;
    						}
    					}
    					else if( (player.left > charCount ) && canMove ){
    						GameCanvas.stageIndex += maxSteps;
    						player.setLeft(player.left - maxSteps);
    					}
    				}
    				else if (canMove) {
    					player.setLeft(player.left + maxSteps);
    					if (player.left > GameCanvas.screenWidth - player.getSpriteWidth()) {
    						player.setLeft(GameCanvas.screenWidth - player.getSpriteWidth());
    					}
    				}
    			}
    		}
    		if(mode == 0 
    				&& player.collidable && !GameCanvas.keyHeld0 && !GameCanvas.keyHeld1){
    			if(player.animation == -1)
    				player.frame = 12;
    		}
    		else if (GameCanvas.keyHeld0) {
    			if(player.collidable){
    				// While collidable, moving only flips between frames 26 and 12. It then
    				// returns, so this update skips shots and the keyHeld7 handling.
    				if (player.frame == 26) {
    					player.frame = 12;
    					return;
    				}
    				player.frame = 26;
    				return;
    			}
    			else {
    				player.frame++;
    				if(mode == 0){
    					if(player.frame > 5){
    						player.frame = 0;
    					}
    				}
    				else if(mode == 1){
    					if(player.frame > 2){
    						player.frame = 0;
    					}
    				}
    			}
    		}
    		else if (GameCanvas.keyHeld1) {
    			if(player.collidable){
    				if (player.frame == 26) {
    					player.frame = 12;
    					return;
    				}
    				player.frame = 26;
    				return;
    			}
    			else {
    				player.frame++;
    				if(mode == 0){
    					if(player.frame > 5){
    						player.frame = 0;
    					}
    				}
    				else if(mode == 1){
    					if(player.frame > 2){
    						player.frame = 0;
    					}
    				}
    			}
    		}
    		else if (player.animation == -1 && alertFlag == -1) {
    			player.frame = EncodedStrings.encodedSeventh[mode];
    		}
    		if ( (GameCanvas.keyHeld4 || GameCanvas.keyHeld5 || GameCanvas.keyHeld6) && (mode == 0) ) {
    			boolean v17 = false;
    			if(!player.collidable)
    			{
    				// In mode 0 and not collidable, a hit from findFireKey or findStartKey takes
    				// over the fire keys. It plays animation 5 and skips shooting for this update.
    				if(findFireKey() != -1){
    					player.play((byte)5, EncodedStrings.encodedFourth, EncodedStrings.encodedFourth.length , false);
    					GameCanvas.keyHeld4 = false;
    					GameCanvas.keyHeld5 = false;
    					GameCanvas.keyHeld6 = false;
    					v17 = true;
    				}
    				if(findStartKey() != -1){
    					player.play((byte)5, EncodedStrings.encodedFourth, EncodedStrings.encodedFourth.length , false);
    					GameCanvas.keyHeld4 = false;
    					GameCanvas.keyHeld5 = false;
    					GameCanvas.keyHeld6 = false;
    					v17 = true;
    				}
    				if(v17 == true){
    					return;
    				}
    			}
    		}
    		if (GameCanvas.keyHeld4) {
    			if(mode == 1){
    				cursor.play((byte)0, EncodedStrings.encodedEighth, EncodedStrings.encodedEighth.length , false);
    			}
    			else if( (mode == 0) && (GameCanvas.frameCount > (bonusTimer + EncodedStrings.encodedText170[chaseTimer]) ) ){
    				bonusTimer = GameCanvas.frameCount;
    				player.animation = -1;
    				int v8 = player.frame;
    				cursor2.frame = 0;
    				cursor2.mirrored = player.mirrored;
    				if(player.collidable){
    					player.play((byte)2, EncodedStrings.encodedFirst, EncodedStrings.encodedFirst.length, false);
    					player.frame = 35;
    				}
    				else if(player.speed == 0){
    					player.play((byte)0, EncodedStrings.encodedSeparator, EncodedStrings.encodedSeparator.length , false);
    					player.frame = 27;
    				}
    				else {
    					player.play((byte)1, EncodedStrings.encodedTrailer, EncodedStrings.encodedTrailer.length , false);
    					player.frame = 31;
    				}
    				// The shot origin is read while the pose frame is set. The earlier frame is
    				// restored before firing.
    				int v9 = player.getY() + (cursor2.getFrameHeight() / 2);
    				int v10 = player.getX();
    				int v11 = 1000;
    				// The horizontal shot travels at 1000 in the facing direction with no vertical
    				// speed.
    				if(player.mirrored){
    					v11 = -v11;
    				}
    				int v12 = 0;
    				player.frame = v8;
    				fireBullet(chaseTimer,v10,v9,v11,v12, true);
    			}
    		}
    		else if (mode == 0 && (GameCanvas.keyHeld5 || GameCanvas.keyHeld6) && canAttack()
    				&& GameCanvas.frameCount > (bonusTimer + EncodedStrings.encodedText170[chaseTimer])) {
    			// vertical shot
    			bonusTimer = GameCanvas.frameCount;
    			// A vertical shot clears collidable. Its Y speed of -1000 points up, since lcdui y
    			// grows downward.
    			player.collidable = false;
    			player.animation = -1;
    			int v13 = player.frame;
    			if(player.speed == 0){
    				player.play((byte)3, EncodedStrings.encodedSecond, EncodedStrings.encodedSecond.length , false);
    				player.frame = 29;
    			}
    			else {
    				player.play((byte)4, EncodedStrings.encodedThird, EncodedStrings.encodedThird.length , false);
    				player.frame = 33;
    			}
    			rightItem.frame = 0;
    			int v14 = player.getX();
    			int v15 = player.getY() + rightItem.getFrameHeight();
    			int v16 = 0;
    			int speedY = -1000;
    			player.frame = v13;
    			if (player.mirrored) {
    				v14 -= 8;
    			}
    			else{
    				v14 += 3;
    			}
    			fireBullet(chaseTimer,v14,v15,v16,speedY, true);
    		}
    		if(!GameCanvas.keyHeld7){
    			return;
    		}
    		if(mode == 0){
    			// The special shot uses delay as a count and fires only while it is above 0. The
    			// animation and the timer reset still happen when the count is 0.
    			if(canAttack() && (GameCanvas.frameCount > (bonusTimer + EncodedStrings.encodedText170[4]) ) ){
    				bonusTimer = GameCanvas.frameCount;
    				player.play((byte)6, EncodedStrings.encodedConstantBytes, EncodedStrings.encodedConstantBytes.length, false);
    				player.collidable = false;
    				int x;
    				int y;
    				int speedY;
    				if(player.mirrored){
    					x = player.left + (player.getSpriteWidth() / 2);
    					y = player.top + (player.getSpriteHeight() / 2);
    					speedY = -1000;
    				}
    				else {
    					x = player.left + (player.getFrameWidth() / 2);
    					y = player.top + (player.getFrameHeight() / 3);
    					speedY = 1000;
    				}
    				int speedX = -1500;
    				if(delay > 0){
    					fireBullet(4,x,y,speedY,speedX, true);
    					delay -= 1;
    				}
    			}
    		}
    		else if(mode == 1){
    			// In mode 1 the timer resets on every qualifying press, even when delay is 0 and
    			// nothing is thrown.
    			if( (GameCanvas.frameCount > ( bonusTimer + EncodedStrings.encodedText170[5] ) ) ){
    				bonusTimer = GameCanvas.frameCount;
    				if(delay > 0){
    					player.play((byte)0, EncodedStrings.throwFrames, EncodedStrings.throwFrames.length , false);
    					fireBullet(10, player.left + player.getFrameWidth(), player.top + (player.getFrameHeight() / 4), 666, -600, true);
    					delay -= 1;
    				}
    			}
    		}
    		// keyHeld7 is cleared only when this line is reached. Every earlier return leaves it
    		// set for the next update.
    		GameCanvas.keyHeld7 = false;
    	}catch (Throwable ex) { 
    	}
    }

    // Returns how deep the sprite's feet sit in a solid tile, or -1 if it stands on none.
    private static final int touchesTile(Sprite sprite) {
        final int left = sprite.left;
        final int right = left;
        int leftX;
        int rightX;
        if (!sprite.mirrored) {
            // The probes sit at 1/5 and 1/2 of the frame width, measured from the side the sprite
            // faces.
            leftX = left + sprite.getFrameWidth() / 5;
            rightX = right + sprite.getFrameWidth() / 2;
        }
        else {
            leftX = left + (sprite.getFrameWidth() - sprite.getFrameWidth() / 5);
            rightX = right + (sprite.getFrameWidth() - sprite.getFrameWidth() / 2);
        }
        final int y = sprite.getBottom();
        int topTile = tileAtPixel(leftX, y);
        int bottomTile = tileAtPixel(rightX, y);
        // A tile counts as solid when it is nonzero and below the level's solidTileLimit. Either
        // of the two foot probes is enough.
        if ((topTile != 0 && topTile < EncodedStrings.solidTileLimit[levelIndex]) || (bottomTile != 0 && bottomTile < EncodedStrings.solidTileLimit[levelIndex])) {
            // The result is how deep the bottom edge sits inside a 16-pixel tile row. For example,
            // bottom 100 with pageIndex 37 gives 137 % 16 = 9.
            return (y + GameCanvas.pageIndex) % 16;
        }
        return -1;
    }

    // Same check for the player, measured with the standing frame's width.
    private static final int playerTouchesTile() {
        final int left = player.left;
        final int right = left;
        final int frame = player.frame;
        // The standing frame is swapped in only to measure its width, then restored. This keeps
        // the foot probes from shifting as walk or shot frames change width.
        player.frame = EncodedStrings.encodedSeventh[mode];
        final int width = player.getFrameWidth();
        player.frame = frame;
        int leftX;
        int rightX;
        if (!player.mirrored) {
            leftX = left + width / 5;
            rightX = right + width / 2;
        }
        else {
            leftX = left + (width - width / 5);
            rightX = right + (width - width / 2);
        }
        final int y = player.getBottom();
        int topTile = tileAtPixel(leftX, y);
        int bottomTile = tileAtPixel(rightX, y);
        if ((topTile != 0 && topTile < EncodedStrings.solidTileLimit[levelIndex]) || (bottomTile != 0 && bottomTile < EncodedStrings.solidTileLimit[levelIndex])) {
            return (y + GameCanvas.pageIndex) % 16;
        }
        return -1;
    }
    
    private static final boolean isBlocked(final int x, final int y) {
        final int tile = tileAtPixel(x, y);
        return (tile != 0) && (tile < EncodedStrings.solidTileLimit[levelIndex]);
    }
        
    
   private static final boolean isLadder(final int worldX, int worldY) {
        // A point less than one tile above the top is read as y 0, so it probes the first row.
        if (worldY < 0 && worldY > -16) {
            worldY = 0;
        }
        final int tile = tileAtPixel(worldX, worldY);
        // Both ladder bounds are exclusive, and tile 0 is always empty.
        return (tile != 0) && (tile > EncodedStrings.ladderTileMin[levelIndex]) && (tile < EncodedStrings.ladderTileMax[levelIndex]);
    }

    
    private static final int tileAtPixel(final int worldX, final int worldY) {
        // Screen pixels become world tiles by adding the scroll offsets and dividing by 16. For
        // example, x 40 with stageIndex 100 gives column 8. Java division truncates toward zero,
        // so sums from -15 to -1 also land in tile 0.
        return tileAt((worldX + GameCanvas.stageIndex) / 16, (worldY + GameCanvas.pageIndex) / 16);
    }

}
