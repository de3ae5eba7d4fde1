/*
 * Describes one history case result: its type, creation time, whether the user added it, a result
 * description, image URLs, a pay flag and a list of PrescriptionDetailEntity lines. It stands
 * alone, without a base class or Serializable. Each flag is a String, so callers compare text
 * values.
 */
package com.elrivia.yy.entity;

import java.util.List;

public class HistoryCaseResultList {

	private String type;

	private String createTime;

	private String isUserAdd;

	private String resultDesc;

	/**
	 * This is a single String, not a List; splitting it into separate URLs is left to whoever
	 * reads it.
	 */
	private String imageUrlList;
	
	private String isPay;
	
	/**
	 * Null until setList is called, since no empty default is given.
	 */
	private List<PrescriptionDetailEntity> list;

	public String getIsPay() {
		return isPay;
	}

	public void setIsPay(String isPay) {
		this.isPay = isPay;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}

	public String getImageUrlList() {
		return imageUrlList;
	}

	public void setImageUrlList(String imageUrlList) {
		this.imageUrlList = imageUrlList;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getIsUserAdd() {
		return isUserAdd;
	}

	public void setIsUserAdd(String isUserAdd) {
		this.isUserAdd = isUserAdd;
	}

	public List<PrescriptionDetailEntity> getList() {
		return list;
	}

	public void setList(List<PrescriptionDetailEntity> list) {
		this.list = list;
	}
}
