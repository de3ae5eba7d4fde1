/*
 * Holds the name of one fixed demo patient in a group, with a getter and a setter.
 */
package com.elrivia.yy.bean;

import java.io.Serializable;

/**
 * 演示分组中的一位患者（固定数据）
 */
public class SelectPacketPatientChildBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;	// 姓名

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
