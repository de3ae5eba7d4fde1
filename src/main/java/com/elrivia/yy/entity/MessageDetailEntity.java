/*
 * Detail of one message thread: the thread id, the writer's id, the receiver's id and the list of
 * entries and replies as MessageDetailItemEntity objects. Each field has a getter only, and the
 * list is null if not sent.
 */
package com.elrivia.yy.entity;

import java.util.List;

/**
 * 留言详情
 */
public class MessageDetailEntity extends MessagesEntity {
	private static final long serialVersionUID = 1L;

	private String id;	// 留言id
	private String fromId;	// 留言人id
	private String toId;	// 接收人id
	private List<MessageDetailItemEntity> list;	// 留言及回复

	public String getId() {
		return id;
	}

	public String getFromId() {
		return fromId;
	}

	public String getToId() {
		return toId;
	}

	public List<MessageDetailItemEntity> getList() {
		return list;
	}
}
