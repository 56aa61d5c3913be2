/*
 * Checks local address lookup and single-instance registration on a TCP port. A second
 * registration on the same port fails and hands its arguments to the first instance's handler.
 */
package cl.zenmetec.util;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class NetworkTest {

	@Test
	void resolvesALocalNonLoopbackAddress() throws Exception {
		// With null, the lookup picks an address of this machine that is not loopback, and the
		// host-address form must agree with it.
		InetAddress resolved = IP.resolveNetAddress((InetAddress) null);
		assertNotNull(resolved, "this machine has a network interface");
		assertFalse(resolved.isLoopbackAddress());
		assertTrue(IP.isLocalAddress(resolved));
		assertEquals(resolved.getHostAddress(), IP.resolveHostAddress(null));
		// An address passed in comes back as the very same object.
		assertSame(resolved, IP.resolveNetAddress(resolved));
		assertTrue(IP.isLocalAddress(InetAddress.getLoopbackAddress()));
		assertFalse(IP.isLocalAddress(InetAddress.getByName("192.0.2.1")));
	}

	@Test
	void secondInstancePassesItsArgumentsToTheFirst() throws Exception {
		int port;
		// Binding port 0 and closing at once gives a port that was free a moment ago.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		BlockingQueue<String[]> received = new LinkedBlockingQueue<String[]>();
		assertTrue(ApplicationSingleInstance.registerSingleInstance(port, new String[] { "first" }, received::add));
		try {
			// A plain connection that sends nothing comes first; only the arguments of the later
			// registration are expected on the queue.
			new Socket(InetAddress.getLoopbackAddress(), port).close();
			// The second registration returns false, and its arguments must reach the first
			// instance's handler, received::add here.
			assertFalse(ApplicationSingleInstance.registerSingleInstance(port, new String[] { "open", "file.txt" }, null));
			assertArrayEquals(new String[] { "open", "file.txt" }, received.poll(5, TimeUnit.SECONDS));
		} finally {
			// Unregistering in finally frees the port even when an assertion fails.
			ApplicationSingleInstance.unregisterSingleInstance();
		}
	}
}
