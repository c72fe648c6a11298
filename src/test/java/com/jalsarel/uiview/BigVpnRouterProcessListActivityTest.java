/*
 * Runs BigVpnRouterProcessListActivity against a RouterStub with a created VPN_Service. setUp
 * waits until the list adapter holds at least one process, because the list is filled from a
 * background thread. The tests compare the status counters with the listed processes, check the
 * failure toast when the router is gone, and check the restart request the router receives for the
 * selected row. tearDown destroys the service before stopping the router.
 */
package com.jalsarel.uiview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.calnetra.server.VPN_Service;
import com.jalsarel.Wait;
import com.jalsarel.customview.ProcessObj;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import stubs.RouterStub;

@RunWith(RobolectricTestRunner.class)
public class BigVpnRouterProcessListActivityTest {

	private RouterStub router;
	private ServiceController<VPN_Service> vpnService;
	private BigVpnRouterProcessListActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		router = new RouterStub("password").start();
		vpnService = Robolectric.buildService(VPN_Service.class).create();
		activity = Robolectric.buildActivity(BigVpnRouterProcessListActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.jalsarel_server_listview);
		Wait.until("the process list", () -> list.getAdapter().getCount() > 0);
	}

	@After
	public void tearDown() {
		vpnService.destroy();
		router.stop();
	}

	@Test
	public void listShowsTheRoutersProcessesAndCountsThem() {
		int normal = 0, warn = 0, error = 0;
		boolean thisProcess = false;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ProcessObj process = (ProcessObj) list.getAdapter().getItem(i);
			String statu = process.getStatu();
			// The three buckets mirror the three counters: idle and running count as normal,
			// suspending and traced as warn, and any other status as error. For example, statuses
			// idle, running and traced give normal 2, warn 1, error 0.
			if (statu.equals("idle") || statu.equals("running")) {
				normal++;
			} else if (statu.equals("suspending") || statu.equals("traced")) {
				warn++;
			} else {
				error++;
			}
			// At least one entry must describe this JVM's own process as "pid " followed by its
			// id.
			thisProcess |= process.getDesc().equals("pid " + ProcessHandle.current().pid());
		}
		assertTrue(thisProcess);
		// Each counter label is the status string followed by its count in parentheses, matching
		// the counts gathered above.
		assertEquals(activity.getString(R.string.jalsarel_router_process_status_error) + "(" + error + ")",
				((TextView) activity.findViewById(R.id.status_error)).getText().toString());
		assertEquals(activity.getString(R.string.jalsarel_router_process_status_warn) + "(" + warn + ")",
				((TextView) activity.findViewById(R.id.status_warn)).getText().toString());
		assertEquals(activity.getString(R.string.jalsarel_router_process_status_normal) + "(" + normal + ")",
				((TextView) activity.findViewById(R.id.stauts_normal)).getText().toString());
	}

	@Test
	public void refreshWhenTheRouterIsGoneShowsTheLoadFailure() throws Exception {
		// Once the stub is stopped, the refresh request has nothing to reach, and the load-failure
		// toast must appear.
		router.stop();
		activity.findViewById(R.id.bigvpn_router_process_refresh).performClick();
		String fail = activity.getString(R.string.jalsarel_load_server_list_fail);
		Wait.until("the load failure", () -> fail.equals(ShadowToast.getTextOfLatestToast()));
		// Starting the stub again leaves it running for tearDown, as in the other tests.
		router.start();
	}

	@Test
	public void restartButtonAsksTheRouterToRestartTheSelectedProcess() throws Exception {
		// Row 1 is selected by performItemClick with a null view, position 1 and id 1. setUp only
		// waits for one row, so this test relies on the router listing two or more processes.
		String name = ((ProcessObj) list.getAdapter().getItem(1)).getProcessName();
		list.performItemClick(null, 1, 1);
		activity.findViewById(R.id.jalsarel_reboot_btn).performClick();
		// The stub records the name and the requested state of the last process request. The wait
		// ends on the name, and the state must then be "restart".
		Wait.until("the restart request", () -> name.equals(router.lastProcessName));
		assertEquals("restart", router.lastProcessStat);
	}
}
