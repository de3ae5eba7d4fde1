/*
 * Carries two lists of CityItemEntity, areaList and hotList. Both start as empty ArrayLists, so an
 * instance that fills only one still returns an empty, non-null other list.
 */
package com.elrivia.yy.entity;

import java.util.ArrayList;
import java.util.List;

public class CityEntity extends MessagesEntity {
	private static final long serialVersionUID = 1L;

	private List<CityItemEntity> areaList = new ArrayList<>(); 
	
	private List<CityItemEntity> hotList = new ArrayList<>();

	public List<CityItemEntity> getAreaList() {
		return areaList;
	}

	public void setAreaList(List<CityItemEntity> areaList) {
		this.areaList = areaList;
	}

	public List<CityItemEntity> getHotList() {
		return hotList;
	}

	public void setHotList(List<CityItemEntity> hotList) {
		this.hotList = hotList;
	}
}
