/*
 * One patient row in case and prescription management, with id, name, group, sex code, age, update
 * time and avatar URL, each exposed by a getter only. Every value is a String, including sex and
 * age, so callers compare text rather than numbers.
 */
package com.elrivia.yy.entity;

/**
 * 病历处方管理的一位患者
 */
public class CasePrescriptionManageEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String userId;	// 患者id
	private String patientName;	// 患者姓名
	private String groupName;	// 分组
	private String sex;	// 1 男，2 女
	private String age;	// 年龄
	private String updateTime;	// 更新时间
	private String userHandUrl;	// 头像

	public String getUserId() {
		return userId;
	}

	public String getPatientName() {
		return patientName;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getSex() {
		return sex;
	}

	public String getAge() {
		return age;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public String getUserHandUrl() {
		return userHandUrl;
	}
}
