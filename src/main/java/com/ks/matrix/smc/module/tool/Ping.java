/*
 * Tests whether a host answers, either through InetAddress.isReachable with a one-second limit or
 * by running the device's ping binary.
 */
package com.ks.matrix.smc.module.tool;

import java.io.IOException;
import java.net.InetAddress;

public class Ping
{
  private static final int TIME_OUT = 1000;

  public static boolean ping(String host)
  {
    try {
      return InetAddress.getByName(host).isReachable(TIME_OUT);
    } catch (IOException e) {
      e.printStackTrace();
    }return false;
  }

  public static boolean isReachable(String host)
  {
    try
    {
      // Six probes are sent and the call blocks until the process ends; exit code 0 counts as
      // reachable, and any IO or interrupt error gives false.
      Process process = Runtime.getRuntime().exec(new String[] { "/system/bin/ping", "-c", "6", String.valueOf(host) });

      return process.waitFor() == 0;
    } catch (IOException | InterruptedException e) {
      e.printStackTrace();
    }
    return false;
  }
}
