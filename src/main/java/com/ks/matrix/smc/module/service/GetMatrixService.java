/*
 * Picks the protocol for a matrix type. "S-MIX-E" gets Protocol_EB90 and any other type, including
 * null, gets Protocol_55. Both receive the device's local IP.
 */
package com.ks.matrix.smc.module.service;

import android.content.Context;

import com.ks.matrix.smc.module.tool.GetIpFromAndroid;

public class GetMatrixService {

    public static AbstractMatrixService get(Context context, String type, String ip, int port){
        String ip_ = GetIpFromAndroid.get(context);
        return "S-MIX-E".equals(type) ? new Protocol_EB90(ip, port, ip_) : new Protocol_55(ip, port, ip_);
    }
}
