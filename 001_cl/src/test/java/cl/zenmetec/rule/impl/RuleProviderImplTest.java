/*
 * Checks that a rule provider hands each changed rule to its subscribed listeners, seen through
 * queues polled with timeouts. Delivery must stop for a listener once it is unsubscribed or once
 * it has thrown.
 */
package cl.zenmetec.rule.impl;

import static org.junit.jupiter.api.Assertions.*;

import cl.zenmetec.rule.RuleListener;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class RuleProviderImplTest {

	@Test
	void changesReachSubscribedListenersOnly() throws Exception {
		RuleProviderImpl<String> provider = new RuleProviderImpl<String>();
		try {
			BlockingQueue<String> first = new LinkedBlockingQueue<String>();
			BlockingQueue<String> second = new LinkedBlockingQueue<String>();
			BlockingQueue<String> failing = new LinkedBlockingQueue<String>();
			RuleListener<String> firstListener = (source, rule) -> first.add(rule);
			provider.subscribe(firstListener);
			// The duplicate subscribe is checked later: after one unsubscribe, first must receive
			// nothing, so subscribing twice may not leave two registrations.
			provider.subscribe(firstListener);
			provider.subscribe((source, rule) -> second.add(rule));
			// This listener records the rule and then throws; it must still have recorded r1 and
			// must not get r2, so a throwing listener is dropped.
			provider.subscribe((source, rule) -> {
				failing.add(rule);
				throw new IllegalStateException();
			});
			provider.ruleChanged("r1");
			assertEquals("r1", first.poll(2, TimeUnit.SECONDS));
			assertEquals("r1", second.poll(2, TimeUnit.SECONDS));
			assertEquals("r1", failing.poll(2, TimeUnit.SECONDS));

			provider.unsubscribe(firstListener);
			// The pause gives the unsubscribe time to take effect before the next change is
			// announced.
			Thread.sleep(300);
			provider.ruleChanged("r2");
			assertEquals("r2", second.poll(2, TimeUnit.SECONDS));
			assertNull(first.poll(300, TimeUnit.MILLISECONDS));
			assertNull(failing.poll(10, TimeUnit.MILLISECONDS));
		} finally {
			// terminate sits in finally so the provider is shut down even when an assertion fails.
			provider.terminate();
		}
	}
}
