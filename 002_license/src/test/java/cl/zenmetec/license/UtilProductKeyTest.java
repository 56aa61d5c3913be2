/*
 * Checks UtilProductKey.validateProductKey end to end. A token for product 13, bound to this
 * machine's serial, is written to a property file. It is then read back and validated through a
 * second storage object, so the result depends on what actually reached the file.
 */
package cl.zenmetec.license;

import static org.junit.jupiter.api.Assertions.*;

import cl.zenmetec.license.impl.ProductKeyProviderImpl;
import cl.zenmetec.license.impl.PropertyFileProductKeyStorage;
import cl.zenmetec.license.impl.WMICSerialProvider;

import java.io.File;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilProductKeyTest {

	final SerialProvider serialProvider = new WMICSerialProvider();
	final ProductKeyProvider provider = new ProductKeyProviderImpl(null);

	/**
	 * A null date stores nothing and leaves the file without a token.
	 */
	ProductKeyValidation validateStored(File file, Date until) {
		PropertyFileProductKeyStorage storage = new PropertyFileProductKeyStorage(file, null);
		if (until != null)
			storage.storeProductKey(provider.generateProductKeyToken(
					provider.generateProductKey(13, null, until, null), serialProvider.getSerial()));
		return UtilProductKey.validateProductKey(new PropertyFileProductKeyStorage(file, null), 13, serialProvider, false);
	}

	@Test
	void storedTokenValidatesTheProduct(@TempDir File dir) throws Exception {
		File file = new File(dir, "product.properties");
		file.createNewFile();
		// 86400000 ms is one day, so this token expires 30 days from now.
		ProductKeyValidation validation = validateStored(file, new Date(System.currentTimeMillis() + 86400000L * 30));
		assertTrue(validation.isUsable());
		assertEquals(13, validation.getPk().getProductId());
	}

	@Test
	void unusableOrMissingTokenDoesNotValidate(@TempDir File dir) throws Exception {
		File file = new File(dir, "product.properties");
		file.createNewFile();
		// With no token stored, the result is null rather than an unusable validation.
		assertNull(validateStored(file, null));
		assertFalse(validateStored(file, new Date(System.currentTimeMillis() - 86400000L * 30)).isUsable());
	}
}
