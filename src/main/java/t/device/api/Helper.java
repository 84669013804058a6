/*
 * Tells whether traffic may be going through a VPN by scanning the device's network interfaces for
 * one that is up and named like a tunnel; it keeps no state.
 */
package t.device.api;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

public abstract class Helper {
    /**
     * True when a network interface that is up is a VPN tunnel (tun, ppp or pptp).
     */
    public static boolean isVpnUsed() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces returns null when the device has no interfaces at all, which
            // counts as no VPN.
            if (interfaces == null) {
                return false;
            }
            for (NetworkInterface ni : Collections.list(interfaces)) {
                String name = ni.getName();
                if (ni.isUp() && (name.startsWith("tun") || name.startsWith("ppp") || name.startsWith("pptp"))) {
                    return true;
                }
            }
        } catch (SocketException e) {
            return false;
        }
        return false;
    }
}
