/*
 * Packs a product id and serial into a request sequence string and unpacks it again. It also
 * checks that a changed or empty sequence is refused with a runtime exception.
 */
package cl.zenmetec.license.impl;

import static org.junit.jupiter.api.Assertions.*;

import cl.zenmetec.util.Pair;

import org.junit.jupiter.api.Test;

class SerialTransportTest {

	static final byte[] SERIAL = { 0x00, 0x64, 0x0C, 0x69, (byte) 0xA8, 0x01, 0x4A, 0x2E };

	@Test
	void sequenceUnpacksToProductAndSerial() {
		// 0x13 is product 19.
		String sequence = SerialTransport.generateTransportSequence(0x13, SERIAL);
		Pair<Integer, byte[]> unpacked = SerialTransport.retrieveTransportSequence(sequence);
		assertEquals(0x13, unpacked.getFirst());
		assertArrayEquals(SERIAL, unpacked.getSecond());
	}

	@Test
	void damagedSequenceIsRefused() {
		String sequence = SerialTransport.generateTransportSequence(0x13, SERIAL);
		// Swapping the first character between 0 and 1 always changes it.
		String damaged = (sequence.charAt(0) == '0' ? '1' : '0') + sequence.substring(1);
		assertThrows(RuntimeException.class, () -> SerialTransport.retrieveTransportSequence(damaged));
		assertThrows(RuntimeException.class, () -> SerialTransport.retrieveTransportSequence(""));
	}
}
