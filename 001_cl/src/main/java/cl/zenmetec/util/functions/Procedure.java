/*
 * Single-method action applied to one value for its side effects, returning nothing.
 */
package cl.zenmetec.util.functions;

public interface Procedure<T> {

	public void apply( T t );
}
