package cl.zenmetec.util;

/**
 * Reads bit fields starting from the last byte of the array and moving toward the first, taking
 * each byte from its most significant bit.
 */
public class BitDecode {
	private byte[] data = null;
	/** Index of the byte from which next bits will be given. */
	private int byteIndex = 0;
	/** Index of the bit that will be given at next getBits(), counted from the most significant bit. */
	private int bitIndex = 0;
	
	/** A set of masks. */
	protected static final int[] mask = {
		0x0,
		0x1,
		0x3,
		0x7,
		0xF,
		0x1F,
		0x3F,
		0x7F,
		0xFF
	};
	
	public BitDecode (byte[] data) {
		this.data = data;
		byteIndex = data.length - 1;
	}
	
	public int getBits (int len) {
		int result = 0;
		while ( len > 0 ) {
			int byteRemaining = 8 - bitIndex;
			int xtraction = (len <= byteRemaining ) ? len : byteRemaining;
			// After every byte is used, further bits read as zero.
			int xtract = (byteIndex < 0) ? 0 : xtractBits(data[byteIndex], bitIndex, xtraction);
			// Earlier bits end up higher in the result.
			result = (result << xtraction) | xtract;
			len -= xtraction;
			bitIndex += xtraction;
			if ( bitIndex >= 8 ) {
				// Next byte.
				byteIndex --;
				bitIndex = 0;
			}
		}
		
		return result;
	}
	
	public int getLeftBitsNumber () {
		// The current bit is not read yet, so it counts as remaining.
		return byteIndex * 8 + ( 8 - bitIndex );
	}
	
	/**
	 * Get some bits (starting from MSB).
	 * @param b the byte from which the bits are taken.
	 * @param bndx bit index. Zero means MSB.
	 * @param len length of the data to retrieve.
	 * @return and int with the value inside.
	 */
	public static int xtractBits (byte b, int bndx, int len) {
		// Requires bndx + len <= 8; the mask drops sign extension from the byte shift.
		return (b >> ( 8 - bndx - len)) & mask[len];
	}

	
	public static void main (String[] args) {
		byte[] sample = {0x33, 0x33, 0x33};
		
		BitDecode bd = new BitDecode(sample);
		for ( int n = 0; n < 6; n++ ) {
			System.out.printf("%2d: %02X\n", n, bd.getBits(4));
		}
		
		BitDecode bd1 = new BitDecode(sample);
		for ( int n = 0; n < 4; n++ ) {
			System.out.printf("%2d: %02X\n", n, bd1.getBits(6));
		}
	}
}
