package no.quanevan.tt.keyutil.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import no.quanevan.tt.keyutil.exception.InvalidConfigException;

/**
 * The class contains methods for checking loaded property values.
 */
public final class PropertyUtil {

	private PropertyUtil() {}

	/**
	 * Returns the value of the required property.
	 *
	 * @param properties The properties to read the value from.
	 * @param property   The name of the property one expects a value for.
	 * @return the value of the required property.
	 * @throws IllegalArgumentException if properties is null or property is null or empty
	 * @throws InvalidConfigException if the property has no value or an empty value
	 */
	public static String getRequiredProperty(Properties properties, String property)
			throws IllegalArgumentException, InvalidConfigException {
		if (properties == null) {
			throw new IllegalArgumentException("properties can not be null");
		}
		if (property == null || property.equals("")) {
			throw new IllegalArgumentException("property can not be null or empty");
		}
		String propertyValue = properties.getProperty(property);
		if (propertyValue == null || propertyValue.equals("")) {
			throw new InvalidConfigException("Property " + property + " must be set");
		}
		return propertyValue;
	}

	/**
	 * Checks every name before failing, so a single exception lists all missing or empty
	 * properties rather than only the first one.
	 */
	public static void testForRequiredProperties(List<String> requiredProperties, Properties properties)
			throws InvalidConfigException {
		List<String> propertiesNotPresent = new ArrayList<String>();
		String p;
		for (String property : requiredProperties) {
			// A null requiredProperties or properties throws a NullPointerException; unlike
			// getRequiredProperty, these are not checked up front.
			p = properties.getProperty(property);
			if (p == null || p.equals("")) {
				propertiesNotPresent.add(property);
			}
		}
		if (!propertiesNotPresent.isEmpty()) {
			String errorMessage = "The following properties are missing or contains empty values: ";
			// Joins the names with ", " and puts no separator after the last one; for example, a
			// and b give "a, b".
			for (int i = 0; i < propertiesNotPresent.size(); i++) {
				errorMessage += propertiesNotPresent.get(i);
				if (i != propertiesNotPresent.size() - 1) {
					errorMessage += ", ";
				}
			}
			throw new InvalidConfigException(errorMessage);
		}
	}

	/**
	 * Builds a copy of the properties with the "pw" value masked.
	 *
	 * @param properties List of properties to copy.
	 */
	public static void logProperties(Properties properties) {
		Properties tmpProperties = new Properties();
		for (Iterator<Map.Entry<Object, Object>> iterator = properties.entrySet().iterator(); iterator.hasNext(); ) {
			Map.Entry<Object, Object> entry = iterator.next();
			// The casts throw ClassCastException if the Properties holds non-String keys or values
			// put in through Map methods.
			String key = (String) entry.getKey();
			String value = (String) entry.getValue();
			// Only a key equal to "pw", ignoring case, is masked; keys such as "password" are
			// copied unchanged.
			if (key.equalsIgnoreCase("pw")) {
				tmpProperties.setProperty(key, "*******");
			} else {
				tmpProperties.setProperty(key, value);
			}
		}
	}
}
