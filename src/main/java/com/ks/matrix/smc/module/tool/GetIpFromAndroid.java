/*
 * Gives this device's own IPv4 address on Wi-Fi as dotted text, or null when it has none.
 */
package com.ks.matrix.smc.module.tool;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class GetIpFromAndroid {

    public static String get(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        if (info == null || info.getIpAddress() == 0) return null;
        // The address comes little-endian: its lowest byte is the first part of the dotted form.
        return IpToNum.to(Integer.reverseBytes(info.getIpAddress()));
    }
}
