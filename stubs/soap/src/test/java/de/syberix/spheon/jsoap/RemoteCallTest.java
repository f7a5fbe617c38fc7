package de.syberix.spheon.jsoap;

import static org.junit.jupiter.api.Assertions.*;

import de.syberix.spheon.jsoap.transport.Attachment;
import de.syberix.spheon.jsoap.transport.MimeAttachment;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import stubs.jsoap.SoapServer;

/** Calls through ProxyHelper and the HTTP transport against the stand-in service. */
class RemoteCallTest {
	public interface Calc {
		String add_NAMESPACE = "urn:calc";
		String fail_NAMESPACE = "urn:calc";
		String rename_NAMESPACE = "urn:calc";
		String echo_NAMESPACE = "urn:calc";
		String size_NAMESPACE = "urn:calc";

		int add(int a, int b);

		String fail(String reason) throws SoapException;

		Document rename(Document doc);

		Attachment echo(Attachment att);

		int size(byte[] data);
	}

	public static class CalcService {
		public int add(int a, int b) {
			return a + b;
		}

		public String fail(String reason) throws SoapFaultException {
			throw new SoapFaultException("SOAP-ENV:Client", "refused: " + reason);
		}

		public Document rename(Document doc) {
			Element root = doc.getDocumentElement();
			Element item = (Element) root.getElementsByTagName("item").item(0);
			item.setAttribute("seen", item.getTextContent().toUpperCase());
			return doc;
		}

		public Attachment echo(Attachment att) {
			return new MimeAttachment(att.getContentType(), null, null, att.getData());
		}

		public int size(byte[] data) {
			return data.length;
		}
	}

	static SoapServer server;
	static URL url;

	@BeforeAll
	static void start() throws Exception {
		server = new SoapServer(new CalcService(), new SoapConfig(), 0);
		url = new URL("http://127.0.0.1:" + server.getPort() + "/");
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	@Test
	void rpcCallAndFault() {
		Calc calc = (Calc) new ProxyHelper(Calc.class, url).bind();
		assertEquals(5, calc.add(2, 3));
		SoapException e = assertThrows(SoapException.class, () -> calc.fail("no"));
		assertEquals("SOAP-ENV:Client", e.getFault().getFaultcode());
		assertEquals("refused: no", e.getFault().getFaultstring());
	}

	@Test
	void documentCall() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("order");
		Element item = doc.createElement("item");
		item.setTextContent("te");
		item.appendChild(doc.createCDATASection("a"));
		root.appendChild(item);
		doc.appendChild(root);
		Calc calc = (Calc) new ProxyHelper(Calc.class, url).bind();
		Document answer = calc.rename(doc);
		Element back = (Element) answer.getDocumentElement().getElementsByTagName("item").item(0);
		assertEquals("TEA", back.getAttribute("seen"));
	}

	@Test
	void attachmentsOverMimeAndDime() {
		byte[] data = "bytes \r\n\0 and more".getBytes(StandardCharsets.ISO_8859_1);
		for (int enc : new int[] {SoapConfig.MIME, SoapConfig.DIME}) {
			ProxyHelper ph = new ProxyHelper(Calc.class, url);
			ph.setContentEncoding(enc);
			Calc calc = (Calc) ph.bind();
			Attachment back = calc.echo(new MimeAttachment("application/octet-stream", null, null, data));
			assertArrayEquals(data, back.getData());
			assertEquals("application/octet-stream", back.getContentType());
			// an attachment sent for a byte[] parameter is decoded by its content type
			assertEquals(data.length, calc.size(data));
		}
	}
}
