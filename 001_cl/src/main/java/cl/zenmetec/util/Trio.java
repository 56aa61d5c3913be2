/*
 * Holds three values fixed at construction and gives each back through its own getter, with no
 * setters.
 */
package cl.zenmetec.util;

/** An immutable triplet of values. */
public class Trio<A, B, C> {
	private final A first;
	private final B second;
	private final C third;

	public Trio(A first, B second, C third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	public A getFirst() {
		return first;
	}

	public B getSecond() {
		return second;
	}

	public C getThird() {
		return third;
	}
}
