/*
 * Runs an unbounded blocking queue with one list per priority, served by a weighted rotation from
 * PriorityQueueIndex. Expired entries are dropped as the rotation meets them. Each put wraps the
 * element with a deadline and applies a unicity rule against equal elements in the same list.
 * Timed polls wait on a condition that each stored element signals. One ReentrantLock covers the
 * lists and the shared rotation cursor, and reentrancy lets locked methods call one another.
 */
package cl.zenmetec.util.data;

import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

public class DataQueue<E> extends AbstractQueue<E> implements BlockingQueue<E> {

	static final Logger log = Logger.getLogger (DataQueue.class.getName());
	
	final DataAttribute.Priority defaultPriority;
	final DataAttribute.Unicity defaultUnicity;
	final long defaultVigency_ms;

	/**
	 * The lists are indexed by Priority ordinal: 0 LOW, 1 NORMAL, 2 HIGH.
	 */
	final List<LinkedList<QueueObject<E>>> queues = new ArrayList<LinkedList<QueueObject<E>>>();
		
	/**
	 * With three levels the rotation has seven slots, LOW, NORMAL, HIGH, HIGH, NORMAL, HIGH, HIGH,
	 * so a full turn tries HIGH four times, NORMAL twice and LOW once.
	 */
	final PriorityQueueIndex pqi = new PriorityQueueIndex();

	public DataQueue() {
		this (DataAttribute.DEFAULT_PRIORITY, DataAttribute.DEFAULT_UNICITY, DataAttribute.DEFAULT_VIGENCY_ms, TimeUnit.MILLISECONDS);
	}
	
	public DataQueue(DataAttribute.Priority defaultPriority, DataAttribute.Unicity defaultUnicity, long defaultVigency, TimeUnit timeUnit) {
		this.defaultPriority = defaultPriority;
		this.defaultUnicity = defaultUnicity;
		this.defaultVigency_ms = timeUnit.toMillis(defaultVigency);
		// A list must exist for every ordinal before put or poll indexes into queues.
		for (int n = 0; n < DataAttribute.PRIORITY_RANGE; n++)
			queues.add(new LinkedList<QueueObject<E>>());
	}

	/**
	 * Returns null after a full cycle of empty lists; runs under the lock, and so does peek.
	 */
	public E poll() {
		QueueObject<E> qo = null;
		lock.lock();
		try {
			// The loop ends when advance brings the cursor back to the marked slot, so each slot
			// is tried at most once per call.
			pqi.mark();
			do {
				qo = queues.get(pqi.getQueue().ordinal()).poll();
				while ((qo != null) && (qo.vigency.isExpired()))
					qo = queues.get(pqi.getQueue().ordinal()).poll();
				// The cursor advances even after a hit, so consecutive polls move through the
				// rotation. With every list full, seven polls starting at slot 0 return one LOW,
				// two NORMAL and four HIGH elements.
				pqi.advance();
			} while ((qo == null) && (! pqi.isCycleDone()));
		} finally {
			lock.unlock();
		}
		return (qo != null) ? qo.object : null;
	}

	public E peek() {
		QueueObject<E> qo = null;
		lock.lock();
		try {
			pqi.mark();
			do {
				qo = queues.get(pqi.getQueue().ordinal()).peek();
				while ((qo != null) && (qo.vigency.isExpired())) {
					// Unlike poll, peek discards expired heads without returning them, so a peek
					// can lower size.
					queues.get(pqi.getQueue().ordinal()).poll();
					qo = queues.get(pqi.getQueue().ordinal()).peek();
				}
				// The cursor stays on the list that held the element, so an immediately following
				// poll starts there.
				if (qo == null)
					pqi.advance();
			} while ((qo == null) && (! pqi.isCycleDone()));
		} finally {
			lock.unlock();
		}
		return (qo != null) ? qo.object : null;
	}

	public void put(E object, DataAttribute.Priority priority, DataAttribute.Unicity unicity, long vigency, TimeUnit timeUnit) {
		LinkedList<QueueObject<E>> queue = queues.get(priority.ordinal());
		// An empty list has nothing to compare against, so the element is appended whatever the
		// unicity.
		if (queue.size() == 0) {
			lock.lock();
			try {
				// filled by another put since the check: unicity applies after all
				if (queue.size() > 0) {
					// The lock is reentrant, so this recursive call can take it again while it is
					// still held.
					put(object, priority, unicity, vigency, timeUnit);
					return;
				}
				queue.add(new QueueObject<E>(object, new DataAttribute.Vigency(timeUnit.toMillis(vigency))));
				log.fine (String.format("queue: %d", queue.size()));
				queueSignal.signal();
			} finally {
				lock.unlock();
			}
		} else {
	    	switch (unicity) {
	    		// UNIQUE keeps the queued match and drops the new element. SINGLE overwrites the
	    		// match in place, keeping its position but taking the new element and a fresh
	    		// deadline.
	    		case UNIQUE:
	    		case SINGLE:
	    			lock.lock();
	    			try {
	    				// look up the wrapped objects, not the wrappers
	    				int index = -1;
	    				int position = 0;
	    				for (QueueObject<E> queued : queue) {
	    					// An expired entry that has not been removed yet still counts as a
	    					// match.
	    					if (Objects.equals(queued.object, object)) {
	    						index = position;
	    						break;
	    					}
	    					position++;
	    				}
	    				if (index < 0) {
		    				queue.add(new QueueObject<E>(object, new DataAttribute.Vigency(timeUnit.toMillis(vigency))));
		    				log.fine (String.format("queue: %d", queue.size()));
							queueSignal.signal();
	    				} else if (unicity == DataAttribute.Unicity.SINGLE) {
	    					queue.set (index, new QueueObject<E>(object, new DataAttribute.Vigency(timeUnit.toMillis(vigency))));
		    				log.fine (String.format("queue: %d", queue.size()));
							queueSignal.signal();
	    				}
	    			} finally {
	    				lock.unlock();
	    			}
	    			break;
	    			
	    		case MULTIPLE:
	    			lock.lock();
	    			try {
	    				// MULTIPLE appends even when an equal element is already queued.
	    				queue.add(new QueueObject<E>(object, new DataAttribute.Vigency(timeUnit.toMillis(vigency))));
	    				log.fine (String.format("queue: %d", queue.size()));
						queueSignal.signal();
	    			} finally {
	    				lock.unlock();
	    			}
	    			break;
	    			
	    		default:
	    			break;
	    			
	    	}
		}
	}

	@Override
	public boolean offer(E object) {
		// This never refuses, because the lists have no bound.
		put(object, defaultPriority, defaultUnicity, defaultVigency_ms, TimeUnit.MILLISECONDS);
		return true;
	}

	@Override
	public void put(E object) throws InterruptedException {
		put(object, defaultPriority, defaultUnicity, defaultVigency_ms, TimeUnit.MILLISECONDS);
	}

	@Override
	public boolean offer(E object, long timeout, TimeUnit unit) throws InterruptedException {
		return offer(object);
	}

	@Override
	public E take() throws InterruptedException {
		throw new UnsupportedOperationException();
	}

	@Override
	public E poll(long timeout, TimeUnit unit) throws InterruptedException {
		E result = null;
		lock.lock();
		try {
			boolean success = true;
			// await releases the lock while waiting, which lets a put add an element and signal.
			if (this.size() == 0)
				success = queueSignal.await(timeout, unit);
			// A false result means the timeout passed without a signal. size also counts expired
			// entries, so poll can still return null.
			if (success && this.size() > 0)
				result = poll();
		} finally {
			lock.unlock();
		}
		return result;
	}

	@Override
	public int remainingCapacity() {
		return Integer.MAX_VALUE;
	}

	@Override
	public int drainTo(Collection<? super E> c) {
		if (c == this)
			throw new IllegalArgumentException();
		int count = 0;
		// Elements leave in rotation order, not grouped by priority, until poll finds nothing.
		E object = poll();
		while (object != null) {
			count++;
			c.add (object);
			object = poll();
		}
		return count;
	}

	@Override
	public int drainTo(Collection<? super E> c, int maxElements) {
		if ((c == this) || (maxElements < 0))
			throw new IllegalArgumentException();
		// A zero limit returns before any element is removed.
		if (maxElements == 0)
			return 0;
		int count = 0;
		E object = poll();
		while (object != null) {
			c.add (object);
			// The count is checked after adding, so the loop stops at the limit without polling an
			// extra element that would be dropped.
			if (++count == maxElements)
				break;
			object = poll();
		}
		return count;
	}

	@Override
	public Iterator<E> iterator() {
		// AbstractCollection members built on iterator, such as contains and toString, throw as
		// well.
		throw new UnsupportedOperationException();
	}

	@Override
	public int size() {
		// The sum is taken without the lock and includes expired entries not yet removed.
		int sum = 0;
		for (LinkedList<QueueObject<E>> queue: queues)
			sum += queue.size();
		return sum;
	}

	/**
	 * Pairs an element with the deadline fixed at put time.
	 */
	class QueueObject <P> {
		final P object;
		final DataAttribute.Vigency vigency;
		
		QueueObject(P object, DataAttribute.Vigency vigency) {
			this.object = object;
			this.vigency = vigency;
		}
	}
	
	/*** Multi Threading Support */

    private final Lock lock = new ReentrantLock();

    /** Condition for timed polls waiting on an empty queue */
    private final Condition queueSignal = lock.newCondition();

}
