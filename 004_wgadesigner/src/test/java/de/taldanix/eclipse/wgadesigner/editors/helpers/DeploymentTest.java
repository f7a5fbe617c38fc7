/*
 * Builds a minimal war in a temporary folder and checks the deployment path. First the version is
 * read from the war through a Commons VFS zip URL. Then the war is deployed into
 * wgadeployments/default and a default plug-in is added. A second test round-trips a design
 * template store through its XML.
 */
package de.taldanix.eclipse.wgadesigner.editors.helpers;

import static org.junit.jupiter.api.Assertions.*;

import de.taldanix.eclipse.wgadesigner.models.DesignTemplate;
import de.taldanix.eclipse.wgadesigner.models.DesignTemplateStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.vfs.VFS;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A deployment made from a server war, and the XML of the design template store. */
class DeploymentTest {

	@TempDir
	File dir;

	@Test
	void deploymentIsReadFromAWar() throws Exception {
		File war = new File(dir, "wga.war");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(war))) {
			// wgabuild.properties carries the version and build read below. The empty wgapi.jar
			// only has to show up in the deploy folder, which proves the war was unpacked.
			for (String[] entry : new String[][] {{"WEB-INF/web.xml", "<web-app/>"}, {"WEB-INF/wgabuild.properties", "version=4.1.2\nbuild=123\n"}, {"WEB-INF/lib/wgapi.jar", ""}}) {
				zip.putNextEntry(new ZipEntry(entry[0]));
				zip.write(entry[1].getBytes());
				zip.closeEntry();
			}
		}
		// the version of the war, as the deployment manager reads it before it deploys
		try (InputStream in = VFS.getManager().resolveFile("zip:" + war.toURI() + "!/WEB-INF/wgabuild.properties").getURL().openStream()) {
			// The properties version=4.1.2 and build=123 combine into "4.1.2 Build 123".
			assertEquals("4.1.2 Build 123", WGADeployment.determineWGAVersion(in).toString());
		}
		WGADeployment deployment = new WGADeployment(new File(dir, "wgadeployments/default"));
		// A deployment folder that was never filled counts as not deployed.
		assertFalse(deployment.isDeployed());
		deployment.updateWGA(war, new NullProgressMonitor());
		assertTrue(deployment.isDeployed());
		assertTrue(new File(deployment.getDeployDir(), "WEB-INF/lib/wgapi.jar").isFile());
		File plugin = new File(dir, "x.wgaplugin");
		// Three zero bytes. Only the copied file's presence is checked, not its content.
		Files.write(plugin.toPath(), new byte[3]);
		deployment.addDefaultPlugin(plugin);
		// The plug-in lands under WEB-INF/default-plugins with its file name kept.
		assertTrue(new File(deployment.getDeployDir(), "WEB-INF/default-plugins/x.wgaplugin").isFile());
	}

	@Test
	void designTemplatesAreReadBackFromTheirXML() throws Exception {
		DesignTemplateStore templates = new DesignTemplateStore();
		templates.addTemplate(new DesignTemplate("empty", "resources/templates/empty.zip"));
		// Only the template count survives the check; the name and path are not compared.
		assertEquals(1, DesignTemplateStore.fromXML(DesignTemplateStore.asXML(templates)).getTemplates().size());
	}
}
