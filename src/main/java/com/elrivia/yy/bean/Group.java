/*
 * One group in the contacts list: a group name plus the Child entries that belong to it.
 */
package com.elrivia.yy.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 通讯录的一个分组（来自 XMPP 花名册）
 */
public class Group implements Serializable {
	private static final long serialVersionUID = 1L;

	private String groupName;	// 分组名
	/**
	 * Null until setChildList is called; the list reference is stored as given, so changes made by
	 * the caller show up here.
	 */
	private List<Child> childList;	// 组内联系人

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public List<Child> getChildList() {
		return childList;
	}

	public void setChildList(List<Child> childList) {
		this.childList = childList;
	}
}
