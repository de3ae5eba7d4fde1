/*
 * One income or withdrawal record with time, order number, treatment fee, drug fee and a type
 * code, each exposed by a getter only. The fees are text, so any total needs parsing first.
 */
package com.elrivia.yy.entity;

/**
 * 一条收支记录
 */
public class ListDataEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String createTime;	// 时间
	private String orderId;	// 订单号
	private String price;	// 诊疗费
	private String drugPrice;	// 药品费
	private String type;	// 1 收入，2 提现

	public String getCreateTime() {
		return createTime;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getPrice() {
		return price;
	}

	public String getDrugPrice() {
		return drugPrice;
	}

	public String getType() {
		return type;
	}
}
