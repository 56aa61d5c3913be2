/*
 * Checks the elapsed-time text and the refresh step chosen for a date by its age. It also checks
 * the timer that fires callbacks from a delay queue: a failing callback must not stop later ones,
 * and a removed timer is not queued again.
 */
package cl.zenmetec.util.date;

import static cl.zenmetec.util.date.DateElapsedUtil.*;
import static org.junit.jupiter.api.Assertions.*;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class DateElapsedTimerTest {

	/**
	 * Gives a date the given milliseconds before now; a negative value gives a future date.
	 */
	static Date ago(long ms) {
		return new Date(System.currentTimeMillis() - ms);
	}

	@Test
	void textOfEachSlot() {
		// An age of 2 h 30 m shows hours and minutes, 3 d 5 h shows days and hours, and 40 days
		// shows the formatted month, year and time instead.
		assertEquals("2 h, 30 m atras", DateElapsedTimer.getCurrentElapsedTimeString(ago(2 * HOUR_ms + 30 * MINUTE_ms)));
		assertEquals("3 d, 5 h atras", DateElapsedTimer.getCurrentElapsedTimeString(ago(3 * DAY_ms + 5 * HOUR_ms)));
		Date old = ago(40 * DAY_ms);
		assertEquals(new SimpleDateFormat("MMM yy, HH:mm").format(old), DateElapsedTimer.getCurrentElapsedTimeString(old));
		// A date an hour in the future gives the empty string.
		assertEquals("", DateElapsedTimer.getCurrentElapsedTimeString(ago(-HOUR_ms)));
	}

	@Test
	void signalFollowsTheSlot() {
		// The signal is a minute for a one-hour age and an hour for a two-day age, and it drops to
		// zero at 31 days.
		assertEquals(MINUTE_ms, DateElapsedTimer.getCurrentElapsedTimeSignal(ago(HOUR_ms)));
		assertEquals(HOUR_ms, DateElapsedTimer.getCurrentElapsedTimeSignal(ago(2 * DAY_ms)));
		assertEquals(0L, DateElapsedTimer.getCurrentElapsedTimeSignal(ago(31 * DAY_ms)));
	}

	/** Queues a signal for the timer that is due at once. */
	static void signalNow(DateElapsedTimer timer, DateElapsedTimer.ElapsedTimer etim) {
		// The anonymous subclass reports zero delay, so the delay queue hands it out at once
		// instead of waiting out the real step.
		timer.delayQueue.add(timer.new ElapsedTimerDelayed(etim) {
			@Override
			public long getDelay(TimeUnit unit) {
				return 0L;
			}
		});
		timer.activate();
	}

	@Test
	void failingCallbackLeavesOtherTimersFiring() throws Exception {
		DateElapsedTimer timer = new DateElapsedTimer();
		CountDownLatch failed = new CountDownLatch(1);
		CountDownLatch fired = new CountDownLatch(1);
		// The first callback throws; the pause lets the timer handle the failure before the second
		// one is queued, and the second must still fire.
		signalNow(timer, timer.new ElapsedTimer(ago(HOUR_ms), (date, text) -> {
			failed.countDown();
			throw new IllegalStateException("broken");
		}));
		assertTrue(failed.await(2, TimeUnit.SECONDS));
		Thread.sleep(100);
		signalNow(timer, timer.new ElapsedTimer(ago(HOUR_ms), (date, text) -> fired.countDown()));
		try {
			assertTrue(fired.await(2, TimeUnit.SECONDS));
		} finally {
			timer.terminate();
		}
	}

	@Test
	void timerIsQueuedAndRemoved() {
		// Uses the shared instance, so the size checks rely on its delay queue being empty at the
		// start.
		DateElapsedTimer timer = DateElapsedTimer.getInstance();
		Object handle = timer.createElapsedTimer(ago(HOUR_ms), (date, text) -> { });
		assertEquals(1, timer.delayQueue.size());
		// Creating a timer queues one entry and leaves thisthrd set.
		assertNotNull(timer.thisthrd);

		// Removing the only timer empties the queue and clears thisthrd.
		timer.removeElapsedTimer(handle);
		assertEquals(0, timer.delayQueue.size());
		assertNull(timer.thisthrd);
		// Acts as if the removed timer had just been signalled; it must not be put back in the
		// queue.
		timer.checkAndPushAsApply((DateElapsedTimer.ElapsedTimer) handle);
		assertEquals(0, timer.delayQueue.size(), "a timer removed while signalled is not queued again");

		// A date 40 days old is not queued, in line with its zero signal, and the null callback
		// raises nothing here.
		timer.createElapsedTimer(ago(40 * DAY_ms), null);
		assertEquals(0, timer.delayQueue.size());
	}
}
