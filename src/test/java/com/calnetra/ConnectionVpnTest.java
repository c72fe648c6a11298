/*
 * Each test starts a stub router that accepts "password", reads the raw get_status template and
 * sends it through ConnectionVpn.httpUrlConnection. The first test checks that the stub's success
 * reply comes back as text. The second stops the stub first and expects the refused-connection
 * string resource instead of an exception.
 */
package com.calnetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalsarel.uiview.R;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.RouterStub;

@RunWith(RobolectricTestRunner.class)
public class ConnectionVpnTest {

	private RouterStub router;
	private Application app;
	private String getStatus;

	@Before
	public void setUp() throws Exception {
		router = new RouterStub("password").start();
		app = RuntimeEnvironment.getApplication();
		// The stream is closed by try-with-resources once the whole template has been read as
		// UTF-8.
		try (InputStream in = app.getResources().openRawResource(Soap.get_status)) {
			getStatus = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@After
	public void tearDown() {
		router.stop();
	}

	@Test
	public void rawTemplateGetsTheRoutersReply() {
		String reply = new ConnectionVpn().httpUrlConnection(getStatus, 5000, app);
		assertTrue(reply, reply.contains("<result>0</result><command>get-status</command>"));
	}

	@Test
	public void refusedConnectionGivesItsText() {
		router.stop();
		assertEquals(app.getString(R.string.jalsarel_soap_server_refuse_connect),
				new ConnectionVpn().httpUrlConnection(getStatus, 5000, app));
	}
}
