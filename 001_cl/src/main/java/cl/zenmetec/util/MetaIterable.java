package cl.zenmetec.util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/** Provides a subclass of Iterable able to merge a group of given Iterable.<br>
 * 
 *  A MetaIterable behaves just like if it was the product of the concatenation of 
 *  the given Iterable in the order they were added.
 * 
 * @param <T> Iterated class
 */
public class MetaIterable<T> implements Iterable<T> 
{
	
	private List<Iterable<T>> iterables = null;
	
	/** creates an empty MetaIterable */
	public MetaIterable() {
		iterables = new LinkedList<Iterable<T>>();
	}
	
	/** Add an Iterable to the MetaIterable */
	public void addIterable(Iterable<T> iterable) {
		iterables.add(iterable);
	}
	
	@Override
	public Iterator<T> iterator() 
	{
		return new MetaIterator<T>(iterables);
	}
	
	/**
	 * Walks the iterables in insertion order, skipping empty ones; each iterable's iterator is
	 * created only when reached.
	 */
	class MetaIterator<E> implements Iterator<E>
	{
		
		Iterator<Iterable<E>>	iter			= null;
		volatile Iterator<E>	currentIterator	= null;

		public MetaIterator(List<Iterable<E>> iterables)
		{
			iter = iterables.iterator();
			if (iter.hasNext()) { 
				currentIterator = iter.next().iterator(); 
			}	
		}
		
		private void nextIterable()
		{
			if (iter.hasNext()) { 
				currentIterator = iter.next().iterator(); 
			}
			else { 
				currentIterator = null;
			}
		}

		/**
		 * Returns <tt>true</tt> if any of the iterated iterables list elements has any remaining elements.
		 * @return <tt>true</tt> if the iterated iterables has any more elements
		 */
		@Override
		public boolean hasNext() 
		{
			// Skips any number of consecutive empty iterables.
			while (currentIterator != null && !currentIterator.hasNext()) {
				nextIterable();
			}

			boolean result = false;
			if (currentIterator != null) {
				result = currentIterator.hasNext();
			}
				
			return result;
		}
		
		/**
         * Returns the next element in the iteration.
         *
         * @return the next element in the iteration, or null if there are no more elements.
         */
		@Override
		public E next() 
		{
			while (currentIterator != null && !currentIterator.hasNext()) {
				nextIterable();
			}

			E result = null;
			if (currentIterator != null) { 
				// Returns null instead of throwing NoSuchElementException when exhausted.
				result = currentIterator.next(); 
			}
			
			return result;
			
		}
		
		/** Removal is not supported; this call does nothing. */
		@Override
		public void remove() 
		{
		}
	}
	
}
