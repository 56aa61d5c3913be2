/*
 * Returns a fixed big-endian byte order for message buffers.
 */
package cl.zenmetec.message;

import java.nio.ByteOrder;

public class MessagesEndian {
	public static ByteOrder getEndian(){
		return ByteOrder.BIG_ENDIAN;
	}
}
