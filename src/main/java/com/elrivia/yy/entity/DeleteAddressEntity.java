/*
 * Server reply checked before a visit address is deleted, carrying an isExist flag as text on top
 * of the base code and error message.
 */
package com.elrivia.yy.entity;

/**
 * 删除出诊地址前的检查结果
 */
public class DeleteAddressEntity extends MessagesEntity {
	private static final long serialVersionUID = 1L;

	private String isExist;	// 1 该地址已有排诊，0 没有

	public String getIsExist() {
		return isExist;
	}
}
