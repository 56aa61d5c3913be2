package cl.zenmetec.rule.impl;

import cl.zenmetec.rule.RuleListener;
import cl.zenmetec.rule.RuleProvider;
import cl.zenmetec.util.UtilThread;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * All listener list changes and notifications pass through one queue and are applied by a single
 * thread, so the list is never touched concurrently.
 */
public class RuleProviderImpl <R> implements RuleProvider<R>, Runnable {
	static final Logger log = Logger.getLogger(RuleProviderImpl.class.getName());
	
	final List<RuleListener<R>> listeners = new LinkedList<RuleListener<R>>();
	volatile Thread thisthrd = null;
	
	final BlockingQueue<QueueRecord<R>> changes = new LinkedBlockingQueue<QueueRecord<R>>();
	
	/**
	 * Poll timeout that bounds how long the thread takes to notice terminate().
	 */
	static final long TIME_OUT_ms = 200L;
	
	/**
	 * Notifications run one at a time on this executor, in the order they were queued.
	 */
	protected ExecutorService executor = Executors.newSingleThreadExecutor (
			UtilThread.createThreadGroupFactory(
					UtilThread.createSingleThreadGroup("cl.zenmetec.rule")
			)
	);
	
	public RuleProviderImpl () {
		super();
		thisthrd = new Thread(this);
		thisthrd.start();
	}
	
	@Override
	protected void finalize() throws Throwable {
		terminate();
		super.finalize();
	}
	
	/**
	 * The run loop stops within one poll timeout, then the notification executor; queued changes
	 * still pending are dropped.
	 */
	public void terminate() {
		thisthrd = null;
	}

	@Override
	/**
	 * Add a new listener to this provider. On call to ruleChanged, every listener
	 * will execute in an independent thread.
	 * 
	 * @param listener the new listener to add.
	 */
	public void subscribe(RuleListener<R> listener) {
		// Applied later by the provider thread, so a notify queued before this call does not reach
		// the new listener.
		changes.add(new QueueRecord<R>(QueueAction.ADD, listener, null));
	}

	@Override
	/**
	 * Remove an existing listener. If it does not exists, nothing happen.
	 * 
	 * @param listener the listener to remove.
	 */
	public void unsubscribe(RuleListener<R> listener) {
		changes.add(new QueueRecord<R>(QueueAction.REMOVE, listener, null));
	}

	@Override
	public void ruleChanged(R rule) {
		changes.add(new QueueRecord<R>(QueueAction.NOTIFY, null, rule));
	}

	@Override
	/**
	 * Thread executer.
	 */
	public void run() {
		Thread thrdinst = Thread.currentThread();
		
		// Exits once thisthrd is cleared or replaced by another thread.
		while ( thrdinst == thisthrd ) {
			try {
				QueueRecord<R> change = changes.poll(TIME_OUT_ms, TimeUnit.MILLISECONDS);
				if ( change != null ) {
					switch ( change.action ) {
					case ADD :
						// Keeps a listener from being notified twice per change.
						if ( ! listeners.contains(change.listener) ) {
							listeners.add(change.listener);
						}
						break;
					case REMOVE :
						listeners.remove(change.listener);
						break;
					case NOTIFY :
						for ( Iterator<RuleListener<R>> it = listeners.iterator(); it.hasNext(); ) {
							RuleListener<R> listener = it.next();
							executor.execute(new NotificationThread(this, listener, change.rule));
						}
						break;
					}
				}
			} catch (InterruptedException e) {
				thisthrd = null;
			}
		}
		// this thread was the only one handing work to the executor
		executor.shutdown();
	}
	
	class NotificationThread implements Runnable {
		final RuleProvider<R> ruleProvider;
		final RuleListener<R> listener;
		final R rule;
		
		public NotificationThread(RuleProvider<R> ruleProvider, RuleListener<R> listener, R rule) {
			this.ruleProvider = ruleProvider;
			this.listener = listener;
			this.rule = rule;
		}
		
		public void run() {
			try {
				listener.ruleChanged(ruleProvider, rule);
			} catch ( Exception e ) {
				log.warning("removing anomalous listener");
				// A listener that throws is queued for removal and misses later changes.
				changes.add(new QueueRecord<R>(QueueAction.REMOVE, listener, null));
			}
		}
	}
	
	enum QueueAction {NOTIFY, ADD, REMOVE}
	
	class QueueRecord <T> {
		final QueueAction action;
		final RuleListener<T> listener;
		final T rule;
		
		public QueueRecord (QueueAction action, RuleListener<T> listener, T rule) {
			this.action = action;
			this.listener = listener;
			this.rule = rule;
		}
	}
}
