/*
 * Inserts one message bean through JalsaRelChatRecordDao and reads it back with a join over the
 * two tables. This shows that the user name and the message land in separate rows linked by
 * user_id, with the date string stored unchanged.
 */
package com.database.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JalsaRelChatRecordDaoTest {

	@Test
	public void insertStoresTheUserAndTheMessage() {
		Application app = RuntimeEnvironment.getApplication();
		JalsaRelChatMessageBean bean = new JalsaRelChatMessageBean();
		// A new bean already holds a user info object, so the name can be set on it directly.
		bean.getUserinfo().setUserName("alice");
		bean.setMsgContent("hello router");
		bean.setMsgDate("2026-12-16 10:00:00");
		assertTrue(new JalsaRelChatRecordDao(app).insert(bean));

		SQLiteDatabase db = new JalsaRelChatRecordDBHelper(app).getReadableDatabase();
		Cursor c = db.rawQuery("select u.name, m.content, m.msg_date from message_content_record_table m"
				+ " join user_name_record_table u on u.id = m.user_id", null);
		assertTrue(c.moveToNext());
		assertEquals("alice", c.getString(0));
		assertEquals("hello router", c.getString(1));
		assertEquals("2026-12-16 10:00:00", c.getString(2));
		c.close();
		db.close();
	}
}
