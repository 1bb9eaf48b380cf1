import java.util.Random;
import javax.microedition.lcdui.Image;

/**
 * All state here is static and shared across the game. Each update method drives one entry of
 * actors by index and switches on its state number. Timing comes from differences against
 * GameCanvas.frameCount. Every update first looks for a hit from bullets via findNearest and
 * assignTarget, and switches to its death state once health is 0 or less.
 */
public final class GameScreen {
    private static final Random random = new Random();
    private static int bottomLimit;
    private static byte phaseCounter;
    private static int maxUnits;
    private static int stateCount;
    private static int total;
    private static int rollCount;
    private static int shakeAmount;
    public static Image backBuffer;
    private static int counterValue;
    private static int limitValue;
    public static Image[] bufferImages;
    public static Image bufferImage;
    private static int clipIndex;
    private static int colorIndex;
    private static byte[] levelData;
    private static byte mode;
    private static int[] zValues;
    private static short[] offsets;
    private static boolean[] flagTable;
    private static int[] animTimers;
    private static int[] itemY;
    private static boolean[] facingLeft;
    private static int activeCount;
    private static short[] npcTypes;
    private static int[] baseYs;
    private static int[] baseXs;
    private static Sprite player;
    private static Sprite[] bullets;
    private static Sprite[] enemies;
    private static Sprite[] actors;
    private static int kills;
    private static int elapsed;
    private static int chaseTimer;
    private static int cycleCount;
    private static int stageProgress;
    private static int eventTimer;
    private static byte powerLevel;
    private static int lastId;
    private static boolean paused;
    private static byte animPhase;
    private static int lastPosition;
    private static byte activeEnemies;
    private static boolean isScrolling;

    private static final void faceLeft(final int index) {
        final Sprite unit = actors[index];
        // When boundary is not -1 the unit stops 3 pixels from the left edge. Blocked or stopped,
        // it switches to state 2 and calls refreshState.
        if (!canMove(unit, false) || (unit.boundary != -1 && (unit.boundary == -1 || unit.x <= 3))) {
            unit.state = 2;
            refreshState(index);
            return;
        }
        unit.facingRight = false;
        // In state 4 it moves 4 pixels per frame with encodedBlock1; otherwise 3 pixels with
        // stepFrames. x and posX always change by the same amount.
        if (unit.state == 4) {
            unit.play((byte) 4, GameData.encodedBlock1, GameData.encodedBlock1.length, true);
            unit.x -= 4;
            unit.posX -= 4;
        }
        else {
            unit.play((byte) 0, GameData.stepFrames, GameData.stepFrames.length, true);
            unit.x -= 3;
            unit.posX -= 3;
        }
    }

    private static final void faceRight(final int index) {
        final Sprite unit = actors[index];
        // Mirror of faceLeft: with a boundary it stops 3 pixels short of the right edge, then
        // switches to state 1.
        if (!canMove(unit, true) || (unit.boundary != -1 && (unit.boundary == -1 || unit.x >= GameCanvas.screenWidth - (unit.getFrameWidth() + 3)))) {
            unit.state = 1;
            refreshState(index);
            return;
        }
        unit.facingRight = true;
        if (unit.state == 4) {
            unit.play((byte) 4, GameData.encodedBlock1, GameData.encodedBlock1.length, true);
            unit.x += 4;
            unit.posX += 4;
        }
        else {
            unit.play((byte) 0, GameData.stepFrames, GameData.stepFrames.length, true);
            unit.x += 3;
            unit.posX += 3;
        }
    }

    private static final void walkLeft(final int index) {
        final Sprite unit = actors[index];
        boolean pit = true;
        if (!isFree(unit.x - 3, unit.getBottom())) {
            pit = false;
        }
        // The unit stops when the point 3 pixels ahead at its bottom is not free while its centre
        // bottom is below bottomLimit, or at the edge when boundary is not -1. It then shows frame
        // 3 in state 0 and resumes two frames later.
        if (!canMove(unit, false) || (!pit && unit.getCenterBottom() < bottomLimit) || (unit.boundary != -1 && (unit.boundary == -1 || unit.x <= 0))) {
            unit.animation = -1;
            unit.frame = 3;
            unit.state = 0;
            unit.resumeTime = GameCanvas.frameCount + 2;
            updateFacing(index);
            return;
        }
        unit.facingRight = false;
        unit.play((byte) 0, GameData.stepFrames, GameData.stepFrames.length, true);
        unit.x -= 3;
        unit.posX -= 3;
    }

    private static final void walkRight(final int index) {
        final Sprite unit = actors[index];
        boolean pit = true;
        if (!isFree(unit.x + unit.getFrameWidth() + 3, unit.getBottom())) {
            pit = false;
        }
        if (!canMove(unit, true) || (!pit && unit.getCenterBottom() < bottomLimit) || (unit.boundary != -1 && (unit.boundary == -1 || unit.x >= GameCanvas.screenWidth - unit.getFrameWidth()))) {
            unit.animation = -1;
            unit.frame = 3;
            unit.state = 0;
            unit.resumeTime = GameCanvas.frameCount + 2;
            updateFacing(index);
            return;
        }
        unit.facingRight = true;
        unit.play((byte) 0, GameData.stepFrames, GameData.stepFrames.length, true);
        unit.x += 3;
        unit.posX += 3;
    }

    private static final void updateAi(final int index) {
        // This is the phase within a 30-frame cycle. The shots at the end go out on phases 0, 5
        // and 10, so three per cycle.
        final int frameCount = GameCanvas.frameCount % 30;
        final Sprite unit = actors[index];
        if (unit.state != 3) {
            final int targetIndex = findNearest(unit, 1);
            if (targetIndex != -1) {
                final Sprite target2 = bullets[targetIndex];
                assignTarget(index, GameData.intTableSixth[target2.type]);
                // The stateTime == -1 test records the start of the death only once. This also
                // sets the shared paused flag.
                if (unit.health <= 0 && unit.stateTime == -1) {
                    unit.state = 3;
                    paused = true;
                    unit.stateTime = GameCanvas.frameCount;
                }
            }
        }
        switch (unit.state) {
            case 0: {
                // The unit first settles vertically between two thirds of lastId and lastId; for
                // example, lastId 90 gives 60 to 90. It then lines up with the player horizontally
                // and holds in state 1.
                if (unit.y < (lastId + lastId) / 3) {
                    unit.setPosY(unit.posY + 2);
                    break;
                }
                if (unit.y > lastId) {
                    unit.setPosY(unit.posY - 2);
                    break;
                }
                if (unit.x + player.getFrameWidth() < player.x) {
                    unit.setPosX(unit.posX + 2);
                    break;
                }
                if (unit.x > player.x) {
                    unit.setPosX(unit.posX - 2);
                    break;
                }
                unit.state = 1;
                break;
            }
            case 1: {
                if (unit.x + player.getFrameWidth() < player.x || unit.x > player.x) {
                    // Chasing starts only after a four-frame delay.
                    unit.timer = GameCanvas.frameCount + 4;
                    unit.state = 2;
                }
                if (frameCount == 0) {
                    unit.firing = true;
                }
                break;
            }
            case 2: {
                if (GameCanvas.frameCount > unit.timer) {
                    if (unit.x + unit.getFrameWidth() / 3 < player.x) {
                        unit.setPosX(unit.posX + 2);
                        if (unit.posY > 0) {
                            unit.setPosY(unit.posY - 1);
                        }
                        break;
                    }
                    else if (unit.x > player.x) {
                        unit.posX -= 2;
                        unit.setPosY(unit.posY + 1);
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
                // Death timeline in frames since stateTime: effect 5 through frame 8, effect 0
                // through 13, both through 17, five loadSprite calls per frame at 18 and 19, and
                // deactivation from 28.
                final int counter = GameCanvas.frameCount - unit.stateTime;
                unit.setPosX(unit.posX - 1);
                unit.setPosY(unit.posY + 2);
                if (counter < 9) {
                    emitEffect((byte)5, unit.x + randomInt(unit.getFrameWidth() / 2), unit.y + randomInt(unit.getFrameHeight() / 2), false);
                }
                else if (counter < 14) {
                    emitEffect((byte)0, unit.x + randomInt(unit.getFrameWidth() / 2), unit.y + randomInt(unit.getFrameHeight() / 2), false);
                }
                else if (counter < 18) {
                    emitEffect((byte)0, unit.x + randomInt(unit.getFrameWidth() / 2), unit.y + randomInt(unit.getFrameHeight() / 2), false);
                    emitEffect((byte)5, unit.x + randomInt(unit.getFrameWidth() / 2), unit.y + randomInt(unit.getFrameHeight() / 2), false);
                }
                else if (counter < 20) {
                    for (int i = 0; i < 5; ++i) {
                        loadSprite(unit.x + randomInt(unit.getFrameWidth()), unit.y + randomInt(unit.getFrameHeight()));
                    }
                }
                else if (counter >= 28 && unit.active) {
                    unit.active = false;
                }
                // rewardPending makes the kill award and the sound stop happen once, although this
                // runs every frame from 18 on.
                if (counter >= 18 && unit.rewardPending) {
                    SoundPlayer.stopForState(1);
                    awardKill((byte)0);
                    unit.rewardPending = false;
                }
                break;
            }
        }
        // The three shots spread out: phase 0 is centred, phase 5 is shifted right by
        // speedFor(10), and phase 10 is shifted left by the same amount.
        if (unit.state != 3 && (frameCount == 0 || frameCount == 5 || frameCount == 10)) {
            int offset = 0;
            if (frameCount == 10) {
                offset = -speedFor(10);
            }
            else if (frameCount == 5) {
                offset = speedFor(10);
            }
            final int bulletIndex = spawnProjectile(8, unit.x + unit.getFrameWidth() / 3 + offset, unit.y + unit.getFrameHeight() / 2, 0, 500, false);
            final Sprite bullet2 = bullets[bulletIndex];
            // Every shot spawned here gets health 8.
            bullet2.health = 8;
            emitEffect((byte)5, bullet2.x + bullet2.getFrameWidth() / 3, bullet2.y + bullet2.getFrameHeight() / 3, true);
        }
    }

    private static final void updateIdle(final int index) {
        final Sprite unit = actors[index];
        if (unit.state != 3) {
            final int targetIndex = findNearest(unit, 1);
            if (targetIndex != -1) {
                final Sprite target2 = bullets[targetIndex];
                assignTarget(index, GameData.intTableSixth[target2.type]);
                if (unit.health <= 0 && unit.stateTime == -1) {
                    unit.state = 3;
                    unit.stateTime = GameCanvas.frameCount;
                }
            }
        }
        // An attack can start on every 20th frame with a 50% chance, only while patrolling and
        // with no attack running (timer -1). The distance test is signed, so it always passes when
        // the unit's centre is left of the player's. It blocks only units more than two thirds of
        // a screen to the right.
        if (unit.timer == -1 && GameCanvas.frameCount % 20 == 0 && randomInt(100) < 50 && (unit.state == 0 || unit.state == 1) && unit.x + unit.getFrameWidth() / 2 - (player.x + player.getFrameWidth() / 2) < (GameCanvas.screenWidth + GameCanvas.screenWidth) / 3) {
            unit.state = 5;
            unit.timer = GameCanvas.frameCount;
        }
        switch (unit.state) {
            case 0: {
                unit.setPosX(unit.posX - 2);
                if (unit.x <= 0) {
                    unit.state = 1;
                    break;
                }
                break;
            }
            case 1: {
                unit.setPosX(unit.posX + 2);
                if (unit.x + unit.getFrameWidth() >= GameCanvas.screenWidth) {
                    unit.state = 0;
                    break;
                }
                break;
            }
            case 2: {
                break;
            }
            case 3: {
                final int frameCount = unit.stateTime;
                if (!unit.facingRight) {
                    unit.setPosX(unit.posX - 1);
                }
                else {
                    unit.setPosX(unit.posX + 1);
                }
                unit.setPosY(unit.posY + 2);
                // Death timeline: effect 5 for 7 frames, effect 0 until 10, and two loadSprite
                // calls per frame until 14. After that come the award, deactivation and a final
                // five loadSprite calls.
                if (GameCanvas.frameCount - frameCount < 7) {
                    emitEffect((byte)5, unit.x + randomInt(unit.getFrameWidth() / 2), unit.y + randomInt(unit.getFrameHeight() / 2), true);
                    break;
                }
                if (GameCanvas.frameCount - frameCount < 10) {
                    emitEffect((byte)0, unit.x + randomInt(unit.getFrameWidth() / 2), unit.y + randomInt(unit.getFrameHeight() / 2), true);
                    break;
                }
                if (GameCanvas.frameCount - frameCount < 14) {
                    for (int i = 0; i < 2; ++i) {
                        loadSprite(unit.x + randomInt(unit.getFrameWidth()), unit.y + randomInt(unit.getFrameHeight()));
                    }
                    break;
                }
                awardKill((byte)2);
                unit.active = false;
                SoundPlayer.stopForState(1);
                for (int i = 0; i < 5; ++i) {
                    loadSprite(unit.x + randomInt(unit.getFrameWidth()), unit.y + randomInt(unit.getFrameHeight()));
                }
                break;
            }
            case 4: {
                // The unit heads toward the wider side of the screen: from the left third it goes
                // right, otherwise left.
                if (unit.x < GameCanvas.screenWidth / 3) {
                    unit.state = 1;
                    break;
                }
                unit.state = 0;
                break;
            }
            case 5: {
                final int counter = GameCanvas.frameCount - unit.timer;
                // Three aimed shots go out at 10, 13 and 16 frames into the attack. After 17,
                // timer returns to -1 and patrol resumes in a random direction.
                if (counter == 10 || counter == 13 || counter == 16) {
                    int xSpeed = player.x + player.getFrameWidth() / 2 - (unit.x + unit.getFrameWidth() / 2);
                    int ySpeed = player.y + player.getFrameHeight() / 2 - (unit.y + unit.getFrameHeight() / 2);
                    final int magnitude = Math.abs(xSpeed) + Math.abs(ySpeed);
                    // The aim vector is scaled so that |x| + |y| is about 333; its length is not
                    // normalized. Example: dx 30 and dy -10 give magnitude 40, so xSpeed is
                    // 30*1000/3/40 = 250 and ySpeed is -83.
                    xSpeed = xSpeed * 1000 / 3 / magnitude;
                    ySpeed = ySpeed * 1000 / 3 / magnitude;
                    spawnProjectile(9, unit.x + unit.getFrameWidth() / 2, unit.y + unit.getFrameHeight(), xSpeed, ySpeed, false);
                }
                if (counter > 17) {
                    unit.timer = -1;
                    if (randomInt(100) < 50) {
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

    private static final void updateAttack(final int index) {
        final Sprite unit = actors[index];
        if (unit.state != 6) {
            final int targetIndex = findNearest(unit, 1);
            if (targetIndex != -1) {
                final Sprite target2 = bullets[targetIndex];
                assignTarget(index, GameData.intTableSixth[target2.type]);
                if (unit.health <= 0) {
                    unit.state = 6;
                    unit.stateTime = GameCanvas.frameCount;
                }
            }
        }
        final int xDistance = Math.abs(player.x - unit.x);
        final int yDistance = player.y - unit.y;
        final int randy = randomInt(100);
        boolean flag = false;
        switch (unit.state) {
            case 0: {
                updateFacing(index);
                unit.diving = true;
                // Each frame: 15% dive to screenHeight - 80, 15% climb to y 48, 10% move to y 64
                // from either side and then sweep right; otherwise stay in state 0. stateTime
                // holds the state to enter once the target height is passed.
                if (randy < 15) {
                    unit.state = 2;
                    unit.timer = GameCanvas.screenHeight - 80;
                    unit.stateTime = 0;
                }
                else if (randy < 30) {
                    unit.state = 1;
                    unit.timer = 48;
                    unit.stateTime = 0;
                }
                else if (randy < 40) {
                    unit.timer = 64;
                    unit.stateTime = 3;
                    if (unit.y < unit.timer) {
                        unit.state = 2;
                    }
                    else {
                        unit.state = 1;
                    }
                }
                // The unit fires only when the player is below and near the 45-degree diagonal,
                // matching the (±333, 333) shot at the end. For example, xDistance 50 needs a
                // yDistance from 35 to 65. Shots are also at least six frames apart.
                if (GameCanvas.frameCount - unit.lastShotTime > 5 && yDistance > xDistance - 16 && yDistance < xDistance + 16) {
                    flag = true;
                }
                break;
            }
            case 1: {
                // stateTime 3 marks the path that ends in the rightward sweep, so the unit faces
                // right instead of toward the player.
                if (unit.stateTime == 3) {
                    unit.facingRight = true;
                }
                else {
                    updateFacing(index);
                }
                unit.diving = false;
                if (unit.y < unit.timer) {
                    unit.state = (byte)unit.stateTime;
                }
                else {
                    unit.setPosY(unit.posY - 2);
                    if (unit.facingRight) {
                        unit.setPosX(unit.posX + 1);
                    }
                    else {
                        unit.setPosX(unit.posX - 1);
                    }
                }
                if (GameCanvas.frameCount - unit.lastShotTime > 5 && yDistance > xDistance - 16 && yDistance < xDistance + 16) {
                    flag = true;
                    break;
                }
                break;
            }
            case 2: {
                if (unit.stateTime == 3) {
                    unit.facingRight = true;
                }
                else {
                    updateFacing(index);
                }
                unit.diving = true;
                if (unit.y > unit.timer) {
                    unit.state = (byte)unit.stateTime;
                }
                if (GameCanvas.frameCount - unit.lastShotTime > 5 && yDistance > xDistance - 16 && yDistance < xDistance + 16) {
                    flag = true;
                    break;
                }
                break;
            }
            case 3: {
                unit.facingRight = true;
                unit.setPosX(unit.posX + 3);
                // The sweep runs right to the screen edge, then left until fully off-screen, rises
                // 32 pixels, goes right to mid-screen and returns to state 0. States 3 to 5 fire
                // every six frames without the diagonal check.
                if (unit.x > GameCanvas.screenWidth - unit.getFrameWidth()) {
                    unit.state = 4;
                    unit.diving = false;
                }
                if (GameCanvas.frameCount - unit.lastShotTime > 5) {
                    flag = true;
                    break;
                }
                break;
            }
            case 4: {
                unit.facingRight = false;
                if (unit.x + unit.getSpriteWidth() > 0) {
                    unit.setPosX(unit.posX - 3);
                    unit.diving = false;
                }
                else {
                    unit.state = 5;
                    unit.setPosY(unit.posY - 32);
                }
                if (GameCanvas.frameCount - unit.lastShotTime > 5) {
                    flag = true;
                    break;
                }
                break;
            }
            case 5: {
                unit.facingRight = true;
                if (unit.x < GameCanvas.screenWidth / 2) {
                    unit.setPosX(unit.posX + 3);
                    unit.diving = false;
                }
                else {
                    unit.state = 0;
                }
                if (GameCanvas.frameCount - unit.lastShotTime > 5) {
                    flag = true;
                    break;
                }
                break;
            }
            case 6: {
                // Same timeline as the other deaths without the opening effect-5 phase; the award
                // here is type 1.
                final int counter = GameCanvas.frameCount - unit.stateTime;
                unit.setPosY(unit.posY + 2);
                if (counter < 14) {
                    emitEffect((byte)0, unit.x + randomInt(unit.getFrameWidth() / 2), unit.y + randomInt(unit.getFrameHeight() / 2), false);
                }
                else if (counter < 18) {
                    emitEffect((byte)0, unit.x + randomInt(unit.getFrameWidth() / 2), unit.y + randomInt(unit.getFrameHeight() / 2), false);
                }
                else if (counter < 20) {
                    for (int i = 0; i < 5; ++i) {
                        loadSprite(unit.x + randomInt(unit.getFrameWidth()), unit.y + randomInt(unit.getFrameHeight()));
                    }
                }
                else if (counter >= 28 && unit.active) {
                    unit.active = false;
                }
                if (counter >= 18 && unit.rewardPending) {
                    awardKill((byte)1);
                    unit.rewardPending = false;
                    SoundPlayer.stopForState(1);
                }
                break;
            }
        }
        if (flag) {
            int xOffset = unit.x;
            // The shot leaves from three quarters down the unit, on its facing side.
            final int yOffset = unit.y + unit.getFrameHeight() * 3 / 4;
            int xSpeed = -333;
            if (unit.facingRight) {
                xOffset += unit.getFrameWidth();
                xSpeed = 333;
            }
            spawnProjectile(12, xOffset, yOffset, xSpeed, 333, false);
            unit.lastShotTime = GameCanvas.frameCount;
        }
        unit.nextFrame();
    }

    private static final void updateBonus(final int index) {
        final Sprite unit = actors[index];
        if (unit.state != 4) {
            final int targetIndex = findNearest(unit, 1);
            if (targetIndex != -1) {
                final Sprite target2 = bullets[targetIndex];
                assignTarget(index, GameData.intTableSixth[target2.type]);
                if (unit.health <= 0) {
                    unit.state = 4;
                    unit.stateTime = GameCanvas.frameCount;
                }
            }
        }
        switch (unit.state) {
            case 0: {
                if (unit.timer == 0) {
                    // lastPosition is shared by every unit using this update. It is 0 when no wave
                    // is running; otherwise it holds the frame the wave began. Only a unit with
                    // timer 0 can start a wave, with a 2% chance per frame.
                    if (lastPosition == 0 && randomInt(100) < 2) {
                        lastPosition = GameCanvas.frameCount;
                        unit.state = 2;
                        unit.play((byte)0, GameData.alternateFrames, GameData.alternateFrames.length, false);
                        unit.stateTime = lastPosition;
                    }
                    break;
                }
                if (lastPosition != 0) {
                    unit.state = 1;
                    // The other units follow in turn, timer*5 frames after the start. For example,
                    // a start at 100 with timer 3 fires after frame 115.
                    unit.stateTime = lastPosition + unit.timer * 5;
                }
                break;
            }
            case 1: {
                if (GameCanvas.frameCount > unit.stateTime) {
                    unit.state = 2;
                    unit.play((byte)0, GameData.alternateFrames, GameData.alternateFrames.length, false);
                    // If the unit's centre is over the player's frame when it goes off, it calls
                    // startScroll(5).
                    final int offset = unit.x + unit.getFrameWidth() / 2;
                    if (offset > player.x && offset < player.x + player.getFrameWidth()) {
                        startScroll(5);
                    }
                }
                break;
            }
            case 2: {
                // State 2 lasts five frames past stateTime. For the starting unit stateTime is the
                // wave start; for the others it is their scheduled frame.
                if (GameCanvas.frameCount > unit.stateTime + 5) {
                    unit.state = 3;
                    unit.stateTime = -1;
                    break;
                }
                break;
            }
            case 3: {
                // The unit with timer 4 ends the wave by clearing lastPosition. That sends every
                // other unit waiting in state 3 back to state 0.
                if (unit.timer == 4) {
                    lastPosition = 0;
                    unit.state = 0;
                    break;
                }
                if (lastPosition == 0) {
                    unit.state = 0;
                    break;
                }
                break;
            }
            case 4: {
                final int counter = GameCanvas.frameCount - unit.stateTime;
                if (counter < 2) {
                    emitEffect((byte)0, unit.getDrawX() + randomInt(unit.getFrameWidth() / 2), unit.getDrawY() + randomInt(unit.getFrameHeight() / 2), true);
                    break;
                }
                if (counter > 3) {
                    unit.active = false;
                    break;
                }
                break;
            }
        }
        unit.nextFrame();
    }

    private static final void updateFlash(final int index) {
        final Sprite unit = actors[index];
        if (unit.state != 2) {
            final int targetIndex = findNearest(unit, 1);
            if (targetIndex != -1) {
                final Sprite target2 = bullets[targetIndex];
                assignTarget(index, GameData.intTableSixth[target2.type]);
                if (unit.health <= 0) {
                    unit.state = 2;
                    unit.stateTime = GameCanvas.frameCount;
                }
            }
        }
        switch (unit.state) {
            case 0: {
                // There is a 10% chance per frame to start a shot.
                if (randomInt(100) < 10) {
                    unit.state = 1;
                    unit.stateTime = GameCanvas.frameCount + 2;
                    unit.frame = 2;
                    unit.lastShotTime = -1;
                    break;
                }
                break;
            }
            case 1: {
                // lastShotTime -1 means the shot has not fired yet. After firing it holds the
                // frame, five later, when the unit returns to state 0 with frame 1.
                if (unit.lastShotTime == -1) {
                    spawnProjectile(28, unit.getDrawX() + unit.getFrameWidth() / 2, unit.getDrawY(), 0, 500, false);
                    unit.lastShotTime = GameCanvas.frameCount + 5;
                    break;
                }
                if (GameCanvas.frameCount > unit.lastShotTime) {
                    unit.state = 0;
                    unit.frame = 1;
                    unit.lastShotTime = -1;
                    break;
                }
                break;
            }
            case 2: {
                final int counter = GameCanvas.frameCount - unit.stateTime;
                // Short death: effects on the first two frames, and inactive after the third.
                if (counter < 2) {
                    emitEffect((byte)0, unit.getDrawX() + randomInt(unit.getFrameWidth() / 2), unit.getDrawY() + randomInt(unit.getFrameHeight() / 2), true);
                    break;
                }
                if (counter > 3) {
                    unit.active = false;
                    break;
                }
                break;
            }
        }
        unit.nextFrame();
    }

    private static final void updateFall(final int index) {
        final Sprite unit = actors[index];
        if (unit.state != 3) {
            final int targetIndex = findNearest(unit, 1);
            if (targetIndex != -1) {
                final Sprite target2 = bullets[targetIndex];
                assignTarget(index, GameData.intTableSixth[target2.type]);
                if (unit.health <= 0) {
                    // The count drops once per death, because the state-3 check above stops this
                    // branch from running again for the same unit.
                    --activeEnemies;
                    unit.state = 3;
                    unit.stateTime = GameCanvas.frameCount;
                    unit.rewardPending = false;
                }
            }
        }
        int speed = 0;
        if (activeEnemies > 0) {
            // While any survive, each unit past its cooldown has a 10% chance per frame to fire
            // and then waits five frames.
            if (GameCanvas.frameCount > unit.lastShotTime) {
                final int shootRand = randomInt(100);
                if (shootRand < 10) {
                    spawnProjectile(29, unit.getDrawX() + unit.getFrameWidth() / 2, unit.getDrawY(), 0, 500, false);
                    unit.lastShotTime = GameCanvas.frameCount + 5;
                }
            }
            // The survivors share ten pixels by integer division: three left move 3 pixels per
            // frame, four move 2, one moves 10. The activeEnemies > 0 guard keeps this from
            // dividing by zero.
            speed = 10 / activeEnemies;
        }
        switch (unit.state) {
            case 0: {
                // The unit waits until stageIndex plus the player's x reaches 560.
                if (GameCanvas.stageIndex + player.x >= 560) {
                    unit.state = 1;
                    // isScrolling is shared, so units in states 1 and 2 turn together. The first
                    // to reach the left edge clears it and all move right. The first to reach the
                    // right edge sets it and all move left.
                    isScrolling = true;
                    break;
                }
                break;
            }
            case 1: {
                if (isScrolling) {
                    unit.setX(unit.x - speed);
                    if (unit.x <= 0) {
                        isScrolling = false;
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
                if (isScrolling) {
                    unit.state = 1;
                    break;
                }
                if (unit.x + speed + unit.getFrameWidth() >= GameCanvas.screenWidth) {
                    isScrolling = true;
                    unit.state = 1;
                    break;
                }
                unit.setX(unit.x + speed);
                break;
            }
            case 3: {
                final int counter = GameCanvas.frameCount - unit.stateTime;
                if (counter < 2) {
                    emitEffect((byte)0, unit.getDrawX() + randomInt(unit.getFrameWidth() / 2), unit.getDrawY() + randomInt(unit.getFrameHeight() / 2), true);
                    break;
                }
                if (counter > 3) {
                    unit.active = false;
                    break;
                }
                break;
            }
        }
        unit.nextFrame();
    }

}
