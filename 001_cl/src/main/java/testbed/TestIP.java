/*
 * Prints the host address of whatever IP.resolveNetAddress returns for a null InetAddress.
 */
package testbed;

import cl.zenmetec.util.IP;

import java.net.InetAddress;
import java.net.SocketException;

public class TestIP
{
	public static void main(String[] args) throws SocketException
	{
		System.out.printf("my IP is %s",IP.resolveNetAddress((InetAddress) null).getHostAddress());
	}
}
