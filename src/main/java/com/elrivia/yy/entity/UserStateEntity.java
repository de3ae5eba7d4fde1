/*
 * Carries only the doctor's review state string beyond the MessagesEntity fields.
 */
package com.elrivia.yy.entity;

/**
 * 医生状态：2 审核中，3 未填写认证信息，其他为已通过
 */
public class UserStateEntity extends MessagesEntity {
	private static final long serialVersionUID = 1L;

	private String state;

	public String getState() {
		return state;
	}
}
