/*
 * Bundles two lists for appointment review: per-date request counts in dataMaps and the request
 * rows in list. Both start as empty ArrayLists, so a fresh instance reads without null checks, and
 * the setters replace the references directly.
 */
package com.elrivia.yy.entity;

import java.util.ArrayList;
import java.util.List;

public class AppointmentAuditEntity extends MessagesEntity {
	private static final long serialVersionUID = 1L;
	
	private List<AppointmentAuditItemEntity> dataMaps = new ArrayList<>(); //预约中日期跟人数相关
	
	private List<AppointmentAuditListItemEntity> list = new ArrayList<>(); //预约申请列表

	public List<AppointmentAuditItemEntity> getDataMaps() {
		return dataMaps;
	}

	public void setDataMaps(List<AppointmentAuditItemEntity> dataMaps) {
		this.dataMaps = dataMaps;
	}

	public List<AppointmentAuditListItemEntity> getList() {
		return list;
	}

	public void setList(List<AppointmentAuditListItemEntity> list) {
		this.list = list;
	}
}
