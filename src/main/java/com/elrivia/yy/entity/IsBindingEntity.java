/*
 * Server reply that says, through the text state, whether a withdrawal account is bound.
 */
package com.elrivia.yy.entity;

/**
 * 是否已绑定提现账号
 */
public class IsBindingEntity extends MessagesEntity {
	private static final long serialVersionUID = 1L;

	private String state;	// 1 已绑定，0 未绑定

	public String getState() {
		return state;
	}
}
