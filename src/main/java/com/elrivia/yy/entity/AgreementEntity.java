/*
 * Server reply to an invite code lookup, adding the inviter type to the base code and error
 * message.
 */
package com.elrivia.yy.entity;

/**
 * 查看协议：邀请码对应的邀请人类型
 */
public class AgreementEntity extends MessagesEntity {
	private static final long serialVersionUID = 1L;

	private String state;	// 邀请人类型：2 医生，1 推广人员

	public String getState() {
		return state;
	}
}
