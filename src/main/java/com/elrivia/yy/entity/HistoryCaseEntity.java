/*
 * One page of past cases from the server: the case list plus the current page and the total page
 * count, each exposed by a getter only. Both counters are ints that stay 0 when no value is set.
 */
package com.elrivia.yy.entity;

import java.util.List;

/**
 * 历史病历（分页）
 */
public class HistoryCaseEntity extends MessagesEntity {
	private static final long serialVersionUID = 1L;

	private List<HistoryCaseResultList> list;	// 病历
	private int currentPage;	// 当前页
	private int totalPageSize;	// 总页数

	public List<HistoryCaseResultList> getList() {
		return list;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getTotalPageSize() {
		return totalPageSize;
	}
}
