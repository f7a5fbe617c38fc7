package stubs.wgaserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the pages of the server distribution. It reads the runtime's configuration from the
 * folder the system property de.taldanix.wga.configpath names (wgaconfig.xml with its content
 * stores, designs/ with the designs or their dirlink.xml) and answers:
 * <ul>
 * <li>/, /admin, /admin/&lt;key&gt;, /contentmanager, /contentmanager/&lt;key&gt;: a plain page
 * listing the web applications</li>
 * <li>/&lt;key&gt;/&lt;media key&gt;/&lt;module&gt;: the TML module tml/&lt;media key&gt;/&lt;module&gt;.tml
 * of the web application's design as it is</li>
 * <li>/&lt;key&gt;: a plain page of the web application</li>
 * </ul>
 * Unknown web applications and modules give 404.
 */
public class PageServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String[] path = req.getServletPath().replaceAll("^/+|/+$", "").split("/");
		File config = new File(System.getProperty("de.taldanix.wga.configpath", "."));
		Map<String, String> designs = readDesigns(new File(config, "wgaconfig.xml"));
		resp.setContentType("text/html;charset=UTF-8");
		if (path[0].equals("") || path[0].equals("admin") || path[0].equals("contentmanager")) {
			String title = path[0].equals("") ? "WGA" : path[0].equals("admin") ? "WGA admin page" : "WGA content manager";
			StringBuilder page = new StringBuilder("<html><body><h1>" + title + (path.length > 1 ? ": " + path[1] : "") + "</h1><ul>");
			for (String key : designs.keySet()) {
				page.append("<li>").append(key).append("</li>");
			}
			resp.getWriter().write(page.append("</ul></body></html>").toString());
			return;
		}
		if (!designs.containsKey(path[0])) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND, "No web application '" + path[0] + "'.");
			return;
		}
		if (path.length == 1) {
			resp.getWriter().write("<html><body><h1>Web application " + path[0] + "</h1></body></html>");
			return;
		}
		File design = designFolder(new File(config, "designs"), designs.get(path[0]));
		File module = new File(design, "tml/" + String.join("/", java.util.Arrays.copyOfRange(path, 1, path.length)) + ".tml");
		if (!module.isFile()) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND, "No module '" + req.getServletPath() + "'.");
			return;
		}
		resp.getOutputStream().write(Files.readAllBytes(module.toPath()));
	}

	/** The designs of the content stores by key. */
	private static Map<String, String> readDesigns(File wgaconfig) throws IOException {
		Map<String, String> designs = new LinkedHashMap<String, String>();
		if (wgaconfig.isFile()) {
			try {
				NodeList stores = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(wgaconfig).getElementsByTagName("contentstore");
				for (int i = 0; i < stores.getLength(); i++) {
					Element store = (Element) stores.item(i);
					designs.put(store.getAttribute("key"), store.getAttribute("design"));
				}
			} catch (Exception e) {
				throw new IOException("Unable to read '" + wgaconfig + "'.", e);
			}
		}
		return designs;
	}

	/** The design's folder in designs/, or the folder its dirlink.xml points to. */
	private static File designFolder(File designsFolder, String design) throws IOException {
		File folder = new File(designsFolder, design);
		File dirlink = new File(folder, "dirlink.xml");
		if (dirlink.isFile()) {
			try {
				return new File(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dirlink).getDocumentElement().getAttribute("location"));
			} catch (Exception e) {
				throw new IOException("Unable to read '" + dirlink + "'.", e);
			}
		}
		return folder;
	}
}
