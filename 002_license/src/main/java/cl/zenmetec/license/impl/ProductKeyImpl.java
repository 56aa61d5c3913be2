package cl.zenmetec.license.impl;

import cl.zenmetec.license.ProductKey;
import cl.zenmetec.license.util.UtilLicense;
import cl.zenmetec.util.Pair;
import cl.zenmetec.util.UtilUnsigned;

import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.logging.Logger;
import java.util.zip.CRC32;

/**
 * Represents a product key to be embedded into the actual product.
 * <P>
 * The encoded product key is a sequence of bytes that represent:
 * <UL>
 * <LI>A 32 bit CRC from the sequence below</LI>
 * <LI>3 bytes of random data</LI>
 * <LI>4 bytes of product (or group of products) identification</LI>
 * <LI>4 bytes of product (or product group) validity start-date</LI>
 * <LI>4 bytes of product (or product group) validity end-date</LI>
 * <LI>1 byte with the length of the serial of the product where this key will be used</LI>
 * <LI>A sequence of variable length with the product serial</LI>
 * <LI>1 byte with the length of the next section (can be 0)</LI>
 * <LI>A sequence of variable length with custom product data</LI>
 * </UL>
 */
public class ProductKeyImpl implements ProductKey {
	static final Logger log = Logger.getLogger(ProductKeyImpl.class.getName());
	
	final int productId;
	final Date initialDate;
	final Date finalDate;
	final byte[] xtraBytes;

	/**
	 * Fills a new product key.  No validity checks on creation.
	 *
	 * @param productId the product id
	 * @param initialDate the initial date this key is valid, null if always valid before final date
	 * @param finalDate the final date this key is valid, null if always valid after initial date
	 * @param xtraBytes the extra edition bytes, or null
	 */
	protected ProductKeyImpl(
			int productId,
			Date initialDate, Date finalDate, byte[] xtraBytes) {
		this.productId = productId;
		this.initialDate = initialDate;
		this.finalDate = finalDate;
		this.xtraBytes = xtraBytes;
	}

	final static DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public String toString() {
		return String.format("{ product %Xh: from %s, to %s, '%s' }",
							productId,
							initialDate != null? df.format(initialDate) : "FOREVER",
							finalDate != null ? df.format(finalDate) : "FOREVER",
							xtraBytes != null ? UtilLicense.bytesToHex(xtraBytes) : "(no extra data)");
	}

	@Override
	public boolean isValid() {
		// Both ends are inclusive: a key is valid at exactly its initial or final instant. A null
		// date leaves that side open, so with both null the key is always valid.
		final Date today = new Date();
		boolean invalid = 
				(getInitialDate() != null? today.before(getInitialDate()) : false)
				|| (getFinalDate() != null? today.after(getFinalDate()) : false); 
		if(invalid)
			return false;
		else
			return true;
	}
	


	@Override
	public int getProductId() {
		return productId;
	}

	@Override
	public Date getInitialDate() {
		return initialDate;
	}

	@Override
	public Date getFinalDate() {
		return finalDate;
	}
	
	@Override
	public byte[] getXtraBytes() {
		return xtraBytes;
	}


	/**
	 * Seeded from the clock, so two tokens for the same key and serial differ in their random
	 * field and therefore in their CRC.
	 */
	static final Random random = new Random(System.currentTimeMillis());
	static final int RANDOM_LENGTH = 3;

	/**
	 * Encodes a CRC checked token for the passed data
	 * 
	 * No validity checks on the keys are run on this method
	 * 
	 * The internal random field makes the coding differ between calls
	 *
	 * @param pk the principal product key instance
	 * @param serial the serial that the product key is for
	 * @return a checked sequence with desired data
	 */
	protected static byte[] encode(ProductKey pk, byte[] serial) {
		final ProductKeyImpl pki=(ProductKeyImpl)pk;
		final byte[] randomField = new byte[RANDOM_LENGTH];
		final byte[] productIdField = new byte[4];
		final byte[] initialDateBytes = new byte[4];
		final byte[] finalDateBytes = new byte[4];
		final byte[] crcbuf = new byte[4]; // crc int representation length
		ByteBuffer bbx=null;  // just instance holder

		// create a new random value
		random.nextBytes(randomField);
		
		// the product id
		bbx = ByteBuffer.wrap(productIdField);
		// Written big-endian, ByteBuffer's default order, which decode reads back with getInt.
		bbx.putInt(pk.getProductId());

		// data related
		UtilLicense.encodeDate(pki.getInitialDate(), initialDateBytes);
		UtilLicense.encodeDate(pki.getFinalDate(), finalDateBytes);
		
		// total length of the key to encode
		// random + productId + dates + (length + serial) + xtra
		int keyLength = (randomField.length + productIdField.length +
					 initialDateBytes.length + finalDateBytes.length + (1 + serial.length))
					 + 1;
		// The trailing + 1 above is the xtra length byte. Example: an 8-byte serial and no xtra
		// give 3+4+4+4+(1+8)+1 = 25 bytes, or 29 with the CRC prefix.
		if(pki.getXtraBytes() != null)
			keyLength += pki.getXtraBytes().length;
		// compose the buffer and build the crc
		byte[] keybuf = new byte[keyLength];
		bbx = ByteBuffer.wrap(keybuf);
    	bbx.put(randomField);
    	bbx.put(productIdField);
    	bbx.put(initialDateBytes);
    	bbx.put(finalDateBytes);
		// Each length is stored in one byte, so serial and xtra must be at most 255 bytes. Decode
		// reads the lengths back unsigned.
		bbx.put((byte)serial.length);
    	bbx.put(serial);
    	if(pki.getXtraBytes() != null) {
    		bbx.put((byte)pki.getXtraBytes().length);
    		bbx.put(pki.getXtraBytes());
    	}
    	else
    		bbx.put((byte)0);

		// prepare the crc of the rest
		CRC32 crc32 = new CRC32();
		// The CRC covers everything after itself, matching the range decode checks from offset 4.
		crc32.update(keybuf, 0, keybuf.length);
		long crcValue = crc32.getValue();

		bbx = ByteBuffer.wrap(crcbuf);
        bbx.putInt((int)crcValue);
        // report
		log.info(String.format("CRC 0x%X (%s) for buffer '%s'", 
				crcValue, UtilLicense.bytesToHex(crcbuf),
				UtilLicense.bytesToHex(keybuf)));
		
        // allocate the whole token with the full crc as a prefix
        byte[] key = new byte[crcbuf.length + keybuf.length];
		bbx = ByteBuffer.wrap(key);
        bbx.put(crcbuf);
        bbx.put(keybuf);
        
        return key;
	}






	/**
	 * Decodes the sequence, which is previously generated
	 * 
	 * Not validated decoding of the data
	 * 
	 * @param sequenceToken the sequence token
	 * 
	 * @throws InvalidProductKey if the CRC is not valid
	 * @return the data pair
	 */
	protected static Pair<ProductKey, byte[]> decode(byte[] sequenceToken) throws InvalidProductKey {
		Pair<ProductKey, byte[]> result = null;
		
		try {

			// prepare the buffer to decode
			ByteBuffer bb = ByteBuffer.wrap(sequenceToken);
			// extract the CRC
	        long incomingCRC = UtilUnsigned.unsignedInt(bb.getInt());
	        // report
			log.info(String.format("retrieved CRC 0x%X from sequence '%s'", 
					incomingCRC,
					UtilLicense.bytesToHex(sequenceToken, 0, 4, 0)));
	        // verify CRC
			CRC32 crc32 = new CRC32();
			// Skips the 4-byte CRC prefix. Both values go through the same unsigned conversion, so
			// the sign bit cannot break the comparison.
			crc32.update(sequenceToken, 4, sequenceToken.length - 4);
			final long keyCRC = UtilUnsigned.unsignedInt((int)crc32.getValue());
	        if(incomingCRC != keyCRC) {
	        	throw new InvalidProductKey("Malformed product key token");
	        }


			// skip the random value
			byte[] randomField = new byte[RANDOM_LENGTH];
			// The field order here must match encode exactly: random, id, two dates, serial with
			// its length, then xtra with its length.
			bb.get(randomField);
			
			// the product id
			int productId = bb.getInt();

			// data related
			Date incomingInitialDate = UtilLicense.decodeDate(bb);
			Date incomingFinalDate = UtilLicense.decodeDate(bb);

			// the serial whatever it is
			byte[] incomingSerial = new byte[UtilUnsigned.unsignedByte(bb.get())];
			bb.get(incomingSerial);
			
			// extra data if any
			int xtraLength = UtilUnsigned.unsignedByte(bb.get());
			byte[] xtra = null;
			// A zero length decodes to null, so an encoded empty xtra array comes back as null.
			if(xtraLength > 0) {
				xtra = new byte[xtraLength];
				bb.get(xtra);
			}

			result = new Pair<ProductKey, byte[]>(
					new ProductKeyImpl( 
						productId, incomingInitialDate, incomingFinalDate, xtra),
						incomingSerial);

		}
		catch(Exception e) {
			// A buffer underflow from a short token also surfaces as InvalidProductKey.
			throw new InvalidProductKey(e);
		}
		
		// return the decoded data
		return result;
	}
}
