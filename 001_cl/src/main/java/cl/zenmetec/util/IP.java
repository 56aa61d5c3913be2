package cl.zenmetec.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.logging.Logger;

public class IP {
    
    /**
     * Interface searched first before all others.
     */
    public static final String WELL_KNOWN_NETINTF = "eth0";
    
    /** 
     * Provide a way to resolve what host NetworkInterface / address to distribute. 
     * This has to be done for both ends (source and target).
     * @throws SocketException 
     */
    public static InetAddress resolveNetAddress(InetAddress address) throws SocketException {
        
        // A routable address is returned unchanged; otherwise, a local non-loopback address is
        // searched for.
        if (isNetValidAddress(address))
            return address;
        
        // Look up for address assigned to well known intf. 
        InetAddress result = null;
        result = resolveNetAddress(NetworkInterface.getByName(WELL_KNOWN_NETINTF));
        if (result == null) {
            // Look up for any other intf. 
            Enumeration<NetworkInterface> eni = NetworkInterface.getNetworkInterfaces();
            while (result == null && eni.hasMoreElements()) {
                NetworkInterface ni = eni.nextElement();
                result = resolveNetAddress(ni);
            }
            
        }
        
        // Null when no interface has a usable address.
        return result;
    }
    
    /** Seek for an valid address related to the argument network interface. */
    public static InetAddress resolveNetAddress(NetworkInterface netintf) {
        
        if (netintf == null) {
            return null;
        }
        
        InetAddress result = null;
        Enumeration<InetAddress> eia = netintf.getInetAddresses();
        while (result == null && eia.hasMoreElements()) {
            
            InetAddress ia = eia.nextElement();
            if (isNetValidAddress(ia)) {
                result = ia;
            }
            
        }
        
        return result;
    }
    
    /** Check for a valid InetAddress usable for network communications. */
    private static boolean isNetValidAddress(InetAddress addr) {
        
        // Excludes null, wildcard, link-local and loopback addresses.
        boolean invalid = addr == null ||
                addr.isAnyLocalAddress() ||
                addr.isLinkLocalAddress() ||
                addr.isLoopbackAddress();
            
        return !invalid;
        
    }
    
    /** We need to know if there exists an interface with the provided address assigned. Also the loopback address 
     * should be accepted always for resolution (in the case that the user has no network configured!).
     *  @see isLocalAddress(InetAddress address, NetworkInterface intf) 
     * */
    public static boolean isLocalAddress(InetAddress address) {
        
        // Loopback counts as local even if no interface lists it.
        if (address.isLoopbackAddress()) {
            return true;
        }
        
        boolean result = false;
        try {    
            // Checks the preferred interface first, then all interfaces.
            result = isLocalAddress(address, NetworkInterface.getByName(WELL_KNOWN_NETINTF));
            if (!result) {
                Enumeration<NetworkInterface> eni = NetworkInterface.getNetworkInterfaces();
                while (!result && eni.hasMoreElements()) {
                    result = isLocalAddress(address, eni.nextElement());
                }
            }
        }
        catch (SocketException e){ }
            
        return result;
    }
    
    /** We need to know if there exists an interface with the provided address assigned. */
    public static boolean isLocalAddress(InetAddress address, NetworkInterface ni) {
        
        if (ni == null) {
            return false;
        }
        
        boolean result = false;
        Enumeration<InetAddress> eip = ni.getInetAddresses();
        while (!result && eip.hasMoreElements()) {
            InetAddress ip = eip.nextElement();
            result = address.equals(ip);
        }
        
        return result;
    }
    
    private static Logger log = Logger.getLogger(IP.class.getName());
    
    public static String resolveHostAddress(InetAddress address) {

        String hostAddress = "0.0.0.0";
        try {
            hostAddress = resolveNetAddress(address).getHostAddress();            
        } 
        catch (Exception e) { 
            log.warning(String.format(
                    "[%s] Not able to resolve Machine IP: " + e.toString(), 
                    IP.class.getName()));            
        }

        return hostAddress;
    }
    
}
