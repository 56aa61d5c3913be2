/*
 * Looks up a directory user by account name over LDAPS and returns that user's surname, given name
 * and principal name. authenticate binds as the user with the given password, so a non-null result
 * also means the bind succeeded; getAttributes binds with a fixed query account instead. Both go
 * through retrieveAttributes, which escapes the name into a search filter, reads the first
 * matching entry and closes the connection. retrieveValue then pulls each value out of the
 * attribute's text form.
 */
package cl.zenmetec.util.ldap;

import java.util.Hashtable;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

public class ActiveDirectoryLDAP {

    static final Logger log = Logger.getLogger( ActiveDirectoryLDAP.class.getName() );
    
    static final String ZENMETEC_DOMAIN = "directory.example";
    static final String ZENMETEC_HOST = System.getProperty( "zenmetec.ldap.host", "203.0.113.24" );
    static final String ZENMETEC_DN = "DC=directory,DC=example";
    
    static final String ZENMETEC_QUERY_USER = "QUERY_USER_PLACEHOLDER";
    static final String ZENMETEC_QUERY_PW   = "QUERY_PASSWORD_PLACEHOLDER";

    public static String[] authenticate( String username, String password ){
	// a simple bind with no password is an unauthenticated one, which a directory may take
	if ( password == null || password.isEmpty() ) {
	    return null;
	}
	// The user name serves both as the bind principal, sent as name@domain, and as the searched
	// account name.
	String[] attributes = retrieveAttributes( username, username, password, ZENMETEC_DOMAIN, ZENMETEC_HOST, ZENMETEC_DN );
	return attributes;
    }
    public static String[] getAttributes( String username ){
	String[] attributes = retrieveAttributes( username, ZENMETEC_QUERY_USER, ZENMETEC_QUERY_PW, ZENMETEC_DOMAIN, ZENMETEC_HOST, ZENMETEC_DN );
	return attributes;
    }

    static String ATTRIBUTE_FOR_USER = "sAMAccountName";

    static final String ATTR_SURNAME = "sn";
    static final String ATTR_NAME = "givenName";
    static final String ATTR_MAIL = "userPrincipalName";
    /**
     * Returns {surname, givenName, userPrincipalName}, with each entry null if that attribute is
     * missing. Returns null as a whole when the bind fails, the search fails or no entry has
     * attributes; errors are logged, never thrown.
     */
    protected static String[] retrieveAttributes( String username, String queryUser, String queryPassword, String _domain, String host, String dn ){
	String[] returnedAtts = { ATTR_SURNAME, ATTR_NAME, ATTR_MAIL };
	// With username "a*b" the filter becomes (&(objectClass=user)(sAMAccountName=a\2ab)), so the
	// star is matched literally rather than as a wildcard.
	String searchFilter = new StringBuilder( "(&(objectClass=user)(" )
	    .append( ATTRIBUTE_FOR_USER )
	    .append( "=" )
	    .append( escapeFilterValue( username ) )
	    .append( "))" )
	    .toString();

	SearchControls searchCtls = new SearchControls();
	searchCtls.setReturningAttributes( returnedAtts );
	searchCtls.setSearchScope( SearchControls.SUBTREE_SCOPE );

	String searchBase = dn;

	Hashtable<String,String> environment = new Hashtable<String,String>();
	environment.put( Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory" );
	// over TLS, so the password of the simple bind is not readable on the network
	environment.put( Context.PROVIDER_URL, new StringBuilder( "ldaps://" )
		.append( host )
		.append( ":636" )
		.toString() );

	environment.put( Context.SECURITY_AUTHENTICATION, "simple" );
	environment.put( Context.SECURITY_PRINCIPAL, new StringBuilder( String.valueOf( queryUser ) )
		.append( "@" )
		.append( _domain )
		.toString() );
	// Hashtable rejects null values, so queryPassword must be non-null here; authenticate checks
	// this before calling.
	environment.put( Context.SECURITY_CREDENTIALS, queryPassword );

	LdapContext ctxGC = null;
	NamingEnumeration<SearchResult> answer = null;
	Attributes attrs = null;
	// The label lets the loop stop at the first entry that has attributes, and the finally block
	// still runs after the break.
	attempt_connection:
	try {
	    ctxGC = new InitialLdapContext( environment, null );
	    answer = ctxGC.search( searchBase, searchFilter, searchCtls );
	    while ( answer.hasMoreElements() ) {
		SearchResult sr = answer.next();
		attrs = sr.getAttributes();

		if ( attrs != null ) {
		    break attempt_connection;
		}
	    }
	}
	catch ( NamingException e ) {
	    // A rejected bind also ends up here, so a wrong password gives a null result.
	    log.warning( String.format( "Authentication error: %s", e.getMessage() ) );
	}
	finally {
	    // the connection stays open until both the enumeration and the context are closed
	    try {
		if ( answer != null ) {
		    answer.close();
		}
		if ( ctxGC != null ) {
		    ctxGC.close();
		}
	    }
	    catch ( NamingException e ) {
		log.warning( String.format( "Closing error: %s", e.getMessage() ) );
	    }
	}

	String[] result = null;
	if ( attrs != null ) {
	    result = new String[] {
		retrieveValue( attrs, ATTR_SURNAME ),
		retrieveValue( attrs, ATTR_NAME ),
		retrieveValue( attrs, ATTR_MAIL )
	    };
	}
	return result;
    }

    // escapes the characters with special meaning inside an LDAP search filter
    static String escapeFilterValue( String value ){
	// A null name stays null, and the caller's StringBuilder then appends the text "null" to the
	// filter.
	if ( value == null ) {
	    return null;
	}
	StringBuilder sb = new StringBuilder();
	// Each listed character becomes a backslash and two hex digits, so "(x)" turns into "\28x\29";
	// all other characters pass through unchanged.
	for ( char c : value.toCharArray() ) {
	    switch ( c ) {
	    case '\\':
		sb.append( "\\5c" );
		break;
	    case '*':
		sb.append( "\\2a" );
		break;
	    case '(':
		sb.append( "\\28" );
		break;
	    case ')':
		sb.append( "\\29" );
		break;
	    case '\0':
		sb.append( "\\00" );
		break;
	    default:
		sb.append( c );
	    }
	}
	return sb.toString();
    }

    static String retrieveValue( Attributes attrs, String id ){
	String result = null;
	Attribute attr = attrs.get( id );
	if ( attr != null ) {
	    // Only a text form that splits into exactly two parts at colons yields a value, the
	    // trimmed part after the colon; any other form gives null.
	    String[] attrc = attr.toString().split( ":" );
	    if ( attrc.length == 2 ) {
		result = attrc[1].trim();
	    }
	}
	return result;
    }

    public static void main( String[] args ) {
	String[] attrs = getAttributes( "sample.user" );
	System.out.printf( "surname: '%s', name: '%s', mail: '%s'", attrs[0], attrs[1], attrs[2] );
    }
}
