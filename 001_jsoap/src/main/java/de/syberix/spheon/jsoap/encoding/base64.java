package de.syberix.spheon.jsoap.encoding;

import java.util.Base64;

/**
 * Java Base64 Encoding/Decoding
 */
public class base64 {

  /**
   * Encodes the bytes in one line without line breaks.
   */
  public static final String encode(byte[] b) {
    return Base64.getEncoder().encodeToString(b);
  }

  /**
   * Decodes the text; line breaks and other characters outside the alphabet are skipped.
   */
  public static final byte[] decode(String s) {
    return Base64.getMimeDecoder().decode(s);
  }

}
