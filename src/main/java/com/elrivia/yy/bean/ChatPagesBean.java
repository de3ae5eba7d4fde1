/*
 * Holds one fixed chat message for a demo page: the sender's name, the time text, the message body
 * and whether it was received. It is Serializable with a fixed version id, so stored objects can
 * be read back as long as the fields stay compatible.
 */
package com.elrivia.yy.bean;

import java.io.Serializable;

/**
 * 演示聊天页的一条消息（固定数据）
 */
public class ChatPagesBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;	// 姓名
	private String date;	// 时间
	private String message;	// 内容
	/**
	 * Defaults to false, meaning a sent message, until setMsgType is called; the getter is named
	 * getMsgType rather than isMsgType.
	 */
	private boolean msgType;	// true 为收到的消息

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean getMsgType() {
		return msgType;
	}

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}
}
