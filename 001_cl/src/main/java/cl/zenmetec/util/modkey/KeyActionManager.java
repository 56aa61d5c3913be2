package cl.zenmetec.util.modkey;

import javax.swing.Action;

/**
 * A class that manages the registration of actions that should be fired
 * whenever a key press is detected.
 *
 */
public interface KeyActionManager {

    /**
     * Registers the provided action into the object.
     *
     * @param keyCode The keyCode of the key. Use the KeyEvent class static values
     * 	for this parameter.
     * @param action The action to be dispatched when the key is detected.
     */
    public void registerAction( int keyCode, Action action );

    /**
     * Removes a previously registered action.
     *
     * @param keyCode The keyCode of the key. Use the KeyEvent class static values
     * 	for this parameter.
     * @param action The action to be removed.
     */
    public void unregisterAction( int keyCode, Action action );
}
