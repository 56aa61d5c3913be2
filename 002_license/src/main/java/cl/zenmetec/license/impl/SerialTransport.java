package cl.zenmetec.license.impl;

import cl.zenmetec.license.SerialProvider;
import cl.zenmetec.license.util.UtilLicense;
import cl.zenmetec.log.UtilLineLogging;
import cl.zenmetec.util.Pair;
import cl.zenmetec.util.UtilUnsigned;

import java.nio.ByteBuffer;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.CRC32;

/**
 * Generates and retrieves CRC'd serial into a format fit for transport.
 * <P>
 * The transport includes 4 random bytes and the product id before the serial,
 * therefore the result is dependent of the product id with which it was generated.
 * <P>
 * As with the product key, the final sequence is scrambled, but not cyphered. The final
 * result is NOT a product key.
 *
 */
public class SerialTransport { 

	static final Logger log = Logger.getLogger(SerialTransport.class.getName());
	
	static final Random random = new Random(System.currentTimeMillis());
	
	/**
	 * Generates the serial transport sequence
	 * 
	 * @param productId the product id
	 * @param serialId the serial id
	 * 
	 * @return the scrambled hex string of crc, random bytes, product id and serial
	 */
	public static String generateTransportSequence(int productId, byte[] serialId) {
		log.info(String.format("transport product id: %X, serial '%s'", productId, UtilLicense.bytesToHex(serialId)));
		
		// random value for better random look
		final byte[] prefixBytes = new byte[4];
		random.nextBytes(prefixBytes);
		
		// CRC 32 on the product data
		final byte[] composition = new byte[prefixBytes.length + 4 + serialId.length];
		// Layout is CRC(4), random(4), product id(4), then the serial. An 8-byte serial gives 16
		// composition bytes and a 20-byte sequence.
		ByteBuffer bb = ByteBuffer.wrap(composition);
		bb.put(prefixBytes);
		bb.putInt(productId);
		bb.put(serialId);
		
		// define my crc
		final byte[] crcBytes = new byte[4];
		CRC32 crc32 = new CRC32();
		// The CRC skips the last 4 composition bytes; for an 8-byte serial it covers bytes 0 to
		// 11. retrieveTransportSequence must use the same range.
		crc32.update(composition, 0, composition.length - 4);
		long crcValue = crc32.getValue();
		ByteBuffer bbx = ByteBuffer.wrap(crcBytes);
		bbx.putInt((int)crcValue);
		
        // allocate the whole token with the full crc as a prefix
        final byte[] sequence = new byte[composition.length + crcBytes.length];
        bb = ByteBuffer.wrap(sequence);
        bb.put(crcBytes);
        bb.put(composition);

        // scramble the array and return the string
		final byte[] glyph = UtilLicense.scramble(sequence, null);

		final String glyphString = UtilLicense.bytesToHex(glyph);
		log.info(String.format("transporting serial '%s'\n    '%s'", 
				UtilLicense.bytesToHex(serialId), 
				UtilLicense.bytesToHex(sequence)));
		log.info(String.format("scrambled transport:\n    '%s'", glyphString));
		// return the scrambled string
		return glyphString;
	}


	/**
	 * Retrieves the transported product id and serial
	 * 
	 * @param sequence the sequence to retrieve
	 * 
	 * @return the product id and serial incoming data
	 */
	public static Pair<Integer, byte[]> retrieveTransportSequence(String sequence) {
		log.info(String.format("received: '%s'", sequence));
		// decode the string
		final byte[] scrambledSequenceBytes = UtilLicense.hexToBytes(sequence);
		// unscramble
		final byte[] sequenceBytes = UtilLicense.scramble(scrambledSequenceBytes, null);
		// Scrambling again undoes the scramble.
		log.info(String.format("unscrambled:\n    '%s'", UtilLicense.bytesToHex(sequenceBytes)));
        ByteBuffer bb = ByteBuffer.wrap(sequenceBytes);
        // what is the CRC?
        long incomingCRC = UtilUnsigned.unsignedInt(bb.getInt());
        // get rest
        final byte[] composition = new byte[bb.remaining()];
        bb.get(composition);
        // redo the CRC from rest
		CRC32 crc32 = new CRC32();
		// Must mirror the range used in generateTransportSequence.
		crc32.update(composition, 0, composition.length - 4);
		long crcValue = UtilUnsigned.unsignedInt((int)crc32.getValue());
		// A mismatch throws an unchecked RuntimeException, not InvalidProductKey.
		log.info(String.format("incoming CRC is %d, actual: %d", incomingCRC, crcValue));
		// compare them
		if(incomingCRC != crcValue)
			throw new RuntimeException("Invalid CRC");
		// now take the components
		bb = ByteBuffer.wrap(composition);
		bb.getInt(); // randoms
		// The serial has no length byte; it is everything after the product id.
		int productId = bb.getInt();
		// serial is the last bytes
        final byte[] serial = new byte[bb.remaining()];
        bb.get(serial);
        // return the product id and serial
		log.info(String.format("product id: %X, serial: '%s'", productId, UtilLicense.bytesToHex(serial)));
		return new Pair<Integer, byte[]>(productId, serial);
	}


	static final SerialProvider wmicSerialProvider = new WMICSerialProvider();
	public static void main(String[] args) {
		UtilLineLogging.initialize(Level.INFO);
		byte[] thisSerial = wmicSerialProvider.getSerial();
		// Round trip of this machine's serial for product id 0x13.
		String transport = generateTransportSequence(0x13, thisSerial);
		System.out.printf("generated transport '%s'\n", transport);
		retrieveTransportSequence(transport);
	}
}
