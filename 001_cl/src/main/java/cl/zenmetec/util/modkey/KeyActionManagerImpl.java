/*
 * Maps key codes to lists of Swing actions and fires every listed action when the shared
 * modifier-key manager reports that key pressed. The first action registered for a key subscribes
 * this object to that key, and removing the last action unsubscribes it. As a result, the manager
 * only reports keys that have actions. Key releases are ignored.
 */
package cl.zenmetec.util.modkey;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import javax.swing.Action;

public class KeyActionManagerImpl implements KeyActionManager, ModifierKeyManager.ModifierKeyListener {

    static final Logger log = Logger.getLogger( KeyActionManagerImpl.class.getName() );

    /**
     * Keys without actions are absent from the map, and the lists are changed only while holding
     * the map's monitor.
     */
    final Map<Integer,List<Action>> map = new ConcurrentHashMap<>(); 

    @Override
    public void registerAction(int keyCode, Action action) {
	log.info( String.format( "registering '%s' to action %s", KeyEvent.getKeyText( keyCode ), action ) );
	boolean needKeyregister = false;

	synchronized( map ){
	    List<Action> list = map.get( keyCode );
	    if ( list == null ) {
		list = new LinkedList<>();
		map.put( keyCode, list );
		needKeyregister = true;
	    }
	    if ( ! list.contains( action ) ) {
		list.add( action );
	    }
	}
	// Subscribing happens outside the lock and only for a key that had no list before; an action
	// already in the list is not added twice.
	if ( needKeyregister ) {
	    log.info( String.format( "subscribing to '%s'", KeyEvent.getKeyText( keyCode ) ) );
	    ModifierKeyFactory.getModifierKeyManager().registerListener( keyCode, this );
	}
    }

    @Override
    public void unregisterAction(int keyCode, Action action) {
	log.info( String.format( "unregistering '%s' to action %s", KeyEvent.getKeyText( keyCode ), action ) );
	boolean needKeyUnregister = false;

	synchronized( map ){
	    List<Action> list = map.get( keyCode );
	    if ( list != null ) {
		list.remove( action );
		needKeyUnregister = list.size() == 0;
		if ( needKeyUnregister ) {
		    map.remove( keyCode );
		}
	    }
	}
	if ( needKeyUnregister )  {
	    log.info( String.format( "unsubscribing to '%s'", KeyEvent.getKeyText( keyCode ) ) );
	    ModifierKeyFactory.getModifierKeyManager().unregisterListener( keyCode, this );
	}
    }

    @SuppressWarnings("unused")
    @Override
    public void keyPress( KeyEvent event ){
	// Checked before logging and locking, so keys with no registered actions return at once.
	if ( ! map.containsKey( event.getKeyCode() ) ) {
	    return;
	}

	log.info( String.format( "detected key '%s'", KeyEvent.getKeyText( event.getKeyCode() ) ) );

	synchronized( map ){
	    List<Action> list = map.get( event.getKeyCode() );

	    for ( Action action : list ) {
		try {
		    // The ActionEvent carries the key code as its id and has no command string; a failing
		    // action is logged, and the remaining actions still run.
		    action.actionPerformed( new ActionEvent( event.getSource(), event.getKeyCode(), null, event.getWhen(), event.getModifiers() ) );
		}
		catch ( Exception e ) {
		    log.warning( String.format( "action %s failed: %s", action, e ) );
		    continue;
		}
	    }
	}
    }

    @Override
    public void keyRelease(KeyEvent e) {
    }

}
