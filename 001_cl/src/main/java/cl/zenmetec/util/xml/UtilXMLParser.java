package cl.zenmetec.util.xml;

import cl.zenmetec.util.Pair;

import java.text.DateFormat;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Clase de utilidades varias para facilitar análisis de XML.
 *
 */
public class UtilXMLParser {
	final static Logger log = Logger.getLogger(UtilXMLParser.class.getName());
	
	final static String EMPTY_PREFIX = "";

	
	/**
	 * Class para declarar elementos de compatibilidad de elementos parseables.
	 *
	 */
	public static class ItemSpec {
		final int reference;
		final String prefix, name;
		final ItemParser parser;
		
		/**
		 * A name like "ns:item" gives prefix "ns" and name "item"; with no colon the prefix is
		 * empty. Only the first two colon-separated parts are used.
		 */
		public ItemSpec(int reference, String specName, ItemParser parser) {
			this.reference = reference;
			String[] sns = specName.trim().split(":");
			this.prefix = sns.length > 1 ? sns[0] :	EMPTY_PREFIX;
			this.name = sns.length > 1 ? sns[1] : sns[0];
			this.parser = parser;
		}
		
		/**
		 * Prefix and local name are both compared ignoring case; the namespace URI is not checked.
		 */
		public boolean recognize(QName qname) {
			if (qname.getPrefix().equalsIgnoreCase(prefix) &&
				qname.getLocalPart().equalsIgnoreCase(name))
				return true;
			
			return false;
		}
	}
	
	/**
	 * Clase genérica para parseo de un elemento de un XML.
	 *
	 */
	public interface ItemParser {
		Object parse(XMLStreamReader reader) throws Exception;
	}
	
	/**
	 * Método para reconocer un elemento desde un XML.
	 * 
	 * @param specs conjunto de especificaciones de elementos reconocibles.
	 * @param qname fully qualified name para reconocer el elemento.
	 * @param reader lector de XMl.
	 * @return tupla identificando el elemento reconocido y el valor leído.
	 * @throws Exception en caso de error de parseo.
	 */
	public static Pair<Integer,Object> parseItem(ItemSpec[] specs, QName qname, XMLStreamReader reader) throws Exception {
		Pair<Integer,Object> result = null;
		
		for (ItemSpec itemSpec : specs) {
			if (!itemSpec.recognize(qname))
				continue;
			
			// Parse especificado o nulo.
			Object recognizedObject = null;
			if (itemSpec.parser != null) {
				try { recognizedObject = itemSpec.parser.parse(reader); }
				catch (Exception e) {
					// The original exception is reduced to its text, so its stack trace is not
					// kept.
					throw new Exception(String.format("Exception at item #%d with QName ('%s', '%s'): %s",
							itemSpec.reference, qname.getPrefix(), qname.getLocalPart(), e.toString()));
				}
			}
				
			result = new Pair<Integer, Object>(itemSpec.reference, recognizedObject);
			break;
		}
		
		return result;
	}
	
	/**
	 * Método que obtiene texto del siguiente elemento del parser, si es que hay uno y si es de tipo CHARACTERS.
	 * 
	 * @param reader reader de elementos de XML.
	 * @return string correspondiente al siguiente evento, o valor nulo si no se detectó evento.
	 * @throws XMLStreamException
	 */
	public static String getNextText(XMLStreamReader reader) throws XMLStreamException {
		// Reads exactly one event; text split across several CHARACTERS events returns only the
		// first piece.
		if (!reader.hasNext())
			return null;
		
		String result = null;
		
		int event = reader.next();
		if (event == XMLStreamConstants.CHARACTERS)
			result = reader.getText();
		else
			log.warning(String.format("Unexpected event type '%d'", event));
		
		return result;
	}

	/**
	 * Método estático que obtiene atributo de un tag a través de un stream de parser.
	 * @param reader reader de elementos de XML.
	 * @param name nombre del atributo.
	 * @return valor del atributo consultado, o valor nulo si no fue posible obtenerlo por no estar en el elemento actual.
	 */
	public static String getAttribute(XMLStreamReader reader, String name) {
		// Only valid on START_ELEMENT or ATTRIBUTE events; matching uses the local name, ignoring
		// case and prefix.
		if (reader.getAttributeCount() == 0)
			return null;
		
		String result = null;
		for (int n = 0; n < reader.getAttributeCount(); n += 1) {
			String attrname = reader.getAttributeLocalName(n);
			if (attrname.equalsIgnoreCase(name)) {
				result = reader.getAttributeValue(n);
				break;
			}
		}
		
		return result;
	}

	static public final ItemParser stringParser = new ItemParser() {
		@Override
		public Object parse(XMLStreamReader reader) throws Exception {
			return getNextText(reader);
		}
	};

	static public final ItemParser integerParser = new ItemParser() {
		@Override
		public Object parse(XMLStreamReader reader) throws Exception {
			// A missing text event yields null, which makes parseInt throw NumberFormatException.
			return Integer.parseInt(getNextText(reader));
		}
	};

	static public final ItemParser doubleParser = new ItemParser() {
		@Override
		public Object parse(XMLStreamReader reader) throws Exception {
			// A comma is accepted as decimal separator, e.g. "3,5" parses as 3.5; null text throws
			// NullPointerException.
			return Double.parseDouble(getNextText(reader).replace(',', '.'));
		}
	};
	
	/**
	 * 
	 * Parser par aobjetos con patrón para elementos de tipo fecha.
	 *
	 */
	public static class DateParser implements ItemParser {
		
		/**
		 * DateFormat is not thread-safe, so one DateParser must not be used by several threads at
		 * once.
		 */
		final DateFormat df;
		
		public DateParser(DateFormat df) {
			this.df = df;
		}
		
		@Override
		public Object parse(XMLStreamReader reader) throws Exception {
			return this.df.parse(getNextText(reader)); 
		}
		
	}

}
