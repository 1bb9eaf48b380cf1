import java.io.DataInputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
   private static final Random random = new Random();
   private static int frameDelay;
   private static int stepCounter;
   private static int playerStartX;
   private static int playerStartY;
   private static byte backgroundType;
   private static int scrollSpeed;
   private static int mapWidth;
   private static int mapHeight;
   private static int cameraTargetX;
   private static int cameraTargetY;
   private static int shotMode;
   private static int bonusCounter;
   private static int hitCounter;
   private static int backgroundOffsetX;
   private static int backgroundOffsetY;
   private static int shakeTimer;
   public static Image[] spriteImages;
   public static Image tileImage;
   private static int foregroundTileMin;
   private static int foregroundTileMax;
   public static Image[] hudImages;
   public static Image backgroundImage;
   private static int backgroundTileWidth;
   private static int backgroundTileHeight;
   private static byte[] mapData;
   private static byte pickupCount;
   private static int[] pickupX;
   private static int[] pickupY;
   private static short[] pickupTypes;
   private static boolean[] pickupCollected;
   private static int enemyCount;
   private static short[] enemyTypes;
   private static int[] enemyX;
   private static int[] enemyY;
   private static boolean[] enemySpawned;
   private static int propCount;
   private static short[] propTypes;
   private static int[] propX;
   private static int[] propY;
   private static Sprite player;
   private static Sprite[] projectiles;
   private static Sprite[] effects;
   private static Sprite[] objectSprites;
   protected static int viewColumns;
   private static int viewRows;
   private static int backgroundY;
   private static int cameraMaxX;
   private static int rightEdgeX;
   private static int specialWeapon;
   private static byte spreadIndex;
   private static int ammo;
   private static int hudX;
   private static int hudY;
   private static int hudPadding;
   private static int hudLabelY;
   private static int hudInnerX;
   private static int hudInnerY;
   private static int hudIconX;
   protected static int state;
   private static int lastKey;
   private static byte bossStage;
   private static boolean paused;
   private static byte level;
   // screen x, screen y and tile index of foreground tiles drawn after the sprites
   private static int[] deferredTiles;
   private static int deferredTileCount;
   private static byte menuSelection = 0;
   private static byte menuTitle;
   private static byte[] menuItems;
   private static boolean levelLoaded;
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
   private static int x;
   private static int y;
   private static int queueIndex;

   /**
    * Game states 0, 4, 5, 8 and 9 draw the play view only after the level is loaded. Foreground
    * tiles come after the sprites so they cover them, and HUD items come last. All exceptions are
    * swallowed so painting never throws.
    */
   protected static final void paint(Graphics graphics) {
      try {
         switch(state) {
         case 0:
         case 4:
         case 5:
         case 8:
         case 9:
            if(!levelLoaded) {
               return;
            }

            paintBackdrop(graphics);
            paintTiles(graphics, true);
            paintBackground(graphics);
            renderUnits(graphics, false);
            paintBlocks(graphics);
            paintBullets(graphics);
            paintEnemies(graphics);
            paintEffects(graphics);
            paintTiles(graphics, false);
            renderUnits(graphics, true);
            drawScore(graphics);
            paintPickups(graphics);
            paintHints(graphics);
            return;
         case 1:
            graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
            graphics.setColor(100, 100, 100);
            graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
            int titleY = 5;
            Game.drawCentered(graphics, Game.texts[menuTitle], titleY, false);
            int lineY = titleY + Game.fontHeight;
            int titleWidth = Game.textWidth(Game.texts[menuTitle]);
            int lineX = (Game.screenWidth - titleWidth) / 2 - 1;
            graphics.setClip(0, lineY, Game.screenWidth, lineY + 3);
            graphics.setColor(16759586);
            graphics.drawLine(lineX, lineY, lineX + titleWidth, lineY);
            ++lineY;
            graphics.setColor(0);
            graphics.drawLine(lineX, lineY, lineX + titleWidth, lineY);
            int itemY = lineY + (Game.fontHeight + 10);

            for(int item = 0; item < menuItems.length; ++item) {
               String label = Game.texts[menuItems[item]];
               // Only settingValue 0, 1 or 2 adds a suffix; other values show the bare label.
               if(Game.settingEnabled && menuItems[item] == 3) {
                  switch(Game.settingValue) {
                  case 0:
                     label = new StringBuffer().append(label).append(" : ").append(Game.texts[7]).toString();
                     break;
                  case 1:
                     label = new StringBuffer().append(label).append(" : ").append(Game.texts[8]).toString();
                     break;
                  case 2:
                     label = new StringBuffer().append(label).append(" : ").append(Game.texts[9]).toString();
                     break;
                  default:
                     break;
                  }
               }

               boolean selected = false;
               if(menuSelection == item) {
                  selected = true;
               }

               // Labels wider than the screen minus 5 px are wrapped, one centred line each.
               if(Game.textWidth(label) > Game.screenWidth - 5) {
                  String[] lines = Game.wrapText(label, Game.screenWidth - 5);

                  for(int line = 0; line < lines.length; ++line) {
                     Game.drawCentered(graphics, lines[line], itemY, selected);
                     itemY += Game.fontHeight + 1;
                  }
               } else {
                  Game.drawCentered(graphics, label, itemY, selected);
                  itemY += Game.fontHeight + 2;
               }

               // Added after every item on top of the per-line advance, giving extra space between
               // items.
               itemY += Game.fontHeight + 2;
            }

            Game.drawText(graphics, Game.texts[10], 2, Game.screenHeight - (Game.fontHeight + 2), false);
            break;
         case 2:
            paintBackdrop(graphics);
            paintTiles(graphics, true);
            paintTiles(graphics, false);
            paintCutscene(graphics);
            return;
         default:
            break;
         }

         return;
      } catch (Throwable e) {
         return;
      }
   }

   private static final void paintBackdrop(Graphics graphics) {
      graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
      int drawStartX = backgroundOffsetX;
      int drawStartY = backgroundOffsetY;
      // A positive offset would leave a gap at the left, so drawing starts one tile earlier.
      // Example: offset 10 with 64-wide tiles starts at -54.
      if(drawStartX > 0) {
         drawStartX -= backgroundTileWidth;
      }

      switch(backgroundType) {
      // Type 0 fills a flat colour over the top of the screen, then repeats one strip horizontally
      // at backgroundY. Type 1 tiles the whole screen, and other types draw nothing.
      case 0:
         graphics.setColor(204, 238, 221);
         graphics.fillRect(0, 0, Game.screenWidth, backgroundOffsetY + (backgroundTileHeight + backgroundTileHeight));
         graphics.setClip(0, backgroundY, Game.screenWidth, backgroundTileHeight);

         for(; drawStartX < Game.screenWidth; drawStartX += backgroundTileWidth) {
            graphics.drawImage(backgroundImage, drawStartX, backgroundY, 20);
         }

         return;
      case 1:
         if(drawStartY > 0) {
            drawStartY -= backgroundTileHeight;
         }

         int drawY = drawStartY;

         for(int drawX = drawStartX; drawX < Game.screenWidth; drawX += backgroundTileWidth) {
            for(; drawY < Game.screenHeight; drawY += backgroundTileHeight) {
               graphics.drawImage(backgroundImage, drawX, drawY, 20);
            }

            // Reset so each column is drawn from the top again.
            drawY = drawStartY;
         }
         break;
      default:
         break;
      }
   }

   private static final void loadMap() {
      byte levelIndex = level;
      Object stream = null;
      int offset = 0;

      try {
         int firstMap;
         if(levelIndex > 3) {
            Game.input = new DataInputStream(Class.forName("msmiiplay").getResourceAsStream("/maps2.bin"));
            firstMap = 4;
         } else {
            Game.input = new DataInputStream(Class.forName("msmiiplay").getResourceAsStream("/maps1.bin"));
            firstMap = 0;
         }

         // Skips the two-byte file header.
         Game.input.readShort();
         // each level has two length-prefixed blocks; skip those of earlier levels
         byte firstBlock = (byte)(firstMap + firstMap);
         int targetBlock = levelIndex + levelIndex;
         if(targetBlock > firstBlock) {
            for(int block = firstBlock; block < targetBlock; ++block) {
               // A skipped block is an int byte count followed by that many bytes.
               int blockSize = Game.input.readInt();

               for(int skip = 0; skip < blockSize; ++skip) {
                  Game.input.readByte();
               }
            }
         }

         int tileBytes = Game.input.readInt();
         Game.input.readInt();
         // The block length counts the int just read and discarded, so four bytes fewer are tile
         // data.
         tileBytes -= 4;
         mapData = new byte[tileBytes];

         for(int index = 0; index < tileBytes; ++index) {
            mapData[index] = Game.input.readByte();
         }

         // The length is in bytes, so halving gives shorts. One leading short is read and
         // discarded, so one fewer remains.
         int objectWords = Game.input.readInt() / 2;
         Game.input.readShort();
         --objectWords;
         short[] objectData = new short[objectWords];

         for(int index = 0; index < objectWords; ++index) {
            objectData[index] = Game.input.readShort();
         }

         // Always 1, so the parse below always runs once the streams have been read.
         int loaded = 1;
         Game.input.close();
         Game.input = null;
         System.gc();
         if(loaded != 0) {
            // Bytes are signed, so each header byte adds at most 127. Width is the sum of bytes 0
            // and 1, which allows widths up to 254. Height is a single byte.
            mapWidth = mapData[0];
            mapWidth += mapData[1];
            mapHeight = mapData[2];
            // Rightmost camera x stops two tiles short of the map's right edge. Example: width 40,
            // screen width 176 gives 38 * 16 - 176 = 432.
            cameraMaxX = (mapWidth - 2 << 4) - Game.screenWidth;
            rightEdgeX = (mapWidth << 4) - Game.screenWidth / 2;
            System.gc();
            // Object data layout: player x and y, pickup count, then pickup triples (type, x, y).
            // After those come the enemy count with enemy triples and the prop count with prop
            // triples.
            playerStartX = objectData[0];
            playerStartY = objectData[1];
            // Cast to byte, so a count above 127 wraps negative and array creation throws. The
            // catch then abandons the load.
            pickupCount = (byte)objectData[2];
            pickupTypes = new short[pickupCount];
            pickupX = new int[pickupCount];
            pickupY = new int[pickupCount];
            pickupCollected = new boolean[pickupCount];
            int cursor = 3;

            for(int pickup = 0; pickup < pickupCount; ++pickup) {
               pickupCollected[pickup] = false;
               pickupTypes[pickup] = objectData[cursor];
               ++cursor;
               pickupX[pickup] = objectData[cursor];
               ++cursor;
               pickupY[pickup] = objectData[cursor];
               ++cursor;
            }

            enemyCount = objectData[cursor];
            int extraEnemies = 0;
            // Stage 7 appends 14 enemies that are not in the file. They are 5 of type 18, 3 of
            // type 19, 5 of type 20 and one of type 21, all at 0,0. The cursor is not advanced for
            // them.
            if(Game.stage == 7) {
               extraEnemies = 14;
               enemyCount += extraEnemies;
            }

            // Advanced once for the count only. Only the file enemies below move the cursor.
            ++cursor;
            enemyTypes = new short[enemyCount];
            enemyX = new int[enemyCount];
            enemyY = new int[enemyCount];
            enemySpawned = new boolean[enemyCount];

            int enemy;
            for(enemy = 0; enemy < enemyCount - extraEnemies; ++enemy) {
               enemySpawned[enemy] = false;
               enemyTypes[enemy] = objectData[cursor];
               ++cursor;
               enemyX[enemy] = objectData[cursor];
               ++cursor;
               enemyY[enemy] = objectData[cursor];
               ++cursor;
            }

            if(Game.stage == 7) {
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

               // The last appended slot, index enemyCount - 1, holds the type 21 enemy.
               bossStage = 5;
               enemySpawned[enemy] = false;
               enemyTypes[enemy] = 21;
               enemyX[enemy] = 0;
               enemyY[enemy] = 0;
            }

            System.gc();
            propCount = objectData[cursor];
            ++cursor;
            propTypes = new short[propCount];
            propX = new int[propCount];
            propY = new int[propCount];

            for(int prop = 0; prop < propCount; ++prop) {
               propTypes[prop] = objectData[cursor];
               ++cursor;
               propX[prop] = objectData[cursor];
               ++cursor;
               propY[prop] = objectData[cursor];
               ++cursor;
            }

            Object data = null;
            System.gc();
            return;
         }

         return;
      } catch (Throwable e) {
         return;
      }
   }

   private static final int getTile(int column, int row) {
      if(column >= 0 && column < mapWidth && row >= 0 && row < mapHeight) {
         // Tile bytes start after the three header bytes. Example: width 40, column 5, row 2 reads
         // index 2 * 40 + 5 + 3 = 88.
         return mapData[row * mapWidth + column + 3];
      }

      return 0;
   }

   private static final void paintTiles(Graphics graphics, boolean firstPass) {
      if(firstPass) {
         // Integer division truncates toward zero. For a camera at 37: first tile 2, offset 5, so
         // column 0 is drawn at x = -5.
         firstTileX = Game.cameraX / 16;
         firstTileY = Game.cameraY / 16;
         tileOffsetX = Game.cameraX % 16;
         tileOffsetY = Game.cameraY % 16;
         deferredTileCount = 0;
         startColumn = 0;
         startRow = 0;
         // Columns left of the map are skipped rather than read, so the mapData index below never
         // goes negative for negative tile coordinates.
         if(firstTileX < 0) {
            startColumn = -firstTileX;
         }

         if(firstTileY < 0) {
            startRow = -firstTileY;
         }

         endColumn = viewColumns;
         endRow = viewRows;
         // Clamped so the loop never reads past the map's right or bottom edge.
         if(firstTileX + endColumn > mapWidth) {
            endColumn = mapWidth - firstTileX;
         }

         if(firstTileY + endRow > mapHeight) {
            endRow = mapHeight - firstTileY;
         }

         for(x = startColumn; x < endColumn; ++x) {
            tileColumn = firstTileX + x;

            for(y = startRow; y < endRow; ++y) {
               tileRow = firstTileY + y;
               tileValue = mapData[tileRow * mapWidth + tileColumn + 3];
               // Tile value 0 is empty and is never drawn.
               if(tileValue != 0) {
                  tileScreenX = (x << 4) - tileOffsetX;
                  tileScreenY = (y << 4) - tileOffsetY;
                  // Tiles strictly between the two bounds are queued and drawn in the second pass,
                  // on top of sprites. deferredTiles needs room for three ints per visible tile.
                  if(tileValue > foregroundTileMin && tileValue < foregroundTileMax) {
                     deferredTiles[deferredTileCount++] = tileScreenX;
                     deferredTiles[deferredTileCount++] = tileScreenY;
                     deferredTiles[deferredTileCount++] = tileValue - 1;
                  } else {
                     graphics.setClip(tileScreenX, tileScreenY, 16, 16);
                     // tileImage is a vertical strip of 16x16 tiles. Shifting it up by (value - 1)
                     // * 16 under a 16x16 clip shows only that tile. Anchor 20 is TOP | LEFT.
                     graphics.drawImage(tileImage, tileScreenX, tileScreenY - (tileValue - 1 << 4), 20);
                  }
               }
            }
         }

         return;
      }

      // Relies on the first pass of the same frame having filled the queue. Triples are popped in
      // reverse of the push order: index, then y, then x.
      queueIndex = deferredTileCount;

      while(queueIndex != 0) {
         tileValue = deferredTiles[--queueIndex];
         tileScreenY = deferredTiles[--queueIndex];
         tileScreenX = deferredTiles[--queueIndex];
         graphics.setClip(tileScreenX, tileScreenY, 16, 16);
         graphics.drawImage(tileImage, tileScreenX, tileScreenY - (tileValue << 4), 20);
      }
   }

   private static final int eightyPercent(int value) {
      // Truncates: 7 gives 560 / 100 = 5.
      return value * 80 / 100;
   }

   /**
    * Speeds 1 to 3 set the timer to 3 to 5. Any other speed keeps the current timer but is still
    * stored.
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

      sprite.speed = speed;
   }

   /**
    * Type 3 is a two-part shot. Part 0 sits at the given position, moved 16 left when vertical.
    * Part 1 sits 16 further along the firing direction. Example: vertical at (100,50) gives parts
    * at (84,50) and (84,34). Returns the last part's slot, or -1.
    */
   private static final int spawnProjectile(int type, int posX, int posY, int directionX, int directionY, boolean fromPlayer) {
      int part = 0;
      if(type == 3) {
         if(directionX == 0) {
            posX -= 16;
         }

         createProjectile(type, posX, posY, directionX, directionY, fromPlayer, 0);
         part = 1;
         if(directionX == 0) {
            posY -= 16;
         } else if(directionX > 0) {
            posX += 16;
         } else {
            posX -= 16;
         }
      }

      return createProjectile(type, posX, posY, directionX, directionY, fromPlayer, part);
   }

   private static final int createProjectile(int type, int posX, int posY, int directionX, int directionY, boolean fromPlayer, int part) {
      int slot = -1;
      // Scans the 10 slots downward and takes the highest free one. If all are active, nothing is
      // spawned and -1 is returned.
      int index = 10;

      while(index != 0) {
         if(!projectiles[--index].active) {
            slot = index;
            break;
         }
      }

      if(slot != -1) {
         Sprite projectile = projectiles[slot];
         projectile.scaled = true;
         projectile.spriteType = type;
         projectile.active = true;
         projectile.hitLeft = directionX;
         projectile.hitTop = directionY;
         projectile.frame = 0;
         projectile.mirrored = false;
         projectile.stopped = false;
         projectile.hitFlags = 0;
         projectile.animation = -1;
         switch(projectile.spriteType) {
         case 0:
            projectile.select(15);
            if(shotMode == 1) {
               projectile.frame = 18;
            } else if(projectile.hitLeft == 0) {
               projectile.frame = 15;
            }
            break;
         case 1:
            projectile.select(15);
            if(directionX == 0) {
               projectile.frame = 2;
            } else {
               projectile.frame = 1;
               projectile.mirrored = directionX < 0;
            }
            break;
         case 2:
            if(directionX == 0) {
               projectile.select(15);
               projectile.frame = AnimationData.verticalProjectileFrames[0];
               posY -= projectile.getFrameHeight();
            } else {
               projectile.select(16);
               projectile.frame = AnimationData.horizontalProjectileFrames[0];
               projectile.mirrored = directionX < 0;
               if(directionX < 0) {
                  posX -= player.getFrameWidth();
               }
            }

            // Integer division, so direction values between -9 and 9 become 0.
            projectile.hitLeft /= 10;
            projectile.hitTop /= 10;
            break;
         case 3:
            projectile.select(16);
            projectile.frame = type;
            projectile.hitFlags = Game.ticks;
            projectile.timer = (byte)part;
            if(directionX < 0) {
               posX -= player.getSpriteWidth();
            }
            break;
         case 4:
            projectile.select(15);
            projectile.stopped = true;
            projectile.frame = type;
            projectile.play((byte)0, AnimationData.projectile4Frames, AnimationData.projectile4Frames.length, true);
            break;
         case 5:
            projectile.select(15);
            projectile.stopped = true;
            projectile.frame = type;
            projectile.play((byte)1, AnimationData.projectile5Frames, AnimationData.projectile5Frames.length, true);
            break;
         case 6:
            projectile.select(15);
            projectile.frame = AnimationData.projectile6Frames[0];
            break;
         case 7:
            projectile.select(16);
            break;
         case 8:
            projectile.select(10);
            projectile.play((byte)2, AnimationData.projectile8Frames, AnimationData.projectile8Frames.length, true);
            break;
         case 10:
            projectile.select(5);
            projectile.hitFlags = Game.ticks;
            break;
         case 12:
            projectile.select(15);
            projectile.frame = AnimationData.projectile6Frames[0];
            projectile.frame = 11;
            break;
         case 15:
            projectile.select(29);
            projectile.play((byte)3, AnimationData.projectile15Frames, AnimationData.projectile15Frames.length, true);
            break;
         case 28:
            projectile.select(15);
            projectile.stopped = true;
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
         // Example: posX 30 and cameraX 200 give centerX 23000 and left 3000.
         projectile.centerX = (posX + Game.cameraX) * 100;
         projectile.centerY = (posY + Game.cameraY) * 100;
         projectile.left = posX * 100;
         projectile.top = posY * 100;
         if(fromPlayer) {
            projectile.flipMode = 0;
            if(player.mirrored) {
               projectile.mirrored = true;
               if(player.animation != 4 && player.animation != 3) {
                  int adjustedX = posX - projectile.getFrameWidth();
               }
            }

            // Only the first part of a player shot uses ammo, and type 4 never does. At zero the
            // special weapon reverts to 0.
            if(part == 0 && projectile.spriteType != 4) {
               --ammo;
               if(ammo <= 0) {
                  ammo = 0;
                  specialWeapon = 0;
               }
            }

            if(projectile.spriteType == 1) {
               // Cycles through spreadOffsets, shifting the shot across its direction of travel by
               // offset * 2.66 px.
               ++spreadIndex;
               if(spreadIndex >= AnimationData.spreadOffsets.length) {
                  spreadIndex = 0;
               }

               if(directionX == 0) {
                  projectile.setCenterX(projectile.centerX + AnimationData.spreadOffsets[spreadIndex] * 266);
               } else {
                  projectile.setCenterY(projectile.centerY + AnimationData.spreadOffsets[spreadIndex] * 266);
               }
            }
         } else {
            projectile.flipMode = 1;
            // Enemy types 5 and 15 are mirrored when moving right.
            if((projectile.spriteType == 5 || projectile.spriteType == 15) && projectile.hitLeft > 0) {
               projectile.mirrored = true;
            }
         }
      }

      return slot;
   }

   /**
    * Draws every active projectile, converting the times-100 coordinates back to pixels.
    */
   private static final void paintEnemies(Graphics graphics) {
      int index = 10;

      while(index != 0) {
         Sprite projectile = projectiles[--index];
         if(projectile.active) {
            projectile.paintAt(graphics, projectile.left / 100, projectile.top / 100);
         }
      }
   }

   /**
    * Unlike projectiles, object positions are not scaled by 100. type must be a valid index into
    * objectFrames. Returns -1 when all 10 slots are busy.
    */
   private static final int spawnObject(short type, byte flip, int posX, int posY) {
      int slot = -1;
      int index = 10;

      while(index != 0) {
         if(!objectSprites[--index].active) {
            slot = index;
            break;
         }
      }

      if(slot != -1) {
         Sprite object = objectSprites[slot];
         object.active = true;
         object.centerX = posX + Game.cameraX;
         object.centerY = posY + Game.cameraY;
         object.spriteType = type;
         object.flipMode = flip;
         object.paused = false;
         object.frame = AnimationData.objectFrames[type];
         object.animation = -1;
         object.sequenceIndex = 0;
         object.setLeft(posX);
         object.setTop(posY);
         object.stopped = true;
         if(object.spriteType == 10) {
            object.play((byte)5, AnimationData.object10Frames, AnimationData.object10Frames.length, true);
            object.stopped = false;
         } else if(object.spriteType == 8) {
            object.velocityX = 1;
         }
      }

      return slot;
   }

   /**
    * Uses a 20-slot pool and returns -1 when it is full. An end tick of -1 means the effect ends
    * only when its animation stops. Only type 0 honours attach.
    */
   private static final int spawnEffect(byte type, int posX, int posY, boolean attach) {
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
         effect.centerX = posX + Game.cameraX;
         effect.centerY = posY + Game.cameraY;
         effect.setLeft(posX);
         effect.setTop(posY);
         effect.hitLeft = 0;
         effect.hitTop = 0;
         effect.spriteType = type;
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

         switch(type) {
         case 0:
            effect.play(type, AnimationData.effect0Frames, AnimationData.effect0Frames.length, false);
            break;
         case 1:
            effect.play(type, AnimationData.effect1Frames, AnimationData.effect1Frames.length, false);
            break;
         case 2:
            effect.play(type, AnimationData.effect2Frames, AnimationData.effect2Frames.length, false);
            break;
         case 3:
            effect.play(type, AnimationData.effect3Frames, AnimationData.effect3Frames.length, false);
            break;
         case 5:
            effect.play(type, AnimationData.effect5Frames, AnimationData.effect5Frames.length, false);
            break;
         case 6:
            effect.play(type, AnimationData.effect6Frames, AnimationData.effect6Frames.length, false);
            break;
         case 7:
            effect.play(type, AnimationData.effect7Frames, AnimationData.effect7Frames.length, false);
            break;
         case 8:
            effect.play(type, AnimationData.effect8Frames, AnimationData.effect8Frames.length, false);
            break;
         case 11:
            effect.play(type, AnimationData.effect11Frames, AnimationData.effect11Frames.length, false);
            break;
         case 12:
            effect.play(type, AnimationData.effect12Frames, AnimationData.effect12Frames.length, false);
            break;
         default:
            break;
         }

         if(attach && type == 0) {
            startEffect(slot);
         }
      }

      return slot;
   }

   private static final void updateEffects() {
      int index = 20;

      while(index != 0) {
         Sprite effect = effects[--index];
         if(effect.active) {
            // Effects move by hitLeft and hitTop per update in world space, then the screen
            // position is recomputed from the camera.
            effect.centerX += effect.hitLeft;
            effect.centerY += effect.hitTop;
            effect.setLeft(effect.centerX - Game.cameraX);
            effect.setTop(effect.centerY - Game.cameraY);
            // Types 11 to 13 gain one unit of downward speed per update, so they fall in an arc.
            if(effect.spriteType == 11 || effect.spriteType == 12 || effect.spriteType == 13) {
               ++effect.hitTop;
            }

            effect.nextFrame();
            // keep the effect while it animates and its end tick, if any, is not passed
            if(effect.animation != -1 && (Game.ticks <= effect.offsetX || effect.offsetX == -1)) {
               continue;
            }

            effect.active = false;
         }
      }
   }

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
    * Pads on the left up to length. Longer text is cut to its first length chars. Example: ("42",
    * 5, '0') gives 00042.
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
      // A 92 px panel right-aligned with a 1 px margin. Example: screen width 176 gives hudX 83
      // and hudLabelY 8.
      hudX = Game.screenWidth - 92 - 1;
      hudY = 1;
      hudLabelY = hudY + 17 - 10;
      hudPadding = 1;
      hudInnerX = hudX + 1;
      hudInnerY = hudY + 5;
      hudIconX = hudX + 11;
   }
}
