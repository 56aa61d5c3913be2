/*
 * Loads classes while logging each requested name and each new package to standard output. For
 * names outside java., it reads the class file as a resource from its own class loader and defines
 * it itself. Classes it defines resolve their references through this loader, so those get tracked
 * too. Anything it cannot read falls back to the parent.
 */
package cl.zenmetec.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.SortedSet;
import java.util.TreeSet;

/** Generic class loader that tracks the requested Java classes */
public class TrackingClassLoader extends ClassLoader {

	private SortedSet<String> packages = null;

	public TrackingClassLoader(ClassLoader classLoader) {
		super(classLoader);
		packages = new TreeSet<String>();
	}

	protected static String getPackageName(String name) {
		String result = "";

		// For example, "a.b.C" gives "a.b", while a name without dots, such as "C", gives the
		// empty string.
		String[] tokens = name.split("\\.");
		if (tokens.length > 1) {
			// analyze the package
			StringBuffer sb = new StringBuffer();
			for (int n = 0; n < tokens.length - 1; n++) {
				if (n > 0) {
					sb.append('.');
				}
				sb.append(tokens[n]);
			}

			result = sb.toString();

		}

		return result;
	}

	@Override
	public synchronized Class<?> loadClass(String name) throws ClassNotFoundException {

		String packageName = getPackageName(name);
		// The sorted set keeps each package once, so each is printed only on its first request.
		if (!packages.contains(packageName)) {
			packages.add(packageName);
			System.out.printf("-loader- ++++ %s\n", packageName);
		}

		Class<?> result = findLoadedClass(name);

		System.out.printf("-loader- ==== %s...\n", name);

		// do not load java core, nor a class already loaded
		if (result == null && !name.startsWith("java.")) {
			result = getClass(name);
		}

		if (result == null) {
			// Reached for java. classes and for classes whose file could not be read; the parent
			// chain then decides.
			result = super.loadClass(name);
		}

		System.out.printf("-loader-      %s\n", name);

		return result;

	}

	@Override
	protected String findLibrary(String libname) {
		String result;
		System.out.printf("-loader- ---- %s...\n", libname);
		result = super.findLibrary(libname);
		System.out.printf("-loader-      %s\n", libname);
		return result;
	}

	private Class<?> getClass(String name) {

		Class<?> clazz = null;
		String file = name.replace('.', '/') + ".class";
		byte[] b = null;
		try {
			b = loadClassData(file);
			if (b != null) {
				clazz = defineClass(name, b, 0, b.length);
				resolveClass(clazz);
			}
			return clazz;
		}
		catch (IOException e) {
			System.out.printf("-loader- ~~~~ %s (%s)\n", name, file);
			return null;
		}
	}

	private byte[] loadClassData(String name) throws IOException {
		// loading the class file as resource
		byte[] buff = null;
		try {
			// If the resource is missing the stream is null, and the exception that follows is
			// caught below, so null is returned.
			InputStream stream = getClass().getClassLoader().getResourceAsStream(name);
			// read to the end, since available() need not report the full size
			buff = stream.readAllBytes();
			stream.close();
		} catch (Exception e) {
			System.out.printf("-loader- ~~~~ %s\n", name);
		}
		return buff;
	}

	public static void main(String[] args) throws Exception {
		TrackingClassLoader loader = new TrackingClassLoader(TrackingClassLoader.class.getClassLoader());
		Class<?> clazz = loader.loadClass(args[0]);
		clazz.newInstance();
	}
}
