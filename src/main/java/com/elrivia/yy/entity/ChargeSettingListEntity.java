/*
 * Holds a list of ChargeSettingEntity entries under MessagesEntity; the list is null unless
 * supplied through the constructor or setList, so callers should check before iterating.
 */
package com.elrivia.yy.entity;

import java.io.Serializable;
import java.util.List;

public class ChargeSettingListEntity extends MessagesEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<ChargeSettingEntity> list;

	public ChargeSettingListEntity() {
	}

	public ChargeSettingListEntity(List<ChargeSettingEntity> list) {
		this.list = list;
	}

	public List<ChargeSettingEntity> getList() {
		return list;
	}

	public void setList(List<ChargeSettingEntity> list) {
		this.list = list;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
