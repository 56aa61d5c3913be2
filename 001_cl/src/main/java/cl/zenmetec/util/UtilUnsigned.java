/*
 * Widens signed values to their unsigned range by masking, e.g. the byte -1 becomes 255.
 */
package cl.zenmetec.util;

public class UtilUnsigned {
	public static int unsignedByte(byte value){
		return value & 0xff;
	}
	public static int unsignedShort(short value){
		return value & 0xffff;
	}
	public static long unsignedInt(int value){
		return value & 0xffffffffL;
	}
}
