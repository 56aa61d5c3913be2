/*
 * Two reversible byte scramblings are provided. shiftScramble works on a copy: it recursively
 * halves ranges until each holds at most four bytes, then reverses each small range in place.
 * xorScramble XORs the input with a repeating key. main fills arrays of 16 to 20 random bytes and
 * checks that applying shiftScramble twice gives back the original.
 */
package cl.zenmetec.license.util;

import cl.zenmetec.log.UtilLineLogging;

import java.util.Arrays;
import java.util.Random;
import java.util.logging.Logger;

/**
 * A utility for scrambling byte arrays
 */
public class UtilScramble {
	static final Logger log = Logger.getLogger(UtilScramble.class.getName());
	
	static final int MAX_SCRAMBLE_LENGTH = 4;
	
    public static byte[] shiftScramble(byte[] data) {
		log.info(String.format("scrambling %d bytes", data.length));
		byte[] result = Arrays.copyOf(data, data.length);
		shiftScramble(result, 0, result.length);
		return result;
    }
    
    /**
     * Both halves get len/2 bytes, so for an odd len the range's last byte stays put; 17 bytes
     * split as 8 and 8, leaving byte 16 untouched. Swaps stay inside fixed ranges, so a second
     * pass undoes the first.
     */
    static void shiftScramble(final byte[] data, final int offset, final int len) {
		log.finer(String.format("scrambling from %3d, %3d bytes (in %d bytes)", offset, len, data.length));
		
    	if ( len > MAX_SCRAMBLE_LENGTH ) {
    		int middleLen = len / 2;
    		shiftScramble(data, offset           , middleLen);
    		shiftScramble(data, offset+middleLen , middleLen);
    	}
    	else {
    		rotate(data, offset, offset + (len-1));
    	}
    }
    
    /**
     * Reverses data[startIndex..endIndex] inclusive; when endIndex is below startIndex nothing is
     * swapped.
     */
    static void rotate(final byte[] data, final int startIndex, final int endIndex) {
    	final int limit = (endIndex - startIndex) / 2;
    	// xor swap must not touch the same index twice, or the byte is zeroed
    	for (int n = 0; n <= limit && startIndex + n < endIndex - n; n++) {
    		data[startIndex+n] ^= data[endIndex-n];
    		data[endIndex-n]   ^= data[startIndex+n];
    		data[startIndex+n] ^= data[endIndex-n];
    	}
    }
    
    private static final byte[] DEFAULT_SCRAMBLE_KEY = new String("ERROR 001: Incompetent user").getBytes(); 
    
    public static byte[] xorScramble(final byte[] source, final byte[] key) {
    	// A null key falls back to DEFAULT_SCRAMBLE_KEY. A zero-length key throws
    	// ArithmeticException for a non-empty source.
    	final byte[] feed = (key != null)? key : DEFAULT_SCRAMBLE_KEY;
    	final byte[] result = new byte[source.length];
    	for (int n = 0; n < source.length; n++) {
    		result[n] = (byte)(source[n] ^ feed[n % feed.length]);
    	}
    	return result;
   }
        
    /**
     * A disabled private constructor for static methods
     */
    private UtilScramble() {}

	public static void main(String[] args) {
		UtilLineLogging.initialize(null);
	
		byte[] data = null;
		Random random = new Random();
		
		data = new byte[16];
		random.nextBytes(data);
		testScrambling(data);
		
		data = new byte[17];
		random.nextBytes(data);
		testScrambling(data);
		
		data = new byte[18];
		random.nextBytes(data);
		testScrambling(data);
	
		data = new byte[19];
		random.nextBytes(data);
		testScrambling(data);
	
		data = new byte[20];
		random.nextBytes(data);
		testScrambling(data);
	}
	
	static void testScrambling(byte[] data) {
			System.out.printf("before    : %s\n", UtilLicense.bytesToHex(data));
			byte[] scramble = shiftScramble(data);
			System.out.printf("scrambled : %s\n", UtilLicense.bytesToHex(scramble));
			// Reports OK only if the second shiftScramble restores every original byte.
			byte[] unscramble = shiftScramble(scramble);
			boolean equals = Arrays.equals(data, unscramble);
			System.out.printf("unscrambled %3s: %s\n", (equals?"OK":"NAK"), UtilLicense.bytesToHex(unscramble));
			
	}
}
