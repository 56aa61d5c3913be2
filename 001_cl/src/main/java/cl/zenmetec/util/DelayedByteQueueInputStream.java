package cl.zenmetec.util;

import java.io.IOException;

/** inserts a short delay before each read of a ByteQueueInputStream */
public class DelayedByteQueueInputStream extends ByteQueueInputStream {
    /**
     * Milliseconds slept before every bulk read.
     */
    static final long DELAY_STEP_ms = 10;
    
    public DelayedByteQueueInputStream(ByteQueueInterface byteQueue) {
        super(byteQueue);
    }
    
    /**
     * Reads up to len bytes of data into an array of bytes from an input stream.
     * 
     * @exception  IOException  If an I/O error has occurred.
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        try {
            // An interrupt is swallowed, and the read proceeds anyway.
            Thread.sleep(DELAY_STEP_ms);
        } catch (InterruptedException e) { }
        return super.read(b, off, len);
    }
}
