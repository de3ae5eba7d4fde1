package com.elrivia.yy.entity;

/**
 * 修改密码的结果：只有 code 和 errorMsg
 */
public class UpdatePasswordEntity extends MessagesEntity {
	private static final long serialVersionUID = 1L;
}
