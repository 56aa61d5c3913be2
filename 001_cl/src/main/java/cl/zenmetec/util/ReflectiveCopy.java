package cl.zenmetec.util;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class ReflectiveCopy {

	static Logger log = Logger.getLogger("ReflectiveCopy");

	public static void copy(Object source, Object target) {

		Map<String, Field> sourceMap = new HashMap<String, Field>();
		getFields(source.getClass(), sourceMap);

		Map<String, Field> targetMap = new HashMap<String, Field>();
		getFields(target.getClass(), targetMap);

		// Copies fields present by name on both objects with the same type name; a subclass field
		// hides a same-named superclass field because getFields puts superclass fields only when
		// the name is not already present.
		for (String name : sourceMap.keySet()) {

			if (targetMap.containsKey(name)) {

				// is the same type?
				if (!sourceMap.get(name).getType().getName().equals(targetMap.get(name).getType().getName()))
					continue;

				try {
					if (!sourceMap.get(name).isAccessible()) {
						log.fine(String.format("(need to turn field %s accesible in source)\n", name));
						sourceMap.get(name).setAccessible(true);
					}
					if (!targetMap.get(name).isAccessible()) {
						log.fine(String.format("(need to turn field %s accesible in target)\n", name));
						targetMap.get(name).setAccessible(true);
					}
					targetMap.get(name).set(target, sourceMap.get(name).get(source));
				}
				catch (IllegalArgumentException e) {
					log.info(String.format("can't assign field %s: %s\n", name, e.getMessage()));
				}
				catch (IllegalAccessException e) {
					log.info(String.format("can't assign field %s: %s\n", name, e.getMessage()));
				}

			}
		}
	}

	protected static void getFields(Class<?> clazz, Map<String, Field> map) {

		log.finer(String.format("extracting fields from %s...\n", clazz.getName()));
		for (Field f : clazz.getDeclaredFields()) {
			map.putIfAbsent(f.getName(), f);
		}

		if (clazz.getSuperclass() != null) {
			getFields(clazz.getSuperclass(), map);
		}
	}

}
