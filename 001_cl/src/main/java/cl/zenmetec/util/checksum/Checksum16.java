package cl.zenmetec.util.checksum;

import cl.zenmetec.util.UtilUnsigned;

import java.util.zip.Checksum;

/**
 * Running byte sum kept in a short, so it wraps modulo 65536; getValue reads it unsigned, e.g. a
 * sum of 0x8000 reads back as 32768.
 */
public class Checksum16 implements Checksum {

	private short value = 0;
	
	@Override
	public long getValue() {
		return UtilUnsigned.unsignedShort(value);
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
