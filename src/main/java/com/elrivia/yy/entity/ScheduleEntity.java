/*
 * One day's schedule keyed by an int weekday, holding the list of AmpmEntity slots for that day.
 */
package com.elrivia.yy.entity;

import java.util.List;

/**
 * 一天的出诊安排
 */
public class ScheduleEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private int weekday;	// 星期几，1-7
	private List<AmpmEntity> ampm;	// 上午、下午

	public int getWeekday() {
		return weekday;
	}

	public List<AmpmEntity> getAmpm() {
		return ampm;
	}
}
