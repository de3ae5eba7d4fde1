/*
 * Result of an invitation query: a list of invitation records on top of the base code and error
 * message, null if not sent.
 */
package com.elrivia.yy.entity;

import java.util.List;

/**
 * 邀请查询的结果
 */
public class InviteDoctorSelectedEntity extends MessagesEntity {
	private static final long serialVersionUID = 1L;

	private List<InvitationEntity> list;	// 邀请记录

	public List<InvitationEntity> getList() {
		return list;
	}
}
