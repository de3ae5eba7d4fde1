/*
 * Wraps the weekly schedule as a list of WeekdayEntity items, starting empty so reads before
 * setList get an empty list.
 */
package com.elrivia.yy.entity;

import java.util.ArrayList;
import java.util.List;

public class ArrangeManageEntity extends MessagesEntity {
	private static final long serialVersionUID = 1L;

	private List<WeekdayEntity> list = new ArrayList<>();

	public List<WeekdayEntity> getList() {
		return list;
	}

	public void setList(List<WeekdayEntity> list) {
		this.list = list;
	}
}
