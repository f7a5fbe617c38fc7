// Stand-in for the server product's library (de.taldanix.wgaservices), which can't be had.
package de.taldanix.wgaservices;

import de.taldanix.wgaservices.types.RemoteSession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the client of a server's core services. A call is a POST of form fields (UTF-8) to
 * &lt;server url&gt;/services/core/&lt;call&gt;; the server answers 200 with the result as plain text,
 * or 403 when it refuses the credentials.
 */
public class WGACoreServices {

	private String _url;

	WGACoreServices(String url) {
		// Without trailing slashes, so that the call path can be appended.
		while (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		_url = url;
	}

	/**
	 * Logs in as administrator: POST &lt;url&gt;/services/core/adminLogin with the fields user and password.
	 * The session id the server answers with makes the session. A refused login (403) or any other answer
	 * throws IOException, as does a server that can't be reached.
	 */
	public RemoteSession adminLogin(String user, String password) throws IOException {

		HttpURLConnection connection = (HttpURLConnection) new URL(_url + "/services/core/adminLogin").openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

		String form = "user=" + URLEncoder.encode(user, StandardCharsets.UTF_8) + "&password=" + URLEncoder.encode(password, StandardCharsets.UTF_8);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}

		int status = connection.getResponseCode();
		if (status == HttpURLConnection.HTTP_OK) {
			return new RemoteSession(read(connection.getInputStream()).trim());
		}
		else if (status == HttpURLConnection.HTTP_FORBIDDEN) {
			throw new IOException("Admin login on '" + _url + "' refused: wrong user name or password.");
		}
		else {
			throw new IOException("Admin login on '" + _url + "' failed: HTTP " + status + " " + connection.getResponseMessage());
		}

	}

	private static String read(InputStream in) throws IOException {
		try (in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString(StandardCharsets.UTF_8);
		}
	}

}
