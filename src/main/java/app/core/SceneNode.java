package app.core;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for all objects that can be added to an update list.
 * <p>Root element in scene graph.</p>
 */
public abstract class SceneNode {
	public abstract boolean isAlive();
	
	public abstract void onAttach();
	
	public abstract void onRelease();

	public void paint(Graphics g) {
		// Ensures that all the children are painted
		for (Enumeration e = children.elements(); e.hasMoreElements();) {
			((SceneNode) e.nextElement()).paint(g);
		}
	}
	
	protected SceneNode parent;
	private int maxChildren;
	protected Vector children;
	protected Vector dirtyNodes;
	
	private int appliedOrder = 0;
	private int order;
	public SceneNode(int maxChildren)
	{
		parent = null;
		children = new Vector();
		dirtyNodes = new Vector();
		// A negative limit becomes 0, which means no limit.
		this.maxChildren = maxChildren >= 0?maxChildren:0;
	
	}
	public int indexOfChild(SceneNode node)
	{
		return children.indexOf(node);
	}
	
	
	/**
	 * Add an element to the scene graph.
	 * @param item
	 * @return the added node, or null when the child limit is reached
	 */
	public SceneNode addChild(SceneNode item)
	{
		if(maxChildren != 0 && childCount()>=maxChildren)
		{
			System.out.println("====DSObject index over size====" + " at DSObject.addObject");
			return null;
		}
		
		// The parent is set before onAttach so the hook can see it.
		item.parent = this;
		item.onAttach();
		
		children.addElement(item);
		
		return item;
	}
	
	
	public int childCount()
	{
		return children.size();
	}
	
	public void release()
	{
		onRelease();
	}
	
	public SceneNode getChild(int index)
	{
		return (SceneNode)children.elementAt(index);
	}
	
	public int getOrder()
	{
		return appliedOrder;
	}
	
	protected boolean moveChild(int source, int dest)
	{
		if(source == dest)
		{
			return true;
		}
		
		final SceneNode sourceChild = getChild(source);
		
		children.removeElementAt(source);
		
		// Removing at source shifts later indices down by one. Moving index 1 to 4 in [A,B,C,D,E]
		// gives [A,C,D,B,E].
		if(dest > source)
		{
			children.insertElementAt(sourceChild, dest-1);
		}
		else
		{ 
			children.insertElementAt(sourceChild, dest);
		}
		return true;
	}

	public boolean removeChild(SceneNode element)
	{
		
		// Dropped from the dirty list so a removed node is never sorted afterwards.
		dirtyNodes.removeElement(element);
		
		if(children.removeElement(element))
		{
			element.release();
			return true;
		}
		
		return false;
	}
	
	public void removeAllChildren()
	{
		while(children.size()>0)
		{
			removeChild(getChild(0));
		}	
	}
	
	protected void sortInParent()
	{
		// check the parent object
		if(parent == null)
		{
			return;
		}
		
		// Check if the order is already applied
		if(order == appliedOrder)
		{
			return;
		}
		
		// Search for the order
		
		final int myIndex = parent.indexOfChild(this);
		
		// Binary search
		int left = 0;
		// Assumes siblings are sorted by applied order. left ends at the first sibling whose order
		// is not lower, placing this node before equal-order siblings.
		int right = parent.childCount()-1;
		while(left <= right)
		{
			final int middle = (left+right)/2;
			
			final int entryOrder = parent.getChild(middle).getOrder()-order;
			
			if(entryOrder<0)
			{
				left = middle+1;
			}
			else
			{
				right = middle-1;
			}
				
		} 
				
		// Move to new positon
		
		if(myIndex != left)
			parent.moveChild(myIndex, left);
		
		// now we can say that the order is applied
		appliedOrder = order;
	}
	
	public void setOrder(int order)
	{
		if(parent != null)
		{
			// Only marks the node dirty. It moves on the parent's next update. Without a parent
			// nothing is marked, and duplicate marks return early in sortInParent.
			parent.dirtyNodes.addElement(this);
		}
		
		this.order = order;
	}
	
	/**
	 * Update all the elements in the scene graph
	 * @return whether this node is still alive
	 */
	public boolean update()
	{
		for (int i = 0; i < children.size(); i++) 
		{
			final SceneNode child = getChild(i);
			if(!child.update())
			{
				removeChild(child);
				// Compensates for the shift after removal so the next child isn't skipped.
				i--;
			}
		}
		
		// Sort dirty nodes
		
		for (Enumeration e = dirtyNodes.elements(); e.hasMoreElements();) 
		{
			final SceneNode node = (SceneNode) e.nextElement();
			node.sortInParent();			
		}
		
		dirtyNodes.removeAllElements();
		
		return isAlive();
	}
}
