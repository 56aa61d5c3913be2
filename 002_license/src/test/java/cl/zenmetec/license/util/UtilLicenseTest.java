/*
 * Tests UtilLicense and UtilScramble through round trips: hex text back to bytes, decryption with
 * the same key, a date through four bytes, and scrambles applied twice.
 */
package cl.zenmetec.license.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;

import org.junit.jupiter.api.Test;

class UtilLicenseTest {

	@Test
	void hexGroupsFromTheEndAndReadsBack() {
		byte[] data = { 0x01, 0x02, 0x03, 0x04, (byte) 0xFE };
		// By default a space falls before the last four bytes; passing 0 gives no spaces.
		assertEquals("01 020304fe", UtilLicense.bytesToHex(data));
		assertEquals("01020304fe", UtilLicense.bytesToHex(data, 0));
		// Parsing accepts the space and uppercase digits.
		assertArrayEquals(data, UtilLicense.hexToBytes("01 020304FE"));
	}

	@Test
	void encryptionNeedsTheSameKey() {
		byte[] data = "product key".getBytes();
		byte[] encrypted = UtilLicense.encrypt(data, "secret".getBytes());
		assertFalse(Arrays.equals(data, encrypted));
		assertArrayEquals(data, UtilLicense.decrypt(encrypted, "secret".getBytes()));
		assertFalse(Arrays.equals(data, UtilLicense.decrypt(encrypted, "other".getBytes())));
	}

	@Test
	void datesRoundTripWithJanuaryAndNull() {
		byte[] target = new byte[4];
		// Month 0 is January, so a zero month field must survive encoding.
		Date date = new GregorianCalendar(2026, 0, 15).getTime();
		UtilLicense.encodeDate(date, target);
		// Formatting with %tF compares only year, month and day.
		assertEquals(String.format("%tF", date), String.format("%tF", UtilLicense.decodeDate(target)));

		UtilLicense.encodeDate(null, target);
		// Null writes four zero bytes, and these decode back to null.
		assertArrayEquals(new byte[4], target);
		assertNull(UtilLicense.decodeDate(target));
		assertThrows(UnsupportedOperationException.class, () -> UtilLicense.encodeDate(date, new byte[3]));
	}

	@Test
	void scramblesUndoThemselves() {
		Random random = new Random(7);
		// Seed 7 keeps the data repeatable; lengths 17 to 19 are not multiples of four.
		for (int length = 16; length <= 20; length++) {
			byte[] data = new byte[length];
			random.nextBytes(data);
			assertArrayEquals(data, UtilScramble.shiftScramble(UtilScramble.shiftScramble(data)));
			byte[] xored = UtilLicense.scramble(data, null);
			assertFalse(Arrays.equals(data, xored));
			assertArrayEquals(data, UtilLicense.scramble(xored, null));
		}
		// Each group of four bytes is reversed, which undoes itself.
		assertArrayEquals(new byte[] { 4, 3, 2, 1, 8, 7, 6, 5 },
				UtilScramble.shiftScramble(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }));
	}
}
