/*
 * Holds a list of DiagnoseResultListEntity items under MessagesEntity; the list is null until set
 * through the constructor or setList and is stored by reference.
 */
package com.elrivia.yy.entity;

import java.io.Serializable;
import java.util.List;

public class DiagnoseResultEntity extends MessagesEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<DiagnoseResultListEntity> list;

	public DiagnoseResultEntity() {
	}

	public DiagnoseResultEntity(List<DiagnoseResultListEntity> list) {
		this.list = list;
	}

	public List<DiagnoseResultListEntity> getList() {
		return list;
	}

	public void setList(List<DiagnoseResultListEntity> list) {
		this.list = list;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
