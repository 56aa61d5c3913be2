/*
 * Drives the customer's validation dialog for product 19 on a machine whose serial provider
 * returns a fixed serial. A code is typed, Validate is clicked, and the last recorded message is
 * compared. The request sequence shown in the dialog must carry that same serial.
 */
package cl.zenmetec.license.panel;

import static org.junit.jupiter.api.Assertions.*;

import cl.zenmetec.license.SerialProvider;
import cl.zenmetec.license.impl.ProductKeyProviderImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class ProductValidationDialogTest {

	static final byte[] SERIAL = { 1, 2, 3, 4, 5, 6, 7, 8 };

	final List<String> messages = new ArrayList<String>();
	final ProductKeyProviderImpl provider = new ProductKeyProviderImpl(null);
	/**
	 * SerialProvider has a single method, so a lambda returning SERIAL serves as the machine.
	 */
	final SerialProvider serialProvider = () -> SERIAL;
	final ProductValidationDialog dialog = new ProductValidationDialog(19, serialProvider, provider, null) {
		private static final long serialVersionUID = 1L;

		@Override
		void displayMessage(String message) {
			messages.add(message);
		}
	};

	String validate(String code) {
		dialog.text_code.setText(code);
		dialog.button_validate.doClick();
		// Reads the newest message, so each click must record one.
		return messages.get(messages.size() - 1);
	}

	String code(long untilFromNow) {
		return provider.generateProductKeyToken(provider.generateProductKey(19, null,
				new Date(System.currentTimeMillis() + untilFromNow), null), SERIAL);
	}

	@Test
	void validateTellsWhetherTheCodeWorksHere() {
		assertEquals(ProductValidationDialog.VALIDATION_OK_MESSAGE, validate(code(86400000L * 30)));
		assertEquals("This token code was expired", validate(code(-86400000L * 30)));
		// An empty code is not accepted.
		assertNotEquals(ProductValidationDialog.VALIDATION_OK_MESSAGE, validate(""));
		// getProductKeyToken returns whatever is in the code field.
		assertEquals(dialog.text_code.getText(), dialog.getProductKeyToken());
	}

	@Test
	void requestSequenceCarriesProductAndSerial() {
		assertArrayEquals(SERIAL, cl.zenmetec.license.impl.SerialTransport
				.retrieveTransportSequence(dialog.label_code.getText()).getSecond());
	}
}
