/*
 * Result of uploading a prescription: the patient id and the first-visit flag, both compared as
 * strings.
 */
package com.elrivia.yy.entity;

/**
 * 上传处方的结果
 */
public class RecipeUploadingEntity extends MessagesEntity {
	private static final long serialVersionUID = 1L;

	private String patientId;	// 患者id
	private String isFrist;	// 1 为首次就诊

	public String getPatientId() {
		return patientId;
	}

	public String getIsFrist() {
		return isFrist;
	}
}
