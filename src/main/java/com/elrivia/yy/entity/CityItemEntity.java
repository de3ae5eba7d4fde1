/*
 * One node in a tree of provinces, cities and districts; a node's child regions sit in its
 * areaList. The list starts empty rather than null, so walking the tree needs no null check. The
 * sort value has only a setter.
 */
package com.elrivia.yy.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个地区（省、市、区），下级地区在 areaList 中
 */
public class CityItemEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String areaName;	// 地区名称
	private String areaCode;	// 地区编码
	/**
	 * getAreaList returns this same list object, so anything a caller adds or removes changes this
	 * node's children.
	 */
	private List<CityItemEntity> areaList = new ArrayList<CityItemEntity>();	// 下级地区，没有下级时为空列表
	private int sort;	// 排序

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public List<CityItemEntity> getAreaList() {
		return areaList;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}
}
