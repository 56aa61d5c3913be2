/*
 * Checks that bit fields written one after another into a fixed-size bit buffer read back in the
 * same order and widths. It also checks that reads past the end give zero and that the buffer size
 * rounds up to whole bytes.
 */
package cl.zenmetec.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BitFieldTest {

	@Test
	void decodeReadsTheFieldsInTheOrderEncoded() {
		// Fields of 4, 4, 6, 6 and 4 bits fill exactly the 24 bits asked for, so the count left
		// falls 24, 20 and finally 0.
		BitEncode encode = new BitEncode(24);
		encode.putBits(0x7, 4);
		encode.putBits(0x2, 4);
		encode.putBits(0x2A, 6);
		encode.putBits(0x15, 6);
		encode.putBits(0x9, 4);

		BitDecode decode = new BitDecode(encode.getBuffer());
		assertEquals(24, decode.getLeftBitsNumber());
		assertEquals(0x7, decode.getBits(4));
		assertEquals(20, decode.getLeftBitsNumber());
		assertEquals(0x2, decode.getBits(4));
		assertEquals(0x2A, decode.getBits(6));
		assertEquals(0x15, decode.getBits(6));
		assertEquals(0x9, decode.getBits(4));
		assertEquals(0, decode.getLeftBitsNumber());
		assertEquals(0, decode.getBits(3), "bits past the end read as zero");
	}

	@Test
	void bufferRoundsUpToWholeBytes() {
		// 41 bits need 6 bytes, since 5 bytes hold only 40.
		assertEquals(6, new BitEncode(41).getBuffer().length);
		assertEquals(0x0C, BitDecode.xtractBits((byte) 0x33, 2, 4));
	}
}
