/*
 * Checks the SOAP envelope model in both directions: SoapParserSax.read turns XML text into an
 * Envelope whose fault, body entries and href references are inspected, and an Envelope built in
 * code is rendered with toString and sometimes parsed back. The tests share only the FAULT text.
 */
package de.syberix.spheon.jsoap;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Envelopes, entries and faults read by SoapParserSax. */
class EnvelopeTest {
	static final String FAULT = "<?xml version=\"1.0\"?><S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
		+ "<S:Fault><faultcode>S:Server</faultcode><faultstring>broken</faultstring><faultactor>urn:a</faultactor>"
		+ "<detail><description>more</description></detail></S:Fault></S:Body></S:Envelope>";

	@Test
	void faultIsRead() throws Exception {
		Envelope env = SoapParserSax.read(FAULT);
		assertTrue(env.hasFault());
		assertEquals("S:Server", env.getFault().getFaultcode());
		assertEquals("broken", env.getFault().getFaultstring());
		// The root is named Envelope but lies in another namespace, so it is refused rather than
		// read as SOAP.
		assertThrows(SoapException.class, () -> SoapParserSax.read("<Envelope xmlns=\"urn:not-soap\"><Body/></Envelope>"));
	}

	@Test
	void faultHasADetailOnlyWithDetails() {
		// A null detail must leave out the detail element entirely rather than write an empty one.
		assertFalse(faultEnvelope(null).contains("detail"));
		String one = faultEnvelope("why");
		// indexOf equals lastIndexOf only when the text holds a single <detail.
		assertEquals(one.indexOf("<detail"), one.lastIndexOf("<detail"), one);
		assertTrue(one.contains("<description>why</description>"), one);
	}

	static String faultEnvelope(String detail) {
		Envelope env = new Envelope();
		env.addFault(new Fault(null, "Server", "failed", null, detail));
		return env.toString();
	}

	@Test
	void responseSetsItsOwnEncodingStyle() throws Exception {
		RPCCall call = new RPCCall(new SoapConfig(), "urn:calc", "add");
		Envelope req = SoapParserSax.read(call.getEnvelope().toString());
		// The request is first parsed back from its own text, so response() works on a read
		// envelope, and the root child add becomes addResponse.
		Envelope resp = req.response();
		assertNull(req.getAttribute("SOAP-ENV:encodingStyle"));
		assertEquals("http://schemas.xmlsoap.org/soap/encoding/", resp.getAttribute("SOAP-ENV:encodingStyle"));
		assertEquals("addResponse", resp.getBody().getRootChild().getLocal());
	}

	@Test
	void onlyEntriesWithAnIdAreIds() throws Exception {
		Envelope env = SoapParserSax.read("<?xml version=\"1.0\"?><S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
			+ "<m a=\"1\"><r href=\"#x\"/></m><v id=\"x\">7</v></S:Body></S:Envelope>");
		Entry m = env.getBody().getRootChild();
		assertFalse(m.isId());
		// The lookup is made on the child r, yet it finds v, a sibling of m; #null names no id and
		// gives null.
		assertEquals("7", m.getFirstChild().getHref("#x").getValue());
		assertNull(m.getHref("#null"));
	}

	@Test
	void aNestedEnvelopeIsAnEntry() throws Exception {
		Envelope env = SoapParserSax.read("<?xml version=\"1.0\"?><S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
			+ "<m><Envelope>x</Envelope><after>1</after></m></S:Body></S:Envelope>");
		Entry m = env.getBody().getRootChild();
		// The inner Envelope has no SOAP namespace, so it is one ordinary child of m next to
		// after.
		assertEquals(2, m.getChildren().size());
		assertEquals("x", m.getFirstChild().getValue());
		assertEquals("S:", env.getSoapEnvNSPrefix());
	}
}
