/*
 * Groups a patient's case book: main diagnosis, last visit time, a patient info string and the
 * list of CaseBookEntity entries. It extends MessagesEntity and declares Serializable itself.
 * caseList has no initializer, so it is null until set or passed to the constructor.
 */
package com.elrivia.yy.entity;

import java.io.Serializable;
import java.util.List;

public class CaseBookListEntity extends MessagesEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mianDiagnosis;

	private String lastSeeDoctorTime;

	private String patientInfo;

	private List<CaseBookEntity> caseList;

	public CaseBookListEntity() {
	}

	/**
	 * Stores all four values by reference; a null caseList is accepted and later returned as is.
	 */
	public CaseBookListEntity(String mianDiagnosis, String lastSeeDoctorTime, String patientInfo,
			List<CaseBookEntity> caseList) {
		this.mianDiagnosis = mianDiagnosis;
		this.lastSeeDoctorTime = lastSeeDoctorTime;
		this.patientInfo = patientInfo;
		this.caseList = caseList;
	}

	public String getMianDiagnosis() {
		return mianDiagnosis;
	}

	public void setMianDiagnosis(String mianDiagnosis) {
		this.mianDiagnosis = mianDiagnosis;
	}

	public String getLastSeeDoctorTime() {
		return lastSeeDoctorTime;
	}

	public void setLastSeeDoctorTime(String lastSeeDoctorTime) {
		this.lastSeeDoctorTime = lastSeeDoctorTime;
	}

	public String getPatientInfo() {
		return patientInfo;
	}

	public void setPatientInfo(String patientInfo) {
		this.patientInfo = patientInfo;
	}

	public List<CaseBookEntity> getCaseList() {
		return caseList;
	}

	public void setCaseList(List<CaseBookEntity> caseList) {
		this.caseList = caseList;
	}

	/**
	 * Returns the constant 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
