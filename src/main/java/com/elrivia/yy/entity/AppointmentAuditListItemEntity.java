/*
 * One appointment request from the server, with its id, the patient's name, the date applied and
 * the visit date. Each field has a getter only, and the dates are kept as text.
 */
package com.elrivia.yy.entity;

/**
 * 一条预约申请
 */
public class AppointmentAuditListItemEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String appointmentId;	// 预约id
	private String patientName;	// 患者姓名
	private String applyDate;	// 申请日期
	private String seeDoctorDate;	// 就诊日期

	public String getAppointmentId() {
		return appointmentId;
	}

	public String getPatientName() {
		return patientName;
	}

	public String getApplyDate() {
		return applyDate;
	}

	public String getSeeDoctorDate() {
		return seeDoctorDate;
	}
}
