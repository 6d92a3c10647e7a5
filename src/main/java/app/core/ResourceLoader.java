/*
 * Sound, vibration and map loading interface whose methods have empty bodies, so calls have no
 * effect; isSoundAvailable and canVibrate always return true.
 */
package app.core;

import java.io.InputStream;

public class ResourceLoader
{
    private GameMidlet midlet;
    
    public ResourceLoader(GameMidlet owner)
    {
        midlet = owner;
    }
    
    /**
     * Stops music and effect before closing them, and does so only when sound is reported
     * available, which here is always.
     */
    public void release()
    {
    	if (isSoundAvailable())
        {
			stopMusic();
			stopEffect();

			//	close the music
			closeMusic();

			//	close the effect
			closeEffect();
        }
    }
    
    /*****************************
	 * Music loading              *
	 *****************************/		
	public void closeMusic()
	{
		
	}

	public void closeEffect()
	{
		
	}
	
	public void readStream(InputStream inputstream, boolean preserve)
	{
		
	}
	
	public void loadMusicStream(InputStream inputstream)
	{	
		
	}
	
	public void loadMusic(String file)
	{
		
	}
	
	public void playMusicStream(InputStream inputstream, boolean loop)
	{
		
	}

	public void loadMap(String file)
	{
		
	}
	
	/*****************************
	 * Playback and vibration     *
	 *****************************/
    
    public void playEffect()
    {
    	
    }
	
	public void pauseMusic()
    {

    }   
	
	public void resumeMusic()
    {
        
    }
	
	public void startMusic(boolean loop)
    {

    }   	
	
	public void vibrate(int ms)
	{
		
	}
	
	public void stopMusic()
	{
		
	}
	
	public void stopEffect()
	{
		
	}
    
    public void	stopVibration()	
    {
    }
    
    public boolean isSoundAvailable()
    {
    	return true;
    }
    
    /**
     * Always true, so callers are never told that vibration is missing.
     */
    public boolean canVibrate()
    {
    	return true;
    }
}
