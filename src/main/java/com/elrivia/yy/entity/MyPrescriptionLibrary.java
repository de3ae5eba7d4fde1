/*
 * One page of PrescriptionDetailEntity templates plus its page position, layered on
 * MessagesEntity. All three values are read-only here, through getters.
 */
package com.elrivia.yy.entity;

import java.util.List;

/**
 * 我的处方库（分页）
 */
public class MyPrescriptionLibrary extends MessagesEntity {
	private static final long serialVersionUID = 1L;

	private List<PrescriptionDetailEntity> list;	// 处方模板
	private int currentPage;	// 当前页
	private int totalPageSize;	// 总页数

	public List<PrescriptionDetailEntity> getList() {
		return list;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getTotalPageSize() {
		return totalPageSize;
	}
}
