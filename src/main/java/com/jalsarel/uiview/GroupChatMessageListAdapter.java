/*
 * Feeds a chat list view from a caller-owned list of UserMessage items, binding each row into one
 * layout that holds an incoming block (type 1) and an outgoing block (type 0). Long-pressing a
 * message body opens a single popup menu that the adapter creates lazily and reuses. The menu
 * offers copy, resend (only for failed outgoing messages) and delete. Resend and delete first
 * update storage through CustomerChatFragment's dbHelper, then change the shared list and call
 * notifyDataSetChanged so the view rebinds.
 */
package com.jalsarel.uiview;

import android.app.Activity;
import android.content.Context;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsarel.db.CustomerChatDBHelper;
import com.welvelix.UserMessage;
import com.welvelix.XmppService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public class GroupChatMessageListAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Holds the caller's list by reference, so the removals and appends done by resend and delete
	 * are seen by whoever else holds it.
	 */
	private List<UserMessage> list = null;	
	/**
	 * Built on the first long press and reused afterwards, so only one menu exists per adapter.
	 */
	private PopupWindow msgMenuWindow;
	/**
	 * Two-digit year with 24-hour time, for example a message time of 5 March 2024, 14:07:09
	 * renders as "24-03-05 14:07:09".
	 */
	private SimpleDateFormat dateFormat;         
	public GroupChatMessageListAdapter(Activity activity, List<UserMessage>  mlist){
		list = mlist;
		this.activity = activity;
		dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
	}
	
	public int getCount() {
		return (list!=null?list.size():0);
	}

	public Object getItem(int position) {
		// An empty or null list yields null; a non-empty list with an out-of-range position still
		// throws from List.get.
		return (list != null && list.size()>0 ? list.get(position) : null);
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Captures the row position at bind time; resend and delete later use it as the list index to
	 * remove.
	 */
	private class OnMsgLongClick implements View.OnLongClickListener{
		private int position;
		
		public OnMsgLongClick(int index) {
			this.position = index;
		}
		
		public boolean onLongClick(View v) {
			// Only the message text views get a UserMessage tag in getView, so only they open the
			// menu; returning false does not mark the long click as consumed.
			if(v.getTag()!=null && v.getTag() instanceof UserMessage)
			{
				showMsgMenu(v,position);
			}

			return false;
		}		
	}

	/**
	 * Rows are recycled, so each message type sets the visibility of both blocks to clear state
	 * left by a previous row of the other type.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		try{
			if(list!=null){
				int size = list.size();
				if(position<size){
					try	{
						if(convertView == null){
							convertView = LayoutInflater.from(activity).inflate(R.layout.xmppmessagelist_item, null);
						}
						LinearLayout inLayout = (LinearLayout)convertView.findViewById(R.id.msg_in);
						LinearLayout outLayout = (LinearLayout)convertView.findViewById(R.id.msg_out);

						UserMessage message = list.get(position);
						if( message!=null ){
							// Any type other than 0 or 1 leaves both blocks as the recycled view
							// had them and binds only the time.
							switch ( message.getMsgType() )	{
							case 1:
								if ( inLayout!=null ){
									inLayout.setVisibility(View.VISIBLE);
									TextView text_from = (TextView) convertView.findViewById(R.id.msg_fromname);
									String from = message.getMsgFrom();
									
									// An incoming sender is matched against the three accounts
									// held by the CustomerChatFragment singleton and shown with a
									// fixed label, with "Service" for any other sender.
									if(CustomerChatFragment.getInstance().account1.account.equals(from)){
										text_from.setText("Service1");
									}else if(CustomerChatFragment.getInstance().account2.account.equals(from)){
										text_from.setText("Service2");
									}else if(CustomerChatFragment.getInstance().account3.account.equals(from)){
										text_from.setText("Service3");
									}else{
										text_from.setText("Service");
									}
									
									
									TextView text_message = (TextView) convertView.findViewById(R.id.msg_message);
									text_message.setText(message.getMsgBody());
									text_message.setTag(message);	
									text_message.setOnLongClickListener(new OnMsgLongClick(position));
								}
								if ( outLayout!=null ){
									outLayout.setVisibility(View.GONE);
								}	
								break;
							case 0:
								if ( inLayout!=null )	{
									inLayout.setVisibility(View.GONE);
								}
								if ( outLayout!=null ){
									outLayout.setVisibility(View.VISIBLE);							
									TextView text_from = (TextView) convertView.findViewById(R.id.msg_fromname2);
									String from = message.getMsgFrom();
									// Smack's parseName keeps the part of an XMPP address before
									// '@', so "user12@host/res" shows as "user12"; if that part is
									// empty the full address is shortened and shown instead.
									String str = handleString(StringUtils.parseName(from));
									if(str != null && !"".equals(str)){
										text_from.setText(str);
									}else{
										str = handleString(from);
										text_from.setText(str);
									}
									
									TextView text_message = (TextView) convertView.findViewById(R.id.msg_message2);
									text_message.setText(message.getMsgBody());
									text_message.setTag(message);	
									text_message.setOnLongClickListener(new OnMsgLongClick(position));
									ImageView msg_err_ico = (ImageView) convertView.findViewById(R.id.msg_out_err_ico);								
									// The error icon is shown only for outgoing messages whose
									// send failed.
									if (message.isSuccess()) {
										msg_err_ico.setVisibility(View.GONE);
									}else{
										msg_err_ico.setVisibility(View.VISIBLE);
									}
								}
								break;
							}

							TextView text_time = (TextView) convertView.findViewById(R.id.msg_time);
							// With no timestamp the time text is cleared and hidden rather than
							// left over from a recycled row.
							String time = message.getMsgTime() != null ? dateFormat.format(message.getMsgTime()) : "";
							text_time.setText(time);	
							if(message.getMsgTime()!=null)
							{
								text_time.setVisibility(View.VISIBLE);
							}				
							else
							{
								text_time.setVisibility(View.GONE);
							}	

						}
					}catch ( Exception e ){
						e.printStackTrace();
					} catch ( Error e ){
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * Names of 12 or more characters become their first 9 characters plus "...", so
	 * "abcdefghijklm" (13) becomes "abcdefghi..."; an 11-character name is returned unchanged, and
	 * null or empty gives "".
	 */
	private String handleString(String name) {
		if(name != null && !"".equals(name)){
			if(name.length() >= 12){
				StringBuilder sb = new StringBuilder();
				sb.append(name.substring(0,9));
				sb.append("...");
				return sb.toString();
			}else{
				return name;
			}
		}
		return "";
	}
	
	
	
	private void showMsgMenu(View v,final int position){
		try {
			final UserMessage msg = (UserMessage) v.getTag();
			if(activity != null && msg != null){
				// The first call inflates the menu and configures the popup; later calls only
				// reset the texts and the resend row's visibility on the existing content view.
				if(msgMenuWindow == null){
					View menuView = activity.getLayoutInflater().inflate(R.layout.msg_menu, null);
					TextView txt_menu1 = (TextView) menuView.findViewById(R.id.msg_menu_1);
					txt_menu1.setText(R.string.xmpp_msg_menu_copy);
					TextView txt_menu2 = (TextView) menuView.findViewById(R.id.msg_menu_2);
					txt_menu2.setText(R.string.xmpp_msg_menu_resend);
					// Resend and its separator line are visible only for a failed message of type
					// 0; successful or incoming messages hide both.
					if(msg.isSuccess()){
						txt_menu2.setVisibility(View.GONE);
						menuView.findViewById(R.id.msg_menu_line2).setVisibility(View.GONE);
					}else {
						if(msg.getMsgType() == 0){
							txt_menu2.setVisibility(View.VISIBLE);
							menuView.findViewById(R.id.msg_menu_line2).setVisibility(View.VISIBLE);
						}else{
							txt_menu2.setVisibility(View.GONE);
							menuView.findViewById(R.id.msg_menu_line2).setVisibility(View.GONE);
						}
					}
					TextView txt_menu3 = (TextView) menuView.findViewById(R.id.msg_menu_3);
					txt_menu3.setText(R.string.xmpp_msg_menu_delete);

					// Created focusable so the content view receives key events for the MENU-key
					// listener below.
					msgMenuWindow = new PopupWindow(menuView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
					msgMenuWindow.setTouchable(true);
					msgMenuWindow.setOutsideTouchable(true);
					msgMenuWindow.setBackgroundDrawable(activity
							.getResources().getDrawable(
									R.drawable.customer_popup_bg));					
					msgMenuWindow.getContentView().setFocusableInTouchMode(true);
					msgMenuWindow.getContentView().setFocusable(true);
					msgMenuWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
						public boolean onKey(View v, int keyCode, KeyEvent event) {
							boolean result = false; 
							// Only the first MENU key-down closes the popup; the event is reported
							// as consumed.
							if ( keyCode==KeyEvent.KEYCODE_MENU && event.getRepeatCount()==0 && event.getAction()==KeyEvent.ACTION_DOWN ){
								result = true;
								if ( msgMenuWindow!=null && msgMenuWindow.isShowing() ){
									msgMenuWindow.dismiss();
								}
							}
							return result;
						}				
					});
				}else{
					View menuView = msgMenuWindow.getContentView();
					TextView txt_menu1 = (TextView) menuView.findViewById(R.id.msg_menu_1);
					txt_menu1.setText(R.string.xmpp_msg_menu_copy);
					TextView txt_menu2 = (TextView) menuView.findViewById(R.id.msg_menu_2);
					txt_menu2.setText(R.string.xmpp_msg_menu_resend);
					if(msg.isSuccess()){
						txt_menu2.setVisibility(View.GONE);
						menuView.findViewById(R.id.msg_menu_line2).setVisibility(View.GONE);
					}else{
						if(msg.getMsgType() == 0){
							menuView.findViewById(R.id.msg_menu_line2).setVisibility(View.VISIBLE);
							txt_menu2.setVisibility(View.VISIBLE);
						}else{
							txt_menu2.setVisibility(View.GONE);
							menuView.findViewById(R.id.msg_menu_line2).setVisibility(View.GONE);
						}
					}
					TextView txt_menu3 = (TextView) menuView.findViewById(R.id.msg_menu_3);
					txt_menu3.setText(R.string.xmpp_msg_menu_delete);
				}
				// Listeners are reassigned on every show so they capture this call's message and
				// position rather than those of the first long press.
				TextView txt_menu1 = (TextView) msgMenuWindow.getContentView()
						.findViewById(R.id.msg_menu_1);
				txt_menu1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						ClipboardManager clipboardManager = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
						clipboardManager.setText(msg.getMsgBody());
						if( msgMenuWindow!=null ){
							msgMenuWindow.dismiss();
						}
					}
				});

				TextView txt_menu2 = (TextView) msgMenuWindow.getContentView()
				.findViewById(R.id.msg_menu_2);
				txt_menu2.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							if( msgMenuWindow!=null ){
								msgMenuWindow.dismiss();
							}
							// Resend requires a non-blank server MAC address and sends the payload
							// "<mac>@<body>" through the main activity's XMPP service.
							if (JalsaRelMainActivity.serverMacAddress != null
									&& !"".equals(JalsaRelMainActivity.serverMacAddress.trim())) {
								if (JalsaRelMainActivity.xmppService != null) {
									StringBuilder sb = new StringBuilder();
									sb.append(JalsaRelMainActivity.serverMacAddress)
									.append("@")
									.append(msg.getMsgBody());

									String ID = JalsaRelMainActivity.xmppService
											.jalsarel_sendMessage(sb.toString());
									// A non-empty ID is treated as a sent message: the stored row
									// is marked successful with the current time before the
									// in-memory copy is changed.
									if (ID != null && !"".equals(ID)) {
										Date date = new Date();
										CustomerChatDBHelper dbHelper = CustomerChatFragment.getInstance().dbHelper;
										if (dbHelper != null) {
											boolean result = dbHelper
													.updateMsgStatus(
															msg.getId(),
															true, date);
											if (result) {
												msg.setMsgFrom(CustomerChatFragment.ownAddress());
												msg.setMsgTo(XmppService.jalsarelAccount);
												msg.setMsgTime(date);
												msg.setSuccess(true);
												// After a successful resend, the message is
												// rewritten as sent from the local address and moved
												// from its position to the end of the list.
												list.remove(position);
												list.add(msg); // 更新列表
												notifyDataSetChanged();
											}
										}
									}
								}
							}else{
								Toast.makeText(activity, R.string.router_mac_isempty, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				TextView txt_menu3 = (TextView) msgMenuWindow.getContentView()
				.findViewById(R.id.msg_menu_3);
				txt_menu3.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							if( msgMenuWindow!=null ){
								msgMenuWindow.dismiss();
							}
							CustomerChatDBHelper dbHelper = CustomerChatFragment.getInstance().dbHelper;
							// The row leaves the list only when the database delete reports
							// success; a missing helper or failed delete shows a toast instead.
							if ( dbHelper!=null && dbHelper.deleteByID(msg.getId()) ){
								list.remove(position);
								notifyDataSetChanged();
							}
							else
							{
								Toast.makeText(activity, R.string.xmpp_msg_delete_fail, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				// Measuring fills in the content view's measured width and height, which the
				// positioning below needs before the popup is shown.
				msgMenuWindow.getContentView().measure(msgMenuWindow.getContentView().getWidth(), msgMenuWindow.getContentView().getHeight());
				boolean widthFlag = v.getWidth() > msgMenuWindow.getContentView().getMeasuredWidth();
				// For an anchor 300 wide and a menu 200 wide, x is |150-100|-60 = -10; for a menu
				// 120 high under an anchor 80 high, y is -(120+80+30) = -230, so the popup ends 30
				// pixels above the anchor's top.
				msgMenuWindow.showAsDropDown(v, (widthFlag?(Math.abs(v.getWidth()/2-msgMenuWindow.getContentView().getMeasuredWidth()/2)):v.getWidth()/2) - 60,-(msgMenuWindow.getContentView().getMeasuredHeight() + v.getHeight() + 30));
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
}
