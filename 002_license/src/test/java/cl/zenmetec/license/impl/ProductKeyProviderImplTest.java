/*
 * Round-trips tokens through ProductKeyProviderImpl. A key with a product id, optional start and
 * end dates and extra bytes is bound to a serial and encoded. It is then decoded and judged
 * against product 19 and a fixed serial. The tests check the refusal message for each mismatch and
 * that malformed tokens throw, as do tokens read by a provider built with another argument. They
 * also check that an autoset token is reissued for the local serial and saved to storage.
 */
package cl.zenmetec.license.impl;

import static org.junit.jupiter.api.Assertions.*;

import cl.zenmetec.license.ProductKey;
import cl.zenmetec.license.ProductKeyValidation;
import cl.zenmetec.license.SerialProvider;
import cl.zenmetec.util.Pair;

import java.io.File;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProductKeyProviderImplTest {

	static final byte[] SERIAL = { 1, 2, 3, 4, 5, 6, 7, 8 };
	/**
	 * The same bytes as SERIAL in reverse order, serving as a different machine's serial.
	 */
	static final byte[] OTHER_SERIAL = { 8, 7, 6, 5, 4, 3, 2, 1 };
	static final long DAY = 24L * 60 * 60 * 1000;

	final ProductKeyProviderImpl provider = new ProductKeyProviderImpl(null);

	/**
	 * DAY is a long, so n * DAY is computed in long and cannot overflow int.
	 */
	static Date days(int n) {
		return new Date(System.currentTimeMillis() + n * DAY);
	}

	String token(int productId, Date from, Date until, byte[] serial) {
		return provider.generateProductKeyToken(provider.generateProductKey(productId, from, until, null), serial);
	}

	/**
	 * With null storage nothing is saved, and the token is judged as if on a machine with SERIAL
	 * running product 19.
	 */
	ProductKeyValidation retrieve(String token) throws InvalidProductKey {
		return provider.retrieveProductKey(token, null, 19, SERIAL);
	}

	@Test
	void generatedTokenDecodesAndIsUsable() throws Exception {
		// Calendar months start at 0, so 0 is January.
		Date until = new GregorianCalendar(2099, 0, 31).getTime();
		ProductKey pk = provider.generateProductKey(19, null, until, new byte[] { 0x0A, 0x0B });
		String token = provider.generateProductKeyToken(pk, SERIAL);

		Pair<ProductKey, byte[]> decoded = provider.getDecodedData(token);
		assertEquals(19, decoded.getFirst().getProductId());
		assertNull(decoded.getFirst().getInitialDate());
		// %tF prints year-month-day, so only the date part of the final date is compared.
		assertEquals(String.format("%tF", until), String.format("%tF", decoded.getFirst().getFinalDate()));
		assertArrayEquals(new byte[] { 0x0A, 0x0B }, decoded.getFirst().getXtraBytes());
		assertArrayEquals(SERIAL, decoded.getSecond());

		ProductKeyValidation validation = retrieve(token);
		assertTrue(validation.isUsable());
		assertTrue(validation.getPk().isValid());
		// Encoding the same key twice gives different tokens, because each token carries a random
		// field.
		assertNotEquals(token, provider.generateProductKeyToken(pk, SERIAL), "random field");
	}

	@Test
	void refusals() throws Exception {
		assertRefused("This token code is for another product", token(20, null, null, SERIAL));
		assertRefused("This token code is for another platform", token(19, null, null, OTHER_SERIAL));
		// The ASK_SERIAL marker is not accepted in place of the machine's serial.
		assertRefused("This token code is for another platform", token(19, null, null, SerialProvider.ASK_SERIAL));
		assertRefused("This token code was not valid yet", token(19, days(2), null, SERIAL));
		assertRefused("This token code was expired", token(19, null, days(-2), SERIAL));
		// A fixed calendar end date, which the test expects to have passed, is refused like the
		// relative one.
		assertRefused("This token code was expired", token(19, null, new GregorianCalendar(2026, 0, 15).getTime(), SERIAL));
		// A NULL_SERIAL token is accepted on this machine as long as now lies between its dates.
		assertTrue(retrieve(token(19, days(-2), days(2), SerialProvider.NULL_SERIAL)).isUsable());
	}

	void assertRefused(String message, String token) throws InvalidProductKey {
		ProductKeyValidation validation = retrieve(token);
		assertFalse(validation.isUsable());
		assertEquals(message, validation.getMessage());
	}

	@Test
	void malformedTokensThrow() {
		String token = token(19, null, null, SERIAL);
		// Cutting off the last two characters, or replacing the first two with zz, makes the token
		// undecodable, so retrieval throws.
		assertThrows(InvalidProductKey.class, () -> retrieve(token.substring(0, token.length() - 2)));
		assertThrows(InvalidProductKey.class, () -> retrieve("zz" + token.substring(2)));
		// A provider built with another argument cannot read a token made by one built with null.
		assertThrows(InvalidProductKey.class, () -> new ProductKeyProviderImpl("other").retrieveProductKey(token, null, 19, SERIAL));
	}

	@Test
	void autosetTokenIsReissuedForThisSerialAndStored(@TempDir File dir) throws Exception {
		File file = new File(dir, "product.properties");
		file.createNewFile();
		PropertyFileProductKeyStorage storage = new PropertyFileProductKeyStorage(file, null);
		Date until = new GregorianCalendar(2099, 5, 1).getTime();

		// Given storage, an AUTOSET_SERIAL token is accepted and replaced by a token bound to
		// SERIAL with the same final date; the fresh storage object below must read that
		// replacement back.
		ProductKeyValidation validation = provider.retrieveProductKey(
				token(19, null, until, SerialProvider.AUTOSET_SERIAL), storage, 19, SERIAL);

		assertTrue(validation.isUsable());
		String stored = new PropertyFileProductKeyStorage(file, null).readProductKeyToken();
		Pair<ProductKey, byte[]> decoded = provider.getDecodedData(stored);
		assertArrayEquals(SERIAL, decoded.getSecond());
		assertEquals(String.format("%tF", until), String.format("%tF", decoded.getFirst().getFinalDate()));
	}
}
