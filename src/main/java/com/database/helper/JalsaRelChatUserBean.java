/*
 * Serializable holder of one chat user's name, with only a getter and a setter.
 */
package com.database.helper;

import java.io.Serializable;

public class JalsaRelChatUserBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String userName;

	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}

}
