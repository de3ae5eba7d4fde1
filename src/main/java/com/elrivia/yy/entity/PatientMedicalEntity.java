package com.elrivia.yy.entity;

import java.util.List;

/**
 * 患者的一条病史
 */
public class PatientMedicalEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String type;	// 1 基础病史，2 家族病史
	private String historyType;	// 1 手术史，2 慢性病，3 过敏史，4 输血史，5 粉尘接触史，6 传染病史…
	private String flag;	// 1 有，0 无
	private String content;	// 内容
	private List<OperationListEntity> operationList;	// 手术记录

	public String getType() {
		return type;
	}

	public String getHistoryType() {
		return historyType;
	}

	public String getFlag() {
		return flag;
	}

	public String getContent() {
		return content;
	}

	public List<OperationListEntity> getOperationList() {
		return operationList;
	}
}
