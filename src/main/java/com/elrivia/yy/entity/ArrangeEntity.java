/*
 * Describes one weekly schedule slot at a clinic address: weekday, morning or afternoon, the
 * number stored for that slot and whether consultations are stopped. The ids, weekday, count and
 * stop marker are ints, so an unset instance reads 0 for them, while the address, clinic and apm
 * strings read null.
 */
package com.elrivia.yy.entity;

public class ArrangeEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private int arrangeId; // 排班id

	private int addressId; // 地址id

	private String addressDetail; // 详细地址

	/**
	 * No range is checked; the setter stores any int.
	 */
	private int weekday; // 星期几

	private int peopleNum; // 诊室数目

	private String apm; // 上午下午

	private String clinicName;

	public void setArrangeId(int arrangeId) {
		this.arrangeId = arrangeId;
	}

	public String getClinicName() {
		return clinicName;
	}

	public void setClinicName(String clinicName) {
		this.clinicName = clinicName;
	}

	public int getArrangeId() {
		return arrangeId;
	}

	public void setAddressId(int addressId) {
		this.addressId = addressId;
	}

	public int getAddressId() {
		return addressId;
	}

	public void setAddressDetail(String addressDetail) {
		this.addressDetail = addressDetail;
	}

	public String getAddressDetail() {
		return addressDetail;
	}

	public void setWeekday(int weekday) {
		this.weekday = weekday;
	}

	public int getWeekday() {
		return weekday;
	}

	public void setPeopleNum(int peopleNum) {
		this.peopleNum = peopleNum;
	}

	public int getPeopleNum() {
		return peopleNum;
	}

	public void setApm(String apm) {
		this.apm = apm;
	}

	public String getApm() {
		return apm;
	}

	/**
	 * Declared after the accessors but behaves like the other fields; being an int, it reads 0
	 * when never set.
	 */
	private int isStop; // 是否停诊

	public int getIsStop() {
		return isStop;
	}

	public void setIsStop(int isStop) {
		this.isStop = isStop;
	}
}
