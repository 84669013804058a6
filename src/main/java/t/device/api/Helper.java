package t.device.api;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public abstract class Helper {
    /**
     * True when a network interface that is up is a VPN tunnel (tun, ppp or pptp).
     */
    public static boolean isVpnUsed() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = ni.getName();
                if (ni.isUp() && (name.startsWith("tun") || name.startsWith("ppp") || name.startsWith("pptp"))) {
                    return true;
                }
            }
        } catch (SocketException | NullPointerException e) {
            return false;
        }
        return false;
    }
}
