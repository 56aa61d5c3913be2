/*
 * Single-method check on one value that returns true when the value matches.
 */
package cl.zenmetec.util.functions;

public interface Predicate<T>{

	public boolean test(T t);
}
