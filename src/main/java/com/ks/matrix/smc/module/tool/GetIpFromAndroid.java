/*
 * Gives this device's own IPv4 address on Wi-Fi as dotted text, or null when it has none.
 */
package com.ks.matrix.smc.module.tool;

import android.content.Context;
import android.net.wifi.WifiManager;

public class GetIpFromAndroid {

    public static String get(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null || wifiManager.getConnectionInfo() == null) return null;
        // The address comes little-endian: its lowest byte is the first part of the dotted form.
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        return ip == 0 ? null : IpToNum.to(Integer.reverseBytes(ip));
    }
}
