/*
 * Checks that the tracking loader defines application classes itself, once per name, while core
 * classes and unknown names go through normal loading.
 */
package cl.zenmetec.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TrackingClassLoaderTest {

	@Test
	void loadsEachClassOnceAndDelegatesTheCore() throws Exception {
		TrackingClassLoader loader = new TrackingClassLoader(getClass().getClassLoader());
		// The loader defines NumericUtils itself, giving a class distinct from the one the test
		// already uses; a second load returns that same class.
		Class<?> loaded = loader.loadClass("cl.zenmetec.util.NumericUtils");
		assertSame(loader, loaded.getClassLoader());
		assertNotSame(NumericUtils.class, loaded);
		assertSame(loaded, loader.loadClass("cl.zenmetec.util.NumericUtils"));
		assertSame(String.class, loader.loadClass("java.lang.String"));
		assertThrows(ClassNotFoundException.class, () -> loader.loadClass("no.such.Type"));
		// getPackageName drops the last dotted segment, giving the empty string for a name with no
		// dot.
		assertEquals("a.b", TrackingClassLoader.getPackageName("a.b.C"));
		assertEquals("", TrackingClassLoader.getPackageName("C"));
	}
}
