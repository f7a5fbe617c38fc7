/*
 * Tests WSDL generation both through the Java2WSDL program, run in a child JVM, and through the
 * WSDL class directly. Shop is the service class and CONFIG the configuration describing it, and
 * WizardTest uses both as well.
 */
package de.syberix.spheon.jsoap.wsdl;

import static org.junit.jupiter.api.Assertions.*;

import de.syberix.spheon.jsoap.EncodingTest;
import de.syberix.spheon.jsoap.SoapConfig;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Java2WSDL program and the WSDL API. */
public class Java2WSDLTest {
	public static class Shop {
		public int add(int a, int b) {
			return a + b;
		}

		/**
		 * Only the signature matters: the Point[] result is what brings Point into the generated
		 * schema.
		 */
		public EncodingTest.Point[] points(String name) {
			return null;
		}
	}

	/**
	 * Names the parameters of add first and second, and maps Point with xsdStructWrapper both from
	 * its SOAP type and from its Java class.
	 */
	public static final String CONFIG = "<?xml version=\"1.0\"?>\n<spheon-jsoap>\n"
		+ "\t<service urn=\"urn:shop\" class=\"" + Shop.class.getName() + "\">\n"
		+ "\t\t<method name=\"add\" paramnames=\"1\">\n\t\t\t<param name=\"first\">int</param>\n\t\t\t<param name=\"second\">int</param>\n\t\t</method>\n"
		+ "\t</service>\n"
		+ "\t<xsd uri=\"urn:shop-types\">\n"
		+ "\t\t<soap type=\"Point\">@de.syberix.spheon.jsoap.encoding.xsdStructWrapper,Point," + EncodingTest.Point.class.getName() + "</soap>\n"
		+ "\t\t<java type=\"" + EncodingTest.Point.class.getName() + "\">@de.syberix.spheon.jsoap.encoding.xsdStructWrapper,Point," + EncodingTest.Point.class.getName() + "</java>\n"
		+ "\t</xsd>\n</spheon-jsoap>\n";

	static Process run(String... args) throws Exception {
		// Four fixed slots hold the java executable, -cp, the class path and the main class, and
		// the program arguments follow them.
		String[] cmd = new String[args.length + 4];
		cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = Java2WSDL.class.getName();
		System.arraycopy(args, 0, cmd, 4, args.length);
		Process p = new ProcessBuilder(cmd).start();
		// Waiting here lets callers read exitValue without an IllegalThreadStateException.
		p.waitFor();
		return p;
	}

	@Test
	void printsTheWsdlOfTheConfiguredClass(@TempDir Path dir) throws Exception {
		Path cfg = dir.resolve("shop.xml");
		Files.writeString(cfg, CONFIG);
		// The arguments in order are the configuration file, service class, service name,
		// endpoint, WSDL target namespace and soapAction.
		Process p = run(cfg.toString(), Shop.class.getName(), "ShopService", "http://127.0.0.1:8080/shop", "urn:shop-wsdl", "shopAction");
		String out = new String(p.getInputStream().readAllBytes());
		// The child's error output becomes the failure message.
		assertEquals(0, p.exitValue(), new String(p.getErrorStream().readAllBytes()));
		assertTrue(out.contains("<operation name=\"add\""), out);
		assertTrue(out.contains("name=\"first\""), out);
		assertTrue(out.contains("<operation name=\"points\""), out);
		assertTrue(out.contains("complexType name=\"Point\""), out);
		assertTrue(out.contains("http://127.0.0.1:8080/shop"), out);
	}

	@Test
	void usageAndFailureExitCodes(@TempDir Path dir) throws Exception {
		// Three arguments are too few, which gives exit code 2 and a usage line on standard error.
		Process usage = run("only", "three", "args");
		assertEquals(2, usage.exitValue());
		assertTrue(new String(usage.getErrorStream().readAllBytes()).contains("Java2WSDL <xml> <class>"));
		Path cfg = dir.resolve("shop.xml");
		Files.writeString(cfg, CONFIG);
		// a class that the configuration has no service for
		assertEquals(1, run(cfg.toString(), String.class.getName(), "S", "http://127.0.0.1/", "urn:x", "").exitValue());
	}

	@Test
	void wsdlFromTheApiIsSaved(@TempDir Path dir) throws Exception {
		SoapConfig sc = new SoapConfig();
		WSDL wsdl = new WSDL(sc, "Calc", "http://127.0.0.1:8080/calc", "urn:calc-wsdl");
		// The arguments are method name, soapAction, method namespace, parameter names and types,
		// then result names and types; int[] becomes the ArrayOfint array type.
		wsdl.addMethod("sum", "sumAction", "urn:calc", new String[] {"values"}, new Class[] {int[].class},
			new String[] {"result"}, new Class[] {long.class});
		String text = wsdl.toString();
		assertTrue(text.contains("<operation name=\"sum\""), text);
		assertTrue(text.contains("ArrayOfint"), text);
		assertTrue(text.contains("soapAction=\"sumAction\""), text);
		Path file = dir.resolve("calc.wsdl");
		wsdl.saveToFile(file.toString());
		// The saved file holds exactly the toString text.
		assertEquals(text, Files.readString(file));
	}
}
