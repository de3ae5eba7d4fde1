/*
 * Patient profile that serves either as a list row or as a single result, on top of the
 * MessagesEntity fields. Every value is a string, age and sex included, and name may carry a
 * comma-separated label, as in "name,label", which readers must split themselves.
 */
package com.elrivia.yy.entity;

/**
 * 患者资料（列表项或单个结果）
 */
public class PatientDataEntity extends MessagesEntity {
	private static final long serialVersionUID = 1L;

	private String userId;	// 患者id
	private String name;	// 姓名，可带 ",标签"
	private String desc;	// 病历更新时间
	private String handImgUrl;	// 头像
	private String age;	// 年龄
	private String sex;	// 1 男，2 女
	private String addDate;	// 添加日期
	private String tel;	// 电话

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getHandImgUrl() {
		return handImgUrl;
	}

	public String getAge() {
		return age;
	}

	public String getSex() {
		return sex;
	}

	public String getAddDate() {
		return addDate;
	}

	public String getTel() {
		return tel;
	}
}
