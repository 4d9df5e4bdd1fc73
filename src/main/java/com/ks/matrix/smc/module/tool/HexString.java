/*
 * Converts between byte arrays and hexadecimal text: one direction prints and returns spaced,
 * 0x-prefixed pairs, and the other parses pairs of ASCII hex digits back into bytes through
 * uniteBytes.
 */
package com.ks.matrix.smc.module.tool;

public class HexString
{
  public static String bytesToHexString(byte[] b) {
    StringBuilder stringBuilder = new StringBuilder();
    StringBuilder stringBuilder1 = new StringBuilder();
    for (int i = 0; i < b.length; i++) {
      // Masking with 0xFF maps negative bytes to 0 to 255, and the padding below keeps two digits,
      // so 10 becomes 0A and -1 becomes FF.
      String str = Integer.toHexString(b[i] & 0xFF);
      if (str.length() == 1) {
        str = '0' + str;
      }
      str = str.toUpperCase();
      stringBuilder.append(" ").append(str);
      stringBuilder1.append(" 0x").append(str);
    }
    System.out.println(stringBuilder.toString());
    // For {10, -1} the returned string is " 0x0A 0xFF", leading space included.
    String s = stringBuilder1.toString();
    System.out.println(s);
    return s;
  }

  public static byte[] toBytes(String hex) {
    if (hex == null)
      return null;
    int length = hex.length();
    if (length == 1)
    {
      hex = '0' + hex;
      length = 2;
    }
    byte[] result = new byte[length / 2];
    byte[] chars = hex.getBytes();
    // Pairs are read left to right; an odd length above one leaves the last digit unused, and any
    // non-hex character makes Byte.decode throw.
    for (int j = 0; j < chars.length / 2; j++)
    {
      result[j] = uniteBytes(chars[j * 2], chars[j * 2 + 1]);
    }
    return result;
  }

  // Combines two ASCII hex digits into one byte (high nibble first).
  public static byte uniteBytes(byte bt1, byte bt2)
  {
    byte b = Byte.decode("0x" + 
            new String(new byte[] { bt1 }));
    // For '3' and 'F': 3 shifted left four is 0x30, and XOR with 0x0F gives 0x3F.
    b = (byte)(b << 4);
    b = (byte)(b ^ Byte.decode("0x" + 
            new String(new byte[] { bt2 })));
    return b;
  }
}
