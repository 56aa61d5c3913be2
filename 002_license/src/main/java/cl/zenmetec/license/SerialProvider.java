package cl.zenmetec.license;

public interface SerialProvider {
	
	// a special field that initializes to zero's serial
	static final byte[] NULL_SERIAL = new byte[8];
	// a special serial that admits autoset serial
	static final byte[] AUTOSET_SERIAL = SerialProvider.createAutosetSerial();
	
	// a special serial to ask for new token serial
	static final byte[] ASK_SERIAL = new byte[]{0x7F,0x7F,0x7F,0x7F,(byte)0x7F,(byte)0x7F,(byte)0x7F,(byte)0x7F};

	/**
	 * Builds eight bytes with only the odd positions set. ProductKeyProviderImpl accepts a key
	 * bound to this value on any platform, then rebinds it to the running serial.
	 */
	static private byte[] createAutosetSerial() {
		final byte[] serial = new byte[8];
		// asci representation of "AAAA"
		serial[1] = 0x41;
		serial[3] = 0x41;
		serial[5] = 0x41;
		serial[7] = 0x41;
		return serial;
	}

	/**
	 * Retrieves the serial id
	 * 
	 * @return the serial id which could be 8 bytes long maximun or NULL_SERIAL
	 */
	public byte[] getSerial();

}
