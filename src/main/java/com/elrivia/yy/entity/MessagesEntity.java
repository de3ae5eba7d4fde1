/*
 * Base class for server replies, carrying the result code and the error text that the reply
 * classes in this package extend with their own fields. Both are text and null until set, so a
 * check written as "0000".equals(getCode()) cannot throw on a missing code.
 */
package com.elrivia.yy.entity;

/**
 * 服务器返回的基本消息：code 为 "0000" 表示成功，否则 errorMsg 说明原因
 */
public class MessagesEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String code;
	private String errorMsg;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
