/*
 * Carries a list of PrescriptionDetailEntity records, which stays null until setList stores the
 * caller's list.
 */
package com.elrivia.yy.entity;

import java.util.List;

/**
 * 编写处方实体类
 */
public class WritePrescritionEntity extends MessagesEntity {
	
	private List<PrescriptionDetailEntity> list ;

	public List<PrescriptionDetailEntity> getList() {
		return list;
	}

	public void setList(List<PrescriptionDetailEntity> list) {
		this.list = list;
	}

	
	

	
}
