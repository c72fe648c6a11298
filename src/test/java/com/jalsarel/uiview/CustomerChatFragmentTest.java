/*
 * Drives CustomerChatFragment inside JalsaRelMainActivity against an XMPP server on localhost:5222
 * and the GeoIpStub and ServerListStub. setUp launches the main screen, creates the XmppService it
 * started and waits for the chat account. It then logs a separate Smack connection in as service1
 * to answer as the support side, and opens the chat page. The tests check what service1 receives,
 * what the fragment's dbHelper stores, and how the message rows and the long-press menu behave.
 */
package com.jalsarel.uiview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsarel.Wait;
import com.welvelix.UserMessage;
import com.welvelix.XmppService;

import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import stubs.GeoIpStub;
import stubs.ServerListStub;

/** The chat on the main screen, against prosody and the geo-IP and server-list stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CustomerChatFragmentTest {

	/**
	 * Router MAC put into JalsaRelMainActivity.serverMacAddress. Outgoing bodies are expected as
	 * this MAC, "@", then the typed text.
	 */
	private static final String MAC = "c0:ff:ee:00:00:01";

	private Application app;
	private GeoIpStub geo;
	private ServerListStub list;
	private ServiceController<XmppService> xmpp;
	private XMPPConnection service1;
	private JalsaRelMainActivity main;
	private CustomerChatFragment chat;
	private ListView messages;

	/**
	 * Accounts whose names start with "service" are only logged in, so they must already exist on
	 * the server; any other name is registered first. Security mode is disabled so the plain
	 * connection to localhost needs no TLS.
	 */
	private static XMPPConnection login(String account, String password) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("localhost", 5222);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection connection = new XMPPConnection(config);
		connection.connect();
		if (!account.startsWith("service")) {
			connection.getAccountManager().createAccount(account, password);
		}
		connection.login(account, password);
		return connection;
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		geo = new GeoIpStub("stubs/geoip.csv").start();
		list = new ServerListStub("stubs/xmppservers.txt").start();
		XmppService.allowGetIpAddress = true;
		// jalsarelAccount is static, so it is cleared here; otherwise the wait below could end on
		// a value left by an earlier test.
		XmppService.jalsarelAccount = null;
		main = Robolectric.buildActivity(JalsaRelMainActivity.class).setup().get();
		Intent started;
		// Robolectric only records service starts. This loop drains the queue and creates only
		// XmppService, so the VPN service the main screen also starts is never created. If no
		// XmppService start was recorded, xmpp stays null and tearDown fails.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (started.getComponent().getClassName().equals(XmppService.class.getName())) {
				xmpp = Robolectric.buildService(XmppService.class, started).create();
			}
		}
		Wait.until("the chat connection", () -> XmppService.jalsarelAccount != null);
		// The MAC is set only after the connection is up. Sending needs a non-blank MAC, as the
		// second test shows.
		JalsaRelMainActivity.serverMacAddress = MAC;
		service1 = login("service1", "service1");
		main.findViewById(R.id.jalsarel_chat_imagebtn).performClick();
		// Idling runs the fragment transaction that the click posted, so getInstance and the
		// message list exist afterwards.
		shadowOf(Looper.getMainLooper()).idle();
		chat = CustomerChatFragment.getInstance();
		messages = (ListView) main.findViewById(R.id.gchat_messagelist);
	}

	@After
	public void tearDown() {
		geo.stop();
		list.stop();
		xmpp.destroy();
		service1.disconnect();
	}

	private String own() {
		return XmppService.ownaccount + "@" + XmppService.jalsarelServer;
	}

	/**
	 * Nothing is awaited after the click, so a caller that needs the network result must wait or
	 * poll on its own.
	 */
	private void send(String text) {
		((EditText) main.findViewById(R.id.gchat_message)).setText(text);
		main.findViewById(R.id.gchat_send).performClick();
	}

	private View row(int position) {
		return messages.getAdapter().getView(position, null, messages);
	}

	@Test
	public void sentTextGoesToTheServiceWithTheRouterMacAndIsStored() throws Exception {
		PacketCollector inbox = service1.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		send("my router is slow");
		// nextResult gives up after ten seconds and returns null. That case ends in a
		// NullPointerException at getBody rather than an assertion failure.
		Message got = (Message) inbox.nextResult(10000);
		assertEquals(MAC + "@my router is slow", got.getBody());
		assertEquals(own(), StringUtils.parseBareAddress(got.getFrom()));

		List<UserMessage> stored = chat.dbHelper.getAllMsgByCustomer(own());
		assertEquals(1, stored.size());
		// Messages sent from this side are stored with type 0; the received-message test expects 1
		// for incoming ones.
		assertEquals(0, stored.get(0).getMsgType());
		assertEquals("service1@localhost", stored.get(0).getMsgTo());
		assertEquals("my router is slow", stored.get(0).getMsgBody());
		assertTrue(stored.get(0).isSuccess());
		assertEquals(1, messages.getAdapter().getCount());
		assertEquals(View.GONE, row(0).findViewById(R.id.msg_out_err_ico).getVisibility());
	}

	@Test
	public void unsentMessageShowsTheErrorIconAndBlankMacSendsNothing() {
		// Destroying the service first makes the send fail. The message is still stored and
		// listed, flagged unsuccessful, and its row shows the error icon.
		xmpp.destroy();
		send("nobody hears this");
		assertFalse(chat.dbHelper.getAllMsgByCustomer(own()).get(0).isSuccess());
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.msg_out_err_ico).getVisibility());

		// A MAC of a single space counts as empty: the toast appears and nothing new is stored, so
		// the count stays at the one failed message.
		JalsaRelMainActivity.serverMacAddress = " ";
		send("no mac");
		assertEquals(app.getString(R.string.router_mac_isempty), ShadowToast.getTextOfLatestToast());
		assertEquals(1, chat.dbHelper.getAllMsgByCustomer(own()).size());
	}

	@Test
	public void receivedMessagesShowLabelledByTheirServiceAccount() throws Exception {
		XMPPConnection service2 = login("service2", "service2");
		// A random eight-character suffix gives a fresh account on every run, since login
		// registers every name outside the service accounts.
		XMPPConnection other = login("other" + UUID.randomUUID().toString().substring(0, 8), "secret");
		try {
			for (XMPPConnection from : new XMPPConnection[] { service1, service2, other }) {
				Message message = new Message(own(), Message.Type.chat);
				message.setBody("answer from " + StringUtils.parseName(from.getUser()));
				from.sendPacket(message);
				// The target count is taken before each send, so every pass waits for exactly one
				// new row. This keeps the rows in sending order for the checks below.
				int count = messages.getAdapter().getCount() + 1;
				Wait.until("the answer", () -> messages.getAdapter().getCount() == count);
			}
		} finally {
			service2.disconnect();
			other.disconnect();
		}
		assertEquals(1, chat.dbHelper.getAllMsgByCustomer(own()).get(0).getMsgType());
		// Service accounts are shown by their name with a capital first letter, and any other
		// sender is shown as plain "Service".
		assertEquals("Service1", ((TextView) row(0).findViewById(R.id.msg_fromname)).getText().toString());
		assertEquals("answer from service1", ((TextView) row(0).findViewById(R.id.msg_message)).getText().toString());
		assertEquals("Service2", ((TextView) row(1).findViewById(R.id.msg_fromname)).getText().toString());
		assertEquals("Service", ((TextView) row(2).findViewById(R.id.msg_fromname)).getText().toString());
	}

	/**
	 * Idling 100 ms of main-looper time lets the list lay out its child rows before getChildAt.
	 * The position is therefore an index among the laid-out rows. The long press opens a popup
	 * whose content view holds the menu items.
	 */
	private View menuItem(int position, int item) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		messages.getChildAt(position).findViewById(R.id.msg_message2).performLongClick();
		return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(item);
	}

	@Test
	public void menuCopiesResendsAndDeletes() throws Exception {
		// This message is inserted straight into the database as failed and stamped a minute in
		// the past. After loadMessages it is expected at position 0.
		UserMessage failed = new UserMessage();
		failed.setMsgType(0);
		failed.setMsgFrom(own());
		failed.setMsgTo(XmppService.jalsarelAccount);
		failed.setMsgBody("sent while offline");
		failed.setMsgTime(new Date(System.currentTimeMillis() - 60000));
		failed.setSuccess(false);
		chat.dbHelper.insertMsg(failed);
		send("sent later");
		chat.loadMessages();
		assertEquals("sent while offline", ((UserMessage) messages.getAdapter().getItem(0)).getMsgBody());

		// Menu item 1 copies the message body to the system clipboard.
		menuItem(0, R.id.msg_menu_1).performClick();
		assertEquals("sent while offline", app.getSystemService(ClipboardManager.class).getText().toString());

		PacketCollector inbox = service1.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		// Menu item 2 resends the body: service1 receives it with the MAC prefix. The entry at
		// position 1 then carries that body and is marked successful, in the adapter and in the
		// database.
		menuItem(0, R.id.msg_menu_2).performClick();
		assertEquals(MAC + "@sent while offline", ((Message) inbox.nextResult(10000)).getBody());
		UserMessage resent = (UserMessage) messages.getAdapter().getItem(1);
		assertEquals("sent while offline", resent.getMsgBody());
		assertTrue(resent.isSuccess());
		assertTrue(chat.dbHelper.getAllMsgByCustomer(own()).get(1).isSuccess());

		// Menu item 3 deletes the row at position 0 from both the list and the database, leaving
		// one entry.
		menuItem(0, R.id.msg_menu_3).performClick();
		assertEquals(1, messages.getAdapter().getCount());
		assertEquals(1, chat.dbHelper.getAllMsgByCustomer(own()).size());

		// The remaining row is removed from the database without the adapter knowing. The next
		// delete therefore fails: the failure toast shows and the list keeps its row.
		chat.dbHelper.deleteByID(resent.getId());
		menuItem(0, R.id.msg_menu_3).performClick();
		assertEquals(app.getString(R.string.xmpp_msg_delete_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(1, messages.getAdapter().getCount());
	}
}
