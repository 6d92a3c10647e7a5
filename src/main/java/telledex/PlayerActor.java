/*
 * Player fighter driven once per frame by the fight screen. It reads and writes that screen's
 * shared fields (matched combo index, input mode, pending direction, chi meter and face frame) to
 * choose a sprite sheet and frame, step directional strikes and special attacks, and spawn effects
 * at fixed points. update runs a state machine over idle, strike, damage, win and lose. stopAttack
 * and reset return the player to the idle pose at screen centre, and paint adds overlays for some
 * specials and for damage flashes.
 */
package telledex;

import app.core.GameMidlet;
import app.core.Sprite;

import javax.microedition.lcdui.Graphics;

public class PlayerActor {
  /**
   * Several state names share a byte value, so comparisons work by value; for example STATE_DAMAGE
   * and STATE_10 are both 5.
   */
  public static final byte STATE_LOSE = 6;
  public static final byte STATE_2 = 2;
  public static final byte STATE_DAMAGE = 5;
  public static final byte STATE_IDLE = 0;
  public static final byte STATE_5 = 3;
  /**
   * The direction states 1..4 also select frame pairs: (state - 1) * 2 is the first frame, so
   * STATE_LEFT (3) starts at frame 4.
   */
  public static final byte STATE_UP = 1;
  public static final byte STATE_DOWN = 2;
  public static final byte STATE_LEFT = 3;
  public static final byte STATE_RIGHT = 4;
  public static final byte STATE_10 = 5;
  public static final byte STATE_11 = 6;
  public static final byte STATE_12 = 7;
  public static final byte STATE_13 = 8;
  public static final byte STATE_14 = 9;
  public static final byte STATE_WIN = 7;
  public static final byte STATE_16 = 4;
  public static final byte STATE_17 = 1;
  private FightScreen world;
  public Sprite sprite;
  private GameMidlet game;
  public int frame;
  public int state;
  public int direction;
  public int health;
  public int centerX;
  public int centerY;
  public int skill;
  public boolean attacking;
  public boolean hitReady;
  public int hits;
  /**
   * Counts half-swings of the idle animation; reset sets it back to 0.
   */
  public int phase;
	
	public PlayerActor (GameMidlet midlet, FightScreen g) {
		game = midlet;
		world = g;
		
		init();
	}
	
	public void init() {
		// init reads world.jackySprites, so the fight screen's sprites must already exist when
		// this actor is constructed.
		sprite = world.jackySprites[0];
		sprite.anchorToCenter();
		state = STATE_IDLE;
		centerX = game.screenWidth / 2;
		centerY = game.screenHeight / 2;
		skill = 1;
		attacking = false;
		health = 100;
		direction = 1;
	}
	
	public void paint(Graphics g) {
		sprite.drawFrame(g, centerX, centerY, frame);
		
		// At frame 1 of special 3, overlay 16 is drawn below the player, and overlay 17 is drawn
		// over it while hits is 0..2.
		if (world.matchedIndex == 3 && frame == 1) {
			if (hits < 3) {
				world.jackySprites[17].draw(g, centerX, centerY);
			}
			
			world.jackySprites[16].draw(g, centerX, centerY + 20);
		}
		
		if (world.matchedIndex == 4) {
			// The special 4 overlay is shown steadily for hits 1..4 and then only on even hits, so
			// it blinks from hit 5 on.
			if (hits > 0) {
				
			    if (hits < 5) {
			      world.jackySprites[15].draw(g, centerX+ 4, centerY -15);
			    } else {
			        if (hits %2 == 0) {
			          world.jackySprites[15].draw(g, centerX+ 4, centerY -15);
			        }
			    }
			}
		}
		
		// Only on the first damage update (hits 0), frames 0..3 place a flash above, below, left
		// or right of the player, offset by a third of the sprite size.
		if (state == STATE_DAMAGE) {
			if (hits < 1) {
				if (frame == 2) {
					world.effectSprites[7].drawFrame(g, (centerX- sprite.frameWidth / 3), centerY, 3);
				} else if (frame == 3) {
				  world.effectSprites[7].drawFrame(g, (centerX+ sprite.frameWidth / 3), centerY, 2);
				}
				
				if (frame == 0) {
				  world.effectSprites[7].drawFrame(g, centerX, (centerY- sprite.frameHeight / 3), 0);
				}
				
				if (frame == 1) {
				  world.effectSprites[7].drawFrame(g, centerX, (centerY+ sprite.frameHeight / 3), 1);
				}
			}
		}
	}
	
	public void stopAttack() {
    // Setting inputMode and matchedIndex to -1 ends the combo for the fight screen, so update
    // stops taking the special-attack branch.
    world.inputMode = -1;
    world.matchedIndex = -1;
		
    reset();
		// Cleared after reset, because reset leaves attacking untouched.
		attacking = false;
	}
	
	public void reset() {
	  direction = 1;
		state = STATE_IDLE;
		hitReady = false;
		frame = 0;
		phase = 0;
		// Clearing pendingAction keeps the idle branch from starting the same strike again on the
		// next frame.
		world.pendingAction = 0;
		sprite = world.jackySprites[0];
		hits = 0;
		hitReady = false;
		centerX = game.screenWidth / 2;
		centerY = game.screenHeight / 2;
	}
	
	public void update() {
		// idle animation while no attack is running
		if (state == STATE_IDLE && attacking == false) {
			// Frames 0..2 ping-pong for four full swings (phases 0..7). Phase 8 jumps to frame 3,
			// and phases 9..10 ping-pong 3..4 on even introTimer ticks. The next call then
			// restarts at frame 0, phase 0.
			if (phase < 8) {
				frame += direction;
				if (frame == 2 && direction > 0) {
					direction *= -1;
					phase++;
				}
				if (frame == 0 && direction < 0) {
					direction *= -1;
					phase++;
				}
			} else if (phase == 8) {
				frame = 3;
	            direction = 1;
	            phase++;
	        } else if (phase < 11) {
	            if ((world.introTimer % 2) == 0) {
	                frame += direction;
	                if (frame == 4 && direction > 0) {
    					direction *= -1;
    					phase++;
    				}
    				if (frame == 3 && direction < 0) {
    				    direction *= -1;
    					phase++;
    				}
  				}
		    } else {
		        frame = 0;
		        direction = 1;
		        phase = 0;
			}
        }
		
		// A win only takes over from the idle state, so a strike in progress finishes first.
		if (world.levelWon && state == STATE_IDLE) {
			state = STATE_WIN;
			sprite = world.jackySprites[13];
			frame = 0;
		} else if (world.matchedIndex >= 0 && attacking && state == STATE_IDLE) {
		  // The first special frame only selects the sheet and start frame. For combos 0 and 2,
		  // inputMode 0 or 1 picks start frame 0 or 2 on sheet 4 or 6.
		  if (hitReady == false) {
			  hitReady = true;
			  switch (world.matchedIndex) {
			    case 0:
			    case 2:
				  frame = world.inputMode * 2;
				  sprite = world.jackySprites[world.matchedIndex + 4];
			  	  break;
			  case 1:
				  frame = 0;
				  sprite = world.jackySprites[5];
				  break;
			  case 3:
				  frame = 0;
				  sprite = world.jackySprites[7];
				  break;
			  case 4:
				  frame = 0;
				  sprite = world.jackySprites[8];
				  break;
			  case 5:
				  frame = 0;
				  sprite = world.jackySprites[9];
				  break;
			  case 10:
				  sprite = world.jackySprites[10];
				  frame = 0;
				  break;
			  }
		  } else {
		      switch (world.matchedIndex) {
		        case 0:
		        case 2:
			      if (world.matchedIndex == 0) {
			        if (frame == world.inputMode * 2) {
				      if (world.inputMode == 0) {
				          world.spawnEffect(centerX - 20, centerY, 4, 1, 0, -10, 0);
				      } else {
					        world.spawnEffect(centerX + 20, centerY, 4, 1, 1, 10, 0);
					      }
					    }
				  }
				    
			      if (world.matchedIndex == 2) {
				    if (frame == world.inputMode * 2) {
				      if (world.inputMode == 0) {
				        world.spawnEffect((centerX - 15), centerY, 6, 3, 0, -10, 0);
				      } else {
				       	world.spawnEffect((centerX + 15), centerY, 6, 3, 1, 10, 0);
				      }
				    }
				  }
				    
				  // The projectile spawns on the start frame, then the frame steps to start + 1
				  // and stays there. The post-increment test ends the attack when hits was 3, on
				  // the fourth update at that frame.
				  if (frame < world.inputMode * 2 + 1) {
					    frame++;
					  }
					    
				  if (frame == world.inputMode * 2 + 1) {
				    if (hits++ > 2) {
				      frame = world.inputMode;
				      stopAttack();
				    }
				  }
				  break;
			  
			    case 1:
				  // Combo 1 spawns its upward effect at frame 1 and ends once the frame passes 3.
				  frame++;
				  if (frame == 1) {
				    world.spawnEffect(centerX, (centerY - 15), 5, 2, 0, 0, -10);
				  }
				  if (frame > 3) {
				    frame = world.inputMode;
				    stopAttack();
				  }
				  break;
			  
			    case 3:
			    case 4:
			      // frc is the hit limit checked before the increment, so combo 3 holds frame 1
			      // for hits 0..4 and combo 4 for hits 0..11. Their effects spawn at hits 2 and 1.
			      int frc = 3;
				  if (world.matchedIndex == 4) {
				    frc = 10;
				  }
			      if (frame < 1) {
				    frame++;
				  }
			      if (frame == 1) {
				    if (world.matchedIndex == 4) {
					  if (hits == 1) {
					    world.spawnEffect((centerX - 15), centerY, 8, 5, 0, -10, 0);
					    world.spawnEffect((centerX + 15), centerY, 8, 5, 1, 10, 0);
					  }
					} else {
					  if (hits == 2 && world.matchedIndex == 3) {
					    world.spawnEffect(centerX, (centerY + 20), 7, 4, 0, 0, 10);
					  }
					}
						    
				    if (hits++ > frc) {
						stopAttack();
					}
				  }
				  break;
			  
			    case 5:
			      // Jump: two updates on the ground, then sheet 14 and a rise of 17 px. The player
			      // rises 10 px more per update while hits < 3, launches an effect 40 px below
			      // with dy -20 at hits 1, lands at centre on sheet 9 at hits 3, and stops at hits
			      // 4.
			      if (hits == 0) {
				    frame++;
				    if (frame > 1) {
			          frame = 0;
					  sprite = world.jackySprites[14];
				      centerY -= 17;
				      hits = 1;
				    }
				  } else {
				    if (hits < 3) {
				      centerY -= 10;
				    }
				       	
				    if (hits == 1) {
				    	world.spawnEffect(centerX, (centerY
							+ 40), 9, 6, 0, 0, -20);
				    }
				    	
				    if (hits == 3) {
				      frame = 0;
				      sprite = world.jackySprites[9];
					  centerY = game.screenHeight / 2;
				    }
				    	
				    if (hits == 4) {
					  stopAttack();
				    }
				    	
				    hits++;
				  }
				  break;
			  
			    case 10:
				  // Burst: frame 1 from hits 2. On hits 2, eight effects fly out along the axes
				  // and diagonals. After hits passes 7, the attack ends and the chi meter and tick
				  // counter are cleared.
				  hits++;
				  if (hits > 1) {
					frame = 1;
				  }
				  if (hits == 2) {
					world.spawnEffect(centerX - 35, centerY, 10, 8, 0, -10, 0);
				    world.spawnEffect(centerX + 35, centerY, 10, 8, 0, 10, 0);
					world.spawnEffect(centerX, centerY - 35, 10, 8, 0, 0, -10);
				    world.spawnEffect(centerX, centerY + 35, 10, 8, 0, 0, 10);
				    world.spawnEffect(centerX - 27, centerY - 25, 10, 8, 0, -10, -10);
				    world.spawnEffect(centerX + 27, centerY - 25, 10, 8, 0, 10, -10);
				    world.spawnEffect(centerX - 27, centerY + 25, 10, 8, 0, -10, 10);
				    world.spawnEffect(centerX + 27, centerY + 25, 10, 8, 0, 10, 10);
				  }
				  if (hits > 7) {
					  stopAttack();
					  world.chiMeter = 0;
					  world.tickCounter = 0;
					}
			      
				  break;
			  }
		   }
		} else if (state == STATE_IDLE && attacking == false) {
			// A nonzero pendingAction becomes the new direction state, and skill picks the sheet
			// and effect used for it.
			if (world.pendingAction != 0) {
				state = world.pendingAction;
				switch (skill) {
				
				  case 1:
				  sprite = world.jackySprites[1];
					  // Skill 1 uses sheet 1 with two frames per direction: up 0-1, down 2-3, left
					  // 4-5, right 6-7.
					  frame = (state - 1) * 2;
					  if (state == STATE_UP) {
					    world.spawnEffect(centerX, (centerY - sprite.frameHeight / 2), 1, 0, 0, 0, -10);
					  } else if (state == STATE_DOWN) {
					    world.spawnEffect(centerX, (centerY + sprite.frameHeight / 2), 1, 0, 1, 0, 10);
					  } else if (state == STATE_LEFT) {
					    world.spawnEffect((centerX - sprite.frameWidth / 2), centerY, 1, 0, 2, -10, 0);
					  } else if (state == STATE_RIGHT) {
					    world.spawnEffect((centerX + sprite.frameWidth / 2), centerY, 1, 0, 3, 10, 0);
					  }
					break;
					  	
				  case 2:
				  	frame = (state - 1) * 2;
				  	if (state == STATE_UP || state == STATE_DOWN) {
					    sprite = world.jackySprites[2];
					    if (state == STATE_UP) {
					    	world.spawnEffect(centerX, (centerY - 15), 2, 0, 0, 0, -5);
					    } else {
				          world.spawnEffect(centerX, (centerY + 15), 2, 0, 1, 0, 5);
					    }
					} else {
					  if (state == STATE_LEFT) {
					  world.spawnEffect((centerX - sprite.frameWidth / 2), centerY, 1, 0, 2, -10, 0);
					  } else if (state == STATE_RIGHT) {
					  world.spawnEffect((centerX + sprite.frameWidth / 2), centerY, 1, 0, 3, 10, 0);
					  }
					
					    sprite = world.jackySprites[1];
					  }
				  	break;
				  	
				  default:
				  	// Up and down use sheet 2, while left and right use sheet 3, where (state - 3)
				  	// * 2 maps left to frame 0 and right to frame 2.
				  	if (state == STATE_UP || state == STATE_DOWN) {
					    frame = (state - 1) * 2;
					    sprite = world.jackySprites[2];
					    if (state == STATE_UP) {
					    	world.spawnEffect(centerX, (centerY - 15), 2, 0, 0, 0, -5);
					    } else {
				          world.spawnEffect(centerX, (centerY + 15), 2, 0, 1, 0, 5);
					    }
					} else {
					  frame = (state - 3) * 2;
					  sprite = world.jackySprites[3];
					  if (state == STATE_LEFT) {
					  world.spawnEffect((centerX - 20), centerY, 3, 0, 2, -5, 0);
					  } else {
					  world.spawnEffect((centerX + 20), centerY, 3, 0, 3, 5, 0);
					  }
					}
				  	break;
				}
			}
		} else if (state == STATE_LOSE) {
		  // Toggles frames 0 and 1 on even introTimer ticks.
		  if ((world.introTimer % 2) == 0) {
		    frame++;
		    if (frame > 1) {
		    	frame = 0;
		    }     	
		  }
		} else if (state == STATE_DAMAGE) {
		    // Damage ends when hits was 3 at the check, after four updates, and returns to idle
		    // through stopAttack.
		    if (hits++ > 2) {
			      stopAttack();
			}
		} else if (state == STATE_WIN) {
		    if ((world.introTimer % 2) == 0) {
		      frame++;
		      if (frame > 1) {
		    	  frame = 0;
			  }     	
			}
		} else {
		  // Strikes advance one frame per update and reset to idle once past the second frame of
		  // their pair. Skill 1 falls through to skill 2's check because both number frames from
		  // (state - 1) * 2.
		  frame++;
		  
				switch (skill) {
				case 1:
    		      	
				case 2:
	      			if (frame > (state - 1) * 2 + 1) {
	      				reset();
			  	  }
				  break;
				
				default:
				    if (state == STATE_UP || state == STATE_DOWN) {
						if (frame > (state - 1) * 2 + 1) {
							reset();
						}
					} else {
						if (frame > (state - 3) * 2 + 1) {
							reset();
						}
					}
					break;
			}
		}
		
		// Health is clamped first so overshooting damage still hits zero, and the state check
		// keeps the loss setup from repeating every frame.
		if (health < 0) {
			health = 0;
		}
		
		if (health == 0) {
			if (state != PlayerActor.STATE_LOSE) {
				GameScene.gameOver = true;
				state = PlayerActor.STATE_LOSE;
	    	  	sprite = world.jackySprites[12];
	    	  	frame = 0;
			}
		}
		
		// face frame shown for the current health
		if (health > 80) {
			// Each band excludes its lower bound: health 81..100 gives 0, 61..80 gives 1, down to
			// 1..20 giving 4 and 0 giving 5.
			world.faceFrame = 0;
		} else if (health > 60) {
			world.faceFrame = 1;
		} else if (health > 40) {
			world.faceFrame = 2;
		} else if (health > 20) {
			world.faceFrame = 3;
		} else if (health > 0) {
			world.faceFrame = 4;
		} else {
			world.faceFrame = 5;
		}
	}
}
