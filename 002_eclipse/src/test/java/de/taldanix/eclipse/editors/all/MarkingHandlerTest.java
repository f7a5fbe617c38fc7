/*
 * Tests marker creation on resources that FakeResources holds in a temporary directory. markers()
 * builds one TML file and gives InvalidEncodingMarkingHandler a proxy provider that reports the
 * given encoding. It then runs createMarkers on the given text and returns the file's markers as
 * attribute maps, read by "type", "charStart", "charEnd" and "lineNumber".
 */
package de.taldanix.eclipse.editors.all;

import static org.junit.jupiter.api.Assertions.*;

import de.taldanix.eclipse.editors.ResourceIDs;
import de.taldanix.eclipse.utils.wga.FakeResources;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.text.Document;
import org.eclipse.ui.editors.text.IStorageDocumentProvider;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Detection of the invalid character and invalid media key markers. */
class MarkingHandlerTest {

	@TempDir
	Path dir;

	static IDocumentProvider provider(String encoding) {
		// A dynamic proxy of both provider interfaces: getEncoding answers the given encoding, and
		// every other method answers null.
		return (IDocumentProvider) Proxy.newProxyInstance(MarkingHandlerTest.class.getClassLoader(),
				new Class<?>[] { IDocumentProvider.class, IStorageDocumentProvider.class },
				(p, m, a) -> m.getName().equals("getEncoding") ? encoding : null);
	}

	List<Map<String, Object>> markers(String encoding, String text) throws Exception {
		FakeResources ws = new FakeResources(dir.toFile());
		IFile file = ws.file("/p/design/tml/html/a.tml", new byte[0]);
		InvalidEncodingMarkingHandler handler = new InvalidEncodingMarkingHandler();
		handler.setDocumentProvider(provider(encoding));
		handler.createMarkers(file, new Document(text));
		return ws.markersOf(file);
	}

	@Test
	void charactersTheEncodingCannotHoldAreMarkedByRun() throws Exception {
		assertTrue(markers("ISO-8859-1", "Grüße\nüber").isEmpty());
		List<Map<String, Object>> marks = markers("ISO-8859-1", "a€b\n€€c");
		assertEquals(2, marks.size());
		assertEquals(ResourceIDs.MARKER_INVALID_CHARACTER, marks.get(0).get("type"));
		assertEquals(List.of(1, 2, 1), List.of(marks.get(0).get("charStart"), marks.get(0).get("charEnd"), marks.get(0).get("lineNumber")));
		assertEquals(List.of(4, 6, 2), List.of(marks.get(1).get("charStart"), marks.get(1).get("charEnd"), marks.get(1).get("lineNumber")));
		// bytes that were no UTF-8 when the file was read
		assertEquals(1, markers("UTF-8", "Gr\uFFFD\uFFFDe").size());
		assertTrue(markers("UTF-8", "Grüße €").isEmpty());
	}

	@Test
	void mediaKeysWithInvalidCharactersAreMarked() throws Exception {
		FakeResources ws = new FakeResources(dir.toFile());
		IFolder bad = ws.folder("/p/design/tml/bad key!");
		IFolder good = ws.folder("/p/design/tml/html");
		// Marking the same folder twice must still leave one marker, so a second run is expected
		// not to add to the first. "bad key!" holds a space and "!".
		new InvalidMediaKeyMarkingHandler().createMarkers(bad);
		new InvalidMediaKeyMarkingHandler().createMarkers(bad);
		new InvalidMediaKeyMarkingHandler().createMarkers(good);
		assertEquals(1, ws.markersOf(bad).size());
		assertTrue(ws.markersOf(good).isEmpty());
	}

	@Test
	void onlyPropertiesFilesBelowTheFileContainersAreValidated() throws Exception {
		FakeResources ws = new FakeResources(dir.toFile());
		ws.file("/p/design/syncinfo.xml", "<syncinfo/>".getBytes());
		// A file below files/ without the .properties extension is expected not to be validated.
		assertFalse(WGADesignResourceValidator.shouldBeValidated(ws.file("/p/design/files/docs/README", new byte[0])));
	}
}
