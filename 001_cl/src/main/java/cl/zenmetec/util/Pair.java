/*
 * Holds two values; only the first can be replaced after construction, while the second stays as
 * the constructor set it.
 */
package cl.zenmetec.util;

/** A mutable pair of values. */
public class Pair<A, B> {
	private A first;
	private final B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public A getFirst() {
		return first;
	}

	public void setFirst(A first) {
		this.first = first;
	}

	public B getSecond() {
		return second;
	}
}
