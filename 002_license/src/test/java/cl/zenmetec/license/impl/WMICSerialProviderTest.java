package cl.zenmetec.license.impl;

import static org.junit.jupiter.api.Assertions.*;

import cl.zenmetec.license.util.UtilLicense;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class WMICSerialProviderTest {

	@Test
	void serialIsTheProcessorIdFromWmic() throws Exception {
		// stubs/wmic, on the test PATH, answers the first 16 hex digits of the machine id
		String machineId = new String(Files.readAllBytes(Paths.get("/etc/machine-id"))).trim();
		// 16 hex digits make the 8-byte serial.
		assertArrayEquals(UtilLicense.hexToBytes(machineId.substring(0, 16)), new WMICSerialProvider().getSerial());
	}
}
