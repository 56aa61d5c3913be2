package cl.zenmetec.license;

import java.util.Date;

/**
 * The product key interface
 * <p>
 * 
 *
 */
public interface ProductKey {
    /**
     * Retrieves the product id 
     * 
     * @return the product id
     */
    public int getProductId();

	/**
	 * Test if the key can be used now
	 * 
	 * @return true if it is usable, false otherwise
	 */
	public boolean isValid();
	

	/**
	 * The initial date this key is valid, or null if not selected,
	 * also known as DATE NOT BEFORE or VALID FROM
	 * 
	 * @return the initial date or null
	 */
	public Date getInitialDate();
	
	/**
	 * The final date this key is valid, or null if not selected,
	 * also known as VALID UNTIL
	 *
	 * @return the final date or null
	 */
	public Date getFinalDate();
	
	/**
	 * Extra edition bytes for any use
	 * we can pass anything here, up to 255 bytes long.
	 * Ranges here (including NULL return) must be agreed upon
	 * by the product edition.
	 * 
	 * @return the edition bytes or null
	 */
	public byte[] getXtraBytes();
}
