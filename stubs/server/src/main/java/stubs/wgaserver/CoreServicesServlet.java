package stubs.wgaserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.UUID;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the core services of the server distribution, as the designer's client
 * (de.taldanix.wgaservices.WGACoreServices) calls them; mapped to /services/core/*.
 * <p>
 * POST /services/core/adminLogin with the form fields user and password: 200 with a new session id as
 * plain text when both equal admin.user and admin.password in /WEB-INF/admin.properties (read on each
 * call, UTF-8), otherwise 403. Any other call: 404.
 */
public class CoreServicesServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	public static final String ADMIN_PROPERTIES = "/WEB-INF/admin.properties";

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {

		if (!"/adminLogin".equals(req.getPathInfo())) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}

		// Without the file there is no admin, and every login is refused.
		Properties admin = new Properties();
		InputStream in = getServletContext().getResourceAsStream(ADMIN_PROPERTIES);
		if (in != null) {
			try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				admin.load(reader);
			}
		}

		req.setCharacterEncoding("UTF-8");
		String user = req.getParameter("user");
		String password = req.getParameter("password");

		if (user != null && user.equals(admin.getProperty("admin.user")) && password != null && password.equals(admin.getProperty("admin.password"))) {
			resp.setContentType("text/plain;charset=UTF-8");
			resp.getWriter().write(UUID.randomUUID().toString());
		}
		else {
			resp.sendError(HttpServletResponse.SC_FORBIDDEN, "Wrong user name or password.");
		}

	}

}
