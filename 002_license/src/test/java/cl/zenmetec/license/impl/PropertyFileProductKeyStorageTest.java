/*
 * Stores a token under a named property in a file and reads it back through new storage objects,
 * so the value must come from the file itself.
 */
package cl.zenmetec.license.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropertyFileProductKeyStorageTest {

	@Test
	void storedTokenIsReadBack(@TempDir File dir) throws Exception {
		File file = new File(dir, "product.properties");
		PropertyFileProductKeyStorage storage = new PropertyFileProductKeyStorage(file, "my.token");
		assertNull(storage.readProductKeyToken());
		assertTrue(storage.storeProductKey("0102 0304"));

		assertEquals("0102 0304", new PropertyFileProductKeyStorage(file, "my.token").readProductKeyToken());
		// A storage built with null reads a different property name, so it finds nothing.
		assertNull(new PropertyFileProductKeyStorage(file, null).readProductKeyToken());
	}
}
