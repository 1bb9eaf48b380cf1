import javax.microedition.lcdui.Graphics;

public final class GameScreen
{

    /**
     * Clears the link between a type-0 actor and the block it holds in hitLeft, so the block is
     * not left pointing at a freed slot. The block's back-link is cleared only while that block is
     * still active.
     */
    private static final void deactivate(int id)
    {
        Actor b = actors[id];
        if(b.ord == 0 && b.hitLeft != -1)
        {
            Actor b2 = blocks[b.hitLeft];
            if(b2.active)
                b2.hitLeft = -1;
        }
        b.active = false;
    }

    /**
     * Returns the pool slot used, or -1 when all 25 slots are busy, the type has no case, or a
     * type-21 request is only being recorded. On -1 no slot is activated.
     */
    private static final int spawnActor(short type, byte pj_state, int __x, int __y)
    {
        int index = -1;
        int j = 25;
        // take the highest free slot of the actor pool
        while(j != 0)
        {
            if(!actors[--j].active)
            {
                index = j;
                break;
            }
        }
        if(index != -1)
        {
            Actor b = actors[index];
            // Every link and timer field is reset to -1 here, because slots are reused and would
            // otherwise keep values from their previous actor.
            b.parentIndex = -1;
            b.velocity = GameData.velocityTable[type];
            b.currentFrameM = 0;
            b.initialState = 0;
            b.hitLeft = -1;
            b.timer_vehicule = -1;
            b.currentAnimation = -1;
            b.targetIndex = -1;
            b.offsetX = -1;
            b.linkIndex = -1;
            switch(type)
            {
            case 0:
                b.currentFrameM = 3;
                b.select(6);
                b.stopped = true;
                b.number_state = pj_state;
                if(pj_state == 1 || pj_state == 3)
                    b.source_id = 0;
                if(pj_state == 0)
                    b.source_id = 0;
                if(pj_state == 2)
                    b.source_id = 0;
                b.animationSpeed = GameCanvas.frameCount + 1;
                break;

            case 1:
                b.select(7);
                b.stopped = false;
                b.hitRight = -1;
                b.initialState = 0;
                b.setTopY(GameCanvas.screenHeight - 3);
                b.source_id = 0;
                break;

            case 2:
                b.select(8);
                b.stopped = true;
                b.source_id = 0;
                b.anim((byte) 0, GameData.encodedBlock7, GameData.encodedBlock7.length, true);
                b.number_state = pj_state;
                break;

            case 3:
                b.select(9);
                b.currentFrameM = 0;
                // lastId keeps the frame height of sprite set 9 as it is right after select,
                // before the position is set.
                lastId = b.getFrameHeight();
                b.source_id = 0;
                b.hp = false;
                b.stopped = false;
                break;

            case 4:
                b.select(24);
                b.source_id = 0;
                b.hp = false;
                b.stopped = false;
                break;

            case 5:
                b.select(11);
                b.source_id = 0;
                b.currentFrameM = 0;
                b.stopped = true;
                break;

            case 6:
                b.select(13);
                b.source_id = 0;
                b.currentFrameM = 0;
                b.stopped = true;
                break;

            case 7:
                b.select(12);
                b.source_id = 0;
                b.currentFrameM = 0;
                b.stopped = true;
                break;

            case 8:
                b.select(27);
                b.source_id = 0;
                b.currentFrameM = 0;
                b.stopped = false;
                break;

            case 9:
                b.select(28);
                b.source_id = 0;
                b.currentFrameM = 0;
                b.stopped = false;
                break;

            case 18:
                b.select(30);
                b.source_id = 0;
                b.currentFrameM = 3;
                b.offsetX = moveSet;
                b.stopped = false;
                // Type-18 actors are laid out in a row 22 px apart, centred in each cell: the
                // first goes to x = 576 + 11 = 587, the second to 609. The spawn counter is a byte
                // and is only reset by initLevel.
                __x = 576 + 22 / 2 + moveSet * 22;
                __y = 256;
                moveSet++;
                break;

            case 19:
                b.select(30);
                b.source_id = 0;
                b.currentFrameM = 1;
                b.offsetX = spawnedB;
                b.stopped = false;
                // The cells are 37 px wide and 37 / 2 rounds down to 18, so the first type-19
                // actor sits at x = 594 and the next at 631.
                __x = 576 + 37 / 2 + spawnedB * 37;
                __y = 235;
                spawnedB++;
                break;

            case 20:
                b.select(30);
                b.source_id = 0;
                b.currentFrameM = 0;
                b.offsetX = spawnedC;
                b.stopped = false;
                b.hitRight = 0;
                // The cells are 28 px wide, so the first type-20 actor sits at x = 560 + 14 = 574.
                __x = 560 + 28 / 2 + spawnedC * 28;
                __y = 283;
                spawnedC++;
                break;

            case 21:
                // the first request is only recorded, the second one spawns
                if(!extraLifeGiven)
                {
                    extraLifeGiven = true;
                    return -1;
                }
                b.select(30);
                b.source_id = 0;
                b.currentFrameM = 1;
                b.offsetX = 81;
                b.stopped = false;
                b.hitRight = 0;
                __x = 624;
                __y = 208;
                break;

            default:
                return -1;
            }
            // ord is written only after the switch, so a default or type-21 early return leaves
            // the slot's old ord and active flag as they were.
            b.ord = type;
            b.currentFrameAnimation = 0;
            b.active = true;
            b.setPositionX(__x);
            b.mirrored = false;
            b.setPositionY(__y);
            b.currentFrameM = 0;
            b.drawable = true;
        }
        return index;
    }

    /**
     * Slots are walked from 24 down to 0, so lower slots are painted later and end up on top.
     */
    private static final void paintActors(Graphics g)
    {
        int j = 25;
        while(j != 0)
        {
            Actor b = actors[--j];
            if(!b.active)
                continue;
            // The draw position is copied from camera_rotat_X/Y on every frame, before any
            // per-type offsets are applied.
            b.setPositionX(b.camera_rotat_X);
            b.setPositionY(b.camera_rotat_Y);
            switch(b.ord)
            {
            case 0:
                {
                    // The overlays below move drawX/drawY around. The saved values are put back
                    // before the body's second paint.
                    int oldA = b.currentFrameM;
                    int oX = b.drawX;
                    int oY = b.drawY;
                    b.paintWithOffset(g);
                    if(oldA == 17 && b.currentFrameAnimation == 9)
                    {
                        // getX/getY are read while frame 30 is selected, so the overlay is placed
                        // by frame 30's geometry but drawn with frame 31. The frame is restored to
                        // oldA afterwards.
                        b.currentFrameM = 30;
                        int DX = b.getX() - 4;
                        int DY = b.getY() - 7;
                        b.currentFrameM = 31;
                        if(b.mirrored)
                            DX += b.getFrameWidth() - 29;
                        b.drawX = DX + 1;
                        b.drawY = DY - 3;
                        b.paint(g);
                        b.currentFrameM = oldA;
                    } else
                    if(oldA == 18)
                    {
                        b.currentFrameM = 30;
                        int DX = b.getX() - 10;
                        int DY = b.getY() - 9;
                        b.currentFrameM = 33;
                        if(b.mirrored)
                            DX += b.getFrameWidth() - 29;
                        b.drawX = DX + 1;
                        b.drawY = DY - 3;
                        b.paint(g);
                        b.currentFrameM = oldA;
                    }
                    if(oldA == 20 && b.currentFrameAnimation == 9)
                    {
                        b.currentFrameM = 32;
                        int DX = b.getX();
                        int DY = b.getY();
                        b.currentFrameM = 31;
                        if(b.mirrored)
                            DX += b.getFrameWidth() - 46;
                        b.drawX = DX + 6;
                        b.drawY = DY + 2;
                        b.paint(g);
                        b.currentFrameM = oldA;
                    } else
                    if(oldA == 21)
                    {
                        b.currentFrameM = 32;
                        int DX = b.getX();
                        int DY = b.getY();
                        b.currentFrameM = 33;
                        if(b.mirrored)
                            DX += b.getFrameWidth() - 46;
                        b.drawX = DX;
                        b.drawY = DY;
                        b.paint(g);
                        b.currentFrameM = oldA;
                    }
                    // Overlay for animation 2. It shows every frame up to animation frame 9 and
                    // only on even game frames from 10 on, then stops at 14. It drifts by (frame,
                    // 3 × frame), for example by (4, 12) px at frame 4.
                    if(b.currentAnimation == 2 && b.currentFrameM != 99 && (b.currentFrameAnimation < 10 || GameCanvas.frameCount % 2 == 0) && b.currentFrameAnimation < 14)
                    {
                        int dmX = b.currentFrameAnimation * 2;
                        if(b.mirrored)
                            dmX = -dmX;
                        int afrm = b.currentFrameM;
                        b.currentFrameM = 0;
                        b.drawX = b.getX() + b.currentFrameAnimation;
                        b.drawY = b.getY() + b.currentFrameAnimation * 3;
                        b.currentFrameM = 34;
                        b.paint(g);
                        b.currentFrameM = afrm;
                    }
                    b.drawX = oX;
                    b.drawY = oY;
                }
                // blinks for a while after a block hit
                if(b.hitLeft == -1 || GameCanvas.frameCount - b.timer_vehicule >= 20)
                    b.paintWithOffset(g);
                break;

            case 3:
                {
                    int af = b.currentFrameM;
                    // A flickering frame from 1 to 3 is painted first. The actor's own frame is
                    // then painted over it.
                    b.currentFrameM = GameCanvas.frameCount % 3 + 1;
                    b.paintWithOffset(g);
                    b.currentFrameM = af;
                    b.paintWithOffset(g);
                    break;
                }

            case 4:
                {
                    b.paintWithOffset(g);
                    int af = b.currentFrameM;
                    b.currentFrameM = GameCanvas.frameCount % 2 + 1;
                    b.paintWithOffset(g);
                    // Frames are counted from the game frame stored in offsetX. Frames 9, 12 and
                    // 15 after it add frame 3, and frames 10, 13 and 16 add frame 4.
                    int oD = GameCanvas.frameCount - b.offsetX;
                    if(oD == 9 || oD == 12 || oD == 15)
                    {
                        b.currentFrameM = 3;
                        b.paintWithOffset(g);
                    } else
                    if(oD == 10 || oD == 13 || oD == 16)
                    {
                        b.currentFrameM = 4;
                        b.paintWithOffset(g);
                    }
                    b.currentFrameM = af;
                }
                break;

            case 5:
                b.paintWithOffset(g);
                if(b.source_id != 3)
                {
                    int af = b.currentFrameM;
                    if(b.source_id == 2)
                    {
                        // Source 2 flickers frame 1 on even game frames for the first 8 frames
                        // after offsetX.
                        if(GameCanvas.frameCount - b.offsetX < 8 && GameCanvas.frameCount % 2 == 0)
                        {
                            b.currentFrameM = 1;
                            b.paintWithOffset(g);
                            b.currentFrameM = af;
                        }
                        if(b.currentFrameM == 2)
                        {
                            b.currentFrameM = 3;
                            b.paintWithOffset(g);
                            b.currentFrameM = 2;
                        } else
                        if(b.currentFrameM == 4)
                        {
                            b.currentFrameM = 5;
                            b.paintWithOffset(g);
                            b.currentFrameM = 4;
                        }
                    }
                }
                break;

            case 6:
                switch(b.source_id)
                {
                case 0:
                case 1:
                case 3:
                case 4:
                case 5:
                    {
                        int af = b.currentFrameM;
                        int oX = b.drawX;
                        b.currentFrameM = 2;
                        if(GameCanvas.frameCount % 2 == 0)
                            b.currentFrameM = 1;
                        b.paintWithOffset(g);
                        b.drawX = oX;
                        b.currentFrameM = af;
                        // This paint also writes animationSpeed = 1 on the actor, so painting is
                        // not free of side effects for these sources.
                        b.animationSpeed = 1;
                        break;
                    }

                default:
                    break;
                }
                b.paintWithOffset(g);
                break;

            case 7:
                if(b.currentAnimation == 11)
                {
                    // select() here changes the actor's sprite set until the next select. Every
                    // branch of type 7 ends with sprite set 12 selected.
                    b.select(12);
                    b.paintWithOffset(g);
                    break;
                }
                if(b.currentAnimation == -1 && b.source_id == 0)
                {
                    b.select(6);
                    b.currentFrameM = 3;
                    b.paintWithOffset(g);
                    b.select(12);
                    b.currentFrameM = 9;
                    b.paintWithOffset(g);
                    break;
                }
                if(b.source_id == 2)
                {
                    b.select(6);
                    if(b.currentAnimation == -1 || b.currentFrameM > 3)
                        b.currentFrameM = 3;
                    b.paintWithOffset(g);
                    b.select(12);
                    b.currentFrameM = 9;
                    b.paintWithOffset(g);
                    break;
                }
                if(b.source_id == 3)
                {
                    // Source 3 forces mirroring on during paint. The flag is not restored
                    // afterwards.
                    b.mirrored = true;
                    b.select(6);
                    if(b.currentAnimation == -1 || b.currentFrameM > 3)
                        b.currentFrameM = 3;
                    b.paintWithOffset(g);
                    b.select(12);
                    int fr = b.currentFrameM;
                    b.currentFrameM = 9;
                    b.paintWithOffset(g);
                    b.currentFrameM = fr;
                    break;
                }
                if(b.source_id == 1 && b.currentFrameAnimation == 5)
                {
                    b.paintWithOffset(g);
                    b.select(12);
                    b.currentFrameM = 4;
                    b.paintWithOffset(g);
                    break;
                }
                if(b.source_id == 1 && b.currentFrameAnimation == 6)
                {
                    b.paintWithOffset(g);
                    b.select(12);
                    b.currentFrameM = 5;
                    b.paintWithOffset(g);
                    break;
                } else
                {
                    b.paintWithOffset(g);
                }
                break;

            case 8:
                b.paintWithOffset(g);
                break;

            case 9:
                {
                    int af = b.currentFrameM;
                    b.currentFrameM = 0;
                    b.paintWithOffset(g);
                    b.currentFrameM = af;
                    if(b.currentFrameM == 3)
                    {
                        // Draws a horizontal line between the actor and the screen edge. When
                        // mirrored it runs from the actor to screenWidth, otherwise from x = 0 to
                        // the actor. The clip is set to the line rectangle plus one pixel.
                        int DX;
                        int DXW;
                        if(b.mirrored)
                        {
                            DX = b.getX();
                            DXW = GameCanvas.screenWidth;
                        } else
                        {
                            DX = 0;
                            DXW = b.getX();
                        }
                        int DY = b.getY() + 1;
                        int DYH = 1;
                        g.setColor(0xcc, 0, 0);
                        g.setClip(DX, DY, DXW + 1, DYH + 1);
                        g.fillRect(DX, DY, DXW, DYH);
                    } else
                    if(b.currentFrameM == 4)
                    {
                        // Frame 4 draws a 2 px thick line in place of frame 3's 1 px line. The
                        // frame is switched to 3 only for the line drawing and is restored from af
                        // below.
                        b.currentFrameM = 3;
                        int DX;
                        int DXW;
                        if(b.mirrored)
                        {
                            DX = b.getX();
                            DXW = GameCanvas.screenWidth;
                        } else
                        {
                            DX = 0;
                            DXW = b.getX();
                        }
                        int DY = b.getY();
                        int DYH = 2;
                        g.setColor(0xcc, 0, 0);
                        g.setClip(DX, DY, DXW + 1, DYH + 1);
                        g.fillRect(DX, DY, DXW, DYH);
                    } else
                    if(b.currentFrameM == 5)
                    {
                        int DX;
                        int DXW;
                        if(b.mirrored)
                        {
                            DX = b.getX();
                            DXW = GameCanvas.screenWidth;
                        } else
                        {
                            DX = 0;
                            DXW = b.getX();
                        }
                        int DY = b.getY() + 1;
                        int DYH = 1;
                        g.setColor(0xff, 204, 34);
                        g.setClip(DX, DY, DXW + 1, DYH + 1);
                        g.fillRect(DX, DY, DXW, DYH);
                    }
                    b.currentFrameM = af;
                    b.paintWithOffset(g);
                    break;
                }

            case 18:
                b.currentFrameM = 3;
                b.paintWithOffset(g);
                if(b.currentAnimation == 0)
                {
                    // Draws a vertical line from the bottom of the sprite down one screen height,
                    // centred on the frame. Animation frames 5, 7 and 9 widen it to 2 px. Frames
                    // 4, 8, 11 and 6, 10 move it 1 px right, with 6 and 10 in the second colour.
                    int DX = b.getX() + b.getFrameWidth() / 2 - 1;
                    int DXW = 1;
                    int DY = b.getY() + b.getFrameHeight();
                    int DYH = GameCanvas.screenHeight;
                    switch(b.currentFrameAnimation)
                    {
                    case 4:
                    case 8:
                    case 11:
                        DX++;
                        g.setColor(0xcc, 0, 0);
                        g.setClip(DX, DY, DXW + 1, DYH + 1);
                        g.fillRect(DX, DY, DXW, DYH);
                        break;

                    case 5:
                    case 7:
                    case 9:
                        DXW++;
                        g.setColor(0xcc, 0, 0);
                        g.setClip(DX, DY, DXW + 1, DYH + 1);
                        g.fillRect(DX, DY, DXW, DYH);
                        break;

                    case 6:
                    case 10:
                        DX++;
                        g.setColor(0xff, 204, 34);
                        g.setClip(DX, DY, DXW + 1, DYH + 1);
                        g.fillRect(DX, DY, DXW, DYH);
                        break;

                    default:
                        break;
                    }
                }
                break;

            case 19:
                b.paintWithOffset(g);
                break;

            case 20:
                b.paintWithOffset(g);
                break;

            case 21:
                {
                    // two-digit counter, first digit right-aligned on the glyph width
                    char a2[] = padLeft(Integer.toString(b.offsetX), 2, '0');
                    int dy3 = b.drawY;
                    int dx3 = b.drawX + 16 - GameCanvas.glyphAdvances["+0123456789 ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c7\u00ca\u00c2\u00db\u00d4\u00ce\u00c9\u00c1\u00da\u00d3\u00cd\u00c8\u00c0\u00d9\u00d2\u00cc\u00cb\u00c4\u00dc\u00d6\u00cf\u00d1\u00df!#%'()*,-.:?@\\\u00bf\u00a1$\u00a9/x".indexOf(a2[0])];
                    GameCanvas.drawChar(g, a2[0], dx3, dy3, false);
                    int dx4 = b.drawX + 16 + 1;
                    GameCanvas.drawChar(g, a2[1], dx4, dy3, false);
                    break;
                }

            default:
                b.paintWithOffset(g);
                break;
            }
        }
    }

    /**
     * Puts the player back at the level start column, 32 px above its current draw position.
     * spawnMode 1 schedules the event 15 frames ahead and returns early. spawnMode 0 uses 30
     * frames, with comboCount2 = 100 and chaseTimer = 1. Any other mode only resets the shared
     * fields.
     */
    private static final void resetPlayer()
    {
        alertFlag = 0;
        flagAux = -1;
        player.placeX(startX);
        player.setTopY(player.drawY - 32);
        comboCount2 = 0;
        delay = 5;
        chaseTimer = 0;
        state = 0;
        paused = true;
        player.drawable = true;
        player.hp = false;
        cooldown = cooldownBase;
        if(spawnMode == 1)
        {
            eventTime = GameCanvas.frameCount + 15;
            cursor.drawable = true;
            return;
        }
        if(spawnMode == 0)
        {
            eventTime = GameCanvas.frameCount + 30;
            comboCount2 = 100;
            chaseTimer = 1;
        }
    }

    protected static final void initLevel()
    {
        initialized = false;
        GameCanvas.pauseRequested = false;
        GameCanvas.menuRequested = false;
        // Tiles are 16 px, so rowCount 20 gives a map height of 320. maxScrollY is negative when
        // the map is shorter than the screen.
        mapHeight = rowCount << 4;
        maxScrollY = mapHeight - GameCanvas.screenHeight;
        mapWidth = colCount << 4;
        scrollBaseY = mapHeight;
        switch(mode)
        {
        case 0:
            scrollBaseY -= 26;
            break;

        case 1:
            scrollBaseY -= 16;
            break;

        default:
            break;
        }
        if(spawnMode == 0)
        {
            // With screenHeight 208 this gives a zone of 52 to 69, or 104 to 156 for the other
            // branch.
            zoneTop = GameCanvas.screenHeight / 4;
            zoneBottom = GameCanvas.screenHeight / 3;
        } else
        if(mode == 0)
        {
            zoneTop = GameCanvas.screenHeight / 4;
            zoneBottom = GameCanvas.screenHeight / 3;
        } else
        {
            zoneTop = GameCanvas.screenHeight / 2;
            zoneBottom = GameCanvas.screenHeight * 3 / 4;
        }
        maxSteps = 0;
        introTimer = 0;
        hitCount = 0;
        GameCanvas.scrollX = 0;
        // The camera starts scrolled to the bottom of the map.
        GameCanvas.scrollY = maxScrollY;
        // visible tiles plus a border of one tile on each side
        columns = GameCanvas.screenWidth / 16 + 2;
        rows = GameCanvas.screenHeight / 16 + 2;
        // Sized for every visible cell. For example, a 176 × 208 screen gives 13 × 15 = 195
        // entries.
        deferredDraws = new int[columns * rows];
        player.stopped = true;
        eventTime = -1;
        paused = false;
        player.mirrored = false;
        player.hp = false;
        alertTime = 6;
        alertFlag = 0;
        flagAux = -1;
        player.drawable = true;
        if(spawnMode != 0)
        {
            aimDirection = 2;
            cursor.drawable = true;
        }
        // A spawnMode other than 0 or 1 keeps cooldownBase from the previous level. cooldownStep
        // is a third of it: 33 for 100 and 50 for 150.
        if(spawnMode == 0)
            cooldownBase = 100;
        else
        if(spawnMode == 1)
            cooldownBase = 150;
        cooldownStep = cooldownBase / 3;
        cooldown = cooldownBase;
        startX = startColumn << 4;
        startY = startRow << 4;
        player.currentFrameM = 0;
        player.currentAnimation = -1;
        player.setPositionX(startX);
        player.setPositionY(startY);
        bonusTimer = 0;
        chaseTimer = 0;
        comboCount2 = 0;
        powerLevel = 0;
        delay = 5;
        state = 0;
        GameCanvas.lives = 2;
        bonus2 = 0;
        bonusMultiplier = 0;
        score = GameCanvas.savedScore;
        bonus = 0;
        // frameCount restarts at 0. Every stored frame timestamp, such as eventTime and the
        // offsetX counters, counts from here.
        GameCanvas.frameCount = 0;
        GameCanvas.upPressed = false;
        GameCanvas.downPressed = false;
        GameCanvas.leftPressed = false;
        GameCanvas.rightPressed = false;
        GameCanvas.firePressed = false;
        GameCanvas.softLeftPressed = false;
        GameCanvas.softRightPressed = false;
        GameCanvas.anyKeyPressed = false;
        lastKey = -1;
        startTime = -1L;
        blinkDuration = 20;
        lastSelected = -1;
        comboCount = 0;
        activated = null;
        // One flag per item of the current level, all set to true. currentLevel must be a valid
        // index into itemsPerLevel.
        activated = new boolean[GameCanvas.itemsPerLevel[currentLevel]];
        for(int i = 0; i < GameCanvas.itemsPerLevel[currentLevel]; i++)
            activated[i] = true;

        difficulty = 0;
        if(currentLevel == 3)
            difficulty = 10;
        moveSet = 0;
        spawnedB = 0;
        spawnedC = 0;
        activeEnemies = 5;
        lastPosition = 0;
        extraLifeGiven = false;
        // All pools are emptied here, before setupLevelMap and setupLevelActors run at the end.
        for(int i = 0; i < 10; i++)
            enemies[i].active = false;

        for(int i = 0; i < 20; i++)
            projectiles[i].active = false;

        for(int i = 0; i < 25; i++)
        {
            actors[i].active = false;
            actors[i].targetIndex = -1;
        }

        for(int i = 0; i < 10; i++)
            itemPool[i].active = false;

        for(int i = 0; i < flagSlots; i++)
            flags[i] = false;

        for(int i = 0; i < flagCount; i++)
            facingLeft[i] = false;

        for(int i = 0; i < activeCount; i++)
        {
            blocks[i].active = true;
            blocks[i].offsetX = -1;
            blocks[i].velocity = GameData.blockVelocities[blocks[i].ord];
            blocks[i].drawable = true;
            // Blocks go back to their base tile positions (tile × 16), and their links are
            // cleared.
            blocks[i].setPositionX(baseXs[i] << 4);
            blocks[i].setPositionY(baseYs[i] << 4);
            blocks[i].hitLeft = -1;
        }

        menuRow = 1;
        menuItems = new byte[4];
        int count = 0;
        // The list is built in a 4-slot buffer and then trimmed to the number of entries used: 2,
        // or 3 when the extra entry is enabled.
        menuItems[count++] = 2;
        if(GameCanvas.extraMenuEnabled)
            menuItems[count++] = 3;
        menuItems[count++] = 5;
        byte previous[] = menuItems;
        menuItems = new byte[count];
        System.arraycopy(previous, 0, menuItems, 0, count);
        previous = null;
        System.gc();
        setupLevelMap();
        setupLevelActors();
    }

    private static int scrollBaseY;
    private static int startX;
    private static int startY;
    private static int startColumn;
    private static int startRow;
    private static byte mode;
    private static int zoneTop;
    private static int zoneBottom;
    private static int maxScrollY;
    private static int colCount;
    private static int rowCount;
    private static int mapWidth;
    private static int mapHeight;
    private static int spawnMode;
    private static int cooldownBase;
    private static int cooldownStep;
    private static int introTimer;
    private static int hitCount;
    private static int clipStep;
    private static byte flagSlots;
    private static int drawOverlay[];
    private static boolean flags[];
    private static int flagCount;
    private static int animTimers[];
    private static int itemY[];
    private static boolean facingLeft[];
    private static boolean activated[];
    private static int activeCount;
    private static int baseXs[];
    private static int baseYs[];
    private static Actor player;
    private static Actor cursor;
    private static Actor enemies[];
    private static Actor projectiles[];
    private static Actor actors[];
    private static Actor itemPool[];
    private static Actor blocks[];
    private static int eventTime;
    protected static int columns;
    private static int rows;
    private static int bonusTimer;
    private static int chaseTimer;
    private static byte powerLevel;
    protected static int score;
    private static int cooldown;
    private static int comboCount2;
    private static int delay;
    private static int lastId;
    protected static int state;
    private static int blinkDuration;
    private static int flagAux;
    private static int alertFlag;
    private static int alertTime;
    private static int maxSteps;
    protected static int bonus2;
    protected static byte bonusMultiplier;
    private static boolean paused;
    protected static int bonus;
    private static int lastKey;
    private static int aimDirection;
    private static byte moveSet;
    private static byte spawnedB;
    private static byte spawnedC;
    private static int lastPosition;
    private static byte activeEnemies;
    private static boolean extraLifeGiven;
    private static byte currentLevel;
    private static int lastSelected;
    private static byte comboCount;
    private static int deferredDraws[];
    private static byte difficulty;
    private static byte menuRow;
    private static byte menuItems[];
    private static boolean initialized;
    private static long startTime;

    /**
     * Samples two cells at the leading edge: the right edge when isRight, otherwise drawX. One is
     * at half sprite height above the bottom and one at full sprite height. The result is true
     * only when both cells lie outside the open range between intTableFirst[mode] and
     * intTableSecond[mode]. mode must be a valid index into both tables.
     */
    private static final boolean isOutOfZone(Actor b, boolean isRight)
    {
        int x0;

        int dwn = b.getBottom() - b.getSpriteHeight() / 2;
        int dwn2 = b.getBottom() - b.getSpriteHeight();

        if(isRight)
            x0 = b.drawX + b.getFrameWidth();
        else
            x0 = b.drawX;
        int curX0Y0 = cellAt(x0, dwn);
        int curX0Y1 = cellAt(x0, dwn2);
        boolean mechant = false;
        // In mode 1, a cell listed in intTableThird at either sample point makes the result false.
        if(mode == 1)
        {
            for(int ii = 0; ii < GameData.intTableThird.length; ii++)
                if(curX0Y0 == GameData.intTableThird[ii] || curX0Y1 == GameData.intTableThird[ii])
                    mechant = true;

        }
        if(!mechant && (curX0Y0 <= GameData.intTableFirst[mode] || curX0Y0 >= GameData.intTableSecond[mode]) && (curX0Y1 <= GameData.intTableFirst[mode] || curX0Y1 >= GameData.intTableSecond[mode]))
            return true;
        return false;
    }

}
