/*
 * Mutable record of one chat message. id is the local row id set after insertion, and msg_id is
 * the chat packet id, which stays null for a send that never reached the server. success is true
 * for every received message and, for a sent one, only when a packet id came back.
 */
package com.welvelix;

import java.util.Date;

/**
 * One chat message as CustomerChatDBHelper stores it: msgType 1 is received, 0 is sent.
 */
public class UserMessage {
	private int id;
	private String msg_id;
	private int msgType;
	private String msgFrom;
	private String msgTo;
	private String msgBody;
	private Date msgTime;
	private boolean success;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getMsg_id() {
		return msg_id;
	}
	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}
	public int getMsgType() {
		return msgType;
	}
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	public String getMsgFrom() {
		return msgFrom;
	}
	public void setMsgFrom(String msgFrom) {
		this.msgFrom = msgFrom;
	}
	public String getMsgTo() {
		return msgTo;
	}
	public void setMsgTo(String msgTo) {
		this.msgTo = msgTo;
	}
	public String getMsgBody() {
		return msgBody;
	}
	public void setMsgBody(String msgBody) {
		this.msgBody = msgBody;
	}
	public Date getMsgTime() {
		return msgTime;
	}
	public void setMsgTime(Date msgTime) {
		this.msgTime = msgTime;
	}
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
}
