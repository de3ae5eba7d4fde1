/*
 * Wraps a list of ApplyEntity rows; the list starts empty, so getList returns null only if setList
 * was given null.
 */
package com.elrivia.yy.entity;

import java.util.ArrayList;
import java.util.List;

public class ApplyManageEntity extends MessagesEntity {
	private static final long serialVersionUID = 1L;

	private List<ApplyEntity> list = new ArrayList<>();// 预约管理列表

	public List<ApplyEntity> getList() {
		return list;
	}

	public void setList(List<ApplyEntity> list) {
		this.list = list;
	}
}
