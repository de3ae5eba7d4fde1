/*
 * Describes one appointment application row: the patient, the date the request was made, the visit
 * date and the visit state, all held as strings. It extends MessagesEntity and is collected into
 * lists by ApplyManageEntity.
 */
package com.elrivia.yy.entity;

public class ApplyEntity extends MessagesEntity {

	private static final long serialVersionUID = 1L;

	private String appointmentId;	// id

	private String patientName;		// 患者姓名

	/**
	 * Dates are plain text, so no format or ordering is checked here; whatever the caller sets is
	 * returned unchanged.
	 */
	private String applyDate;		// 申请预约日期

	private String seeDoctorDate;	// 就诊日期

	/**
	 * Every field reads null until its setter runs, since none has an initializer.
	 */
	private String state;			// 就诊状态

	public void setAppointmentId(String appointmentId) {
		this.appointmentId = appointmentId;
	}

	public String getAppointmentId() {
		return appointmentId;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public String getPatientName() {
		return patientName;
	}

	public void setSeeDoctorDate(String seeDoctorDate) {
		this.seeDoctorDate = seeDoctorDate;
	}

	public String getSeeDoctorDate() {
		return seeDoctorDate;
	}

	public void setApplyDate(String applyDate) {
		this.applyDate = applyDate;
	}

	public String getApplyDate() {
		return applyDate;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getState() {
		return state;
	}
}
