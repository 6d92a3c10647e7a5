/*
 * Plays MIDI through the MMAPI, with one player for music and one for short effects. Effect
 * streams 1.mid to N.mid are opened at construction and picked by the game's 1-based pendingSound;
 * effects that are missing fall back to the game's alert sounds. Music state is mirrored in
 * game.soundState: start, pause and resume set it, and the STOPPED listener event returns an
 * active state to idle.
 */
package app.core;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class MidiPlayer extends ResourceLoader implements PlayerListener {
	
	
	private InputStream[] soundStreams;
	private Player musicPlayer;
	private Player effectPlayer;
	public GameMidlet game;
	private int lastIndex;
	private Player fallbackPlayer;
	
	/**
	 * Control de sonido de la aplicación.
	 */
	public MidiPlayer(final GameMidlet game, final int soundCount)
	{
		super(game);
		this.game = game;
		soundStreams = null;
		musicPlayer = null;
		effectPlayer = null;
		loadSoundStreams(soundCount);
	}
	
	public void closeMusic()
	{
		stopMusic();
		
		if(musicPlayer != null)
		{
			musicPlayer.removePlayerListener(this);
			musicPlayer.deallocate();
			musicPlayer.close();
			musicPlayer = null;
		}
	}
	
	
	public void closeEffect()
	{												
		if(effectPlayer != null)
		{
			effectPlayer.close();
			effectPlayer = null;
		}
	}
	
	private void preparePlayer(final InputStream stream)
	{
		try
		{						
			// A replaced effect player is stopped and closed first, and the incoming stream is
			// rewound, since an earlier play may have read it to the end.
			if(effectPlayer != null)
			{
				effectPlayer.stop();
				effectPlayer.removePlayerListener(this);
				effectPlayer.close();
				effectPlayer = null;
				stream.reset();
				System.gc();
			}										
			
			effectPlayer = Manager.createPlayer(stream, "audio/midi");
			effectPlayer.addPlayerListener(this);						
		}															
		catch(Exception e){e.printStackTrace();}
	}
	
	private void loadSoundStreams(final int soundCount)
	{
		if(soundCount > 0)
		{
			soundStreams = new InputStream[soundCount];		
			
			for(int i=0; i<soundStreams.length; i++)
			{
				try
				{
					// Effect i is loaded from file i+1, which matches the 1-based IDs used in
					// playEffect.
					soundStreams[i] = getClass().getResourceAsStream(game.resourceDir() + (i+1) + ".mid");
				}
				catch(Exception e) {e.printStackTrace();}
			}
			
		}
				
		
	}
		
	public void onUpdate()
	{
		
	}
	
	
	public void loadMusic(String file) 
	{
		// The old player is closed first, so if loading fails, musicPlayer stays null and later
		// start and stop calls do nothing.
		closeMusic();
		try
		{		
			musicPlayer = Manager.createPlayer(getClass().getResourceAsStream(game.resourceDir() + file +".mid"), "audio/midi");									
			musicPlayer.addPlayerListener(this);
			
		}															
		catch(Exception e)
		{
			System.out.println("audio not found 1");
			
		}
	}
	
	public void loadMusicStream(InputStream stream)
	{
		try
		{						
			closeMusic();
			
			stream.reset();
			musicPlayer = Manager.createPlayer(stream, "audio/midi");
			musicPlayer.addPlayerListener(this);						 
		}															
		catch(Exception e){e.printStackTrace();}
	}
		
	private void preloadMusic(String file)
	{
		try
		{																	
			effectPlayer = Manager.createPlayer(getClass().getResourceAsStream(game.resourceDir() + file +".mid"), "audio/midi");									
		}															
		catch(Exception e)
		{
			System.out.println("audio not found");
			
		}
	}
	
	public boolean hasMusic()
	{
		return (musicPlayer != null);
	}
	
	/**
	 * Both capability queries report true, so with this loader the game treats sound and vibration
	 * as available.
	 */
	public boolean isSoundAvailable() 
	{
		return true;
	}
	
	public boolean canVibrate()
	{
		return true;
	}


	public void pauseMusic()
	{
		if (musicPlayer != null)
		{
			// The state is marked stopped before the player stops, so the STOPPED event, which
			// resets only an active state, leaves it stopped for resumeMusic.
			game.soundState = game.stateStopped;	
			
			try
			{	
				musicPlayer.stop();
			}					
			catch(MediaException pe){}
			catch(IllegalStateException e)
			{
				e.printStackTrace();
			}
		}
	}	
	
	
	public void startMusic(boolean loop)
	{
		if (musicPlayer != null)
		{
			game.soundState = game.stateActive;
			
			// Assignment, not comparison: loopEnabled records the requested mode; -1 loops without
			// end and 1 plays once.
			if(game.loopEnabled = loop)	
				musicPlayer.setLoopCount(-1);
			else
				musicPlayer.setLoopCount(1);
				
			if (game.soundOn)
			{
				try
				{
					
					musicPlayer.prefetch();							
					musicPlayer.start();
				}											
				catch(MediaException pe)
				{
					// A start that fails returns the state to idle.
					game.soundState = game.stateIdle;
					System.out.println("error");
				}
				catch(IllegalStateException e)
				{
					e.printStackTrace();
				}
			}
			
		}
	}
	
	public void playMusicStream(InputStream stream, boolean loop)
	{
		if(!game.soundOn)
		{
			return;
		}
		
		if(stream != null)
		{
			loadMusicStream(stream);
			startMusic(loop);
		}
		else
		{
			// With no stream, the current pendingSound is played as an alert instead.
			game.playAlert(game.pendingSound);
		}
	}
	
	public void playEffect() 
	{
		if(!game.soundOn)
		{
			return;
		}
		
		if(game.pendingSound > 0)
		{
			// Sound 3, for example, needs at least three streams and a non-null third one;
			// otherwise the alert for that ID plays.
			if((soundStreams != null) && (game.pendingSound <= soundStreams.length) && (soundStreams[game.pendingSound-1] != null))
			{					
				preparePlayer(soundStreams[game.pendingSound-1]);
				
				if(effectPlayer != null)
				try
				{
					effectPlayer.prefetch();
					effectPlayer.start();
				}
				catch(MediaException pe)
				{
					pe.printStackTrace();
				}

			}
			else
			{									
				game.playAlert(game.pendingSound);
			}
		}
	}
	
	public void playerUpdate(Player player, String event, Object eventData) 
	{
		if (event == PlayerListener.STOPPED)	
		{
			if (game.soundState == game.stateActive)
			{
				game.soundState = game.stateIdle;
			}
		}
				
	}
	
	public void resumeMusic()
	{
		if (musicPlayer != null)
		{
			game.soundState = game.stateActive;
			
			// Only looping music is restarted; a one-shot track is marked active but stays silent.
			if ((game.soundOn)&&(game.loopEnabled))
			{
				try
				{	
					musicPlayer.start();
				}					
				catch(MediaException pe)
				{							
					game.soundState = game.stateIdle;
				}
				catch(IllegalStateException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	public void stopMusic()
	{
		if (musicPlayer != null)
		{
			try
			{						
				musicPlayer.stop();
			}											
			catch(MediaException pe){pe.printStackTrace();}
			catch(IllegalStateException e){e.printStackTrace();}
		}
	}
			
	public void stopEffect()
	{
		if(effectPlayer != null)
		{
			try
			{
				effectPlayer.stop();	
			}
			catch(MediaException pe)
			{
				pe.printStackTrace();
			}
		}
	}
	
	
}
