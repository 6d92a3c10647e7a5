/*
 * SceneNode on a given layer that always reports itself alive and does nothing when attached or
 * released.
 */
package app.core;

public class WaitScreen extends SceneNode
{	
    public WaitScreen(int layer)
    {
        super(layer);
    }
    
    public void onRelease()
    {
        
    }
    
    public boolean isAlive()
    {
        return true;
    }
    
    public void onAttach()
    {
        
    }
}
