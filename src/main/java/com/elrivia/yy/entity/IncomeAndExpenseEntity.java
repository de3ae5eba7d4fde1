/*
 * One page of income and withdrawal records with its paging counters, which are ints that stay 0
 * when no value is set. The total here is named totalPages, while HistoryCaseEntity names it
 * totalPageSize.
 */
package com.elrivia.yy.entity;

import java.util.List;

/**
 * 收支明细（分页）
 */
public class IncomeAndExpenseEntity extends MessagesEntity {
	private static final long serialVersionUID = 1L;

	private List<ListDataEntity> list;	// 收支明细
	private int currentPage;	// 当前页
	private int totalPages;	// 总页数

	public List<ListDataEntity> getList() {
		return list;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getTotalPages() {
		return totalPages;
	}
}
