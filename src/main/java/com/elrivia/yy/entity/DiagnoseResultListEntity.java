/*
 * One visit record, which is also the reply after a case is saved, holding the case id, the
 * description and image URLs on top of the base code and error message. Each field has a getter
 * only, and imgList stays null when no images are given.
 */
package com.elrivia.yy.entity;

import java.util.List;

/**
 * 一条就诊记录（也是保存病历的结果）
 */
public class DiagnoseResultListEntity extends MessagesEntity {
	private static final long serialVersionUID = 1L;

	private String medicalId;	// 病历id
	private String desc;	// 病情描述
	private List<String> imgList;	// 病历图片

	public String getMedicalId() {
		return medicalId;
	}

	public String getDesc() {
		return desc;
	}

	public List<String> getImgList() {
		return imgList;
	}
}
