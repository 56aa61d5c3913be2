package cl.zenmetec.util;

/**
 * Fixed-size bit writer; each putBits shifts the whole buffer left and puts the new bits at the
 * low end of byte 0.
 */
public class BitEncode {
	/** Buffer to create. */
	private byte[] buffer = null;
	/** Bit size to encode. */
	private int bitSize = 0;
	/** Byte size of the encoding buffer. */
	private int byteSize = 0;
	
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

	public BitEncode (int size) {
		this.bitSize = size;
		initialize ();
	}
	
	private void initialize () {
		// Rounded up to whole bytes; 40 bits gives 5 and 41 gives 6.
		byteSize = (int)Math.ceil( (1.0 * bitSize) / 8.0 );
		buffer = new byte[byteSize];
		for ( int n = 0; n < buffer.length; n++ ) {
			buffer[n] = 0x0;
		}
	}
	
	/**
	 * Put some bits at a buffer position.
	 * @param data the int value to put.
	 * @param len the bit length to put.
	 */
	public void putBits (int data, int len) {
		// Fields wider than 8 bits are not supported, as the mask table only goes to 8.
		roll (buffer, len);
		buffer[0] |= (data & mask[len]);
	}

	public static void roll (byte[] array, int spaceLength) {
		assert spaceLength <= 8;
		
		// Bits carried from each byte into the next carry left through the array.
		int exceedLen = 8 - spaceLength;

		int forwardData = 0;
		for ( int n = 0; n < array.length; n++ ) {
			int xtractedData = (array[n] >> exceedLen) & mask[spaceLength];
			
			array[n] <<= spaceLength;
			
			array[n] |= forwardData;
			
			forwardData = xtractedData;
		}
	}
	
	public byte[] getBuffer () {
		return buffer;
	}
	
	public static void main (String[] args) {
		BitEncode be = new BitEncode(40);
		
		be.putBits(0x7, 4);
		be.putBits(0x2, 4);
		be.putBits(0x7, 6);
		be.putBits(0x2, 6);
	}
}
