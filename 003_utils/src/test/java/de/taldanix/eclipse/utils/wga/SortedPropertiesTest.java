/*
 * Checks, by assertions alone, that label keys and values escaped by saveConvert load back
 * unchanged through java.util.Properties, and that SortedProperties lists and stores its keys
 * sorted, with keys without a dot first and dotted keys grouped by their first segment.
 */
package de.taldanix.eclipse.utils.wga;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** Label files: escaping (LabelFileEncodingHelper) and the sorted, grouped store (SortedProperties). */
class SortedPropertiesTest {

	@Test
	void escapedKeysAndValuesReadBackAsWritten() throws Exception {
		// The key holds every character a properties key must escape (space, =, :, #, !,
		// backslash) plus a non-ASCII letter.
		String key = "a key=with:all#the!specials\\ and ü";
		String value = " leading space, tab\there, line\nbreak, € sign";
		assertEquals("a\\ key\\=with\\:all\\#the\\!specials\\\\\\ and\\ \\u00FC", LabelFileEncodingHelper.saveConvert(key, true));
		assertEquals("\\ leading space, tab\\there, line\\nbreak, \\u20AC sign", LabelFileEncodingHelper.saveConvert(value, false));
		Properties read = new Properties();
		read.load(new ByteArrayInputStream((LabelFileEncodingHelper.saveConvert(key, true) + "=" + LabelFileEncodingHelper.saveConvert(value, false)).getBytes(StandardCharsets.ISO_8859_1)));
		assertEquals(value, read.getProperty(key));
	}

	@Test
	void storeSortsKeysAndGroupsThemByFirstSegment() throws Exception {
		SortedProperties p = new SortedProperties();
		p.put("title", "Title");
		p.put("menu.open", "Öffnen");
		p.put("about", "About");
		p.put("button.ok", "OK");
		p.put("menu.close", "Close");
		// Keys without a dot come first, in alphabetical order, then the dotted keys sorted.
		List<Object> keys = Collections.list(p.keys());
		assertEquals(List.of("about", "title", "button.ok", "menu.close", "menu.open"), keys);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		p.store(out, "ignored");
		// Normalises the platform line separator so the expected text can use \n.
		String text = out.toString(StandardCharsets.ISO_8859_1).replace(System.lineSeparator(), "\n");
		assertTrue(text.startsWith("#"), text);
		// store writes a leading comment line but leaves out the comment passed in.
		assertFalse(text.contains("ignored"), text);
		assertTrue(text.endsWith("\nabout=About\ntitle=Title\n\nbutton.ok=OK\n\nmenu.close=Close\nmenu.open=\\u00D6ffnen\n"), text);
	}
}
