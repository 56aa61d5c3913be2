/*
 * Packs socket addresses and millisecond timestamps into a ByteBuffer. Each EncodeLen method gives
 * the exact byte count its Encode method writes, so callers can size the buffer, and each Decode
 * method reads the fields back in the same order.
 */
package cl.zenmetec.util;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

public class UtilEncode {
	public static int inetAddressEncodeLen(InetAddress ia){
		return 1 + ia.getAddress().length;
	}
	public static void inetAddressEncode(InetAddress ia, ByteBuffer bb){
		// A single length byte, 4 for IPv4 or 16 for IPv6, comes before the raw address, so an
		// IPv4 address takes 5 bytes, or 9 with its 4-byte port.
		bb.put((byte) ia.getAddress().length);
		bb.put(ia.getAddress());
	}
	public static InetAddress inetAddressDecode(ByteBuffer bb){
		InetAddress ia =null;
		int ialen = bb.get();
		byte []addr = new byte[ialen];
		bb.get(addr);
		
		try {
			ia = InetAddress.getByAddress(addr);
		} catch (UnknownHostException e) {
			// a bad length is no address; null would decode as the wildcard address
			throw new IllegalArgumentException(e);
		}
		
		return ia;
	}
	
	public static int addressEncodeLen(InetSocketAddress isa){
		return inetAddressEncodeLen(isa.getAddress()) + (Integer.SIZE / Byte.SIZE) ;
	}
	
	public static void addressEncode(InetSocketAddress isa, ByteBuffer bb){
		inetAddressEncode(isa.getAddress(), bb);
		bb.putInt(isa.getPort());
	}
	public static InetSocketAddress addressDecode(ByteBuffer bb){
		InetAddress ia = inetAddressDecode(bb);
		int port = bb.getInt();
		return new InetSocketAddress(ia, port);
	}
	
	public static int timestampEncodeLen(long ts_ms){
		return (Long.SIZE / Byte.SIZE);
	}
	
	public static void timestampEncode(long ts_ms, ByteBuffer bb){
		// Splits the value into whole seconds and the nanoseconds of the remainder, e.g. 1500 ms
		// gives 1 s and 500,000,000 ns; the seconds must fit in an int.
		int seconds =(int) ((1.0 * ts_ms) / (1.0 * 1000d));
		ts_ms -= (seconds*1000L);
		int nanosecs =(int) ( (1.0*ts_ms) * (1.0 * 1000000d));
		bb.putInt(seconds);
		bb.putInt(nanosecs);
	}

	public static long timestampDecode(ByteBuffer bb){
		int seconds = bb.getInt();
		int nanosecs = bb.getInt();
		// Reverses the split: 1 * 1000 + 500,000,000 / 1,000,000 = 1500 ms.
		long result =  (long) (seconds*1000d + (1.0 *nanosecs)/(1.0 * 1000000d));
		return result;
	}


}
