package com.welvelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.SharedPreferences;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.GeoIpStub;
import stubs.ServerListStub;

/** Against prosody on localhost:5222; nothing listens on port 5299. */
@RunWith(RobolectricTestRunner.class)
public class SwitchXmppServerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Application app;
	private GeoIpStub geo;
	private ServerListStub list;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		XmppService.allowGetIpAddress = true;
	}

	@After
	public void tearDown() {
		if (geo != null) {
			geo.stop();
			list.stop();
		}
	}

	private void servers(String geoTable, String serverList) throws Exception {
		if (geoTable != null) {
			File table = folder.newFile();
			Files.write(table.toPath(), geoTable.getBytes(StandardCharsets.UTF_8));
			File entries = folder.newFile();
			Files.write(entries.toPath(), serverList.getBytes(StandardCharsets.UTF_8));
			geo = new GeoIpStub(table.getPath()).start();
			list = new ServerListStub(entries.getPath()).start();
		} else {
			geo = new GeoIpStub("stubs/geoip.csv").start();
			list = new ServerListStub("stubs/xmppservers.txt").start();
		}
	}

	@Test
	public void nothingCachedPicksAReachableServerOfTheCallersAreaAndCachesIt() throws Exception {
		servers(null, null);
		XmppServerConfig server = new SwitchXmppServer().getEnableXmppServer(app);
		assertEquals("localhost", server.getDomain());
		assertEquals(5222, server.getPort());
		assertEquals("singapore", server.getArea());
		SharedPreferences cache = app.getSharedPreferences("server", 0);
		assertEquals("localhost", cache.getString("domain", null));
		assertEquals(5222, cache.getInt("port", -1));
		assertFalse(XmppService.allowGetIpAddress);
	}

	@Test
	public void reachableCachedServerIsReturnedWithoutAsking() {
		app.getSharedPreferences("server", 0).edit().putString("domain", "localhost").putInt("port", 5222)
				.putInt("sslPort", 5223).putString("area", "cached").commit();
		XmppService.allowGetIpAddress = false;
		assertEquals("cached", new SwitchXmppServer().getEnableXmppServer(app).getArea());
	}

	@Test
	public void callerOutsideEveryAreaGetsASingaporeServer() throws Exception {
		servers("127.0.0.1,AU,Australia,NSW,New South Wales,Sydney,2000\n",
				"localhost;5222;5223;tokyo;localhost;5222;5223;singapore");
		assertEquals("singapore", new SwitchXmppServer().getEnableXmppServer(app).getArea());
	}

	@Test
	public void noServerAnsweringGivesNull() throws Exception {
		servers("127.0.0.1,SG,Singapore,01,Central Singapore,Singapore,018989\n", "localhost;5299;5300;singapore");
		assertNull(new SwitchXmppServer().getEnableXmppServer(app));
		assertEquals("", app.getSharedPreferences("server", 0).getString("domain", ""));
	}
}
