/*
 * Checks that three encoding layers round trip. The stream codec returns the bytes each value
 * takes, rebuilds values across short reads and ends with EOFException. Buffer encoders have
 * length functions that size a ByteBuffer exactly, and messaging encoders also carry null strings
 * and blocks in the messages' byte order.
 */
package cl.zenmetec.util;

import static org.junit.jupiter.api.Assertions.*;

import cl.zenmetec.message.MessagesEndian;
import cl.zenmetec.message.util.UtilMessaging;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import org.junit.jupiter.api.Test;

class CodecTest {

	@Test
	void streamCodecRoundTrips() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Summing each encoder's return value must equal the bytes written, so each one reports
		// its exact encoded length.
		int written = UtilCodec.encodeInt(-7, out) + UtilCodec.encodeLong(1L << 40, out)
				+ UtilCodec.encodeBoolean(true, out) + UtilCodec.encodeFloat(1.5f, out)
				+ UtilCodec.encodeDouble(-2.25, out) + UtilCodec.encodeString("año", out)
				+ UtilCodec.encodeString(null, out) + UtilCodec.encodeColor(new Color(10, 20, 30, 40), out)
				+ UtilCodec.encodeObject(List.of("x", 1), out);
		assertEquals(out.size(), written);

		InputStream in = new ByteArrayInputStream(out.toByteArray());
		assertEquals(-7, UtilCodec.decodeInt(in));
		assertEquals(1L << 40, UtilCodec.decodeLong(in));
		assertTrue(UtilCodec.decodeBoolean(in));
		assertEquals(1.5f, UtilCodec.decodeFloat(in));
		assertEquals(-2.25, UtilCodec.decodeDouble(in));
		assertEquals("año", UtilCodec.decodeString(in));
		// A null string is written in a form that decodes as the empty string, not as null.
		assertEquals("", UtilCodec.decodeString(in));
		assertEquals(new Color(10, 20, 30, 40), UtilCodec.decodeColor(in));
		assertEquals(List.of("x", 1), UtilCodec.decodeObject(in));
	}

	@Test
	void streamDecodersReadWholeValuesOverShortReads() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		UtilCodec.encodeString("short reads", out);
		UtilCodec.encodeLong(-5L, out);
		// This stream hands out at most one byte per read call, so a decoder that relied on a
		// single read would get a partial value.
		InputStream trickle = new FilterInputStream(new ByteArrayInputStream(out.toByteArray())) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 1));
			}
		};
		assertEquals("short reads", UtilCodec.decodeString(trickle));
		assertEquals(-5L, UtilCodec.decodeLong(trickle));
		// Once the bytes run out, decoding an int fails with EOFException rather than returning a
		// partial or default value.
		assertThrows(EOFException.class, () -> UtilCodec.decodeInt(trickle));
	}

	@Test
	void bufferEncodersRoundTripWithTheirLengths() throws Exception {
		InetSocketAddress address = new InetSocketAddress(InetAddress.getByName("::1"), 4321);
		// The length functions size the buffer, so remaining being 0 after both encodes shows each
		// function matches what its encoder writes.
		ByteBuffer bb = ByteBuffer.allocate(UtilEncode.addressEncodeLen(address) + UtilEncode.timestampEncodeLen(1500));
		UtilEncode.addressEncode(address, bb);
		UtilEncode.timestampEncode(1500, bb);
		assertEquals(0, bb.remaining());
		// flip moves the limit to the written end and the position to zero so the decoders read
		// from the start.
		bb.flip();
		assertEquals(address, UtilEncode.addressDecode(bb));
		assertEquals(1500, UtilEncode.timestampDecode(bb));
	}

	@Test
	void messagingEncodersRoundTripWithTheirLengths() throws Exception {
		InetSocketAddress address = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80);
		byte[] block = { 1, 2, 3 };
		// Nulls are included in the sizing because the encoders write a marker for them that
		// decodes back to null; the buffer takes the messaging byte order, asserted below to be
		// big-endian.
		ByteBuffer bb = ByteBuffer.allocate(UtilMessaging.stringEncodeLen("abc") + UtilMessaging.stringEncodeLen(null)
				+ UtilMessaging.blockEncodeLen(block) + UtilMessaging.blockEncodeLen(null)
				+ UtilMessaging.addressEncodeLen(address) + UtilMessaging.timestampEncodeLen(2750))
				.order(MessagesEndian.getEndian());
		UtilMessaging.stringEncode("abc", bb);
		UtilMessaging.stringEncode(null, bb);
		UtilMessaging.blockEncode(block, bb);
		UtilMessaging.blockEncode(null, bb);
		UtilMessaging.addressEncode(address, bb);
		UtilMessaging.timestampEncode(2750, bb);
		assertEquals(0, bb.remaining());
		assertEquals(ByteOrder.BIG_ENDIAN, bb.order());

		bb.flip();
		assertEquals("abc", UtilMessaging.stringDecode(bb));
		// Null comes back as null here, unlike the stream codec, which gives the empty string.
		assertNull(UtilMessaging.stringDecode(bb));
		assertArrayEquals(block, UtilMessaging.blockDecode(bb));
		assertNull(UtilMessaging.blockDecode(bb));
		assertEquals(address, UtilMessaging.addressDecode(bb));
		assertEquals(2750, UtilMessaging.timestampDecode(bb));
	}
}
