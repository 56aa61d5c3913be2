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

/**
 * The product key provider
 * <p>
 * 
 *
 */
public class ProductKeyProviderImpl implements ProductKeyProvider {
	static final Logger log = Logger.getLogger(ProductKeyProviderImpl.class.getName());

	// the predefined password for encription mangling
	public static final String DEFAULT_CRYPT_PASSWORD = "CHANGE_ME_CRYPT_PASSWORD";
	
	// each of the reasons for a product key not being valid
	private static final String ANOTHER_PRODUCT_TOKEN_CODE_ERR = "This token code is for another product";
	private static final String ANOTHER_PLATFORM_TOKEN_CODE_ERR = "This token code is for another platform";
	private static final String INVALID_YET_TOKEN_CODE_ERR = "This token code was not valid yet";
	private static final String EXPIRED_TOKEN_CODE_YET_ERR = "This token code was expired";

	// the master password
	final String password;
	
	
	/**
	 * Create the product key provider
	 *
	 * @param p the master password for the provider, can be NULL
	 */
	public ProductKeyProviderImpl(String p) {
		// assign password
		this.password = (p != null)? p : DEFAULT_CRYPT_PASSWORD;
	}

	

	@Override
	public ProductKey generateProductKey(
			int productId,
			Date initialDate,
			Date finalDate, 
			byte[] xtraBytes) {
		return new ProductKeyImpl(productId, initialDate, finalDate, xtraBytes);
	}

	@Override
	public String generateProductKeyToken(ProductKey pk, byte[] serial) {
		String glyphString = null;
		try {
        	// The pipeline is encode, scramble, encrypt, hex. getDecodedData undoes it in reverse
        	// order, so both sides must use the same password.
        	final byte[] productKeyEncode = ProductKeyImpl.encode(pk, serial);
    		log.info(String.format("product key encode is '%s'", UtilLicense.bytesToHex(productKeyEncode)));
        	final byte[] scrambled = UtilLicense.scramble(productKeyEncode, null);
        	final byte[] glyph = UtilLicense.encrypt(scrambled, password.getBytes());
    		glyphString = UtilLicense.bytesToHex(glyph, 0, glyph.length, 4);
		} catch(Exception e) {
			// Failures become unchecked, so callers see no checked exception here.
			throw new UnsupportedOperationException(e);
		}
		log.info(String.format("glyph string is '%s'", glyphString));
		return glyphString;
	}


	@Override
	public ProductKeyValidation retrieveProductKey(String productKeyToken, ProductKeyStorage pks, int productId, byte[] thisSerial) 
		throws InvalidProductKey {
		// Checks run in order: product, platform, start date, end date. The first failure returns
		// its message together with the decoded key.
		ProductKey productKey = null;
		// first is the usable flag
		boolean isUsable = true;
		
		// retrieve key
		try {
			
			// do decode
			final Pair<ProductKey, byte[]> decodePair = this.getDecodedData(productKeyToken);
			// check product id
			isUsable &= (productId == decodePair.getFirst().getProductId());
			if(!isUsable) // no need to be here
				return new ProductKeyValidation(isUsable, decodePair.getFirst(), ANOTHER_PRODUCT_TOKEN_CODE_ERR);
			// check serial
			isUsable &= (Arrays.equals(SerialProvider.NULL_SERIAL, decodePair.getSecond())
					   || Arrays.equals(SerialProvider.AUTOSET_SERIAL, decodePair.getSecond())
					   || Arrays.equals(thisSerial, decodePair.getSecond()))
					  && !Arrays.equals(SerialProvider.ASK_SERIAL, decodePair.getSecond());
			// Past this point, the key serial is all zeros, the autoset value, or this platform's
			// serial. ASK_SERIAL is refused even when thisSerial equals it.
			if(!isUsable) // no need to be here
				return new ProductKeyValidation(isUsable, decodePair.getFirst(), ANOTHER_PLATFORM_TOKEN_CODE_ERR);
			final Date today = new Date();
			// check initial date
			isUsable &= (decodePair.getFirst().getInitialDate() != null? !decodePair.getFirst().getInitialDate().after(today) : true); 
			// A start date equal to now passes.
			if(!isUsable) // no need to be here
				return new ProductKeyValidation(isUsable, decodePair.getFirst(), INVALID_YET_TOKEN_CODE_ERR);
			// check final date
			isUsable &= (decodePair.getFirst().getFinalDate() != null? !decodePair.getFirst().getFinalDate().before(today) : true); 
			// The final date is inclusive, so a key stays usable at that exact instant.
			if(!isUsable) // no need to be here
				return new ProductKeyValidation(isUsable, decodePair.getFirst(), EXPIRED_TOKEN_CODE_YET_ERR);
			
			// write new key recently adquired?
			if(pks != null && Arrays.equals(SerialProvider.AUTOSET_SERIAL, decodePair.getSecond())) {
				// create a new product key
            	final ProductKeyProvider codeProvider = new ProductKeyProviderImpl(null);
            	// An autoset key is rebound to this platform's serial and stored, so later reads
            	// find a serial-bound token. Its xtra bytes are dropped. Without pks, the autoset
            	// key is used as decoded.
            	productKey = codeProvider.generateProductKey(productId, 
            			decodePair.getFirst().getInitialDate(), 
            			decodePair.getFirst().getFinalDate(), 
            			null);

	            // and write to storage
            	productKeyToken = codeProvider.generateProductKeyToken(productKey, thisSerial);
	            pks.storeProductKey(productKeyToken);
			} else
				// keep this product
				productKey = decodePair.getFirst();

    		log.info(String.format("product key is %s", productKey));

		} catch( Exception e ) {
    		// the token could not be retrieved
    		log.warning(String.format("Exception %s while retrieving product key token", e.toString()));
    		// All failures, including token generation for the rebinding, leave as
    		// InvalidProductKey.
    		throw new InvalidProductKey(e);
    	}
		
		// isUsable is always true here, since every failed check returned early.
		return new ProductKeyValidation(isUsable, productKey, null);
	}


    /**
	 * Retrieves the decoded data
	 * 
	 * Not validated decoding procedure, only the CRC is checked
	 * 
	 * @param productKeyToken the token to decode
	 * 
	 * @throws InvalidProductKey if the token is not valid
     * 
	 * @return the decoded data for the given product key token
	 */
	public Pair<ProductKey, byte[]> getDecodedData(String productKeyToken) throws InvalidProductKey {
		// HEX encoded token
		log.info(String.format("token string is '%s'", productKeyToken));
		// convert from hex first
		final byte[] productKeyBytes = UtilLicense.hexToBytes(productKeyToken);
        // back from encryption
		final byte[] glyphBytes = UtilLicense.decrypt(productKeyBytes, password.getBytes());
		// back from scrambled process
		log.info(String.format("decrypted is '%s'", UtilLicense.bytesToHex(glyphBytes)));
    	// Applying scramble again undoes it, so the round trip relies on scramble being its own
    	// inverse.
    	final byte[] unscrambled = UtilLicense.scramble(glyphBytes, null);
		// what do we decode?
		log.info(String.format("product key encode is '%s'", UtilLicense.bytesToHex(unscrambled)));
		// decode it
		return ProductKeyImpl.decode(unscrambled);
	}

}
