/*
 * One uploaded prescription with its id, time added, detail text and a list of image strings, each
 * returned unchanged by its getter. prelist is null unless assigned, so check it before iterating.
 */
package com.elrivia.yy.entity;

import java.util.List;

/**
 * 一张上传的处方
 */
public class PrescriptionItemEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String prescriptionId;	// 处方编号（删除时用）
	private String addTime;	// 添加时间
	private String preDetail;	// 处方明细
	private List<String> prelist;	// 处方图片

	public String getPrescriptionId() {
		return prescriptionId;
	}

	public String getAddTime() {
		return addTime;
	}

	public String getPreDetail() {
		return preDetail;
	}

	public List<String> getPrelist() {
		return prelist;
	}
}
