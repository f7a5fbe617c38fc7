package stubs.jsoap;

import de.syberix.spheon.jsoap.DocumentCall;
import de.syberix.spheon.jsoap.Entry;
import de.syberix.spheon.jsoap.Envelope;
import de.syberix.spheon.jsoap.Fault;
import de.syberix.spheon.jsoap.ParamBag;
import de.syberix.spheon.jsoap.SoapConfig;
import de.syberix.spheon.jsoap.SoapException;
import de.syberix.spheon.jsoap.SoapFaultException;
import de.syberix.spheon.jsoap.transport.http.SoapHttpBase;
import de.syberix.spheon.jsoap.util.ObjectMap;
import de.syberix.spheon.jsoap.util.Util;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Stand-in SOAP service for trying and testing the library; it is not part of it. An HTTP server
 * on 127.0.0.1 reads each request with the library (plain XML, MIME or DIME), calls the public
 * method of the given object that has the operation's name and parameter count, and answers in
 * the request's content encoding with the result, or with a fault and HTTP 500. A method taking
 * and returning one org.w3c.dom.Document is called document-style.
 * <p>Start: <code>SoapServer &lt;port&gt; &lt;service class&gt; [&lt;config xml&gt;]</code>
 */
public class SoapServer {
	private final Object service;
	private final SoapConfig sc;
	private final HttpServer server;

	public SoapServer(Object service, SoapConfig sc, int port) throws IOException {
		this.service = service;
		this.sc = sc;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		byte[] req = ex.getRequestBody().readAllBytes();
		String[] ctype = new String[1];
		byte[] body;
		int code = 200;
		try {
			Envelope resp = call(SoapHttpBase.read(ex.getRequestHeaders().getFirst("Content-Type"), req));
			body = SoapHttpBase.toBytes(sc, resp, resp.getContentType(), ctype);
		} catch (Exception e) {
			code = 500;
			Envelope fault = new Envelope();
			fault.addFault(toFault(e));
			body = Util.toUTF8(fault.toString());
			ctype[0] = "text/xml; charset=UTF-8";
		}
		ex.getResponseHeaders().set("Content-Type", ctype[0]);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private Fault toFault(Exception e) {
		if (e instanceof SoapFaultException) {
			SoapFaultException sfe = (SoapFaultException) e;
			return new Fault(null, sfe.getFaultCode(), sfe.getFaultString(), sfe.getFaultActor(), sfe.getDetails());
		}
		if (e instanceof SoapException && ((SoapException) e).containsFault())
			return ((SoapException) e).getFault();
		return new Fault(null, "SOAP-ENV:Server", e.toString(), sc.getActor(), (String) null);
	}

	private Envelope call(Envelope env) throws Exception {
		Entry oper = env.getBody().getRootChild();
		if (oper == null) throw new SoapException("No method found.");
		List children = oper.getChildren();
		int n = children == null ? 0 : children.size();
		Method[] methods = service.getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			Method m = methods[i];
			Class[] types = m.getParameterTypes();
			if (m.getReturnType() == Document.class && types.length == 1 && types[0] == Document.class && m.getName().equals(oper.getLocal()))
				return documentCall(env, oper, m);
			if (!m.getName().equals(oper.getLocal()) || types.length != n) continue;
			ParamBag bag = new ParamBag(sc, env.getAttachments());
			for (int j = 0; j < n; j++)
				bag.addEntry((Entry) children.get(j), types[j]);
			Object[] args = new Object[n];
			for (int j = 0; j < n; j++)
				args[j] = bag.get(j);
			Object result = invoke(m, args);
			Envelope resp = env.response();
			if (m.getReturnType() != void.class) {
				String xsi = sc.getSchemaInstance(resp.getBody().getNamespaces());
				sc.getEncEntry(resp.getBody().getRootChild(), "result", result, m.getReturnType(), new ObjectMap(), null, xsi);
			}
			return resp;
		}
		throw new SoapException("No method '" + oper.getLocal() + "' with " + n + " parameters.");
	}

	// the operation element is the document; the result's children form the response element
	private Envelope documentCall(Envelope env, Entry oper, Method m) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(oper.toString())));
		DocumentCall dc = new DocumentCall(sc, oper.getNamespace(""), oper.getLocal() + "Response");
		dc.setDocument((Document) invoke(m, new Object[] {doc}));
		Envelope resp = dc.getEnvelope();
		resp.setContentType(env.getContentType());
		return resp;
	}

	private Object invoke(Method m, Object[] args) throws Exception {
		try {
			return m.invoke(service, args);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("SoapServer <port> <service class> [<config xml>]");
			System.exit(2);
		}
		SoapConfig sc = new SoapConfig();
		if (args.length > 2) sc.addToConfig(args[2]);
		Object service = sc.forName(args[1]).getDeclaredConstructor().newInstance();
		SoapServer server = new SoapServer(service, sc, Integer.parseInt(args[0]));
		System.out.println("SOAP stand-in service for " + args[1] + " on http://127.0.0.1:" + server.getPort() + "/");
	}
}
