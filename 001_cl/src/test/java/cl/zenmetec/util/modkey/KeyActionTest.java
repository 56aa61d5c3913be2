/*
 * Drives the key managers by handing synthetic KeyEvents straight to the modifier key manager,
 * which also acts as a KeyEventDispatcher, so no window or focus is needed. One test registers an
 * action on a key code, checks that it fires once per keystroke and stops after unregistering.
 * Another follows shift state through press and release. The last checks that locking-key state
 * reads false where it cannot be read.
 */
package cl.zenmetec.util.modkey;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.KeyEventDispatcher;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;

import org.junit.jupiter.api.Test;

class KeyActionTest {

	final JButton source = new JButton();
	final KeyEventDispatcher keys = (KeyEventDispatcher) ModifierKeyFactory.getModifierKeyManager();

	void press(int keyCode) {
		// A full keystroke, press then release, with zero time and no modifiers, so each call
		// counts as exactly one press of the key.
		keys.dispatchKeyEvent(new KeyEvent(source, KeyEvent.KEY_PRESSED, 0L, 0, keyCode, KeyEvent.CHAR_UNDEFINED));
		keys.dispatchKeyEvent(new KeyEvent(source, KeyEvent.KEY_RELEASED, 0L, 0, keyCode, KeyEvent.CHAR_UNDEFINED));
	}

	@Test
	void registeredActionFiresOnItsKey() {
		AtomicInteger fired = new AtomicInteger();
		Action action = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// The manager builds the ActionEvent with the key code as its id, so the action
				// can tell which key fired it.
				assertEquals(KeyEvent.VK_F5, e.getID());
				fired.incrementAndGet();
			}
		};
		KeyActionManager manager = KeyActionFactory.getInstance();
		manager.registerAction(KeyEvent.VK_F5, action);
		press(KeyEvent.VK_F5);
		// F6 has no action registered, so the count must stay at one.
		press(KeyEvent.VK_F6);
		assertEquals(1, fired.get());

		manager.unregisterAction(KeyEvent.VK_F5, action);
		press(KeyEvent.VK_F5);
		assertEquals(1, fired.get());

		manager.registerAction(KeyEvent.VK_F5, action);
		press(KeyEvent.VK_F5);
		assertEquals(2, fired.get());
		// Removed again so the action is not left registered once the test ends.
		manager.unregisterAction(KeyEvent.VK_F5, action);
	}

	@Test
	void modifierStateFollowsPressAndRelease() {
		ModifierKeyManager manager = ModifierKeyFactory.getModifierKeyManager();
		manager.registerListener(KeyEvent.VK_SHIFT, new KeyActionManagerImpl());
		// Only the press is sent here, so shift is still held while its state is read.
		keys.dispatchKeyEvent(new KeyEvent(source, KeyEvent.KEY_PRESSED, 0L, 0, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED));
		assertTrue(manager.isShiftDown());
		assertTrue(manager.isPressed(KeyEvent.VK_SHIFT));
		assertFalse(manager.isCtrlDown());
		keys.dispatchKeyEvent(new KeyEvent(source, KeyEvent.KEY_RELEASED, 0L, 0, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED));
		assertFalse(manager.isShiftDown());
		assertFalse(manager.isPressed(KeyEvent.VK_SHIFT));
	}

	@Test
	void toggledOnIsFalseWhereThePlatformCannotTell() {
		// headless here: no locking key state to read
		ModifierKeyManager manager = ModifierKeyFactory.getModifierKeyManager();
		assertFalse(manager.isToggledOn(KeyEvent.VK_CAPS_LOCK));
		// A letter key is not a locking key, so it reads false as well.
		assertFalse(manager.isToggledOn(KeyEvent.VK_A));
	}
}
