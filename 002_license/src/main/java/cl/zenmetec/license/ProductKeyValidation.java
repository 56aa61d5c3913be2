package cl.zenmetec.license;

/**
 * The product key validation structure
 *
 */
public class ProductKeyValidation {
	/**
	 * Callers unbox this directly, so it should never be null.
	 */
	private final Boolean isUsable;
	/**
	 * Holds the decoded key even when a check failed. The message is null on success.
	 */
	private final ProductKey pk;
	private final String message;

	/**
	 * Creates the product key validation instance
	 *
	 * @param isUsable
	 * @param pk
	 * @param message
	 */
	public ProductKeyValidation(Boolean isUsable, ProductKey pk, String message) {
		this.isUsable = isUsable;
		this.pk = pk;
		this.message = message;
	}

	/**
	 * @return the isUsable boolean
	 */
	public Boolean isUsable() {
		return isUsable;
	}

	/**
	 * @return the pk product key
	 */
	public ProductKey getPk() {
		return pk;
	}

	/**
	 * @return the validation message
	 */
	public String getMessage() {
		return message;
	}
}
