/*
 * Login result on top of MessagesEntity: the user's phone number, name and a state string, each
 * read-only here.
 */
package com.elrivia.yy.entity;

/**
 * 登录返回的用户信息
 */
public class UserEntity extends MessagesEntity {
	private static final long serialVersionUID = 1L;

	private String tel;
	private String name;
	private String state;

	public String getTel() {
		return tel;
	}

	public String getName() {
		return name;
	}

	public String getState() {
		return state;
	}
}
