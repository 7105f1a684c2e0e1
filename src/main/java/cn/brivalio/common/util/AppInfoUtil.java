/*
 * Reads and replaces the text of a named element in an XML string by plain substring search on its
 * first opening and closing tags, without parsing the XML.
 */
package cn.brivalio.common.util;

/**
 * 读取和设置xml中元素的值
 */
public class AppInfoUtil {

	/**
	 * Example: "<a>x</a>" with element "a" gives start 3, end 4 and limit 8-1-2=5, so the result
	 * is "x"; null or empty input, a missing tag or tags out of order return "".
	 */
	public static String getXmlValue(String configXML, String element) {
		String sValue = "";
		do {
			if(configXML == null || configXML.length() == 0) break;
			int start = configXML.indexOf("<" + element + ">");
			start += element.length()+2;
			int end = configXML.indexOf("</"+element+">");
			if(end>start && end<=configXML.length()-element.length()-2) {
				sValue = configXML.substring(start, end);
			}
		}while(false);
		return sValue;
	}

	public static String setXmlValue(String configXML, String element, String value) {
		do {
			if(configXML == null || configXML.length() <= 0)  break;
			int start = configXML.indexOf("<" + element + ">");
			// A tag found after index 0 has its text replaced; otherwise a new element goes before
			// the last "</", so "<c></c>" with b=1 becomes "<c><b>1</b></c>".
			if(start > 0) {
				start += element.length() + 2;
				int end = configXML.indexOf("</" + element + ">");
				if (end > start && end <= configXML.length() - element.length() - 2) {
					configXML = configXML.substring(0, start) + value + configXML.substring(end);
				}
			} else {
				int closeTagStart = configXML.lastIndexOf("</");
				configXML = configXML.substring(0, closeTagStart) + "<" + element + ">" + value + "</" + element + ">" + configXML.substring(closeTagStart);
			}
		}while(false);
		return configXML;
	}
}
