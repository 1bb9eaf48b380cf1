import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static state plus the per-tick update and drawing for the play screen. Sprite positions and
 * speeds are kept in hundredths of a pixel.
 */
public final class GameScreen {

    private static int groundY;
    private static int gravity;

    private static boolean paused;
    protected static int score;

    protected static int bonus;
    protected static int bonus2;
    protected static byte bonusMultiplier;
    private static boolean hintShown = false;
    private static long hintDeadline;
    private static String[] hintLines;
    private static int maxSteps;

    protected static int state;

    private static int jumpHeight;

    private static Sprite player;
    private static Sprite cursor;
    private static Sprite cursor2;
    private static Sprite rightItem;
    private static Sprite[] enemies;
    private static Sprite[] effects;
    private static int activeCount;
    public static  Image[] images;
    private static int[] baseXs;
    private static int[] baseYs;
    private static short[] npcTypes;
    private static int imageCount;
    private static int[] typeIds;
    private static boolean[] facingLeft;

    private static int shortCount;
    private static int tileWidth;
    private static int fillRectCount;
    private static int fillRoundCount;
    private static int roundRectCount;

    private static int charCount;

    private static int nameCount;

    private static int gcCount;
    private static int scrollX;
    private static int scrollY;
    private static int focusX;   // عند هذا الـ X ننتقل للمشهد التالي

    private static int mode;

    private static int alertFlag;
    private static int alertTime;

    private static long nextStateTime;

    private static byte difficulty;

    private static byte currentLevel;

    private static boolean initialized;
    private static int aimDirection;

    private static byte comboCount;

    private static byte currentLanguage;
    private static int lastSelected;

    private static int kills;
    private static byte tableIndex;

    private static long startTime;
    private static byte cutsceneStep;


    private static final void updateSprites() {
        // Walks the fixed pool of ten slots from last to first, so enemies must hold at least ten
        // entries.
        for (int i = 10; i != 0; ) {
            Sprite sprite = enemies[--i];
            int left = 0;
            int top = 0;
            if (sprite.active) {

                left = sprite.left / 100;
                top = sprite.top / 100;
                int centerX = left + sprite.getFrameWidth() / 2;
                int centerY = top + sprite.getFrameHeight() / 2;

                // The hit test uses the frame centre in screen pixels, taken before this tick's
                // movement.
                if (isHitAt(centerX, centerY)) {

                    sprite.active = false;

                    switch (sprite.hitRight) {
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
                switch (sprite.hitRight) {
                    case 10:
                        // hitFlags holds the frame of the last change, so this drift happens once
                        // every three frames. Horizontal speed drops by 1 px toward a floor of
                        // 3.33 px per tick. Fall speed grows by 3.33 px up to 10 px per tick.
                        if (GameCanvas.frameCount - sprite.hitFlags > 2) {
                            sprite.hitFlags = GameCanvas.frameCount;

                            sprite.hitLeft -= 100;
                            sprite.hitTop += 333;
                            if (sprite.hitLeft < 333) sprite.hitLeft = 333;
                            if (sprite.hitTop > 1000) sprite.hitTop = 1000;
                            if (sprite.frame < 5) {
                                sprite.frame++;
                            }
                        }
                        // Removed once its bottom comes within 24 px of the screen bottom.
                        if (top + sprite.getFrameHeight() >= GameCanvas.screenHeight - 24) {
                            spawnEffect((byte) 0, left, top, true);
                            sprite.active = false;
                        }
                        break;

                    case 4:
                        sprite.active = true;
                        sprite.nextFrame();


                        int centerFootX = left;
                        int centerFootY = sprite.getBottom() / 100;

                        int tileHit = tileAt(centerFootX, centerFootY);

                        // Landing on a tile whose id lies strictly between the two table bounds
                        // for the current tableIndex ends it, but only while it still moves
                        // sideways.
                        if ((tileHit > EncodedStrings.intTableFirst[tableIndex] && tileHit < EncodedStrings.intTableSecond[tableIndex]) && sprite.hitLeft != 0) {

                            spawnEffect((byte) 0, centerFootX - effects[0].getSpriteWidth() / 2, centerFootY - effects[0].getSpriteHeight(), true);

                            sprite.active = false;
                        } else if ((sprite.centerY / 100 + sprite.getFrameHeight()) >= groundY && sprite.hitTop > 0) {
                            if (sprite.hitFlags > 0) {
                                spawnEffect((byte) 0, centerFootX - effects[0].getSpriteWidth() / 2, centerFootY - effects[0].getSpriteHeight(), true);
                                sprite.active = false;
                            } else {
                                sprite.hitTop = -1000;
                                sprite.hitFlags++;
                                if (!sprite.mirrored)
                                    sprite.hitLeft = 666;
                                else
                                    sprite.hitLeft = -666;
                            }

                        }
                        // Gravity is added every tick and capped at 10 px per tick downward.
                        sprite.hitTop += scaled(700);
                        if (sprite.hitTop > 1000) {
                            sprite.hitTop = 1000;
                        }
                        // Horizontal speed decays by 1 px per tick toward zero and is clamped so
                        // it never changes sign.
                        if (sprite.hitLeft > 0) {
                            sprite.hitLeft -= 100;
                            if (sprite.hitLeft < 0) sprite.hitLeft = 0;
                        } else if (sprite.hitLeft < 0) {
                            sprite.hitLeft += 100;
                            if (sprite.hitLeft > 0) sprite.hitLeft = 0;
                        }
                        break;

                    case 5:
                        sprite.nextFrame();
                        sprite.hitTop += scaled(600);

                        if (sprite.hitTop > 1000) {
                            sprite.hitTop = 1000;
                        }

                        int centerFootX_s5 = left;
                        int centerFootY_s5 = sprite.getBottom() / 100;

                        // Ends only while falling (hitTop above 0), so a shot still rising near
                        // the screen bottom survives.
                        if (centerFootY_s5 >= GameCanvas.screenHeight - 32 && sprite.hitTop > 0) {
                            spawnEffect((byte) 0, centerFootX_s5 - effects[0].getSpriteWidth() / 2, centerFootY_s5 - effects[0].getSpriteHeight(), false);
                            sprite.active = false;
                        }
                        break;
                    case 2:

                        // Here hitFlags counts ticks for this sprite; the speed change applies
                        // only on ticks 4 and 5.
                        sprite.hitFlags++;
                        if (sprite.hitFlags > 3 && sprite.hitFlags < 6) {

                            if (sprite.hitLeft == 0) {
                                sprite.hitTop -= 333;
                            } else {
                                if (sprite.mirrored) {
                                    sprite.hitLeft -= 333;
                                } else {
                                    sprite.hitLeft += 333;
                                    if (sprite.hitFlags == 4) {
                                        spawnEffect((byte) 5, left, top, true);
                                    }
                                }
                            }

                        }

                        if (sprite.hitLeft != 0) {
                            // Alternates between two frames every two ticks.
                            if (GameCanvas.frameCount % 4 < 2) {
                                sprite.frame = EncodedStrings.secondaryBytes[0];
                            } else {
                                sprite.frame = EncodedStrings.secondaryBytes[1];
                            }
                        } else {
                            if (GameCanvas.frameCount % 4 < 2) {
                                sprite.frame = EncodedStrings.tertiaryBytes[0];
                            } else {
                                sprite.frame = EncodedStrings.tertiaryBytes[1];
                            }
                        }
                        if (GameCanvas.frameCount % 2 == 0) {
                            spawnEffect((byte) 5, sprite.left - sprite.getFrameWidth() / 2, sprite.top, true);
                        }
                        break;
                    case 6:
                    case 9:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                        if (GameCanvas.frameCount % 4 < 2) {
                            sprite.frame = EncodedStrings.byteTableFirst[0];
                        } else {
                            sprite.frame = EncodedStrings.byteTableFirst[1];
                        }
                        break;
                    case 7:
                        sprite.select(16);
                        if (GameCanvas.frameCount % 4 < 2) {
                            sprite.setCenterY(sprite.centerY + 100);
                            sprite.frame = EncodedStrings.byteTableSecond[0];
                        } else {
                            sprite.setCenterY(sprite.centerY - 100);
                            sprite.frame = EncodedStrings.byteTableSecond[1];
                        }
                        break;
                    case 3:

                        if (sprite.hitLeft != 0) {

                            if (sprite.timer == 1) {
                                if (sprite.hitLeft < 0) {
                                    sprite.setCenterY(sprite.centerY - scaled(120));
                                } else {
                                    sprite.setCenterY(sprite.centerY - scaled(200));
                                }

                            } else {
                                if (sprite.hitLeft < 0) {
                                    sprite.setCenterY(sprite.centerY - scaled(200));
                                } else {
                                    sprite.setCenterY(sprite.centerY - scaled(120));
                                }
                            }

                        }
                        sprite.select(16);
                        if (sprite.frame == EncodedStrings.quaternaryBytes[0] || sprite.frame == EncodedStrings.quaternaryBytes[1]) {
                            if (GameCanvas.frameCount % 2 == 0) {
                                sprite.frame = EncodedStrings.quaternaryBytes[0];
                            } else {
                                sprite.frame = EncodedStrings.quaternaryBytes[1];
                            }
                        } else {
                            if (GameCanvas.frameCount % 2 == 0) {
                                sprite.frame = EncodedStrings.primaryBytes[0];
                            } else {
                                sprite.frame = EncodedStrings.primaryBytes[1];
                            }
                        }

                        // hitFlags is the frame it started on. Lifetime depends on timer: 0 ends
                        // after 3 frames, 1 switches to its last frame after 4, any other value
                        // ends after 5. None outlives 6.
                        if (sprite.timer == 0 && GameCanvas.frameCount - sprite.hitFlags > 3) {
                            sprite.active = false;
                        } else if (sprite.timer == 1 && GameCanvas.frameCount - sprite.hitFlags > 4) {
                            sprite.frame = EncodedStrings.quaternaryBytes[0];
                        } else if (GameCanvas.frameCount - sprite.hitFlags > 5) {
                            sprite.active = false;
                        }
                        if (GameCanvas.frameCount - sprite.hitFlags > 6) {
                            sprite.active = false;
                        }

                        break;
                    case 8:
                        sprite.nextFrame();
                        // Ends when its centre passes groundY.
                        if (sprite.centerY / 100 + sprite.getFrameHeight() / 2 > groundY) {
                            sprite.active = false;

                            spawnEffect((byte) 0, left, top, false);
                        }
                        break;
                    case 15:
                        sprite.nextFrame();
                        // Steers vertically toward the player's height band by 1 px per tick, with
                        // speed capped at 2.5 px per tick either way. Inside the band it keeps its
                        // speed.
                        if (top > player.top + player.getFrameHeight()) {
                            sprite.hitTop -= 100;
                            if (sprite.hitTop < -250) {
                                sprite.hitTop = -250;
                            }
                        } else if (top < player.top) {
                            sprite.hitTop += 100;
                            if (sprite.hitTop > 250) {
                                sprite.hitTop = 250;
                            }
                        }

                        break;

                }
                // Speeds are in hundredths of a pixel per tick, as are centerX and centerY. The
                // screen position is the world position minus the scroll, which is kept in whole
                // pixels, hence the times 100. Example: centerX 52000 with stageIndex 400 gives
                // left 12000, which is 120 px on screen.
                sprite.centerX += sprite.hitLeft;
                sprite.centerY += sprite.hitTop;

                sprite.left = sprite.centerX - GameCanvas.stageIndex * 100;
                sprite.top = sprite.centerY - GameCanvas.pageIndex * 100;

                left = sprite.left / 100;
                top = sprite.top / 100;
                // A sprite is dropped only once it lies wholly outside the screen; if one pixel
                // still shows, it stays alive.
                if (!(left >= -sprite.getFrameWidth() && left <= GameCanvas.screenWidth &&
                        top >= -sprite.getFrameHeight() && top <= GameCanvas.screenHeight)) {
                    sprite.active = false;
                }
            }
        }
    }

    private static final void placeCursor() {
        // Runs only while the cursor animation plays and sits on its first sequence step.
        if (cursor.animation != -1 && cursor.sequenceIndex == 0) {
            int saveFrame = cursor.frame;

            int pY = player.getY();
            int pX = player.getX();
            int fL = 0;
            int fT = 0;


            // Each direction offsets the spawn point from the player by fractions of the cursor
            // frame. It sets a speed of 10 px per tick on each moving axis. An aimDirection
            // outside 0 to 7 spawns at the player with no speed.
            switch (aimDirection) {
                case 0: // top
                    pX += cursor.getFrameWidth() / 4;
                    fT = -1000;
                    break;
                case 1: // top right
                    pX += cursor.getFrameWidth() * 3 / 2;
                    pY += cursor.getFrameHeight() / 2;
                    fL = 1000;
                    fT = -1000;
                    break;
                case 2: // right
                    pX += cursor.getFrameWidth() * 3 / 2;
                    pY += cursor.getFrameHeight() * 5 / 2;
                    fL = 1000;
                    break;
                case 3: // bottom right
                    pX += cursor.getFrameWidth() / 2;
                    pY += cursor.getFrameHeight() + cursor.getFrameHeight() / 1;
                    fL = 1000;
                    fT = 1000;
                    break;
                case 4: // bottom
                    pY += cursor.getFrameHeight() * 5 / 2;
                    fT = 1000;
                    break;
                case 5: // bottom left
                    pX -= cursor.getFrameWidth() / 2;
                    pY += cursor.getFrameHeight() + cursor.getFrameHeight() / 1;
                    fL = -1000;
                    fT = 1000;
                    break;
                case 6: //left
                    pX -= cursor.getFrameWidth() / 4;
                    pY += cursor.getFrameHeight() * 5 / 2;
                    fL = -1000;
                    break;
                case 7: //top left
                    pX -= cursor.getFrameWidth() / 2;
                    pY += cursor.getFrameHeight() * 3 / 4;
                    fL = -1000;
                    fT = -1000;
                    break;
            }
            if (mode == 1) {
                placeSprite(18, pX, pY, fL, fT, true);
            }
            // The cursor frame is put back so that placing the projectile leaves it as it was.
            cursor.frame = saveFrame;
        }
    }

    private static final void updateGame() {

        // kills holds the frame until which the player stays paused; paintPlayer reads it the same
        // way for blinking.
        if (GameCanvas.frameCount >= kills) paused = false;

        if (mode == 1 || mode == 0) {
            if (mode == 1) {
                placeCursor();
            }
            if (player.collidable) {
                maxSteps = 3;
            } else {
                maxSteps = 6;
            }
            if (alertFlag != -1) {
                if (mode == 0) {

                    if (player.animation != -1) {
                        if (player.frame == 23) {
                            player.setLeft(player.left - 2);
                            player.setTop(player.top - 8);
                        } else if (player.frame == 24) {
                            player.setLeft(player.left - 1);
                            player.setTop(player.top - 5);
                        } else if (player.frame == 25) {
                            if (player.speed != 0) {
                                player.setLeft(player.left);
                                player.setTop(player.top + 1);
                            }
                        }
                    } else {
                        // Once the animation ends, it waits for alertTime and then changes state.
                        // The return skips all movement during this sequence.
                        if (GameCanvas.frameCount > alertTime) {
                            updateGameState();
                        }
                        return;
                    }
                } else if (mode == 1) {
                    player.frame = 0;
                    // offsetY holds the frame the sequence began on, and c counts the frames
                    // since. Sparks run until 9, then explosions until 14, then both until 18.
                    // After that come five loadSprite bursts per tick up to 20, then a gap, then
                    // the state change at 28.
                    int c = GameCanvas.frameCount - player.offsetY;
                    if (c < 9) {
                        spawnEffect((byte) 5, player.left + randomInt(player.getFrameWidth() / 2), player.top + randomInt(player.getFrameHeight() / 2), false);
                    } else if (c < 14) {
                        spawnEffect((byte) 0, player.left + randomInt(player.getFrameWidth() / 2), player.top + randomInt(player.getFrameHeight() / 2), false);
                    } else if (c < 18) {
                        spawnEffect((byte) 0, player.left + randomInt(player.getFrameWidth() / 2), player.top + randomInt(player.getFrameHeight() / 2), false);
                        spawnEffect((byte) 5, player.left + randomInt(player.getFrameWidth() / 2), player.top + randomInt(player.getFrameHeight() / 2), false);
                    } else if (c < 20) {
                        for (int i = 0; i < 5; i++) {
                            loadSprite(player.left + randomInt(player.getFrameWidth()), player.top + randomInt(player.getFrameHeight()));
                        }
                    } else if (c >= 28) {
                        updateGameState();
                        return;
                    }
                    // At frame 18 the sound stops, scrolling starts, and player and cursor are
                    // hidden while the effects go on.
                    if (c == 18) {
                        SoundPlayer.stopForState(1);
                        startScroll((byte) 0);
                        player.drawable = false;
                        cursor.drawable = false;
                    }
                }
            }
            if (player.speed == 0) {
                if (!player.paused) {
                    moveOnGround(player, (byte) 3);
                }
            } else {
                if (mode == 0) {
                    player.frame = 6;
                } else if (mode == 1) {
                    player.frame = 3;
                    player.paused = false;
                }

                byte timer = player.timer;

                // timer drives the jump. Ticks up to 4 rise by jumpHeight each, tick 5 is the apex
                // at speed 2, and later ticks fall at speed 3. A blocked rise jumps straight to
                // the apex.
                if (timer > 2 && timer < 9) {
                    if (mode == 0) {
                        player.frame = 7;
                    } else if (mode == 1) {
                        player.frame = 4;
                    }
                }
                if (timer > 5) {
                    player.speed = 3;
                } else if (timer > 4) {
                    player.speed = 2;
                } else {
                    player.speed = 1;
                    if (canRise(player.mirrored)) {
                        player.setTop(player.top - jumpHeight);
                    } else {
                        player.timer = 4;
                        player.speed = 2;
                    }
                }
                player.timer++;
            }
            // In mode 0, animation 7 ignores obstacles, so the player drops through them.
            int dT = obstacleOverlap();
            if (mode == 0) {
                if (player.animation == 7) {
                    dT = -1;
                }
            }
            if (player.getCenterBottom() >= groundY) {

                player.setCenterY(groundY - player.getSpriteHeight());
                if (player.speed > 0) {
                    player.speed = 0;
                    player.timer = 0;
                    int l = player.left;
                    if (player.mirrored) l += player.getFrameWidth() / 2;
                    // Landing effects show only for tableIndex 0. Mode 1 spawns four of them, a
                    // quarter frame width apart.
                    if (tableIndex == 0) {
                        if (mode == 0) {
                            int txt = spawnEffect((byte) 3, l, groundY - GameCanvas.pageIndex - 8, false);

                            effects[txt].play((byte) 4, EncodedStrings.encodedText233, EncodedStrings.encodedText233.length, false);
                        } else if (mode == 1) {
                            int off = 0;
                            for (int i = 0; i < 4; i++) {
                                int txt = spawnEffect((byte) 3, l + off, groundY - GameCanvas.pageIndex - 8, false);

                                effects[txt].play((byte) 4, EncodedStrings.encodedText233, EncodedStrings.encodedText233.length, false);
                                off += player.getFrameWidth() / 4;
                            }

                        }
                    }
                    // Without an alert, landing resets the player to a resting frame chosen by
                    // mode.
                    if (alertFlag == -1) {
                        player.animation = -1;
                        player.frame = EncodedStrings.encodedSeventh[mode];
                    }
                }
                player.paused = true;
            } else {
                // If the player is off the ground with nothing below, a fall starts directly in
                // the falling phase (timer 8).
                if (dT == -1 && player.speed == 0) {
                    player.speed = 3;
                    player.timer = 8;
                } else if (dT == -1 && player.speed != 1) {
                    // Gravity applies only while not rising.
                    if (player.getCenterBottom() < groundY) {
                        player.setTop(player.top + gravity);
                    }
                }
            }

            // Overlap is measured again after movement, and the player is lifted out and lands.
            // This is skipped while rising, so a jump passes up through obstacles.
            int uT = obstacleOverlap();
            if (uT != -1 && player.speed != 1) {// هناك حواجز
                player.setTop(player.top - uT);
                player.speed = 0;
                player.timer = 0;
                player.paused = true;
            }
        }
        int enemyIndex = findCollidingEnemy(player, 0);
        if (enemyIndex != -1) {
            tickAlarm(EncodedStrings.intTableSixth[enemies[enemyIndex].hitRight]);
        }

        // show the next hint once the player passes its trigger position
        if (currentLevel == 0 && difficulty < EncodedStrings.encodedIntsAt0.length - 1) {
            // Trigger positions are in 16 px tiles: a table value of 10 fires once stageIndex plus
            // player.left reaches 160. At most one hint advances per tick. Level 0 stops one entry
            // short of the table end, while level 3 uses every entry, so strings must reach index
            // 21 plus the last difficulty used.
            if (GameCanvas.stageIndex + player.left >= EncodedStrings.encodedIntsAt0[difficulty] << 4) {
                String hint = GameCanvas.strings[21 + difficulty];
                hintLines = GameCanvas.wrapText(hint, GameCanvas.screenWidth - 2);
                hintShown = true;
                // The hint stays up for 3000 ms of wall-clock time.
                hintDeadline = System.currentTimeMillis() + 3000;
                difficulty++;
            }
        } else if (currentLevel == 3 && difficulty < EncodedStrings.encodedIntsAt0.length) {
            if (GameCanvas.stageIndex + player.left >= EncodedStrings.encodedIntsAt0[difficulty] << 4) {
                String hint = GameCanvas.strings[21 + difficulty];
                hintLines = GameCanvas.wrapText(hint, GameCanvas.screenWidth - 2);
                hintShown = true;
                hintDeadline = System.currentTimeMillis() + 3000;
                difficulty++;
            }
        }
    }


    /**
     * An exception in any step is caught and dropped, and the rest of that tick is skipped without
     * notice.
     */
    protected static final void tick() {
        try {
        switch (state) {
            case 1:
            case 2:
                handleInput();
                break;
            case 0:

                // The order inside a game tick matters: input and the player move first, then
                // projectiles, enemies, bullets and effects, and scrolling is updated last.
                activateWave();

                updateHints();

                handleInput();

                updateGame();

                updateProjectiles();

                updateSprites();

                resolveBullets();

                updateUnits();

                updateEffects();

                valueFlag();

                updateMessage();

                // The background scrolls at half speed and wraps per tile. For example, stageIndex
                // 100 with tileWidth 32 gives -(50 % 32) = -18. tileWidth and screenHeight must be
                // non-zero.
                scrollX = -(GameCanvas.stageIndex / 2 % tileWidth);
                scrollY = -(GameCanvas.pageIndex / 2 % GameCanvas.screenHeight);
                player.nextFrame();

                updateScroll();

                // move on once the player has passed focusX with the level's required count
                if (player.centerX >= focusX && comboCount >= GameCanvas.waveCounts[currentLevel]) {
                    // Level 0 also needs bonusMultiplier equal to 1. Until every condition holds,
                    // this is checked again each tick.
                    if (currentLevel > 0 || (currentLevel == 0 && bonusMultiplier == 1)) {
                        startCutscene();
                    }
                }

                initialized = true;
                // loadPhase counts down by one per game tick and stops at 0.
                if (0 != GameCanvas.loadPhase) GameCanvas.loadPhase--;
                // A value of -2 in lastSelected lasts exactly one game tick before it becomes -1.
                if (lastSelected == -2) {
                    lastSelected = -1;
                }
                break;
            case 4:
                if (nextStateTime <= System.currentTimeMillis()) {
                    // Example: score 2500, bonus2 3 and bonusMultiplier 1 give 2500 + 3000 + 5000
                    // = 10500.
                    bonus = score + 1000 * bonus2 + 5000 * bonusMultiplier;
                    GameCanvas.endLevel();
                }
                break;
            case 9:
            case 7:

                updateProjectiles();

                updateSprites();

                updateEffects();

                valueFlag();

                updateMessage();

                player.nextFrame();
                if (nextStateTime <= System.currentTimeMillis()) {
                    // State 9 moves to state 2 with startTime one second ahead. State 7 ends the
                    // level with the same bonus formula.
                    if (state == 9) {

                        startTime = System.currentTimeMillis() + 1000L;
                        cutsceneStep = 0;
                        state = 2;
                    } else if (state == 7) {

                        bonus = score + 1000 * bonus2 + 5000 * bonusMultiplier;
                        GameCanvas.endLevel();
                    }
                }
                break;
            case 8:
            case 5:
                handleInput();
                break;
        }
        } catch (Throwable t) {}
    }

    private static final void paintPlayer(Graphics g) {
        // While frameCount is below kills, the player is drawn only on odd frames, which makes it
        // blink.
        if (kills <= GameCanvas.frameCount || GameCanvas.frameCount % 2 != 0) {

            player.paintWithOffset(g);

            // pf keeps the real frame. player.frame is swapped only so getX and getY use the pose
            // frame, and it is restored before the overlay is drawn.
            int pf = player.frame;
            if (mode == 0) {
                cursor2.mirrored = player.mirrored;
                if (player.sequenceIndex == 1 || player.sequenceIndex == 2) {
                    int sX = 0;
                    int sY = 0;
                    Sprite sp = null;
                    // Animations 0 to 2 draw cursor2 and 3 to 4 draw rightItem beside the player;
                    // any other animation draws no overlay. When mirrored, the overlay moves left
                    // by its own width.
                    switch (player.animation) {
                        case 0:
                            if (player.sequenceIndex == 1) {

                                cursor2.frame = 0;
                                player.frame = 27;
                            } else if (player.sequenceIndex == 2) {

                                cursor2.frame = 0;
                                player.frame = 28;
                            }
                            sX = player.getX();
                            sY = player.getY();
                            if (player.mirrored) {
                                sX -= cursor2.getFrameWidth();
                            }
                            sp = cursor2;
                            break;
                        case 1:
                            if (player.sequenceIndex == 1) {

                                cursor2.frame = 0;
                                player.frame = 31;
                            } else if (player.sequenceIndex == 2) {

                                cursor2.frame = 0;
                                player.frame = 32;
                            }
                            sX = player.getX();
                            sY = player.getY();
                            if (player.mirrored) {
                                sX -= cursor2.getFrameWidth();
                            }
                            sp = cursor2;
                            break;
                        case 2:
                            if (player.sequenceIndex == 1) {

                                cursor2.frame = 0;
                                player.frame = 35;
                            } else if (player.sequenceIndex == 2) {

                                cursor2.frame = 0;
                                player.frame = 36;
                            }
                            sX = player.getX();
                            sY = player.getY();
                            if (player.mirrored) {
                                sX -= cursor2.getFrameWidth();
                            }
                            sp = cursor2;
                            break;
                        case 3:
                            if (player.sequenceIndex == 1) {

                                rightItem.frame = 0;
                                player.frame = 29;
                            } else if (player.sequenceIndex == 2) {

                                rightItem.frame = 0;
                                player.frame = 30;
                            }
                            sX = player.getX();
                            sY = player.getY();
                            if (player.mirrored) {
                                sX -= rightItem.getFrameWidth();
                            }
                            sp = rightItem;
                            break;
                        case 4:
                            if (player.sequenceIndex == 1) {

                                rightItem.frame = 0;
                                player.frame = 33;
                            } else if (player.sequenceIndex == 2) {

                                rightItem.frame = 0;
                                player.frame = 34;
                            }
                            sX = player.getX();
                            sY = player.getY();
                            if (player.mirrored) {
                                sX -= rightItem.getFrameWidth();
                            }
                            sp = rightItem;
                            break;
                        default:
                            return;
                    }
                    player.frame = pf;
                    sp.setLeft(sX);
                    sp.setTop(sY);
                    sp.paintWithOffset(g);
                }
            } else if (mode == 1) {
                // Mode 1 draws a second pose frame over the base one.
                if (player.frame == 5 && player.sequenceIndex == 1) {

                    pf = player.frame;
                    player.frame = 7;
                    player.paintWithOffset(g);
                } else if (player.frame == 6 && player.sequenceIndex == 2) {

                    pf = player.frame;
                    player.frame = 8;
                    player.paintWithOffset(g);
                } else if (player.frame == 6 && player.sequenceIndex == 3) {

                    spawnEffect((byte) 5, player.left + player.getFrameWidth(), player.top + player.getFrameHeight() / 3, true);
                }
                paintCursor(g);
            }
        }
    }

}
