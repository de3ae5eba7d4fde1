/*
 * Carries an income summary: a balance string and a list of ListDataEntity detail rows, extending
 * MessagesEntity.
 */
package com.elrivia.yy.entity;

import java.util.List;

public class IncomeDetailsEntity extends MessagesEntity {

	private static final long serialVersionUID = 1L;

	private String balance;
	private List<ListDataEntity> detailMap;

	public IncomeDetailsEntity() {

	}

	/**
	 * The list parameter goes into detailMap, which holds a List, not a Map; the reference is kept
	 * rather than copied.
	 */
	public IncomeDetailsEntity(String balance, List<ListDataEntity> list) {
		this.balance = balance;
		this.detailMap = list;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public List<ListDataEntity> getDetailMap() {
		return detailMap;
	}

	public void setDetailMap(List<ListDataEntity> detailMap) {
		this.detailMap = detailMap;
	}

}
