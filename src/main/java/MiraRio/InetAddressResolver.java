package MiraRio;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Resolves a host name or a literal address.
 */
class InetAddressResolver {
    /** The host's first address, or its first IPv4 address when preferIpv4 is set and it has one. */
    static InetAddress resolve(String host, boolean preferIpv4) throws UnknownHostException {
        InetAddress[] all = InetAddress.getAllByName(host);
        for (int i = 0; preferIpv4 && i < all.length; i++) {
            if (all[i] instanceof Inet4Address) {
                return all[i];
            }
        }
        return all[0];
    }
}
