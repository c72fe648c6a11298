/*
 * Feeds XML strings through ParseXmlService.parseXml and checks the static maps of UpdateManager.
 * Router entries land in routermap, keyed by version, the literal separator "~!@#" and the
 * upper-cased machine type, so r6300 becomes "2.1~!@#R6300". Android entries land in androidmap,
 * keyed by version alone. Each value maps child element names to their text. Some tests clear
 * androidmap first because the maps are static and outlive a single test.
 */
package com.galletix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ParseXmlServiceTest {

	/**
	 * UTF-8 is the encoding an XML parser assumes when the document has no declaration, so the
	 * bytes match what the parser expects.
	 */
	private static void parse(String xml) throws Exception {
		new ParseXmlService().parseXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void routerAndAndroidEntriesFillTheirMaps() throws Exception {
		UpdateManager.androidmap.clear();
		parse("<update><router><version>2.1</version><name>firmware</name><url>http://updates.example/fw.bin</url>"
				+ "<machinetype>r6300</machinetype><md5>abc</md5><forceupdate>0</forceupdate></router>"
				+ "<android><version>1.5</version><url>http://updates.example/app.apk</url><forceupdate>1</forceupdate></android></update>");
		assertEquals("http://updates.example/fw.bin", UpdateManager.routermap.get("2.1~!@#R6300").get("url"));
		assertEquals("abc", UpdateManager.routermap.get("2.1~!@#R6300").get("md5"));
		assertEquals("http://updates.example/app.apk", UpdateManager.androidmap.get("1.5").get("url"));
		assertEquals("1", UpdateManager.androidmap.get("1.5").get("forceupdate"));
	}

	@Test
	public void emptyElementKeepsItsEntryAndTheNextOnes() throws Exception {
		UpdateManager.androidmap.clear();
		// Both the explicit empty element and the self-closing one must store an empty string, and
		// the router entry after the empty one must still be recorded.
		parse("<update><router><version>2.1</version><content></content><machinetype>r6300</machinetype></router>"
				+ "<router><version>2.2</version><machinetype>r7000</machinetype></router>"
				+ "<android><version>1.5</version><content/></android></update>");
		assertEquals("", UpdateManager.routermap.get("2.1~!@#R6300").get("content"));
		assertEquals("2.2", UpdateManager.routermap.get("2.2~!@#R7000").get("version"));
		assertEquals("", UpdateManager.androidmap.get("1.5").get("content"));
	}

	@Test
	public void malformedStreamLeavesRouterMapEmpty() throws Exception {
		parse("<update><router><version>2.1</version><machinetype>a</machinetype></router></update>");
		// The second stream is cut off inside an element. The test expects routermap to be empty
		// afterwards, so the entry added by the first, well-formed stream must not survive the
		// failed parse.
		parse("<update><router><version>3.0</version>");
		assertTrue(UpdateManager.routermap.isEmpty());
	}
}
