/*
 * Pairs a list of PrescriptionDetailEntity records with a list of ValidataRuleItemEntity entries,
 * each with its own getter and setter.
 */
package com.elrivia.yy.entity;

import java.util.List;

/**
 * 处方列表
 */
public class PrescriptionListsEntity extends MessagesEntity {
	/**
	 * The class creates neither list, so both getters return null until the matching setter runs.
	 */
	private List<PrescriptionDetailEntity> list;
	private List<ValidataRuleItemEntity> validataRuleList;
	public List<PrescriptionDetailEntity> getList() {
		return list;
	}
	public void setList(List<PrescriptionDetailEntity> list) {
		this.list = list;
	}
	public List<ValidataRuleItemEntity> getValidataRuleList() {
		return validataRuleList;
	}
	public void setValidataRuleList(List<ValidataRuleItemEntity> validataRuleList) {
		this.validataRuleList = validataRuleList;
	}
	
}
