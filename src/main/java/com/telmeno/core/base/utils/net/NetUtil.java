/*
 * Scans the device's network interfaces to tell whether a tunnel-style interface is currently up.
 */
package com.telmeno.core.base.utils.net;

import java.net.NetworkInterface;
import java.util.Collections;

/** Network facts the SDK reports. */
public final class NetUtil {

    private NetUtil() {
    }

    /** True when a VPN interface (tun, ppp, pptp) is up. */
    public static boolean isVPN() {
        try {
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = face.getName();
                // A down interface is ignored even when its name matches, so tun0 while down gives
                // false; the first match ends the scan.
                if (face.isUp() && (name.startsWith("tun") || name.startsWith("ppp") || name.startsWith("pptp"))) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any failure while listing interfaces reports no VPN, including a null enumeration,
            // which makes Collections.list throw.
            return false;
        }
        return false;
    }
}
