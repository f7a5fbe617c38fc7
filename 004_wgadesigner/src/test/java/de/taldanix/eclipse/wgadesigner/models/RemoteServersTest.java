/*
 * Starts an embedded Tomcat on the loopback address with CoreServicesServlet, whose admin
 * credentials come from the admin.properties written into the webapp folder. Logging in with the
 * right password yields a session. A wrong password or a port with no server makes connectToServer
 * throw.
 */
package de.taldanix.eclipse.wgadesigner.models;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.wgaserver.CoreServicesServlet;

/** Remote servers log in at the server (the stand-in server's core services). */
class RemoteServersTest {

	@TempDir
	File dir;

	@Test
	void loginNeedsTheAdminCredentials() throws Exception {
		File webapp = new File(dir, "webapp");
		new File(webapp, "WEB-INF").mkdirs();
		// CoreServicesServlet reads this file on every login and compares the form fields with
		// these two values.
		Files.writeString(new File(webapp, "WEB-INF/admin.properties").toPath(), "admin.user=admin\nadmin.password=geheim\n");
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(new File(dir, "tomcat").getPath());
		tomcat.setHostname("127.0.0.1");
		// Port 0 lets the system pick a free port, which is read back from the connector below.
		tomcat.setPort(0);
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		Context context = tomcat.addContext("", webapp.getPath());
		Tomcat.addServlet(context, "CoreServices", new CoreServicesServlet());
		// Routes /services/core/adminLogin to the servlet's doPost. Any other path under it gets
		// 404.
		context.addServletMappingDecoded("/services/core/*", "CoreServices");
		tomcat.start();
		try {
			URL url = new URL("http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/");
			WGARemoteServer server = new WGARemoteServer("local", url, "admin", "geheim");
			server.connectToServer();
			assertNotNull(server.getSession());
			// The servlet answers 403 here. Only that some exception is thrown is asserted, not
			// its type.
			assertThrows(Exception.class, () -> new WGARemoteServer("local", url, "admin", "wrong").connectToServer());
		} finally {
			// In finally, so the server stops even when an assertion fails.
			tomcat.stop();
			tomcat.destroy();
		}
		int closed;
		// Opens and closes a socket to obtain a free port number. Once closed, nothing listens
		// there unless another process binds it in the meantime, so the connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		assertThrows(Exception.class, () -> new WGARemoteServer("gone", new URL("http://127.0.0.1:" + closed + "/"), "admin", "geheim").connectToServer());
	}
}
