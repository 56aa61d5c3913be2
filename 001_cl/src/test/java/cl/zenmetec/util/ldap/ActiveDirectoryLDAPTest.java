/*
 * Starts an in-memory directory on loopback port 636 once for the whole class and shuts it down
 * after the last test. The tests check two lookups. authenticate binds with a user name and
 * password, and getAttributes finds an account by name alone. Both return surname, given name and
 * mail in that order, or null when the account is unknown or the bind fails.
 */
package cl.zenmetec.util.ldap;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import stubs.ActiveDirectoryStandIn;

/**
 * Runs against the Active Directory stand-in, which the build points at through zenmetec.ldap.host,
 * trusting its certificate through javax.net.ssl.trustStore.
 */
class ActiveDirectoryLDAPTest {

	static InMemoryDirectoryServer directory;

	@BeforeAll
	static void start() throws Exception {
		// Checked before the listener starts, so a build that points the host elsewhere fails here
		// instead of binding against some other server.
		assertEquals("127.0.0.1", ActiveDirectoryLDAP.ZENMETEC_HOST);
		directory = ActiveDirectoryStandIn.start("127.0.0.1", 636);
	}

	@AfterAll
	static void stop() {
		directory.shutDown(true);
	}

	@Test
	void authenticateGivesSurnameNameAndMail() {
		assertArrayEquals(new String[] { "User", "Sample", "sample.user@directory.example" },
				ActiveDirectoryLDAP.authenticate("sample.user", "sample-password"));
	}

	@Test
	void wrongPasswordOrUnknownUserGiveNull() {
		assertNull(ActiveDirectoryLDAP.authenticate("sample.user", "wrong"));
		assertNull(ActiveDirectoryLDAP.authenticate("nobody", "sample-password"));
		assertNull(ActiveDirectoryLDAP.authenticate("sample.user", ""), "an empty password is no log-in");
	}

	@Test
	void queryAccountFindsAnotherUser() {
		assertArrayEquals(new String[] { "Rojas", "Ana", "ana.rojas@directory.example" },
				ActiveDirectoryLDAP.getAttributes("ana.rojas"));
		assertNull(ActiveDirectoryLDAP.getAttributes("nobody"));
	}
}
