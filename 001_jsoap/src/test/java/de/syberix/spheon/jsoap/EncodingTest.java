/*
 * Checks that values survive a trip through the XML text of an RPC envelope. Each round trip puts
 * one parameter "v" into an RPCCall, turns the envelope into a string, parses it with
 * SoapParserSax and reads result 0, either as an expected class or by its xsi:type alone. read
 * builds an envelope by hand to feed exact lexical forms. Tests that change the JVM-wide default
 * time zone or line.separator restore them in finally blocks.
 */
package de.syberix.spheon.jsoap;

import static org.junit.jupiter.api.Assertions.*;

import de.syberix.spheon.jsoap.encoding.quotedPrintable;
import de.syberix.spheon.jsoap.util.OffsetArray;
import de.syberix.spheon.jsoap.util.SparseArray;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** Values written by ParamBag/Parameter into an RPC envelope, parsed and read back. */
public class EncodingTest {
	/**
	 * Registered as a struct type; next lets a Point refer to itself for the cycle test.
	 */
	public static class Point {
		public int x;
		public String label;
		public Point next;
	}

	/**
	 * Registered with addBeanType rather than addStructType, and its fields are private, so values
	 * travel through the getters and setters.
	 */
	public static class Person {
		private String name;
		private int age;
		private String[] tags;
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getAge() { return age; }
		public void setAge(int age) { this.age = age; }
		public String[] getTags() { return tags; }
		public void setTags(String[] tags) { this.tags = tags; }
	}

	/**
	 * Both fields can hold one Point, which tests whether a shared reference reads back as one
	 * object.
	 */
	public static class Pair {
		public Point a;
		public Point b;
	}

	/**
	 * map can hold the Holder itself, a cycle that runs through a Hashtable.
	 */
	public static class Holder {
		public Hashtable map;
	}

	public static class Empty {
	}

	/**
	 * Builds a fresh config on each call, with all test types under "urn:test-types".
	 */
	static SoapConfig config() {
		SoapConfig sc = new SoapConfig();
		SoapConfig.Xsd xsd = sc.addNamespace("urn:test-types");
		sc.addStructType(xsd, "Point", Point.class.getName());
		sc.addStructType(xsd, "Pair", Pair.class.getName());
		sc.addStructType(xsd, "Holder", Holder.class.getName());
		sc.addStructType(xsd, "Empty", Empty.class.getName());
		sc.addBeanType(xsd, "Person", Person.class.getName());
		return sc;
	}

	/** Writes the value, parses the envelope and reads it back as type (null: by its xsi:type). */
	static Object roundTrip(SoapConfig sc, Object value, Class type, Class readAs) throws Exception {
		RPCCall call = new RPCCall(sc, "urn:test", "echo");
		call.setParameter("v", value, type);
		// Parsing the string output means nothing is shared between the written and the read
		// objects.
		Envelope env = SoapParserSax.read(call.getEnvelope().toString());
		// With readAs null, getResults picks the Java type from the xsi:type; otherwise
		// getExpectedResults is given a one-element class array.
		ParamBag bag = readAs == null ? call.getResults(env) : call.getExpectedResults(env, new Class[] {readAs});
		return bag.get(0);
	}

	static Object roundTrip(Object value, Class type) throws Exception {
		return roundTrip(config(), value, type, type);
	}

	@Test
	void simpleTypes() throws Exception {
		// "<" and "&" must be escaped on writing and restored on reading.
		assertEquals("a<b & c", roundTrip("a<b & c", String.class));
		assertEquals(42, roundTrip(42, int.class));
		assertEquals(-7L, roundTrip(-7L, Long.class));
		assertEquals((short) 3, roundTrip((short) 3, short.class));
		assertEquals((byte) -2, roundTrip((byte) -2, byte.class));
		assertEquals(true, roundTrip(true, boolean.class));
		assertEquals(1.5f, roundTrip(1.5f, float.class));
		assertEquals(2.25, roundTrip(2.25, double.class));
		assertEquals(new BigDecimal("12.345"), roundTrip(new BigDecimal("12.345"), BigDecimal.class));
		assertNull(roundTrip(null, String.class));
		// read by the xsi:type alone
		assertEquals(42, roundTrip(config(), 42, int.class, null));
	}

	/** Reads one value of the given xsi:type from its text. */
	static Object read(String type, String text) throws Exception {
		// type is pasted inside the xsi:type quotes, so a caller can close the quote and add
		// attributes, as the nil array and the Vector cases do.
		Envelope env = SoapParserSax.read("<?xml version=\"1.0\"?><S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\""
			+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
			+ "<S:Body><m><v xsi:type=\"" + type + "\">" + text + "</v></m></S:Body></S:Envelope>");
		return new RPCCall(config()).getResults(env).get(0);
	}

	@Test
	void datesKeepTheirInstant() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// A non-UTC default zone makes any conversion through local time show up as a wrong
		// instant.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			Date d = new Date(1600000000000L);
			assertEquals(d, roundTrip(d, Date.class));
			// Calendar months start at 0, so this is 29 February 2020, a leap day.
			GregorianCalendar day = new GregorianCalendar(2020, 1, 29);
			GregorianCalendar back = (GregorianCalendar) roundTrip(day, GregorianCalendar.class);
			assertEquals(day.getTime(), back.getTime());
			// 10:00 at +01:00 is 09:00Z; at -02:30, 10:00 plus 2:30 gives 12:30Z.
			assertEquals(Instant.parse("2020-01-01T09:00:00Z"), ((Date) read("xsd:dateTime", "2020-01-01T10:00:00+01:00")).toInstant());
			assertEquals(Instant.parse("2020-01-01T12:30:00Z"), ((Date) read("xsd:dateTime", "2020-01-01T10:00:00-02:30")).toInstant());
			assertEquals(Instant.parse("2020-01-01T10:00:00Z"), ((Date) read("xsd:dateTime", "2020-01-01T10:00:00Z")).toInstant());
			// A fraction ".5" means 500 ms; ".1234567" is expected as 123 ms, so only millisecond
			// precision is kept.
			assertEquals(Instant.parse("2020-01-01T10:00:00.500Z"), ((Date) read("xsd:dateTime", "2020-01-01T10:00:00.5Z")).toInstant());
			assertEquals(Instant.parse("2020-01-01T10:00:00.123Z"), ((Date) read("xsd:dateTime", "2020-01-01T10:00:00.1234567Z")).toInstant());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	void quotedPrintableLineBreaks() {
		// "=20" decodes to a space and the CRLF line break decodes to the platform line separator.
		assertEquals("a " + System.lineSeparator() + "b", new String(quotedPrintable.decode("a=20\r\nb")));
		String separator = System.getProperty("line.separator");
		// Fixing line.separator to CRLF makes the encoded form predictable.
		System.setProperty("line.separator", "\r\n");
		try {
			assertEquals("a\r\nb", quotedPrintable.encode("a\r\nb".getBytes()));
		} finally {
			System.setProperty("line.separator", separator);
		}
	}

	@Test
	void binary() throws Exception {
		// Covers zero, -1 and both byte extremes.
		byte[] b = {0, 1, -1, 127, -128, 42};
		assertArrayEquals(b, (byte[]) roundTrip(b, byte[].class));
		Byte[] h = {0, 15, -1};
		assertArrayEquals(h, (Byte[]) roundTrip(h, Byte[].class));
	}

	@Test
	void arrays() throws Exception {
		assertArrayEquals(new int[] {1, 2, 3}, (int[]) roundTrip(new int[] {1, 2, 3}, int[].class));
		assertArrayEquals(new String[] {"a", null}, (String[]) roundTrip(new String[] {"a", null}, String[].class));

		OffsetArray oa = new OffsetArray(2, 4);
		oa.set(2, "x");
		oa.set(3, "y");
		// Read with no expected class, so the array kind must come from the XML alone; index 0 was
		// never set and must not exist.
		SoapArray off = (SoapArray) roundTrip(config(), new SoapArray(String.class, oa), SoapArray.class, null);
		assertEquals(SoapArray.OFFSET_ARRAY, off.getArrayType());
		assertEquals("x", off.get(2));
		assertEquals("y", off.get(3));
		assertFalse(off.exists(0));

		SparseArray sp = new SparseArray(200);
		sp.set(5, "five");
		sp.set(100, "hundred");
		// Only indices 5 and 100 of 200 are set; index 6 must stay absent after reading.
		SoapArray sparse = (SoapArray) roundTrip(config(), new SoapArray(String.class, sp), SoapArray.class, null);
		assertEquals(SoapArray.SPARSE_ARRAY, sparse.getArrayType());
		assertEquals("hundred", sparse.get(100));
		assertEquals("five", sparse.get(5));
		assertFalse(sparse.exists(6));

		// The extra attributes declare the SOAP encoding prefix and set xsi:nil="true", so a nil
		// Array reads as null.
		assertNull(read("E:Array\" xmlns:E=\"http://schemas.xmlsoap.org/soap/encoding/\" xsi:nil=\"true", ""));

		// A 3 by 3 sparse array; {0, 5} lies outside the second dimension and must throw.
		SparseArray two = new SparseArray(new int[] {3, 3});
		two.set(new int[] {0, 1}, "a");
		two.set(new int[] {0, 2}, "b");
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> two.set(new int[] {0, 5}, "c"));
		assertEquals("a", two.get(new int[] {0, 1}));
		// size counts only the set entries: two here, zero after clear.
		assertEquals(2, two.size());
		two.clear();
		assertEquals(0, two.size());
	}

	@Test
	void collections() throws Exception {
		Hashtable h = new Hashtable();
		h.put("one", 1);
		h.put("two", "zwei");
		assertEquals(h, roundTrip(h, Hashtable.class));
		Vector v = new Vector();
		v.add("a");
		v.add(7);
		v.add(null);
		assertEquals(v, roundTrip(v, Vector.class));
		// A Vector item whose xsi:type is not known must make reading fail with a SoapException.
		assertThrows(SoapException.class, () -> read("E:Vector\" xmlns:E=\"http://schemas.xmlsoap.org/soap/encoding/",
			"<item xsi:type=\"xsd:string\">a</item><item xsi:type=\"xsd:unknown\">b</item>"));
	}

	@Test
	void structAndBean() throws Exception {
		Point p = new Point();
		p.x = 3;
		p.label = "p";
		Point back = (Point) roundTrip(p, Point.class);
		assertEquals(3, back.x);
		assertEquals("p", back.label);
		assertNull(back.next);

		Person person = new Person();
		person.setName("Ada");
		person.setAge(36);
		person.setTags(new String[] {"math", "code"});
		Person pb = (Person) roundTrip(person, Person.class);
		assertEquals("Ada", pb.getName());
		assertEquals(36, pb.getAge());
		assertArrayEquals(new String[] {"math", "code"}, pb.getTags());
		// A struct with no fields must still read back as an object.
		assertNotNull(roundTrip(new Empty(), Empty.class));
	}

	@Test
	void sharedAndCyclicReferences() throws Exception {
		Point shared = new Point();
		shared.label = "s";
		Pair pair = new Pair();
		pair.a = shared;
		pair.b = shared;
		Pair pb = (Pair) roundTrip(pair, Pair.class);
		assertNotNull(pb.a);
		// Same instance, not two equal copies: the writer must emit the shared Point once and
		// refer to it.
		assertSame(pb.a, pb.b);

		Point ring = new Point();
		ring.label = "r";
		// A Point that points to itself; reading must end and rebuild the cycle.
		ring.next = ring;
		Point rb = (Point) roundTrip(ring, Point.class);
		assertEquals("r", rb.label);
		assertSame(rb, rb.next);

		Holder holder = new Holder();
		holder.map = new Hashtable();
		holder.map.put("self", holder);
		Holder hb = (Holder) roundTrip(holder, Holder.class);
		assertSame(hb, hb.map.get("self"));

		// v refers to #a, a refers to #b, and b holds the string, so the result is found only
		// after following two hrefs.
		Envelope chain = SoapParserSax.read("<?xml version=\"1.0\"?><S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\""
			+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><S:Body>"
			+ "<m><v href=\"#a\"/></m><x id=\"a\" href=\"#b\"/><y id=\"b\" xsi:type=\"xsd:string\">hi</y></S:Body></S:Envelope>");
		assertEquals("hi", new RPCCall(config()).getResults(chain).get(0));
	}
}
