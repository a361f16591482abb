package no.quanevan.trust.esignclientapi.util;

import java.util.ArrayList;

public class StringUtil {

	/**
	 * Puts params 1..n in place of marker1..markern (e.g. %1..%n) in the template, in one pass,
	 * so a value put in is never searched again. A marker whose number has no param stays as it
	 * is. Never throws: a null template, marker or params list gives the template back.
	 */
	public String replaceAll(ArrayList<String> params, String template, String marker) {
		if (null == template || null == marker || marker.length() == 0 || null == params)
			return template;
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < template.length()) {
			if (template.startsWith(marker, i)) {
				int start = i + marker.length();
				int end = start;
				// At most 9 digits are read, so parseInt cannot overflow: 999999999 fits in an
				// int.
				while (end < template.length() && end - start < 9 && template.charAt(end) >= '0' && template.charAt(end) <= '9')
					end++;
				// The longest digit run is used. For "%12", 12 params pick the twelfth; with only
				// 2 params, n=12 is out of range and "%" is copied as text.
				int n = end > start ? Integer.parseInt(template.substring(start, end)) : 0;
				if (n >= 1 && n <= params.size()) {
					sb.append(params.get(n - 1));
					i = end;
					continue;
				}
			}
			// Copies one character, so a marker without a matching param is written out unchanged.
			sb.append(template.charAt(i++));
		}
		return sb.toString();
	}
}
