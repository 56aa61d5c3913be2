package cl.zenmetec.util;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Byte FIFO guarded by a single lock; data always sits at buffer[0..bufferLen), so reads and drops
 * shift the remaining bytes down to index 0.
 */
public class ByteQueue implements ByteQueueInterface
{
    protected static final int  BUFFER_INITIAL_SIZE         = 1024;
    protected static final int  DEFAULT_MAXIMUM_BUFFER_SIZE = 4096;
    /**
     * A limit equal to this value lets append grow the buffer without bound.
     */
    protected static final int  NO_LIMIT_BUFFER_SIZE        = 0;
    final int                   bufferSizeLimit;
    
    private final Lock          lock;
    private final Condition     dataAvailable;

    private byte[]              buffer                  = null;
    private int                 bufferLen               = 0;

    /** Create a ByteQueue with the default max buffer size (4KB) */
    public ByteQueue() { this(DEFAULT_MAXIMUM_BUFFER_SIZE); }

    public ByteQueue(int bufferSizeLimit_)
    {
        bufferSizeLimit = bufferSizeLimit_;
        lock = new ReentrantLock();
        dataAvailable = lock.newCondition();
        // Starts at 1024 bytes even when the limit is smaller; append never shrinks it, so such a
        // queue can hold up to 1024 bytes.
        buffer = new byte[BUFFER_INITIAL_SIZE];
        bufferLen = 0;
    }
    @Override
    public void reset()
    {
        try
        {
            lock.lock();
            // Only the length is cleared; old bytes stay in the array and are overwritten by later
            // appends.
            bufferLen = 0;
        }
        finally { lock.unlock(); }
    }

    /** default input stream for quick access. */
    InputStream inputStream = null;
    
    /** get a ByteQueueInputStream instance */
    @Override
    public InputStream getInputStream()
    {
        // Lazily created and not locked, so two threads racing here may each get a different
        // stream over the same queue.
        if (inputStream == null)
            inputStream = new ByteQueueInputStream(this);
        return inputStream;
    }
    
	@Override
	public int available() { 
		// Read without the lock, so the value is only a snapshot and may already be stale.
		return bufferLen; 
	}
	
	public byte[] getBuffer() { return buffer; }
    
    /**
     * Gets a certain length of data from the queue.
     * @param dst Buffer for copying the data into.
     * @param offset offset in destination buffer to start copying the data
     * @param length length of data to copy into the destination buffer
     * @return total number of bytes copied from queue
     */
	@Override
	public int get(byte[] dst, int offset, int length) {

	    if (length == 0) { return 0; }
	    // Checked before locking as a fast path; the locked section rereads the length anyway.
	    if (available() == 0) { return 0; }
	    
		int transferLength = 0;

		try 
		{
		    lock.lock();
		    
	        // copy as many data as possible or the maximum demanded length
	        int availableLength = available();
	        // Copies min(length, bufferLen); e.g. asking 100 of 30 queued bytes returns 30.
	        transferLength = (length <= availableLength) ? length : availableLength;
	        System.arraycopy(buffer, 0, dst, offset, transferLength);
		    
	        // shrink the buffer
		    bufferLen -= transferLength;
		    // Shifts the unread tail to index 0 so the next get always starts at offset 0.
		    System.arraycopy(buffer, transferLength, buffer, 0, bufferLen);
		}
		catch (Exception e) {
		    // A bad dst or offset is only logged; the return value may then be nonzero even though
		    // bufferLen was not reduced.
		    System.err.printf("Fail getting %d (from %d) bytes on %d buffer length. Error %s.\n", transferLength, length, this.bufferLen, e);
		}
		finally {
	        lock.unlock();
		}
		
		return transferLength;
	}

	@Override
	public boolean waitForLength(int length, long timeout, TimeUnit unit) {
	    
        // quick check before lock
        int availableLength = available();
        // True without waiting when enough bytes are queued; a length of 0 or less always succeeds
        // here.
        if (availableLength >= length) { return true; }
        
        long waitLimit_ms = System.currentTimeMillis() + unit.toMillis(timeout);
        
        // Loops on both the byte count and the wall-clock deadline, because await can return early
        // or be woken by appends too small to satisfy length.
        while (availableLength < length && System.currentTimeMillis() < waitLimit_ms)
        {
            lock.lock();
            try  
            {
                // wait a tenth of the whole timeout on each step
                dataAvailable.await(unit.toNanos(timeout) / 10L, TimeUnit.NANOSECONDS);
            } 
            catch (InterruptedException e)
            {
                // keeps the interrupt for the caller and stops waiting
                Thread.currentThread().interrupt();
                break;
            }
            finally
            {
                // Reread under the lock so the loop test sees the value append wrote.
                availableLength = bufferLen;
                lock.unlock();
            }
        }
        
        if (availableLength >= length) { return true; }
        
        return false;
	}

	@Override
	public void append(ByteBuffer bb) {
	    
	    // An empty ByteBuffer returns without signalling waiters.
	    if (bb.remaining() == 0) { return; }
	    
	    byte[] array = new byte[bb.remaining()];
	    // Consumes the ByteBuffer's remaining bytes, advancing its position.
	    bb.get(array);
	    
	    try { 
	        append(array, 0, array.length);	        
	    }
	    catch (Exception e) {
	        System.err.printf("Fail adding length %d. Error %s.\n", array.length, e);
	    }

    }		
    
    /**
     * Append data to a ByteQueue
     * @param data Input data array
     * @param offset Input data offset
     * @param length Input data length
     */
    @Override
    public void append(byte[] data, int offset, int length) 
    {

        try {
            
            lock.lock();

            // if there is not enough room, grow the buffer up to the limit
            if (bufferLen + length >= buffer.length) {
                int newlen = bufferLen + length; 
                if (bufferSizeLimit != ByteQueue.NO_LIMIT_BUFFER_SIZE) {
                    // E.g. limit 4096 with 4000 queued plus 200 new: the array grows only to 4096.
                    newlen = Math.min(newlen, bufferSizeLimit);
                }
                if (buffer.length < newlen) {
                    byte[] newbuffer = new byte[newlen];
                    System.arraycopy(buffer, 0, newbuffer, 0, bufferLen);
                    buffer = newbuffer;
                    System.out.printf("[ByteQueue]: working buffer incremented to %d bytes\n", buffer.length);
                }
                
            }
            
            // a chunk longer than the whole buffer keeps only its newest bytes
            if (length > buffer.length) {
                offset += length - buffer.length;
                length = buffer.length;
            }
            // in case is still not enough room...
            int available = buffer.length - bufferLen;
            // When the capped buffer still cannot take all new bytes, the oldest bytes are dropped
            // from the front.
            if (length > available) {
                // we need to free that space
                int spaceNeeded = length - available;
                // With 4096 capacity, 4000 queued and 200 new, 104 old bytes are discarded so the
                // newest 4096 are kept.
                System.arraycopy(buffer, spaceNeeded, buffer, 0, bufferLen - spaceNeeded);
                bufferLen -= spaceNeeded;
            }
            
            // add the new data into the buffer...            
            try {
                System.arraycopy(data, offset, buffer, bufferLen, length);
                bufferLen = bufferLen + length;
            }
            catch (Exception e) {
                System.err.printf("Fail adding %d bytes onto (%d, %d). Error %s.\n", length, bufferLen, buffer.length, e);
            }
            // Wakes one waiter; waitForLength rechecks the length after waking.
            dataAvailable.signal();
        }
        finally {
            lock.unlock();
        }
    }

    @Override
    public void prepend(ByteBuffer bb) {
        byte[] array = new byte[bb.remaining()];
        bb.get(array);
        prepend(array, 0, array.length);
    }
        
    /**
     * Prepend data to ByteQueue
     * @param data Input data array
     * @param offset Input data offset
     * @param length Input data length
     */
    @Override
    public void prepend(byte[] data, int offset, int length) 
    {
        try
        {    
            lock.lock();
            
            // Prepend ignores bufferSizeLimit and grows by exactly length, so it can exceed the
            // cap.
            if (bufferLen + length > buffer.length) {
                byte[] newbuffer = new byte[buffer.length + length];
                // Existing bytes are placed after the gap so the new data lands in front.
                System.arraycopy(buffer, 0, newbuffer, length, bufferLen);
                buffer = newbuffer;
                System.out.printf("[ByteQueue]: working buffer incremented to %d bytes\n", buffer.length);
            }
            else {
                // Overlapping arraycopy is valid here: System.arraycopy behaves as if copying
                // through a temporary array.
                System.arraycopy(buffer, 0, buffer, length, bufferLen);
            }
            System.arraycopy(data, offset, buffer, 0, length);
            bufferLen = bufferLen + length;
            
            dataAvailable.signal();
            
        }
        finally {
            lock.unlock();
        }
    }
}
