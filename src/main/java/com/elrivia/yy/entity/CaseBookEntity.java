/*
 * Describes one case-book entry: when and by whom it was added, its description and flag, the
 * medical record id, image references and attached prescription items. It can be built empty and
 * filled through setters, or built in one step with the seven-argument constructor. Lists are
 * stored by reference, so the caller's list object is shared rather than copied.
 */
package com.elrivia.yy.entity;

import java.util.List;

public class CaseBookEntity extends MessagesEntity {

	private static final long serialVersionUID = 1L;

	private String addTime;

	private String addUserDesc;

	private String desc;

	private String flag;

	private String medicalId;

	private List<String> imageList;

	private List<PrescriptionItemEntity> prescrptiopnList;

	/**
	 * Lets code create an instance first and fill it through setters.
	 */
	public CaseBookEntity() {
	}

	/**
	 * Arguments are assigned in declaration order; the first five are all Strings, so passing two
	 * of them in swapped positions still compiles.
	 */
	public CaseBookEntity(String addTime, String addUserDesc, String desc, String flag, String medicalId,
			List<String> imageList, List<PrescriptionItemEntity> prescrptiopnList) {
		this.addTime = addTime;
		this.addUserDesc = addUserDesc;
		this.desc = desc;
		this.flag = flag;
		this.medicalId = medicalId;
		this.imageList = imageList;
		this.prescrptiopnList = prescrptiopnList;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getAddUserDesc() {
		return addUserDesc;
	}

	public void setAddUserDesc(String addUserDesc) {
		this.addUserDesc = addUserDesc;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getMedicalId() {
		return medicalId;
	}

	public void setMedicalId(String medicalId) {
		this.medicalId = medicalId;
	}

	public List<String> getImageList() {
		return imageList;
	}

	public void setImageList(List<String> imageList) {
		this.imageList = imageList;
	}

	public List<PrescriptionItemEntity> getPrescrptiopnList() {
		return prescrptiopnList;
	}

	public void setPrescrptiopnList(List<PrescriptionItemEntity> prescrptiopnList) {
		this.prescrptiopnList = prescrptiopnList;
	}

	/**
	 * Static accessor that returns the serialization constant 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
