// Stand-in for Active Directory on this machine: an in-memory LDAP directory (see the class comment).
package stubs;

import java.io.InputStream;
import java.net.InetAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.SimpleBindRequest;
import com.unboundid.ldif.LDIFReader;

/**
 * Stand-in for an Active Directory server, for this machine: an in-memory
 * directory over TLS (LDAPS) on 127.0.0.1:636 with the users of directory.ldif,
 * that takes the Active Directory way of binding as name@domain, and takes a
 * bind with no password as an anonymous one, as Active Directory does. Its
 * certificate is in directory.p12, which clients take as their trust store.
 */
public class ActiveDirectoryStandIn extends InMemoryOperationInterceptor {

	static final String BASE_DN = "DC=directory,DC=example";
	static final char[] KEY_STORE_PASSWORD = "stand-in".toCharArray();

	private InMemoryDirectoryServer server;

	/** Turns a bind named name@domain into the DN of the entry it names. */
	@Override
	public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
		final SimpleBindRequest bind = request.getRequest();
		final String name = bind.getBindDN();
		if (bind.getPassword().getValue().length == 0) {
			request.setRequest(new SimpleBindRequest());
			return;
		}
		final int at = name.indexOf('@');
		if (at < 0)
			return;
		// The text after @ is never checked when matching sAMAccountName, so user@anything binds
		// here, unlike Active Directory, which takes only UPN suffixes it knows.
		final SearchResultEntry entry = server.searchForEntry(BASE_DN, SearchScope.SUB, Filter.createORFilter(
				Filter.createEqualityFilter("userPrincipalName", name),
				Filter.createEqualityFilter("sAMAccountName", name.substring(0, at))));
		if (entry == null)
			throw new LDAPException(ResultCode.INVALID_CREDENTIALS, "No such user " + name);
		request.setRequest(new SimpleBindRequest(entry.getDN(), bind.getPassword().getValue()));
	}

	/**
	 * Starts the directory, listening on the given address and port.
	 *
	 * @return the running server, to shut down when done
	 */
	public static InMemoryDirectoryServer start(String address, int port) throws Exception {
		final ActiveDirectoryStandIn interceptor = new ActiveDirectoryStandIn();
		final InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE_DN);
		config.setSchema(null);
		final KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream store = ActiveDirectoryStandIn.class.getResourceAsStream("directory.p12")) {
			keys.load(store, KEY_STORE_PASSWORD);
		}
		final KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, KEY_STORE_PASSWORD);
		final SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPSConfig("ldaps", InetAddress.getByName(address), port,
				tls.getServerSocketFactory(), null));
		config.addInMemoryOperationInterceptor(interceptor);
		interceptor.server = new InMemoryDirectoryServer(config);
		try (InputStream ldif = ActiveDirectoryStandIn.class.getResourceAsStream("directory.ldif")) {
			interceptor.server.importFromLDIF(true, new LDIFReader(ldif));
		}
		interceptor.server.startListening();
		return interceptor.server;
	}

	public static void main(String[] args) throws Exception {
		start("127.0.0.1", 636);
		System.out.println("Active Directory stand-in listening on 127.0.0.1:636 (LDAPS), base " + BASE_DN);
	}
}
