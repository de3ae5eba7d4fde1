/*
 * One fee setting with its id, fee type and price, each exposed by a getter only. The price is
 * text and must be parsed before any arithmetic.
 */
package com.elrivia.yy.entity;

/**
 * 一项收费设置
 */
public class ChargeSettingEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String id;	// 收费id
	private String type;	// 收费类型
	private String price;	// 价格

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getPrice() {
		return price;
	}
}
