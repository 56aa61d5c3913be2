/*
 * Writes and reads message fields in a ByteBuffer. Each field type has a length method, an encode
 * method and a decode method, and the length equals what encode writes, so a buffer can be sized
 * first. Strings and byte blocks carry a two-byte count, addresses a one-byte count, socket
 * addresses add a four-byte port, and timestamps are two ints. Fields must be decoded in the order
 * they were encoded.
 */
package cl.zenmetec.message.util;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

public class UtilMessaging {
	public static final byte BYTE_TRUE = 1;
	public static final byte BYTE_FALSE = 0;

	public static int stringEncodeLen (String string) {
		// Two bytes for the short length prefix, counted even for null.
		int len = Short.SIZE / Byte.SIZE;
		if ( string != null ) {
			// Uses the platform default charset, as stringEncode and stringDecode do, so the
			// counts agree.
			len += string.getBytes().length;
		}
		return len;
	}

	public static void stringEncode (String string, ByteBuffer bb) {
		if ( string == null ) {
			bb.putShort((short)0);
		} else {
			byte bytes[] = string.getBytes();
			bb.putShort((short)bytes.length);
			bb.put(bytes);
		}
	}

	public static String stringDecode (ByteBuffer bb) {
		String result = null;
		short slen = bb.getShort();
		// A zero count, written for null or an empty string, decodes as null.
		if ( slen > 0 ) {
			byte[] bytes = new byte[slen];
			bb.get(bytes);
			result = new String(bytes);
		}
		return result;
	}

	/**
	 * Like stringEncodeLen, this counts the two-byte length prefix that blockEncode writes.
	 */
	public static int blockEncodeLen (byte[] bytes) {
		return Short.SIZE / Byte.SIZE + (( bytes != null ) ? bytes.length : 0);
	}

	public static void blockEncode (byte[] bytes, ByteBuffer bb) {
		if ( bytes != null ) {
			bb.putShort((short)bytes.length);
			bb.put(bytes);
		} else {
			bb.putShort((short)0);
		}
	}

	public static byte[] blockDecode (ByteBuffer bb) {
		byte[] bytes = null;
		short len = bb.getShort();
		if ( len > 0 ) {
			bytes = new byte[len];
			bb.get(bytes);
		}
		return bytes;
	}

	public static int inetAddressEncodeLen (InetAddress ia) {
		// One length byte plus 4 address bytes for IPv4 or 16 for IPv6.
		return Byte.SIZE/Byte.SIZE + ia.getAddress().length;
	}

	public static void inetAddressEncode (InetAddress ia, ByteBuffer bb) {
		bb.put((byte)ia.getAddress().length);
		bb.put(ia.getAddress());
	}

	public static InetAddress inetAddressDecode (ByteBuffer bb) {
		InetAddress ia = null;
		int ialen = bb.get();
		byte[] addr = new byte[ialen];
		bb.get(addr);
		try {
			ia = InetAddress.getByAddress(addr);
		} catch (UnknownHostException e) {
			// a bad length is no address; null would decode as the wildcard address
			throw new IllegalArgumentException(e);
		}
		return ia;
	}

	public static int addressEncodeLen (InetSocketAddress isa) {
		// For an IPv4 address this is 1 + 4 + 4 = 9 bytes.
		return inetAddressEncodeLen(isa.getAddress()) + Integer.SIZE/Byte.SIZE;
	}

	public static void addressEncode (InetSocketAddress isa, ByteBuffer bb) {
		inetAddressEncode(isa.getAddress(), bb);
		bb.putInt(isa.getPort());
	}

	public static InetSocketAddress addressDecode (ByteBuffer bb) {
		InetAddress ia = inetAddressDecode(bb);
		int port = bb.getInt();
		return new InetSocketAddress(ia, port);
	}

	public static int timestampEncodeLen (long ts_ms) {
		// Always 8 bytes, two ints, whatever the timestamp.
		return Integer.SIZE/Byte.SIZE + Integer.SIZE/Byte.SIZE;
	}

	public static void timestampEncode (long ts_ms, ByteBuffer bb) {
		long xts_ms = ts_ms;
		// Splits milliseconds into whole seconds and the remainder in nanoseconds, so 1234 ms
		// gives seconds 1 and nanoseconds 234000000.
		int seconds = (int)(1.0 * xts_ms/1000.0);
		xts_ms -= seconds * 1000L;
		int nanosecs = (int)(1.0 * xts_ms * 1000000.0);
		bb.putInt(seconds);
		bb.putInt(nanosecs);
	}

	public static long timestampDecode (ByteBuffer bb) {
		int seconds = bb.getInt();
		int nanosecs = bb.getInt();
		// Reverses timestampEncode: 1 second and 234000000 nanoseconds give 1000 + 234 = 1234 ms.
		long result = (long)(1.0 * (seconds * 1000.0) + (nanosecs/1000000.0));
		return result;
	}
}
