/*
 * Writes chat messages to the SQLite store opened through the helper; of the methods here, only
 * insert touches the database. Each insert opens the writable database, does all its work in one
 * transaction and closes the database again.
 */
package com.database.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class JalsaRelChatRecordDao {

	private JalsaRelChatRecordDBHelper dbHelper = null;

	public JalsaRelChatRecordDao(Context context) {
		super();
		 dbHelper = new JalsaRelChatRecordDBHelper(context);
	}

	

	public int select() {
		
		return 0;
	}

	
	/**
	 * Returns true once both the user row and the message row are written. On any exception it
	 * returns false, and the transaction rolls back so neither row stays.
	 */
	public boolean insert(JalsaRelChatMessageBean msg) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		boolean  result = true;
		  Cursor cursor = null;
		try {
			db.beginTransaction();
			// A new user row is added on every call, even when that name is already stored.
			db.execSQL("insert into "+dbHelper.USER_RECORD_TABLE_NAME+"(name) values(?)", new Object[]{msg.getUserinfo().getUserName()});
			cursor = db.rawQuery("select id from "+dbHelper.USER_RECORD_TABLE_NAME+" where name=?", new String[]{msg.getUserinfo().getUserName()});
			// Moves to the first matching row. The query has no ordering, so with duplicate names
			// the id used is whichever matching row the cursor returns first.
			cursor.moveToNext();
			db.execSQL("insert into "+dbHelper.MESSAGE_RECORD_TABLE_NAME+"(content,user_id,msg_date) values(?,?,?)", new Object[]{msg.getMsgContent(),cursor.getInt(cursor.getColumnIndex("id")),msg.getMsgDate()});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			db.endTransaction();
			db.close();
		}
		
		return result;
	}

	public int update() {
		return 0;
	}

	public int delete() {
		return 0;
	}

}
