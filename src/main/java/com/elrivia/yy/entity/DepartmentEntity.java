/*
 * One department from local storage, with its id, its parent's id and its name. pid refers to
 * another department's id, so the hierarchy is built from these references rather than from nested
 * lists.
 */
package com.elrivia.yy.entity;

/**
 * 科室（本地数据库）
 */
public class DepartmentEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String id;	// 科室id
	private String pid;	// 上级科室id
	private String name;	// 名称

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
