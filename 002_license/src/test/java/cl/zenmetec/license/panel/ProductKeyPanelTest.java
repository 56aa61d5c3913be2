/*
 * Drives the issuer panel the way a user would: text goes into the request field, the Generate
 * button is clicked, and the shown code is decoded with a provider built like the panel's. Error
 * messages are collected in a list instead of shown in dialogs, so the tests can also run
 * headless.
 */
package cl.zenmetec.license.panel;

import static org.junit.jupiter.api.Assertions.*;

import cl.zenmetec.license.ProductKey;
import cl.zenmetec.license.SerialProvider;
import cl.zenmetec.license.impl.ProductKeyProviderImpl;
import cl.zenmetec.license.impl.SerialTransport;
import cl.zenmetec.license.panel.specs.SerialSpecType;
import cl.zenmetec.util.Pair;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

class ProductKeyPanelTest {

	static final byte[] SERIAL = { 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88 };
	static final Date UNTIL = new GregorianCalendar(2099, 2, 1).getTime();

	final ProductKeyProviderImpl provider = new ProductKeyProviderImpl(null);
	final List<String> messages = new ArrayList<String>();

	ProductKeyPanel panel(ProductKey pk) {
		// Overrides the message hook, because a JOptionPane cannot be shown in a headless run.
		return new ProductKeyPanel(pk) {
			private static final long serialVersionUID = 1L;

			@Override
			void displayMessage(String message) {
				messages.add(message);
			}
		};
	}

	String generate(ProductKeyPanel panel, String request) {
		panel.text_request.setText(request);
		// doClick calls actionPerformed on this thread before it returns, so the code is ready to
		// read.
		panel.button_generate.doClick();
		return panel.text_code.getText();
	}

	/**
	 * Depth-first search through nested containers for the first component of the given type.
	 */
	static <T> T find(Container container, Class<T> type) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c))
				return type.cast(c);
			T found = c instanceof Container ? find((Container) c, type) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	void codeFromRequestSequenceDecodesForTheCustomer() throws Exception {
		// The preset key gives no start date, an end date and one extra byte, all of which the
		// panel should carry into the code.
		ProductKeyPanel panel = panel(provider.generateProductKey(19, null, UNTIL, new byte[] { 7 }));
		String code = generate(panel, SerialTransport.generateTransportSequence(19, SERIAL));

		Pair<ProductKey, byte[]> decoded = provider.getDecodedData(code);
		assertEquals(19, decoded.getFirst().getProductId());
		assertArrayEquals(SERIAL, decoded.getSecond());
		assertNull(decoded.getFirst().getInitialDate());
		assertEquals(String.format("%tF", UNTIL), String.format("%tF", decoded.getFirst().getFinalDate()));
		assertArrayEquals(new byte[] { 7 }, decoded.getFirst().getXtraBytes());
	}

	@Test
	void serialFollowsTheChosenType() throws Exception {
		ProductKeyPanel panel = panel(null);
		// No preset key, so no date is preset and no end date should appear in the code.
		find(panel, JComboBox.class).setSelectedItem(SerialSpecType.AUTOSET_SERIAL);
		String code = generate(panel, SerialTransport.generateTransportSequence(19, SERIAL));

		Pair<ProductKey, byte[]> decoded = provider.getDecodedData(code);
		assertArrayEquals(SerialProvider.AUTOSET_SERIAL, decoded.getSecond());
		assertNull(decoded.getFirst().getFinalDate());
	}

	@Test
	void badRequestGivesNoCode() {
		String sequence = SerialTransport.generateTransportSequence(19, SERIAL);
		String damaged = (sequence.charAt(0) == '0' ? '1' : '0') + sequence.substring(1);
		// The code stays empty, and exactly one invalid-request message is recorded.
		assertEquals("", generate(panel(null), damaged));
		assertEquals(List.of(ProductKeyPanel.INVALID_REQUEST_MESSAGE), messages);
	}
}
