/*
 * Receives the key events dispatched by the current keyboard focus manager, tracks the Shift, Ctrl
 * and Alt down state, and tells registered listeners when a registered key changes between pressed
 * and released. The constructor installs the object as a key event dispatcher on the event
 * dispatch thread. dispatchKeyEvent then updates the modifier flags and passes events for
 * registered keys to notifyModifiedKeyEvent, which drops repeats of the last recorded event id.
 * The map holds, for each key code, that last event id and the listener list.
 */
package cl.zenmetec.util.modkey;

import cl.zenmetec.util.Pair;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class ModifierKeyManagerImpl implements ModifierKeyManager, KeyEventDispatcher {

	Logger log = Logger.getLogger( ModifierKeyManagerImpl.class.getCanonicalName() );

	/*
     * Default status
     */
    boolean shiftDown = false;
    boolean ctrlDown = false;
    boolean altDown = false;

    /**
     * For each key code, first is the last recorded event id (0 until an event arrives) and second
     * is the listener list. An entry is removed when its last listener leaves, which also discards
     * its recorded state.
     */
    private Map<Integer, Pair<Integer, List<ModifierKeyListener>>> map = null;

	protected ModifierKeyManagerImpl(){
		map = new HashMap<>();
		// Registration happens in the constructor, so the instance receives events as soon as it
		// exists.
		registerKeyListener();
	}	
	
    @SuppressWarnings("unused")
	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
        // KEY_TYPED events carry VK_UNDEFINED as their key code, so only press and release events
        // are considered.
        if ( e.getID() == KeyEvent.KEY_TYPED ) {
            return false;
        }

        // Modifier flags are updated on every press and release, whether or not the key has
        // listeners.
        setDefaultStatus( e );

        if ( ! map.containsKey( e.getKeyCode() ) ) {
            return false;
        }

        notifyModifiedKeyEvent( e );
        // Always returns false, so the focus manager keeps dispatching the event to its normal
        // target.
        return false;
    }

	@Override
	public void registerListener(int keyCode, ModifierKeyListener listener) {
        Pair<Integer,List<ModifierKeyListener>> pair = map.get( keyCode );
        if ( pair == null ) {
            // A new entry starts at 0, which matches neither KEY_PRESSED nor KEY_RELEASED, so the
            // first event of either kind gets through. Registering the same listener twice makes
            // it notified twice.
            pair = new Pair<Integer,List<ModifierKeyListener>>( 0, new LinkedList<ModifierKeyListener>() );
            map.put( keyCode, pair );
        }
        pair.getSecond().add( listener );
	}

	@Override
	public void unregisterListener(int keyCode, ModifierKeyListener listener) {
        if ( ! map.containsKey( keyCode ) ) {
            return;
        }

        Pair<Integer,List<ModifierKeyListener>> pair = map.get( keyCode );
        pair.getSecond().remove( listener );
        // Removing the last listener drops the entry, so isPressed then returns false for that
        // key.
        if ( pair.getSecond().size() == 0 ) {
            map.remove( keyCode );
        }
	}

	@Override
	public boolean isPressed(int keyCode) {
        boolean result = false;

        Pair<Integer, List<ModifierKeyListener>> pair = map.get( keyCode );
        if ( pair != null ) {
            // Only keys with listeners are tracked; for any other key this returns false even
            // while the key is held down.
            result = pair.getFirst() == KeyEvent.KEY_PRESSED;
        }

        return result;
	}

	@Override
	public boolean isToggledOn(int keyCode) {
        try {
            // Asks the toolkit for the lock state of keys such as Caps Lock; keys without a lock
            // state, or platforms without support, give false.
            return Toolkit.getDefaultToolkit().getLockingKeyState( keyCode );
        }
        catch ( UnsupportedOperationException | IllegalArgumentException e ) {
            return false;
        }
	}

    /**
     * Notifies the key action to those listening
     * @param event The key event of the key that has been pressed or released:
     *   <code>KeyEvent.KEY_PRESSED</code> or <code>KeyEvent.KEY_RELEASED</code>
     */
    protected void notifyModifiedKeyEvent( KeyEvent event ){

        Pair<Integer, List<ModifierKeyListener>> pair = map.get( event.getKeyCode() );
        if ( pair == null ) {
            return;
        }

        // Events with the same id as the last one, such as auto-repeated presses, are dropped, so
        // listeners see one press per hold.
        if ( pair.getFirst() == event.getID() ) {
            return;
        }
        // The state is recorded before listeners run, so a listener that calls isPressed already
        // sees the new value.
        pair.setFirst( event.getID() );
        for ( ModifierKeyListener listener : pair.getSecond() ) {
                switch( event.getID() ) {
                case KeyEvent.KEY_PRESSED:
                    listener.keyPress( event );
                    break;
                case KeyEvent.KEY_RELEASED:
                    listener.keyRelease( event );
                    break;
                    default:
                        log.warning( String.format( "Unhandled key event %d", event.getID() ) );
                }
        }
    }

    private void registerKeyListener(){
        // The dispatcher is added on the event dispatch thread. From any other thread the
        // constructor blocks in invokeAndWait until that is done, and a failure there is only
        // logged, leaving the manager without events.
        if ( SwingUtilities.isEventDispatchThread() ) {
        	log.info( "registering on event dispatch thread" );
            KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            kfm.addKeyEventDispatcher( this );
        } else {
        	log.info( "call to register on event dispatch thread" );
        	try {
				SwingUtilities.invokeAndWait( new FocusCapture( this ) );
			} catch (Exception e) {
				log.warning( String.format( "Can't register key listener: %s", e.getMessage() ) );
			}
        }
    }

    /**
     * Runnable that invokeAndWait runs to add the dispatcher on the event dispatch thread.
     */
    class FocusCapture implements Runnable{
        KeyEventDispatcher dispatcher = null;

        public FocusCapture( KeyEventDispatcher dispatcher ) {
            this.dispatcher = dispatcher;
        }

        public void run(){
            KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            kfm.addKeyEventDispatcher( dispatcher );
        }
    }

    /**
     * Checks the status of ALT, SHIFT and CTRL keys.
     * If the pressed key is one of them, then the default status is set,
     * else, nothing happens.
     * @param e
     */
    protected void setDefaultStatus( KeyEvent e ){
        // Only the three modifier keys change a flag: it becomes true on KEY_PRESSED and false on
        // KEY_RELEASED.
        if ( e.getKeyCode() == KeyEvent.VK_SHIFT ) {
            shiftDown = e.getID() == KeyEvent.KEY_PRESSED;
        }
        else if ( e.getKeyCode() == KeyEvent.VK_CONTROL ) {
            ctrlDown = e.getID() == KeyEvent.KEY_PRESSED;
        }
        else if ( e.getKeyCode() == KeyEvent.VK_ALT ) {
            altDown = e.getID() == KeyEvent.KEY_PRESSED;
        }
    }

    /**
     * @return Returns the shiftDown.
     */
    public boolean isShiftDown() {
        return shiftDown;
    }
    /**
     * @return Returns the ctrlDown.
     */
    public boolean isCtrlDown() {
        return ctrlDown;
    }
    /**
     * @return Returns the altDown.
     */
    public boolean isAltDown() {
        return altDown;
    }
    public void releaseAlt(){
    	// Clears only this flag, not the state recorded in the map; the next Alt press or release
    	// sets it again.
    	altDown = false;
    }
}
