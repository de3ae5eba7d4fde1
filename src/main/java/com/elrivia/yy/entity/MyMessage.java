/*
 * Serializable holder for one message: setters fill the id, sender name, text and time as strings,
 * and getters return name, text and time unchanged, with the time kept as a ready-made string that
 * is never parsed here.
 */
package com.elrivia.yy.entity;

import java.io.Serializable;

/**
 * 演示用的消息（固定数据）
 */
public class MyMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;	// 姓名
	private String record;	// 消息内容
	private String dateTime;	// 时间

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRecord(String record) {
		this.record = record;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getName() {
		return name;
	}

	public String getRecord() {
		return record;
	}

	public String getDateTime() {
		return dateTime;
	}
}
