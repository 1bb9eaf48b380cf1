import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
    private static final Random random = new Random();
    private static int rows;
    private static byte spriteKind;
    private static int roundRectCount;
    private static int fillCount;
    private static int colCount;
    private static int charCount;
    private static int cutsceneMode;
    private static int indexCounter;
    private static int digitCounter;
    private static int lengthValue;
    public static Image[] images;
    private static int readTotal;
    private static int shortCounter;
    private static int clipValue;
    private static byte[] textBytes;
    private static byte entryCount;
    private static int[] entryX;
    private static int[] entryY;
    private static short[] entryTypes;
    private static boolean[] entryDone;
    private static int spawnCount;
    private static short[] spawnTypes;
    private static int[] spawnTileX;
    private static int[] spawnTileY;
    private static boolean[] spawnDone;
    private static boolean[] wavePending;
    private static int activeCount;
    private static short[] npcTypes;
    private static int[] unitTileX;
    private static int[] unitTileY;
    private static Sprite player;
    private static Sprite cursor;
    private static Sprite[] shots;
    private static Sprite[] spritePool;
    private static Sprite[] actors;
    private static Sprite[] itemPool;
    private static Sprite[] units;
    private static int kills;
    protected static int tileColumn;
    private static int stepCount;
    private static int chaseTimer;
    private static int cameraX;
    private static int scrollOffset;
    private static int bonusTimer;
    private static int timerValue;
    protected static int score;
    private static int playerHealth;
    protected static int state;
    private static int deathState;
    private static int respawnTime;
    protected static int bonus2;
    private static boolean paused;
    private static byte animPhase;
    private static int savedValue;
    private static byte currentLevel;
    private static int lastSelected;
    private static byte lastPosition;
    private static long nextStateTime;
    private static int extraValue;

    private static final void thinkShooter(int idx) {
        Sprite actor = actors[idx];
        if (GameCanvas.frameCount > actor.depth) {
            actor.animation = -1;
            actor.frame = 3;
            actor.behavior = 0;
            updateFacing(idx);
            int roll = randomBelow(100);
            if (roll < 35) {
                if (randomBelow(100) < 50) {
                    actor.behavior = 1;
                    actor.depth = GameCanvas.frameCount + randomBelow(10) + 2;
                } else {
                    actor.behavior = 2;
                    actor.depth = GameCanvas.frameCount + randomBelow(10) + 2;
                }
            } else if (roll < 55) {
                actor.behavior = 6;
                actor.play((byte) 5, EncodedStrings.encodedShoot, EncodedStrings.encodedShoot.length, false);
                actor.depth = GameCanvas.frameCount + randomBelow(10) + 15;
            } else {
                actor.behavior = 0;
                actor.depth = 5;
            }
        }
        // fire on the fifth frame of the shooting animation
        if (actor.animation == 5 && actor.animStep == 4) {
            int shotY = actor.top + actor.getFrameHeight() / 4;
            int speed;
            // Horizontal speed doubles when the centres are more than 80 pixels apart. It is
            // negated when the actor is not mirrored.
            if (Math.abs(actor.left + actor.getFrameWidth() / 2 - (player.left + player.getFrameWidth() / 2)) > 80) {
                speed = 666;
            } else {
                speed = 333;
            }
            int shotX;
            if (actor.mirrored) {
                // The shot leaves from two thirds of the frame width when mirrored, otherwise from
                // one third.
                shotX = actor.left + actor.getFrameWidth() * 2 / 3;
            } else {
                shotX = actor.left + actor.getFrameWidth() / 3;
                speed = -speed;
            }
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

    private static final void thinkBrawler(int idx) {
        Sprite actor = actors[idx];
        if (GameCanvas.frameCount > actor.depth) {
            int dx = Math.abs(player.left + player.getFrameWidth() / 2 - (actor.left + actor.getFrameWidth() / 2));
            int dy = Math.abs(player.top + player.getFrameHeight() / 2 - (actor.top + actor.getFrameHeight() / 2));
            // Within 32 pixels on both axes the brawler takes behaviour 3 and re-thinks after 5
            // frames. Within 64 horizontally it picks behaviour 5 or the attack animation and
            // pushes its next think 999 frames ahead.
            if (dx < 32 && dy < 32) {
                actor.behavior = 3;
                actor.depth = GameCanvas.frameCount + 5;
                return;
            }
            if (dx < 64 && dy < 32) {
                if (randomBelow(100) < 50) {
                    actor.behavior = 5;
                    actor.depth = GameCanvas.frameCount + 999;
                    return;
                }
                actor.behavior = 4;
                actor.play((byte) 3, EncodedStrings.encodedAttack, EncodedStrings.encodedAttack.length, false);
                actor.depth = GameCanvas.frameCount + 999;
                return;
            }
            int roll = randomBelow(3);
            // Roll 0 picks behaviour 1, or 2 when left is already at or below 0. Roll 1 mirrors
            // this at screenWidth. Roll 2 idles on frame 3.
            if (roll == 0) {
                if (actor.left > 0) {
                    actor.behavior = 1;
                } else {
                    actor.behavior = 2;
                }
            } else if (roll == 1) {
                if (actor.left < GameCanvas.screenWidth) {
                    actor.behavior = 2;
                } else {
                    actor.behavior = 1;
                }
            } else {
                actor.animation = -1;
                actor.frame = 3;
                actor.behavior = 0;
            }
            scheduleThink(idx);
        }
    }

    private static final void scheduleThink(int idx) {
        // depth holds the frame of the next decision. With randomBelow's stated [0, n) range this
        // is 5 to 14 frames ahead.
        actors[idx].depth = GameCanvas.frameCount + randomBelow(10) + 5;
    }

    private static final int findTarget() {
        int found = -1;
        // Assumes actors holds at least 25 entries.
        for (int i = 0; i < 25; i++) {
            Sprite actor = actors[i];
            if (!actor.active) {
                continue;
            }
            // found is overwritten on every pass, so the result comes from the last actor in index
            // order. Every actor that qualifies earlier is still damaged. A type-0 actor linked to
            // a unit and spawned under 21 frames ago resets found to -1, as do the excluded types.
            if (actor.hitRight == 0 && actor.hitLeft != -1 && GameCanvas.frameCount - actor.hitTop < 21) {
                found = -1;
            } else if (actor.hitRight != 1 && actor.hitRight != 3 && actor.hitRight != 8 && actor.hitRight != 9 && actor.hitRight != 4 && actor.hitRight != 6) {
                if (((actor.hitRight == 5 && actor.behavior != 3) || (actor.hitRight == 7 && actor.behavior != 4)
                        || (actor.hitRight == 0 && actor.animation != 2 && actor.animation != 8 && actor.hitFlags != -1))
                        && inRange(actor, player) && (actor.hitRight != 2 || (actor.hitRight == 2 && actor.animation == 0))) {
                    damageActor(i, 15);
                    found = i;
                }
            } else {
                found = -1;
            }
        }
        // The stop call is skipped when the last hit actor is of type 2.
        if (found != -1 && actors[found].hitRight != 2) {
            SoundPlayer.stopForState(14);
        }
        return found;
    }

    private static final int findCollectible() {
        int found = -1;
        // Scans itemPool from index 9 down to 0. Every matching item is picked up in one call, and
        // the lowest matching index is returned.
        int idx = 10;
        while (idx != 0) {
            Sprite item = itemPool[--idx];
            // Only items with animation -1 qualify.
            if (item.active && item.hitRight == 4 && inRange(item, player) && item.animation == -1) {
                item.play((byte) 4, EncodedStrings.encodedPickup, EncodedStrings.encodedPickup.length, false);
                createEnemy((short) item.flipMode, (byte) 0, item.left, item.top);
                found = idx;
            }
        }
        return found;
    }

    // uniform value in [0, n)
    private static int randomBelow(int n) {
        // Non-positive n is rejected; the modulo path would divide by zero at n == 0.
        if (n <= 0) {
            throw new IllegalArgumentException("n must be positive");
        }
        // (n & -n) == n holds only for powers of two, e.g. 8 & -8 == 8.
        if ((n & -n) == n) {
            return (int) ((long) n * (long) random.nextInt() >> 31);
        }
        int result;
        int div;
        do {
            result = random.nextInt();
            div = result % n;
        } while (result - div + (n - 1) < 0);
        return div;
    }

    private static final void damageActor(int idx, int value) {
        Sprite sprite = actors[idx];
        // velocityX serves as remaining health; dropping to zero or below triggers onKilled.
        sprite.velocityX -= value;
        if (sprite.velocityX <= 0) {
            onKilled(idx);
        }
    }

    private static final void onKilled(int idx) {
        Sprite sprite = actors[idx];
        // Type 0 scores by flipMode; types 7, 5 and the rest score by type. Type 2 scores nothing
        // but adds one to bonus2, and only while its behaviour is still 0.
        if (sprite.hitRight == 0) {
            sprite.animation = -1;
            if (sprite.hitFlags == 1) {
                sprite.play((byte) 8, EncodedStrings.encodedBlock5, EncodedStrings.encodedBlock5.length, false);
                SoundPlayer.stopForState(8);
            } else {
                sprite.play((byte) 2, EncodedStrings.encodedDeath, EncodedStrings.encodedDeath.length, false);
                SoundPlayer.stopForState(9);
            }
            score += EncodedStrings.scoreByKind[sprite.flipMode];
        } else if (sprite.hitRight == 7) {
            sprite.animation = -1;
            sprite.behavior = 4;
            sprite.offsetY = GameCanvas.frameCount;
            sprite.select(6);
            sprite.play((byte) 2, EncodedStrings.encodedDeath, EncodedStrings.encodedDeath.length, false);
            SoundPlayer.stopForState(9);
            score += EncodedStrings.scoreByType[sprite.hitRight];
        } else if (sprite.hitRight == 5) {
            sprite.animation = -1;
            sprite.behavior = 3;
            sprite.offsetY = GameCanvas.frameCount;
            SoundPlayer.stopForState(9);
            score += EncodedStrings.scoreByType[sprite.hitRight];
        } else if (sprite.hitRight == 2) {
            if (sprite.behavior == 0) {
                sprite.behavior = 1;
                bonus2++;
                sprite.play((byte) 1, EncodedStrings.encodedHit, EncodedStrings.encodedHit.length, false);
                SoundPlayer.stopForState(10);
            }
        } else {
            score += EncodedStrings.scoreByType[sprite.hitRight];
        }
        if (sprite.hitRight == 3 || sprite.hitRight == 4) {
            SoundPlayer.stopForState(1);
        }
    }

    private static final void damagePlayer(int amount) {
        // Ignored while paused, with cheatFlagA set, or while a death is already in progress.
        // Health of exactly 0 still leaves the player alive.
        if (paused || GameCanvas.cheatFlagA || deathState != -1) {
            return;
        }
        playerHealth -= amount;
        if (playerHealth < 0) {
            playerHealth = 0;
            deathState = 1;
            // The respawn is due 20 frames after death.
            respawnTime = GameCanvas.frameCount + 20;
            if (cutsceneMode == 0) {
                player.play((byte) 7, EncodedStrings.encodedFifth, EncodedStrings.encodedFifth.length, false);
            } else {
                player.offsetY = GameCanvas.frameCount;
                player.drawable = false;
                cursor.drawable = false;
                spawnEffect((byte) 0, player.left, player.top, true);
            }
            SoundPlayer.stopForState(15);
        }
    }

    private static final void updateGameState() {
        // States 4 and 7 are final, so a life is not taken twice.
        if (state == 4 || state == 7) {
            return;
        }
        GameCanvas.lifeTimer--;
        // Progress is saved only when not retrying.
        if (!GameCanvas.retryFlag) {
            GameCanvas.savedMode = GameCanvas.lifeTimer;
            GameCanvas.savedScore = score;
            GameCanvas.saveGame();
        }
        // Level 7 with secretFlagB ends in state 8 or 7 with no delay. Otherwise the result is
        // state 5, or state 4 after 3000 ms.
        if (GameCanvas.levelNumber == 7 && GameCanvas.secretFlagB) {
            if (GameCanvas.lifeTimer >= 0) {
                state = 8;
            } else {
                nextStateTime = System.currentTimeMillis();
                state = 7;
            }
            return;
        }
        if (GameCanvas.lifeTimer >= 0) {
            state = 5;
        } else {
            nextStateTime = System.currentTimeMillis() + 3000L;
            state = 4;
        }
    }

    private static final void updateFacing(int idx) {
        Sprite actor = actors[idx];
        // Facing changes only when the actor is fully clear of the player's frame; while they
        // overlap it keeps its last facing.
        if (actor.left > player.left + player.getFrameWidth()) {
            actor.mirrored = false;
        } else if (actor.left + actor.getFrameWidth() < player.left) {
            actor.mirrored = true;
        }
    }

    private static final void spawnVisibleTiles() {
        for (int i = 0; i < entryCount; i++) {
            if (entryDone[i]) {
                continue;
            }
            // Tile coordinates are times 16 minus the camera. Strict comparisons keep entries
            // lying exactly on the screen edge waiting.
            int sx = entryX[i] * 16 - GameCanvas.stageIndex;
            int sy = entryY[i] * 16 - GameCanvas.pageIndex;
            if (sx > 0 && sy > 0 && sx < GameCanvas.screenWidth && sy < GameCanvas.screenHeight) {
                short type = entryTypes[i];
                int kind = 0;
                // Types 200–299 become type 4 with kind = type - 200, e.g. 203 gives type 4, kind
                // 3.
                if (type >= 200 && type < 300) {
                    kind = type - 200;
                    type = 4;
                }
                createEnemy(type, (byte) kind, sx, sy);
                entryDone[i] = true;
            }
        }
    }

    private static final void spawnObjects() {
        for (int i = 0; i < spawnCount; i++) {
            if (spawnDone[i]) {
                continue;
            }
            int sx = spawnTileX[i] * 16;
            int sy = spawnTileY[i] * 16;
            // Spawns once the tile is within 32 pixels past the right screen edge; there is no
            // vertical check.
            if (sx < GameCanvas.stageIndex + GameCanvas.screenWidth + 32) {
                short type = spawnTypes[i];
                int kind = 0;
                // 100–199 maps to type 0 and 200–299 to type 2, with kind = type minus the base.
                if (type > 99 && type < 200) {
                    kind = type - 100;
                    type = 0;
                } else if (type > 199 && type < 300) {
                    kind = type - 200;
                    type = 2;
                }
                // Marked done before creation, so a failed spawn is not retried.
                spawnDone[i] = true;
                createSprite(type, (byte) kind, sx, sy);
            }
        }
    }

    private static final void renderUnits(Graphics g, boolean flag) {
        for (int i = 0; i < activeCount; i++) {
            Sprite unit = units[i];
            if (!unit.active) {
                continue;
            }
            // flag selects the render pass. Type 3 draws in the pass without the flag while
            // intact, and in the flag pass once destroyed.
            if (unit.hitRight == 0 && flag) {
                unit.frame = 0;
                unit.paintWithOffset(g);
                // The linked actor is drawn between the unit's two frames, so frame 1 overlaps it.
                // It blinks for 20 frames after spawning: frameCount % 8 / 2 gives 0, 1, 2, 3, and
                // 3 is shown as 1.
                if (unit.hitLeft != -1) {
                    Sprite attacker = actors[unit.hitLeft];
                    if (GameCanvas.frameCount - attacker.hitTop < 20) {
                        int f = GameCanvas.frameCount % 8 / 2;
                        if (f == 3) {
                            f = 1;
                        }
                        attacker.frame = f;
                        attacker.mirrored = false;
                        attacker.paintWithOffset(g);
                    }
                }
                unit.frame = 1;
                unit.paintWithOffset(g);
                // Resets to frame 0, which the hit tests in updateUnits expect.
                unit.frame = 0;
            } else if (unit.hitRight == 1 && flag) {
                unit.frame = 2;
                unit.paintWithOffset(g);
            } else if (unit.hitRight == 2 && flag) {
                unit.frame = 0;
                unit.paintWithOffset(g);
            } else if (unit.hitRight == 3 && ((!flag && unit.offsetX == -1) || (flag && unit.offsetX != -1))) {
                if (unit.offsetX != -1) {
                    unit.frame = 2;
                    unit.paintWithOffset(g);
                } else {
                    unit.frame = 0;
                    unit.paintWithOffset(g);
                    unit.frame = 2;
                    unit.paintWithOffset(g);
                }
            } else if (unit.hitRight == 4 && flag) {
                unit.frame = 1;
                unit.paintWithOffset(g);
            } else if (unit.hitRight == 5 && flag) {
                unit.frame = 0;
                unit.paintWithOffset(g);
            }
        }
    }

    private static final void updateUnits() {
        for (int i = 0; i < activeCount; i++) {
            Sprite unit = units[i];
            if (!unit.active) {
                continue;
            }
            unit.setCenterX(unit.centerX);
            unit.setCenterY(unit.centerY);
            if (unit.hitRight == 0) {
                // offsetX is -1 while the unit is intact; afterwards it holds the frame it was
                // destroyed on. A type-0 unit is tested for hits with frame 0 and then frame 1, so
                // both parts of its sprite count.
                if (unit.offsetX == -1) {
                    unit.frame = 0;
                    int hit = findNearby(unit, 3);
                    if (hit != -1) {
                        Sprite other = shots[hit];
                        other.active = false;
                        // velocityX acts as the unit's health. The damage comes from
                        // intTableSixth, indexed by the shot's type, and the shot is consumed.
                        unit.velocityX -= EncodedStrings.intTableSixth[other.hitRight];
                        if (unit.velocityX <= 0) {
                            unit.offsetX = GameCanvas.frameCount;
                        }
                    } else {
                        unit.frame = 1;
                        hit = findNearby(unit, 3);
                        if (hit != -1) {
                            Sprite other = shots[hit];
                            other.active = false;
                            unit.velocityX -= EncodedStrings.intTableSixth[other.hitRight];
                            if (unit.velocityX <= 0) {
                                unit.offsetX = GameCanvas.frameCount;
                            }
                        }
                    }
                }
            } else {
                int hit = findNearby(unit, 3);
                if (unit.hitRight != 4 && hit != -1 && unit.offsetX == -1) {
                    Sprite other = shots[hit];
                    other.active = false;
                    unit.velocityX -= EncodedStrings.intTableSixth[other.hitRight];
                    // hitFlags records the frame of the latest hit and is reset to -1 on any
                    // update without one.
                    unit.hitFlags = GameCanvas.frameCount;
                    if (unit.velocityX <= 0) {
                        unit.offsetX = GameCanvas.frameCount;
                        if (unit.hitRight == 3) {
                            // A destroyed type-3 unit starts with offsetY -4. Each update adds 2
                            // before moving it, so it drifts -2, 0, 2, 4, 6 and then stays capped
                            // at 6.
                            unit.offsetY = -4;
                        }
                    }
                } else {
                    unit.hitFlags = -1;
                }
            }
            // An intact, on-screen type-0 unit with no linked actor spawns one. The two are linked
            // both ways through hitLeft, and hitTop records the spawn frame. Depth is set 999
            // frames ahead, so the actor does not re-think on its own soon.
            if (unit.hitRight == 0 && unit.offsetX == -1 && unit.hitLeft == -1 && unit.left > -unit.getFrameWidth() && unit.left < GameCanvas.screenWidth) {
                unit.frame = 0;
                int px = unit.centerX + unit.getFrameWidth() * 2 / 3;
                int py = unit.getBaseY();
                int shadow = createSprite((short) 0, (byte) randomBelow(2), px, py);
                if (shadow != -1) {
                    Sprite s = actors[shadow];
                    s.select(6);
                    s.play((byte) 0, EncodedStrings.encodedSpawn, EncodedStrings.encodedSpawn.length, true);
                    // Lifts the spawned actor so its bottom sits 2 pixels above the spawn point.
                    s.setCenterY(s.centerY - s.getSpriteHeight() - 2);
                    unit.hitLeft = shadow;
                    s.hitLeft = i;
                    s.hitTop = GameCanvas.frameCount;
                    s.depth = GameCanvas.frameCount + 999;
                }
            }
            if (unit.offsetX == -1) {
                continue;
            }
            if (unit.hitLeft != -1) {
                Sprite shadow = actors[unit.hitLeft];
                // On destruction, the linked actor is removed only if it was spawned less than 20
                // frames ago.
                if (GameCanvas.frameCount - shadow.hitTop < 20) {
                    shadow.active = false;
                }
            }
            if (unit.hitRight == 0) {
                int maxx = 0;
                unit.frame = 0;
                maxx += unit.getFrameWidth();
                unit.frame = 1;
                maxx += unit.getFrameWidth();
                int age = GameCanvas.frameCount - unit.offsetX;
                if (age >= 8 && unit.active) {
                    unit.active = false;
                    continue;
                }
                if (GameCanvas.frameCount - age < 3) {
                    placeSprite(unit.left + randomBelow(maxx), unit.top + randomBelow(unit.getFrameHeight()));
                    continue;
                }
                // At age 4 the unit is hidden and four debris sprites burst at once. At age 8 it
                // is deactivated.
                if (age >= 4 && unit.drawable) {
                    unit.drawable = false;
                    SoundPlayer.stopForState(1);
                    startScroll((byte) 0);
                    for (int j = 0; j < 4; j++) {
                        placeSprite(unit.left + randomBelow(maxx), unit.top + randomBelow(unit.getFrameHeight()));
                    }
                    continue;
                }
                if (age < 8) {
                    placeSprite(unit.left + randomBelow(maxx), unit.top + randomBelow(unit.getFrameHeight()));
                }
                continue;
            }
            if (unit.hitRight == 1) {
                int maxx = 0;
                unit.frame = 0;
                maxx += unit.getFrameWidth();
                unit.frame = 1;
                maxx += unit.getFrameWidth();
                int age = GameCanvas.frameCount - unit.offsetX;
                if (age >= 8 && unit.active) {
                    unit.active = false;
                    continue;
                }
                if (GameCanvas.frameCount - age < 3) {
                    placeSprite(unit.left + randomBelow(maxx), unit.top + randomBelow(unit.getFrameHeight()));
                    continue;
                }
                if (age >= 4 && unit.drawable) {
                    unit.drawable = false;
                    SoundPlayer.stopForState(1);
                    startScroll((byte) 0);
                    for (int j = 0; j < 4; j++) {
                        placeSprite(unit.left + randomBelow(maxx), unit.top + randomBelow(unit.getFrameHeight()));
                    }
                    continue;
                }
                if (age < 8) {
                    placeSprite(unit.left + randomBelow(maxx), unit.top + randomBelow(unit.getFrameHeight()));
                }
                continue;
            }
            if (unit.hitRight == 2) {
                int w = unit.getFrameWidth();
                int hh = unit.getFrameHeight();
                int age = GameCanvas.frameCount - unit.offsetX;
                if (age < 4) {
                    loadSprite(unit.getX() + randomBelow(w / 2), unit.getY() + randomBelow(hh / 2));
                }
                // A type-2 unit is hidden at age 2 and removed at age 5, with the burst on
                // removal.
                if (age >= 2 && unit.drawable) {
                    unit.drawable = false;
                }
                if (age >= 5 && unit.active) {
                    unit.active = false;
                    SoundPlayer.stopForState(1);
                    startScroll((byte) 0);
                    for (int j = 0; j < 4; j++) {
                        loadSprite(unit.getX() + randomBelow(w / 2), unit.getY() + randomBelow(hh / 2));
                    }
                }
                continue;
            }
            if (unit.hitRight == 3) {
                int age = GameCanvas.frameCount - unit.offsetX;
                if (age == 1) {
                    spawnEffect((byte) 0, unit.left, unit.top + unit.getFrameHeight() / 2, true);
                }
                unit.offsetY += 2;
                if (unit.offsetY > 6) {
                    unit.offsetY = 6;
                } else if (age >= 10 && unit.active) {
                    unit.active = false;
                }
                unit.setCenterY(unit.centerY + unit.offsetY);
                unit.setCenterX(unit.centerX + 1);
            }
        }
    }

    private static final void createUnits() {
        units = new Sprite[activeCount];
        for (int i = 0; i < activeCount; i++) {
            // spriteKind must be 0 or 1; otherwise units[i] stays null.
            if (spriteKind == 0) {
                units[i] = new Sprite(31);
            } else if (spriteKind == 1) {
                units[i] = new Sprite(32);
            }
            units[i].drawable = true;
            units[i].offsetX = -1;
            units[i].offsetY = 0;
            units[i].hitFlags = -1;
            units[i].active = true;
            // Tile to pixel by shifting 4 bits, e.g. tile 5 gives 80.
            units[i].setCenterX(unitTileX[i] << 4);
            units[i].setCenterY(unitTileY[i] << 4);
            units[i].hitLeft = -1;
            units[i].hitRight = npcTypes[i];
        }
    }

    private static final void drawScore(Graphics g) {
        if (GameCanvas.spriteBankC.active) {
            int cx = GameCanvas.spriteBankC.centerX;
            int cy = GameCanvas.spriteBankC.centerY;
            int age = GameCanvas.frameCount - GameCanvas.spriteBankC.hitFlags;
            int px = cx;
            // Alternating frameBase between 0 and 10 flashes between two digit sets each frame.
            int frameBase = GameCanvas.frameCount % 2 == 0 ? 10 : 0;
            switch (GameCanvas.spriteBankC.offsetX) {
                default:
                    if (GameCanvas.spriteBankC.offsetX > 0) {
                        int numDigits = 0;
                        // The value is padded to 5 characters and digits are counted from the
                        // first digit. Each digit appears one frame after the one before it.
                        // Example: 250 gives start 2, and the 5 shows from age 3.
                        char[] ch = padNumber("" + GameCanvas.spriteBankC.offsetX, 5, ' ');
                        for (int k = 0; k < 5; k++) {
                            if (Character.isDigit(ch[k])) {
                                numDigits++;
                            }
                        }
                        int start = 5 - numDigits;
                        for (int k = start; k < 5; k++) {
                            if (age > k - start) {
                                int f = ch[k] - 48 + frameBase;
                                GameCanvas.spriteBankC.frame = f;
                                GameCanvas.spriteBankC.setCenterX(px);
                                int idx3 = age - k;
                                // The shake index is clamped at 0. The message lives about 20
                                // frames, so shakeTable needs entries up to that age.
                                if (idx3 < 0) {
                                    idx3 = 0;
                                }
                                GameCanvas.spriteBankC.setCenterY(cy + EncodedStrings.shakeTable[idx3] - age);
                                GameCanvas.spriteBankC.paintWithOffset(g);
                                px += GameCanvas.spriteBankC.getFrameWidth();
                                // A digit 1 in either set is followed by one extra pixel.
                                if (f == 1 || f == 11) {
                                    px++;
                                }
                            }
                        }
                    }
                    // Restores the anchor moved while drawing the digits.
                    GameCanvas.spriteBankC.setCenterX(cx);
                    GameCanvas.spriteBankC.setCenterY(cy);
                    break;
            }
        }
    }

    private static final void showMessage(int value, int x, int y) {
        // The shown value is also added to score.
        score += value;
        GameCanvas.spriteBankC.active = true;
        GameCanvas.spriteBankC.hitFlags = GameCanvas.frameCount;
        GameCanvas.spriteBankC.offsetX = value;
        // Keeps the text inside the screen horizontally, then converts it to world coordinates.
        if (x < 0) {
            x = 0;
        } else if (x + GameCanvas.measureText("" + value) > GameCanvas.screenWidth) {
            x = GameCanvas.screenWidth - GameCanvas.measureText("" + value);
        }
        GameCanvas.spriteBankC.setCenterX(x + GameCanvas.stageIndex);
        GameCanvas.spriteBankC.setCenterY(y + GameCanvas.pageIndex);
    }

    private static final void updateMessage() {
        if (GameCanvas.spriteBankC.active) {
            // The message stays active while frameCount is at most 20 past its start.
            if (GameCanvas.frameCount > GameCanvas.spriteBankC.hitFlags + 20) {
                GameCanvas.spriteBankC.active = false;
            } else {
                GameCanvas.spriteBankC.setCenterX(GameCanvas.spriteBankC.centerX);
                GameCanvas.spriteBankC.setCenterY(GameCanvas.spriteBankC.centerY);
            }
        }
    }

    /**
     * Activates at most one wave per call. It fires when the camera's horizontal centre reaches
     * the wave's tile column (times 16) and the wave's type equals lastPosition. Any exception,
     * such as a currentLevel past the tables, is swallowed and no wave activates.
     */
    private static final void activateWave() {
        try {
            for (int w = 0; w < GameCanvas.waveCounts[currentLevel]; w++) {
                int sum = 0;
                if (wavePending[w] && GameCanvas.stageIndex + GameCanvas.screenWidth / 2 >= GameCanvas.waveSpawnTimes[currentLevel][w] << 4 && GameCanvas.waveEnemyTypes[currentLevel][w] == lastPosition) {
                    // Sums the enemy counts of the finished waves before the first still-pending
                    // one; setting k to waveCounts ends the loop there. Example: waves 0 and 1 are
                    // done with 3 and 2 enemies, so wave 2 reads spawn rows starting at 5. This
                    // only holds if waves are finished in index order.
                    for (int k = 0; k < GameCanvas.waveCounts[currentLevel]; k++) {
                        if (!wavePending[k]) {
                            sum += GameCanvas.waveEnemyCounts[currentLevel][k];
                        } else {
                            k = GameCanvas.waveCounts[currentLevel];
                        }
                    }
                    int end = sum + GameCanvas.waveEnemyCounts[currentLevel][w];
                    for (int i = sum; i < end; i++) {
                        // -999 and 999 place the spawn on the near or far screen edge
                        int mx = GameCanvas.waveSpawnX[currentLevel][i];
                        if (mx == -999) {
                            mx = GameCanvas.stageIndex;
                        } else if (mx == 999) {
                            mx = GameCanvas.stageIndex + GameCanvas.screenWidth;
                        } else {
                            mx = mx << 4;
                        }
                        int my = GameCanvas.waveSpawnY[currentLevel][i];
                        if (my == -999) {
                            my = GameCanvas.pageIndex;
                        } else if (my == 999) {
                            // 999 puts the spawn colCount tiles below pageIndex, e.g. colCount 10
                            // gives pageIndex + 160.
                            my = GameCanvas.pageIndex + (colCount << 4);
                        } else {
                            my = my << 4;
                        }
                        int obj = createSprite((short) GameCanvas.waveDelays[currentLevel][i], GameCanvas.waveFlags[currentLevel][i], mx, my);
                        if (obj != -1) {
                            // Tags the actor with its wave index.
                            actors[obj].layer = w;
                        }
                        lastSelected = (GameCanvas.waveSpawnTimes[currentLevel][w] << 4) + GameCanvas.screenWidth / 2;
                        // -1 is never stored here; a computed -1 becomes -2.
                        if (lastSelected == -1) {
                            lastSelected = -2;
                        }
                    }
                    wavePending[w] = false;
                    return;
                }
            }
        } catch (Throwable e) {
            // ignore
        }
    }
}
