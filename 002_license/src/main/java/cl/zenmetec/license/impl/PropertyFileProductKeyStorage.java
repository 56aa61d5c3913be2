package cl.zenmetec.license.impl;

import cl.zenmetec.license.ProductKeyStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The property file storage manager of the product data
 *
 *
 *
 */
public class PropertyFileProductKeyStorage implements ProductKeyStorage {
	static final Logger log = Logger.getLogger(PropertyFileProductKeyStorage.class.getName());

	static final String DEFAULT_PRODUCT_KEY_TOKEN_NAME = "product.token";
	static final String DEFAULT_STORE_COMMENT = "Product token storage";

    final File propertiesFile;
  	final String productKeyTokenName;

  	// created when needed
    Properties properties = null;

	/**
	 * Creates the storage to keep the product key token
	 * in a properties file
	 *
	 * @param propFile the configuration properties file
	 * @param pktokenName the token name into the property file
	 */
	public PropertyFileProductKeyStorage(File propFile, String pktokenName) {
		this.propertiesFile = propFile;
		// A null name selects product.token.
		this.productKeyTokenName = pktokenName == null ? DEFAULT_PRODUCT_KEY_TOKEN_NAME
				: pktokenName;
	}


	/**
	 * Retrieves the input stream to read
	 *
	 * @return the input stream
	 *
	 * @throws IOException if the file open in reading did not work
	 */
	InputStream getInputStream() throws IOException {
		return new FileInputStream(propertiesFile);
	}

	/**
	 * Retrieves the output stream to write
	 *
	 * @return the output stream
	 *
	 * @throws IOException if the file open in writing did not work
	 */
	OutputStream getOutputStream() throws IOException{
		return new FileOutputStream(propertiesFile);
	}


	/* (non-Javadoc)
	 * @see cl.zenmetec.license.ProductKeyStorage#readProductKeyToken()
	 */
	@Override
	public String readProductKeyToken() {
		String token = null;
		try {
			// Loaded once and cached, so later changes to the file are not seen by this instance.
			if(properties == null) {
				// properties is assigned before load, so if loading fails it stays empty and later
				// calls skip loading.
				properties = new Properties();
				properties.load(getInputStream());
			}
			token = properties.getProperty(productKeyTokenName);
		} catch (IOException e) {
			// not matters
			log.severe(String.format("Exception %s while retrieving product key token",e.toString()));
		}
		return token;
	}


	/* (non-Javadoc)
	 * @see cl.zenmetec.license.ProductKeyStorage#storeProductKey(java.lang.String)
	 */
	@Override
	public boolean storeProductKey(String token) {
		boolean result = false;
		try {
			if(properties == null) {
				properties = new Properties();
				properties.load(getInputStream());
			}
			// Storing rewrites the whole file from the cached set, so other entries survive only
			// if they were loaded.
			properties.setProperty(productKeyTokenName, token);
			properties.store(getOutputStream(), DEFAULT_STORE_COMMENT);
			log.info(String.format("product key token stored at %s",propertiesFile.getAbsolutePath()));
			result = true;
		} catch (IOException e) {
			// not matters
			log.severe(String.format("Exception %s while storing product key token",e.toString()));
		}
		return result;
	}



	public static void main(String[] args) {
	}
}
