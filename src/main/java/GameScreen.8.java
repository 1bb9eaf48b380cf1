import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {

    private static final Random random = new Random();
    private static int appendIndex;
    private static int spawnX;
    private static byte bankIndex;
    private static int roundRectIndex;
    private static int mode;
    private static int insertCount;
    private static int digitCount;
    private static int spawnY;
    public static Image[] frameImages;
    public static Image currentImage;
    private static int imageX;
    private static int imageY;
    private static int clipIndex;
    private static int colorIndex;
    private static byte flagLimit;
    private static int[] drawOverlay;
    private static boolean[] flags;
    private static int flagCount;
    private static boolean[] facingLeft;
    private static boolean[] activated;
    private static int activeCount;
    private static int[] baseYs;
    private static int[] baseXs;
    private static Sprite player;
    private static Sprite cursor;
    private static Sprite cursor2;
    private static Sprite[] enemies;
    private static Sprite[] npcSprites;
    private static Sprite[] actors;
    private static Sprite[] itemPool;
    private static Sprite[] blocks;

    private static int scrollOffset;

    protected static int score;
    protected static int state;

    private static int blinkDuration;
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
    private static byte currentLevel;
    private static int lastSelected;
    private static byte comboCount;
    private static byte difficulty;
    private static boolean hintShown = false;
    private static long hintDeadline;
    private static String[] hintLines;

    private static long nextStateTime;
    private static byte cutsceneStep;
    private static long startTime;
    // size of the score box in tiles and the tile rows of its lines
    private static final int boxCols = (GameCanvas.screenWidth << 3) / 40;
    /**
     * Shifting left by 3 and dividing by 40 takes a fifth of the size. A 176x208 screen gives 35
     * columns and 41 rows, so dividerRow is 36 and the score, bonus and multiplier rows are 6, 18
     * and 30.
     */
    private static final int boxRows = (GameCanvas.screenHeight << 3) / 40;
    private static final int dividerRow = boxRows - 5;
    private static final int scoreRow = dividerRow / 6;
    private static final int bonusRow = (dividerRow * 3) / 6;
    private static final int multiplierRow = (dividerRow * 5) / 6;

    private static final void updateHints() {
        int found = 0;

        for (int i = 0; i < 25; ++i) {
            final Sprite sprite = actors[i];
            if (sprite.active && sprite.layer != -1) {
                found = 1;
                // Any live actor on a layer cancels a pending blink.
                blinkDuration = -1;
            }
        }

        if (found == 0 && lastSelected != -1) {
            // The current trigger's position is read before comboCount advances, so it can be
            // compared with the next trigger's position.
            final short position = GameCanvas.triggerPositions[currentLevel][comboCount];
            comboCount++;

            for (int trigger = 0; trigger < GameCanvas.triggerCounts[currentLevel]; trigger++) {
                // Trigger positions are in units of 16 stage steps: position 5 is reached at
                // stageIndex 80. If an activated trigger of the new group has been reached, the
                // call ends early and leaves lastSelected and the blink untouched.
                if (activated[trigger]
                        && GameCanvas.stageIndex >= (GameCanvas.triggerPositions[currentLevel][trigger] << 4)
                        && GameCanvas.triggerGroups[currentLevel][trigger] == comboCount) {
                    return;
                }
            }

            if (comboCount < GameCanvas.triggerCounts[currentLevel]) {
                if (GameCanvas.triggerPositions[currentLevel][comboCount] != position) {
                    // The blink lasts 20 frames from now. It is set only when the next trigger
                    // sits at a different position or no triggers remain in this level.
                    blinkDuration = GameCanvas.frameCount + 20;
                }
            } else {
                blinkDuration = GameCanvas.frameCount + 20;
            }

            lastSelected = -2;
            return;
        }

    }

    private static final void paintCutscene(final Graphics g) {
        final int cellWidth = GameCanvas.spriteBankB.getSpriteWidth();
        final int cellHeight = GameCanvas.spriteBankB.getSpriteHeight();
        final int boxWidth = boxCols * cellWidth;
        final int boxHeight = boxRows * cellHeight;
        final int boxX = (GameCanvas.screenWidth - boxWidth) / 2;
        // Centres the box together with a 4-pixel gap and one text line beneath it, the space
        // where step 7 draws its blinking prompt.
        final int boxY = (GameCanvas.screenHeight
                - (boxHeight + 4 + GameCanvas.glyphHeight)) / 2;
        g.setColor(85, 85, 68);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.fillRect(boxX + 1, boxY + 1, boxWidth, boxHeight);

        // Each paint reuses whichever left or top the previous step left set. That is why the
        // corners come out in this order: top-left, top-right, bottom-right, bottom-left. Moving a
        // step moves its corner.
        GameCanvas.spriteBankB.frame = 1;
        GameCanvas.spriteBankB.setLeft(boxX + 1);
        GameCanvas.spriteBankB.setTop(boxY);
        GameCanvas.spriteBankB.paintWithOffset(g);

        GameCanvas.spriteBankB.setLeft(boxX + boxWidth - 1);
        GameCanvas.spriteBankB.frame = 0;
        GameCanvas.spriteBankB.paintWithOffset(g);

        GameCanvas.spriteBankB.frame = 9;
        GameCanvas.spriteBankB.setTop(boxY + boxHeight);
        GameCanvas.spriteBankB.paintWithOffset(g);

        GameCanvas.spriteBankB.frame = 2;
        // This mirroring stays set for every edge and divider tile painted below in this method.
        GameCanvas.spriteBankB.mirrored = true;
        GameCanvas.spriteBankB.setLeft(boxX + 1);
        GameCanvas.spriteBankB.paintWithOffset(g);

        int tileX = boxX;
        final int topY = boxY;
        final int bottomY = boxY + boxHeight;

        // top and bottom edges
        for (int col = 0; col < boxCols - 1; ++col) {
            tileX += cellWidth;
            GameCanvas.spriteBankB.setLeft(tileX);
            GameCanvas.spriteBankB.frame = 4;
            GameCanvas.spriteBankB.setTop(topY);
            GameCanvas.spriteBankB.paintWithOffset(g);
            GameCanvas.spriteBankB.frame = 6;
            GameCanvas.spriteBankB.setTop(bottomY);
            GameCanvas.spriteBankB.paintWithOffset(g);
        }

        int lineX = boxX + (cellWidth + cellWidth);
        GameCanvas.spriteBankB.frame = 7;
        GameCanvas.spriteBankB.setTop(boxY + cellHeight * dividerRow);

        // divider line above the total
        for (int col = 0; col < boxCols - 3; ++col) {
            GameCanvas.spriteBankB.setLeft(lineX);
            GameCanvas.spriteBankB.paintWithOffset(g);
            lineX += cellWidth;
        }

        int tileY = boxY;
        final int leftX = boxX - 1;
        final int rightX = boxX + boxWidth + 1;

        // left and right edges
        for (int row = 0; row < boxRows - 1; ++row) {
            tileY += cellHeight;
            GameCanvas.spriteBankB.setTop(tileY);
            GameCanvas.spriteBankB.frame = 3;
            GameCanvas.spriteBankB.setLeft(leftX);
            GameCanvas.spriteBankB.paintWithOffset(g);
            GameCanvas.spriteBankB.frame = 5;
            GameCanvas.spriteBankB.setLeft(rightX);
            GameCanvas.spriteBankB.paintWithOffset(g);
        }

        final Sprite bonusIcon = actors[0];
        final Sprite multiplierIcon = itemPool[0];
        // Each step waits for its time since startTime: 1 s to show the player, 2 s to add the
        // score, 3 s for the bonus icon, 4.2 s to add the bonus, 5.4 s for the multiplier icon,
        // 6.6 s to add the multiplier, and 7.6 s for the prompt. Every step that adds to bonus
        // advances at once, so each addition happens only once.
        switch (cutsceneStep) {
            case 0:
                // Runs on every frame for the first second, re-placing the three sprites while
                // keeping them hidden.
                player.animation = -1;
                player.frame = GameData.encodedSeventh[mode];

                player.left = boxX + cellWidth;
                if (mode == 0) {
                    player.left += cellWidth + cellWidth;
                }

                player.top = boxY + cellHeight * scoreRow - player.getFrameHeight() / 2;
                player.mirrored = false;
                player.drawable = false;

                bonusIcon.animation = -1;
                bonusIcon.hitRight = 2;
                bonusIcon.select(8);
                bonusIcon.left = boxX + (cellWidth << 2);
                bonusIcon.top = boxY + cellHeight * bonusRow - bonusIcon.getFrameHeight() / 2;
                bonusIcon.mirrored = false;
                bonusIcon.drawable = false;

                multiplierIcon.animation = -1;
                multiplierIcon.select(14);
                multiplierIcon.frame = GameData.encodedText165[6];
                multiplierIcon.left = boxX + (cellWidth << 2);
                multiplierIcon.top = boxY + cellHeight * multiplierRow - multiplierIcon.getFrameHeight() / 2;
                multiplierIcon.drawable = false;

                if (System.currentTimeMillis() > startTime + 1000L) {
                    cutsceneStep = 1;
                }
                break;
            case 1:
                player.drawable = true;
                player.animation = -1;
                if (mode == 0) {
                    player.play((byte) 0, GameData.encodedSeparator, GameData.encodedSeparator.length, false);
                    player.frame = 27;
                    cursor2.frame = 0;
                    cursor2.mirrored = player.mirrored;
                } else if (mode == 1) {
                    player.play((byte) 0, GameData.encodedCutsceneA, GameData.encodedCutsceneA.length, false);
                }
                cutsceneStep = 2;
                break;
            case 2:
                if (mode == 0) {
                    if (player.animation == 0) {
                        // The player's frame is swapped to 27 or 28 only to read that frame's
                        // anchor for the overlay. It is restored before the player is painted
                        // further down.
                        final int savedFrame = player.frame;
                        if (player.sequenceIndex == 1) {
                            cursor2.frame = 0;
                            player.frame = 27;
                            int x = player.getX();
                            final int y = player.getY();
                            // When mirrored, the overlay shifts left by its own width so it sits
                            // on the other side of the anchor.
                            if (player.mirrored) {
                                x -= cursor2.getFrameWidth();
                            }
                            player.frame = savedFrame;
                            cursor2.setLeft(x);
                            cursor2.setTop(y);
                            cursor2.paintWithOffset(g);
                        } else if (player.sequenceIndex == 2) {
                            cursor2.frame = 0;
                            player.frame = 28;
                            int x = player.getX();
                            final int y = player.getY();
                            if (player.mirrored) {
                                x -= cursor2.getFrameWidth();
                            }
                            player.frame = savedFrame;
                            cursor2.setLeft(x);
                            cursor2.setTop(y);
                            cursor2.paintWithOffset(g);
                        }
                    }
                } else if (mode == 1 && player.animation == 0) {
                    if (player.frame == 5 && player.sequenceIndex == 1) {
                        player.frame = 7;
                        player.paintWithOffset(g);
                    } else if (player.frame == 6 && player.sequenceIndex == 2) {
                        player.frame = 8;
                        player.paintWithOffset(g);
                    } else if (player.frame == 6 && player.sequenceIndex == 3) {}
                    paintCursor(g);
                }

                if (System.currentTimeMillis() > startTime + 2000L) {
                    SoundPlayer.stopForState(7);
                    // bonus grows on top of whatever it already holds. For example, score 1234,
                    // bonus2 3 and bonusMultiplier 2 add 1234 + 3000 + 10000 = 14234 across steps
                    // 2, 4 and 6.
                    bonus += score;
                    cutsceneStep = 3;
                    if (mode == 0) {
                        player.animation = -1;
                        player.frame = GameData.encodedSeventh[mode];
                    }
                }
                break;
            case 3:
                if (System.currentTimeMillis() > startTime + 3000L) {
                    bonusIcon.drawable = true;
                    bonusIcon.play((byte) 3, GameData.encodedConstantAt606, GameData.encodedConstantAt606.length, false);
                    cutsceneStep = 4;
                }
                break;
            case 4:
                if (System.currentTimeMillis() > startTime + 4200L) {
                    SoundPlayer.stopForState(10);
                    bonus += 1000 * bonus2;
                    bonusIcon.frame = 3;
                    cutsceneStep = 5;
                }
                break;
            case 5:
                if (System.currentTimeMillis() > startTime + 5400L) {
                    multiplierIcon.drawable = true;
                    multiplierIcon.play((byte) 1, GameData.encodedCutsceneB, GameData.encodedCutsceneB.length, false);
                    cutsceneStep = 6;
                }
                break;
            case 6:
                if (System.currentTimeMillis() > startTime + 6600L) {
                    SoundPlayer.stopForState(3);
                    bonus += bonusMultiplier * 5000;
                    cutsceneStep = 7;
                }
                break;
            case 7:
                if (System.currentTimeMillis() > startTime + 7600L) {
                    System.gc();
                    boolean blink = true;
                    // The prompt is hidden for two frames and shown for two, following frameCount
                    // mod 4.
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

        // Figures are right-aligned against this edge, one cell inside the box's right side.
        final int textRight = boxX + boxWidth - cellWidth;
        if (cutsceneStep >= 2) {
            int labelX = boxX + cellWidth * 10;
            final String scoreText = new String(padLeft(Integer.toString(score), 6, ' '));
            GameCanvas.drawText(g, scoreText, textRight - GameCanvas.measureText(scoreText),
                    boxY + cellHeight * scoreRow - GameCanvas.glyphHeight / 2, false);
            final String bonusText = new String(padLeft(Integer.toString(bonus), 6, ' '));
            GameCanvas.drawText(g, bonusText, textRight - GameCanvas.measureText(bonusText),
                    boxY + cellHeight * (dividerRow + 2), false);
        }

        if (cutsceneStep >= 4) {
            // The column is measured from the padded "5000", so the 1000 and 5000 columns share
            // one left edge. The "N*" count is drawn one glyph height above its points value.
            final int textX = textRight - GameCanvas.measureText(new String(padLeft(Integer.toString(5000), 4, ' ')));
            GameCanvas.drawText(g, new String(padLeft(Integer.toString(1000), 4, ' ')), textX,
                    boxY + cellHeight * bonusRow, false);
            GameCanvas.drawText(g, new StringBuffer().append(Integer.toString(bonus2)).append("*").toString(), textX,
                    boxY + cellHeight * bonusRow - GameCanvas.glyphHeight, false);
        }

        if (cutsceneStep >= 6) {
            final String pointsText = new String(padLeft(Integer.toString(5000), 4, ' '));
            final int textX = textRight - GameCanvas.measureText(pointsText);
            GameCanvas.drawText(g, pointsText, textX, boxY + cellHeight * multiplierRow, false);
            GameCanvas.drawText(g, new StringBuffer().append(Integer.toString(bonusMultiplier)).append("*").toString(),
                    textX, boxY + cellHeight * multiplierRow - GameCanvas.glyphHeight, false);
        }

    }

    protected static final void startCutscene() {
        hintShown = false;

        state = 9;
        nextStateTime = System.currentTimeMillis() + 3000L;
        cutsceneStep = 0;
        paused = true;

        SoundPlayer.stopForState(12);
    }

    private static final void spawnEnemy(final int index) {
        final Sprite item = itemPool[index];
        claimSlot((byte) 0, item.left, item.top, true);
        int kind = 2;

        if (randomBelow(50) < 100) {
            kind = 7;
        }

        final int slot = claimSlot((byte) kind, item.left, item.top, true);
        final Sprite spawned = npcSprites[slot];
        spawned.hitLeft = randomBelow(5) - 2;
        spawned.hitTop = randomBelow(5) - 2;

        item.active = false;

        // mark nearby blocks as hit
        for (int i = 0; i < activeCount; ++i) {
            final Sprite block = blocks[i];
            if (block.active && block.offsetX == -1) {
                final int dx = Math.abs(
                        block.left + block.getFrameWidth() / 2 - (spawned.left + spawned.getSpriteWidth() / 2));
                final int dy = Math.abs(
                        block.top + block.getFrameHeight() / 2 - (spawned.top + spawned.getSpriteHeight() / 2));
                if (dx < 64 && dy < 64) {
                    // offsetX of -1 marks a block not yet hit. Storing the frame count marks it
                    // and records when, so each block is marked only once.
                    block.offsetX = GameCanvas.frameCount;
                }
            }
        }
    }

    private static final void startScroll(final byte anim) {
        // A scroll already running is neither restarted nor queued; the requested phase is
        // dropped.
        if (scrolling) {
            return;
        }

        scrolling = true;
        animPhase = anim;
        switch (animPhase) {
            case 0:
                lastKey = GameCanvas.frameCount + GameData.scrollTableA.length;
                break;
            case 1:
                lastKey = GameCanvas.frameCount + GameData.scrollTableB.length;
                break;
            case 2:
                lastKey = GameCanvas.frameCount + GameData.scrollTableC.length;
                break;
            default:
                break;
        }

        scrollBaseY = GameCanvas.pageIndex;
        scrollBaseX = scrollOffset;

        // lastKey becomes the last frame on which the table is read. updateScroll indexes it with
        // lastKey - frameCount, so the table plays from its last entry down to entry 0. For
        // example, a table of 8 started at frame 100 gives lastKey 107: frame 100 reads entry 7,
        // frame 107 reads entry 0, and frame 108 ends the scroll.
        lastKey--;
    }

    private static final void updateScroll() {
        // The index stays inside the table only while frameCount is at or after the frame
        // startScroll ran on. Once frameCount passes lastKey the flag clears, and only then does
        // startScroll accept a new scroll.
        if (lastKey >= GameCanvas.frameCount) {
            switch (animPhase) {
                case 0:
                    // Offset and page move by the same table value in opposite directions,
                    // measured from the positions saved when the scroll started.
                    scrollOffset = scrollBaseX - GameData.scrollTableA[lastKey - GameCanvas.frameCount];
                    GameCanvas.pageIndex = scrollBaseY + GameData.scrollTableA[lastKey - GameCanvas.frameCount];
                    break;
                case 1:
                    scrollOffset = scrollBaseX - GameData.scrollTableB[lastKey - GameCanvas.frameCount];
                    GameCanvas.pageIndex = scrollBaseY + GameData.scrollTableB[lastKey - GameCanvas.frameCount];
                    break;
                case 2:
                    scrollOffset = scrollBaseX - GameData.scrollTableC[lastKey - GameCanvas.frameCount];
                    GameCanvas.pageIndex = scrollBaseY + GameData.scrollTableC[lastKey - GameCanvas.frameCount];
                    break;
                default:
                    break;
            }
        } else {
            scrolling = false;
        }
    }

    protected static final void onStageChange() {
        switch (GameCanvas.progressStep) {
            case 3:
                // levelNumber counts from 1 while the level tables index from 0. Step 3 must run
                // before step 4, which reads bankIndex.
                currentLevel = (byte) (GameCanvas.levelNumber - 1);
                bankIndex = GameData.levelBanks[currentLevel];
                mode = GameData.levelModes[currentLevel];
                resetSprites();
                initBank();
                break;
            case 4:
                currentImage = frameImages[bankIndex];
                imageX = GameData.bankImageX[bankIndex];
                imageY = GameData.bankImageY[bankIndex];
                break;
            case 5:
                loadSequence();
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                // Eight steps share this load, and each call still advances the progress once.
                loadStageAssets();
                break;
            case 14:
                state = 0;

                spawnX = randomUpTo(1000) / 100;
                spawnY = randomUpTo(1000) / 100;

                GameCanvas.stageFlag = false;
                GameCanvas.showFps = false;
                break;
            case 15:
                if (mode == 0) {
                    // Only modes 0 and 1 build a player. cursor exists only in mode 1, the only
                    // mode whose cutscene paints it.
                    player = new Sprite(0);
                } else if (mode == 1) {
                    player = new Sprite(3);
                    cursor = new Sprite(4);
                }

                for (int i = 0; i < flagCount; i++) {
                    facingLeft[i] = false;
                }

                actors = new Sprite[25];
                for (int i = 0; i < 25; ++i) {
                    actors[i] = new Sprite(6);
                    actors[i].active = false;
                }

                GameCanvas.spriteBankC.active = false;

                enemies = new Sprite[10];
                for (int i = 0; i < 10; ++i) {
                    enemies[i] = new Sprite(15);
                    enemies[i].active = false;
                }

                npcSprites = new Sprite[20];
                for (int i = 0; i < 20; ++i) {
                    npcSprites[i] = new Sprite(17);
                    npcSprites[i].active = false;
                }
                createUnits();

                itemPool = new Sprite[10];
                for (int i = 0; i < 10; ++i) {
                    itemPool[i] = new Sprite(14);
                    itemPool[i].active = false;
                }

                for (int i = 0; i < flagLimit; ++i) {
                    flags[i] = false;
                }
                break;
            default:
                break;
        }

        // Every loading step, handled or not, adds 6 to the progress. serviceRepaints returns only
        // after the pending repaint is painted, so the bar updates while loading continues in this
        // call.
        GameCanvas.progressPercent += 6;
        ((Canvas) msmiiplay.canvas).repaint();
        ((Canvas) msmiiplay.canvas).serviceRepaints();
    }

    private static final void loadSprite(final int x, final int y) {
        // Two of the five results give kind 0, two give kind 2, and one gives kind 8.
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
        int slot = claimSlot(kind, x, y, true);
        // When claimSlot returns -1 the drift and mirroring are not applied.
        if (slot != -1) {
            npcSprites[slot].mirrored = mirrored;
            npcSprites[slot].hitLeft = speedX;
            npcSprites[slot].hitTop = speedY;
        }
    }

    private static final void placeSprite(final int x, final int y) {
        // Four of the eight results give kind 0, two give kind 1, and one each gives kind 2 and
        // kind 7.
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
        int slot = claimSlot(kind, x, y, true);

        Sprite sprite = npcSprites[slot];
        sprite.mirrored = mirrored;
        sprite.hitLeft = speedX;
        sprite.hitTop = speedY;
    }

    private static final void resolveBullets() {
        for (int i = 0; i < 10; ++i) {
            final Sprite target = enemies[i];
            if (target.active && target.hitRight == 8 || target.hitRight == 15) {
                for (int j = 0; j < 10; ++j) {
                    final Sprite bullet = enemies[j];
                    if (bullet.active && bullet.flipMode == 0 && bullet.hitRight != 3
                            && collides(target, bullet)) {
                        // velocityX serves as the target's hit points, reduced by the damage for
                        // the shot's hitRight. At 0 or below the target is replaced by a kind-5
                        // spawn at its position.
                        target.velocityX -= GameData.hitDamage[bullet.hitRight];
                        bullet.active = false;
                        if (target.velocityX <= 0) {
                            target.active = false;
                            claimSlot((byte) 5, target.left, target.top, false);
                        }
                    }
                }
            }
        }
    }

    private static final void paintHints(final Graphics g) {
        int y = GameCanvas.screenHeight / 3;
        boolean blink = true;

        if (GameCanvas.frameCount % 4 < 2) {
            blink = false;
        }

        final String[] hint;
        switch (state) {
            case 0:
                // The first 15 frames show strings[18] instead of the tutorial text.
                if (GameCanvas.frameCount < 15) {
                    hint = GameCanvas.wrapText(GameCanvas.strings[18], GameCanvas.screenWidth - 2);
                    break;
                }
                if (startTime != -1L) {
                    hint = GameCanvas.wrapText(GameCanvas.strings[19], GameCanvas.screenWidth - 2);
                    break;
                }

                // Each tutorial hint shows once: difficulty 0 on the first level uses strings[21],
                // difficulty 10 on level index 3 uses strings[31], and the increment prevents a
                // repeat. The hint stays up for 3 seconds.
                if (currentLevel == 0 && difficulty == 0 && !hintShown) {
                    hintLines = GameCanvas.wrapText(GameCanvas.strings[21 + difficulty], GameCanvas.screenWidth - 2);
                    hintShown = true;
                    hintDeadline = System.currentTimeMillis() + 3000L;
                    difficulty++;
                } else if (currentLevel == 3 && difficulty == 10 && !hintShown) {
                    hintLines = GameCanvas.wrapText(GameCanvas.strings[21 + difficulty], GameCanvas.screenWidth - 2);
                    hintShown = true;
                    hintDeadline = System.currentTimeMillis() + 3000L;
                    difficulty++;
                }

                // Nothing is drawn in the first 20 frames or while startTime is set. On level
                // index 3, text appears only while its hint is up.
                if (!(GameCanvas.frameCount > 20 && startTime == -1L && (currentLevel == 0 || (currentLevel == 3 && hintShown)))) {
                    return;
                }

                if (hintDeadline < System.currentTimeMillis()) {
                    hintShown = false;
                    return;
                }

                for (int i = 0; i < hintLines.length; i++) {
                    int x = (GameCanvas.screenWidth - GameCanvas.measureText(hintLines[i])) / 2;
                    for (int j = 0; j < hintLines[i].length(); j++) {
                        final char letter = hintLines[i].charAt(j);

                        // The letter's advance width is looked up by its position in the glyph
                        // alphabet.
                        final byte w = GameCanvas.glyphAdvances["+0123456789 ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c7\u00ca\u00c2\u00db\u00d4\u00ce\u00c9\u00c1\u00da\u00d3\u00cd\u00c8\u00c0\u00d9\u00d2\u00cc\u00cb\u00c4\u00dc\u00d6\u00cf\u00d1\u00df!#%'()*,-.:?@\\\u00bf\u00a1$\u00a9/x".indexOf(letter)];

                        // digits and key symbols get a rounded key cap behind them
                        if (letter == '0' || letter == '1' || letter == '2' || letter == '3' || letter == '4' || letter == '5' || letter == '6' || letter == '7' || letter == '8' || letter == '9' || letter == '#' || letter == 'x') {

                            if (letter == '1') {
                                x--;
                            }

                            // In MIDP, outlines cover one pixel more than fills of the same size,
                            // so the w+4 fill and the w+3 outline span the same columns. The clip
                            // admits the box plus that extra pixel.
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

                    // Key caps are painted first so the line's text lands over them.
                    GameCanvas.drawCenteredText(g, hintLines[i], y, false);
                    // Lines are spaced one and a half glyph heights apart.
                    y += GameCanvas.glyphHeight * 3 / 2;
                }

                return;

            case 4:
                hint = GameCanvas.wrapText(GameCanvas.strings[20], GameCanvas.screenWidth - 2);
                break;
            case 5:
            case 8:
                int text;

                if (state == 5) {
                    text = 11;
                } else {
                    text = 32;
                }

                GameCanvas.drawCenteredText(g, GameCanvas.strings[text], y, blink);
                // Each footer key is set right before its own draw call.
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

    private static final void paintCursor(final Graphics g) {
        cursor.mirrored = false;

        final int savedFrame = player.frame;
        // Player frame 0 is used only as the anchor for the cursor, and the player's frame is
        // restored right after.
        player.frame = 0;

        cursor.top = player.getY();
        cursor.left = player.getX();

        player.frame = savedFrame;

        // Cursor frames come in threes per aim direction: the base frame is at 3 * dir + 1, with
        // overlays at +2 and +3. For example, dir 2 gives frame 7, then 8 or 9.
        cursor.frame = aimDirection * 3 + 1;
        cursor.paintWithOffset(g);

        if (cursor.animation == 0) {

            if (cursor.sequenceIndex == 0) {
                cursor.frame = aimDirection * 3 + 2;
                cursor.paintWithOffset(g);
            } else if (cursor.sequenceIndex == 1) {
                cursor.frame = aimDirection * 3 + 3;
                cursor.paintWithOffset(g);
            }
            cursor.nextFrame();
        }

    }
}
