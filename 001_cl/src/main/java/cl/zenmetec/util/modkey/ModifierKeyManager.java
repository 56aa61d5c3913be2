package cl.zenmetec.util.modkey;

import java.awt.event.KeyEvent;

/**
 * A class that allows you to register or unregister listeners so that they
 * will be notified when a key press (*_PRESSED pattern) occurs.
 *
 * This class is bound to be used on Swing applications only!
 *
 */
public interface ModifierKeyManager {

    /**
     * Listener interface. Every time a key matching one of the registered keys
     * is detected, then the proper method will be called.
     *
     */
    public interface ModifierKeyListener {
	/**
	 * In ModifierKeyManagerImpl this is called only on a change of state, so repeated presses
	 * while a key is held arrive once.
	 */
	public void keyPress( KeyEvent e );
	/**
	 * In ModifierKeyManagerImpl a release also arrives when no press for that key was seen before.
	 */
	public void keyRelease( KeyEvent e );
    }

    /**
     * Registers a new listener for the key pressed. If there is already another
     * listener registered, then the listener is added to the notifier list
     *
     * @param keyCode The key code. This is an internal key code, not a Unicode.
     *   Use the static values of the KeyEvent class for this.
     * @param listener The listener instance.
     */
    public void registerListener( int keyCode, ModifierKeyListener listener );

    /**
     * Unregisters a listener for the key pressed. This cancels the notification
     * of the listener.
     *
     * @param keyCode The key code. This is an internal key code, not a Unicode.
     *   Use the static values of the KeyEvent class for this.
     * @param listener The listener instance.
     */
    public void unregisterListener( int keyCode, ModifierKeyListener listener );

    /**
     * Returns whether specified key is currently pressed
     *
     * @param keyCode The key code. This is an internal key code, not a Unicode.
     *   Use the static values of the KeyEvent class for this.
     * @return Whether this key is being pressed
     */
    public boolean isPressed( int keyCode );

    /**
     * Returns whether specified key is toggled on
     *
     * @param keyCode The key code. This is an internal key code, not a Unicode.
     *   Use the static values of the KeyEvent class for this.
     * @return Whether this key is toggled on
     */
    public boolean isToggledOn( int keyCode );

    /**
     * @return Returns the shiftDown.
     */
    public boolean isShiftDown();

    /**
     * @return Returns the ctrlDown.
     */
    public boolean isCtrlDown();

    /**
     * @return Returns the altDown.
     */
    public boolean isAltDown();

    /**
     * Clears the ALT down status reported by #isAltDown.
     */
    public void releaseAlt();
}
