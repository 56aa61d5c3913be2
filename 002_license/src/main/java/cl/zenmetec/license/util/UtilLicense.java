package cl.zenmetec.license.util;

import cl.zenmetec.util.UtilUnsigned;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class UtilLicense {
	static final Logger log = Logger.getLogger(UtilLicense.class.getName());
	
	static final String CRYPTO_ALGORITHM = "AES";
	static final int    CRYPTO_KEYSIZE    = 128;
	static final String DIGEST_ALGORITHM = "SHA-1";
	static final int    KEY_NUMBITS      = 128;
	
	static final int DEFAULT_SPACE_FREQUENCY = 4;
	
	public static byte[] scramble(final byte[] data, final byte[] scrambleKey) {
		return UtilScramble.xorScramble(data, scrambleKey);
	}
	
	/**
	 * Returns null instead of throwing on any failure. The raw key goes through generateProperKey,
	 * so decrypt needs the same raw key, not the derived one.
	 */
	public static byte[] encrypt(final byte[] source, final byte[] key) {
		byte[] result = null;
		try {
			SecretKeySpec secretKey = new SecretKeySpec(generateProperKey(key), CRYPTO_ALGORITHM);
			Cipher cipher = Cipher.getInstance(CRYPTO_ALGORITHM);

			// Initialize the Cipher.encryptMode
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			result = cipher.doFinal(source);
		}
		catch (Exception e) {
			log.warning(String.format("Exception %s while encrypting", e.toString()));
		}
		return result;
	}
	
	/**
	 * Returns null when the cipher rejects the input, for example input of the wrong length, or
	 * when the key cannot be derived.
	 */
	public static byte[] decrypt(final byte[] source, final byte[] key) {
		byte[] result = null;
		try {		
			SecretKeySpec secretKey = new SecretKeySpec(generateProperKey(key), CRYPTO_ALGORITHM);
			Cipher cipher = Cipher.getInstance(CRYPTO_ALGORITHM);
		
			// Initialize the Cipher.decryptMode
			cipher.init(Cipher.DECRYPT_MODE, secretKey);		
			result = cipher.doFinal(source);
		}
		catch (Exception e) {
			log.warning(String.format("Exception %s while decrypting", e.toString()));
		}
		return result;
	}
	
	/**
	 * Aplies transformations to key source in order to be converted
	 * to a legal key for the crypto algorithm
	 */
	static byte[] generateProperKey(final byte[] source) {
		// SHA-1 gives 20 bytes and only the first 16 (128/8) are kept, so a raw key of any length
		// becomes an AES-128 key. Returns null if the digest is unavailable.
		byte[] result = null;
		try {
			// create a new sha-1 digest over the key
			MessageDigest messageDigest = MessageDigest.getInstance(DIGEST_ALGORITHM);
			// truncate the digest to match bit size
			result = Arrays.copyOf(messageDigest.digest(source), KEY_NUMBITS/8);
		}
		catch (NoSuchAlgorithmException e) {
			log.severe(String.format("Esception %s while generating proper key", e.toString()));
		}
		return result;
	}
	
	//
	//     hexadecimal conversion
	//
	public static String bytesToHex(final byte[] array) {
		return bytesToHex(array, 0, array.length, DEFAULT_SPACE_FREQUENCY);
	}		// end of bytesToHex()
	
	public static String bytesToHex(final byte[] array, int spaceFrequency) {
		return bytesToHex(array, 0, array.length, spaceFrequency);
	}		// end of bytesToHex()
	
	/**
	 * Hex of len bytes from offset, in groups of spaceFrequency bytes counted from the right, so a
	 * short group lands at the front: 5 bytes with frequency 4 give "0a 0b0c0d0e". Zero or less
	 * means no spaces.
	 */
	public static String bytesToHex(final byte[] array, final int offset, final int len, final int spaceFrequency) {
		StringBuffer sb = new StringBuffer();
		
		for (int n = 0; n < len; n++ ) {
			sb.append(String.format("%02x", UtilUnsigned.unsignedByte(array[offset + n])));
		}
		String sequence = sb.toString();
		if ( spaceFrequency > 0 ) {
			//
			// reseting the string buffer and appending 
			// group by group from the end to the beginning
			//
			StringBuffer sbx = new StringBuffer();
			// now reverse the buffer content to count groups from left to right
			sb.reverse();
			// Steps two characters at a time, so each pair is one byte's digits reversed. The
			// final reverse puts them back in order.
			for (int n=0; n < sb.length(); n += 2) {
				if ( n > 0 && (n % (2*spaceFrequency)) == 0 ) {
					sbx.append(' ');
				}
				sbx.append(sb.substring(n, n+2));
			}
			// at the end reverse the new buffer to fix order
			sbx.reverse();
			sequence = sbx.toString();
		}
		return sequence;
	}
	
	/**
	 * Only spaces are stripped. An odd trailing digit is dropped, and any other non-hex character
	 * throws NumberFormatException.
	 */
	public static byte[] hexToBytes(String sequence) {
		sequence = sequence.replaceAll(" ", "");
		byte[] array = new byte[sequence.length() / 2]; 
		for (int n=0; n < array.length; n++) { 
			array[n] = (byte)Integer.parseInt(sequence.substring(2*n, 2*n+2), 16);
		}
		return array;
	}
	
	//
	//     date conversion and formatting
	//
	public static void encodeDate(final Date date, byte[] target) {
		if ( target.length < 4 ) {
			throw new UnsupportedOperationException("Insufficiente array space to encode date");
		}
		if ( date == null ) {
			// fill the space with 0 to denote null date
			Arrays.fill(target, 0, 4, (byte)0x00);
		}
		else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);

			ByteBuffer bbx = ByteBuffer.wrap(target);
			// year as a short, then month (0 to 11) and day of month as single bytes
			bbx.putShort((short)calendar.get(Calendar.YEAR));
			bbx.put((byte)calendar.get(Calendar.MONTH));
			bbx.put((byte)calendar.get(Calendar.DAY_OF_MONTH));
		}
	}
	public static Date decodeDate(byte[] source) {
		return decodeDate(ByteBuffer.wrap(source));
	}
	/**
	 * Consumes 4 bytes from the buffer's position. Returns null for the all-zero marker, or when
	 * fewer than 4 bytes remain.
	 */
	public static Date decodeDate(ByteBuffer bbx) {
		Date result = null;
		try {
			int year  = bbx.getShort();
			int month = bbx.get();
			int day   = bbx.get();
			
			if ( year != 0 || month != 0 || day != 0 ) {
				Calendar calendar = Calendar.getInstance();
				calendar.set(year, month, day, 0, 0, 0);
				result = calendar.getTime();
			}
		}
		catch (Exception e ) {
			log.warning(String.format("Exception %s while decoding date", e.toString()));
		}
		return result;
	}
	
	/**
	 * Disabled utility constructor
	 */
	private UtilLicense() {}
	
}
