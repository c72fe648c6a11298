/*
 * Against the stub router, a SOAP call returns its response and also broadcasts it to this app's
 * package, with the caller's UI value and the same response as a serializable extra. With the stub
 * stopped the call reports RESPONSECODE_CONNEXCEPTION, and a null connection makes the calls
 * return null without broadcasting.
 */
package com.calnetra.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.RouterStub;

@RunWith(RobolectricTestRunner.class)
public class SoapApiTest {

	private RouterStub router;
	private Application app;

	@Before
	public void setUp() throws Exception {
		router = new RouterStub("password").start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		router.stop();
	}

	@Test
	public void answerComesBackAndIsBroadcastWithItsUiValue() {
		SoapResponse response = SoapApi.soap_get_status(new ConnectionVpn(), 5000, app, 42);
		assertEquals(200, response.responseCode);
		assertTrue(response.soapResCode.contains("<result>0</result><command>get-status</command>"));

		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The last intent sent is the one this call produced.
		Intent broadcast = sent.get(sent.size() - 1);
		assertEquals(SoapApi.VPN_BROADCAST_ACTION, broadcast.getAction());
		// The broadcast names this app's package, so its delivery is limited to this app.
		assertEquals(app.getPackageName(), broadcast.getPackage());
		assertEquals(42, broadcast.getIntExtra(SoapApi.VPN_BROADCAST_VALUE, -1));
		assertEquals(response.soapResCode,
				((SoapResponse) broadcast.getSerializableExtra(SoapApi.VPN_BROADCAST_RESPONSE)).soapResCode);
	}

	@Test
	public void refusedConnectionGives9001AndNullConnectionSendsNothing() {
		router.stop();
		assertEquals(SoapResponse.RESPONSECODE_CONNEXCEPTION, SoapApi.soap_get_used(new ConnectionVpn(), 5000, app, 1).responseCode);
		// Counting before and after proves that the null-connection calls sent no intent.
		int broadcasts = shadowOf(app).getBroadcastIntents().size();
		assertNull(SoapApi.soap_get_status(null, 5000, app, 2));
		assertNull(SoapApi.soap_get_router_process_status_list(null, 5000, app, 3));
		assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());
	}
}
