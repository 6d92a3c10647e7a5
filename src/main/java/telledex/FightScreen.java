/*
 * Runs one fight level: it loads path and event data for the current level from two resource
 * files, spawns moving weapons along those paths at scheduled ticks, and turns arrow presses into
 * digit strings that are matched against combo tables to start player attacks. Key callbacks only
 * record a pending input, and update consumes it, then advances the level clock, chi meter,
 * skill-unlock sequence and win or game-over timers. paint draws the background, player, spawned
 * actors, health and chi bars and overlay text. start must run before update or paint, because it
 * creates every sprite, the player and the actor container and loads level 1; nextLevel resets the
 * counters and reloads.
 */
package telledex;

import app.core.BitmapFont;
import app.core.GameMidlet;
import app.core.Scene;
import app.core.Sprite;
import app.core.WaitScreen;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Most state is public, and a reference to this screen is handed to each Enemy and to the
 * PlayerActor it creates.
 */
public class FightScreen extends Scene {
	
	public static final boolean DEBUG_MODE=false;

	public static int skillLimit;
	
	/**
	 * Base hit count that starts a skill unlock; restartLevel adds a bonus per skill, so skill 5
	 * needs 5+7 = 12 hits.
	 */
	public final static int SKILL_TRIGGER_HITS=5;
	
	/**
	 * inputMode values: matchInput sets MODE_NONE for a long-combo match, MODE_ONE for a
	 * short-code match and -1 when nothing matched.
	 */
	public final static byte MODE_ONE=0x01;
	
	public final static byte MODE_TWO=0x02;
	
	public final static byte MODE_THREE=0x03;
	
	public final static byte MODE_NONE=0x00;
	
	/**
	 * elapsedTicks is the level clock that update compares against eventStartTicks; the centre
	 * values are half the screen size, set in start.
	 */
	public int screenCenterX,screenCenterY,offsetY,elapsedTicks;
	
	public WaitScreen spriteManager;
	
	public byte inputMode;
	
	/**
	 * chiMeter runs from 0 to 20 and FIRE only works at 20; matchedIndex is -1 when no attack is
	 * queued and 10 for the special move; eventIndex is the next event to spawn; endTimer counts
	 * ticks after a win or game over.
	 */
	public int chiMeter, tickCounter,matchedIndex,levelDataIndex,eventIndex,endTimer,delimiterPos;
	
	/**
	 * Set once the skill-unlock sequence has fired; while true, onKeyPressed ignores every key
	 * until restartLevel clears it.
	 */
	public boolean skillUsed;
	
	public int faceFrame,reserveCounter;
	
	public BitmapFont numberFont;
	
	/**
	 * levelTimeLimit is the first number in the event file, and spawning stops once the clock
	 * reaches it; introTimer counts unpaused updates from the start of a level; hitCounter is
	 * compared with skillTriggerHits.
	 */
	public int levelTimeLimit,introTimer,hitCounter;
	
	public Sprite iconArrow;
	
	private Sprite backgroundSprite;
	
	public Sprite bottomBar;

	public Sprite textClear;
	
	public Sprite gameOverText;

	public Sprite levelText;

	public Sprite newSkillText;

	public Sprite chiIcon;

	public Sprite faceSprite;
	
	/**
	 * Indexed by spawnEffect's spriteIndex, 0 to 9 as filled in start.
	 */
	public Sprite[] effectSprites;
	
	public Sprite[] jackySprites;
	
	public Sprite[] weaponSprites;

	public int spareScore;

	private BitmapFont alphabetFont;
	
	public GameScene game;

	/**
	 * Counts ticks of the skill-unlock sequence: at 8 the new skill is granted, and past 20
	 * restartLevel ends the sequence.
	 */
	public int skillTimer;

	private int textLength;
	
	/**
	 * Per-letter x position and remaining hold ticks for the fly-in text drawn by drawText.
	 */
	private int[] letterX,letterDelay;
	
	public boolean levelWon,skillActive;
	
	/**
	 * Number of ')' characters in the event file, used as the size of the four event arrays.
	 */
	public int eventCount;
	
	/**
	 * Each entry is an index into pathX, pathY and pathLengths.
	 */
	public int[] eventPaths;
	
	/**
	 * Number of ')' characters in the path file; loadLevel adds to it, so it must be zero before
	 * each load.
	 */
	public int pathCount;

	/**
	 * Point lists per path, parsed from "x,y|" pairs; pathLengths holds each list's size.
	 */
	public int[][] pathX, pathY;
	
	public PlayerActor player;
	
	public int[] pathLengths;
	
	public int pendingRetries;
	
	public int lastScore;
	
	public InputStream[] levelStreams;
	
	public int[] eventSpeeds;

	/**
	 * Read cursor into levelData, used by the path parse and then reset to 0 for the event parse.
	 */
	public int parseOffset;
	
	public int[] eventStartTicks;
	
	/**
	 * Long combos written as input digits: 1 up, 2 down, 3 left, 4 right, so "13" is up then left.
	 */
	public String[] comboPatterns;

	public String[] shortCodes;

	/**
	 * Holds the path file text during path parsing and is then replaced by the event file text.
	 */
	public String levelData;

	private String displayText;

	/**
	 * Digits of recent direction presses; it is cleared on a match, when presses are too far
	 * apart, or once it reaches 3 characters.
	 */
	public StringBuffer inputBuffer;

	public int inputTimer;

	private int textStartX;

	public int screenHeight;

	/**
	 * Input queued by onKeyPressed for the next update: 1 up, 2 down, 3 left, 4 right, 5 special,
	 * 0 none.
	 */
	public int pendingInput;
	
	public int currentLevel;

	public int skillTriggerHits;

	/**
	 * Set together with a direction key and cleared on any key release; the skill sequence also
	 * sets it to play an action.
	 */
	public int pendingAction;

	/**
	 * Weapon type for each event, passed to spawnWeapon as the actor's state.
	 */
	public int[] eventWeapons;
	
	/**
	 * Only stores references; sprites, player and level data are created later in start.
	 */
	public FightScreen(GameMidlet midlet,GameScene game) {
		super(midlet);
		
		this.game=game;
	}
	
	/**
	 * Each call moves a letter 30 px right until one more step would reach its slot
	 * textStartX+i*10. It then snaps to the slot and holds there, spending one letterDelay per
	 * call. When the delay reaches 0, the first branch applies again and the letter flies off to
	 * the right. Letter 0 therefore holds for 10 calls, letter 1 for 11, and so on, so the text
	 * leaves one letter at a time.
	 */
	public void drawText(Graphics graphics, int y)
	{
		for ( int i=0;i<textLength;i++)
		{
			if(letterX[i]+30<textStartX+i*10   || letterDelay[i]<=0)
				letterX[i]=letterX[i]+30;
			else if(letterX[i]+30>=textStartX+i*10 )
			{
				letterX[i]=textStartX+i*10;
				letterDelay[i]--;
			}
			// alphabetFont only has the characters given in start, so display text must be
			// uppercase letters, digits or "!-/ ".
			alphabetFont.drawText(graphics,displayText.charAt(i)+"", letterX[i] , y, 0);
		}
		
	}
	
	/**
	 * Centres the text assuming 10 px per letter: "LEVEL 3" on a 176-pixel-wide screen starts at
	 * 88-35 = 53. Letters start off the left edge at -10, -20 and so on, so they arrive staggered.
	 */
	public void setDisplayText(String text)
	{
		displayText=text;
		textLength=displayText.length();
		textStartX=midlet.screenWidth/2-10*textLength/2;		
		letterX=new int[textLength];
		letterDelay=new int[textLength];
		
		for(int i=0;i<textLength;i++)
		{
			letterX[i]=-10*(i+1);
			letterDelay[i]=10+i;
		}		
	}
	
	public Enemy spawnEvent(int type)
	{		
		// The new actor joins spriteManager, which update and paint drive; update counts the level
		// as won only when spriteManager has no actors left and every event but the last has
		// spawned.
		return (Enemy)spriteManager.addChild(new Enemy(midlet,game,this,type));
	}
	
	/**
	 * Creates a type-1 actor that moves by the given velocity from the given point and shows one
	 * frame of effectSprites[spriteIndex].
	 */
	public void spawnEffect(int posX,int posY,int type,int spriteIndex,int frame,int velX,int velY )
	{
		
			Enemy event = spawnEvent(1);
			
			event.posX = posX;
			
			event.posY = posY;
			
			event.state = type;
			
			event.velX =velX;
			
			event.velY = velY;
			
			event.sprite = effectSprites[spriteIndex];
			
			event.frame=frame;
		
		
	}
	
	/**
	 * Creates a type-0 actor that starts at the first point of the given path and follows it at
	 * the given speed. The level and weapon type then pick its sprite, start frame, kind and
	 * damage, and damage gets a random bonus from midlet.randomInt.
	 */
	public void spawnWeapon(int type,int speed,int path)
	{
		Enemy event=spawnEvent(0);
		
		event.state=type;

		event.moveSpeed=speed;
		
		event.pathLength=pathLengths[path];
		
		event.pathX=pathX[path];
		
		event.pathY=pathY[path];
		
		event.posX=event.pathX[0];
		
		event.posY=event.pathY[0];
		
		switch(currentLevel)
		{
			case 1:
				if(event.state==0)
				{
					event.sprite=weaponSprites[2];
					event.frame=0;
					event.kind=1;
					event.damage=1;
				}
				else if(event.state==1)
				{
					event.sprite=weaponSprites[4];
					event.frame=0;
					event.kind=2;
					event.damage=7+midlet.randomInt(2);
				}
				else if(event.state==2)
				{
					event.sprite=weaponSprites[3];
					event.frame=0;
					event.kind=0;
					event.damage=6+midlet.randomInt(2);
				}
				else if(event.state==3)
				{
					event.sprite=weaponSprites[3];
					event.frame=4;
					event.kind=0;
					event.damage=6+midlet.randomInt(2);
				}
				
				else if(event.state==4)
				{
					event.sprite=weaponSprites[10];
					event.frame=0;
					event.kind=0;
					event.damage=12+midlet.randomInt(2);
				}
				else if(event.state==5)
				{
					event.sprite=weaponSprites[10];
					event.frame=4;
					event.kind=0;
					event.damage=12+midlet.randomInt(2);
				}
				
				break;
			case 2:
				if(event.state==0)
				{
					event.sprite=weaponSprites[2];
					event.frame=0;
					event.kind=1;
					event.damage=1;
				}
				else if(event.state==1)
				{
					event.sprite=weaponSprites[4];
					event.frame=0;
					event.kind=2;
					event.damage=7+midlet.randomInt(2);
				}
				else if(event.state==2)
				{
					event.sprite=weaponSprites[3];
					event.frame=0;
					event.kind=0;
					event.damage=6+midlet.randomInt(2);
				}
				else if(event.state==3)
				{
					event.sprite=weaponSprites[3];
					event.frame=4;
					event.kind=0;
					event.damage=6+midlet.randomInt(2);
				}
				
				else if(event.state==4)
				{
					event.sprite=weaponSprites[10];
					event.frame=0;
					event.kind=0;
					event.damage=12+midlet.randomInt(2);
				}
				else if(event.state==5)
				{
					event.sprite=weaponSprites[10];
					event.frame=4;
					event.kind=0;
					event.damage=12+midlet.randomInt(2);
				}
				else if(event.state==6)
				{
					event.sprite=weaponSprites[3];
					event.frame=2;
					event.kind=0;
					event.damage=6+midlet.randomInt(2);
				}
				else if(event.state==7)
				{
					event.sprite=weaponSprites[3];
					event.frame=6;
					event.kind=0;
					event.damage=6+midlet.randomInt(2);
				}
				else if(event.state==8)
				{
					event.sprite=weaponSprites[10];
					event.frame=2;
					event.kind=0;
					event.damage=12+midlet.randomInt(2);
				}
				else if(event.state==9)
				{
					event.sprite=weaponSprites[10];
					event.frame=6;
					event.kind=0;
					event.damage=12+midlet.randomInt(2);
				}
				
				break;
			case 3:
				if(event.state==0)
				{
					event.sprite=weaponSprites[2];

					event.kind=1;
					event.damage=1;
					event.damage=3+midlet.randomInt(2);
				}
				else if(event.state==1)
				{
					event.sprite=weaponSprites[4];

					event.kind=2;
					event.damage=7+midlet.randomInt(2);
				}
				break;
			case 4:
			case 5:
			case 6:
				// Levels 4 to 6, types 0 to 7: the type is used directly as a frame of
				// weaponSprites[5]. Odd frames 1, 3, 5 and 7 map to kinds 20 to 23, and even
				// frames map to kind 0.
				if(event.state<8)
				{
					event.sprite=weaponSprites[5];
					event.frame=event.state;
					event.damage=6+midlet.randomInt(2);
					if(event.frame==1)
						event.kind=20;
					else if(event.frame==3)
						event.kind=21;
					else if(event.frame==5)
						event.kind=22;
					else if(event.frame==7)
						event.kind=23;
					else event.kind=0;
				}
				else if(event.state==8){
					event.sprite=weaponSprites[0];
					event.kind=3;
					event.damage=6+midlet.randomInt(2);
				}
				else if(event.state==9)
				{
					event.sprite=weaponSprites[1];
					event.frame=0;
					event.kind=4;
					event.damage=7+midlet.randomInt(2);
				}
				else if(event.state==10)
				{
					event.sprite=weaponSprites[1];
					event.frame=8;
					event.kind=5;
					event.damage=7+midlet.randomInt(2);
				}
				else if(event.state==11)
				{
					event.sprite=weaponSprites[8];
					event.frame=0;
					event.kind=6;
					event.damage=9+midlet.randomInt(2);
				}
				else if(event.state==12)
				{
					event.sprite=weaponSprites[8];
					event.frame=8;
					event.kind=7;
					event.damage=9+midlet.randomInt(2);
				}
				
				break;
			case 7:
			case 8:
			case 9:
				// Levels 7 to 9: types 0 and 1 use weaponSprites[6] and [7] with kinds 8 and 9.
				// Types 2 to 9 use frames 0 to 7 of weaponSprites[9], and types from 10 up use
				// weaponSprites[11] with frame type-10 and fixed damage 13. Type 12, for example,
				// gets frame 2 and kind 0.
				if(event.state<2)
				{
					event.sprite=weaponSprites[6+event.state];
					event.frame=0;
					event.kind=8+event.state;
					event.damage=event.state==0? 5+midlet.randomInt(2):8+midlet.randomInt(3);
				}
				else if(event.state<10)
				{
					event.sprite=weaponSprites[9];
					event.frame=event.state-2;
					event.damage=11+midlet.randomInt(2);
					if(event.frame==1)
						event.kind=20;
					else if(event.frame==3)
						event.kind=21;
					else if(event.frame==5)
						event.kind=22;
					else if(event.frame==7)
						event.kind=23;
					else event.kind=0;
				}
				else
				{
					event.sprite=weaponSprites[11];
					event.frame=event.state-10;
					event.damage=13;
					if(event.frame==1)
						event.kind=20;
					else if(event.frame==3)
						event.kind=21;
					else if(event.frame==5)
						event.kind=22;
					else if(event.frame==7)
						event.kind=23;
					else event.kind=0;
				}
				break;
		}
		
		// Score value is ten times the damage, so damage 7 gives 70.
		event.hitValue=event.damage*10;
				
		event.sprite.anchorToCenter();
	}

	/**
	 * Returns at once while an attack is still queued. It checks the long combos first, only the
	 * first player.skill-3 of them, then the short codes, only the first (skill/2)-1. A pattern
	 * matches when the buffer matches all of its characters from index 0. With skill 6 and buffer
	 * "24", all three long patterns fail, and shortCodes[1] "24" matches. That gives matchedIndex
	 * 1*2 = 2 and MODE_ONE.
	 */
	public void matchInput() {
		if(matchedIndex>=0)
			return;
		
		int length=0;
		
		int match=-1;
		
		inputMode=-1;

		for(int i=0;i<player.skill-3;i++)
		{
			length=0;

			for(int j=0;j<comboPatterns[i].length();j++)
			{
				// length equals j whenever this is reached, so this test stops the compare before
				// charAt reads past the end of a shorter buffer.
				if(length<inputBuffer.length())
					if(inputBuffer.charAt(j)== comboPatterns[i].charAt(j))
						
					{
						if(j== comboPatterns[i].length()-1)
						{
							match=i;

							matchedIndex=match;

							player.attacking=true;
							
							inputMode=MODE_NONE;
						}
						length++;
					}
					else
					{
						break;
					}
				else
					break;
			}
			if(match!=-1)
			{
				break;
			}
			
		}
	
		if(match<0)
		for(int i=0;i<(player.skill/2)-1;i++)
		{
			length=0;
			for(int j=0;j<shortCodes[i].length();j++)
			{
				if(length<inputBuffer.length())
					if(inputBuffer.charAt(j)==shortCodes[i].charAt(j))
					{
						if(j==shortCodes[i].length()-1)
						{
							match=i*2;

							matchedIndex=match;

							player.attacking=true;
							
							inputMode=MODE_ONE;
						}
						length++;
					}
					else
					{
						break;
					}
				else
					break;
			}
			if(match!=-1)
			{
				break;
			}
		}
		
		// A match clears the buffer, so the next press starts a fresh combo.
		if(match>=0)
			inputBuffer=new StringBuffer();
		
	}
	
	/**
	 * Drops the sprite and font references that paint uses, so start must run again before this
	 * screen is drawn.
	 */
	public void dispose()
	{
		
		backgroundSprite=null;
		
		weaponSprites = null;
		
		jackySprites = null;
		
		effectSprites = null;

		faceSprite = null;

		chiIcon = null;

		newSkillText = null;
		
		textClear = null;

		gameOverText = null;
		
		numberFont = null;
		
		levelText = null;

		iconArrow = null;

		bottomBar=null;
	}
	
	public void start() {
		
		backgroundSprite=new Sprite("background");
		
		weaponSprites=new Sprite[12];
			
		weaponSprites[0]=new Sprite("weapon_01",4,2);
		weaponSprites[1]=new Sprite("weapon_02",4,4);	
		weaponSprites[2]=new Sprite("weapon_03",2,1);
		weaponSprites[3]=new Sprite("weapon_04",4,2);	
		weaponSprites[4]=new Sprite("weapon_05",2,1);
		weaponSprites[5]=new Sprite("weapon_06",4,2);	
		weaponSprites[6]=new Sprite("weapon_07",4,1);
		weaponSprites[7]=new Sprite("weapon_08",4,2);	
		weaponSprites[8]=new Sprite("weapon_09",4,4);
		weaponSprites[9]=new Sprite("weapon_10",4,2);	
		weaponSprites[10]=new Sprite("weapon_11",4,2);
		weaponSprites[11]=new Sprite("weapon_12",4,2);	
		
		alphabetFont =new BitmapFont("alphabets",10,4);
		
		// drawText can show only these 40 characters.
		alphabetFont.setCharacters("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ!-/ ");

		jackySprites = new Sprite[18];

		jackySprites[0] =  new Sprite("jacky_idle", 5, 1);

		jackySprites[1] =  new Sprite("jacky_atk_lv01", 2, 4);
		
		jackySprites[2] =  new Sprite("jacky_atk_lv02", 2, 2);

		jackySprites[3] =  new Sprite("jacky_atk_lv03", 2, 2);

		jackySprites[4] =  new Sprite("jacky_atk_lv04", 2, 2);

		jackySprites[5] =  new Sprite("jacky_atk_lv05", 4, 1);

		jackySprites[6] =  new Sprite("jacky_atk_lv06", 2, 2);

		jackySprites[7] =  new Sprite("jacky_atk_lv07", 2, 1);
		
		jackySprites[8] =  new Sprite("jacky_atk_lv08", 2, 1);

		jackySprites[9] =  new Sprite("jacky_atk_lv09", 2, 1);
		
		jackySprites[10] =  new Sprite("jacky_chi_power", 2, 1);
		
		jackySprites[11] =  new Sprite("jacky_damage", 4, 1);
		
		jackySprites[12] =  new Sprite("jacky_lose", 2, 1);
		
		jackySprites[13] =  new Sprite("jacky_win", 2, 1);
		
		jackySprites[14] =  new Sprite("jacky_atk_lv09_claw");
		
		jackySprites[15] =  new Sprite("jacky_atk_lv08_crane");
		
		jackySprites[16] =  new Sprite("jacky_atk_lv07_claw");
		
		jackySprites[17] =  new Sprite("jacky_atk_lv07_splash");
					
		// Every player and effect sprite is anchored at its centre once here.
		for(int i = 0; i < 18; i++)
			jackySprites[i].anchorToCenter();
		
		effectSprites = new Sprite[10];

		effectSprites[0] =  new Sprite("effect_lv02", 4, 1);
			
		effectSprites[1] =  new Sprite("effect_lv04",2,1);
		
		effectSprites[2] =  new Sprite("effect_lv05");
		
		effectSprites[3] =  new Sprite("effect_lv06",2,1);

		effectSprites[4] =  new Sprite("effect_lv07");

		effectSprites[5] =  new Sprite("effect_lv08",2,1);

		effectSprites[6] =  new Sprite("effect_lv09");

		effectSprites[7] =  new Sprite("effect_hit",4,1);
		
		effectSprites[8] =  new Sprite("explode",4,1);
		
		effectSprites[9] =  new Sprite("effect_spin",2,1);
		
		for(int i = 0; i < 10; i++)
		effectSprites[i].anchorToCenter();

		faceSprite = new Sprite("icon_face", 6, 1);

		chiIcon = new Sprite("icon_chi");
	
		newSkillText = new Sprite("text_new_skill");
	
		textClear = new Sprite("text_clear");
	
		gameOverText = new Sprite("text_gameover");

		levelText = new Sprite("text_level");

		iconArrow = new Sprite("icon_arrow", 4, 1);
		
		numberFont =  new BitmapFont("text_number", 10,1);
		
		numberFont.setCharacters("0123456789");

		bottomBar = new Sprite("bottombar");

		player=new PlayerActor(midlet,this);

		spriteManager=new WaitScreen(20);
		
		introTimer=0;

		pendingAction=0;

		currentLevel=1;
		
		setDisplayText("LEVEL "+currentLevel);

		skillLimit = 6 ;

		screenCenterX=midlet.screenWidth/2;

		screenCenterY=midlet.screenHeight/2;

		inputBuffer=new StringBuffer();

		// Long combos in unlock order; matchInput makes more of them available as player.skill
		// rises.
		comboPatterns=new String[6];

		comboPatterns[0]="13";
		
		comboPatterns[1]="21";
		
		comboPatterns[2]="23";
		
		comboPatterns[3]="112";
		
		comboPatterns[4]="434";
		
		comboPatterns[5]="221";

		// Short codes; matchInput reports a short-code match as index i*2.
		shortCodes=new String[3];

		shortCodes[0]="14";
		
		shortCodes[1]="24";
		
		shortCodes[2]="343";
			
		inputTimer=0;
		
		pendingInput=0;

		matchedIndex=-1;

		faceFrame=0;

		chiMeter=0;
		
		levelDataIndex=0;
		
		elapsedTicks=0;
		
		parseOffset=0;

		eventIndex=0;

		// Runs after currentLevel and the parse cursors are set above. pathCount and eventCount
		// are zero on a new instance, since loadLevel adds to them.
		loadLevel();
		
		// The first unlock needs the base hit count; restartLevel raises it later.
		skillTriggerHits=SKILL_TRIGGER_HITS;
		
		hitCounter=0;

		skillTimer=0;

		midlet.audio.stopMusic();
		
		midlet.loadMusic("gameplay");
		
		midlet.startMusic(true);
		
		levelWon=false;

	}

	/**
	 * Ignores keys while paused, at game over, while the player is not idle, and while an earlier
	 * input, held key or skill sequence is still pending. key is compared with Canvas game-action
	 * constants, so callers must pass a game action, not a raw key code.
	 */
	public void onKeyPressed(int key)
	{
		if(GameScene.paused||GameScene.gameOver)
			return;
		
		if(player.state != PlayerActor.STATE_IDLE)
			return;

		if(pendingAction == 0&&pendingInput==0&&skillTimer<=0&&!skillUsed)
		{
			switch(key)
			{
				case Canvas.LEFT:
					pendingInput = 3;
					pendingAction=3;
					break;

				case Canvas.RIGHT:
					pendingInput = 4;
					pendingAction=4;
					break;

				case Canvas.DOWN:
					pendingInput = 2;
					pendingAction=2;
					break;

				case Canvas.UP:
					pendingInput = 1;
					pendingAction=1;
					break;

				case Canvas.FIRE:
					// the special move needs a full chi meter
					if( chiMeter==20)
						pendingInput = 5;
					else
						pendingInput = 0;
						
					break;

				default:
					pendingInput = 0;
			}
		}
	}

	/**
	 * Any release clears the held action; a pendingInput already queued is still consumed by
	 * update.
	 */
	public void onKeyReleased(int key)
	{
		pendingAction=0;
	}
	
	/**
	 * Reads levelN.lpp byte by byte, counting ')' to size the path arrays. Each path is a leading
	 * integer, '(' and then "x,y|" pairs up to ')'. For "0(10,20|30,40|)", the first scan counts 2
	 * '|' characters, and the second gives pathX {10,30} and pathY {20,40}. It then reads
	 * levelN.lpd the same way and parses events from it.
	 */
	public void loadLevel() {
		
			try
			{
				InputStream inputStream=getClass().getResourceAsStream(midlet.resourceDir()+"level"+currentLevel+".lpp");
				StringBuffer stringBuffer = new StringBuffer();

				if(inputStream != null)
				{
					byte b[] = new byte[1];
					// new String(b) decodes each byte on its own, so the files are read as
					// single-byte text.
					while( inputStream.read( b) != -1)
					{
						stringBuffer.append( new String(b));
						if(b[0]==')')
						{
							pathCount++;
						}
					}
					inputStream.close();
					inputStream = null;
					levelData = new String(stringBuffer);
					int prev=0;
					int segmentCount=0;
					pathLengths=new int[pathCount];
					pathX=new int[pathCount][];
					pathY=new int[pathCount][];
					// levelDataIndex must be 0 on entry; start and nextLevel set it to 0.
					while(levelDataIndex<pathCount)
					{
						// count the points of this path
						segmentCount=0;
						// prev walks the same path as parseOffset, ahead of it, only to count the
						// points so the arrays can be sized first.
						while(levelData.charAt(prev)!=')')
						{
							if(levelData.charAt(prev)=='|')
								segmentCount++;
							prev++;
						}
						prev=prev+1;
						pathX[levelDataIndex]=new int[segmentCount];
						pathY[levelDataIndex]=new int[segmentCount];
						pathLengths[levelDataIndex]=segmentCount;
						
						delimiterPos=levelData.indexOf('(',parseOffset);
						// the leading value of a path is read but not used
						Integer.parseInt(levelData.substring(parseOffset,delimiterPos),10);
						
						parseOffset=delimiterPos+1;
						int i=0;
						while((levelData.charAt(parseOffset)!=')'))
						{
							//get coordinates
							while(levelData.charAt(parseOffset)=='(')
							{
								parseOffset++;
							}
							delimiterPos=levelData.indexOf(',',parseOffset);
							pathX[levelDataIndex][i]=Integer.parseInt(levelData.substring(parseOffset,delimiterPos),10);
							parseOffset=delimiterPos+1;
							delimiterPos=levelData.indexOf('|',parseOffset);
							pathY[levelDataIndex][i]=Integer.parseInt(levelData.substring(parseOffset,delimiterPos),10);
							
							i++;
							parseOffset=delimiterPos+1;
						}
						
						// Skips spaces and the closing ')' so parseOffset lands on the next path's
						// leading number; any other separator between paths would break the parse.
						while(parseOffset<levelData.length()&& (levelData.charAt(parseOffset)==' '||levelData.charAt(parseOffset)==')'))
							parseOffset++;
					
						levelDataIndex++;
					}
					
					//load event details
					inputStream=getClass().getResourceAsStream(midlet.resourceDir()+"level"+currentLevel+".lpd");
					stringBuffer = new StringBuffer();

					if(inputStream != null) 
					{
						b = new byte[1];
						while( inputStream.read( b) != -1)
						{
							stringBuffer.append( new String(b));
							if(b[0]==')')
							{
								eventCount++;
							}
						}
						inputStream.close();
						inputStream = null;
						levelData = new String(stringBuffer);
						parseOffset=0;
					}
				}
				else System.out.println("No data");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			// Event format: a time limit, '|', then "(speed|start:weapon:path)" entries ending at
			// '#'. "300|(4|10:2:0)#" gives limit 300 and one event with speed 4, start tick 10,
			// weapon type 2 and path 0. This parse runs outside the try, so a malformed file
			// throws out of loadLevel.
			delimiterPos = levelData.indexOf('|', parseOffset);
			levelTimeLimit = Integer.parseInt(levelData.substring(parseOffset,delimiterPos),10);
			
			//start getting event details
			parseOffset=delimiterPos+1;
			
			eventSpeeds=new int[eventCount];
			eventPaths=new int[eventCount];
			eventStartTicks=new int[eventCount];
			eventWeapons=new int[eventCount];
			
			int p = 0;
			// The '#' terminator is required; without it the scan runs off the end of the string.
			while(levelData.charAt(parseOffset)!='#')
			{
				while(levelData.charAt(parseOffset)=='(')
				{
					parseOffset++;
				}
				delimiterPos=levelData.indexOf('|',parseOffset);
				eventSpeeds[p]=Integer.parseInt(levelData.substring(parseOffset,delimiterPos),10);
				parseOffset=delimiterPos+1;
				delimiterPos=levelData.indexOf(':',parseOffset);
				eventStartTicks[p]=Integer.parseInt(levelData.substring(parseOffset,delimiterPos),10);
				parseOffset=delimiterPos+1;
				delimiterPos=levelData.indexOf(':',parseOffset);
				eventWeapons[p]=Integer.parseInt(levelData.substring(parseOffset,delimiterPos),10);
				parseOffset=delimiterPos+1;
				delimiterPos=levelData.indexOf(')',parseOffset);
				eventPaths[p]=Integer.parseInt(levelData.substring(parseOffset,delimiterPos),10);
				parseOffset=delimiterPos+1;
				p++;
			}
		
	}

	/**
	 * Past level 9 the run ends as game over. Otherwise it resets the clock, cursors and input and
	 * zeroes pathCount and eventCount, because loadLevel adds to them, then loads the next level's
	 * files.
	 */
	public void nextLevel() {
		currentLevel++;
		levelWon=false;
		endTimer=0;
		if(currentLevel>9)
			GameScene.gameOver = true;
		else {
			player.stopAttack();
			inputTimer=0;
			pendingInput=0;
			levelDataIndex=0;
			parseOffset=0;
			elapsedTicks=0;
			eventIndex=0;
			levelDataIndex = 0;
			introTimer=0;
			setDisplayText("LEVEL "+currentLevel);
			elapsedTicks=0;
			pendingAction=0;
			inputBuffer=new StringBuffer();
			levelData=new String();
			pathCount=0;
			eventCount=0;
			loadLevel();
			midlet.audio.stopMusic();
			midlet.loadMusic("gameplay");
			midlet.startMusic(true);
		}
	}
	
	/**
	 * Ends the skill-unlock sequence. It clears its flags and timers, restarts the gameplay music
	 * and sets a higher hit threshold for the new skill. Skill values not listed, such as 9, keep
	 * the previous threshold.
	 */
	public void restartLevel() {
		
		hitCounter=0;

		skillTimer=0;

		skillUsed=false;
		
		skillActive = false;

		midlet.audio.stopMusic();
		
		midlet.loadMusic("gameplay");
		
		midlet.startMusic(true);

		player.stopAttack();
		
		switch(player.skill)
		{
			case 2:
				skillTriggerHits=SKILL_TRIGGER_HITS;
				break;
			case 3:
			case 4:
				skillTriggerHits=SKILL_TRIGGER_HITS+2;
				break;
			case 5:
				skillTriggerHits=SKILL_TRIGGER_HITS+7;
				break;
			case 6:
				skillTriggerHits=SKILL_TRIGGER_HITS+10;
				break;
			case 7:
				skillTriggerHits=SKILL_TRIGGER_HITS+13;
				break;
			case 8:
				skillTriggerHits=SKILL_TRIGGER_HITS+16;
				break;
		}
	}

	/**
	 * Draws back to front, so the HUD and overlay text sit on top of the actors and the bottom bar
	 * is drawn last.
	 */
	public void paint(Graphics graphics) {
		backgroundSprite.draw(graphics, 0, 0);
		player.paint(graphics);
		spriteManager.paint(graphics);
		faceSprite.drawFrame(graphics, 5, 3, faceFrame);
		graphics.setColor(0xffffff);
		graphics.drawRect(30, 10, 21, 7);
		graphics.drawRect(125, 10, 21, 7);
		graphics.setColor(0xff0000);
		// Health maps to 20 px of bar: health 55 gives 20*55/100 = 11 px.
		graphics.fillRect(31, 11, 20*player.health/100, 6);
		// The chi bar fills from the right: chiMeter 5 draws 5 px starting at x 141.
		graphics.fillRect(126+(20-chiMeter), 11, chiMeter, 6);
		chiIcon.draw(graphics, 150, 7);
		
		if(GameScene.paused)
		{
			final Font font =Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			graphics.setColor(0xff0000);
			graphics.setFont(font);
			int tx=(midlet.screenWidth-font.stringWidth("Pause"))/2;
			graphics.drawString("Pause", tx, (midlet.screenHeight - font.getHeight()) / 2-25, Graphics.LEFT | Graphics.TOP);
		}
		
		if(skillTimer>0)
		{
			// skillTimer%5>2 is true on 2 of every 5 ticks, so the text blinks.
			if(skillTimer%5>2)
				newSkillText.draw(graphics, (midlet.screenWidth - newSkillText.frameWidth) / 2, midlet.screenHeight - 50);
		}
		
		if(levelWon)
		{
			// "CLEAR" letters jitter by one pixel each frame
			int i=midlet.screenWidth/2-25;
			int k=midlet.screenHeight/2-60;
			alphabetFont.drawText(graphics, "C", i+midlet.randomInt(3)-1, k+midlet.randomInt(3)-1, 0);
			i+=10;
			alphabetFont.drawText(graphics, "L", i+midlet.randomInt(3)-1, k+midlet.randomInt(3)-1, 0);
			i+=10;
			alphabetFont.drawText(graphics, "E", i+midlet.randomInt(3)-1, k+midlet.randomInt(3)-1, 0);
			i+=10;
			alphabetFont.drawText(graphics, "A", i+midlet.randomInt(3)-1, k+midlet.randomInt(3)-1, 0);
			i+=10;
			alphabetFont.drawText(graphics, "R", i+midlet.randomInt(3)-1, k+midlet.randomInt(3)-1, 0);
		}
		else
		{
			if(GameScene.gameOver)
			{
				if(introTimer%5>2)
					gameOverText.draw(graphics, (midlet.screenWidth - gameOverText.frameWidth) / 2, (midlet.screenHeight - gameOverText.frameHeight) / 2-45);
			}
		}
		// The level text animates for the first 25 ticks, overlapping the first 5 ticks of play.
		if(introTimer<25)
		{
			drawText(graphics,midlet.screenHeight/2-60);
		}

		if(skillTimer>0)
		{
			graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			// Shows the input sequence of the newly unlocked moves, with arrow frame = input digit
			// minus one. Skill 7 draws frames 0, 0, 1 for comboPatterns[3] "112", and skill 8
			// draws shortCodes[2] "343" and comboPatterns[4] "434".
			switch(player.skill)
			{
				case 4:
				iconArrow.drawFrame(graphics, 67, 178, 0);
				iconArrow.drawFrame(graphics, 76, 178, 2);
				graphics.setColor(0xef9c00);
				graphics.drawString(":",87,175, Graphics.LEFT|Graphics.TOP);
				iconArrow.drawFrame(graphics, 91, 178, 0);
				iconArrow.drawFrame(graphics, 100, 178, 3);
				break;
				case 5:
				iconArrow.drawFrame(graphics, 79, 188, 1);
				iconArrow.drawFrame(graphics, 88, 178, 0);
				break;
				case 6:
				iconArrow.drawFrame(graphics, 67, 178, 1);
				iconArrow.drawFrame(graphics, 76, 178, 2);
				graphics.setColor(0xef9c00);
				graphics.drawString(":",87,175, Graphics.LEFT|Graphics.TOP);
				iconArrow.drawFrame(graphics, 91, 178, 1);
				iconArrow.drawFrame(graphics, 100, 178, 3);
				break;
				case 7:
				iconArrow.drawFrame(graphics, 75, 178, 0);
				iconArrow.drawFrame(graphics, 84, 178, 0);
				iconArrow.drawFrame(graphics, 92, 178, 1);
				break;
				case 8:
				iconArrow.drawFrame(graphics, 58, 178, 2);
				iconArrow.drawFrame(graphics, 67, 178, 3);
				iconArrow.drawFrame(graphics, 76, 178, 2);
				graphics.setColor(0xef9c00);
				graphics.drawString(":",87,175, Graphics.LEFT|Graphics.TOP);
				iconArrow.drawFrame(graphics, 91, 178, 3);
				iconArrow.drawFrame(graphics, 100, 178, 2);
				iconArrow.drawFrame(graphics, 109, 178, 3);
				break;
				case 9:
				iconArrow.drawFrame(graphics, 75, 178, 1);
				iconArrow.drawFrame(graphics, 84, 178, 1);
				iconArrow.drawFrame(graphics, 92, 178, 0);
			break;
			}
		}		
		bottomBar.draw(graphics, 0, midlet.screenHeight - bottomBar.frameHeight);
	}

	/**
	 * Each tick returns early when paused, during the first 19 ticks of a level, during the skill
	 * sequence, or at game over. Otherwise it checks for a win, spawns due events, advances the
	 * clock, updates the player and actors, fills chi and consumes queued input.
	 */
	public void update()
	{
		if(GameScene.paused )
			return;

		introTimer++;

		if(introTimer<20)
			return;

		// The unlock starts when the hit count exactly equals the threshold while the player is
		// idle, and only below skill 9.
		if(player.skill < 9&&hitCounter==skillTriggerHits && player.state == PlayerActor.STATE_IDLE)
		{
				skillActive = true;
		}

		if( skillActive && player.state == PlayerActor.STATE_IDLE)
		{
			skillTimer++;

			// On the first pass, skill rises by one and the new move is played once. For skill 4
			// or 6, and for skills up to 3, skillTimer is reset to 1, so tick 8 comes round again
			// with skillUsed set. The second pass then plays the other variant: MODE_ONE or the
			// next pendingAction. Other skills run straight on to tick 21.
			if(skillTimer==8&&player.skill<9)
			{
				if(!skillUsed)
				{
					midlet.audio.stopMusic();
					midlet.loadMusic("skill");
					midlet.startMusic(false);
					
				player.skill++;}

				if(player.skill > 3)
				{
					// The played move uses long-combo index skill-4, so a new skill 5 plays
					// comboPatterns[1].
					matchedIndex=player.skill-4;

					player.attacking=true;
					
					if(player.skill==4||player.skill==6)
					{
						if(!skillUsed)
						{
							inputMode=MODE_NONE;
							skillTimer=1;
						}
						else inputMode=MODE_ONE;
					}
				}
				else {
					player.attacking=false;
					if(player.skill == 2)
					{
						if(!skillUsed)
						{
							pendingAction=1;
							skillTimer=1;
						}
						else pendingAction=2;
					}
					else
					if(!skillUsed)
					{
						pendingAction=3;
						skillTimer=1;
					}
					else
					{
						pendingAction=4;
					}
				}
				skillUsed=true;
			}
			
			// Once the timer passes 20, restartLevel clears skillActive and normal play resumes on
			// the next tick.
			if(skillTimer>20)
			{
				restartLevel();
			}
			
			player.update();
			spriteManager.update();
			return;
		}
		
		
		// endTimer is 0 on the first winning tick and 1 on the second, which starts the win music.
		// The post-increment test fires nextLevel when endTimer was 41, on the 42nd tick. Play
		// carries on below meanwhile.
		if(levelWon)
		{
			if(endTimer==1)
			{	
				midlet.audio.stopMusic();
				midlet.loadMusic("win");
				midlet.startMusic(false);
			}
			if(endTimer++>40)
			{
				nextLevel();
			}
		}
		
		// endTimer is incremented first, so music starts on the first game-over tick. The lose
		// track plays if health is 0 or less, and the win track otherwise, as after clearing level
		// 9. At tick 40 the game moves to name entry for a high score, or to the title.
		if(GameScene.gameOver)
		{
			endTimer++;
			if(endTimer==1)
			{
				if(player.health<=0)
				{
					midlet.audio.stopMusic();
					midlet.loadMusic("lose");
					midlet.startMusic(false);
				}
				else{
					midlet.audio.stopMusic();
					midlet.loadMusic("win");
					midlet.startMusic(false);
				}
			}
			player.update();
			
			if(endTimer>=40)
			{
				if(game.hiScores.isHighScore())
				{
					GameScene.requestState(GameScene.stateEnterName);
					
					
				}
				else GameScene.requestState(GameScene.stateTitle);
			}
			return;
		}
		
		
		
		// With eventCount 5, the level is won once eventIndex reaches 4 and no actors, weapons or
		// effects, are left.
		if(eventIndex>=eventCount-1&&spriteManager.childCount()==0)
		{
			levelWon=true;
		}
		
		// Spawns every consecutive event whose start tick equals the clock, so events sharing a
		// tick appear together. Start ticks must be in non-decreasing order and below
		// levelTimeLimit, because an event whose tick has passed is never reached.
		while(eventIndex<eventCount-1&&elapsedTicks<levelTimeLimit&&elapsedTicks==eventStartTicks[eventIndex])
		{
			spawnWeapon(eventWeapons[eventIndex],eventSpeeds[eventIndex],eventPaths[eventIndex]);
			eventIndex++;
		}
		
		elapsedTicks++;
		
		player.update();

		spriteManager.update();
		
		tickCounter++;

		// One chi point per 50 ticks, capped at 20, so an empty meter fills after 1000 ticks;
		// tickCounter carries over between levels.
		if(tickCounter>0&&tickCounter%50==0&&chiMeter<20)
		{
			chiMeter++;
		}

		inputTimer++;

		if(pendingInput > 0)
		{
			if(pendingInput==5)
			{
				inputBuffer=new StringBuffer();
				// The special move overrides any queued attack and discards the partial combo.
				matchedIndex=10;
				player.attacking=true;
			}
			else {
				// inputs more than a few ticks apart start a new combo
				if(inputTimer<5)
				{
					inputBuffer.append(pendingInput);
					inputTimer=0;
				}
				else {
					inputBuffer=new StringBuffer();
					inputBuffer.append(pendingInput);
					inputTimer=0;
				}
				matchInput();
			}
			pendingInput = 0;
		}
		
		// The buffer never keeps 3 characters past the tick, so a three-input combo must match on
		// the tick its last input arrives.
		if(inputBuffer.length()>=3)
		{
			inputBuffer=new StringBuffer();
		}
	}
}
