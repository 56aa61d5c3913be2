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

	protected ProductKeyImpl(int productId, Date initialDate, Date finalDate, byte[] xtraBytes) {

		this.productId = productId;
		this.initialDate = initialDate;
		this.finalDate = finalDate;
		this.xtraBytes = xtraBytes;
	}

	static final DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public String toString() {

		return String.format("{ product %Xh: from %s, to %s, '%s' }", productId,
				initialDate != null ? df.format(initialDate) : "FOREVER",
				finalDate != null ? df.format(finalDate) : "FOREVER",
				xtraBytes != null ? UtilLicense.bytesToHex(xtraBytes) : "(no extra data)");
	}

	@Override
	public boolean isValid() {

		Date today = new Date();
		boolean invalid =
				((getInitialDate() != null) && today.before(getInitialDate()))
				|| ((getFinalDate() != null) && (today.after(getFinalDate())));
		if(invalid) {
			return false;
		}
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

	static final Random random = new Random(System.currentTimeMillis());

	/**
	 * Random field length in token
	 */
	static final int RANDOM_LENGTH = 3;

	protected static byte[] encode(final ProductKey productKey, final byte[] serial) {

		ProductKeyImpl pki = (ProductKeyImpl) productKey;
		byte [] randomField = new byte[RANDOM_LENGTH];
		byte [] productIdField = new byte [4];
		byte [] initialDateBytes = new byte [4];
		byte [] finalDateBytes = new byte [4];
		byte [] crcbuf = new byte[4];
		ByteBuffer bbx = null;

		random.nextBytes(randomField);
		bbx = ByteBuffer.wrap(productIdField); bbx.putInt(productKey.getProductId());
		UtilLicense.encodeDate(pki.getInitialDate(), initialDateBytes);
		UtilLicense.encodeDate(pki.getFinalDate(), finalDateBytes);

		int keyLength = (randomField.length + productIdField.length + initialDateBytes.length + finalDateBytes.length) +
		(1 + serial.length) + 1;			// length byte + length of serial + length byte extra bytes
		if(pki.getXtraBytes() != null)
			keyLength += pki.getXtraBytes().length;
		byte [] keybuf = new byte[keyLength];
		bbx = ByteBuffer.wrap(keybuf);

		bbx.put(randomField);
		bbx.put(productIdField);
		bbx.put(initialDateBytes);
		bbx.put(finalDateBytes);
		bbx.put((byte) serial.length);
		bbx.put(serial);

		if(pki.getXtraBytes() != null) {

			bbx.put((byte) pki.getXtraBytes().length);
			bbx.put(pki.getXtraBytes());
		} else
			bbx.put((byte) 0);

		CRC32 crc32 = new CRC32();
		crc32.update(keybuf, 0, keybuf.length);
		long crcValue = crc32.getValue();
		bbx = ByteBuffer.wrap(crcbuf); bbx.putInt((int) crcValue);
		log.info(String.format("CRC 0x%X (%s) for buffer '%s'", crcValue, UtilLicense.bytesToHex(crcbuf), UtilLicense.bytesToHex(keybuf)));
		byte [] key = new byte[crcbuf.length + keybuf.length];
		bbx = ByteBuffer.wrap(key); bbx.put(crcbuf); bbx.put(keybuf);
		return key;
	}

	/**
	 * Retrieves the product key and serial bytes. These can be used later for validation against the current
	 * product serial and data.
	 *
	 * @param 	sequenceToken Key to decode
	 * @return	Decoded data: Product key and serial used to generate the key
	 * @throws 	InvalidProductKey if data cannot be retrieved from the key provided
	 */
	protected static Pair<ProductKey, byte[]> decode(final byte[] sequenceToken) throws InvalidProductKey {

		Pair<ProductKey, byte[]> result = null;

		try {

			ByteBuffer bb = ByteBuffer.wrap(sequenceToken);
			long incomingCRC = UtilUnsigned.unsignedInt(bb.getInt());
			log.info(String.format("retrieved CRC 0x%X from sequence '%s'", incomingCRC, UtilLicense.bytesToHex(sequenceToken, 0, 4, 0)));
			CRC32 crc32 = new CRC32();
			crc32.update(sequenceToken, 4, sequenceToken.length - 4);
			long keyCRC = UtilUnsigned.unsignedInt((int) crc32.getValue());
			if(incomingCRC != keyCRC)	// bad key
				throw new InvalidProductKey("Malformed product key token");

			byte [] randomField = new byte[RANDOM_LENGTH];
			bb.get(randomField);
			int productId = bb.getInt();
			Date incomingInitialDate = UtilLicense.decodeDate(bb);
			Date incomingFinalDate = UtilLicense.decodeDate(bb);
			byte [] incomingSerial;		// length of serial
			int incomingSerialLength = UtilUnsigned.unsignedByte(bb.get());
			incomingSerial = new byte[incomingSerialLength];

			bb.get(incomingSerial);

			int xtraLength = UtilUnsigned.unsignedByte(bb.get());
			byte [] xtra = null;
			if(xtraLength > 0) {

				xtra = new byte[xtraLength];
				bb.get(xtra);
			}

			// ignore any remaining data in sequence
			result = new Pair<ProductKey, byte[]>(new ProductKeyImpl(productId, incomingInitialDate, incomingFinalDate, xtra), incomingSerial);
		} catch(Exception e) {

			throw new InvalidProductKey(e);
		}

		return result;
	}
}
