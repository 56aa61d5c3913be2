/*
 * Checks a priority data queue. Polls follow a weighted cycle over LOW, NORMAL and HIGH, and a put
 * can add, drop or replace an equal entry. Expired entries are skipped, timed polls wait for a
 * put, concurrent use loses nothing, and drainTo honours its limit.
 */
package cl.zenmetec.util.data;

import static org.junit.jupiter.api.Assertions.*;

import cl.zenmetec.util.data.DataAttribute.Priority;
import cl.zenmetec.util.data.DataAttribute.Unicity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class DataQueueTest {

	/**
	 * A fresh queue for each test, since JUnit makes a new instance per test method.
	 */
	final DataQueue<Object> queue = new DataQueue<Object>();

	void put(Object object, Priority priority, Unicity unicity) {
		queue.put(object, priority, unicity, 0, TimeUnit.MILLISECONDS);
	}

	List<Object> drain() {
		List<Object> drained = new ArrayList<Object>();
		queue.drainTo(drained);
		return drained;
	}

	/** Equal by key alone, so a SINGLE put can be seen replacing the older entry. */
	record Item(String key, int version) {
		@Override
		public boolean equals(Object o) {
			return o instanceof Item && ((Item) o).key.equals(key);
		}

		@Override
		public int hashCode() {
			return key.hashCode();
		}
	}

	@Test
	void pollFollowsTheWeightedPriorityCycle() {
		PriorityQueueIndex pqi = new PriorityQueueIndex();
		List<Priority> cycle = new ArrayList<Priority>();
		// mark starts a cycle, and isCycleDone turns true after advance has passed all seven
		// slots: one LOW, two NORMAL and four HIGH.
		pqi.mark();
		do {
			cycle.add(pqi.getQueue());
			pqi.advance();
		} while (!pqi.isCycleDone());
		assertEquals(List.of(Priority.LOW, Priority.NORMAL, Priority.HIGH, Priority.HIGH,
				Priority.NORMAL, Priority.HIGH, Priority.HIGH), cycle);

		for (String s : new String[] { "L1", "L2" })
			put(s, Priority.LOW, Unicity.MULTIPLE);
		for (String s : new String[] { "N1", "N2" })
			put(s, Priority.NORMAL, Unicity.MULTIPLE);
		for (String s : new String[] { "H1", "H2", "H3", "H4", "H5" })
			put(s, Priority.HIGH, Unicity.MULTIPLE);
		// peek shows the head without removing it: L1, from the first slot of the cycle.
		assertEquals("L1", queue.peek());
		// The first cycle L N H H N H H gives L1, N1, H1, H2, N2, H3, H4; in the second, L2 is
		// taken, NORMAL is empty and is passed over, and H5 follows.
		assertEquals(List.of("L1", "N1", "H1", "H2", "N2", "H3", "H4", "L2", "H5"), drain());
		assertNull(queue.poll());
	}

	@Test
	void unicityRules() {
		put(new Item("a", 1), Priority.NORMAL, Unicity.MULTIPLE);
		put(new Item("b", 1), Priority.NORMAL, Unicity.MULTIPLE);
		// UNIQUE is dropped because an equal entry a is already queued, so version 1 stays.
		put(new Item("a", 2), Priority.NORMAL, Unicity.UNIQUE);
		// SINGLE replaces the queued equal entry b with version 2, keeping its place in the order.
		put(new Item("b", 2), Priority.NORMAL, Unicity.SINGLE);
		// MULTIPLE adds even though an equal a is already present.
		put(new Item("a", 3), Priority.NORMAL, Unicity.MULTIPLE);
		List<Object> drained = drain();
		assertEquals(List.of(new Item("a", 1), new Item("b", 2), new Item("a", 3)), drained);
		// equals ignores the version, so only these version checks tell which object survived.
		assertEquals(1, ((Item) drained.get(0)).version());
		assertEquals(2, ((Item) drained.get(1)).version());
	}

	@Test
	void expiredEntriesAreSkipped() throws Exception {
		queue.put("short", Priority.HIGH, Unicity.MULTIPLE, 1, TimeUnit.MILLISECONDS);
		queue.put("long", Priority.HIGH, Unicity.MULTIPLE, 1, TimeUnit.MINUTES);
		Thread.sleep(20);
		// size still counts the expired entry; poll skips it and returns long, after which the
		// size is zero.
		assertEquals(2, queue.size());
		assertEquals("long", queue.poll());
		assertEquals(0, queue.size());
	}

	@Test
	void timedPollWaitsForAPut() throws Exception {
		// On an empty queue, the timed poll returns null when its time runs out.
		assertNull(queue.poll(50, TimeUnit.MILLISECONDS));
		new Thread(() -> {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			queue.offer("late");
		}).start();
		assertEquals("late", queue.poll(5, TimeUnit.SECONDS));
	}

	@Test
	void concurrentPutAndPollLoseNothing() throws Exception {
		int count = 50000;
		Thread producer = new Thread(() -> {
			for (int n = 0; n < count; n++)
				put(n, Priority.values()[n % 3], Unicity.MULTIPLE);
		});
		producer.start();
		int received = 0;
		long end = System.currentTimeMillis() + 10000;
		// Polls without waiting until the producer ends and the queue is empty, with a ten second
		// limit so a lost entry fails the test instead of hanging it.
		while ((producer.isAlive() || queue.size() > 0) && System.currentTimeMillis() < end)
			if (queue.poll() != null)
				received++;
		assertEquals(count, received);
	}

	@Test
	void drainToStopsAtMaxElements() {
		for (String s : new String[] { "a", "b", "c" })
			queue.offer(s);
		List<Object> drained = new ArrayList<Object>();
		// Only two of the three are moved, and offered entries come out in offer order.
		assertEquals(2, queue.drainTo(drained, 2));
		assertEquals(List.of("a", "b"), drained);
		assertEquals(0, queue.drainTo(drained, 0));
		// Draining into the queue itself is rejected with IllegalArgumentException, as the
		// BlockingQueue contract requires.
		assertThrows(IllegalArgumentException.class, () -> queue.drainTo(queue));
	}
}
