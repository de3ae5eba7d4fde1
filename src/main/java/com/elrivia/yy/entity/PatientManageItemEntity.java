/*
 * One row of the patient-management list: a numeric patient id, name, phone, an appointment count
 * kept as a string, and a list of label strings that is null unless assigned.
 */
package com.elrivia.yy.entity;

import java.util.List;

/**
 * 患者管理列表中的一位患者
 */
public class PatientManageItemEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private int patientId;	// 患者id
	private String patientName;	// 患者姓名
	private String tel;	// 电话
	private String appointNum;	// 预约次数
	private List<String> lableList;	// 患者标签

	public int getPatientId() {
		return patientId;
	}

	public String getPatientName() {
		return patientName;
	}

	public String getTel() {
		return tel;
	}

	public String getAppointNum() {
		return appointNum;
	}

	public List<String> getLableList() {
		return lableList;
	}
}
