/*
 * Renders bytes as lowercase two-digit hex, either as a single string or as a hex-and-ASCII dump
 * that is handed line by line to a LineListener.
 */
package cl.zenmetec.util;

import java.nio.ByteBuffer;

public class UtilHex {

	public static String display(ByteBuffer bb, int len) {
		StringBuffer sb = new StringBuffer();
		// mark and reset put the buffer's position back after reading, so display leaves the
		// position unchanged, though any earlier mark is replaced.
		bb.mark();
		while (bb.remaining() > 0 
				&& len > 0) {
			sb.append(String.format("%02x", UtilUnsigned.unsignedByte(bb.get())));
			len--;
		}
		bb.reset();
		return sb.toString();
	}
	public static String display(byte [] data, int offset, int ilen) {
		int len = ilen;
		// len is clipped to the bytes left after offset, so an oversized length never reads past
		// the end of the array.
		if(len > (data.length - offset)){
			len = (data.length - offset);
		}
		StringBuffer sb = new StringBuffer();
		for (int n = 0; n < len; n++) {		
			sb.append(String.format("%02x", UtilUnsigned.unsignedByte(data[offset+ n])));
		}
		return sb.toString();
	}
	public static String display(byte [] data) {
		return display(data, 0, data.length);
	}
	public interface LineListener {
		void textLine(String line);	
	}

	public static void dumpASCII(byte [] data, int offset, int ilen, LineListener listener) {
		int len = ilen;
		if(len > (data.length - offset)){
			len = (data.length - offset);
		}
		StringBuffer hex =  new StringBuffer();
		StringBuffer ascii =  new StringBuffer();
		for (int n = 0; n < len; n++) {		
			// Each line holds 32 bytes in groups of four separated by spaces, which is 71 hex
			// characters padded to 72, followed by the ASCII column.
			if(n>0 && (n%32 == 0)){
				listener.textLine(String.format("%-72s  %s", hex.toString(), ascii.toString()));
				hex.delete(0, hex.length());
				ascii.delete(0, ascii.length());
			}
			int value = UtilUnsigned.unsignedByte(data[offset+ n]);
			if(n>0 && (n%4 ==0)
					&& ((n%32) != 0)
					){
				hex.append(' ');
				ascii.append(' ');
			}
			hex.append(String.format("%02x", value));
			// Bytes 32 to 127 print as characters, and all others as a dot.
			if(value >= 32
					&& value <128 ){
				ascii.append((char)value);
			}
			else {
				ascii.append('.');
			}
		}
		// Flushes the last partial line; empty input produces no lines at all.
		if(hex.length() > 0){
			listener.textLine(String.format("%-72s  %s", hex.toString(), ascii.toString()));
			
		}
	}
	public static void dumpASCII(byte [] data, LineListener listener) {
		dumpASCII(data, 0, data.length, listener);		
	}
	public static void dumpASCII(byte [] data, int offset, int ilen) {
		dumpASCII(data, offset, ilen, new LineListener() {			
			@Override
			public void textLine(String line) {
				System.out.println(line);				
			}
		});		
	}
	public static void dumpASCII(byte [] data) {
		dumpASCII(data, 0, data.length, new LineListener() {			
			@Override
			public void textLine(String line) {
				System.out.println(line);				
			}
		});		
	}

}
