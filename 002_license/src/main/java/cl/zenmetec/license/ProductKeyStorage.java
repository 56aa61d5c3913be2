package cl.zenmetec.license;

/**
 * The product key storage interface
 * <p>
 * 
 *
 */
public interface ProductKeyStorage {

	/**
	 * retrieves the product key token from the storage
	 * 
	 * @return the product key token or null
	 */
	public String readProductKeyToken();

	/**
	 * stores the product key token to the storage
	 * 
	 * @param pk the product key token to store
	 * @return true if successful, false otherwise
	 */
	public boolean storeProductKey(String pk);

}
