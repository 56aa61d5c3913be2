package cl.zenmetec.util;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/** provides a simple key/value cache */
public class Cache<K,V> {
    /**
     * Maps keys to values; accessList sets the eviction order, and the last entry is evicted
     * first.
     */
    final Map<K,V> cache;
    final LinkedList<K> accessList;
    final int size;
    
    /** creates a cache with the maximum capacity given */
    public Cache(int size_) {
       size = size_;
       cache = new HashMap<K,V>();
       accessList = new LinkedList<K>();
    }
    
    /** whether an object is in cache or not */
    public boolean contains(K key) {
        return cache.containsKey(key);
    }
    
    /** Search an object in cache. If it is present, it is promoted one
     * step in the queue. */
    public V get(K key) {
       if (!contains(key)) { return null; }
       V result = null;        
       synchronized(cache) {           
           result = cache.get(key);
           int index = accessList.indexOf(key);
           // Moves the key one step toward the head on each hit, so often-read keys drift away
           // from eviction.
           if (index > 0) {
               K previous = accessList.get(index - 1);              
               accessList.set(index - 1, accessList.get(index));
               accessList.set(index, previous);
           }
       }
       return result;
    }
    
    /** insert an object */
    public void store(K key, V value) {
       synchronized(cache) {
           if (!cache.containsKey(key)) {
               // Only a new key can trigger an eviction; replacing an existing key keeps the size.
               if (cache.size() >= size) {
                   if (accessList.size() > 0) {
                       cache.remove(accessList.getLast());
                       accessList.removeLast();
                   }
               }
               // A new key enters at the head, furthest from eviction.
               accessList.addFirst(key);
           }
           cache.put(key, value);
       }
    }
    
    /** removes an object from the cache */
    public void remove(K key) {
       synchronized(cache) {
           cache.remove(key);
           accessList.remove(key);
       }
    }
}
