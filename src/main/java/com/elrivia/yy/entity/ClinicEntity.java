/*
 * Wraps a list of ClinicItemEntity entries; the list starts empty, so reading it before setList
 * yields an empty list.
 */
package com.elrivia.yy.entity;

import java.util.ArrayList;
import java.util.List;

public class ClinicEntity extends MessagesEntity {
	private static final long serialVersionUID = 1L;

	private List<ClinicItemEntity> list = new ArrayList<>();

	public List<ClinicItemEntity> getList() {
		return list;
	}

	public void setList(List<ClinicItemEntity> list) {
		this.list = list;
	}
}
