/*
 * Checks that a runtime's settings and WGA configuration survive being saved and read through a
 * second WGARuntime for the same project. A wgaconfig.xml of another version is rejected. A Tomcat
 * conf folder is filled from a template with only the given placeholders replaced. TomcatUtils
 * tells a newly added listener the server state at once.
 */
package de.taldanix.eclipse.wgadesigner.natures;

import static org.junit.jupiter.api.Assertions.*;

import de.taldanix.eclipse.utils.wga.FakeResources;
import de.taldanix.eclipse.wgadesigner.tomcat.TomcatServerStateListener;
import de.taldanix.eclipse.wgadesigner.tomcat.TomcatUtils;
import de.taldanix.wga.config.ContentStore;
import de.taldanix.wga.config.WGAConfiguration;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A runtime's configuration files, its Tomcat conf folder and the state its editor shows. */
class RuntimeConfigurationTest {

	@TempDir
	File dir;

	/**
	 * Each call makes a new WGARuntime bound to the project, so the second one has to read back
	 * what the first one saved.
	 */
	WGARuntime runtime(IProject project) {
		WGARuntime runtime = new WGARuntime();
		runtime.setProject(project);
		return runtime;
	}

	@Test
	void configurationsAreWrittenAndReadBack() throws Exception {
		FakeResources ws = new FakeResources(dir);
		ws.folder("/runtime1");
		IProject project = ws.project("runtime1");
		WGARuntime runtime = runtime(project);
		// Before anything is saved, false gives null.
		assertNull(runtime.retrieveWGAConfig(false));
		runtime.getConfiguration().setWgaDistribution("default");
		runtime.flushConfig();
		// With true a configuration is returned even though none was saved yet; the test uses it
		// without a null check.
		WGAConfiguration config = runtime.retrieveWGAConfig(true);
		ContentStore store = new ContentStore();
		store.setKey("shop");
		store.setDesign("shop");
		config.getContentStores().add(store);
		runtime.saveWGAConfig(config);

		WGARuntime again = runtime(project);
		assertEquals("default", again.getConfiguration().getWgaDistribution());
		assertEquals("shop", again.retrieveWGAConfig(false).getContentStores().get(0).getDesign());

		// Overwrites the file the runtime saved to with a root of version 2, which reading then
		// refuses.
		Files.writeString(new File(dir, "runtime1/wgaconfig.xml").toPath(), "<wgaconfiguration version=\"2\"/>");
		assertThrows(IncompatibleWGAConfigVersion.class, () -> again.retrieveWGAConfig(false));
	}

	@Test
	void confFolderIsFilledFromTheTemplate() throws Exception {
		File template = new File(dir, "template");
		template.mkdirs();
		Files.writeString(new File(template, "server.xml").toPath(), "<Server port=\"${shutdown}\"><Context docBase=\"${wga.deployment}\"/></Server>");
		TomcatUtils.getInstance().init(dir, template);
		File conf = new File(dir, "runtime1/catalina/conf");
		// Only shutdown is in the map, so ${shutdown} becomes 8005 and ${wga.deployment} stays
		// literal, as the expected text shows.
		TomcatUtils.getInstance().initConfDir(conf, Map.of("shutdown", 8005));
		assertEquals("<Server port=\"8005\"><Context docBase=\"${wga.deployment}\"/></Server>", Files.readString(new File(conf, "server.xml").toPath()));
	}

	@Test
	void aNewListenerIsToldTheStateAtOnce() {
		// -1 is a sentinel that no state can equal, so the assertion proves the listener was
		// called.
		int[] told = {-1};
		TomcatServerStateListener listener = state -> told[0] = state;
		TomcatUtils.getInstance().addListener(listener);
		// Removed right away, so the state must have been delivered during addListener itself. It
		// is STOPPED because no server was started.
		TomcatUtils.getInstance().removeListener(listener);
		assertEquals(TomcatServerStateListener.STATE_STOPPED, told[0]);
	}
}
