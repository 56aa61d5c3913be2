package cl.zenmetec.license;

import cl.zenmetec.license.impl.InvalidProductKey;

import java.util.Date;

/**
 * The product key provider interface
 *
 */
public interface ProductKeyProvider {


	/**
	 * Generates the plain product key
	 * 
	 * @param productId the product id
	 * @param initialDate the initial date the product key can be used
	 * null if the key is always valid before the final date
	 * @param finalDate the final date the product key can be used,
	 * null if product key is always valid after the initial date
	 * @param xtraBytes edition specific extra bytes
	 * 
	 * @return the product key
	 */
	public ProductKey generateProductKey(
			int productId,
			Date initialDate, Date finalDate, 
			byte[] xtraBytes); 
	

	/**
	 * Generates the retrieval token for the product key
	 * 
	 * @param pk the product key
	 * @param serial the serial that the product key is for
	 * 
	 * @return the token 
	 */
	public String generateProductKeyToken(ProductKey pk, byte[] serial);
	

	/**
	 * Retrieve the product key for the specified platform
	 * 
	 * Validity checks are run on this method.
	 * Failing usability condition is expressed by the isUsable field
	 * of the returned structure and an error message.
	 * 
	 * Ranges here (passed product id) must be agreed upon
	 * by the product edition.
	 * 
	 * @param token the working retrieval token
	 * @param pks the product key storage
	 * @param productId the product id
	 * @param thisSerial the serial that this product is running on
	 * 
	 * Normally this method should not throw more than a
	 * InvalidProductKey exception. 
	 * 
	 * @return the ProductKeyValidation structure
	 */
	public ProductKeyValidation retrieveProductKey(String token, ProductKeyStorage pks, int productId, byte[] thisSerial) 
		throws InvalidProductKey;

}
