/*
 * Declares the contract of a byte queue: producers append or prepend bytes, consumers take them
 * with get or wait for them with waitForLength, and getInputStream reads them as a stream.
 */
package cl.zenmetec.util;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

public interface ByteQueueInterface {
    public InputStream getInputStream();
    public void reset();
    public int available();
    public int get(byte[] dst, int offset, int length);
    public boolean waitForLength(int length, long timeout, TimeUnit unit);
    public void append(ByteBuffer bb);
    public void append(byte[] data, int offset, int length);
    public void prepend(ByteBuffer bb);
    public void prepend(byte[] data, int offset, int length);
}
