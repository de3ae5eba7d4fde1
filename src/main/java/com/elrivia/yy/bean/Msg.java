/*
 * One chat message as kept in the local message table, with sender, receiver, type, content,
 * direction, time and read state. Six spare text columns follow: bak1 holds the voice duration and
 * bak2 the voice file, while bak3 to bak6 carry no documented meaning. A separate field keeps an
 * image URL for messages sent to many people. Every field except msgId has both a getter and a
 * setter.
 */
package com.elrivia.yy.bean;

import java.io.Serializable;

/**
 * 一条聊天消息（本地数据库 ChatMsgDao）
 */
public class Msg implements Serializable {
	private static final long serialVersionUID = 1L;

	private int msgId;	// 本地表 id
	private String fromUser;	// 发送者
	private String toUser;	// 接收者
	private String type;	// msg_type_text / msg_type_img / msg_type_voice …
	private String content;	// 内容
	/**
	 * An int, not a boolean. A new Msg starts at 0, which counts as a received message until
	 * setIsComing(1) marks it as sent.
	 */
	private int isComing;	// 0 收到的消息，1 发出的消息
	private String date;	// 时间
	/**
	 * Text rather than a boolean, and null until set.
	 */
	private String isReaded;	// 是否已读
	private String bak1;	// 语音时长
	private String bak2;	// 语音文件
	/**
	 * bak3 to bak6 have no documented meaning; they are stored and returned unchanged.
	 */
	private String bak3;
	private String bak4;
	private String bak5;
	private String bak6;
	/**
	 * The underscore name carries into the accessors, getMass_msg_img_url and setMass_msg_img_url.
	 */
	private String mass_msg_img_url;	// 群发图片地址

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public String getFromUser() {
		return fromUser;
	}

	public void setFromUser(String fromUser) {
		this.fromUser = fromUser;
	}

	public String getToUser() {
		return toUser;
	}

	public void setToUser(String toUser) {
		this.toUser = toUser;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getIsComing() {
		return isComing;
	}

	public void setIsComing(int isComing) {
		this.isComing = isComing;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getIsReaded() {
		return isReaded;
	}

	public void setIsReaded(String isReaded) {
		this.isReaded = isReaded;
	}

	public String getBak1() {
		return bak1;
	}

	public void setBak1(String bak1) {
		this.bak1 = bak1;
	}

	public String getBak2() {
		return bak2;
	}

	public void setBak2(String bak2) {
		this.bak2 = bak2;
	}

	public String getBak3() {
		return bak3;
	}

	public void setBak3(String bak3) {
		this.bak3 = bak3;
	}

	public String getBak4() {
		return bak4;
	}

	public void setBak4(String bak4) {
		this.bak4 = bak4;
	}

	public String getBak5() {
		return bak5;
	}

	public void setBak5(String bak5) {
		this.bak5 = bak5;
	}

	public String getBak6() {
		return bak6;
	}

	public void setBak6(String bak6) {
		this.bak6 = bak6;
	}

	public String getMass_msg_img_url() {
		return mass_msg_img_url;
	}

	public void setMass_msg_img_url(String mass_msg_img_url) {
		this.mass_msg_img_url = mass_msg_img_url;
	}
}
