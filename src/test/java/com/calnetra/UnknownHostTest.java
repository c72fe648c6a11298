/*
 * With no host name resolvable, soap_get_status must report RESPONSECODE_UNKNOWNHOST, and
 * httpUrlConnection must return the internet-connection question string instead of throwing. The
 * body does not matter, so a minimal element is sent.
 */
package com.calnetra;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.calnetra.api.SoapApi;
import com.calnetra.api.SoapResponse;
import com.jalsarel.uiview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs in its own surefire execution, whose hosts file setting resolves no name. */
@RunWith(RobolectricTestRunner.class)
public class UnknownHostTest {

	@Test
	public void unknownRouterHostGives9002AndItsText() {
		Application app = RuntimeEnvironment.getApplication();
		// This call uses the api package's ConnectionVpn, while the second assertion uses the one
		// in this package.
		assertEquals(SoapResponse.RESPONSECODE_UNKNOWNHOST,
				SoapApi.soap_get_status(new com.calnetra.api.ConnectionVpn(), 5000, app, 1).responseCode);
		assertEquals(app.getString(R.string.jalsarel_internet_connect_question),
				new ConnectionVpn().httpUrlConnection("<x/>", 5000, app));
	}
}
