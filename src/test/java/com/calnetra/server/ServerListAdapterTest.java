/*
 * Builds ServerInfo rows and checks what ServerListAdapter draws for each. It checks the area
 * text, the banner chosen from the area name and the signal icon chosen from the quality number.
 * It also checks a green background for the selected row and black otherwise, and a test-rate
 * panel shown only when requested, whose button broadcasts the row position. signalAndFlagRules
 * checks the static mappings directly.
 */
package com.calnetra.server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsarel.uiview.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerListAdapterTest {

	private static ServerInfo server(String area, String quality, int selectFlag, boolean showTestRate) {
		ServerInfo info = new ServerInfo();
		info.setServerArea(area);
		info.setServerNetworkQuality(quality);
		info.setSelectFlag(selectFlag);
		info.setShowTestRateItem(showTestRate);
		return info;
	}

	private static int resId(View view) {
		// Robolectric records which drawable resource a background was created from, so icons are
		// compared by resource id.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void rowsShowRegionSignalSelectionAndTestRatePanel() {
		Application app = RuntimeEnvironment.getApplication();
		// selectFlag 1 marks this row as selected, and quality "2" maps to the strongest icon,
		// signal5.
		ServerInfo tokyo = server("Tokyo 1", "2", 1, true);
		tokyo.setTestWebTime("12");
		List<ServerInfo> servers = Arrays.asList(tokyo, server("US West", "11", 0, false));
		ListView parent = new ListView(app);
		ServerListAdapter adapter = new ServerListAdapter(app, servers);
		parent.setAdapter(adapter);

		View selected = adapter.getView(0, null, parent);
		assertEquals("Tokyo 1", text(selected, R.id.server_region_text));
		assertEquals(R.drawable.jalsarel_wo_nu_icon, resId(selected.findViewById(R.id.server_id_text)));
		assertEquals(R.drawable.jalsarel__signal5, resId(selected.findViewById(R.id.server_speed_text)));
		assertEquals(Color.rgb(0, 119, 0), ((ColorDrawable) selected.findViewById(R.id.showAreaLayout).getBackground()).getColor());
		assertEquals(View.VISIBLE, selected.findViewById(R.id.list_item_test_rate_layout).getVisibility());
		assertEquals("12", text(selected, R.id.jalsarel_visit_website_time_textview));
		// Only the web time was set, so the unset fields show as "0.0" speeds and a "0" video
		// time.
		assertEquals("0.0", text(selected, R.id.jalsarel_visit_website_speed_textview));
		assertEquals("0", text(selected, R.id.jalsarel_watch_video_time_textview));
		assertEquals("0.0", text(selected, R.id.jalsarel_watch_video_speed_textview));
		selected.findViewById(R.id.right_test_rate_imagebutton).performClick();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("list_item_test_rate", sent.get(sent.size() - 1).getAction());
		// The broadcast carries the row index 0 under the "list_item_positon" key.
		assertEquals(0, sent.get(sent.size() - 1).getIntExtra("list_item_positon", -1));

		View other = adapter.getView(1, null, parent);
		assertEquals(R.drawable.jalsarel_usa_icon, resId(other.findViewById(R.id.server_id_text)));
		// Quality 11 gets signal0, the same icon as the non-numeric "fast" below.
		assertEquals(R.drawable.jalsarel_signal0, resId(other.findViewById(R.id.server_speed_text)));
		assertEquals(app.getResources().getColor(R.color.jalsarel_black_color),
				((ColorDrawable) other.findViewById(R.id.showAreaLayout).getBackground()).getColor());
		assertEquals(View.GONE, other.findViewById(R.id.list_item_test_rate_layout).getVisibility());
	}

	@Test
	public void signalAndFlagRules() {
		// Building the adapter with a null list must not throw.
		new ServerListAdapter(RuntimeEnvironment.getApplication(), null);
		assertEquals(R.drawable.jalsarel__signal4, ServerListAdapter.getImageResourcesId("4"));
		// The tested points are 4 to signal4, 6 to signal3, 8 to signal2 and 10 to signal1, and "
		// 6 " shows that surrounding spaces are trimmed before the number is read.
		assertEquals(R.drawable.jalsarel__signal3, ServerListAdapter.getImageResourcesId(" 6 "));
		assertEquals(R.drawable.jalsarel__signal2, ServerListAdapter.getImageResourcesId("8"));
		assertEquals(R.drawable.jalsarel__signal1, ServerListAdapter.getImageResourcesId("10"));
		assertEquals(R.drawable.jalsarel_signal0, ServerListAdapter.getImageResourcesId("fast"));
		assertEquals(R.drawable.jalsarel_singapore_icon, ServerListAdapter.getBannerIcon("Southeast Asia 2"));
		assertEquals(R.drawable.jalsarel_ai_er_lan_icon, ServerListAdapter.getBannerIcon("EU Ireland"));
		assertEquals(R.drawable.jalsarel_ao_da_li_ya_icon, ServerListAdapter.getBannerIcon("Sydney"));
		assertEquals(R.drawable.jalsarel_ba_xi_icon, ServerListAdapter.getBannerIcon("South America"));
		// An area with no known banner, such as "Moon base", gets the same Singapore banner as
		// "Southeast Asia 2".
		assertEquals(R.drawable.jalsarel_singapore_icon, ServerListAdapter.getBannerIcon("Moon base"));
	}
}
