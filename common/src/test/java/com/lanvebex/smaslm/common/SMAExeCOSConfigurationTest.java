/*
 * Checks round trips of execution server configurations through their XML text, for one server and
 * for a list of them, and how the URL to call and the default entry are chosen. The single-server
 * test builds a configuration, parses its toString back, and then changes the parsed copy to reach
 * each URL case. The list test parses a fixed document, writes it out again and parses that, then
 * grows an empty list parsed from null.
 */
package com.lanvebex.smaslm.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class SMAExeCOSConfigurationTest {

	/** A server registered as text (toString) and read back (fromXML) keeps its values; getCosUrl picks the URL. */
	@Test
	public void registeredServerReadBackAndCosUrl() throws Exception {
		SMAExeCOSConfiguration c = new SMAExeCOSConfiguration();
		c.setId("COS-A");
		c.setEedUrl("http://127.0.0.1:9000/cos");
		c.setEedwsUri("ws");
		// The ampersand and angle brackets must survive writing and parsing, so the writer has to
		// escape them and the reader has to restore them.
		c.setEedPublicKey("k&<1>");
		SMAExeCOSConfiguration back = SMAExeCOSConfiguration.fromXML(c.toString());
		assertEquals("COS-A", back.getId());
		assertEquals("http://127.0.0.1:9000/cos", back.getEedUrl());
		assertEquals("k&<1>", back.getEedPublicKey());
		assertNull(back.getProxyServerUrl());
		assertFalse(back.getIsDefault());
		assertEquals("http://127.0.0.1:9000/cos/", back.getCosUrl());

		// proxy form: proxy URL gets its slash, then the web service URI
		back.setEedUrl("");
		back.setProxyServerUrl("http://127.0.0.1:9001/proxy");
		assertEquals("http://127.0.0.1:9001/proxy/ws", back.getCosUrl());
		// both set, or neither: refused, naming the configuration
		back.setEedUrl("http://127.0.0.1:9000/cos");
		try { back.getCosUrl(); fail("both URLs accepted"); } catch (IllegalArgumentException e) { assertTrue(e.getMessage().contains("COS-A")); }
		// An empty string parses to a configuration with no URL at all, and getCosUrl refuses that
		// too; only the exception type is checked here.
		try { SMAExeCOSConfiguration.fromXML("").getCosUrl(); fail("no URL accepted"); } catch (IllegalArgumentException e) { }
		assertTrue(c.toXml(true, false).startsWith("<?xml"));
	}

	/** A list of servers: XML round trip, the first one flagged default wins, an empty list has none. */
	@Test
	public void configurationListDefault() throws Exception {
		String xml = "<COSConfigurationList><COSConfiguration id=\"a\"><eedUrl>http://127.0.0.1/a</eedUrl></COSConfiguration>"
				+ "<COSConfiguration id=\"b\"><eedUrl>http://127.0.0.1/b</eedUrl><isDefault>true</isDefault></COSConfiguration>"
				+ "<COSConfiguration id=\"c\"><isDefault>true</isDefault></COSConfiguration></COSConfigurationList>";
		SMAExeCOSConfigurations list = SMAExeCOSConfigurations.fromXml(xml);
		assertEquals(3, list.getConfigurations().size());
		// Both b and c are flagged as default. b is returned because it comes first in document
		// order, and c having no eedUrl does not change that.
		assertEquals("b", list.getDefaultCOSConfiguration().getId());
		SMAExeCOSConfigurations again = SMAExeCOSConfigurations.fromXml(list.toXml(true, true));
		assertEquals("b", again.getDefaultCOSConfiguration().getId());
		assertEquals("http://127.0.0.1/a", again.getConfigurations().get(0).getEedUrl());

		// A null document gives an empty list rather than null or an exception, so
		// getDefaultCOSConfiguration can still be called on it.
		SMAExeCOSConfigurations empty = SMAExeCOSConfigurations.fromXml(null);
		assertNull(empty.getDefaultCOSConfiguration());
		assertFalse(empty.toString().contains("<COSConfiguration "));
		SMAExeCOSConfiguration added = new SMAExeCOSConfiguration();
		added.setId("d");
		added.setIsdefault(true);
		empty.getConfigurations().add(added);
		assertSame(added, empty.getDefaultCOSConfiguration());
		assertEquals("d", SMAExeCOSConfigurations.fromXml(empty.toXml(false, false)).getDefaultCOSConfiguration().getId());
	}
}
