/*
 * One entry or reply in a message thread, holding the sender's name, the receiver's name, the text
 * and the send time, each a String with a getter only.
 */
package com.elrivia.yy.entity;

/**
 * 一条留言或回复
 */
public class MessageDetailItemEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String fromName;	// 留言人
	private String toName;	// 接收人
	private String content;	// 内容
	private String sendTime;	// 时间

	public String getFromName() {
		return fromName;
	}

	public String getToName() {
		return toName;
	}

	public String getContent() {
		return content;
	}

	public String getSendTime() {
		return sendTime;
	}
}
