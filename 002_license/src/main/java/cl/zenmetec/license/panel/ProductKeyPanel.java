/*
 * Builds the issuer's form that turns a customer's request sequence into a registration code. On
 * Generate it unpacks the sequence into a product id and serial and reads the serial choice and
 * optional dates from the specs panel. It then asks the provider for a product key and shows the
 * token that binds the key to the chosen serial. An optional existing key presets the dates and
 * supplies the extra bytes for each generated key. Any failure clears the code, logs the exception
 * and shows one fixed message.
 */
package cl.zenmetec.license.panel;

import cl.zenmetec.license.ProductKey;
import cl.zenmetec.license.ProductKeyProvider;
import cl.zenmetec.license.impl.ProductKeyProviderImpl;
import cl.zenmetec.license.impl.SerialTransport;
import cl.zenmetec.license.panel.specs.LicenseSpecContainer;
import cl.zenmetec.license.panel.specs.LicenseSpecsPanel;
import cl.zenmetec.license.panel.specs.SerialSpecType;
import cl.zenmetec.util.Pair;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The product key manager: makes the registration code
 * for a request sequence sent by a customer
 */
public class ProductKeyPanel
	extends JPanel
	implements ActionListener {

	private static final long serialVersionUID = -5404310846409720370L;

	static final Logger log = Logger.getLogger(ProductKeyPanel.class.getName());

	static final String
		REQUEST_SEQUENCE = "Request sequence sent by the customer",
		USE_SERIAL_TEXT = "Serial",
		START_DATE_TEXT = "Valid from",
		END_DATE_TEXT = "Valid until",
		GENERATE_TEXT = "Generate",
		REGISTRATION_CODE = "Registration code",
		INVALID_REQUEST_MESSAGE = "This request sequence is not valid.";

	/**
	 * Shared with the validation dialog, so codes look the same on both sides.
	 */
	static final Font CODE_FONT = ProductValidationDialog.CODE_FONT;

	/**
	 * These fields are package-private and filled in by initialize, so they stay null until the
	 * constructor has run it.
	 */
	JTextField
		text_request = null;
	LicenseSpecsPanel
		panel_specs = null;
	JButton
		button_generate = null;
	JTextField
		text_code = null;

	/**
	 * Built with a null argument; it issues every key and token this panel produces.
	 */
	final ProductKeyProvider productKeyProvider = new ProductKeyProviderImpl(null);
	/**
	 * May be null; when present it supplies the preset dates and the extra bytes.
	 */
	private final ProductKey pk;

	public ProductKeyPanel(ProductKey pk) {
		// Stored before initialize runs, because initialize reads it to preset the dates.
		this.pk = pk;
		initialize();
	}

	void initialize() {
		// One column with one row per part: the request field, then the specs, then the code row.
		JPanel contentPanel = new JPanel(new GridLayout(0, 1));

		text_request = new JTextField(72);
		text_request.setBorder(BorderFactory.createTitledBorder(REQUEST_SEQUENCE));
		text_request.setFont(CODE_FONT);
		contentPanel.add(text_request);

		// Every serial type is offered, so the user chooses which serial the code is bound to.
		panel_specs = new LicenseSpecsPanel(USE_SERIAL_TEXT, START_DATE_TEXT, END_DATE_TEXT, null, SerialSpecType.values());
		if (pk != null) {
			panel_specs.setStartDate(pk.getInitialDate());
			panel_specs.setEndDate(pk.getFinalDate());
		}
		contentPanel.add(panel_specs);

		JPanel codePanel = new JPanel(new BorderLayout());
		text_code = new JTextField();
		// Output only; actionPerformed writes the code here.
		text_code.setEditable(false);
		text_code.setFont(CODE_FONT);
		text_code.setBorder(BorderFactory.createTitledBorder(REGISTRATION_CODE));
		codePanel.add(text_code, BorderLayout.CENTER);
		button_generate = new JButton(GENERATE_TEXT);
		button_generate.addActionListener(this);
		codePanel.add(button_generate, BorderLayout.EAST);

		contentPanel.add(codePanel);

		add(contentPanel, BorderLayout.CENTER);
	}

	/**
	 * Package-private hook for error messages, so a subclass can record them instead of opening a
	 * modal dialog.
	 */
	void displayMessage(String message) {
		JOptionPane.showMessageDialog(null, message);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == button_generate) {
			// Cleared first, so a failed attempt never leaves an earlier code on screen.
			text_code.setText("");
			try {
				// A damaged or empty sequence throws here and ends in the catch below.
				Pair<Integer, byte[]> request = SerialTransport.retrieveTransportSequence(text_request.getText());
				LicenseSpecContainer specs = panel_specs.getLicenseSpecs();
				// ASK_SERIAL takes the serial the customer sent; any other type supplies its own
				// serial through getSerial.
				byte[] serial = specs.getSerialSpecType() == SerialSpecType.ASK_SERIAL
						? request.getSecond() : specs.getSerialSpecType().getSerial();
				// The product id comes from the request. A date is passed only when its box is
				// ticked, and null leaves that bound out of the key.
				ProductKey key = productKeyProvider.generateProductKey(request.getFirst(),
						specs.isStartDateSelected() ? specs.getStartDate() : null,
						specs.isEndDateSelected() ? specs.getEndDate() : null,
						pk != null ? pk.getXtraBytes() : null);
				text_code.setText(productKeyProvider.generateProductKeyToken(key, serial));
			} catch (Exception e) {
				// Any exception, from unpacking through to token generation, ends here: it is
				// logged at info level and reported with the single invalid-request message.
				log.info(e.toString());
				displayMessage(INVALID_REQUEST_MESSAGE);
			}
		}
	}
}
