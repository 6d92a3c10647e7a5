/*
 * Runs the frame loop on a worker thread: run ticks the scene manager and repaints the canvas,
 * waits out the rest of frameMillis, then services queued sound and vibration. The loop lives only
 * while its own thread is gameThread, so showScreen and stopGame end it by replacing or clearing
 * that field.
 */
package app.core;

public abstract class GameLoopMidlet extends GameMidlet 
{
	protected Thread gameThread;
    
    
	public GameLoopMidlet(final int screenWidth, final int screenHeight, final String fileExt) 
	{
		super(screenWidth, screenHeight, fileExt);
		
		gameThread = null;
			
	}
	
	public void stopGame() 
	{
		super.stopGame();
		gameThread = null;
	}
	
	public void startGame() 
	{
		super.startGame();
		
		// A thread is started only when none is running, so resuming never runs two loops at once.
		if((screenAction != null) && (gameThread == null))
		{
			gameThread = new Thread(screenAction);
			gameThread.start();
			
		}
	}
	
	public void run() 
	{
		
		final Thread thread = Thread.currentThread();
		long loopStart;
		long diffMillis;

		try
		{
			while(thread == gameThread)
			{

				loopStart = System.currentTimeMillis();

				// Update and repaint only while rendering is enabled.
				if(rendering)
				{
					manager.tick();
					canvas.repaint(0, 0, screenWidth, screenHeight);
					canvas.serviceRepaints();
				}


				diffMillis = System.currentTimeMillis() - loopStart;
				
				// If frameMillis was never set (0) or the frame overran, the thread just yields;
				// otherwise the wait time is positive, never the 0 that would block until
				// notified.
				if(diffMillis < frameMillis)
				{
					synchronized (this) 
					{
						wait(frameMillis-diffMillis);
					}
				}
				else
				{
					Thread.yield();
				}

				// Check if any sound is to be played here.
				
				playPendingSound();
				updateVibration();

			}
		}
		catch(Exception e)
		{ e.printStackTrace(); }
	}
	
	public void showScreen()
	{
		super.showScreen();
		
		if(screenAction != null)
		{
			gameThread = new Thread(screenAction);
			gameThread.start();
		}
		else
		{
			gameThread = null;
		}
	}

}
