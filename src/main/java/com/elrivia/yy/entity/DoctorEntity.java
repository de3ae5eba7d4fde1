/*
 * A doctor's profile on top of the base code and error message: name, sex, ID number, hospital,
 * title, specialty, three certificate images, area code and area text, avatar, certification
 * images and level name. Every field has a getter and a setter except lvlName, which has only a
 * getter. The area code and the area text are separate fields, and nothing in this class keeps
 * them in step.
 */
package com.elrivia.yy.entity;

/**
 * 医生信息
 */
public class DoctorEntity extends MessagesEntity {
	private static final long serialVersionUID = 1L;

	private String name;	// 姓名
	/**
	 * Text rather than a number, so "1" and "2" are compared as strings.
	 */
	private String sex;	// 1 男，2 女
	private String paperNo;	// 身份证号
	private String hospitalName;	// 医院
	private String title;	// 职称
	private String goodAt;	// 擅长
	private String workCard;	// 工作证
	private String qualifCard;	// 资格证
	private String occupationCard;	// 执业证
	private String areaCode;	// 地区编码
	/**
	 * Display text made of the region names joined by hyphens; setting it does not change
	 * areaCode, and setting areaCode does not change it.
	 */
	private String address;	// 地区，如 "省-市-区"
	private String handleUrl;	// 头像
	/**
	 * A single string rather than a list, so "u1,u2" must be split on commas to get its two image
	 * URLs.
	 */
	private String authImgList;	// 认证图片，逗号分隔
	private String lvlName;	// 等级名称

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getPaperNo() {
		return paperNo;
	}

	public void setPaperNo(String paperNo) {
		this.paperNo = paperNo;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getGoodAt() {
		return goodAt;
	}

	public void setGoodAt(String goodAt) {
		this.goodAt = goodAt;
	}

	public String getWorkCard() {
		return workCard;
	}

	public void setWorkCard(String workCard) {
		this.workCard = workCard;
	}

	public String getQualifCard() {
		return qualifCard;
	}

	public void setQualifCard(String qualifCard) {
		this.qualifCard = qualifCard;
	}

	public String getOccupationCard() {
		return occupationCard;
	}

	public void setOccupationCard(String occupationCard) {
		this.occupationCard = occupationCard;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getHandleUrl() {
		return handleUrl;
	}

	public void setHandleUrl(String handleUrl) {
		this.handleUrl = handleUrl;
	}

	public String getAuthImgList() {
		return authImgList;
	}

	public void setAuthImgList(String authImgList) {
		this.authImgList = authImgList;
	}

	public String getLvlName() {
		return lvlName;
	}
}
