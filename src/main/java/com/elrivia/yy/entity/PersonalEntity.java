/*
 * Doctor summary for the personal page, on top of MessagesEntity. praiseRate is a bare number
 * string, so showing it as a percentage means appending %; for example "98" becomes "98%".
 */
package com.elrivia.yy.entity;

/**
 * 个人中心的医生概要
 */
public class PersonalEntity extends MessagesEntity {
	private static final long serialVersionUID = 1L;

	private String name;	// 姓名
	private String title;	// 职称
	private String praiseRate;	// 好评率，不带 %
	private String workAt;	// 工作单位
	private String headImgUrl;	// 头像

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getPraiseRate() {
		return praiseRate;
	}

	public String getWorkAt() {
		return workAt;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}
}
