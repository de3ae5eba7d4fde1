/*
 * Holds one half-day schedule slot as plain strings: the clinic address and its id, whether it is
 * morning or afternoon, the schedule id and whether the slot has been set. It has no base class
 * and does not implement Serializable, unlike the sibling entities that extend BaseEntity or
 * MessagesEntity.
 */
package com.elrivia.yy.entity;

public class AmpmEntity {
	private String addressDetail;	//详细地址
	private String addressId;		//地址id
	private String apm;				//上午下午
	private String clinicName;		//诊所名称
	private String doctorScheId;	//医生安排id
	/**
	 * Kept as a String rather than a boolean, so callers compare the text they receive.
	 */
	private String isSet;			//是否设置
	
	public String getDoctorScheId() {
		return doctorScheId;
	}
	public void setDoctorScheId(String doctorScheId) {
		this.doctorScheId = doctorScheId;
	}
	public String getAddressId() {
		return addressId;
	}
	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}
	
	
	public String getAddressDetail() {
		return addressDetail;
	}
	public void setAddressDetail(String addressDetail) {
		this.addressDetail = addressDetail;
	}
	public String getClinicName() {
		return clinicName;
	}
	public void setClinicName(String clinicName) {
		this.clinicName = clinicName;
	}
	public String getApm() {
		return apm;
	}
	public void setApm(String apm) {
		this.apm = apm;
	}
	public String getIsSet() {
		return isSet;
	}
	public void setIsSet(String isSet) {
		this.isSet = isSet;
	}
}
