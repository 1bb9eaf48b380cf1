import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {

    private static final Random random = new Random();

    // Physics / scroll
    private static int     groundY;
    private static int     gravity;
    private static int     maxFall;
    private static int     smashUpward;
    private static int     scrollAccel;
    private static int     scrollDecel;
    private static byte    zone;
    private static int     scrollMaxVel;
    private static int     scrollVel;
    private static int     scrollPos;
    private static int     decelThreshold;
    private static int     curScene;
    private static int     pixelMapW;
    private static int     resourceMode;
    private static int     timerMax;
    private static int     lowTimeThreshold;
    private static int     breakableCount;
    private static int     introPhase;
    private static int     prevPixelU;
    private static int     prevPixelV;
    public static Image    images[];
    public static Image    img;
    private static int     bonusTimer;
    private static int     timeLimit;
    private static byte[]  scrollBg;
    private static byte    levelIndex;
    private static int[]   pixelMap;
    private static int     activeCount;

    // ── Game objects ──────────────────────────────────────────────────
    private static Sprite   player;
    private static Sprite[] enemies;
    private static Sprite[] hostile;
    private static Sprite[] actors;
    private static Sprite[] itemPool;
    private static Sprite[] blocks;

    private static int     chaseTimer;
    protected static int   score;
    private static int     timer;
    private static int     comboCount2;
    private static int     delay;

    // HUD header layout
    private static int     scoreOuterLeft;
    private static int     scoreOuterTop;
    private static int     headerX;
    private static int     timerBarTop;
    private static int     headerMidY;

    protected static int   state;
    private static int     blinkDuration;
    private static int     alertTime;
    protected static byte  bonusMultiplier;
    private static long    startTime;

    // ── Layout constants ─────────────────────────────────────────────

    private static final int COLOR_SCOREBAR_SHADOW     = 0xBBBBBB;
    private static final int COLOR_SCOREBAR_BORDER     = 0x506070;
    private static final int COLOR_SCOREBAR_HIGHLIGHT  = 0xDDDDDD;

    /**
     * The orange fill and the dark overlay use a literal 66 px width and 6 px height rather than
     * these constants. Change those literals together with TIMER_BAR_INNER_WIDTH and HEADER_H.
     */
    private static final int TIMER_BAR_INNER_WIDTH = 71;
    private static final int HEADER_H              = 10;
    private static final int SCORE_OUTER_W         = 92;
    private static final int SCORE_OUTER_H         = 17;


    private static final void paintHints(Graphics g) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        // The go image shows only between frame 21 and blinkDuration+19. It is drawn on 3 of every
        // 4 frames.
        if (GameCanvas.frameCount > 20
                && GameCanvas.frameCount < blinkDuration + 20
                && GameCanvas.frameCount % 4 < 3) {
            g.drawImage(GameCanvas.goImage,
                    GameCanvas.screenWidth - GameCanvas.goImage.getWidth() - 10,
                    scoreOuterTop + GameCanvas.spriteBankA.getSpriteHeight() + 10, 20);
        }

        // Timer bar background border
        g.setColor(COLOR_SCOREBAR_HIGHLIGHT);
        g.drawLine(headerX + 1, timerBarTop, headerX + 1, timerBarTop);
        g.drawLine(headerX,     timerBarTop + 1, headerX, timerBarTop + 1);

        g.setColor(COLOR_SCOREBAR_SHADOW);
        g.drawLine(headerX + 2, timerBarTop, headerX + TIMER_BAR_INNER_WIDTH - 3, timerBarTop);
        g.drawLine(headerX, timerBarTop + 2, headerX, timerBarTop + HEADER_H - 2);

        g.setColor(COLOR_SCOREBAR_BORDER);
        g.drawLine(headerX + 1, timerBarTop + HEADER_H - 1,
                headerX + TIMER_BAR_INNER_WIDTH - 3, timerBarTop + HEADER_H - 1);
        g.drawLine(headerX + TIMER_BAR_INNER_WIDTH - 2, timerBarTop + 1,
                headerX + TIMER_BAR_INNER_WIDTH - 2, timerBarTop + HEADER_H - 2);

        final int TIMER_COLOR_TOP = 0xFF8800;
        g.setColor(TIMER_COLOR_TOP);
        g.fillRect(headerX + 2, timerBarTop + 2, 66, 6);

        // Dark part of the bar grows as the timer runs down
        int filledW = 66 - 66 * timer / timerMax;
        // The dark part is right-aligned inside the 66 px fill. For example, with timerMax 200 and
        // timer 50, filledW is 66 - 66*50/200 = 66 - 16 = 50, so the dark part starts 16 px into
        // the bar. timerMax must be non-zero, and timer must stay at or below timerMax (it is
        // clamped when an item adds time) or the width turns negative.
        int fillX2  = headerX + 2 + (66 - filledW);
        int fillY2  = timerBarTop + 2;
        int fillH2  = 6;

        // When low on time, the dark part alternates black and red every frame.
        if (timer <= lowTimeThreshold && GameCanvas.frameCount % 2 != 0) {
            g.setColor(255, 0, 0);
        } else {
            g.setColor(0, 0, 0);
        }
        // The clip set here is replaced before the score panel is drawn.
        g.setClip(fillX2, fillY2, filledW, fillH2);
        g.fillRect(fillX2, fillY2, filledW, fillH2);

        g.setClip(scoreOuterLeft, scoreOuterTop, SCORE_OUTER_W, SCORE_OUTER_H);
        g.setColor(COLOR_SCOREBAR_HIGHLIGHT);
        g.drawLine(scoreOuterLeft + 1, scoreOuterTop, scoreOuterLeft + 1, scoreOuterTop);
        g.drawLine(scoreOuterLeft,     scoreOuterTop + 1, scoreOuterLeft, scoreOuterTop + 1);

        g.setColor(COLOR_SCOREBAR_SHADOW);
        g.drawLine(scoreOuterLeft + 2, scoreOuterTop, scoreOuterLeft + SCORE_OUTER_W - 2, scoreOuterTop);
        g.drawLine(scoreOuterLeft, scoreOuterTop + 2, scoreOuterLeft, scoreOuterTop + SCORE_OUTER_H - 2);

        g.setColor(COLOR_SCOREBAR_BORDER);
        g.drawLine(scoreOuterLeft + 1, scoreOuterTop + SCORE_OUTER_H - 1,
                scoreOuterLeft + SCORE_OUTER_W - 2, scoreOuterTop + SCORE_OUTER_H - 1);
        g.drawLine(scoreOuterLeft + SCORE_OUTER_W - 1, scoreOuterTop + 1,
                scoreOuterLeft + SCORE_OUTER_W - 1, scoreOuterTop + SCORE_OUTER_H - 2);

        g.drawImage(GameCanvas.scoreLabel,
                scoreOuterLeft + 51, scoreOuterTop + 1,
                20);

        // The icon frame follows chaseTimer. With chaseTimer 0, a second sprite at frame 0
        // replaces the counter text.
        GameCanvas.spriteBankA.frame = chaseTimer + 1;
        GameCanvas.spriteBankA.setLeft(scoreOuterLeft + 1);
        GameCanvas.spriteBankA.setTop(headerMidY);
        GameCanvas.spriteBankA.paintWithOffset(g);

        int valueX = scoreOuterLeft + 2 + GameCanvas.spriteBankA.getSpriteWidth();

        if (chaseTimer == 0) {
            GameCanvas.spriteBankA.frame = 0;
            GameCanvas.spriteBankA.setLeft(valueX);
            GameCanvas.spriteBankA.setTop(
                    scoreOuterTop + 1
                    + (SCORE_OUTER_H - GameCanvas.spriteBankA.getFrameHeight()) / 2);
            GameCanvas.spriteBankA.paintWithOffset(g);
        } else {
            GameCanvas.drawText(g,
                    String.valueOf(padText(Integer.toString(comboCount2), 3, '0')),
                    valueX,  2, false);
        }

        GameCanvas.drawText(g,
                String.valueOf(padText(Integer.toString(delay), 2, '0')),
                scoreOuterLeft + 51 + GameCanvas.spriteBankA.getSpriteWidth() + 1,  2, false);
        GameCanvas.drawText(g,
                String.valueOf(padText(Integer.toString(score), 6, '0')),
                1, -3, false);

        // The footer hint shows only while startTime is -1 and state is not 4, 5 or 8.
        if (startTime == -1L && state != 5 && state != 4 && state != 8) {
            FooterBar.hintKey = 0;
            FooterBar.drawFooterHint(g, true);

            int hintY = GameCanvas.screenHeight - (GameCanvas.glyphHeight + 2);

            GameCanvas.spriteBankA.frame = 5;
            GameCanvas.spriteBankA.setTop(
                    GameCanvas.screenHeight
                    - (GameCanvas.spriteBankA.getFrameHeight() + 2));

            String hintText = Integer.toString(GameCanvas.comboCounter);
            int hintTextW = GameCanvas.measureText(hintText);

            int hintIconX;
            if (GameCanvas.softkeySwap) {
                hintIconX = 2;
            } else {
                // Right-aligned so the icon, a 1 px gap and the text end 2 px from the right edge.
                hintIconX = GameCanvas.screenWidth
                        - 2
                        - (hintTextW + 1 + GameCanvas.spriteBankA.getFrameWidth());
            }

            GameCanvas.spriteBankA.setLeft(hintIconX);
            GameCanvas.spriteBankA.paintWithOffset(g);

            // The text sits one pixel below the hint baseline. The icon uses its own top.
            hintY++;
            int hintTextX = hintIconX
                    + (GameCanvas.spriteBankA.getFrameWidth() + 1);
            GameCanvas.drawText(g, hintText, hintTextX, hintY, false);
        }

    }

    // ── Pickup item AI ────────────────────────────────────────────────

    private static final void updateItems() {
        int i = 10;
        while (i != 0) {
            // The index is decremented inside the subscript, so each `continue` still advances the
            // loop. Items are visited from slot 9 down to 0.
            Sprite item = itemPool[--i];
            if (!item.active) continue;

            item.update();

            // Only stopped items fall. The probes sit one pixel below the bottom at both edges.
            // Over solid tiles the item stops at once; over open space it stops only on reaching
            // groundY. Nothing here clears paused, so a landed item stays put.
            if (item.stopped) {
                if (!item.paused) {
                    int itL = item.left;
                    int itR = item.left + item.getFrameWidth();
                    int itB = item.getBottom() + 1;
                    if (!isSolid(itL, itB) && !isSolid(itR, itB)) {
                        if (item.getCenterBottom() >= groundY) {
                            item.paused = true;
                            item.setCenterY(groundY - item.getSpriteHeight());
                        }
                    } else {
                        item.paused = true;
                    }
                }
                if (!item.paused) item.setTop(item.top + gravity);
            }

            // Random idle animations for some item types
            int digit = randomInt(100);
            // Only types 6, 7 and 9 can start an idle animation, and only when digit is below 12.
            switch (item.hitRight) {
                case 6:
                    if (digit < 12) {
                        item.play((byte) 1, EncodedStrings.anim1Frames, EncodedStrings.anim1Frames.length, false);
                    }
                    break;
                case 7:
                    if (digit < 12) {
                        item.play((byte) 2, EncodedStrings.anim2Frames, EncodedStrings.anim2Frames.length, false);
                    }
                    break;
                case 9:
                    if (digit < 12) {
                        item.play((byte) 0, EncodedStrings.anim0Frames, EncodedStrings.anim0Frames.length, false);
                    }
                    break;
                case 10:
                    // Type 10 drifts left 4 px every frame until the off-screen check below
                    // removes it.
                    item.setCenterX(item.centerX - 4);
                    break;
                default:
                    break;
            }

            // Collision with player
            if (intersects(player, item)
                    && item.hitRight != 8
                    && item.hitRight != 4
                    && player.animation != 7
                    && alertTime == 0) {

                // These branches are not exclusive. An item with a message and a time bonus
                // triggers both, and sound 3 is requested once per branch taken.
                if (item.hitRight == 6) {
                    bonusMultiplier++;
                    item.active = false;
                    SoundPlayer.stopForState(3);
                }
                int triggerType = EncodedStrings.itemMessage[item.hitRight];
                if (triggerType != 0) {
                    showMessage(triggerType, item.left, item.top - item.getFrameHeight() / 2);
                    item.active = false;
                    SoundPlayer.stopForState(3);
                }
                // The bonus is a percentage of the full timer. For example, with timerMax 300 and
                // 20 percent it adds 60, and the result is capped at timerMax.
                int bonusTime = timerMax * EncodedStrings.itemTimePercent[item.hitRight] / 100;
                if (bonusTime != 0) {
                    timer += bonusTime;
                    if (timer > timerMax) {
                        timer = timerMax;
                    }
                    item.active = false;
                    SoundPlayer.stopForState(3);
                }
                // Runs even if a branch above has just deactivated the item. Items already playing
                // an animation skip it, so a collect animation is not restarted each frame.
                if (item.animation == -1) {
                    switch (item.hitRight) {
                        case 0:
                            SoundPlayer.stopForState(4);
                            if (resourceMode == 0) {
                                comboCount2 = 100;
                                chaseTimer = 1;
                            }
                            item.play((byte) 3, EncodedStrings.collectFrames, EncodedStrings.collectFrames.length, false);
                            break;

                        case 1:
                            SoundPlayer.stopForState(6);
                            if (resourceMode == 0) {
                                comboCount2 = 15;
                                chaseTimer = 3;
                            }
                            item.play((byte) 3, EncodedStrings.collectFrames, EncodedStrings.collectFrames.length, false);
                            break;

                        case 2:
                            SoundPlayer.stopForState(5);
                            if (resourceMode == 0) {
                                comboCount2 = 10;
                                chaseTimer = 2;
                            }
                            item.play((byte) 3, EncodedStrings.collectFrames, EncodedStrings.collectFrames.length, false);
                            break;

                        case 3:
                            SoundPlayer.stopForState(7);
                            // Adds to the two-digit field drawn in the header.
                            delay += 3;
                            item.active = false;
                            break;

                        default:
                            if (item.hitRight != 8 && item.hitRight != 4) {
                                item.active = false;
                            }
                            break;
                    }
                }
            }

            // Types 0 to 2 vanish once their collect animation passes step 3.
            if ((item.hitRight == 0 || item.hitRight == 2 || item.hitRight == 1)
                    && item.sequenceIndex > 3) {
                item.active = false;
            }

            if (item.hitRight == 8) {
                item.frame = EncodedStrings.itemFrame[8];
            }

            // Types 8 and 4 hit by an enemy
            if (item.active
                    && (item.hitRight == 8 || item.hitRight == 4)
                    && item.animation == -1) {

                // Mode 2 is the only mode that lets types 8 and 4 match via flipMode 0.
                int contactIdx = findContact(item, 2);
                if (contactIdx != -1) {
                    if (item.hitRight == 8) {
                        Sprite enemy = enemies[contactIdx];
                        // Damage is looked up by the hitting enemy's type. The item breaks at zero
                        // or below; otherwise it switches to frame 25.
                        item.hitPoints -= EncodedStrings.enemyDamage[enemy.hitRight];

                        if (item.hitPoints <= 0) {
                            SoundPlayer.stopForState(1);
                            startScroll((byte) 1);

                            // i has already been decremented, so this is the current item's own
                            // slot.
                            spawnEnemy(i);

                            // Chain reaction on nearby items of the same type
                            for (int j = 0; j < 10; j++) {
                                Sprite other = itemPool[j];
                                if (!other.active) continue;
                                if (other.hitRight != 8) continue;

                                int hDist = Math.abs(item.left + item.getFrameWidth() / 2
                                        - (other.left + other.getFrameWidth() / 2));
                                int vDist = Math.abs(item.top + item.getFrameHeight() / 2
                                        - (other.top + other.getFrameHeight() / 2));

                                // Distance is measured between frame centres and must be under 48
                                // px on both axes. Only active type 8 items are considered.
                                if (hDist < 48 && vDist < 48) {
                                    spawnEnemy(j);
                                }
                            }
                        } else {
                            item.frame = 25;
                        }

                    } else if (item.hitRight == 4) {
                        // Type 4 starts its animation and emits effect 0 at its top-left. It is
                        // removed once that animation passes step 3.
                        item.play((byte) 4, EncodedStrings.alarmFrames, EncodedStrings.alarmFrames.length, false);
                        emitEffect((short) item.flipMode, (byte) 0,
                                item.left, item.top);
                    }
                }

                // Type 4 in resource mode touched by player
                if (resourceMode == 1
                        && item.hitRight == 4
                        && intersects(item, player)) {
                    item.play((byte) 4, EncodedStrings.alarmFrames, EncodedStrings.alarmFrames.length, false);
                    emitEffect((short) item.flipMode, (byte) 0,
                            item.left, item.top);
                }
            }

            if (item.active
                    && item.hitRight == 4
                    && item.animation == 4
                    && item.sequenceIndex > 3) {
                item.active = false;
            }

            // Removed only once the whole frame is past the left edge.
            if (item.active && item.left < -item.getFrameWidth()) {
                item.active = false;
            }
        }
    }

    private static final void paintItems(Graphics g) {
        int i = 10;
        // Slots are painted from 9 down to 0, so lower slots draw on top.
        while (i != 0) {
            Sprite item = itemPool[--i];
            if (!item.active) continue;
            item.setCenterX(item.centerX);
            item.setCenterY(item.centerY);
            item.paintWithOffset(g);
        }
    }

    // ── Tile-map probes ───────────────────────────────────────────────

    private static final boolean isFreeSpace(boolean useLeftEdge) {
        int footY  = player.getBottom() - player.getFrameHeight() / 4;
        int headY  = (resourceMode == 0)
                ? player.getBottom() - player.getFrameHeight()
                : player.getBottom() - player.getSpriteHeight() / 2;

        int probeX = useLeftEdge
                ? player.left
                : player.left + player.getFrameWidth();

        int headTile = tileAt(probeX, headY);
        int footTile = tileAt(probeX, footY);

        // Extra blocking tiles in zone 1
        boolean blocked = false;
        if (zone == 1) {
            for (int k = 0; k < EncodedStrings.blockingTiles.length; k++) {
                // In zone 1, these tiles block at either probe height.
                if (headTile == EncodedStrings.blockingTiles[k] || footTile == EncodedStrings.blockingTiles[k]) {
                    blocked = true;
                    break;
                }
            }
        }
        if (blocked) return false;

        // Terrain boundaries
        if ((headTile > EncodedStrings.wallTileMin[zone] && headTile < EncodedStrings.wallTileMax[zone])
                || (footTile > EncodedStrings.wallTileMin[zone] && footTile < EncodedStrings.wallTileMax[zone])) {
            return false;
        }

        // Sprite collision check
        for (int k = 0; k < activeCount; k++) {
            Sprite hazard = blocks[k];
            // Blocks fully off either screen edge are skipped.
            if (!hazard.active) continue;
            if (hazard.getX() <= -hazard.getFrameWidth()) continue;
            if (hazard.getX() >= GameCanvas.screenWidth) continue;

            switch (hazard.hitRight) {
                case 1:
                case 2:
                case 3:
                    if (probeX > hazard.getX()
                            && probeX < hazard.getX() + hazard.getFrameWidth()) {
                        if ((headY > hazard.getY() && headY < hazard.getY() + hazard.getFrameHeight())
                                || (footY > hazard.getY() && footY < hazard.getY() + hazard.getFrameHeight())) {
                            return false;
                        }
                    }
                    break;

                case 0:
                    // Type 0 blocks are tested against both frames, and both probe heights must
                    // fall inside. The block is left on frame 1 afterwards.
                    hazard.frame = 0;
                    if (probeX > hazard.getX()
                            && probeX < hazard.getX() + hazard.getFrameWidth()
                            && headY > hazard.getY()
                            && headY < hazard.getY() + hazard.getFrameHeight()
                            && footY > hazard.getY()
                            && footY < hazard.getY() + hazard.getFrameHeight()) {
                        return false;
                    }
                    hazard.frame = 1;
                    if (probeX > hazard.getX()
                            && probeX < hazard.getX() + hazard.getFrameWidth()
                            && headY > hazard.getY()
                            && headY < hazard.getY() + hazard.getFrameHeight()
                            && footY > hazard.getY()
                            && footY < hazard.getY() + hazard.getFrameHeight()) {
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
     * Probes the player's horizontal centre at foot height against solid tiles. It then probes 8
     * px above the head against type 0 blocks (both frames) and type 1 blocks.
     */
    private static final boolean isClearPath(boolean checkBelow) {
        int probeDepth = player.getBottom() - player.getFrameHeight() / 4;
        int probeX     = player.left + player.getFrameWidth() / 2;

        int depthTile = tileAt(probeX, probeDepth);
        if (depthTile > EncodedStrings.solidTileMin[zone] && depthTile < EncodedStrings.solidTileMax[zone]) {
            return false;
        }

        int probeUp = player.top - 8;

        for (int k = 0; k < activeCount; k++) {
            Sprite hazard = blocks[k];
            if (!hazard.active) continue;
            if (hazard.getX() <= -hazard.getFrameWidth()) continue;
            if (hazard.getX() >= GameCanvas.screenWidth) continue;

            switch (hazard.hitRight) {
                case 0:
                    hazard.frame = 0;
                    if (probeX > hazard.getX()
                            && probeX < hazard.getX() + hazard.getFrameWidth()
                            && probeUp > hazard.getY()
                            && probeUp < hazard.getY() + hazard.getFrameHeight()) {
                        return false;
                    }
                    hazard.frame = 1;
                    if (probeX > hazard.getX()
                            && probeX < hazard.getX() + hazard.getFrameWidth()
                            && probeUp > hazard.getY()
                            && probeUp < hazard.getY() + hazard.getFrameHeight()) {
                        return false;
                    }
                    break;

                case 1:
                    if (probeX > hazard.getX()
                            && probeX < hazard.getX() + hazard.getFrameWidth()
                            && probeUp > hazard.getY()
                            && probeUp < hazard.getY() + hazard.getFrameHeight()) {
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
     * Does nothing while collidable is false, and a clear result sets it false. Probes sit at 1/5
     * and 4/5 of the frame width, 4 px above the top. For example, a 20 px wide frame is probed at
     * left+4 and left+16. A hit sets frame 12.
     */
    private static final boolean checkSideBlock() {
        if (!player.collidable) return true;

        int footY  = player.top - 4;
        int probeL = player.left + (player.getFrameWidth() / 5);
        int probeR = player.left + (player.getFrameWidth()
                     - player.getFrameWidth() / 5);

        int tileL = tileAt(probeL, footY);
        int tileR = tileAt(probeR, footY);

        if ((tileL > EncodedStrings.solidTileMin[zone] && tileL < EncodedStrings.solidTileMax[zone])
                || (tileL > EncodedStrings.wallTileMin[zone] && tileL < EncodedStrings.wallTileMax[zone])) {
            player.collidable = true;
            player.frame      = 12;
            // The left probe is checked first. The right probe is then not tested.
            return false;
        }

        if ((tileR > EncodedStrings.solidTileMin[zone] && tileR < EncodedStrings.solidTileMax[zone])
                || (tileR > EncodedStrings.wallTileMin[zone] && tileR < EncodedStrings.wallTileMax[zone])) {
            player.collidable = true;
            player.frame      = 12;
            return false;
        }

        player.collidable = false;
        return true;
    }

    /**
     * True only while animation 3 or 0 is at step 0 or 1. Past that the animation is cleared to
     * -1.
     */
    private static final boolean checkFall() {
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
     * Tests whether the centre point of the first sprite lies in the target's frame box. The box
     * is inclusive and raised by one pixel at the top.
     */
    private static final boolean containsCenter(Sprite center, Sprite target) {
        int probeX = center.getX() + (center.getFrameWidth() / 2);
        int tgtX   = target.getX();
        int probeY = center.getY() + (center.getFrameHeight() / 2);
        // The one-pixel shift lets a centre just above the target's top edge still count.
        int tgtY   = target.getY() - 1;
        int tgtW   = target.getFrameWidth();
        int tgtH   = target.getFrameHeight();

        return (probeX <= tgtX + tgtW
             && probeX >= tgtX
             && probeY <= tgtY + tgtH
             && probeY >= tgtY);
    }

    /**
     * Returns the index of the enemy whose centre lies in the item's box, or -1. Enemies are
     * scanned from slot 9 down to 0. The enemy is deactivated as a side effect; some enemy types
     * below switch it back on.
     */
    private static final int findContact(Sprite item, int mode) {
        int i = 10;
        while (i != 0) {
            Sprite enemy = enemies[--i];
            if (!enemy.active) continue;
            if (!containsCenter(enemy, item)) continue;

            // Type 9 only reacts to enemies moving towards its facing side
            if (item.hitRight == 9) {
                if (enemy.velocityX == 0) return -1;
                if (!item.mirrored && enemy.velocityX < 0) return -1;
                if (item.mirrored  && enemy.velocityX > 0) return -1;
            }

            if ((mode == 0 && enemy.flipMode == 1)
                    || (mode == 1 && enemy.flipMode == 0)
                    || (mode == 3 && enemy.flipMode == 0)) {

                enemy.active = false;

                // These enemy types emit effect 6 at their own position in addition to any
                // type-specific hit below.
                if (enemy.hitRight == 0 || enemy.hitRight == 1
                        || enemy.hitRight == 6 || enemy.hitRight == 9
                        || enemy.hitRight == 11 || enemy.hitRight == 12
                        || enemy.hitRight == 14 || enemy.hitRight == 18) {
                    emitHit((byte) 6,
                            enemy.left,
                            enemy.top,
                            true);
                }

                switch (enemy.hitRight) {

                    case 2:
                        emitHit((byte) 0,
                                item.left + item.getFrameWidth()  / 2,
                                item.top  + item.getFrameHeight() / 2,
                                true);
                        break;

                    case 3:
                        // Stays removed only in mode 3. In every other mode the enemy survives and
                        // only marks the item through hitFlags.
                        if (mode != 3) enemy.active = true;
                        item.hitFlags = 1;
                        break;

                    case 4:
                    case 10:
                        emitHit((byte) 0,
                                enemy.left / 100,
                                enemy.top  / 100,
                                true);
                        break;

                    case 5:
                    case 15:
                        emitHit((byte) 0,
                                item.left,
                                item.top,
                                false);
                        break;

                    // This enemy counts only when it is mirrored and the player is to its right,
                    // or unmirrored and the player is to its left. Otherwise it is reactivated and
                    // the contact is ignored.
                    case 7:
                        if ((enemy.mirrored && player.left > enemy.left)
                                || (!enemy.mirrored && player.left < enemy.left)) {
                            emitHit((byte) 0,
                                    enemy.left / 100,
                                    enemy.top  / 100,
                                    false);
                            enemy.active = false;
                        } else {
                            enemy.active = true;
                            return -1;
                        }
                        break;

                    case 8:
                        emitHit((byte) 0,
                                item.left,
                                item.top,
                                false);
                        break;

                    default:
                        break;
                }

                return i;
            }

            // In mode 2, types 8 and 4 accept any enemy with flipMode 0, without the hit effects
            // above.
            if (enemy.flipMode == 0 && mode == 2
                    && (item.hitRight == 8
                        || item.hitRight == 4)) {
                enemy.active = false;
                return i;
            }
        }

        return -1;
    }


    /**
     * Wakes type 0 actors that have not been woken yet (wakeFrame -1). Their frame centre must be
     * within 32 px on both axes of the trigger's sprite centre. The wake frame is set 4 frames
     * ahead.
     */
    private static final void alertEnemies(int triggerIdx) {
        Sprite trigger = hostile[triggerIdx];

        for (int k = 0; k < 25; k++) {
            Sprite actor = actors[k];
            if (!actor.active) continue;
            if (actor.hitRight != 0)  continue;
            if (actor.wakeFrame != -1) continue;

            int cx = Math.abs(
                    (actor.left + (actor.getFrameWidth() / 2))
                  - (trigger.left + (trigger.getSpriteWidth() / 2)));
            int cy = Math.abs(
                    (actor.top  + (actor.getFrameHeight() / 2))
                  - (trigger.top  + (trigger.getSpriteHeight() / 2)));

            // Strict comparison, so an actor exactly 32 px away is not woken.
            if (cx < 32 && cy < 32) {
                actor.wakeFrame = GameCanvas.frameCount + 4;
                activateAt(k, 10);
            }
        }
    }

    // ── Actor main AI loop ────────────────────────────────────────────

    private static final void runActors() {
        // Any Throwable from the despawn pass or from an actor update ends the whole pass for this
        // frame. Actors after the failing one are not updated until the next call.
        try {
            // Despawn actors far off-screen to the left
            int j = 25;
            while (j != 0) {
                Sprite a = actors[--j];
                if (!a.active) continue;
                if (a.centerX < GameCanvas.stageIndex
                        - (48 + a.getSpriteWidth())) {
                    despawn(j);
                }
            }

            for (int i = 0; i < 25; i++) {
                Sprite actor = actors[i];
                if (!actor.active) continue;

                if (actor.stopped) {
                    // Animation 8 and type 6 always fall freely
                    int landOffset = (actor.animation == 8
                                      || actor.hitRight == 6)
                                     ? -1
                                     : landingOffset(actor);

                    // The offset's magnitude is used whatever its sign.
                    if (landOffset != -1) {
                        actor.setTop(actor.top - Math.abs(landOffset));
                        actor.paused = true;
                    } else {
                        actor.setTop(actor.top + gravity);
                        actor.paused = false;
                    }

                    if (actor.getCenterBottom() >= groundY) {
                        actor.setCenterY(groundY - actor.getSpriteHeight());
                        actor.paused = true;
                    }
                }

                // Only actors near the screen are updated
                if (actor.left <= -80 || actor.left >= GameCanvas.screenWidth + 80) {
                    continue;
                }

                switch (actor.hitRight) {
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
        Sprite a = actors[idx];
        int centerX = a.left + (a.getFrameWidth() / 2);
        return centerX > 0 && centerX < GameCanvas.screenWidth;
    }
}
