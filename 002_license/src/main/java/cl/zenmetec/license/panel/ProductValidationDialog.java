/*
 * Swing panel where a user enters a registration code for a product id and checks it against this
 * machine's serial. Construction builds the components, computing a request sequence from
 * productId and serialProvider.getSerial() through SerialTransport, and then installs the panel as
 * a global KeyEventDispatcher. Validate passes the typed text, productId and both providers to
 * UtilProductKey.validateProductKeyToken and shows the outcome in a message dialog. Request only
 * shows a notice. Shift+Alt+F7 anywhere in the application opens a ProductKeyPanel for the key
 * given to the constructor.
 */
package cl.zenmetec.license.panel;

import cl.zenmetec.license.ProductKey;
import cl.zenmetec.license.ProductKeyProvider;
import cl.zenmetec.license.ProductKeyValidation;
import cl.zenmetec.license.SerialProvider;
import cl.zenmetec.license.UtilProductKey;
import cl.zenmetec.license.impl.InvalidProductKey;
import cl.zenmetec.license.impl.ProductKeyProviderImpl;
import cl.zenmetec.license.impl.SerialTransport;
import cl.zenmetec.license.impl.WMICSerialProvider;
import cl.zenmetec.log.UtilLineLogging;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class ProductValidationDialog
	extends JPanel
	implements ActionListener, KeyEventDispatcher{

	private static final long serialVersionUID = 3930188815827224412L;
	
	static final Logger log = Logger.getLogger(ProductValidationDialog.class.getName());

	/**
	 * User-visible texts for the title, borders, buttons and validation outcomes.
	 */
	static final String
		VALIDATION_OK_MESSAGE = "This code is good.\n"
				+ "Choose YES to store.",
		VALIDATION_NAK_MESSAGE = "This code doesn't work.",
		TITLE_TEXT = "This product has not been registered to run in this platform",
		INSERT_CODE = "Insert product registration code",
		VALIDATE_TEXT = "Validate",
		REQUEST_CODE = "Request a registration code sending this sequence",
		REQUEST_TEXT = "Request";

	static final Font CODE_FONT = new Font("Lucida Console", Font.PLAIN, 14);

	/**
	 * Editable field where the user types the registration code; getProductKeyToken returns its
	 * text.
	 */
	JTextField
		text_code = null;
	JButton
		button_validate = null;
	/**
	 * Read-only field holding the request sequence, drawn in label colours but still selectable,
	 * so the sequence can be copied.
	 */
	JTextField
		label_code = null;
	JButton
		button_request = null;

	final int productId;
	final SerialProvider serialProvider;
	final ProductKeyProvider productKeyProvider;
	/**
	 * Product key handed to ProductKeyPanel on the hidden shortcut; main passes null here.
	 */
	private ProductKey pk;

	/**
	 * The fields must be assigned before initialize, which reads productId and serialProvider to
	 * build the request sequence.
	 */
	public ProductValidationDialog(int productId, SerialProvider serialProvider, ProductKeyProvider productKeyProvider, ProductKey pk) {
		this.productId = productId;
		this.serialProvider = serialProvider;
		this.productKeyProvider = productKeyProvider;
		this.pk = pk;
		initialize();
		registerKeyListener();
	}

	/**
	 * Lays out a one-column grid: the title, code entry with Validate, an empty spacer panel, and
	 * the request sequence with Request.
	 */
	void initialize() {
		JPanel contentPanel = new JPanel(new GridLayout(0, 1));

		contentPanel.add(new JLabel(TITLE_TEXT));

		JPanel registrationPanel = new JPanel(new BorderLayout());
		text_code = new JTextField(72);
		text_code.setBorder(BorderFactory.createTitledBorder(INSERT_CODE));
		text_code.setFont(CODE_FONT);
		registrationPanel.add(text_code, BorderLayout.CENTER);
		button_validate = new JButton(VALIDATE_TEXT);
		button_validate.addActionListener(this);
		button_validate.setEnabled(true);
		registrationPanel.add(button_validate, BorderLayout.EAST);

		contentPanel.add(registrationPanel);

		// add a spacer
		contentPanel.add(new JPanel());

		JPanel requestPanel = new JPanel(new BorderLayout());

		// Computed once per panel; with WMICSerialProvider this runs wmic each time a panel is
		// built.
		String requestCode = SerialTransport.generateTransportSequence(productId, serialProvider.getSerial());

		label_code = new JTextField(requestCode);
		label_code.setEditable(false);
		label_code.setBorder(null);
		label_code.setForeground(UIManager.getColor("Label.foreground"));
		label_code.setFont(CODE_FONT);
		label_code.setBorder(BorderFactory.createTitledBorder(REQUEST_CODE));
		requestPanel.add(label_code, BorderLayout.CENTER);
		button_request = new JButton(REQUEST_TEXT);
		button_request.addActionListener(this);
		button_request.setEnabled(true);
		requestPanel.add(button_request, BorderLayout.EAST);

		contentPanel.add(requestPanel);

		add(contentPanel, BorderLayout.CENTER);
	}

	void displayMessage(String message) {
		JOptionPane.showMessageDialog(null, message);
	}

	/**
	 * Returns the field text exactly as typed, without trimming.
	 */
	public String getProductKeyToken() {
		return text_code.getText();
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Both buttons share this listener, so they are told apart by the identity of the event
		// source.
		if (event.getSource() == button_validate) {
			try {
				ProductKeyValidation pkValidation = 
					UtilProductKey.validateProductKeyToken(
						getProductKeyToken(),
						null,
						productId,
						productKeyProvider,
						serialProvider);
				log.info(pkValidation.getPk().toString());
				// A validation that returns but is not usable shows its own message instead of the
				// OK text.
				displayMessage(pkValidation.isUsable() ? VALIDATION_OK_MESSAGE : pkValidation.getMessage());
			} catch (Exception e) {
				log.info(e.toString());
				String message = VALIDATION_NAK_MESSAGE;
				// Only InvalidProductKey failures show a specific message; any other exception
				// shows the generic rejection text. For a chain InvalidProductKey,
				// InvalidProductKey, IOException, the loop stops at the second link and that
				// link's message is shown.
				if (e instanceof InvalidProductKey) {
					// get the innermost InvalidProductKey cause
					while (e.getCause() instanceof InvalidProductKey) {
						e = (Exception)e.getCause();
					}
					
					message = e.getMessage();
				}
				displayMessage(message);
			}
		} else if (event.getSource() == button_request) {
			JOptionPane.showMessageDialog(null, "Sorry. Not implemented yet.");
		}
	}

	/**
	 * Created when the class loads and used here only by main.
	 */
	static final SerialProvider mySerialProvider = new WMICSerialProvider();
	static final ProductKeyProvider myProductKeyProvider = new ProductKeyProviderImpl(null);


	/**
	 * Set on the first Shift+Alt+F7 and never cleared, so later presses are consumed but open
	 * nothing.
	 */
	JPanel productKeyPanel = null;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		log.finer(String.format("key typed: '%s'", event));
		boolean result = false;
		if (event.isShiftDown() && event.isAltDown() && event.getKeyCode() == KeyEvent.VK_F7) {
			if (productKeyPanel == null) {
				productKeyPanel = new ProductKeyPanel(this.pk);
				// The dialog is modal, so this call blocks until the manager dialog is closed.
				JOptionPane.showMessageDialog(null, productKeyPanel, "Product Key Manager", JOptionPane.INFORMATION_MESSAGE, null);
			}
			result = true;
		}
		return result;
	}

	/**
	 * The dispatcher is registered on the event dispatch thread. invokeAndWait cannot be called
	 * from that thread, hence the direct branch. If registration fails it is only logged, and the
	 * panel works without the shortcut.
	 */
	private void registerKeyListener() {
		// register as a keyboard listener
		if (SwingUtilities.isEventDispatchThread()) {
			log.info("registering on event dispatch thread");

			KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
			kfm.addKeyEventDispatcher(this);
		} else {
			log.info("call to register on event dispatch thread");
			try {
				SwingUtilities.invokeAndWait(new FocusCapture(this));
			} catch (Exception e) {
				log.warning(String.format("Can't register key listener: %s", e.getMessage()));
			}
		}
	}

	/**
	 * Runnable that registers the given dispatcher; used when the panel is built off the event
	 * dispatch thread.
	 */
	class FocusCapture
		implements Runnable {

		KeyEventDispatcher dispatcher = null;
		public FocusCapture(KeyEventDispatcher dispatcher) {
			this.dispatcher = dispatcher;
		}

		@Override
		public void run() {
			KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
			kfm.addKeyEventDispatcher(dispatcher);
		}

	}

	/**
	 * Builds the panel on the main thread, so registration goes through FocusCapture. The frame
	 * exits the JVM when closed.
	 */
	public static void main(String[] args) {
		UtilLineLogging.initialize(Level.INFO);
		JPanel validationPanel = new ProductValidationDialog(19, mySerialProvider, myProductKeyProvider, null);
		JFrame frame = new JFrame("Product Key Validation");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(validationPanel, BorderLayout.CENTER);
		frame.pack();
		frame.setVisible(true);
	}
}
