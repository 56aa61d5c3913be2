/*
 * Writes and reads numbers, booleans, strings, colors and serialized objects as fixed binary
 * layouts on plain streams, so the decode calls must follow the order of the matching encode
 * calls. Numbers go through a ByteBuffer, which is big-endian by default, so an int is written
 * most significant byte first. Each encoder returns the number of bytes it wrote, and each step is
 * logged in hex through dump.
 */
package cl.zenmetec.util;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.logging.Logger;

public class UtilCodec {
	static final Logger log = Logger.getLogger(UtilCodec.class.getName());


	/**
	 * Logs a label, the byte count and the hex bytes, e.g. "label [ 4]: 0000002a" for the int 42;
	 * the message appears only when the logger allows FINER.
	 */
	static void dump(String text, byte [] buffer){
		log.finer(String.format("%s [%2d]: %s", text, buffer.length, UtilHex.display(buffer)));
	}

	/**
	 * Number of floats decodeColor reads: three color components plus alpha, 16 bytes in all.
	 */
	static final int COLOR_COMPS = 4;
	public static int encodeColor(Color value, OutputStream ostream)
			throws IOException {
		float[] comps =  value.getComponents(null);
		// One 4-byte float for each value from getComponents, which includes alpha; a color in the
		// default sRGB space gives four floats, the 16 bytes decodeColor expects.
		byte [] buffer =  new byte[(comps.length * (Float.SIZE / Byte.SIZE ))];
		ByteBuffer bb = ByteBuffer.wrap(buffer);
		for (float comp : comps)
			bb.putFloat(comp);
		dump("-> (ENC)COLOR", buffer);
		ostream.write(buffer);
		return buffer.length;
	}
	public static Color decodeColor(InputStream istream)
			throws IOException {
		byte [] buffer = new byte[COLOR_COMPS * (Float.SIZE / Byte.SIZE )];
		// readFully blocks until every byte has arrived and throws EOFException if the stream ends
		// first, so a decoder never returns a partly read value.
		new DataInputStream(istream).readFully(buffer);
		dump("<- (DEC)COLOR", buffer);
		ByteBuffer bb = ByteBuffer.wrap(buffer);
		float [] comps = new float[COLOR_COMPS];
		for(int n =0; n<comps.length ; n++){
			comps[n] = bb.getFloat();
		}
		// The floats are taken as red, green, blue and alpha, each in the 0 to 1 range.
		return new Color(comps[0], comps[1], comps[2], comps[3]);
	}
	public static int encodeInt(int value, OutputStream ostream)
			throws IOException {
		//Convert to byte[]
		byte [] buffer =  new byte[(Integer.SIZE / Byte.SIZE)];
		ByteBuffer bb = ByteBuffer.wrap(buffer);
		bb.putInt(value);
		dump("-> (ENC)INT", buffer);
		ostream.write(buffer);
		return buffer.length;
	}
	public static int decodeInt(InputStream istream)
			throws IOException {
		byte [] buffer = new byte[(Integer.SIZE / Byte.SIZE)];
		new DataInputStream(istream).readFully(buffer);
		dump("<- (DEC)INT", buffer);
		ByteBuffer bb = ByteBuffer.wrap(buffer);
		return bb.getInt();
	}

	public static int encodeBoolean(boolean value, OutputStream ostream)
			throws IOException {
		// A boolean takes a full 4-byte int, 0 or 1.
		int toenc = 0;
		if(value) toenc = 1;
		return encodeInt(toenc, ostream);
	}
	public static boolean decodeBoolean(InputStream istream) throws IOException {
		int todec = decodeInt(istream);
		// Any nonzero int decodes as true, not only 1.
		if(todec == 0) return false;
		return true;
	}

	/**
	 * Encode a {@code long} type value
	 * @param value The long value
	 * @param ostream The stream the encoded bytes are written to
	 * @return The number of bytes written
	 * @throws IOException Thrown if writing to the stream fails
	 */
	public static int encodeLong(long value, OutputStream ostream)
			throws IOException {
		byte [] buffer =  new byte[(Long.SIZE / Byte.SIZE)];
		ByteBuffer bb = ByteBuffer.wrap(buffer);
		bb.putLong(value);
		dump("-> (ENC)LONG", buffer);
		ostream.write(buffer);
		return buffer.length;
	}
	public static long decodeLong(InputStream istream)
			throws IOException {
		byte [] buffer = new byte[(Long.SIZE / Byte.SIZE)];
		new DataInputStream(istream).readFully(buffer);
		dump("<- (DEC)LONG", buffer);
		ByteBuffer bb = ByteBuffer.wrap(buffer);
		return bb.getLong();
				
	}
	
	public static int encodeFloat(float value, OutputStream ostream) throws IOException {
		byte [] buffer =  new byte[(Float.SIZE / Byte.SIZE)];
		ByteBuffer bb = ByteBuffer.wrap(buffer);
		bb.putFloat(value);
		dump("-> (ENC)FLOAT", buffer);
		ostream.write(buffer);
		return buffer.length;
	}
	public static float decodeFloat(InputStream istream) throws IOException {
		byte [] buffer = new byte[(Float.SIZE / Byte.SIZE)];
		new DataInputStream(istream).readFully(buffer);
		dump("<- (DEC)FLOAT", buffer);
		ByteBuffer bb = ByteBuffer.wrap(buffer);
		return bb.getFloat();
	}
	
	public static int encodeDouble(double value, OutputStream ostream) throws IOException {
		byte [] buffer =  new byte[(Double.SIZE / Byte.SIZE)];
		ByteBuffer bb = ByteBuffer.wrap(buffer);
		bb.putDouble(value);
		dump("-> (ENC)DOUBLE", buffer);
		ostream.write(buffer);
		return buffer.length;
	}
	public static double decodeDouble(InputStream istream) throws IOException {
		byte [] buffer = new byte[(Double.SIZE / Byte.SIZE)];
		new DataInputStream(istream).readFully(buffer);
		dump("<- (DEC)DOUBLE", buffer);
		ByteBuffer bb = ByteBuffer.wrap(buffer);
		return bb.getDouble();
		
	}
	

	public static int encodeString(String value, OutputStream ostream) 
	throws IOException {
		// Null is written as a bare zero length, the same bytes as an empty string, so both decode
		// as an empty string.
		if(value == null) {
			return encodeInt(0, ostream);
		}
		// getBytes and decodeString both use the platform default charset, and the length prefix
		// counts bytes, not characters.
		byte [] buffer_s = value.getBytes();
		int ilen = encodeInt(buffer_s.length, ostream);
		dump("-> (ENC)STRING", buffer_s);
		ostream.write(buffer_s);
		// For example, a three-byte string returns 4 + 3 = 7.
		return ilen+buffer_s.length;
	}
	public static  String decodeString(InputStream istream) throws IOException {
		int length = decodeInt(istream);
		if(length == 0) return new String();
		byte [] buffer_s = new byte[length];
		new DataInputStream(istream).readFully(buffer_s);
		dump("<- (DEC)STRING", buffer_s);
		return new String(buffer_s);
	}
	public static int encodeObject(Object object, OutputStream ostream) 
			throws IOException {
		// The object is serialized into memory first, so its size is known for the log and the
		// return value; no length prefix is written.
		ByteArrayOutputStream baos  = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(object);
		byte [] buffer = baos.toByteArray();
		dump("-> (ENC)OBJ", buffer);
		ostream.write(buffer);
		return buffer.length;
	}
	public static  Object decodeObject( 
			InputStream istream) throws IOException {
		// The size is not known before reading, so the log shows an empty buffer.
		dump("<- (DEC)OBJ", new byte [] {});
	    ObjectInputStream ois = new ObjectInputStream(istream);
	    Object result = null;
		try {
			result = ois.readObject();
		} catch (ClassNotFoundException e) {
			// Wrapping ClassNotFoundException lets callers handle a single checked exception type.
			throw new IOException(e);
		}
	    return result;
	}

	private UtilCodec(){}
}
