/*
 * Defines the attributes a queued item can carry: three priority levels, three unicity modes for
 * equal items, and Vigency, an expiry deadline fixed when it is created.
 */
package cl.zenmetec.util.data;

public interface DataAttribute {
	
	public enum Priority { LOW, NORMAL, HIGH };
	public static final Priority DEFAULT_PRIORITY = Priority.NORMAL;
	
	/**
	 * This is 3, the number of per-priority lists and rotation levels.
	 */
	public static final int PRIORITY_RANGE = Priority.values().length;

	public enum Unicity { UNIQUE, MULTIPLE, SINGLE };
	public static final Unicity DEFAULT_UNICITY = Unicity.MULTIPLE;
	
	public static final long VIGENCY_NONE_ms = 0;
	public static final Vigency VIGENCY_NONE = new Vigency(0);

	public static class Vigency {
		private long vigency_ms = VIGENCY_NONE_ms;

		public Vigency() {
			this.vigency_ms = VIGENCY_NONE_ms ;
		}

		/**
		 * A positive span becomes an absolute deadline, e.g. 500 ms at clock 1000 gives 1500; zero
		 * or negative never expires.
		 */
		public Vigency(long elapse_ms) {
			if (elapse_ms == 0)
				this.vigency_ms = VIGENCY_NONE_ms;
			else if (elapse_ms > VIGENCY_NONE_ms) {
				this.vigency_ms = System.currentTimeMillis() + elapse_ms;
			} else
				this.vigency_ms = VIGENCY_NONE_ms;
		}

		public boolean isExpired() {
			if (vigency_ms == VIGENCY_NONE_ms)
				return false;
			// The comparison is strict, so a 1500 deadline counts as expired from 1501.
			if (vigency_ms < System.currentTimeMillis())
				return true;
			return false;
		}

		public long getVigency() {
			return vigency_ms;
		}
	}

	public static final long DEFAULT_VIGENCY_ms = 0;

}
