/*
 * One surgery record: its name and its date, both kept as plain strings with no date parsing.
 */
package com.elrivia.yy.entity;

/**
 * 手术记录
 */
public class OperationListEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String operationName;	// 手术名称
	private String operationDate;	// 手术日期

	public String getOperationName() {
		return operationName;
	}

	public String getOperationDate() {
		return operationDate;
	}
}
