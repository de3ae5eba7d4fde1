/*
 * Wraps a list of ClinicAddressEntity records under MessagesEntity, starting empty so getList does
 * not return null before setList is called.
 */
package com.elrivia.yy.entity;

import java.util.ArrayList;
import java.util.List;

public class ClinicAddressManageEntity extends MessagesEntity {
	private static final long serialVersionUID = 1L;

	private List<ClinicAddressEntity> list = new ArrayList<>();

	public List<ClinicAddressEntity> getList() {
		return list;
	}

	public void setList(List<ClinicAddressEntity> list) {
		this.list = list;
	}
}
