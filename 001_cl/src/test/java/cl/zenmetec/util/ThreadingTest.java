/*
 * Checks the thread group helpers: groups built from a dotted path, a factory that puts threads in
 * a group, and a dump of groups with thread counts. It also checks the invoke helpers that run a
 * task on another thread, wait with a timeout or run it later.
 */
package cl.zenmetec.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

class ThreadingTest {

	@Test
	void threadGroupsFollowTheirPathAndAreDumped() throws Exception {
		// The path test.workers makes a group named workers under a parent named test, and asking
		// again returns the same group.
		ThreadGroup group = UtilThread.createSingleThreadGroup("test.workers");
		assertSame(group, UtilThread.createSingleThreadGroup("test.workers"));
		assertEquals("workers", group.getName());
		assertEquals("test", group.getParent().getName());

		CountDownLatch stop = new CountDownLatch(1);
		// The thread waits on the latch, so it is still alive and counted while the dump runs.
		Thread thread = UtilThread.createThreadGroupFactory(group).newThread(() -> {
			try {
				stop.await();
			} catch (InterruptedException e) {
			}
		});
		assertSame(group, thread.getThreadGroup());
		thread.start();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			UtilThread.dump(new PrintStream(out, true));
			// The dump must show a count of 1 for both the test group and the workers group, each
			// at its own indent.
			assertTrue(out.toString().contains(" ---- " + "     1 test"), out.toString());
			assertTrue(out.toString().contains(" ---- " + "       1 workers"), out.toString());
		} finally {
			// Releasing the latch in finally lets the worker end whatever the assertions do.
			stop.countDown();
		}
	}

	@Test
	void invocationsRunInOtherThreads() throws Exception {
		AtomicBoolean ran = new AtomicBoolean();
		Thread caller = Thread.currentThread();
		InvokeUtilities.invokeAndWait(() -> ran.set(Thread.currentThread() != caller));
		assertTrue(ran.get());

		// The timed form returns true when the task ends within the limit.
		assertTrue(InvokeUtilities.invokeAndWait(() -> { }, 1, TimeUnit.SECONDS));
		CountDownLatch cancelled = new CountDownLatch(1);
		// A task sleeping 500 ms against a 50 ms limit makes the call throw TimeoutException, and
		// the task must then be interrupted, which the latch records.
		assertThrows(TimeoutException.class, () -> InvokeUtilities.invokeAndWait(() -> {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				cancelled.countDown();
			}
		}, 50, TimeUnit.MILLISECONDS));
		assertTrue(cancelled.await(1, TimeUnit.SECONDS), "a timed-out task is cancelled");

		CountDownLatch later = new CountDownLatch(1);
		// invokeLater returns without waiting; the latch shows the task ran within two seconds.
		InvokeUtilities.invokeLater(later::countDown);
		assertTrue(later.await(2, TimeUnit.SECONDS));
	}
}
