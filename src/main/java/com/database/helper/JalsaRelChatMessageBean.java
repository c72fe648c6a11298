/*
 * Carries one chat message (its text, its date string and the sending user) to the record DAO,
 * which reads all three to write a message row.
 */
package com.database.helper;

import java.io.Serializable;

public class JalsaRelChatMessageBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String msgContent;
	/**
	 * Starts as an empty user object, so getUserinfo() returns non-null unless setUserinfo(null)
	 * is called.
	 */
	private JalsaRelChatUserBean userinfo = new JalsaRelChatUserBean();
	private String msgDate;

	public String getMsgContent() {
		return msgContent;
	}
	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}
	public JalsaRelChatUserBean getUserinfo() {
		return userinfo;
	}
	public void setUserinfo(JalsaRelChatUserBean userinfo) {
		this.userinfo = userinfo;
	}
	public String getMsgDate() {
		return msgDate;
	}
	public void setMsgDate(String msgDate) {
		this.msgDate = msgDate;
	}
	

}
