package cl.zenmetec.util.data;

/**
 * Weighted round robin over priorities: with three levels the cycle is 7 slots, LOW once, NORMAL
 * twice and HIGH four times.
 */
public class PriorityQueueIndex {

	PriorityQueueIndex() {
		generateCycleIndex();
	}

	DataAttribute.Priority getQueue() {
		return DataAttribute.Priority.values()[queueIndexCycle[cycleIndex]];
	}

	void advance() {
		this.cycleIndex = (this.cycleIndex + 1) % queueIndexCycle.length;
	}

	int markedIndex = -1;

	void mark() {
		markedIndex = this.cycleIndex;
	}

	/**
	 * Only meaningful after mark; returns true once advance has wrapped back to the marked slot.
	 */
	boolean isCycleDone() {
		if (cycleIndex == markedIndex)
			return true;
		return false;
	}

	void restore() {
		this.cycleIndex = markedIndex;
		this.markedIndex = -1;
	}
	
	int generate(int index, int from) {

		int workingIndex = index;

		if (from < DataAttribute.PRIORITY_RANGE) {

			/** Fill queue with levels (requires proper initialization)
			 *   this means level L will be hit 2 raised to L times in cycle */
			queueIndexCycle[workingIndex] = from;

			/**
			 * Each recursive call returns the next free index,
			 * which is passed on to the following call
			 */
			workingIndex++;
			// Two subtrees per level give level L 2^L slots; pre-order placement spreads higher
			// levels between lower ones: 0,1,2,2,1,2,2.
			for (int i = 0; i < 2; i++)
				workingIndex = generate(workingIndex, from + 1);
			
			return workingIndex;
		}

		return workingIndex;
	}

	void generateCycleIndex() {

		int qsize = 0;
		int exp = 1;
		// Size is 2^0 + ... + 2^(R-1) = 2^R - 1, matching the slots written by generate.
		for (int i = 0; i < DataAttribute.PRIORITY_RANGE; i++) {
			qsize += exp;
			exp <<= 1;
		}
		queueIndexCycle = new int[qsize];

		generate(0, 0);

		this.cycleIndex = 0;
	}

	int[] queueIndexCycle = null;
	int cycleIndex = 0;

	public static void main(String[] args) {

		System.out.println("generate an index");

		PriorityQueueIndex pqi = new PriorityQueueIndex();

		System.out.println("make a turn");
		
		pqi.mark();
		do {
			System.out.printf("%s\n", pqi.getQueue());
			pqi.advance();
		} while (! pqi.isCycleDone());
	}

}
