/*
 * Serializable group holding a name and a list of child beans; Java serialization of it succeeds
 * only if the list and every child in it are serializable too.
 */
package com.elrivia.yy.bean;

import java.io.Serializable;
import java.util.List;

public class SelectPacketPatientGroupBean implements Serializable {

	private String name;
	/**
	 * The list passed in is stored and returned as the same object, so later changes by the caller
	 * show up here.
	 */
	private List<SelectPacketPatientChildBean> list;
	
	public SelectPacketPatientGroupBean() {
		super();
	}
	
	public SelectPacketPatientGroupBean(String name,
			List<SelectPacketPatientChildBean> list) {
		super();
		this.name = name;
		this.list = list;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public List<SelectPacketPatientChildBean> getList() {
		return list;
	}
	
	public void setList(List<SelectPacketPatientChildBean> list) {
		this.list = list;
	}
	
	@Override
	public String toString() {
		return "SelectPacketPatientGroupBean [name=" + name + ", list=" + list
				+ "]";
	}
}
