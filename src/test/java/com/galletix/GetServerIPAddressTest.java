/*
 * Tests that constructing GetServerIPAddress finishes its lookup before returning. With a
 * GeoIpStub running, it fills the static router address and location fields. Without one, it
 * leaves those fields as they were. Either way it clears VPN_Service.startGetServerRegion and
 * sends a broadcast carrying the int given to the constructor, which is read back through the
 * Robolectric shadow of the application.
 */
package com.galletix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.calnetra.api.SoapApi;
import com.calnetra.server.VPN_Service;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.GeoIpStub;

@RunWith(RobolectricTestRunner.class)
public class GetServerIPAddressTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Only the most recent broadcast is checked, and it must carry the SoapApi action. A missing
	 * value extra comes back as -1, which no test expects, so that case fails the equality check;
	 * an empty broadcast list throws instead.
	 */
	private int lastBroadcastValue() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals(SoapApi.VPN_BROADCAST_ACTION, last.getAction());
		return last.getIntExtra(SoapApi.VPN_BROADCAST_VALUE, -1);
	}

	@Test
	public void routerLocationComesFromTheGeoIpServer() throws Exception {
		GeoIpStub geo = new GeoIpStub("stubs/geoip.csv").start();
		try {
			// The stub is stopped in finally before any assert runs, so the results must already
			// be in the static fields when the constructor returns.
			new GetServerIPAddress(app, 5, 5000);
		} finally {
			geo.stop();
		}
		assertEquals("127.0.0.1", GetServerIPAddress.serverIPaddress);
		assertEquals("Singapore", GetServerIPAddress.routerCountry);
		assertEquals("Central Singapore", GetServerIPAddress.routerRegion);
		assertEquals("Singapore", GetServerIPAddress.routerCity);
		assertFalse(VPN_Service.startGetServerRegion);
		assertEquals(5, lastBroadcastValue());
	}

	@Test
	public void unreachableServerKeepsTheFieldsAndStillBroadcasts() {
		// The fields are preset so the test can show that a failed lookup does not overwrite them.
		GetServerIPAddress.routerCountry = "kept";
		GetServerIPAddress.routerCity = "kept city";
		// No GeoIpStub is started here, so the lookup cannot reach a server; the broadcast must
		// still go out with the value 6.
		new GetServerIPAddress(app, 6, 2000);
		assertEquals("kept", GetServerIPAddress.routerCountry);
		assertEquals("kept city", GetServerIPAddress.routerCity);
		assertFalse(VPN_Service.startGetServerRegion);
		assertEquals(6, lastBroadcastValue());
	}
}
