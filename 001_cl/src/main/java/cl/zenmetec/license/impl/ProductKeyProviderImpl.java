package cl.zenmetec.license.impl;

import cl.zenmetec.license.ProductKey;
import cl.zenmetec.license.ProductKeyProvider;
import cl.zenmetec.license.ProductKeyStorage;
import cl.zenmetec.license.ProductKeyValidation;
import cl.zenmetec.license.SerialProvider;
import cl.zenmetec.license.util.UtilLicense;
import cl.zenmetec.util.Pair;

import java.util.Arrays;
import java.util.Date;
import java.util.logging.Logger;

public class ProductKeyProviderImpl implements ProductKeyProvider {

	static final Logger log = Logger.getLogger(ProductKeyProviderImpl.class.getName());

	/**
	 * The default cryptographic password to use.
	 */
	public static final String DEFAULT_CRYPT_PASSWORD = "DEFAULT_CRYPT_PASSWORD_PLACEHOLDER";
	private static final String ANOTHER_PRODUCT_TOKEN_CODE_ERR = "This token code is for another product";
	private static final String ANOTHER_PLATFORM_TOKEN_CODE_ERR = "This token code is for another platform";
	private static final String INVALID_YET_TOKEN_CODE_ERR = "This token code was not valid yet";
	private static final String EXPIRED_TOKEN_CODE_YET_ERR = "This token code was expired";

	final String password;

	public ProductKeyProviderImpl(String password) {

		this.password = password != null ? password : DEFAULT_CRYPT_PASSWORD;
	}

	@Override
	public ProductKey generateProductKey(int productId, Date initialDate, Date finalDate, byte[] xtraBytes) {

		return new ProductKeyImpl(productId, initialDate, finalDate, xtraBytes);
	}

	@Override
	public String generateProductKeyToken(ProductKey productKey, byte[] serial) {

		String glyphString = null;
		try {

			byte [] productKeyEncode = ProductKeyImpl.encode(productKey, serial);
			log.info(String.format("product key encode is '%s'",UtilLicense.bytesToHex(productKeyEncode)));
			byte [] scrambled = UtilLicense.scramble(productKeyEncode, null);
			byte [] glyph = UtilLicense.encrypt(scrambled,  password.getBytes());
			glyphString = UtilLicense.bytesToHex(glyph, 0, glyph.length, 4);
		} catch(Exception e) {

			throw new UnsupportedOperationException(e);
		}
		log.info(String.format("glyph string is '%s'", glyphString));
		return glyphString;
	}

	@Override
	public ProductKeyValidation retrieveProductKey(String productKeyToken, ProductKeyStorage pks, int productId, byte [] thisSerial)
	throws InvalidProductKey {

		ProductKey productKey = null;
		boolean isUsable = true;

		try {

			Pair<ProductKey, byte[]> decodePair = getDecodedData(productKeyToken);

			// validations ---------------------------------------------
			isUsable &= productId == decodePair.getFirst().getProductId();

			if(!isUsable)	// no chance to recover
				return new ProductKeyValidation(isUsable, decodePair.getFirst(), ANOTHER_PRODUCT_TOKEN_CODE_ERR);
			// check on serial
			isUsable &=
					(Arrays.equals(SerialProvider.NULL_SERIAL, decodePair.getSecond()) ||
							Arrays.equals(SerialProvider.AUTOSET_SERIAL, decodePair.getSecond()) ||
							Arrays.equals(thisSerial, decodePair.getSecond())
					) &&
					!Arrays.equals(SerialProvider.ASK_SERIAL, decodePair.getSecond());
			if(!isUsable)	// no chance to recover
				return new ProductKeyValidation(isUsable, decodePair.getFirst(), ANOTHER_PLATFORM_TOKEN_CODE_ERR);
			Date today = new Date();
			isUsable &= (decodePair.getFirst().getInitialDate() == null) || !decodePair.getFirst().getInitialDate().after(today);
			if(!isUsable)	// may be valid later
				return new ProductKeyValidation(isUsable, decodePair.getFirst(), INVALID_YET_TOKEN_CODE_ERR);

			isUsable &= (decodePair.getFirst().getFinalDate() == null) || !decodePair.getFirst().getFinalDate().before(today);
			if(!isUsable)	// not valid any more
				return new ProductKeyValidation(isUsable, decodePair.getFirst(), EXPIRED_TOKEN_CODE_YET_ERR);
			if(pks != null && Arrays.equals(SerialProvider.AUTOSET_SERIAL, decodePair.getSecond())) {

				// activate
				ProductKeyProvider codeProvider = new ProductKeyProviderImpl(null);
				productKey = codeProvider.generateProductKey(productId, decodePair.getFirst().getInitialDate(), decodePair.getFirst().getFinalDate(), null);
				productKeyToken = codeProvider.generateProductKeyToken(productKey, thisSerial);
				pks.storeProductKey(productKeyToken);
			} else
				// regular
				productKey = decodePair.getFirst();

			log.info(String.format("product key is %s", productKey));
		} catch(Exception e) {

			log.warning(String.format("Exception %s while retrieving product key token", e.toString()));
			throw new InvalidProductKey(e);
		}

		return new ProductKeyValidation(isUsable, productKey, null);
	}

	/**
	 * Decodes data to be used in an implementor of a product key validation scheme
	 *
	 * @param 	productKeyToken
	 * @return	Pair which contains the decoded product key and serial, if validations are passed
	 * @throws	InvalidProductKey On error
	 */
	public Pair<ProductKey, byte[]> getDecodedData(String productKeyToken) throws InvalidProductKey {

		log.info(String.format("token string is '%s'", productKeyToken));
		byte [] productKeyBytes = UtilLicense.hexToBytes(productKeyToken);

		byte [] glyphBytes = UtilLicense.decrypt(productKeyBytes,  password.getBytes());
		log.info(String.format("decrypted is '%s'",UtilLicense.bytesToHex(glyphBytes)));

		byte [] unscrambled = UtilLicense.scramble(glyphBytes,  null);
		log.info(String.format("product key encode is '%s'",UtilLicense.bytesToHex(unscrambled)));

		return ProductKeyImpl.decode(unscrambled);
	}
}
