/*
 * One item in the message list, with id, kind, title, time, read status, body and a target id,
 * each a String with a getter only. The kind and the status are text codes, so type "2" marks a
 * left message and targetId then holds that message's id.
 */
package com.elrivia.yy.entity;

/**
 * 一条消息
 */
public class MsgEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String id;	// 消息id
	private String type;	// 1 系统消息，2 留言
	private String title;	// 标题
	private String createdDate;	// 时间
	private String status;	// 0 未读
	private String content;	// 内容
	private String targetId;	// 留言id

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public String getStatus() {
		return status;
	}

	public String getContent() {
		return content;
	}

	public String getTargetId() {
		return targetId;
	}
}
