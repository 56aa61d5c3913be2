/*
 * Converts a java.util.Date to an XMLGregorianCalendar in a given time zone, or in GMT by default.
 */
package cl.zenmetec.util;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public class UtilDate {
	public static XMLGregorianCalendar  toXMLGregorianCalendar(Date date, TimeZone timeZone){
		GregorianCalendar c = new GregorianCalendar();
		// The zone is set before the time, so the calendar fields are computed in that zone.
		c.setTimeZone(timeZone);
		c.setTime(date);
		XMLGregorianCalendar gregDate=null;
		try {
			gregDate = DatatypeFactory.newInstance().newXMLGregorianCalendar(c);
		} catch (DatatypeConfigurationException e) {
			// If no DatatypeFactory can be created, the stack trace is printed and null is
			// returned.
			e.printStackTrace();
		}
		return gregDate;
	}
	
	public static XMLGregorianCalendar toXMLGregorianCalendar(Date date){
		// A null date falls back to the current time
		return toXMLGregorianCalendar(date == null ? new Date() : date, TimeZone.getTimeZone("GMT"));
	}
}
