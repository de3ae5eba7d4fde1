/*
 * One entry in the conversation list, identified by the peer (from) and the owner (to), with the
 * peer's name, avatar, sex and age plus a summary of the last message. Every value is a String,
 * including the unread count, the age and the time. SessionDao reads each null field as "keep the
 * stored value" when it updates a row, and turns an empty or non-numeric unread count into 0.
 */
package com.elrivia.yy.bean;

import java.io.Serializable;

/**
 * 会话列表的一项
 */
public class Session implements Serializable {
	private static final long serialVersionUID = 1L;

	private String from;	// 会话对方
	private String to;	// 自己
	private String fromName;	// 对方名字
	/**
	 * Its accessors are named gethUrl and sethUrl, after the field name.
	 */
	private String hUrl;	// 对方头像
	/**
	 * On insert this text becomes the stored count. On update a positive value is added to the
	 * stored count, so "1" against a stored "2" gives "3".
	 */
	private String notReadCount;	// 未读条数
	private String content;	// 最后一条内容
	private String type;	// 最后一条的类型
	private String time;	// 时间
	private String sex;	// 性别
	private String age;	// 年龄

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public String gethUrl() {
		return hUrl;
	}

	public void sethUrl(String hUrl) {
		this.hUrl = hUrl;
	}

	public String getNotReadCount() {
		return notReadCount;
	}

	public void setNotReadCount(String notReadCount) {
		this.notReadCount = notReadCount;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}
}
