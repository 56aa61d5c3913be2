package cl.zenmetec.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * InputStream view that reads from a ByteQueueInterface.
 */
public class ByteQueueInputStream extends InputStream 
{
    
    /** observed object */
    final ByteQueueInterface byteQueue; 
    
	public ByteQueueInputStream(ByteQueueInterface byteQueue_)
	{
	    byteQueue = byteQueue_;
	}
		
	@Override
	public int read() throws IOException 
	{
		int result;
		
		// if I have any data...
        boolean success = byteQueue.waitForLength(1, 5, TimeUnit.SECONDS);
        if (success)
		{
		    // just if you have data you can be greedists asking for more
		    byte[] singleByte = new byte[1];
		    int len = this.read(singleByte);
		    // Converted to 0..255 so a 0xFF byte is not mistaken for the -1 end marker.
		    result = len > 0 ? UtilUnsigned.unsignedByte(singleByte[0]) : -1;
		}
		else
		{

		    result = -1;
		}
		
		return result;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException 
	{    
	    
        // Never blocks: returns 0, not -1, when the queue is empty.
        return byteQueue.get(b, off, len);
	    
	}

	@Override
	public int read(byte[] b) throws IOException 
	{    
		return this.read(b,0,b.length);
	}
	
	/** number of inmediate (non blocking) available bytes */
	@Override	
	public int available() throws IOException 
	{
		return byteQueue.available();
	}
	
	/** mark() for ByteQueueInputStream is not soported */
	@Override
	public boolean markSupported() { return false; }
		
}
