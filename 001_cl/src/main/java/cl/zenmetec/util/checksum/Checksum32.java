/*
 * Keeps an unsigned byte sum in a long, so bytes 0xFF and 0x01 give 256; it wraps only after about
 * 3.6e16 bytes of 0xFF.
 */
package cl.zenmetec.util.checksum;

import cl.zenmetec.util.UtilUnsigned;

import java.util.zip.Checksum;

public class Checksum32 implements Checksum {

	private long value = 0;
	
	@Override
	public long getValue() {
		return value;
	}

	@Override
	public void reset() {
		value = 0;
	}

	@Override
	public void update(byte[] b, int off, int len) {
		for (int n = 0; n < len; n++)
			value += UtilUnsigned.unsignedByte(b[off+n]);
	}

	@Override
	public void update(int b) {
		value += UtilUnsigned.unsignedByte((byte) b);
	}

}
