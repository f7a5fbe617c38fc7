/*
 * Static helpers for a SOAP mapping layer: XML escaping, UTF-8 conversion, mapping Java classes to
 * and from type names (both "int[][]" notation and JVM names such as "[[I"), boolean parsing,
 * splitting qualified names, resizing arrays, and parsing MIME headers and multipart boundaries.
 * The methods share no state and need no call order. getTypeFromConfig and getTypeForConfig act as
 * inverses: "double[][]" yields double[][].class and back again. Class names are resolved through
 * SoapConfig.forName.
 */
package de.syberix.spheon.jsoap.util;

import de.syberix.spheon.jsoap.SoapConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.util.HashMap;

public class Util {

  // utility functions

  // escape forbidden chars
  public final static String normalize(String s) {
    // Escapes the five XML special characters. Input that already holds entities is escaped again,
    // e.g. "&lt;" becomes "&amp;lt;".
    if (s == null || s.length() == 0) {
      // Both null and empty input yield "", so the result is never null.
      return "";
    }
    StringBuffer str = new StringBuffer();
    int len = s.length();
    for (int i = 0; i < len; i++) {
      char ch = s.charAt(i);
      switch (ch) {
        case '<':
        str.append("&lt;");
        break;
        case '>':
        str.append("&gt;");
        break;
        case '&':
        str.append("&amp;");
        break;
        case '"':
        str.append("&quot;");
        break;
        case '\'':
        str.append("&apos;");
        break;
        default:
        str.append(ch);
      }
    }
    return str.toString();
  }

  // full stack trace output
  public final static String stackTrace(Throwable e) {
    StringWriter w = new StringWriter();
    // printStackTrace writes the trace and its cause chain into the StringWriter, whose buffer
    // becomes the result.
    e.printStackTrace(new PrintWriter(w));
    return w.toString();
  }

  // convert to bytes in UTF-8
  public final static byte[] toUTF8(String s) {
    try {
      return s.getBytes("UTF-8");
    } catch (Exception e) {
      // If the named charset lookup throws, the platform default encoding is used instead.
      return s.getBytes();
    }
  }

  // convert from bytes in UTF-8
  public final static String fromUTF8(byte[] b) {
    try {
      return new String(b, "UTF-8");
    } catch (Exception e) {
      return new String(b);
    }
  }

  public final static String fromUTF8(String s) {
    // The string is encoded with the platform default charset and then decoded as UTF-8. With an
    // ISO-8859-1 default, "Ã©" becomes bytes C3 A9 and so "é".
    return fromUTF8(s.getBytes());
  }

  // get the type of a multi dimensional array
  public final static Class baseType(SoapConfig config, Class c) {
    // Index 0 of an array class name is always '[', so scanning starts at 1; c must be an array
    // class, since the loop ends only when a case sets ret.
    int ppos = 1;
    Class ret = null;
    while (ret == null) {
      switch (c.getName().charAt(ppos)) {
        case '[':
        ppos++;
        break;
        case 'J':
        ret = Long.class;
        break;
        case 'I':
        ret = Integer.class;
        break;
        case 'F':
        ret = Float.class;
        break;
        case 'D':
        ret = Double.class;
        break;
        case 'S':
        ret = Short.class;
        break;
        case 'Z':
        ret = Boolean.class;
        break;
        case 'B':
        ret = Byte.class;
        break;
        case 'C':
        ret = Character.class;
        break;
        // For "[[Ljava.lang.String;", ppos reaches 2 at 'L', and substring(3, length-1) strips the
        // 'L' and the trailing ';'.
        case 'L':
        try {
          ret = config.forName(
            c.getName().substring(ppos + 1,
            c.getName().length() - 1));
        }
        catch (Exception e) {
          // An element class that cannot be resolved falls back to Object.
          ret = Object.class;
        }
        break;
      }
    }
    return ret;
  }

  // get the wrapper class for a primitive type

  public final static Class wrapper(Class p) {
    if (p == null) {
      return null;
    }
    if (!p.isPrimitive()) {
      return p;
    }
    if (p.equals(int.class)) {
      return Integer.class;
    }
    if (p.equals(long.class)) {
      return Long.class;
    }
    if (p.equals(double.class)) {
      return Double.class;
    }
    if (p.equals(byte.class)) {
      return Byte.class;
    }
    if (p.equals(char.class)) {
      return Character.class;
    }
    if (p.equals(float.class)) {
      return Float.class;
    }
    if (p.equals(short.class)) {
      return Short.class;
    }
    if (p.equals(boolean.class)) {
      return Boolean.class;
    }
    // Only void.class reaches this point, as it is the one primitive not listed above.
    return null;

  }

  // get the java type from the soap type using config
  public final static Class getTypeFromConfig(SoapConfig config, String c)
      throws Exception {
    String name = c;
    Class type = null;
    // Only the text before the first '[' names the element type; "int[][]" gives "int".
    int ppos = c.indexOf("[");
    if (ppos >= 0) {
      name = c.substring(0, ppos);
    }
    if (name.equals("byte")) {
      type = byte.class;
    }
    if (name.equals("char")) {
      type = char.class;
    }
    if (name.equals("double")) {
      type = double.class;
    }
    if (name.equals("float")) {
      type = float.class;
    }
    if (name.equals("int")) {
      type = int.class;
    }
    if (name.equals("long")) {
      type = long.class;
    }
    if (name.equals("short")) {
      type = short.class;
    }
    if (name.equals("boolean")) {
      type = boolean.class;
    }
    if (type == null) {
      type = config.forName(name);
    }
    if (ppos < 0) {
      return type;
    }
    // Every '[' is counted, so "int[][]" gives n = 2; the ']' characters are not checked.
    int n = 1;
    while ((ppos = c.indexOf("[", ppos + 1)) > -1) {
      n++;
    }
    int dim[] = new int[n];
    // A zero-length array with n dimensions is built only to obtain its class, e.g. int[0][0] for
    // int[][].class.
    return Array.newInstance(type, dim).getClass();
  }

  // get the soap type for a java type
  public final static String getTypeForConfig(SoapConfig config, Class c) {
    String typeName = null;

    // Non-array classes keep their plain name, so int.class gives "int".
    if (!c.isArray()) {
      return c.getName();
    }
    // When the loop ends, ppos equals the number of leading '[' characters, which is the
    // dimension; "[[D" gives ppos 2 and "double[][]".
    int ppos = 0;
    while (typeName == null) {
      switch (c.getName().charAt(ppos)) {
        case '[':
        ppos++;
        break;
        case 'J':
        typeName = "long";
        break;
        case 'I':
        typeName = "int";
        break;
        case 'F':
        typeName = "float";
        break;
        case 'D':
        typeName = "double";
        break;
        case 'S':
        typeName = "short";
        break;
        case 'Z':
        typeName = "boolean";
        break;
        case 'B':
        typeName = "byte";
        break;
        case 'C':
        typeName = "char";
        break;
        case 'L':
        try {
          typeName = c.getName().substring(ppos + 1, c.getName().length() - 1);
        }
        catch (Exception e) {
          typeName = "java.lang.Object";
        }
        break;
      }
    }
    for (int i = 0; i < ppos; i++) {
      typeName += "[]";
    }
    return typeName;
  }

  // get the dimension of an array
  public final static int arrayDepth(Class c) {
    int dim;
    // Counts the leading '[' characters of the JVM name, giving 0 for a non-array class.
    for (dim = 0; c.getName().charAt(dim) == '['; dim++) {
      ;
    }
    return dim;
  }

  // get the dimension of an array
  public final static int arrayDepth(String c) {
    int dim = 0;
    int ppos = 0;
    // Counts every '[' in the string wherever it appears; "int[][]" gives 2.
    while ((ppos = c.indexOf("[", ppos)) > -1) {
      dim++;
      ppos++;
    }
    return dim;
  }

  // get the boolean value from string
  public final static boolean boolStr(String s) {
    return boolStr(s, false);
  }

  public final static boolean boolStr(String s, boolean def) {
    if (s == null) {
      return def;
    }
    s = s.trim();
    if (s == null) {
      return def;
    }
    // After trimming, only "1", "0", "true" and "false" (in any case) are recognised; anything
    // else, such as "yes", gives def.
    if (s.equals("1")) {
      return true;
    }
    if (s.equals("0")) {
      return false;
    }
    if (s.equalsIgnoreCase("true")) {
      return true;
    }
    if (s.equalsIgnoreCase("false")) {
      return false;
    }
    return def;
  }

  // for getting prefix and local name
  public final static String getPrefix(String q) {
    int ppos;
    // The split is made at the first ':'; "soap:Body" gives prefix "soap" and local "Body".
    // Without a colon the prefix is "" and the local name is the whole string.
    if ((ppos = q.indexOf(":")) > -1) {
      return q.substring(0, ppos);
    }
    return "";
  }

  public final static String getLocal(String q) {
    int ppos;
    if ((ppos = q.indexOf(":")) > -1) {
      return q.substring(ppos + 1);
    }
    return q;
  }

  // for returning resized arrays
  public final static Object resizeArray(Object a, Class base, int num) {
    Object na = Array.newInstance(base, num);
    int len = Array.getLength(a);
    // At most min(len, num) elements are copied, so a shrinking resize truncates and a growing one
    // leaves default values at the end.
    System.arraycopy(a, 0, na, 0, (len < num ? len : num));
    return na;
  }

  // for reading mime headers
  public final static int readHeader(byte []buf, int cpos, int len, HashMap hm) {
    String header = null;
    int lpos = cpos;
    String value = null;
    if (hm == null) {
      hm = new HashMap();
    }
    while (cpos < len) {
      // Only the first colon on a line splits name from value, so values may themselves contain
      // colons. Names are stored lower-cased.
      if (buf[cpos] == ':' && header == null) {
        header = new String(buf, lpos, cpos - lpos).trim().toLowerCase();
        lpos = cpos + 1;
      }
      if (buf[cpos] == '\n' || buf[cpos] == '\r') {
        value = new String(buf, lpos, cpos - lpos).trim();
        // A CRLF pair is consumed as a single line end.
        if (cpos + 1 < len && buf[cpos] == '\r' && buf[cpos + 1] == '\n') {
          cpos++;
        }
        // A line with no colon, such as the blank line that ends a header block, stops parsing.
        if (header == null) {
          break;
        }
        // Angle brackets are stripped from the value, e.g. "<part1@x>" becomes "part1@x".
        if (value.startsWith("<")) {
          value = value.substring(1, value.length() - 1);
        }
        hm.put(header, value);
        value = null;
        header = null;
        lpos = cpos + 1;
      }
      cpos++;
    }
    // Returns the index just past the stopping line end. For "A: b\r\n\r\n" parsed from 0, the
    // header a=b is stored, the loop breaks at index 7, and 8 is returned. If the buffer runs out
    // first, len + 1 is returned.
    return cpos + 1;

  }

  // for reading boundary
  public final static String getBoundary(String ctype) {
    int ppos;
    String b;
    b = null;
    ppos = ctype.indexOf("boundary=");
    if (ppos > -1) {
      // Skips the 9 characters of "boundary=".
      ppos += 9;
      if (ctype.charAt(ppos) == '"') {
        ppos++;
        int o = ctype.indexOf('"', ppos);
        if (o > -1) {
          b = ctype.substring(ppos, o);
        }
        else {
          b = ctype.substring(ppos);
        }
      }
      else {
        // An unquoted boundary runs to the next ';' or to the end, without trimming. The result is
        // null when no "boundary=" is present.
        int o = ctype.indexOf(';', ppos);
        if (o > -1) {
          b = ctype.substring(ppos, o);
        }
        else {
          b = ctype.substring(ppos);
        }
      }
    }
    return b;
  }

    // Get version from the version.txt resource
    public final static String Version(Class cls)
    {
        String version = "unkown";
        // read the first line of the version resource
        try (BufferedReader br=new BufferedReader(new InputStreamReader(
                cls.getResourceAsStream("/" + "version.txt"))))
        {
            // Only the first line of /version.txt from the classpath root is used; an empty file
            // gives null. Any failure, including a missing resource, leaves the default.
            version=br.readLine();
        }
        catch (Exception e)
        {
            // no need to handle an exception here
        }

        return version;
    }
}
