/*
 * Tests SwitchXmppServer.getEnableXmppServer, which returns an XMPP server for the caller's area
 * and caches it in the "server" SharedPreferences under domain, port, sslPort and area. Each test
 * uses either the default stub files or its own geo table and server list, written to a temporary
 * folder by servers(). tearDown stops the stubs only when a test started them; the cached-server
 * test starts none.
 */
package com.welvelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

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

/**
 * Against prosody on localhost:5222; nothing listens on port 5299, and port 5298 drops connection
 * attempts where a test fills its queue.
 */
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

	/**
	 * A null table selects the default files and ignores serverList. Otherwise both strings go to
	 * fresh temporary files. Server lists are semicolon-separated groups of four fields, in the
	 * order domain, port, sslPort, area. For example, "localhost;5222;5223;tokyo" is one tokyo
	 * server.
	 */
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
		// The flag that setUp set to true must be false after the lookup.
		assertFalse(XmppService.allowGetIpAddress);
	}

	@Test
	public void reachableCachedServerIsReturnedWithoutAsking() {
		app.getSharedPreferences("server", 0).edit().putString("domain", "localhost").putInt("port", 5222)
				.putInt("sslPort", 5223).putString("area", "cached").commit();
		// With lookups disallowed and no stubs running, the area "cached" can only come from the
		// preferences, whose server on 5222 answers.
		XmppService.allowGetIpAddress = false;
		assertEquals("cached", new SwitchXmppServer().getEnableXmppServer(app).getArea());
	}

	@Test
	public void callerOutsideEveryAreaGetsASingaporeServer() throws Exception {
		// Sydney matches neither listed area, so the singapore entry must be chosen even though
		// tokyo comes first.
		servers("127.0.0.1,AU,Australia,NSW,New South Wales,Sydney,2000\n",
				"localhost;5222;5223;tokyo;localhost;5222;5223;singapore");
		assertEquals("singapore", new SwitchXmppServer().getEnableXmppServer(app).getArea());
	}

	@Test
	public void areaServersThatDropConnectionsFallBackToSingaporeWithinSeconds() throws Exception {
		servers("127.0.0.1,JP,Japan,13,Tokyo,Tokyo,100-0001\n", "localhost;5298;5300;tokyo;localhost;5222;5223;singapore");
		List<Socket> queued = new ArrayList<Socket>();
		// With a backlog of 1 and no accept calls, the loop keeps connecting with a 300 ms timeout
		// until one attempt times out. From then on connections to 5298 go unanswered. How many
		// sockets fit first depends on the operating system.
		try (ServerSocket dropping = new ServerSocket(5298, 1, InetAddress.getByName("127.0.0.1"))) {
			// nothing accepts: once the queue is full, further attempts go unanswered
			while (true) {
				Socket socket = new Socket();
				queued.add(socket);
				try {
					socket.connect(new InetSocketAddress("127.0.0.1", 5298), 300);
				} catch (SocketTimeoutException full) {
					break;
				}
			}
			long start = System.currentTimeMillis();
			assertEquals("singapore", new SwitchXmppServer().getEnableXmppServer(app).getArea());
			// The bound checks that the unanswered tokyo connection is given up within seconds and
			// the singapore entry is used instead.
			assertTrue(System.currentTimeMillis() - start < 15000);
		} finally {
			// Every client socket is closed, including the one that timed out, after the server
			// socket itself has closed.
			for (Socket socket : queued) {
				socket.close();
			}
		}
	}

	@Test
	public void noServerAnsweringGivesNull() throws Exception {
		// Only port 5299, where nothing listens, is listed, so no server answers. The result must
		// be null and no domain may be cached.
		servers("127.0.0.1,SG,Singapore,01,Central Singapore,Singapore,018989\n", "localhost;5299;5300;singapore");
		assertNull(new SwitchXmppServer().getEnableXmppServer(app));
		assertEquals("", app.getSharedPreferences("server", 0).getString("domain", ""));
	}
}
