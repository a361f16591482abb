package no.quanevan.tt.trustsign.tsm.xml.util;

import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

/**
 * Converts between java.util.Date and the xs:dateTime text of the messages.
 */
public class DateUtility {

	private static DatatypeFactory factory() {
		try {
			return DatatypeFactory.newInstance();
		} catch (DatatypeConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Parses an xs:dateTime; text that is not one throws IllegalArgumentException.
	 */
	public static Date XMLToDate(String xml) {
		return factory().newXMLGregorianCalendar(xml.trim()).toGregorianCalendar().getTime();
	}

	/**
	 * Formats a date as xs:dateTime in the default time zone, with its offset.
	 */
	public static String DateToXML(Date date) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(date);
		return factory().newXMLGregorianCalendar(cal).toXMLFormat();
	}
}
