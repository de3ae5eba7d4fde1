/*
 * Server reply to a submission of certification data, adding a review state code to the base code
 * and error message.
 */
package com.elrivia.yy.entity;

/**
 * 提交认证信息的结果
 */
public class AuthMsgEntity extends MessagesEntity {
	private static final long serialVersionUID = 1L;

	private String state;	// 1 审核通过，2 待审核

	public String getState() {
		return state;
	}
}
