/*
 * Checks the form of user input.
 */
package com.ks.matrix.smc.module.tool;

import java.util.regex.Pattern;

public class Is {

    private static final Pattern IPV4 = Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

    /**
     * True for a dotted IPv4 address such as 192.168.0.80 or a mask such as 255.255.255.0.
     */
    public static boolean isIp(String text) {
        return text != null && IPV4.matcher(text).matches();
    }
}
