/*
 * Exercises WGADesignStructureHelper against FakeResources, which back workspace resources with
 * files under a JUnit temporary folder. Before each test, design() builds a project p whose design
 * folder holds syncinfo.xml, a TML module at tml/html/news/list.tml and two script folders. The
 * tests then check which folders count as design, media-key, TML, portlet and script locations.
 * They also check which module names and URLs are accepted, how label files are written, sorted
 * and read, and how portlets and the directAccess metadata appear on disk.
 */
package de.taldanix.eclipse.utils.wga;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The design folder structure rules, on resources backed by a temporary folder. */
class WGADesignStructureHelperTest {

	/**
	 * JUnit supplies a fresh directory for each test, so no files carry over between tests.
	 */
	@TempDir
	Path dir;

	/**
	 * Rebuilt in design() for every test, on top of the new temporary directory.
	 */
	FakeResources ws;

	/**
	 * The one TML module shared by the URL, direct-access and encoding checks.
	 */
	IFile module;

	@BeforeEach
	void design() throws Exception {
		ws = new FakeResources(dir.toFile());
		// The designEncoding declared here is what determineDesignEncoding returns at the end of
		// foldersOfADesign.
		ws.file("/p/design/syncinfo.xml", "<design><designEncoding>ISO-8859-1</designEncoding><versionCompliance>5.2</versionCompliance></design>".getBytes());
		module = ws.file("/p/design/tml/html/news/list.tml", "<h1/>".getBytes());
		ws.folder("/p/design/scripts/tmlscript/lib");
		ws.folder("/p/design/scripts/other");
	}

	@Test
	void foldersOfADesign() throws Exception {
		// Only the design folder counts, not the project that contains it.
		assertTrue(WGADesignStructureHelper.isDesignFolder(ws.folder("/p/design")));
		assertFalse(WGADesignStructureHelper.isDesignFolder(ws.project("p")));
		assertTrue(WGADesignStructureHelper.isWGADesignResource(module));
		assertFalse(WGADesignStructureHelper.isWGADesignResource(ws.folder("/p/other")));

		// A folder directly under tml, such as html, is a media-key container; the news folder one
		// level deeper is not.
		assertTrue(WGADesignStructureHelper.isMediaKeyContainer(ws.folder("/p/design/tml/html")));
		assertFalse(WGADesignStructureHelper.isMediaKeyContainer(ws.folder("/p/design/tml/html/news")));
		// TML files belong below a media-key folder, never directly in tml.
		assertTrue(WGADesignStructureHelper.isValidTMLLocation(ws.folder("/p/design/tml/html/news")));
		assertFalse(WGADesignStructureHelper.isValidTMLLocation(ws.folder("/p/design/tml")));
		assertTrue(WGADesignStructureHelper.isValidPortletLocation(ws.folder("/p/design/tml/html")));

		// A script folder's type is the name of its ancestor directly under scripts, so lib
		// inherits tmlscript, while a folder under other has no type.
		assertEquals("tmlscript", WGADesignStructureHelper.getScriptTypeOf(ws.folder("/p/design/scripts/tmlscript/lib")));
		assertTrue(WGADesignStructureHelper.isValidScriptLocation(ws.folder("/p/design/scripts/tmlscript")));
		assertNull(WGADesignStructureHelper.getScriptTypeOf(ws.folder("/p/design/scripts/other")));
		// The scripts folder itself is not a valid script location.
		assertFalse(WGADesignStructureHelper.isValidScriptLocation(ws.folder("/p/design/scripts")));

		assertEquals("ISO-8859-1", new WGADesignStructureHelper(module).determineDesignEncoding());
	}

	@Test
	void moduleNamesAndUrls() throws Exception {
		// Letters, digits, underscore, hyphen and dot are accepted; the empty name, a space, a
		// non-ASCII letter and a slash are refused.
		assertTrue(WGADesignStructureHelper.isValidModuleName("news_list-2.min"));
		for (String bad : new String[] {"", "two words", "grüße", "a/b"})
			assertFalse(WGADesignStructureHelper.isValidModuleName(bad), bad);
		// The URL joins the server base, the database key and the module's path below tml without
		// its extension: html/news/list.
		assertEquals("http://127.0.0.1:8080/db/html/news/list",
				WGADesignStructureHelper.generateHttpURL(new URL("http://127.0.0.1:8080/"), "db", module));
		// A .tml file lying directly in tml has no media-key folder, so no URL can be built for
		// it.
		assertThrows(IllegalArgumentException.class,
				() -> WGADesignStructureHelper.generateHttpURL(new URL("http://127.0.0.1/"), "db", ws.file("/p/design/tml/x.tml", new byte[0])));
	}

	@Test
	void labelsAreAddedSortedOrAppended() throws Exception {
		WGADesignStructureHelper helper = new WGADesignStructureHelper(ws.folder("/p/design"));
		// The label folder labels_de lies under the file container root, which is design/files, as
		// the path read below shows; createLabel creates the folder and the file.
		IFolder german = helper.getFileContainerRoot().getFolder(new org.eclipse.core.runtime.Path("labels_de"));
		IFile general = german.getFile(new org.eclipse.core.runtime.Path("general.properties"));
		helper.createLabel(general, "title", "Grüße");
		helper.createLabel(general, "about", "Über uns");
		assertEquals("title=Gr\\u00FC\\u00DFe\nabout=\\u00DCber uns\n", Files.readString(dir.resolve("p/design/files/labels_de/general.properties"), StandardCharsets.ISO_8859_1));
		assertEquals("Grüße", WGADesignStructureHelper.loadLabel(general).getProperty("title"));
		// The language comes from the labels_<language> folder name, here de.
		assertEquals(List.of("de"), List.copyOf(helper.getAvailableLabelLanguages()));
		assertEquals("de", helper.getDevelopmentLanguage());

		// Once sorting is on, the next createLabel rewrites the whole file in key order; endsWith
		// allows for a leading comment line such as SortedProperties.store writes.
		helper.setSortLabelFiles(true);
		helper.createLabel(general, "menu", "Menü");
		String sorted = Files.readString(dir.resolve("p/design/files/labels_de/general.properties"), StandardCharsets.ISO_8859_1);
		assertTrue(sorted.endsWith("about=\\u00DCber uns\nmenu=Men\\u00FC\ntitle=Gr\\u00FC\\u00DFe\n"), sorted);
	}

	@Test
	void portletsAndDirectAccess() throws Exception {
		IFolder html = ws.folder("/p/design/tml/html");
		// createPortlet makes a folder named box under html, returns its mode-view.tml and adds
		// one mode-<name>.tml for each extra mode given.
		IFile view = WGADesignStructureHelper.createPortlet(List.of("edit"), "box", html);
		assertEquals("/p/design/tml/html/box/mode-view.tml", view.getFullPath().toString());
		assertTrue(Files.exists(dir.resolve("p/design/tml/html/box/mode-edit.tml")));

		// Without a metadata file the module is not directly accessible.
		assertFalse(WGADesignStructureHelper.isDirectAccess(module));
		// The flag is read from a sibling file named <module>.metadata.xml in the Java properties
		// XML format.
		ws.file("/p/design/tml/html/news/list.metadata.xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">"
				+ "<properties><entry key=\"directAccess\">true</entry></properties>").getBytes());
		assertTrue(WGADesignStructureHelper.isDirectAccess(module));
	}
}
