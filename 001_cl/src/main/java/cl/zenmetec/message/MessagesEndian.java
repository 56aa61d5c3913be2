package cl.zenmetec.message;

import java.nio.ByteOrder;

/**
 * Byte order shared by the message classes; currently always big endian.
 */
public class MessagesEndian {
	public static ByteOrder getEndian(){
		ByteOrder endian = ByteOrder.BIG_ENDIAN;
		
		return endian;
	}
}
