/*
 * One contact inside a roster group, made of user id, username, display name, a description, an
 * avatar URL and a public selection flag. userId and username are both filled from the local part
 * of the roster JID. The only data that changes with use is isSelected, which selection lists read
 * and write directly.
 */
package com.elrivia.yy.bean;

import java.io.Serializable;

/**
 * 分组中的一位联系人
 */
public class Child implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userId;	// 用户id，花名册 JID 的本地部分
	private String username;	// 用户名，花名册 JID 的本地部分
	private String name;	// 名字，可带 ",标签"
	private String desc;	// 病历更新时间
	private String handImgUrl;	// 头像
	/**
	 * Public and without accessors, so list code flips it directly; each new Child starts with it
	 * false.
	 */
	public boolean isSelected;	// 是否选中（选择列表用）

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getHandImgUrl() {
		return handImgUrl;
	}

	public void setHandImgUrl(String handImgUrl) {
		this.handImgUrl = handImgUrl;
	}
}
