/*
 * Wraps a list of MsgEntity items on top of the MessagesEntity fields.
 */
package com.elrivia.yy.entity;

import java.util.List;

/**
 * 消息列表
 */
public class MsgList extends MessagesEntity {
	private static final long serialVersionUID = 1L;

	private List<MsgEntity> list;	// 消息

	public List<MsgEntity> getList() {
		return list;
	}
}
