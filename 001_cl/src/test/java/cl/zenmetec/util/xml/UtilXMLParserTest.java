/*
 * Feeds small XML strings through a StAX reader and matches each start element against a table of
 * item specs. Each spec pairs an id and a qualified name with a value parser. A known element
 * comes back as its id and parsed value, an unknown one as null. A value that fails to parse
 * raises an exception that names the item.
 */
package cl.zenmetec.util.xml;

import static org.junit.jupiter.api.Assertions.*;

import cl.zenmetec.util.Pair;
import cl.zenmetec.util.xml.UtilXMLParser.ItemSpec;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

import org.junit.jupiter.api.Test;

class UtilXMLParserTest {

	/**
	 * Item 1 matches only the ns-prefixed count, and item 5 has no parser, so it is recognised but
	 * carries a null value.
	 */
	static final ItemSpec[] SPECS = {
		new ItemSpec(1, "ns:count", UtilXMLParser.integerParser),
		new ItemSpec(2, "price", UtilXMLParser.doubleParser),
		new ItemSpec(3, "day", new UtilXMLParser.DateParser(new SimpleDateFormat("yyyy-MM-dd"))),
		new ItemSpec(4, "name", UtilXMLParser.stringParser),
		new ItemSpec(5, "item", null),
	};

	static XMLStreamReader reader(String xml) throws Exception {
		return XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(xml));
	}

	@Test
	void itemsAreRecognizedAndParsed() throws Exception {
		// The price uses a decimal comma, and the element is written ITEM with a Code attribute
		// against a lower-case spec and lookup, so name and attribute matching must both ignore
		// case.
		XMLStreamReader reader = reader("<r xmlns:ns='u'><ns:count>12</ns:count><count>5</count><price>3,5</price>"
				+ "<day>2026-01-15</day><name>Ana</name><ITEM Code='A7'/></r>");
		Map<Integer, Object> parsed = new HashMap<Integer, Object>();
		String code = null;
		int unknown = 0;
		while (reader.hasNext())
			if (reader.next() == XMLStreamConstants.START_ELEMENT) {
				Pair<Integer, Object> item = UtilXMLParser.parseItem(SPECS, reader.getName(), reader);
				if (item == null) {
					unknown++;
					continue;
				}
				parsed.put(item.getFirst(), item.getSecond());
				// With no parser the reader is still on the start tag, the only place StAX can
				// read attributes.
				if (item.getFirst() == 5)
					code = UtilXMLParser.getAttribute(reader, "code");
			}
		assertEquals(12, parsed.get(1));
		assertEquals(3.5, parsed.get(2));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2026-01-15"), parsed.get(3));
		assertEquals("Ana", parsed.get(4));
		assertTrue(parsed.containsKey(5));
		assertNull(parsed.get(5));
		assertEquals("A7", code);
		assertEquals(2, unknown, "the root and the unprefixed count");
	}

	@Test
	void badValueNamesTheItem() throws Exception {
		XMLStreamReader reader = reader("<ns:count xmlns:ns='u'>twelve</ns:count>");
		// Moves from the document start to the root element, which is itself the item to parse.
		reader.next();
		Exception e = assertThrows(Exception.class, () -> UtilXMLParser.parseItem(SPECS, reader.getName(), reader));
		// The message gives the spec id together with the element's prefix and local name.
		assertTrue(e.getMessage().startsWith("Exception at item #1 with QName ('ns', 'count')"));
	}
}
