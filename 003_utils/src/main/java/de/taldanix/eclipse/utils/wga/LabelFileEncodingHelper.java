package de.taldanix.eclipse.utils.wga;

/**
 * Writes keys and values the way label files (.properties, ISO-8859-1) store them.
 */
public class LabelFileEncodingHelper {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * Escapes a key or value for a label file: backslash, tab, line breaks, form feed and the
	 * characters = : # ! get a backslash, characters outside printable ASCII become \\uXXXX. A
	 * leading space is always escaped, other spaces only if escapeSpace is set (keys).
	 *
	 * @param text the key or value
	 * @param escapeSpace true for keys
	 * @return the escaped text
	 */
	public static String saveConvert(String text, boolean escapeSpace) {
		StringBuilder out = new StringBuilder(text.length() * 2);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case ' ':
				out.append(i == 0 || escapeSpace ? "\\ " : " ");
				break;
			case '\t':
				out.append("\\t");
				break;
			case '\n':
				out.append("\\n");
				break;
			case '\r':
				out.append("\\r");
				break;
			case '\f':
				out.append("\\f");
				break;
			case '\\':
			case '=':
			case ':':
			case '#':
			case '!':
				out.append('\\').append(c);
				break;
			default:
				if (c < 0x20 || c > 0x7e) {
					out.append("\\u").append(HEX[(c >> 12) & 0xF]).append(HEX[(c >> 8) & 0xF]).append(HEX[(c >> 4) & 0xF]).append(HEX[c & 0xF]);
				} else {
					out.append(c);
				}
			}
		}
		return out.toString();
	}
}
