/*
 * onCreate publishes the service through JalsaRelMainActivity.xmppService and connects on a
 * background thread, so sends made before the connection exists return null. connect picks a
 * server, reuses or registers credentials, installs the chat listener before login, then fills the
 * static account and server fields that the chat fragment reads. Incoming messages are stored from
 * the connection's thread, and the fragment refresh is posted to the main looper. onDestroy
 * disconnects and withdraws the static reference only if it still points here.
 */
package com.welvelix;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.jalsarel.db.CustomerChatDBHelper;
import com.jalsarel.uiview.CustomerChatFragment;
import com.jalsarel.uiview.JalsaRelMainActivity;

import java.util.Date;
import java.util.UUID;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Keeps the customer-service chat connected: takes the server from SwitchXmppServer, logs in with
 * the app's own account (registered once in-band) and stores every incoming chat message.
 */
public class XmppService extends Service {

	/** True until SwitchXmppServer caches a server. */
	public static boolean allowGetIpAddress = true;
	public static String ownaccount = null;
	public static String jalsarelServer = null;
	public static String jalsarelAccount = null;

	private XMPPConnection connection = null;
	private Handler handler = null;

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler(Looper.getMainLooper());
		JalsaRelMainActivity.xmppService = this;
		new Thread() {
			public void run() {
				connect();
			}
		}.start();
	}

	private void connect() {
		XmppServerConfig server = new SwitchXmppServer().getEnableXmppServer(this);
		if (server == null) {
			// With no server the service stays unconnected and nothing here retries, so
			// jalsarel_sendMessage keeps returning null.
			return;
		}
		try {
			ConnectionConfiguration config = new ConnectionConfiguration(server.getDomain(), server.getPort());
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			XMPPConnection conn = new XMPPConnection(config);
			conn.connect();
			SharedPreferences spf = getSharedPreferences("xmpp_account", MODE_PRIVATE);
			String account = spf.getString("account", null);
			String password = spf.getString("password", null);
			// Missing credentials are created once: a 32-hex-digit random account and a random
			// password, registered in-band. They are saved only after registration succeeds, so a
			// failed registration stores nothing and the next start tries again.
			if (account == null || password == null) {
				account = UUID.randomUUID().toString().replace("-", "");
				password = UUID.randomUUID().toString();
				conn.getAccountManager().createAccount(account, password);
				spf.edit().putString("account", account).putString("password", password).commit();
			}
			// Added before login, so chat messages that arrive as soon as the session starts
			// already reach receiveMessage.
			conn.addPacketListener(new PacketListener() {
				public void processPacket(Packet packet) {
					receiveMessage((Message) packet);
				}
			}, new MessageTypeFilter(Message.Type.chat));
			conn.login(account, password);
			// Set only after a successful login; any exception above leaves these fields as they
			// were and connection null.
			ownaccount = account;
			jalsarelServer = conn.getServiceName();
			jalsarelAccount = "service1@" + jalsarelServer;
			// Assigned last, so jalsarel_sendMessage never sees a connection that has not been
			// through login.
			connection = conn;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void receiveMessage(Message message) {
		// A chat packet without a body has nothing to store and is dropped.
		if (message.getBody() == null) {
			return;
		}
		UserMessage msg = new UserMessage();
		msg.setMsg_id(message.getPacketID());
		msg.setMsgType(1);
		msg.setMsgFrom(StringUtils.parseBareAddress(message.getFrom()));
		msg.setMsgTo(StringUtils.parseBareAddress(message.getTo()));
		msg.setMsgBody(message.getBody());
		msg.setMsgTime(new Date());
		msg.setSuccess(true);
		new CustomerChatDBHelper(this, CustomerChatFragment.DB_NAME, null, 1).insertMsg(msg);
		handler.post(new Runnable() {
			public void run() {
				CustomerChatFragment chat = CustomerChatFragment.getInstance();
				if (chat != null) {
					chat.loadMessages();
				}
			}
		});
	}

	/**
	 * Sends body to jalsarelAccount; returns the message's packet id, or null when not connected.
	 */
	public String jalsarel_sendMessage(String body) {
		XMPPConnection conn = connection;
		if (conn == null || !conn.isAuthenticated()) {
			return null;
		}
		Message message = new Message(jalsarelAccount, Message.Type.chat);
		message.setBody(body);
		conn.sendPacket(message);
		return message.getPacketID();
	}

	@Override
	public void onDestroy() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
		if (JalsaRelMainActivity.xmppService == this) {
			JalsaRelMainActivity.xmppService = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
