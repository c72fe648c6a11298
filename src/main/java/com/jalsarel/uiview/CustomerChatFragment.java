/*
 * onCreateView opens the chat store, binds the adapter to messageList, wires the send button and
 * loads the stored messages. It also publishes itself as the static instance so XmppService can
 * call loadMessages when a message arrives, until onDestroyView clears it. loadMessages rebuilds
 * the list from the store, while sendMessage appends to both the store and the list directly, so
 * both paths need the adapter built first.
 */
package com.jalsarel.uiview;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.jalsarel.db.CustomerChatDBHelper;
import com.welvelix.UserMessage;
import com.welvelix.XmppService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The customer-service chat: the customer's messages from the chat store, and a field to send a
 * new one through XmppService.
 */
public class CustomerChatFragment extends Fragment {

	public static final String DB_NAME = "jalsarel_customer_chat.db";

	private static CustomerChatFragment instance = null;

	public CustomerChatDBHelper dbHelper = null;
	public ServiceAccount account1 = new ServiceAccount();
	public ServiceAccount account2 = new ServiceAccount();
	public ServiceAccount account3 = new ServiceAccount();

	private List<UserMessage> messageList = new ArrayList<UserMessage>();
	private GroupChatMessageListAdapter adapter = null;
	private EditText messageEditText = null;

	public static class ServiceAccount {
		public String account;
	}

	public static CustomerChatFragment getInstance() {
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		instance = this;
		dbHelper = new CustomerChatDBHelper(getActivity(), DB_NAME, null, 1);
		View view = inflater.inflate(R.layout.xmppchat_view, container, false);
		adapter = new GroupChatMessageListAdapter(getActivity(), messageList);
		((ListView) view.findViewById(R.id.gchat_messagelist)).setAdapter(adapter);
		messageEditText = (EditText) view.findViewById(R.id.gchat_message);
		view.findViewById(R.id.gchat_send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendMessage();
			}
		});
		loadMessages();
		return view;
	}

	@Override
	public void onDestroyView() {
		// Cleared only if it still points here, so a newer fragment's registration survives an
		// older one's teardown.
		if (instance == this) {
			instance = null;
		}
		super.onDestroyView();
	}

	/** The own account in lower case (or "me") at the chat server, as messages store it. */
	static String ownAddress() {
		String ownaccount = XmppService.ownaccount;
		// Example: account "AbC" on server "s" gives "abc@s"; before XmppService logs in, the
		// account is null and this gives "me@" plus the server, which is also still null then.
		return (ownaccount != null ? ownaccount.toLowerCase() : "me") + "@" + XmppService.jalsarelServer;
	}

	public void loadMessages() {
		// Rebuilt on every load so the service addresses follow the server name that XmppService
		// set at login.
		account1.account = "service1@" + XmppService.jalsarelServer;
		account2.account = "service2@" + XmppService.jalsarelServer;
		account3.account = "service3@" + XmppService.jalsarelServer;
		// Clearing first keeps a reload from duplicating rows; the list backs the adapter, so
		// notifyDataSetChanged must follow.
		messageList.clear();
		messageList.addAll(dbHelper.getAllMsgByCustomer(ownAddress()));
		adapter.notifyDataSetChanged();
	}

	/**
	 * Sends "<router MAC>@<text>" as the adapter's resend does, and stores the text as an outgoing
	 * message that failed when no packet id came back.
	 */
	private void sendMessage() {
		String text = messageEditText.getText().toString();
		// A blank or whitespace-only entry sends and stores nothing, and the field keeps its text.
		if ("".equals(text.trim())) {
			return;
		}
		String mac = JalsaRelMainActivity.serverMacAddress;
		if (mac == null || "".equals(mac.trim())) {
			Toast.makeText(getActivity(), R.string.router_mac_isempty, Toast.LENGTH_SHORT).show();
			return;
		}
		// Stays null when the chat service is not running or not logged in; the message is still
		// stored and shown, only marked failed.
		String id = null;
		if (JalsaRelMainActivity.xmppService != null) {
			id = JalsaRelMainActivity.xmppService.jalsarel_sendMessage(mac + "@" + text);
		}
		UserMessage msg = new UserMessage();
		msg.setMsg_id(id);
		msg.setMsgType(0);
		msg.setMsgFrom(ownAddress());
		msg.setMsgTo(XmppService.jalsarelAccount);
		msg.setMsgBody(text);
		msg.setMsgTime(new Date());
		msg.setSuccess(id != null && !"".equals(id));
		// The message is inserted before it is added to the list, so the shown entry carries the
		// id the store returned.
		msg.setId((int) dbHelper.insertMsg(msg));
		messageList.add(msg);
		adapter.notifyDataSetChanged();
		messageEditText.setText("");
	}
}
