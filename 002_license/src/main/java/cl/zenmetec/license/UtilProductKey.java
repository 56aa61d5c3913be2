package cl.zenmetec.license;

import cl.zenmetec.license.impl.InvalidProductKey;
import cl.zenmetec.license.impl.ProductKeyProviderImpl;
import cl.zenmetec.license.impl.PropertyFileProductKeyStorage;
import cl.zenmetec.license.impl.WMICSerialProvider;
import cl.zenmetec.license.panel.ProductValidationDialog;
import cl.zenmetec.log.UtilLineLogging;

import java.io.File;

import javax.swing.JOptionPane;

/**
 * Utility methods 
 * 
 *
 */
public class UtilProductKey {

	static final String SORRY_NO_BONUS_MESSAGE = "Sorry, this product can't be validated on this platform.\nPlease contact us for details.";

    /**
     * Validates the product key for this installation
     * 1st. try to validate any previously stored validation key token
     * 2nd. ask for a new validation token
     * 3rd. tell to send this platform serial information
     *
     * @param pks the properties storage manager of the product data
     * @param productId the id of the product
     * @param serialProvider the serial provider for this installation
     * @param showDialog true if the dialog is to be shown, false otherwise
     *
     * @return the validation key structure
     */
    public static ProductKeyValidation validateProductKey(
            ProductKeyStorage pks,
            int productId,
            SerialProvider serialProvider,
            boolean showDialog) {

    	ProductKey pk = null;

    	// A null password selects the provider default, so any token entered here must be
    	// generated with that same password.
    	ProductKeyProvider pkp = new ProductKeyProviderImpl(null);
    	// only try once (prevent false stories => no dead loop)
    	ProductKeyValidation productKeyValidation = null;

        try {
			// A null result means no token is stored. An exception means the stored token was
			// rejected. Both lead on to the dialog.
			productKeyValidation = validateProductKeyToken(pks, productId, pkp, serialProvider);
		} catch (InvalidProductKey e) {
			; // no deal
		}

        if(productKeyValidation != null && !productKeyValidation.isUsable())
        	// log at least one time
        	System.out.println(productKeyValidation.getMessage());

        // Without the dialog, whatever was found is returned, which may be null or not usable, so
        // callers must check isUsable themselves.
        if(productKeyValidation != null && productKeyValidation.isUsable() || !showDialog) {
			if(productKeyValidation != null)
				pk = productKeyValidation.getPk();
        } else {
        	// set as initial validation key
        	pk = productKeyValidation != null? productKeyValidation.getPk() : null;
            // create the panel to ask for key or request or something
            ProductValidationDialog validationPanel = new ProductValidationDialog(
                    productId, serialProvider, pkp, pk);
            // show the dialog anyway
            int result = JOptionPane.showConfirmDialog(null, validationPanel,
                    "Product Validation",
                    JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null);
        	
            // ok pressed
            if (result == JOptionPane.OK_OPTION) {
            	// If validateProductKeyToken throws, productKeyValidation keeps the value it had
            	// before the dialog.
            	try {
            		// store given new key
            		pks.storeProductKey(validationPanel.getProductKeyToken());
            		// and try again
            		productKeyValidation = validateProductKeyToken(pks, productId, pkp, serialProvider);
            		// it either was not validated, then throw, or got to use it
            		if(productKeyValidation == null || productKeyValidation.getPk() == null)
            			throw (productKeyValidation == null)? new InvalidProductKey("Unsatisfied Validation")
            								: new InvalidProductKey(productKeyValidation.getMessage());
            		pk = productKeyValidation.getPk();
            	} catch (InvalidProductKey e) {
            		; // no deal
            	}
            }
            // The apology appears only when there is no validation result at all. An unusable
            // result is returned without it.
            if(productKeyValidation == null)
                // tell the user it could not be validated
                JOptionPane.showMessageDialog(null, SORRY_NO_BONUS_MESSAGE);
        }
        		
        // May be null, or non-null with isUsable false.
        return productKeyValidation;
    }


    /**
     * Validates the product key token read from the storage
     *
     * @param pks the properties storage manager of the product data
     * @param productId the id of the product
     * @param pkp the product key provider
     * @param serialProvider the serial provider for this installation
     *
     * @return the validation structure, or null if there is no stored token
     *
     * @throws InvalidProductKey if product key provider did not like the key
     */
    static ProductKeyValidation validateProductKeyToken(ProductKeyStorage pks,
        int productId,
        ProductKeyProvider pkp,
        SerialProvider serialProvider ) throws InvalidProductKey {

    	// A null token from storage yields a null result rather than an exception.
    	return validateProductKeyToken(pks.readProductKeyToken(), pks, productId, pkp, serialProvider);
    }



  /**
   * Validates the given product key token, if any,
   * against this product and platform
   *
   * @param token the token string
   * @param pks the properties storage manager of the product data
   * @param productId the id of the product
   * @param pkp the product key provider
   * @param serialProvider the serial provider for this installation
   *
   * @return the validation structure, or null if the token is null
   *
   * @throws InvalidProductKey if product key provider did not like the key
   */
  public static ProductKeyValidation validateProductKeyToken(String token,
      ProductKeyStorage pks,
      int productId,
      ProductKeyProvider pkp,
      SerialProvider serialProvider ) throws InvalidProductKey {

		ProductKeyValidation result = null;
      if(token != null)
          try {
              // Any exception, checked or runtime, leaves as InvalidProductKey, so callers catch
              // just that one type.
              result = pkp.retrieveProductKey(token, pks, productId, serialProvider.getSerial());
          } catch (Exception x) {
              throw new InvalidProductKey(x);
          }

      return result;
  }


	public static void main(String[] args) {
		UtilLineLogging.initialize(null);
		ProductKeyValidation pkv = UtilProductKey.validateProductKey(
				new PropertyFileProductKeyStorage(new File("/dummyPropertiesFile.txt"), null), 13, new WMICSerialProvider(), true);
		if(pkv != null && pkv.getPk() != null && pkv.isUsable())
			JOptionPane.showMessageDialog(null, new StringBuilder("Successfully validated:\n").append(pkv.getPk().toString()).toString());
		else
			JOptionPane.showMessageDialog(null, "Sorry. No bonus");
	}
}
