package cl.zenmetec.util;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Provides a simple way to create and reuse of some resource (a file descriptor, an socket, etc). 
 * 
 * This pool works that way:
 * <ul>
 * <li>It is created with a initial size: the provided factory/generator is used at creation to create 
 * initial resources.
 * <li>Since the pool works by need, resources are not recreated every time they are needed, but they are 
 * put back intro a "free" list than populated when the need arrives. 
 * <li>When the free list is empty, resources are created, incrementing the maximum size. 
 * </ul> 
 */
public class Pool<T> {
    
    /**
     * Objects created up front, and the batch added when the free list is empty.
     */
    public static final int DEFAULT_INITIAL_SIZE = 10;
    public static final int DEFAULT_INITIAL_INCREMENT = 5;
	
    private Queue<T>	freeList = null;
	private Generator<T> generator = null;

	private int initialsize = DEFAULT_INITIAL_SIZE;
	private int incrementSize = DEFAULT_INITIAL_INCREMENT;
	
	public Pool(Generator<T> generator_) {
	    this(generator_, DEFAULT_INITIAL_SIZE);
	}

	public Pool(Generator<T> generator_, int initialSize_) {
	    this(generator_, initialSize_, DEFAULT_INITIAL_INCREMENT);
	}
	
	public Pool(Generator<T> generator_, int initialSize_, int incrementSize_) {
	    generator = generator_;
		initialsize = initialSize_;
		incrementSize = incrementSize_;
		initialize();
	}
		
	protected void initialize() {		
	    freeList = new LinkedBlockingQueue<T>();			
	    for (int n = 0; n < initialsize; n++) {
			freeList.add(generator.generate());
		}
	}
	
	/**
	 * When empty, a batch of incrementSize is generated; with incrementSize 0 this returns null.
	 * Synchronized, so a concurrent get cannot take the object that made this one skip the batch.
	 */
	public synchronized T get() {
		
		T object = null;

		boolean empty = freeList.isEmpty();
		if (empty) { 
			for (int n = 0; n < incrementSize; n++) {
				freeList.add(generator.generate());
			}
		}
		
	    // take an object
		object = freeList.poll();
		
	    return object;	    
	}
	
	/** return the instance to the free pool */
	public void release(T object) {
		// No check that the object came from this pool or isn't already free.
		freeList.add(object);
	}
	
	public interface Generator<T>
	{
		public T generate();
	}
	
}
