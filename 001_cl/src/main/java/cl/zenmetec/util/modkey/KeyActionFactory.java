/*
 * Lazily builds one shared KeyActionManagerImpl through a holder class, on the first getInstance
 * call.
 */
package cl.zenmetec.util.modkey;

public class KeyActionFactory {

    static class InstanceClass{
	static final KeyActionManager instance = new KeyActionManagerImpl();
    }

    public static KeyActionManager getInstance(){
	return InstanceClass.instance;
    }

    private KeyActionFactory(){
    }
}
