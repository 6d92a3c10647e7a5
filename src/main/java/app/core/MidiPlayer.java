package app.core;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class MidiPlayer extends ResourceLoader implements PlayerListener {
	
	
	private InputStream[] soundStreams;
	private Player musicPlayer;
	private Player preloadPlayer;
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
		preloadPlayer = null;
		loadSoundStreams(soundCount);
	}
	
	public void loadSettings()
	{
		reset();
		
		if(musicPlayer != null)
		{
			musicPlayer.removePlayerListener(this);
			musicPlayer.deallocate();
			musicPlayer.close();
			musicPlayer = null;
		}
	}
	
	
	public void loadSounds()
	{												
		if(preloadPlayer != null)
		{
			preloadPlayer.close();
			preloadPlayer = null;
		}
	}
	
	private void preparePlayer(final InputStream stream)
	{
		try
		{						
			if(preloadPlayer != null)
			{
				preloadPlayer.stop();
				preloadPlayer.removePlayerListener(this);
				preloadPlayer.close();
				preloadPlayer = null;
				stream.reset();
				System.gc();
			}										
			
			preloadPlayer = Manager.createPlayer(stream, "audio/midi");
			preloadPlayer.addPlayerListener(this);						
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
					soundStreams[i] = getClass().getResourceAsStream(game.resourceDir() + (i+1) + ".mid");
				}
				catch(Exception e) {e.printStackTrace();}
			}
			
		}
				
		
	}
		
	public void onUpdate()
	{
		
	}
	
	
	public void loadText(String file) 
	{
		loadSettings();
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
	
	public void parseStream(InputStream stream)
	{
		try
		{						
			if(musicPlayer != null)
			{
				musicPlayer.stop();
				musicPlayer.removePlayerListener(this);
				musicPlayer.close();
				musicPlayer = null;
				System.gc();
			}										
			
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
			preloadPlayer = Manager.createPlayer(getClass().getResourceAsStream(game.resourceDir() + file +".mid"), "audio/midi");									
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
	
	public boolean isReady() 
	{
		return true;
	}
	
	public boolean isAvailable()
	{
		return true;
	}


	public void saveSettings()
	{
		if (musicPlayer != null)
		{
			game.soundState = game.stateStart;	
			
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
	
	
	public void setSoundEnabled(boolean value)
	{
		if (musicPlayer != null)
		{
			game.soundState = game.stateActive;
			
			if(game.loopEnabled = value)	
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
	
	public void parseStreamFlagged(InputStream stream, boolean loop)
	{
		if(!game.soundOn)
		{
			return;
		}
		
		if(stream != null)
		{
			parseStream(stream);
			setSoundEnabled(loop);
		}
		else
		{
			game.playAlert(game.pendingSound);
		}
	}
	
	public void unloadResources() 
	{
		if(!game.soundOn)
		{
			return;
		}
		
		if(game.pendingSound > 0)
		{
			if((soundStreams != null) && (game.pendingSound <= soundStreams.length) && (soundStreams[game.pendingSound-1] != null))
			{					
				preparePlayer(soundStreams[game.pendingSound-1]);
				
				if(preloadPlayer != null)
				try
				{
					preloadPlayer.prefetch();
					preloadPlayer.start();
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
	
	public void flushSettings()
	{
		if (musicPlayer != null)
		{
			game.soundState = game.stateActive;
			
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
	
	public void reset()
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
			
	public void releaseMemory()
	{
		if(preloadPlayer != null)
		{
			try
			{
				preloadPlayer.stop();	
			}
			catch(MediaException pe)
			{
				pe.printStackTrace();
			}
		}
	}
	
	
}
