/*
 * Formats the low 32 bits as a dotted quad; 3232235777 gives 192.168.1.1.
 */
package com.ks.matrix.smc.module.tool;

public class IpToNum
{
  public static String to(long ip)
  {
    return (ip >> 24 & 0xFF) + "." + 
            (ip >> 16 & 0xFF) + "." + (
            ip >> 8 & 0xFF) + "." + (
            ip & 0xFF);
  }
}
