package de.syberix.spheon.jsoap.encoding;

import de.syberix.spheon.jsoap.util.Util;

/**
 * Java Quoted Printable Encoding/Decoding
 */

public class quotedPrintable {

  /**
   * Wandelt beliebige Bytes in einen Quoted-Printable-String.
   * Unsichere Bytes werden als "=XX" dargestellt, Zeilen werden
   * mit einem weichen Umbruch "=\r\n" umbrochen, und Leerzeichen
   * oder Tabulatoren am Zeilenende werden codiert.
   *
   * @param b input-Daten
   * @return codierte Daten
   */
  public static final String encode(byte[] b) {
    if (b == null) {
      return "";
    }
    char[] map = {
      '0', '1', '2', '3', '4', '5', '6', '7',
      '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };
    StringBuffer sb = new StringBuffer();
    byte[] nl = System.getProperty("line.separator", "\n").getBytes();
    int line = 0;
    for (int i = 0; i < b.length; i++) {
      // The break is checked before each byte is written. A line can therefore reach 72 + 3 = 75
      // characters, followed by "=". No soft break goes right before a line break.
      if (line > 72 && !((b[i] == nl[0]) && match(b, i, nl))) {
        sb.append("=\r\n");
        line = 0;
      }
      // Only the first separator byte is compared here; match checks the rest.
      if ((b[i] == nl[0]) && match(b, i, nl)) {
        // Spaces and tabs are written as single characters, so the last character can be replaced
        // with "=" plus the hex code. For example, "a \n" becomes "a=20\r\n".
        if (i > 0 && b[i - 1] == 32) {
          sb.setCharAt(sb.length() - 1, '=');
          sb.append("20");
        }
        if (i > 0 && b[i - 1] == 9) {
          sb.setCharAt(sb.length() - 1, '=');
          sb.append("09");
        }
        // Line breaks are always written as CRLF, whatever the system separator is.
        sb.append("\r\n");
        line = 0;
        i += nl.length - 1;
      } else {
        if (IsUnsafeByte(b[i])) {
          sb.append("=" + map[(b[i] & 0xF0) >>> 4] + map[b[i] & 0x0F]);
          line += 3;
        } else {
          sb.append((char) b[i]);
          line++;
        }
      }
    }
    return sb.toString();
  }

  private static final boolean match(byte[] in, int start, byte[] nl) {
    // This returns false when the separator would run past the end of the input.
    if (in.length < start + nl.length) {
      return false;
    }
    for (int i = 1; i < nl.length; i++) {
      if (in[start + i] != nl[i]) {
        return false;
      }
    }
    return true;
  }

  /**
   * Bestimmt "Gefährlichkeit" des Bytes
   * @param b byte in Frage
   * @return wahr wenn byte "gefährlich"
   */
  private static final boolean IsUnsafeByte(byte b) {
    if (b == 9) {return false;} // Tabulator
    // Bytes above 127 are negative in Java, so they are caught here and not by the next test.
    if (b < 32) {return true;}
    if (b > 126) {return true;}
    if (b == 61) {return true;} // =
    if (b == 33) {return true;}
    if (b == 34) {return true;}
    if (b == 35) {return true;}
    if (b == 36) {return true;}
    if (b == 91) {return true;}
    if (b == 92) {return true;}
    if (b == 93) {return true;}
    if (b == 94) {return true;}
    if (b == 96) {return true;}
    if (b == 123) {return true;}
    if (b == 124) {return true;}
    if (b == 125) {return true;}
    if (b == 126) {return true;}
    return false;
  }

  /**
   * Wandelt einen Quoted-Printable-String zurück in byte[].
   * Zeilenumbrüche werden durch den System-Zeilentrenner ersetzt,
   * Leerzeichen und Tabulatoren am Zeilenende verworfen und
   * weiche Umbrüche entfernt. Ungültige Codes werden unverändert übernommen.
   *
   * @param s codierte Daten
   * @return decodierte Daten
   */
  public static final byte[] decode(String s) {
    if (s == null) {
      return new byte[0];
    }
    byte[] in = s.getBytes();
    int n = in.length;
    // The buffer is grown by 128 whenever there is no longer room for a line separator.
    byte[] out = new byte[(int) (1.1 * n)]; //probably more than enough
    byte[] nl = System.getProperty("line.separator", "\n").getBytes();
    int iidx = 0;
    int oidx = 0;
    int last = 0;
    while (iidx < n) {
      switch (in[iidx]) {
        case (byte) '\r':
        case (byte) '\n':
          //ignore (printable) whitespace plus CRLF
          iidx++;
          // CR, LF and CRLF each count as one line break, and each becomes the system separator.
          if ((iidx != n) &&
              (in[iidx - 1] == '\r') && (in[iidx] == '\n')) { //CR && LF = CRLF
            iidx++;
          }
          for (int i = 0; i < nl.length; i++) {
            // The separator is written at last, which overwrites everything after the last literal
            // character that is not a space or tab. On a "\n" system, "ab  \r\nc" gives "ab\nc".
            out[last++] = nl[i]; //append the line separator
          }
          oidx = last; //discard trailing whitespace
          break;
        case (byte) '=': //found escape character
          iidx++;
          // A "=" at the very end is kept as it is. A "=" followed by just one character other
          // than a line feed keeps both characters.
          if (iidx == n) {
            out[oidx++] = in[iidx - 1]; //invalid codestring, but return what we have
            break;
          } else if (iidx + 1 == n && in[iidx] != '\n') {
            out[oidx++] = '=';
            out[oidx++] = in[iidx++];
            break;
          }
          // "=" followed by CR, LF or CRLF is a soft break and produces no output.
          if ((in[iidx] == 0xA) || (in[iidx] == 0xD)) { //soft line break
            iidx++;
            if ((in[iidx - 1] == '\r') && (in[iidx] == '\n')) {
              iidx++; //CR && LF = CRLF
            }
            break;
          } else { //we got the hexadecimal code of a  character
            // Character.digit also accepts lowercase letters, so "=3d" and "=3D" both give 0x3D.
            // Codes that are not valid, such as "=G1", are copied unchanged.
            byte hi = (byte) Character.digit((char) in[iidx++], 16);
            byte lo = (byte) Character.digit((char) in[iidx++], 16);
            if ((hi < 0) || (lo < 0)) { //invalid codestring
              out[oidx++] = '=';
              out[oidx++] = in[iidx - 2];
              out[oidx++] = in[iidx - 1];
              break;
            } else {
              out[oidx++] = (byte) ((hi << 4) | lo);
              last = oidx;
              break;
            }
          }
        default: //found printable character
          //remember the position after the last non-whitespace character
          if ((in[iidx] != ' ') && (in[iidx] != '\t')) {
            last = oidx + 1;
          }
          out[oidx++] = in[iidx++];
      }
      if (oidx + nl.length >= out.length) {
        out = (byte[]) Util.resizeArray(out, out.getClass().getComponentType(),
                                        out.length + 128);
      }
    }
    byte[] result = new byte[oidx];
    System.arraycopy(out, 0, result, 0, oidx);
    return result;
  }

}
