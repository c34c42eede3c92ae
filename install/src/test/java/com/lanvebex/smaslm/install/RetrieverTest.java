/*
 * Checks that Retriever reads one key from a properties-style file written to a temp file. The
 * last line for a key wins, the spaces around the first equals sign are dropped, later equals
 * signs stay in the value, and a key that is absent gives the text "noProperty".
 */
package com.lanvebex.smaslm.install;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class RetrieverTest {

	@Test
	public void lastMatchingLineWinsAndMissingKeyGivesNoProperty() throws Exception {
		File props = File.createTempFile("install", ".properties");
		props.deleteOnExit();
		Files.write(props.toPath(), "host = a\nport=8080\nhost=b\n".getBytes());
		// "host" appears twice, first with "a" and then with "b", so the result is "b".
		assertEquals("b", new Retriever(props.getPath(), "host").retrieveValue());
		assertEquals("8080", new Retriever(props.getPath(), "port").retrieveValue());
		assertEquals("noProperty", new Retriever(props.getPath(), "user").retrieveValue());
	}

	@Test
	public void valueKeepsItsEqualsSignsAndLosesTheSpaceAfterTheKey() throws Exception {
		File props = File.createTempFile("install", ".properties");
		props.deleteOnExit();
		Files.write(props.toPath(), "url = http://host/app?mode=full\n".getBytes());
		assertEquals("http://host/app?mode=full", new Retriever(props.getPath(), "url").retrieveValue());
	}
}
