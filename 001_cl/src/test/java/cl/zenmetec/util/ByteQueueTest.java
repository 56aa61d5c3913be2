/*
 * Checks a byte queue read through its streams: append and prepend order, reads on an empty queue
 * that return at once, and a size limit that drops the oldest bytes. It also covers waiting for a
 * length and a block queue that stores copies of the slices appended.
 */
package cl.zenmetec.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ByteQueueTest {

	@Test
	void streamReadsWhatWasAppended() throws Exception {
		ByteQueue queue = new ByteQueue();
		queue.append(new byte[] { 1, 2, (byte) 0xFF }, 0, 3);
		InputStream in = queue.getInputStream();
		// Bytes come back in append order; the later read of 0xFF as 255 shows read() gives the
		// unsigned value, like any InputStream.
		assertEquals(1, in.read());
		byte[] rest = new byte[8];
		assertEquals(2, in.read(rest));
		assertEquals(2, rest[0]);
		assertEquals((byte) 0xFF, rest[1]);
		// An empty queue makes read(byte[]) return 0, not -1, and the call does not wait for more
		// bytes.
		assertEquals(0, in.read(rest), "an empty queue reads nothing, without blocking");

		queue.append(ByteBuffer.wrap(new byte[] { 3, 4 }));
		// Prepended bytes go ahead of those already queued, so the order read is 9, 3, 4.
		queue.prepend(new byte[] { 9 }, 0, 1);
		InputStream delayed = new DelayedByteQueueInputStream(queue);
		assertEquals(3, delayed.available());
		assertEquals(3, delayed.read(rest, 0, 8));
		assertArrayEquals(new byte[] { 9, 3, 4 }, java.util.Arrays.copyOf(rest, 3));

		queue.append(new byte[] { (byte) 0xFF }, 0, 1);
		assertEquals(255, in.read());
	}

	@Test
	void limitDropsTheOldestBytes() {
		ByteQueue queue = new ByteQueue(2048);
		byte[] data = new byte[2100];
		for (int n = 0; n < data.length; n++)
			data[n] = (byte) n;
		// 2000 plus 100 bytes against a 2048 limit drops the oldest 52, so the first byte kept is
		// data[52] and the last is data[2099].
		queue.append(data, 0, 2000);
		queue.append(data, 2000, 100);
		assertEquals(2048, queue.available());
		byte[] out = new byte[2048];
		queue.get(out, 0, out.length);
		assertEquals((byte) 52, out[0]);
		assertEquals((byte) 2099, out[2047]);

		ByteQueue single = new ByteQueue(2048);
		// A single 2100-byte append over the limit also keeps only its newest 2048 bytes.
		single.append(data, 0, data.length);
		assertEquals(2048, single.get(out, 0, out.length));
		assertEquals((byte) 52, out[0], "one chunk over the limit keeps its newest bytes");
		assertEquals((byte) 2099, out[2047]);
	}

	@Test
	void waitForLengthWaitsForAppends() {
		ByteQueue queue = new ByteQueue();
		// With nothing appended, the wait runs out and returns false.
		assertFalse(queue.waitForLength(1, 100, TimeUnit.MILLISECONDS));
		new Thread(() -> {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			queue.append(new byte[] { 1, 2, 3 }, 0, 3);
		}).start();
		// Returns true once the other thread's three bytes arrive, well inside the five seconds.
		assertTrue(queue.waitForLength(3, 5, TimeUnit.SECONDS));
		queue.reset();
		assertEquals(0, queue.available());
	}

	@Test
	void blockQueueKeepsCopies() {
		BlockQueue queue = new BlockQueue();
		byte[] data = { 1, 2, 3, 4 };
		// Queues the slice {2, 3}; changing data afterwards must not alter the queued block.
		queue.append(data, 1, 2);
		data[1] = 0;
		assertEquals(1, queue.size());
		assertArrayEquals(new byte[] { 2, 3 }, queue.get(1, TimeUnit.SECONDS));
		// An empty block queue returns null once the wait runs out.
		assertNull(queue.get(50, TimeUnit.MILLISECONDS));
	}
}
