package app.core;

import java.io.IOException;

import javax.microedition.rms.RecordStoreException;

public class HiScoreTable
{
	public int score;
	public int[] scores;
	public String[] names;
	public int position;
	private int capacity;
	private RecordStoreHelper store = null;
	
	public HiScoreTable(int slots)
	{
		capacity = slots;
		loadScores();
	}
	
	/**
	 * The running score is clamped so it never goes below zero.
	 */
	public void addScore(int add)
	{
		score += add;
		if (score < 0)
			score = 0;
		
	}
	
	/**
	 * This sets position to the first slot with a strictly lower score, which insertScore relies
	 * on. The table is kept in descending order, so ties do not qualify.
	 */
	public boolean isHighScore()
	{
		//	don't enter empty scores
		if (score == 0)
			return false;
		
		//	if this score is in the table
		//	return true
		for (position = 0; position < capacity; position++)
		{
			if (score > scores[position])
			{
				return true;
			}
		}
		
		return false;
	}
	
	private void closeStore() throws RecordStoreException
	{
		if (store != null)
		{
			store.close();
			store = null;
		}
	}
	
	public int getScore()
	{
		return score;
	}
	
	public void loadScores()
	{
		try
		{
			// Defaults are set first so a failed read leaves a valid table. Records 1..capacity
			// hold slots 0..capacity-1.
			clearScores();
			openStore();
			//read in the high scores
			int i;
			for (i = 0; i < capacity; i++)
			{
				store.nextRecord();
				scores[i] = store.readInt();
				names[i] = store.readString();
			}
			closeStore();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("Error loaded hiscore");
			try { closeStore(); } catch (RecordStoreException x) {}
		}
	}
	
	private void openStore() throws RecordStoreException, IOException
	{
		if (store == null)
		{
			store = new RecordStoreHelper();			
			store.open("hiscore");			
		}
		
		//	if the record count doesn't match the table size - rebuild the store
		if (store.getRecordCount() != capacity)
		{
			//	first clear all the old records out
			if (store.getRecordCount() != 0)
				store.recreateStore();
			     
			//	write the highscores back to the store
			int i;
			for (i = 0; i < capacity; i++)
			{
				store.writeInt(scores[i]);
				store.writeString(names[i]);
				store.appendRecord();
			}	
		}
	}
	
	public void clearScores()
	{
		names = new String[capacity];
		scores = new int[capacity];
		
		int i;
		for (i = 0; i < capacity; i++)
		{
			names[i] = "Anonymous";
			scores[i] = 0;
		}
	}
	
	public void resetScore()
	{
		score = 0;
	}
	
	public void saveScores()
	{				      
		try
		{
	        
	        //	write the highscores back to the store
			openStore();
			int i;
			for (i = 0; i < capacity; i++)
			{
				store.writeInt(scores[i]);
				store.writeString(names[i]);
				store.updateRecord(i + 1); 
			}
			
			closeStore();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try { closeStore(); } catch (RecordStoreException x) {}
		}
	}
	
	//	insert a name at the position found by isHighScore
	public void insertScore(String name)
	{
		//	add this new score to the array
		if (position < capacity)
		{
			int i;
			//	shift positions down
			for (i = capacity - 1; i > position; i--)
			{
				scores[i] = scores[i - 1];
				names[i] = names[i - 1];
			}


			//	set the new high score
			names[position] = name;
			scores[position] = score;                            
	        
			//	write the highscores back to the store
			try
			{
				openStore();
				//	dont overwrite an empty score at the end of the array
				for (i = position; i < capacity && scores[i] != 0; i++)
				{
					store.writeInt(scores[i]);
					store.writeString(names[i]);
					// Record ids start at 1, so slot i is stored as record i + 1.
					store.updateRecord(i + 1); 
				}
				
				closeStore();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				try { closeStore(); } catch (RecordStoreException x) {}
			}
		}
	}
}
