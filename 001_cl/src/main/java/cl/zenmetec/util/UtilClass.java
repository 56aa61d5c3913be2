package cl.zenmetec.util;

public class UtilClass {
	/**
	 * Check if heritage required exists for {@code o} object {@code  clazz} class, using recursive way
	 * @param o The object that is about to be verify
	 * @param clazz The class or interface to look for
	 * @return True if {@code o} object inherits from {@code clazz}, false otherwise
	 */
	public static boolean inheritObjectFromClass(Object o, 
			Class<?> clazz){

		// o must not be null, since its runtime class is what gets searched.
		return inheritFromClass(o.getClass(), clazz);
	}

	/**
	 * Matches by class name, not identity, and searches interfaces before the superclass chain.
	 * Recursion stops at Object, whose superclass is null.
	 */
	public static boolean inheritFromClass(Class<?> objectClazz, 
			Class<?> clazz){
		boolean result = false;

		if(!objectClazz.getName().equals(clazz.getName())){
			for (Class<?> intf : objectClazz.getInterfaces()){
				result = inheritFromClass(intf, clazz);
				if(result) break;
			}
			if(!result && objectClazz.getSuperclass() != null) result = inheritFromClass(objectClazz.getSuperclass(), clazz);
		}
		else
			result = true;


		return result;
	}

	@SuppressWarnings("unused")
	@Deprecated
	private static boolean checkInterfaceHierarchy(Class<?>[] interfaces, 
			Class<?> clazz){
		for (Class<?> parentInterface : interfaces) {
			Class<?> []  parentInterfaces = parentInterface.getInterfaces();

			//Check the parent interfaces recursively, then the interface itself
			if(checkInterfaceHierarchy(parentInterfaces, clazz) 
					|| parentInterface.equals(clazz)) return true;
		}
		return false;
	}
	private UtilClass(){

	}
}
