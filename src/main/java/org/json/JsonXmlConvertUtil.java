/*
 * Converts JSON text to XML text, and XML text back to a JSON string.
 */
package org.json;

public class JsonXmlConvertUtil {
	public static String json2xml(String json) throws JSONException {
		return XML.toString(new JSONObject(json));
	}
	
	public static String xml2json(String xml) throws JSONException {
		// Parsing goes through JSONML rather than XML, so the result has the JsonML layout.
		return JSONML.toJSONObject(xml).toString();
	}
}
