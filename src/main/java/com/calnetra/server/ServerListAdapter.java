/*
 * Binds a list of ServerInfo rows to list-item views for an Android AdapterView, reusing row views
 * through a ViewHolder kept in each view's tag. Each bind colours the row by its selection flag,
 * maps the region text to a flag drawable and the quality text to a signal drawable. When the test
 * panel is enabled, it fills the four result fields and wires a button that broadcasts the row
 * position. The two static icon helpers read the static context that the constructor sets, so an
 * adapter must exist before they are called.
 */
package com.calnetra.server;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsarel.uiview.R;

import java.util.List;

public class ServerListAdapter extends BaseAdapter {

	/**
	 * Static, so each new adapter replaces the context used by every instance and by the static
	 * helpers.
	 */
	private static Context context = null;
	private List<ServerInfo> list = null;

	public ServerListAdapter(Context ctx, List<ServerInfo> list) {
		context = ctx;
		this.list = list;
	}

	/**
	 * A null list counts as empty, so the view shows no rows instead of failing.
	 */
	public int getCount() {
		if (list != null && list.size() > 0) {
			return list.size();
		} else {
			return 0;
		}
	}

	/**
	 * Returns null for a null or empty list rather than calling get.
	 */
	public Object getItem(int position) {
		if (list != null && list.size() > 0) {
			return list.get(position);
		} else {
			return null;
		}
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		// A fresh row is inflated and its child views are looked up once and stored in the tag;
		// recycled rows reuse those references.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.jalsarel_server_list_item, null);
			viewholder = new ViewHolder();
			viewholder.serverIcon = (ImageView) convertView
					.findViewById(R.id.server_id_text);
			viewholder.serverRegion = (TextView) convertView
					.findViewById(R.id.server_region_text);
			viewholder.serverSpeed = (ImageView) convertView
					.findViewById(R.id.server_speed_text);
			viewholder.mainLayout = (RelativeLayout) convertView
					.findViewById(R.id.showAreaLayout);
			viewholder.textRateLayout = (RelativeLayout) convertView
					.findViewById(R.id.list_item_test_rate_layout);
			viewholder.visitWebTimeTv = (TextView)convertView
					.findViewById(R.id.jalsarel_visit_website_time_textview);
			viewholder.visitWebSpeedTv = (TextView)convertView
					.findViewById(R.id.jalsarel_visit_website_speed_textview);
			viewholder.lookVideoTimeTv = (TextView)convertView
					.findViewById(R.id.jalsarel_watch_video_time_textview);
			viewholder.lookVideoSpeedTv = (TextView)convertView
					.findViewById(R.id.jalsarel_watch_video_speed_textview);
			viewholder.testRateButton = (Button)convertView
					.findViewById(R.id.right_test_rate_imagebutton);
			viewholder.linearLayout = (LinearLayout) convertView
					.findViewById(R.id.selected_item_layout);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		ServerInfo serverInfo = list.get(position);
		if (serverInfo != null) {
			//设置选中服标志
			if(serverInfo.getSelectFlag()==1){
				// Flag 1 paints both the main row and the test panel rgb(0,119,0) green; the else
				// branch resets both to the black colour resource, so a recycled row never keeps a
				// previous row's green.
				viewholder.mainLayout.setBackgroundColor(Color.rgb(0,119,0));
				viewholder.textRateLayout.setBackgroundColor(Color.rgb(0,119,0));
			}else{
				viewholder.mainLayout.setBackgroundColor(context.getResources().getColor(
						R.color.jalsarel_black_color));
				viewholder.textRateLayout.setBackgroundColor(context.getResources().getColor(
						R.color.jalsarel_black_color));
			}
			// The region text drives both the label and the flag icon; when it is null or empty,
			// neither view is touched.
			String address=serverInfo.getServerArea();
			if (address!= null
					&& !address.equals("")) {
				viewholder.serverRegion.setText(address);
				viewholder.serverIcon.setBackgroundResource(getBannerIcon(address));
			}
			// Quality text such as "4" becomes a signal drawable through getImageResourcesId.
			if (serverInfo.getServerNetworkQuality() != null
					&& !serverInfo.getServerNetworkQuality().equals("")) {
				viewholder.serverSpeed
						.setBackgroundResource(getImageResourcesId(serverInfo
								.getServerNetworkQuality()));
			}
			/**测试速率文本框，右侧测速按钮*/
			if(serverInfo.isShowTestRateItem()){
				viewholder.textRateLayout.setVisibility(View.VISIBLE);
				//点击测试按钮，发送测速广播
				viewholder.testRateButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The listener is replaced on every bind, so a recycled button sends the
						// position it now shows. A receiver must use the action
						// "list_item_test_rate" and the extra key "list_item_positon" exactly as
						// spelled.
						Intent intent = new Intent("list_item_test_rate");
						intent.putExtra("list_item_positon", position);
						context.sendBroadcast(intent);
					}
				});
				//显示测试结果
				if(serverInfo.getTestWebTime()!=null 
						&& !serverInfo.getTestWebTime().equals("")){
					viewholder.visitWebTimeTv.setText(serverInfo.getTestWebTime());
				}else{
					viewholder.visitWebTimeTv.setText("0");
				}
				if(serverInfo.getTestWebSpeed()!=null 
						&& !serverInfo.getTestWebSpeed().equals("")){
					viewholder.visitWebSpeedTv.setText(serverInfo.getTestWebSpeed());
				}else{
					viewholder.visitWebSpeedTv.setText("0.0");
				}
				if(serverInfo.getTestVideoTime()!=null 
						&& !serverInfo.getTestVideoTime().equals("")){
					viewholder.lookVideoTimeTv.setText(serverInfo.getTestVideoTime());
				}else{
					viewholder.lookVideoTimeTv.setText("0");
				}
				if(serverInfo.getTestVideoSpeed()!=null 
						&& !serverInfo.getTestVideoSpeed().equals("")){
					viewholder.lookVideoSpeedTv.setText(serverInfo.getTestVideoSpeed());
				}else{
					viewholder.lookVideoSpeedTv.setText("0.0");
				}
			}else{
				// GONE removes the panel from layout, so rows without test results take less
				// height.
				viewholder.textRateLayout.setVisibility(View.GONE);
			}
			
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView serverIcon;
		TextView serverRegion;
		ImageView serverSpeed;
		RelativeLayout mainLayout;
		LinearLayout linearLayout;
		
		RelativeLayout textRateLayout;
		TextView visitWebTimeTv;
		TextView visitWebSpeedTv;
		TextView lookVideoTimeTv;
		TextView lookVideoSpeedTv;
		Button testRateButton;
	}

	/**
	 * Checks, in a fixed order, whether the area text contains each region string resource; the
	 * first match wins. Text containing both the southeast and the us strings therefore gets the
	 * Singapore icon. No match keeps the Singapore default. Null data or a null context throws and
	 * is caught, which also returns that icon.
	 */
	public static int getBannerIcon(String data) {
		int iconId = R.drawable.jalsarel_singapore_icon;
		try {
			if (data.indexOf(context.getString(R.string.jalsarel_southeast)) != -1) {
				iconId = R.drawable.jalsarel_singapore_icon;
			} else if (data.indexOf(context.getString(R.string.jalsarel_us)) != -1) {
				iconId = R.drawable.jalsarel_usa_icon;
			} else if (data.indexOf(context.getString(R.string.jalsarel_eu)) != -1) {
				iconId = R.drawable.jalsarel_ai_er_lan_icon;
			} else if (data.indexOf(context.getString(R.string.jalsarel_singapore)) != -1) {
				iconId = R.drawable.jalsarel_singapore_icon;
			} else if (data.indexOf(context.getString(R.string.jalsarel_tokyo)) != -1) {
				iconId = R.drawable.jalsarel_wo_nu_icon;
			}else if (data.indexOf(context.getString(R.string.jalsarel_sydney)) != -1) {
				iconId = R.drawable.jalsarel_ao_da_li_ya_icon;
			}else if (data.indexOf(context.getString(R.string.jalsarel_southamerica)) != -1) {
				iconId = R.drawable.jalsarel_ba_xi_icon;
			}
		} catch (Exception e) {
			e.printStackTrace();
			iconId = R.drawable.jalsarel_singapore_icon;
		}
		return iconId;
	}

	/**
	 * Lower numbers mean a stronger signal: "2" gives signal5, "4" signal4, "6" signal3, "8"
	 * signal2, and " 10 " (after trim) signal1. Negative values also give signal5. Values above 10
	 * keep signal0, and so does null or non-numeric text, through the caught exception.
	 */
	public static int getImageResourcesId(String datas) {
		int iconId = R.drawable.jalsarel_signal0;
		try {
			int data=Integer.valueOf(datas.trim());
			if (data<3) {
				iconId = R.drawable.jalsarel__signal5;
			} else if (data<5) {
				iconId = R.drawable.jalsarel__signal4;
			} else if (data<7) {
				iconId = R.drawable.jalsarel__signal3;
			} else if (data<9) {
				iconId = R.drawable.jalsarel__signal2;
			} else if (data<=10) {
				iconId = R.drawable.jalsarel__signal1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iconId;
	}
}
