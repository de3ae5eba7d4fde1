/*
 * A contact row kept in local storage, holding the local table id, user id, group name, avatar
 * URL, description and display name. It is Serializable with version id 1, and every field except
 * constactId has both a getter and a setter.
 */
package com.elrivia.yy.bean;

import java.io.Serializable;

/**
 * 本地保存的联系人（ConstactDao）
 */
public class Constact implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to 0 until setConstactId is called.
	 */
	private int constactId;	// 本地表 id
	private String uid;	// 用户id
	private String groupName;	// 分组名
	private String handImgUrl;	// 头像
	private String desc;	// 病历更新时间
	private String username;	// 名字

	public void setConstactId(int constactId) {
		this.constactId = constactId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getHandImgUrl() {
		return handImgUrl;
	}

	public void setHandImgUrl(String handImgUrl) {
		this.handImgUrl = handImgUrl;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
