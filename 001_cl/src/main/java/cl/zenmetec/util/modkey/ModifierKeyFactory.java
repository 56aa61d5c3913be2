/*
 * Hands out one ModifierKeyManagerImpl, built on first request; building it hooks into keyboard
 * focus handling.
 */
package cl.zenmetec.util.modkey;

public class ModifierKeyFactory {

    static class InstanceClass{
	static final ModifierKeyManager instance;
	static {
	    instance = new ModifierKeyManagerImpl();
	}
    }

    public static ModifierKeyManager getModifierKeyManager(){
	return InstanceClass.instance;
    }

    private ModifierKeyFactory(){
    }
}
