/*
 * Drives one node of the fight scene in one of two roles chosen by mode: a path-walking enemy
 * (mode 0) or a short-lived projectile (mode 1). Each tick, isAlive dispatches to updatePath or
 * updateFlying, and a false result means the node is finished. On overlap, a projectile writes
 * into an enemy's hitState, velocity, direction and effect flags. That enemy's own updatePath and
 * paint then read them to fly it off screen and draw the hit effect and rising score. While the
 * world's skillTimer is nonzero, path enemies freeze and projectiles skip hit tests.
 */
package telledex;

import app.core.FixedPoint;
import app.core.GameMidlet;
import app.core.GameScreen;
import app.core.SceneNode;
import app.core.Sprite;

import javax.microedition.lcdui.Graphics;

public class Enemy extends SceneNode {

	public static final byte STATE_IDLE = 0;
	public static final byte STATE_HIT = 1;
	public static final byte STATE_FALLING = 2;

	public Sprite sprite;
	public boolean showEffect;
	public int timer;
	public boolean flashing;
	public int popupX;
	public int popupY;
	public int velX;
	public int velY;
	public int damage;
	public boolean hitSomething;
	/**
	 * Kinds 1 to 9 flash when hit, and kinds 20 to 23 put the hit effect at a sprite corner.
	 */
	public int kind;
	public int stepCount;
	/**
	 * Side where the hit effect is drawn: 0 below, 1 above, 2 left, 3 right.
	 */
	public int direction;
	public int score;
	public int radius;
	public int pathLength;
	public int pathIndex;
	public int[] pathX;
	public int[] pathY;
	public int frame;
	public int posX;
	public int posY;
	public int moveSpeed;
	public int bonus;
	public int hitValue;
	/**
	 * 0 while walking, 1 once knocked away; projectiles only hit enemies still at 0, so each enemy
	 * is scored once.
	 */
	public int hitState;
	public int popupTicks;
	public int drawCount;
	public int range;
	/**
	 * For a projectile, the shot type: it sets lifetime, piercing, knockback and the hit direction
	 * given.
	 */
	public int state;
	public int mode;
	private FightScreen world;
	private GameScreen manager;
	private GameMidlet midlet;

	public Enemy(GameMidlet midlet, GameScene manager, FightScreen world, int mode) {
		super(0);
		this.midlet = midlet;
		this.manager = manager;
		this.world = world;
		this.mode = mode;
	}
	
	public void onRelease() {
		sprite = null;
	}
	
	public void onAttach() {
		
	}

	public void paint(Graphics g) {
		if (sprite != null) {
			// A projectile in state 1 draws no sprite of its own, only its effect.
			if ((mode != 1) || (state != 1)) {
				sprite.drawFrame(g, posX, posY, frame);
			}
		}

		switch (mode) {
			case 1:
				// On the player's row the effect uses frame 2 if right of the player, else 3; on
				// the column frame 1 if below, else 0; otherwise a random one of four.
				if (showEffect) {					
					if (posY == world.player.centerY) {
						if (posX > world.player.centerX) {
							world.effectSprites[7].drawFrame(g, posX, posY, 2);
						}
						else {
							world.effectSprites[7].drawFrame(g, posX, posY, 3);
						}
					}
					else {
						if (posX == world.player.centerX) {
							if (posY > world.player.centerY) {
								world.effectSprites[7].drawFrame(g, posX, posY, 1);
							}
							else {
								world.effectSprites[7].drawFrame(g, posX, posY, 0);
							}
						} 
						else {
							world.effectSprites[7].drawFrame(g, posX, posY, midlet.randomInt(4));
						}
					}
				}

				// Counted on every paint, so from a drawCount of 0 the effect lasts only the first
				// two paints.
				drawCount++;
				if (drawCount > 1) {
					showEffect = false;
				}
			break;

			case 0:
				if ((kind > 0) && (kind < 10) && flashing) {
					world.effectSprites[9].drawFrame(g, posX, posY, world.introTimer % 2);
				}

				if (showEffect) {
					// Kinds 20 to 23 offset the effect half a frame on both axes; other kinds use
					// direction for one side.
					if (kind == 20) {
						world.effectSprites[7].drawFrame(g, posX - (sprite.frameWidth / 2), posY - (sprite.frameHeight / 2), 2);
					}
					else if (kind == 21) {
						world.effectSprites[7].drawFrame(g, posX - (sprite.frameWidth / 2), posY + (sprite.frameHeight / 2), 2);
					}
					else if (kind == 22) {
						world.effectSprites[7].drawFrame(g, posX + (sprite.frameWidth / 2), posY + (sprite.frameHeight / 2), 3);
					}
					else if (kind == 23) {
						world.effectSprites[7].drawFrame(g, posX + (sprite.frameWidth / 2), posY - (sprite.frameHeight / 2), 3);
					}
					else {
						if (direction == 0) {
							world.effectSprites[7].drawFrame(g, posX, posY + (sprite.frameHeight / 2), 0);
						}
						else if (direction == 1) {
							world.effectSprites[7].drawFrame(g, posX, posY - (sprite.frameHeight / 2), 1);
						}
						else if (direction == 2) {
							world.effectSprites[7].drawFrame(g, posX - (sprite.frameWidth / 2), posY, 2);
						}
						else if (direction == 3) {
							world.effectSprites[7].drawFrame(g, posX + (sprite.frameWidth / 2), posY, 3);
						}
					}
					drawCount++;
					if (drawCount > 1) {
						showEffect = false;
					}
				}

				// The score rises 10 pixels per paint from the hit point for five paints, while
				// popupTicks goes from 0 to 4.
				if ((hitState == 1) && popupTicks++ < 5) {
					popupY -= 10;
					world.numberFont.drawText(g, Integer.toString(hitValue, 10), popupX, popupY, 0);
				}
			break;
		}
	}

	public boolean updateFlying() {
		// Step limit: 2 for states up to 3, otherwise state minus 3. For example, state 7 gets 4;
		// stepCount 0 to 4 pass, so it ends on its sixth update.
		int bulletRange = (state > 3) ? (state - 3) : 2;

		switch (state) {
			// State 10 lives by its frame counter instead, ending once frame passes 4.
			case 10:
				posX += velX;
				posY += velY;

				frame++;
				if (frame > 4) {
					return false;
				}
			break;

			case 1:
			// States 1 and 5 never move; with stepCount 0 and 1 passing, they end on the third
			// update.
			case 5:
				if (stepCount++ > 1) {
					return false;
				}
			break;

			case 2:
				posX += velX;
				posY += velY;

				if (stepCount++ > bulletRange) {
					return false;
				}
			break;

			default:
				posX += velX;
				posY += velY;

				if (stepCount++ > bulletRange) {
					return false;
				}
			break;
		}

		// Shots in states up to 4 end on the update after their first hit; higher states pierce.
		if (hitSomething && ((state <= 4) && (stepCount > 0))) {
			return false;
		}

		if (world.skillTimer == 0) {
			// Knock back every path enemy that overlaps this projectile
			for (int i = 0; i < world.spriteManager.childCount(); i++) {
				// Every child must be an Enemy, and path enemies need a sprite, since both are
				// used unchecked.
				Enemy otherEnemy = (Enemy) world.spriteManager.getChild(i);

				// Box overlap from half frame sizes, shrunk by 6 pixels per axis: two sprites 32
				// pixels wide need centres under 26 apart.
				if ((otherEnemy != null) && (otherEnemy.mode == 0) && (Math.abs(posX - otherEnemy.posX) < ((sprite.frameWidth / 2) + (otherEnemy.sprite.frameWidth / 2)) - 6) && (Math.abs(posY - otherEnemy.posY) < ((sprite.frameHeight / 2) + (otherEnemy.sprite.frameHeight / 2)) - 6)) {
					if (otherEnemy.hitState == 0) {
						otherEnemy.hitState = 1;
						otherEnemy.popupY = posY;
						otherEnemy.popupX = posX;
						manager.hiScores.addScore(otherEnemy.hitValue);

						// State 1 sends the enemy back along its path at double speed by reversing
						// the velocity updatePath stored; other states push it along the shot's
						// velocity, doubled.
						if (state == 1) {
							otherEnemy.velX = -otherEnemy.velX * 2;
							otherEnemy.velY = -otherEnemy.velY * 2;
						}
						else {
							otherEnemy.velX = velX * 2;
							otherEnemy.velY = velY * 2;
						}

						if ((otherEnemy.kind > 0) && (otherEnemy.kind < 10)) {
							otherEnemy.flashing = true;
						}

						if (state != 10) {
							otherEnemy.showEffect = true;
						}
						else {
							showEffect = true;
						}

						hitSomething = true;
						if (world.hitCounter < world.skillTriggerHits) {
							world.hitCounter++;
						}

						// Hit direction from the shot's frame: frames 0 and 1 map straight, frame
						// 2 to 3, later frames to 2. States 4 and 6 give 1 for frame 0, else 0;
						// state 7 always 1; state 8 gives 3 left of the player centre, else 2.
						switch (state) {								
							case 1:
								if (frame < 2) {
									otherEnemy.direction = frame;
								}
								else {
									otherEnemy.direction = (frame == 2) ? 3 : 2;
								}
							break;

							case 2:
								if (frame < 2) {
									otherEnemy.direction = frame;
								}
								else {
									otherEnemy.direction = (frame == 2) ? 3 : 2;
								}
							break;

							case 3:
								if (frame < 2) {
									otherEnemy.direction = frame;
								}
								else {
									otherEnemy.direction = (frame == 2) ? 3 : 2;
								}
							break;

							case 4:
								otherEnemy.direction = (frame == 0) ? 1 : 0;
							break;

							case 5:
								if (frame < 2) {
									otherEnemy.direction = frame;
								}
								else {
									otherEnemy.direction = (frame == 2) ? 3 : 2;
								}
							break;

							case 6:
								otherEnemy.direction = (frame == 0) ? 1 : 0;
							break;

							case 7:
								otherEnemy.direction = 1;
							break;

							case 8:
								otherEnemy.direction = (posX < world.player.centerX) ? 3 : 2;
							break;

							case 9:
								if (frame < 2) {
									otherEnemy.direction = frame;
								}
								else {
									otherEnemy.direction = (frame == 2) ? 3 : 2;
								}
							break;
							
						}

					}
				}
			}
		}

		return true;
	}

	public boolean updatePath() {
		// An unhit enemy during a skill falls through both branches and stays put.
		if ((hitState == 0) && (world.skillTimer == 0)) {
			// pathIndex plus one must stay inside both arrays, and consecutive points must differ,
			// since the segment length is a divisor.
			int pX1 = pathX[pathIndex];
			int pY1 = pathY[pathIndex];
			int pX2 = pathX[pathIndex + 1];
			int pY2 = pathY[pathIndex + 1];
			int lengthCurrSegment = FixedPoint.sqrt((((pX2 - pX1) * (pX2 - pX1)) + ((pY2 - pY1) * (pY2 - pY1))));
			// Distance from the segment start, taken before this step moves.
			int distToDest = FixedPoint.sqrt((((posX - pX1) * (posX - pX1)) + ((posY - pY1) * (posY - pY1))));
			// moveSpeed along the segment, truncated: from (0,0) to (30,40), length 50 at
			// moveSpeed 5, this gives steps 3 and 4.
			int stepX = (moveSpeed * (pX2 - pX1)) / lengthCurrSegment;
			int stepY = (moveSpeed * (pY2 - pY1)) / lengthCurrSegment;

			// Kept so a state 1 projectile can reverse it on knockback.
			velX = stepX;
			velY = stepY;

			posX += stepX;
			posY += stepY;

			// Advances only once past the segment end; the overshoot is kept, not snapped to the
			// point.
			if (distToDest > lengthCurrSegment) {
				pathIndex++;

				// Path finished: the enemy is removed either way, but deals damage only if the
				// player is not already in STATE_DAMAGE.
				if (pathIndex >= pathLength - 1) {
					int x = posX - world.player.centerX;
					int y = posY - world.player.centerY;

					if (world.player.state != PlayerActor.STATE_DAMAGE) {
						posX = midlet.screenWidth / 2;
						posY = midlet.screenHeight / 2;

						world.hitCounter = 0;
						world.player.state = PlayerActor.STATE_DAMAGE;
						world.player.health -= damage;
						world.player.sprite = world.jackySprites[11];

						// Damage frame follows the last step's dominant axis: 2 or 3 for right or
						// left, 0 or 1 for down or up.
						if (Math.abs(stepX) > Math.abs(stepY)) {
							world.player.frame = (stepX > 0) ? 2 : 3;
						}
						else {
							world.player.frame = (stepY > 0) ? 0 : 1;
						}
					}

					return false;
				}
			}

			// Loops: kinds 1 and 2 over frames 0 to 1; kinds 3, 4, 6 and 9 over 0 to 7; kinds 5
			// and 7 over 8 to 15; kind 8 over 0 to 3. Other kinds keep their frame.
			switch (kind) {
				case 1:
					frame++;
					if (frame > 1) {
						frame = 0;
					}
				break;
				case 2:
					frame++;
					if (frame > 1) {
						frame = 0;
					}
				break;
				case 3:
					frame++;
					if (frame > 7) {
						frame = 0;
					}
				break;
				case 4:
					frame++;
					if (frame > 7) {
						frame = 0;
					}
				break;
				case 6:
					frame++;
					if (frame > 7) {
						frame = 0;
					}
				break;
				case 5:
					frame++;
					if (frame > 15) {
						frame = 8;
					}
				break;
				case 7:
					frame++;
					if (frame > 15) {
						frame = 8;
					}
				break;
				case 8:
					frame++;
					if (frame > 3) {
						frame = 0;
					}
				break;
				case 9:
					frame++;
					if (frame > 7) {
						frame = 0;
					}
				break;
			}
		}
		else {
			if (hitState == 1) { // fly away
				posX += velX;
				posY += velY;

				// The same loops, played backwards while flying away.
				switch (kind) {
					case 1:
						frame--;
						if (frame < 0) {
							frame = 1;
						}
					break;
					case 2:
						frame--;
						if (frame < 0) {
							frame = 1;
						}
					break;
					case 3:
						frame--;
						if (frame < 0) {
							frame = 7;
						}
					break;
					case 4:
						frame--;
						if (frame < 0) {
							frame = 7;
						}
					break;
					case 6:
						frame--;
						if (frame < 0) {
							frame = 7;
						}
					break;
					case 5:
						frame--;
						if (frame < 8) {
							frame = 15;
						}
					break;
					case 7:
						frame--;
						if (frame < 8) {
							frame = 15;
						}
					break;
					case 8:
						frame--;
						if (frame < 0) {
							frame = 3;
						}
					break;
					case 9:
						frame--;
						if (frame < 0) {
							frame = 7;
						}
					break;
				}

				// Removed only once the whole sprite is past a screen edge.
				if (((posX - (sprite.frameWidth / 2)) >= midlet.screenWidth) || ((posX + (sprite.frameWidth / 2)) <= 0) || ((posY + (sprite.frameHeight / 2)) <= 0) || ((posY - (sprite.frameHeight / 2)) >= midlet.screenHeight)) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * False means the node is finished; other modes never end here.
	 */
	public boolean isAlive() {
		switch (mode) {
			case 0:
				return updatePath();

			case 1:
				return updateFlying();
		}

		return true;
	}
}
