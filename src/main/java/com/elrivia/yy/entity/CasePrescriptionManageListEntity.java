/*
 * Wraps a list of CasePrescriptionManageEntity patients under MessagesEntity. patientList has no
 * default, so it is null after the no-argument constructor until setPatientList runs.
 */
package com.elrivia.yy.entity;

import java.io.Serializable;
import java.util.List;

public class CasePrescriptionManageListEntity extends MessagesEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<CasePrescriptionManageEntity> patientList;

	public CasePrescriptionManageListEntity() {
	}

	/**
	 * Keeps the given list reference, so later changes to that list show through getPatientList.
	 */
	public CasePrescriptionManageListEntity(List<CasePrescriptionManageEntity> patientList) {
		this.patientList = patientList;
	}

	public List<CasePrescriptionManageEntity> getPatientList() {
		return patientList;
	}

	public void setPatientList(List<CasePrescriptionManageEntity> patientList) {
		this.patientList = patientList;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
