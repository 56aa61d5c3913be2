/*
 * Reads the CPU processor ID on Windows by running wmic and turns its hex text into bytes, with
 * the leftmost digit pair as the first byte. If launching, reading or parsing throws an Exception,
 * it is logged and the same conversion runs on a fixed hex string instead. main prints the
 * resulting bytes through UtilHex.display.
 */
package cl.zenmetec.license.impl;

import cl.zenmetec.license.SerialProvider;
import cl.zenmetec.util.UtilHex;

import java.util.Scanner;
import java.util.logging.Logger;

public class WMICSerialProvider
	implements SerialProvider {
	
	static final Logger log = Logger.getLogger(WMICSerialProvider.class.getName());

	@Override
	public byte[] getSerial() {
		byte[] serial = null;
		try {
			Process process = Runtime.getRuntime().exec(new String[] {"wmic", "cpu", "get", "processorid"});
			// Closing the child's standard input lets wmic finish instead of waiting for input.
			process.getOutputStream().close();
			
			Scanner sc = new Scanner(process.getInputStream());
			// Skips the first token, which is the column heading wmic prints above the value.
			sc.next();
			String serialString = sc.next();
			serial = new byte[serialString.length() / 2];
			int serialPos = serial.length - 1;
			// Converts from the right end two digits at a time, filling serial from its last index
			// backwards. For "ABCD" the loop stores 0xCD at index 1, then 0xAB at index 0. The
			// cast keeps the low 8 bits, so "FF" becomes -1.
			while (serialString.length() >= 2) {
				int index = serialString.length() - 2;
				String hexString = serialString.substring(index);
				serialString = serialString.substring(0, index);
				serial[serialPos] = (byte)Integer.parseInt(hexString, 16) ;
				--serialPos;
			}
			if (serialString.length() > 0) {
				serial[serialPos] = (byte)Integer.parseInt(serialString, 16);
			}
		} catch (Exception e) {
			log.warning(String.format("Exception %s while retrieving serial id", e.toString()));
			log.warning("Using dummy fca eq serial");
			// Applies the same right-to-left conversion to a fixed 16-digit string, giving 8
			// bytes.
			String serialString = "BFEBFBFF00020655";
			serial = new byte[serialString.length() / 2];
			int serialPos = serial.length - 1;
			while (serialString.length() >= 2) {
				int index = serialString.length() - 2;
				String hexString = serialString.substring(index);
				serialString = serialString.substring(0, index);
				serial[serialPos] = (byte)Integer.parseInt(hexString, 16) ;
				--serialPos;
			}
			if (serialString.length() > 0) {
				serial[serialPos] = (byte)Integer.parseInt(serialString, 16);
			}
		}
		return serial;
	}

	public static void main(String[] args) {
		SerialProvider serialProvider = new WMICSerialProvider();
		System.out.printf("The serial id for this platform is '%s'\n", UtilHex.display(serialProvider.getSerial()));
	}

}
