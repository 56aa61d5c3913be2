/*
 * Queues copies of byte slices in a LinkedBlockingQueue, and get waits up to a timeout for the
 * oldest.
 */
package cl.zenmetec.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class BlockQueue {
	private BlockingQueue<byte[]> queue = null;
	
	public BlockQueue () {
		queue = new LinkedBlockingQueue<byte[]>();
	}
	
	public void append (byte[] data, int offset, int length) {
		byte[] buffer = new byte[length];
		
		// The copy keeps later writes to data from changing queued blocks.
		System.arraycopy(data, offset, buffer, 0, length);
		
		queue.add(buffer);
	}
	
	public byte[] get (long timeout, TimeUnit unit) {
		byte[] result = null;
		
		try {
			// Null on timeout, and also after an interruption.
			result = queue.poll(timeout, unit);
		} catch ( InterruptedException e ) {
			// Do nothing.
		}
		
		return result;
	}
	
	public int size() {
		return queue.size();
	}
	
}
