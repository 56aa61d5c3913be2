/*
 * Choices for how a license handles the serial, each pairing a SerialProvider constant byte array
 * with a Spanish label. toString returns the label, so a JComboBox built from these values, as in
 * LicenseSpecsPanel, displays it.
 */
package cl.zenmetec.license.panel.specs;

import cl.zenmetec.license.SerialProvider;

public enum SerialSpecType {
	ASK_SERIAL(SerialProvider.ASK_SERIAL, "Pedir Serial"),
	AUTOSET_SERIAL(SerialProvider.AUTOSET_SERIAL, "Serial Automática"),
	NULL_SERIAL(SerialProvider.NULL_SERIAL, "No utilizar Serial");

	/**
	 * The constant array from SerialProvider, which getSerial returns as is.
	 */
	private final byte[] serial;
	private final String description;

	private SerialSpecType(byte[] serial, String description) {
		this.serial = serial;
		this.description = description;
	}

	public byte[] getSerial() {
		return serial;
	}

	public Object getDescription() {
		return description;
	}
	
	@Override
	public String toString() {
		return description;
	}
}
