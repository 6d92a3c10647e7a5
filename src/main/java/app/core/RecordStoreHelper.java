/*
 * Wraps a MIDP RecordStore with data streams so that records can be built and read field by field.
 * Writes collect in an in-memory buffer until appendRecord adds it as a new record or updateRecord
 * overwrites a given record id; both then empty the buffer. Reads go through nextRecord or
 * readRecord, which load one record and point the read methods at it. open must run first, since
 * it opens the store and creates the write streams.
 */
package app.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class RecordStoreHelper
{    
    private RecordStore recordStore;
    private String storeName;
	
	private byte[] buffer;
	/**
	 * Id of the record last loaded by nextRecord; open resets it to 0, so the first nextRecord
	 * loads record 1, the first id a new store hands out.
	 */
	private int recordIndex;
	private ByteArrayOutputStream byteOutput;
	private ByteArrayInputStream byteInput;
	private DataOutputStream dataOutput;
	private DataInputStream dataInput;
	
    public RecordStoreHelper()
    {        
                        
    }
    
    /**
     * Like setRecord and deleteRecord, this does nothing when no store is open, whereas
     * appendRecord and updateRecord use the store without that check.
     */
    public void addRecord(byte[] stream) throws RecordStoreException
    {
    	if (recordStore != null)
    	recordStore.addRecord(stream, 0, stream.length);    	
    }
    
    public void appendRecord() throws RecordStoreException, IOException
    {
    	// Flushing first puts every value written so far into byteOutput before the buffer is
    	// copied out.
    	dataOutput.flush();
		buffer = byteOutput.toByteArray();	
		recordStore.addRecord(buffer, 0, buffer.length);
		byteOutput.reset();		
    }
    
    public void close() throws RecordStoreNotOpenException, RecordStoreException
    {
    	if (recordStore != null)
    	{
    		recordStore.closeRecordStore();    		
    		recordStore = null;
    	}
    }
    
    /**
     * Removes every record by closing, deleting and reopening the store under the same name;
     * recordIndex is left unchanged.
     */
    public void recreateStore() throws RecordStoreException
    {
    	if (recordStore != null)
    	{
    		recordStore.closeRecordStore();    		
    		RecordStore.deleteRecordStore(storeName);
    		recordStore = RecordStore.openRecordStore(storeName, true);   
    	}
    }
    
    public void deleteRecord(int recordId) throws RecordStoreException
    {
    	if (recordStore != null)
    	recordStore.deleteRecord(recordId);
    }
    
    public int getRecordIndex()
    {
    	return recordIndex;
    }
    
    public int getRecordCount() throws RecordStoreNotOpenException
    {
    	return recordStore.getNumRecords();
    }
    
    public void readRecord(int recordId) throws RecordStoreException, IOException
    {    	
		if (byteInput != null)
		byteInput.close();
		
		if (dataInput != null)
		dataInput.close();			
		
    	//	read back the data
		buffer = recordStore.getRecord(recordId);
        byteInput = new ByteArrayInputStream(buffer);
		dataInput = new DataInputStream(byteInput);
    }
    
    /**
     * Advances to the next id before reading, so records are read in the order 1, 2, 3 and so on;
     * an id that does not exist makes getRecord throw.
     */
    public void nextRecord() throws RecordStoreException, IOException
    {
    	if (byteInput != null)
		byteInput.close();
		
		if (dataInput != null)
		dataInput.close();
		
		recordIndex++;
    	//	read back the data
		buffer = recordStore.getRecord(recordIndex);
        byteInput = new ByteArrayInputStream(buffer);
		dataInput = new DataInputStream(byteInput);
    }
    
    public void open(String recordStoreName) throws RecordStoreException
    {   	
    	storeName = recordStoreName;
    	
        //	open or create the record store
		recordStore = RecordStore.openRecordStore(storeName, true);  
		
    	//	open the streams for writing
		byteOutput = new ByteArrayOutputStream();
		dataOutput = new DataOutputStream(byteOutput);
		recordIndex = 0;			
    }
    
    public boolean readBoolean() throws IOException
    {
    	return dataInput.readBoolean();
    }
    
    public int readInt() throws IOException
    {
    	return dataInput.readInt();
    }
    
    public long readLong() throws IOException
    {
    	return dataInput.readLong();
    }
    
    public String readString() throws IOException
    {
    	return dataInput.readUTF();
    }
    
    public void setRecord(int recordId, byte[] stream) throws RecordStoreException
    {
    	if (recordStore != null)
    	recordStore.setRecord(recordId, stream, 0, stream.length);
    }
    
    /**
     * Replaces the content of recordId with the buffered fields and clears the buffer for the next
     * record.
     */
    public void updateRecord(int recordId) throws RecordStoreException, IOException
    {
    	dataOutput.flush();
		buffer = byteOutput.toByteArray();		
		recordStore.setRecord(recordId, buffer, 0, buffer.length);			
		byteOutput.reset();	
    }
    
    public void writeBoolean(boolean value) throws IOException
    {
    	dataOutput.writeBoolean(value);
    }
    
    public void writeInt(int value) throws IOException
    {
    	dataOutput.writeInt(value);
    }
    
    public void writeLong(long value) throws IOException
    {
    	dataOutput.writeLong(value);
    }
    
    public void writeString(String text) throws IOException
    {
    	dataOutput.writeUTF(text);
    }
}
