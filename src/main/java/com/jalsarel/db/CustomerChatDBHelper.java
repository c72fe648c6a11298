/*
 * Persists chat messages in one SQLite table and reads them back. Every public method opens its
 * own database handle, performs a single insert, update, query or delete, and closes the handle in
 * finally. No connection is held between calls, so callers need no open or close step. Failures
 * are caught and printed, and the method then returns its default: -1, false or an empty list.
 * Times are written and parsed with the same yyyy-MM-dd HH:mm:ss pattern, which is fixed width, so
 * text ordering on msgTime matches time order.
 */
package com.jalsarel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvelix.UserMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomerChatDBHelper extends SQLiteOpenHelper {

	/**
	 * 存储聊天的表名
	 */
	public static final String TABLENAME = "JalsaRel_CustomerChatMsg";
	
	public static final int TRANSPORTTYPE_SEND = 1;
	
	public static final int TRANSPORTTYPE_RECEIVED = 2;

	/**
	 * getAllMsgByCustomer reads this column by this name, while the create statement and the
	 * update and delete filters spell it as a literal id, so this value must stay equal to id.
	 */
	public static final String FIELD_ID = "id";

	/**
	 * 消息id
	 */
	public static final String FIELD_MSGID = "msg_id";

	/**
	 * 消息发送类型1为发送的消息，2为收到的消息
	 */
	public static final String FIELD_MSGTYPE = "msgType";

	/**
	 * 消息发起人
	 */
	public static final String FIELD_MSGFROM = "msgFrom";

	/**
	 * 消息接收人
	 */
	public static final String FIELD_MSGTO = "msgTo";

	/**
	 * 消息内容 
	 */
	public static final String FIELD_MSGBODY = "msgBody";

	/**
	 * 消息产生时间
	 */
	public static final String FIELD_MSGTIME = "msgTime";
	
	/**
	 * 消息是否发送成功 
	 */
	public static final String FIELD_ISSUCCESS = "isSuccess";
	
	public CustomerChatDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// msgTime is stored as text in the shared pattern, and isSuccess as 0 or 1, which
		// getAllMsgByCustomer turns back into a boolean by comparing with 1.
		String sql = "create table if not exists " 
				+ TABLENAME
				+ "("
				+ "id INTEGER PRIMARY KEY,"
				+ FIELD_MSGID + " " + "varchar(30),"
				+ FIELD_MSGTYPE + " " + "INTEGER," 
				+ FIELD_MSGFROM + " " + "VARCHAR(100)," 
				+ FIELD_MSGTO + " " + "VARCHAR(100)," 
				+ FIELD_MSGBODY + " " + "TEXT," 
				+ FIELD_MSGTIME + " " + "DATETIME,"
				+ FIELD_ISSUCCESS + " " + "BOOLEAN"
				+ ")";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/** 
	 * 插入一行数据
	 * @param msg
	 * @return 	   返回新插入的ID
	 */
	public long insertMsg(UserMessage msg){
		// Stays -1 when msg is null or any step throws, including formatting a null time;
		// db.insert also returns -1 when the row cannot be added.
		long rowID = -1;
		SQLiteDatabase db = null;
		try
		{
			db = getWritableDatabase();
			if(db != null && msg != null)
			{
				ContentValues values = new ContentValues();
				values.put(FIELD_MSGID, msg.getMsg_id());
				values.put(FIELD_MSGTYPE, msg.getMsgType());
				values.put(FIELD_MSGFROM, msg.getMsgFrom());
				values.put(FIELD_MSGTO, msg.getMsgTo());
				String format = "yyyy-MM-dd HH:mm:ss";
				values.put(FIELD_MSGTIME, new SimpleDateFormat(format).format(msg.getMsgTime()));
				values.put(FIELD_MSGBODY, msg.getMsgBody());
				values.put(FIELD_ISSUCCESS, msg.isSuccess());
				
				rowID = db.insert(TABLENAME, null, values);
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}finally {
			if(db != null) {
				db.close();
				db = null;
			}
		}
		return rowID;
	}
	
	/** 
	 * 更新消息发送状态
	 * @param id
	 * @param isSucceed  消息是否发送成功： true表示发送成功
	 * @param date       消息发送时间，可以为null
	 * @return
	 */
	public boolean updateMsgStatus(long id, boolean isSucceed, Date date){
		// True only when at least one row had the given id; a negative id skips the update and
		// returns false.
		boolean isSuccess = false;
		SQLiteDatabase db = null;
		try
		{
			db = getWritableDatabase();
			if(db != null && id > -1)
			{
				ContentValues values = new ContentValues();
				
				//更新时间状态
				String format = "yyyy-MM-dd HH:mm:ss";
				// A null date stamps the row with the time of this call; either way the stored
				// time is replaced along with the status.
				values.put(FIELD_MSGTIME, new SimpleDateFormat(format).format(date != null ? date : new Date()));
				values.put(FIELD_ISSUCCESS, isSucceed);
				
				// The id is bound as text and SQLite converts it for the integer column, e.g. id 7
				// is passed as "7" and still matches.
				long row = db.update(TABLENAME, values, "id=?", new String[]{String.valueOf(id)});
				if(row > 0)
					isSuccess = true;
				else
					isSuccess = false;
			}				
		}catch(Exception ex) {
			ex.printStackTrace();
		}finally {
			if(db != null) {
				db.close();
				db = null;
			}
		}
		return isSuccess;
	}
	
	/** 
	 * 用于根据客户名称查询和客户所有的聊天消息
	 * 
	 * @param customerName - 客户名称
	 * @return 与customerName相关的所有该客户的聊天信息
	 */
	public List<UserMessage> getAllMsgByCustomer(String customerName)
	{
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<UserMessage> backList = new ArrayList<UserMessage>();
		try
		{
			db = getReadableDatabase();
			if(db != null)
			{
				// A message belongs to the customer when they are sender or receiver, so both
				// directions of the conversation come back in one list.
				String where = FIELD_MSGFROM + "=? or " + FIELD_MSGTO + "=?";
				// String.valueOf turns a null name into the text "null", so a null argument
				// matches rows whose sender or receiver is literally that text instead of
				// throwing.
				String name = String.valueOf(customerName);
				String orderBy = FIELD_MSGTIME + " ASC";
				cursor = db.query(TABLENAME, null, where, new String[]{name, name}, null, null, orderBy);
				while(cursor != null && cursor.moveToNext())
				{
					int id = cursor.getInt(cursor.getColumnIndex(FIELD_ID));
					String msgID = cursor.getString(cursor.getColumnIndex(FIELD_MSGID));
					int msgType = cursor.getInt(cursor.getColumnIndex(FIELD_MSGTYPE));
					String msgFrom = cursor.getString(cursor.getColumnIndex(FIELD_MSGFROM));
					String msgTo = cursor.getString(cursor.getColumnIndex(FIELD_MSGTO));
					String msgBody = cursor.getString(cursor.getColumnIndex(FIELD_MSGBODY));
					String msgTime = cursor.getString(cursor.getColumnIndex(FIELD_MSGTIME));
					int isSucc = cursor.getInt(cursor.getColumnIndex(FIELD_ISSUCCESS));
					Date dt = null;
					try{
						// A time that does not match the pattern leaves the message time null
						// rather than dropping the row.
						dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(msgTime);
					}catch(Exception e){}
					
					UserMessage msg = new UserMessage();
					msg.setId(id);
					msg.setMsg_id(msgID);
					msg.setMsgType(msgType);
					msg.setMsgFrom(msgFrom);
					msg.setMsgTo(msgTo);
					msg.setMsgBody(msgBody);
					msg.setMsgTime(dt);
					msg.setSuccess(isSucc == 1);
					
					backList.add(msg);
				}
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}finally {
			if(cursor != null) {
				cursor.close();
				cursor = null;
			}
			if(db != null) {
				db.close();
				db = null;
			}
		}
		return backList;
	}
	
	/** 
	 * 删除某条消息
	 * @param id
	 * @return
	 */
	public boolean deleteByID(long id)
	{
		boolean isSuccess = false;
		SQLiteDatabase db = null;
		try
		{
			db = getWritableDatabase();
			// Unlike updateMsgStatus there is no range check on id; an id with no matching row
			// simply gives false.
			long row = db.delete(TABLENAME, "id=?", new String[]{String.valueOf(id)});
			if(row > 0)
				isSuccess = true;
			else 
				isSuccess = false;
		}catch(Exception ex) {
			ex.printStackTrace();
		}finally {
			if(db != null) {
				db.close();
				db = null;
			}
		}
		return isSuccess;
	}
	
	/** 
	 * 清空所有聊天的缓存记录
	 * @return
	 */
	public boolean deleteAll()
	{
		boolean isSuccess = false;
		SQLiteDatabase db = null;
		try
		{
			db = getWritableDatabase();
			// A null filter removes every row; the result is false when the table was already
			// empty, since no rows were counted.
			long row = db.delete(TABLENAME, null, new String[]{});
			if(row > 0)
				isSuccess = true;
			else 
				isSuccess = false;
		}catch(Exception ex) {
			ex.printStackTrace();
		}finally {
			if(db != null) {
				db.close();
				db = null;
			}
		}
		return isSuccess;
	}
}
