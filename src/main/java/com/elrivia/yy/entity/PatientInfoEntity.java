/*
 * Full personal record of one patient, layered on MessagesEntity, with a nested list of
 * medical-history entries. Unlike PatientDataEntity, age is an int here, so it reads as 0 when
 * never assigned, while sex, pregnancy and marriage stay strings. medicalList is null unless
 * assigned, and each item carries its own surgery list.
 */
package com.elrivia.yy.entity;

import java.util.List;

/**
 * 患者个人信息
 */
public class PatientInfoEntity extends MessagesEntity {
	private static final long serialVersionUID = 1L;

	private String name;	// 姓名
	private String sex;	// 1 男，2 女
	private int age;	// 年龄
	private String handImgUrl;	// 头像
	private String isPregnant;	// 是否怀孕
	private String nation;	// 民族
	private String isMarry;	// 婚否
	private String tel;	// 电话
	private String sid;	// 身份证号
	private String address;	// 地址
	private List<PatientMedicalEntity> medicalList;	// 病史

	public String getName() {
		return name;
	}

	public String getSex() {
		return sex;
	}

	public int getAge() {
		return age;
	}

	public String getHandImgUrl() {
		return handImgUrl;
	}

	public String getIsPregnant() {
		return isPregnant;
	}

	public String getNation() {
		return nation;
	}

	public String getIsMarry() {
		return isMarry;
	}

	public String getTel() {
		return tel;
	}

	public String getSid() {
		return sid;
	}

	public String getAddress() {
		return address;
	}

	public List<PatientMedicalEntity> getMedicalList() {
		return medicalList;
	}
}
