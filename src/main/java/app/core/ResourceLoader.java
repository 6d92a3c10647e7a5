package app.core;

import java.io.InputStream;

public class ResourceLoader
{
    private GameMidlet midlet;
    
    public ResourceLoader(GameMidlet owner)
    {
        midlet = owner;
    }
    
    public void runStartup()
    {
    	if (isReady())
        {
			reset();
			releaseMemory();

			//	load persistent data
			loadSettings();

			//	load resources
			loadSounds();
        }
    }
    
    /*****************************
	 * Resource Loading            *
	 *****************************/		
	public void loadSettings()
	{
		
	}

	public void loadSounds()
	{
		
	}
	
	public void readStream(InputStream inputstream, boolean preserve)
	{
		
	}
	
	public void parseStream(InputStream inputstream)
	{	
		
	}
	
	public void loadText(String file)
	{
		
	}
	
	public void parseStreamFlagged(InputStream inputstream, boolean preserve)
	{
		
	}

	public void loadMap(String file)
	{
		
	}
	
	/*****************************
	 * Resource saving             *
	 *****************************/
    
    public void unloadResources()
    {
    	
    }
	
	public void saveSettings()
    {

    }   
	
	public void flushSettings()
    {
        
    }
	
	public void setSoundEnabled(boolean enabled)
    {

    }   	
	
	public void setLevel(int level)
	{
		
	}
	
	public void reset()
	{
		
	}
	
	public void releaseMemory()
	{
		
	}
    
    public void	stopSound()	
    {
    }
    
    public boolean isReady()
    {
    	return true;
    }
    
    public boolean isAvailable()
    {
    	return true;
    }
}
