/*
 * Creates and upgrades the local SQLite chat store: a user table of names and a message table
 * whose user_id refers to a user row. The DAO reads the public table name fields to build its SQL,
 * so renaming them here changes both the schema and the DAO's queries.
 */
package com.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class JalsaRelChatRecordDBHelper extends SQLiteOpenHelper {
	private static final String JALSAREL_CHAT_MSG_DB = "jalsarel_chat_record";
	private static final int VERSION = 1;
	public final String USER_RECORD_TABLE_NAME = "user_name_record_table";
	public final String MESSAGE_RECORD_TABLE_NAME = "message_content_record_table";
	private final String USER_RECORD_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ USER_RECORD_TABLE_NAME
			+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,name varchar2(20) not null)";
	private final String MESSAGE_RECORD_TABLE_SQL = "CREATE TABLE  IF NOT EXISTS "
			+ MESSAGE_RECORD_TABLE_NAME
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, content varchar2(300) not null,user_id INTEGER not null,msg_date varchar2(30) not null,CONSTRAINT FK_USERID FOREIGN KEY (user_id) REFERENCES "
			+ " " + USER_RECORD_TABLE_NAME
			+ "(id))";

	public JalsaRelChatRecordDBHelper(Context context) {
		super(context, JALSAREL_CHAT_MSG_DB, null, VERSION);
	}

	/**
	 * Both tables are created inside one transaction. An exception is printed and swallowed, and
	 * because setTransactionSuccessful was not reached, endTransaction rolls back and no tables
	 * remain.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		try {
			db.beginTransaction();
			db.execSQL(USER_RECORD_TABLE_SQL);
			db.execSQL(MESSAGE_RECORD_TABLE_SQL);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.endTransaction();
		}
		

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			db.beginTransaction();
			// The message table is dropped first because its user_id refers to the user table. All
			// stored rows are lost, and onCreate rebuilds both tables inside this same
			// transaction.
			db.execSQL("DROP TABLE IF EXISTS "
					+ MESSAGE_RECORD_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS "
					+ USER_RECORD_TABLE_NAME);
			onCreate(db);
			db.setTransactionSuccessful();
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.endTransaction();
		}
		

	}

}
