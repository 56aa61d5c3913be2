/*
 * Checks asynchronous dispatchers. Subscribe and unsubscribe take effect in the background, each
 * post reaches every current subscriber, and a listener that throws is removed. The data variant
 * also takes posts with a priority, a unicity and a lifetime.
 */
package cl.zenmetec.util.dispatcher;

import static org.junit.jupiter.api.Assertions.*;

import cl.zenmetec.util.Listener;
import cl.zenmetec.util.data.DataAttribute;

import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AsyncDispatcherTest {

	/**
	 * Each test sets this, so the shared after-each hook terminates whichever dispatcher was
	 * built.
	 */
	AsyncDispatcher<String> dispatcher;

	@AfterEach
	void terminate() {
		dispatcher.terminate();
	}

	/**
	 * Checks the condition up to 50 times, 50 ms apart, about two and a half seconds in all, then
	 * asserts it, because subscription changes land asynchronously.
	 */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int n = 0; n < 50 && !condition.getAsBoolean(); n++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	static Listener<String> collector(BlockingQueue<String> received) {
		return (source, message) -> received.add(message);
	}

	@Test
	void postReachesEachSubscriberUntilUnsubscribed() throws Exception {
		dispatcher = new AsyncDispatcher<String>();
		BlockingQueue<String> first = new LinkedBlockingQueue<String>();
		BlockingQueue<String> second = new LinkedBlockingQueue<String>();
		Listener<String> firstListener = collector(first);
		dispatcher.subscribe(firstListener);
		dispatcher.subscribe(collector(second));
		// Waiting for a size of 2 makes sure both listeners are registered before the post.
		await(() -> dispatcher.subscriptions.size() == 2);

		dispatcher.post("one");
		assertEquals("one", first.poll(2, TimeUnit.SECONDS));
		assertEquals("one", second.poll(2, TimeUnit.SECONDS));

		dispatcher.unsubscribe(firstListener);
		// The post waits until the unsubscribe has landed; first must then get nothing within 300
		// ms.
		await(() -> dispatcher.subscriptions.size() == 1);
		dispatcher.post("two");
		assertEquals("two", second.poll(2, TimeUnit.SECONDS));
		assertNull(first.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	void subscribeRightAfterUnsubscribeHolds() throws Exception {
		dispatcher = new AsyncDispatcher<String>();
		BlockingQueue<String> received = new LinkedBlockingQueue<String>();
		Listener<String> listener = collector(received);
		dispatcher.subscribe(listener);
		await(() -> dispatcher.subscriptions.size() == 1);
		// An unsubscribe followed at once by a subscribe must end subscribed, so the two requests
		// have to be applied in order.
		dispatcher.unsubscribe(listener);
		dispatcher.subscribe(listener);
		// The size is 1 both before and after the pair of requests, so a sleep rather than a size
		// wait gives them time to land.
		Thread.sleep(600);
		dispatcher.post("again");
		assertEquals("again", received.poll(2, TimeUnit.SECONDS));
	}

	@Test
	void throwingListenerIsDropped() throws Exception {
		dispatcher = new AsyncDispatcher<String>();
		BlockingQueue<String> received = new LinkedBlockingQueue<String>();
		dispatcher.subscribe((source, message) -> {
			received.add(message);
			throw new IllegalStateException("broken");
		});
		await(() -> dispatcher.subscriptions.size() == 1);
		dispatcher.post("one");
		assertEquals("one", received.poll(2, TimeUnit.SECONDS));
		// After the throw the dispatcher drops the listener, which empties the subscriptions, so
		// the next post reaches no one.
		await(() -> dispatcher.subscriptions.isEmpty());
		dispatcher.post("two");
		assertNull(received.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	void dataDispatcherDeliversWithDataAttributes() throws Exception {
		AsyncDataDispatcher<String> dataDispatcher = new AsyncDataDispatcher<String>();
		// Assigned to the field so the after-each hook terminates this dispatcher.
		dispatcher = dataDispatcher;
		BlockingQueue<String> received = new LinkedBlockingQueue<String>();
		dataDispatcher.subscribe(collector(received));
		await(() -> dataDispatcher.subscriptions.size() == 1);
		dataDispatcher.post("urgent", DataAttribute.Priority.HIGH, DataAttribute.Unicity.UNIQUE, 5, TimeUnit.SECONDS);
		dataDispatcher.post("plain");
		// Compared as a set because the two posts carry different priorities and the delivery
		// order is not asserted.
		assertEquals(Set.of("urgent", "plain"), Set.of(received.poll(2, TimeUnit.SECONDS), received.poll(2, TimeUnit.SECONDS)));
	}
}
