/*
 * One row of today's visits with two separate ids: appointmentId names the booking and familyId
 * the patient, so code that needs the patient must read familyId. State and labels are kept as
 * given, the state as a string.
 */
package com.elrivia.yy.entity;

import java.util.List;

/**
 * 今日就诊的一位患者
 */
public class TodayDiagnoseItemEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String appointmentId;	// 预约id
	private String patientName;	// 患者姓名
	private String tel;	// 电话
	private String state;	// 1 已确认
	private List<String> patientLabel;	// 患者标签
	private String familyId;	// 患者id

	public String getAppointmentId() {
		return appointmentId;
	}

	public String getPatientName() {
		return patientName;
	}

	public String getTel() {
		return tel;
	}

	public String getState() {
		return state;
	}

	public List<String> getPatientLabel() {
		return patientLabel;
	}

	public String getFamilyId() {
		return familyId;
	}
}
