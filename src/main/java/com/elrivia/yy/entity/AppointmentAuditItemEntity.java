/*
 * One date entry in the review summary: the visit date, its weekday label and how many requests
 * fall on it.
 */
package com.elrivia.yy.entity;

public class AppointmentAuditItemEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;
	
	private String seeDate;
	
	private int peopleNum; //申请预约数量
	
	/**
	 * Weekday is text here, whereas ArrangeEntity keeps it as an int.
	 */
	private String weekDay;
	
	public int getPeopleNum() {
		return peopleNum;
	}
	public void setPeopleNum(int peopleNum) {
		this.peopleNum = peopleNum;
	}
	public String getWeekDay() {
		return weekDay;
	}
	public void setWeekDay(String weekDay) {
		this.weekDay = weekDay;
	}
	public String getSeeDate() {
		return seeDate;
	}
	public void setSeeDate(String seeDate) {
		this.seeDate = seeDate;
	}
}
