/*
 * Holds one pending value and hands it to registered observers on a dedicated thread that the
 * constructor starts. A caller's feed stores the value and wakes that thread. The thread takes and
 * clears the value, then calls update on each observer in turn, dropping any that throws. The loop
 * runs until terminate clears the thread field or the thread is interrupted.
 */
package cl.zenmetec.util;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A Castor is two things: a blocking data queue and an observable.
 */
public class Castor<T> implements Runnable
{

    /**
     * The run loop continues only while this field still refers to the thread running it, so
     * setting it to null is the stop signal.
     */
    volatile Thread        thisthrd     = null;
    
    /**
     * Holds at most one undelivered value; a second feed before delivery replaces the first, so
     * observers may see only the latest.
     */
    final AtomicReference<T>                    atomicData;
    final Queue<CastorObserver<T>>              observers;
    
    Lock                                        lock = null;
    Condition                                   condition = null;
    
    public Castor() {
        atomicData = new AtomicReference<T>();
        observers = new ConcurrentLinkedQueue<CastorObserver<T>>();

        lock = new ReentrantLock();
        condition = lock.newCondition();

        thisthrd = new Thread(UtilThread.createSingleThreadGroup("lib.util.java"), this, Castor.class.getName());
        thisthrd.start();
    }

    @Override
    protected void finalize() throws Throwable {
        terminate();
        super.finalize();
    }
    
    public void terminate() {
        // The worker notices this at its next loop check, which is at most about one second later
        // because of the timed wait; a delivery already under way still finishes.
        thisthrd = null;
    }
    
    /** add an observer */
    public void addObserver(CastorObserver<T> observer) {
        observers.add(observer);
    }
    
    /** remove an observer */
    public void removeObserver(CastorObserver<T> observer) {
        observers.remove(observer);
    }
    
    /** provide some data to the Castor and wake up the waiting thread */
    public void feed(T object) {
        // Only a change from empty to a value signals; if a value was already pending, the worker
        // is already due to take it, so the older value is just overwritten.
        if (atomicData.getAndSet(object) != null) { 
            return;
        }        
        
        lock.lock();
        try {
            condition.signal();
        }
        finally { lock.unlock(); }
    }
    
    public boolean available() {
        if (atomicData.get() != null) { 
            return true; 
        }
        return false;
    }
    
    @Override
    public void run() {
        
        Thread thrdinst = Thread.currentThread();
        
        while (thrdinst == thisthrd) {
            
            try {
                
                while (atomicData.get() == null && thrdinst == thisthrd) {
                    lock.lock();
                    try  { 
                        // The one-second timeout lets the loop recheck termination and also pick
                        // up a value whose signal came before the worker started waiting.
                        condition.await(1000, TimeUnit.MILLISECONDS); } 
                    finally { 
                        lock.unlock(); }
                }
                
                if (atomicData.get() != null) {
                    
                    // Taking and clearing in one step means the next feed sees null and signals
                    // again.
                    T object = atomicData.getAndSet(null);

                    Iterator<CastorObserver<T>> iter = observers.iterator();
                    while (iter.hasNext()) {
                        CastorObserver<T> observer = iter.next();
                        try {
                            observer.update(this, object);
                        }
                        catch (Exception e) {
                            System.out.println("removing unresponding observer");
                            // An observer that throws is removed for good, not just skipped for
                            // this value.
                            iter.remove();
                        }
                    }
                
                }
                
            } catch (InterruptedException e)  {
                // An interrupt during the wait ends the loop the same way terminate does.
                thisthrd = null;
            }
        }
    }
    
    public interface CastorObserver<U> {
        public void update(Castor<U> sender, U data);
    }
}
