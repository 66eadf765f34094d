/*
 * Computes MD5 digests and renders them as uppercase hexadecimal, two characters per byte, for a
 * string or for a file read in 1 KB chunks. Both paths share the HEX_DIGITS table: md5 does its
 * own nibble lookup, while md5File goes through toHex.
 */
package com.branoro.mall.util2;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * md5加密工具
 */
public class Md5Utils {

  private static final char[] HEX_DIGITS =
      { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

  public static String md5(String s) throws NoSuchAlgorithmException {
    // getBytes without a charset uses the platform default encoding, so the digest of non-ASCII
    // text depends on it.
    byte[] bytes = s.getBytes();
    MessageDigest digest = MessageDigest.getInstance("MD5");
    digest.update(bytes);

    byte[] bytes2 = digest.digest();
    char[] str = new char[bytes2.length << 1];
    for (int i = 0, k = 0, length = bytes2.length; i < length; i++) {
      byte byte0 = bytes2[i];
      // >>> binds tighter than &, so a negative byte widens to a negative int and the mask keeps
      // only the high nibble. Byte 0xAB gives indexes 10 and 11, which print as "AB".
      str[k++] = HEX_DIGITS[byte0 >>> 4 & 0xf];
      str[k++] = HEX_DIGITS[byte0 & 0xf];
    }
    return new String(str);
  }

  public static String toHex(byte[] data) {
    final StringBuilder hexString = new StringBuilder(data.length * 2);
    for (int i = 0; i < data.length; i++) {
      // Masking before shifting gives the same high nibble as the form used in md5.
      hexString.append(HEX_DIGITS[(data[i] & 0xf0) >>> 4]);
      hexString.append(HEX_DIGITS[(data[i] & 0x0f)]);
    }
    return hexString.toString();
  }

  /**
   * Returns null when the file can't be opened or read; the exception is only printed.
   */
  public static String md5File(String filename) {
    String result = null;

    byte[] buffer = new byte[1024];
    try (InputStream fis = new FileInputStream(filename)) {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      int read;
      while ((read = fis.read(buffer)) > 0) {
        digest.update(buffer, 0, read);
      }
      fis.close();

      byte[] md5bytes = digest.digest();
      result = toHex(md5bytes);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }
}
