/*
 * Checks JsonXmlConvertUtil in both directions. In JSON to XML, an array becomes repeated
 * elements. In XML to JSON, the result comes back in JsonML object form, and broken input of
 * either kind raises JSONException.
 */
package org.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonXmlConvertUtilTest {

	@Test
	public void jsonBecomesXmlAndXmlComesBackAsJsonMl() throws JSONException {
		assertEquals("<order><line>1012345</line><line>1012346</line></order>",
				JsonXmlConvertUtil.json2xml("{\"order\":{\"line\":[\"1012345\",\"1012346\"]}}"));

		// Attributes become plain keys beside tagName, and text content is a string inside
		// childNodes.
		JSONObject order = new JSONObject(JsonXmlConvertUtil.xml2json("<order no=\"GC20261214001\"><line>1012345</line></order>"));
		assertEquals("order", order.getString("tagName"));
		assertEquals("GC20261214001", order.getString("no"));
		JSONObject line = order.getJSONArray("childNodes").getJSONObject(0);
		assertEquals("line", line.getString("tagName"));
		assertEquals("1012345", line.getJSONArray("childNodes").get(0).toString());
	}

	@Test
	public void malformedInputIsRejected() {
		try {
			JsonXmlConvertUtil.json2xml("{\"order\":");
			fail("json2xml accepted broken JSON");
		} catch (JSONException expected) {
		}
		try {
			JsonXmlConvertUtil.xml2json("<order><line>1</order>");
			fail("xml2json accepted mismatched tags");
		} catch (JSONException expected) {
		}
	}
}
