/*
 * Converts between big-endian byte arrays and int values.
 */
package com.ks.matrix.smc.module.tool;

public class MiniBaseConversion
{
  public static int bytesToInt(byte[] bytes)
  {
    int high = 0;
    int low = 0;
    // A 4-byte array is read as a full int; any other length uses only the first two bytes, so {1,
    // 2} gives 258 and a shorter array throws.
    if (bytes.length == 4)
    {
      high = (bytes[0] & 0xFF) << 24 | (
              bytes[1] & 0xFF) << 16 | (
              bytes[2] & 0xFF) << 8;
      low = bytes[3] & 0xFF;
    }
    else
    {
      high = (bytes[0] & 0xFF) << 8;
      low = bytes[1] & 0xFF;
    }
    return high | low;
  }

  public static byte[] intToBytes(int value, int length)
  {
    // Only length 4 is handled; other lengths return null.
    if (length == 4)
    {
      byte[] bytes = { (byte)(value >> 24 & 0xFF), (
              byte)(value >> 16 & 0xFF), (byte)(value >> 8 & 0xFF), (
              byte)(value & 0xFF) };

      return bytes;
    }return null;
  }
}
