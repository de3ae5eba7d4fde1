/*
 * One page of OrderEntity rows with its page number and page count, added to the MessagesEntity
 * fields and exposed only through getters.
 */
package com.elrivia.yy.entity;

import java.util.List;

/**
 * 处方订单（分页）
 */
public class OrderEntityList extends MessagesEntity {
	private static final long serialVersionUID = 1L;

	private List<OrderEntity> list;	// 订单
	private int currentPage;	// 当前页
	private int totalPageSize;	// 总页数

	public List<OrderEntity> getList() {
		return list;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getTotalPageSize() {
		return totalPageSize;
	}
}
