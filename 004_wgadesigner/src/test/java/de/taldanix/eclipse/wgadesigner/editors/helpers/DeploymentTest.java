package de.taldanix.eclipse.wgadesigner.editors.helpers;

import static org.junit.jupiter.api.Assertions.*;

import de.taldanix.eclipse.utils.BeanMapPreferencesStore;
import de.taldanix.eclipse.wgadesigner.classpath.LibraryClasspathEntryInformation;
import de.taldanix.eclipse.wgadesigner.models.DesignTemplate;
import de.taldanix.eclipse.wgadesigner.models.DesignTemplateStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.vfs.VFS;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** W1-W6: a deployment made from a server war, and the stores the designer keeps its settings in. */
class DeploymentTest {

	@TempDir
	File dir;

	@Test
	void deploymentIsReadFromAWar() throws Exception {
		File war = new File(dir, "wga.war");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(war))) {
			for (String[] entry : new String[][] {{"WEB-INF/web.xml", "<web-app/>"}, {"WEB-INF/wgabuild.properties", "version=4.1.2\nbuild=123\n"}, {"WEB-INF/lib/wgapi.jar", ""}}) {
				zip.putNextEntry(new ZipEntry(entry[0]));
				zip.write(entry[1].getBytes());
				zip.closeEntry();
			}
		}
		// the version of the war, as the deployment manager reads it before it deploys
		try (InputStream in = VFS.getManager().resolveFile("zip:" + war.toURI() + "!/WEB-INF/wgabuild.properties").getURL().openStream()) {
			assertEquals("4.1.2 Build 123", WGADeployment.determineWGAVersion(in).toString());
		}
		WGADeployment deployment = new WGADeployment(new File(dir, "wgadeployments/default"));
		assertFalse(deployment.isDeployed());
		deployment.updateWGA(war, new NullProgressMonitor());
		assertTrue(deployment.isDeployed());
		assertTrue(new File(deployment.getDeployDir(), "WEB-INF/lib/wgapi.jar").isFile());
		assertEquals("4.1.2 Build 123", deployment.getWGAVersionString());
		File plugin = new File(dir, "x.wgaplugin");
		Files.write(plugin.toPath(), new byte[3]);
		deployment.addDefaultPlugin(plugin);
		assertTrue(new File(deployment.getDeployDir(), "WEB-INF/default-plugins/x.wgaplugin").isFile());
	}

	@Test
	void settingsStoresReadBackWhatTheyFlushed() throws Exception {
		File prefs = new File(dir, "prefs");
		BeanMapPreferencesStore<IPath, LibraryClasspathEntryInformation> store = new BeanMapPreferencesStore<IPath, LibraryClasspathEntryInformation>(new PreferenceStore(prefs.getPath()), "libraryClasspathEntryInformations", getClass().getClassLoader());
		store.load();
		LibraryClasspathEntryInformation info = new LibraryClasspathEntryInformation();
		info.setSourcePath(new Path("/WGAPublisher/JavaSource"));
		store.getBeans().put(new Path("/wga/WEB-INF/classes"), info);
		store.flush();
		PreferenceStore saved = new PreferenceStore(prefs.getPath());
		saved.load();
		BeanMapPreferencesStore<IPath, LibraryClasspathEntryInformation> read = new BeanMapPreferencesStore<IPath, LibraryClasspathEntryInformation>(saved, "libraryClasspathEntryInformations", getClass().getClassLoader());
		read.load();
		assertEquals(new Path("/WGAPublisher/JavaSource"), read.getBeans().get(new Path("/wga/WEB-INF/classes")).getSourcePath());

		DesignTemplateStore templates = new DesignTemplateStore();
		templates.addTemplate(new DesignTemplate("empty", "resources/templates/empty.zip"));
		assertEquals(1, DesignTemplateStore.fromXML(DesignTemplateStore.asXML(templates)).getTemplates().size());
	}
}
