import java.util.Random;
import javax.microedition.lcdui.Image;

public final class GameScreen {
	private static final Random random = new Random();
	private static int screenBottom;

	private static int fallSpeed;

	private static int spawnTimer;

	private static int wanderTimer;

	private static int gravityTimer;

	private static int scrollSpeed;

	private static byte soundState;

	private static int wallLeft;

	private static int wallRight;

	private static int groundLevel;
	private static int ceilingLevel;

	private static int timerA;
	private static int cooldownA;
	private static int debugMode;

	private static int timerB;

	private static int rollCount;

	private static int targetDistance;
	public static Image logoImage;
	private static int introTimer;
	private static int waveTimer;
	private static int[] drawOverlay;
	private static short[] entryType;
	private static boolean[] flags;
	private static int[] animTimers;
	private static int[] itemY;
	private static boolean[] facingLeft;
	private static int activeCount;
	private static short[] npcTypes;
	private static int[] baseYs;
	private static int[] baseXs;
	private static Sprite player;
	private static Sprite[] enemies;
	private static Sprite[] projectiles;
	private static Sprite[] actors;
	private static Sprite[] itemPool;
	private static Sprite[] blocks;
	private static int kills;
	private static int rows;
	private static int elapsed;
	private static int bonusTimer;
	private static int chaseTimer;
	protected static int score;
	private static int maxSteps;
	private static byte animPhase;
	private static byte moveSet;
	private static long hintDeadline;
	private static String[] hintLines;
	private static byte lastFrame = 0;

	private static byte menuRow;
	private static final void updateActor(int index) {
		Sprite a = actors[index];
		if (a.state != 1) {
			int shieldIdx = findNearbyEnemy(a, 1);
			if (shieldIdx != -1) {
				Sprite shield = enemies[shieldIdx];
				setSpeed(index, EncodedStrings.intTableSixth[shield.hitRight]);
				if (a.velocityX <= 0) {
					if (GameCanvas.modeFlag)
						score += 100000;
					a.state = 1;
					a.offsetY = GameCanvas.frameCount;
					// Only the first 25 actor slots are scanned, so actors must hold at least 25
					// entries. Actors with hitRight 18, 19 and 20 are stopped and sent to states
					// 4, 2 and 3 at the same frame.
					for (int i = 0; i < 25; i++) {
						Sprite other = actors[i];
						if (other.hitRight == 18) {
							other.velocityX = 0;
							other.state = 4;
							other.offsetY = GameCanvas.frameCount;
						} else if (other.hitRight == 19) {
							other.velocityX = 0;
							other.state = 2;
							other.offsetY = GameCanvas.frameCount;
						} else if (other.hitRight == 20) {
							other.velocityX = 0;
							other.state = 3;
							other.offsetY = GameCanvas.frameCount;
						}
					}
				}
			}
		}
		if (a.state == 1) {
			// offsetY now holds the frame state 1 began. One type-0 actor spawns per frame until
			// frame 18, five per frame on frames 18 and 19, none on frames 20 to 27, and the
			// cutscene starts from frame 28.
			int timer = GameCanvas.frameCount - a.offsetY;
			// The burst area is fixed in world space and shifted by the scroll position. With
			// stageIndex 500, destX is 76, so spawns land at 76 plus randomBelow(128).
			int destX = 576 - GameCanvas.stageIndex;
			int destY = 144 - GameCanvas.pageIndex;
			if (timer < 14) {
				spawnActor((byte) 0, destX + randomBelow(128),
						destY + randomBelow(80), false);
			} else if (timer < 18) {
				spawnActor((byte) 0, destX + randomBelow(128),
						destY + randomBelow(80), false);
			} else if (timer < 20) {
				for (int i = 0; i < 5; i++) {
					spawnActor((byte) 0, destX + randomBelow(128),
							destY + randomBelow(80), false);
				}
			}else if(timer>=28){
				// The active flag is a one-shot latch, so startCutscene runs only once even though
				// this branch is hit every later frame.
				if(a.active){
					a.active=false;
					startCutscene();
				}
			}
			
			
			// drawable is a latch too, so startScroll fires once, on the first frame at or after
			// 18.
			if ( timer>=18 &&a.drawable) {
				a.drawable = false;
				startScroll((byte) 1);
			}

		} else if (GameCanvas.frameCount > a.elapsed) {
			a.elapsed = GameCanvas.frameCount + 5;
			if (GameCanvas.secretFlagB) {
				updateGameState();

			}
			a.offsetX--;
			if (a.offsetX < 0) {
				a.offsetX = 0;
				GameCanvas.secretFlagB = true;
			}
		}
		a.nextFrame();
	}

	private static final void updateEnemy(int index) {
	    Sprite e = actors[index];

	    if (e.state != 4) {
	        int targetIdx = findNearbyEnemy(e, 1);

	        if (targetIdx != -1) {
	            Sprite target = enemies[targetIdx];

	            // A walking-left enemy ignores targets with positive hitLeft, and a walking-right
	            // one ignores those with negative hitLeft. Only hitRight 0, 1 or 18 can trigger
	            // this, and never with hitLeft 0.
	            boolean shouldIgnoreDamage =
	                    e.state == 0 ||
	                    (e.state == 2 && target.hitLeft > 0) ||
	                    (e.state == 3 && target.hitLeft < 0);

	            boolean canBeKnockedBack =
	                    target.hitRight == 0 ||
	                    target.hitRight == 1 ||
	                    target.hitRight == 18;

	            if (shouldIgnoreDamage && canBeKnockedBack && target.hitLeft != 0) {
	                e.state = 0;
	                e.play((byte) 11, EncodedStrings.encodedConstantAt640,
	                        EncodedStrings.encodedConstantAt640.length, false);
	            } else if (e.animation != 2) {
	                // hitRight indexes intTableSixth, so it must stay within that table's length.
	                setSpeed(index, EncodedStrings.intTableSixth[target.hitRight]);
	            }
	        }

	        // offsetY of -1 means death has not started. Stamping it with the frame makes this
	        // block run once.
	        if (e.velocityX <= 0 && e.offsetY == -1) {
	            e.state = 4;
	            e.offsetY = GameCanvas.frameCount;
	            e.select(6);
	            e.frame = 0;
	            e.play((byte) 2, EncodedStrings.encodedBlock1,
	                    EncodedStrings.encodedBlock1.length, false);

	            // spawnActor returns -1 when nothing was spawned. In that case the projectile
	            // setup is skipped.
	            int projectileIdx = spawnActor((byte) 11, e.left, e.top, false);

	            if (projectileIdx != -1) {
	                Sprite projectile = projectiles[projectileIdx];
	                projectile.mirrored = e.mirrored;
	                projectile.hitLeft = 1;
	                projectile.hitTop = -2;
	            }
	        }
	    }

	    if (e.state == 0) {
	        updateFacing(index);
	        e.select(6);
	        e.frame = 3;

	        int roll = randomBelow(120);
	        int screenRight = e.left + e.getFrameWidth();

	        // The screen edges override the roll. Touching the right edge forces a left walk, and
	        // touching the left edge forces a right walk.
	        if (roll < 10 || screenRight >= GameCanvas.screenWidth) {
	            e.state = 2;
	            e.mirrored = false;
	            e.select(6);
	            e.play((byte) 0, EncodedStrings.encodedBlock2,
	                    EncodedStrings.encodedBlock2.length, false);
	        } else if (roll < 20 || e.left <= 0) {
	            e.state = 3;
	            e.select(6);
	            e.play((byte) 0, EncodedStrings.encodedBlock2,
	                    EncodedStrings.encodedBlock2.length, false);
	        } else if (roll < 30) {
	            e.select(12);
	            e.play((byte) 10, EncodedStrings.encodedConstantAt627,
	                    EncodedStrings.encodedConstantAt627.length, false);
	            e.state = 1;
	        }

	    } else if (e.state == 1) {

	        // Animation -1 means the current animation has finished. This file uses that test
	        // everywhere to end a timed state.
	        if (e.animation == -1) {
	            e.state = 0;

	        } else if (e.kind == 5) {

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
	            e.setCenterX(e.centerX - 3);
	        } else {
	            blocked = true;
	        }

	        // Resetting animation to -1 lets state 0 pick a new action on the next frame.
	        if (blocked || randomBelow(100) < 20 || e.left <= 0) {
	            e.animation = -1;
	            e.select(6);
	            e.state = 0;
	        }

	    } else if (e.state == 3) {
	        boolean blocked = false;

	        if (canStep(e, true)) {
	            e.setCenterX(e.centerX + 3);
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

	private static final void updateAttack(int index) {
		Sprite a = actors[index];
		if (a.state != 3) {
			int shieldIdx = findNearbyEnemy(a, 1);
			if (shieldIdx != -1) {
				Sprite shield = enemies[shieldIdx];
				setSpeed(index, EncodedStrings.intTableSixth[shield.hitRight]);
				// offsetY of -1 guards the switch to state 3, so the death spawn happens on its
				// first frame only.
				if (a.velocityX <= 0 && a.offsetY == -1) {
					a.state = 3;
					a.offsetY = GameCanvas.frameCount;
				}
			}
			if (debugMode == 1 && player.paused
					&& collides(player, a)) {
				// 100000 is the same value the other updates pass when the paused player touches
				// an actor in debug mode 1.
				setSpeed(index, 100000);
			}
		}
		switch (a.state) {
		case 0:
			// The actor starts firing only while some part of it is on screen, on a roll of 0 from
			// randomBelow(10).
			if (a.left + a.getFrameWidth() > 8
					&& a.left < GameCanvas.screenWidth) {
				if (randomBelow(10) == 0) {
					a.state = 2;
					a.offsetX = GameCanvas.frameCount;
				}
			}
			break;
		case 3: {
			int timer = GameCanvas.frameCount - a.offsetY;
			if (timer == 0) {
				spawnActor((byte) 0, a.left + a.getFrameWidth() / 2,
						a.top + a.getFrameHeight() / 3, true);
				a.select(6);
				a.play((byte) 2, EncodedStrings.encodedBlock1,
						EncodedStrings.encodedBlock1.length, false);
				a.setCenterX(a.centerX + a.getFrameWidth() / 2);
			}
		}
			a.nextFrame();
			if (a.animation == -1) {
				a.active = false;
			}
			break;
		case 2: {
			// offsetX is the start frame of the firing state. Frames 8 to 19 loop animation 9, and
			// frame 20 returns the actor to state 0.
			int timer = GameCanvas.frameCount - a.offsetX;
			if (timer >= 8) {
				if (timer < 20) {
					a.play((byte) 9, EncodedStrings.encodedConstantAt617,
							EncodedStrings.encodedConstantAt617.length, true);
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

	private static final void updateChase(int index) {
		Sprite a = actors[index];
		// A positive velocityX marks the actor as alive. The second check sees the result of
		// setSpeed.
		if (a.velocityX > 0) {
			int shieldIdx = findNearbyEnemy(a, 1);
			if (shieldIdx != -1) {
				Sprite shield = enemies[shieldIdx];
				setSpeed(index, EncodedStrings.intTableSixth[shield.hitRight]);
				if (a.velocityX <= 0 && a.offsetY == -1) {
					spawnActor((byte) 0, a.getX() + a.getFrameWidth() / 2,
							a.getY() + a.getFrameHeight() / 2, true);
					a.frame = 6;
				}
			}
		}
		if (a.velocityX > 0) {
			if (randomBelow(100) < 5) {
				if (isReady(index)) {
					int projX = 0, projY = 0;
					int velX = 0, velY = 0;
					// Aim poses 0, 2 and 4 become firing poses 1, 3 and 5. Pose 0 shoots
					// down-left, 4 down-right, and 2 straight down at 500.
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
					spawnProjectile(14, projX, projY, velX, velY, false);
					return;
				}
			} else {
				// When no shot is fired, the pose follows the player: 0 when the actor is right of
				// the player, 4 when left, 2 when they overlap.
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

	private static final void updateWander(int index) {
		Sprite a = actors[index];
		// Frames 3 to 5 freeze movement so the animation can play out in place.
		if (a.frame < 3 || a.frame > 5) {
			a
					.setCenterY(a.centerY
							+ EncodedStrings.encodedConstantAt644[GameCanvas.frameCount
									% EncodedStrings.encodedConstantAt644.length]);
			if (a.top < player.top) {
				a.setCenterY(a.centerY + 1);
			} else if (a.top > player.getBottom()) {
				a.setCenterY(a.centerY - 1);
			}
			if (a.left + a.getFrameWidth() < player.left) {
				a.setCenterX(a.centerX + 1);
				// An actor left of stageIndex or past the right of the view closes in at 2 pixels
				// per frame instead of 1.
				if (a.centerX < GameCanvas.stageIndex) {
					a.setCenterX(a.centerX + 1);
				}
			} else if (a.left > player.left + player.getFrameWidth()) {
				a.setCenterX(a.centerX - 1);
				if (a.centerX > GameCanvas.stageIndex + GameCanvas.screenWidth) {
					a.setCenterX(a.centerX - 1);
				}
			}
		}
		if (isReady(index)) {
			if (randomBelow(100) < 5) {
				a.play((byte) 0, EncodedStrings.encodedConstantAt654,
						EncodedStrings.encodedConstantAt654.length, false);
			}
		}
		a.nextFrame();
		if (a.animation == -1) {
			updateFacing(index);
		}
		int shieldIdx = findNearbyEnemy(a, 1);
		if (shieldIdx != -1) {
			Sprite shield = enemies[shieldIdx];
			setSpeed(index, EncodedStrings.intTableSixth[shield.hitRight]);
			if (a.velocityX <= 0 && a.offsetY == -1) {
				spawnActor((byte) 0, a.getX() + a.getFrameWidth() / 2, a
						.getY()
						+ a.getFrameHeight() / 2, true);
				a.active = false;
			}
		}
		// Only kinds 18 and up raise the alarm, and only while their vertical middle lies within
		// the player's height.
		if ((a.animation == 0) && a.kind >= 14) {
			if (a.kind >= 18) {
				int y = a.top + a.getFrameHeight() / 2;

				if (y > player.top && y < player.getBottom()) {
					tickAlarm(1);
				}
			}

		}
	}

	private static final void updateFall(int index) {

		Sprite a = actors[index];

		a.nextFrame();
		if (a.state == 0) {
			int shieldIdx = findNearbyEnemy(a, 1);
			if (shieldIdx != -1) {
				Sprite shield = enemies[shieldIdx];

				setSpeed(index, EncodedStrings.intTableSixth[shield.hitRight]);

				return;
			}
			if (debugMode == 1 && player.paused && collides(player, a)) {
				
				setSpeed(index, 100000);
				return;
			}
		} else if (a.state == 1) {

			if (a.animation == 1 && a.kind == 17) {
				spawnEffect((short) a.flipMode, (byte) 0, a.getX(), a.getY());
			}
			if (a.animation == -1) {
				a.play((byte) 2, EncodedStrings.encodedConstantAt596,
						EncodedStrings.encodedConstantAt596.length, true);
				a.state = 2;
				return;
			}
		} else if (a.state == 2) {
			// The actor slides left 4 pixels per frame. It snaps up by the ground offset when one
			// is found and falls by fallSpeed otherwise, then is clamped to screenBottom.
			a.setCenterX(a.centerX - 4);
			int groundOffset = findGroundOffset(a);
			if (groundOffset != -1) {
				a.setTop(a.top - Math.abs(groundOffset));
			} else {
				a.setTop(a.top + fallSpeed);
			}
			if (a.getCenterBottom() >= screenBottom) {
				a.setCenterY(screenBottom - a.getSpriteHeight());
			}
		}
	}

	private static final void updateRise(int index) {

		Sprite a = actors[index];
		updateFacing(index);
		if (a.state != 0) {
			int shieldIdx = findNearbyEnemy(a, 1);
			// The frame 4 check makes the knockback start only once.
			if (shieldIdx != -1 && a.frame != 4) {
				Sprite shield = enemies[shieldIdx];
				a.frame = 4;
				a.state = 4;
				// With maxSteps 6 both hitLeft and hitTop become 4. hitLeft then drops by 1 every
				// 4 frames to 0, while hitTop stays fixed.
				a.hitLeft = 2 * maxSteps / 3;
				a.hitTop = 2 * maxSteps / 3;
				setSpeed(index, EncodedStrings.intTableSixth[shield.hitRight]);
			}
		}
		switch (a.state) {
		case 0:
			a.frame = 0;
			if (a.left < GameCanvas.screenWidth - 16) {
				a.state = 1;
				if (soundState == 0) {
					spawnActor((byte) 3, a.left, screenBottom
							- GameCanvas.pageIndex - 8, true);
					SoundPlayer.stopForState(13);
				}
			}
			break;
		case 1:
			a.frame = 0;
			a.setCenterY(a.centerY - maxSteps);
			if (a.top < player.getY() - 48) {
				a.state = 2;
			}
			break;
		case 2:
			a.frame = 1;
			// elapsed must be -1 on entry. Once stamped, the hover lasts until frameCount passes
			// elapsed, about two frames.
			if (a.elapsed == -1) {
				a.elapsed = GameCanvas.frameCount + 1;
			} else if (GameCanvas.frameCount > a.elapsed) {
				a.state = 3;
			}
			break;
		case 3: {
			a.setCenterY(a.centerY + maxSteps);
			if (a.frame == 2) {
				a.frame = 3;
				if (a.mirrored) {
					int projectileIdx = spawnProjectile(7, a.left
							+ a.getFrameWidth() / 2, a.top, 333, 0, false);
					if (projectileIdx != -1) {
						// The index from spawnProjectile refers to enemies.
						enemies[projectileIdx].mirrored = true;
					}
				} else {
					spawnProjectile(7, a.left, a.top, -333, 0, false);
				}
			}
			// Frame 2 is the cue to shoot. The frame 3 check above fires once, then frame 3 blocks
			// re-arming.
			if (a.top + maxSteps * 3 > player.getY() && a.frame != 3) {
				a.frame = 2;
				a.elapsed = GameCanvas.frameCount;
			}
			// hitFlags latches so the splash spawn and stopForState happen once, on reaching
			// screenBottom.
			if (a.centerY + a.getFrameHeight() > screenBottom && a.hitFlags == 0) {
				a.hitFlags = 1;
				if (soundState == 0) {
					spawnActor((byte) 3, a.left, screenBottom
							- GameCanvas.pageIndex - 8, true);
					SoundPlayer.stopForState(13);
				}
			}
		}
			break;
		case 4:
			a.setCenterX(a.centerX + a.hitLeft);
			a.setCenterY(a.centerY + a.hitTop);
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
		if (a.top > GameCanvas.screenHeight) {
			deactivate(index);
		}
	}

	private static final void updateHit(int index) {
		Sprite a = actors[index];
		// hitLeft other than -1 means an entry slide: 1 pixel left per frame for 20 frames from
		// hitTop. At frame 20, depth is stamped so the next behaviour is due at once. Everything
		// else is skipped meanwhile.
		if (a.hitLeft != -1) {
			int timer = GameCanvas.frameCount - a.hitTop;
			if (timer < 21) {
				if (timer < 20) {
					a.setCenterX(a.centerX - 1);
				} else if (timer == 20) {
					a.depth = GameCanvas.frameCount;
				}
				return;
			}
		}
		if (a.animation != 2) {
			int shieldIdx = findNearbyEnemy(a, 1);
			if (shieldIdx != -1) {
				Sprite shield = enemies[shieldIdx];
				setSpeed(index, EncodedStrings.intTableSixth[shield.hitRight]);
			}
			if (debugMode == 1 && player.paused
					&& collides(player, a)) {
				setSpeed(index, 100000);
			}
		}
		if (a.animation != 2 && a.hitFlags != 1) {
			// Behaviour runs only for hitRight 0, dispatched by flipMode.
			if (a.hitRight == 0) {
				switch (a.flipMode) {
				case 0:
					updateTarget(index);
					break;
				case 1:
				case 3:
					updateActorState(index);
					break;
				case 2:
					updateMove(index);
					break;
				}
			}
			a.nextFrame();
		}
		if (a.animation == 2) {
			a.nextFrame();
			// rotation is the frame until which the dying actor rises 4 plus fallSpeed per frame
			// and drifts 2 pixels sideways.
			if (a.rotation > GameCanvas.frameCount) {
				a.setCenterY(a.centerY - (4 + fallSpeed));
				if (!a.mirrored) {
					a.setCenterX(a.centerX + 2);
				} else {
					a.setCenterX(a.centerX - 2);
				}
			}
			if (a.frame == 4) {
				a.setCenterX(a.centerX + 1);
			}
			if (a.frame == 4) {
				a.setCenterX(a.centerX + 2);
			}
			if (a.animation == -1) {
				deactivate(index);
				return;
			}
		} else {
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

	private static final void updateMove(int index) {
		Sprite a = actors[index];
		chooseBehavior(index);
		int x = a.left;
		int y = a.getBottom() - a.getFrameHeight();
		int dir = 1000;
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
			if (a.kind == 9) {
				x += 3;
				y += 2;
				if (a.mirrored) {
					x += a.getFrameWidth() - 3;
				} else {
					dir = -dir;
				}
				spawnProjectile(6, x, y, dir, 0, false);
				return;
			} else {
				return;
			}
		} else if (a.animation == 7) {
			if (a.kind == 9) {
				if (a.mirrored) {
					x += a.getFrameWidth();
				} else {
					dir = -dir;
				}
				spawnProjectile(6, x, y, dir, 0, false);
				return;
			} else {
				return;
			}
		}
	}

	private static final void chooseBehavior(int index) {
		Sprite a = actors[index];
		// depth is the frame of the next decision. After each 50/50 pick between states 7 and 8,
		// it moves ahead by randomBelow(20).
		if (GameCanvas.frameCount > a.depth) {
			if (randomBelow(100) < 50) {
				a.state = 7;
			} else {
				a.state = 8;
			}
			if (a.state == 7) {
				if (isReady(index)) {
					a.play((byte) 6, EncodedStrings.encodedBlock3,
							EncodedStrings.encodedBlock3.length, false);
				}
			} else if (isReady(index)) {
				a.play((byte) 7, EncodedStrings.encodedBlock4,
						EncodedStrings.encodedBlock4.length, false);
			}
			a.depth = GameCanvas.frameCount + randomBelow(20);
		}
	}

	private static final void updateActorState(int index) {
		Sprite a = actors[index];
		updateTimers(index);
		a.nextFrame();
		if (a.state == 1) {
			updateAlertState(index);
			return;
		} else {
			if (a.state == 2) {
				updateChaseState(index);
				return;
			}
			updateFacing(index);
			return;
		}
	}

	private static final void updateTarget(int index) {
		Sprite a = actors[index];
		updateSprite(index);
		if (a.animation == 3) {
			a.nextFrame();
			return;
		}
		if (a.state == 1) {
			moveForward(index);
		} else if (a.state == 2) {
			moveBackward(index);
		} else if (a.state == 0) {
			a.animation = -1;
			a.frame = 3;
			a.state = 0;
		} else if (a.state == 4) {
			if (a.left + a.getSpriteWidth() < player.left) {
				moveForward(index);
			} else {
				moveBackward(index);
			}
			int diff = Math.abs(a.left + a.getSpriteWidth() / 2
					- (player.left + player.getSpriteWidth() / 2));
			// Beyond 96 pixels, the approach gives way to a new decision at the next check.
			if (diff > 96) {

				a.depth = GameCanvas.frameCount;
			
			}
		} else if (a.state == 5 || a.state == 3) {
			int diff = Math.abs(a.left + a.getSpriteWidth() / 2
					- (player.left + player.getSpriteWidth() / 2));
			if (diff < 32) {
				if (randomBelow(100) < 20) {
					a.state = 3;
					// The attack state lasts the animation length plus 2 frames before depth lets
					// another decision through.
					a.depth = GameCanvas.frameCount
							+ EncodedStrings.encodedBlock5.length + 2;
					a.play((byte) 1, EncodedStrings.encodedBlock5,
							EncodedStrings.encodedBlock5.length, false);
					if (a.left > player.left) {
						a.mirrored = false;
					} else if (a.left < player.left) {
						a.mirrored = true;
					}
				}
				if ((a.animation == 1)
						&& a.kind == 5) {

					if (collides(a, player)) {
						tickAlarm(10);
					}
				}
			} else if (a.left + a.getSpriteWidth() / 2 < player.left
					+ player.getSpriteWidth() / 2) {
				moveBackward(index);
			} else {
				moveForward(index);
			}
			// Past 64 pixels, the next decision is made at once.
			if (diff > 64) {
				a.depth = GameCanvas.frameCount;
			}
		}
	}

}
