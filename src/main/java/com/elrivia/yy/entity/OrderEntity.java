/*
 * One prescription order row: patient, time, both fees and status, all stored as strings. Adding
 * the consultation fee to the drug fee needs parsing first, and state is compared as text such as
 * "1".
 */
package com.elrivia.yy.entity;

/**
 * 一条处方订单
 */
public class OrderEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String patientName;	// 患者
	private String dateTime;	// 时间
	private String price;	// 诊疗费
	private String drugPrice;	// 药品费
	private String state;	// 1 已支付
	private String type;	// 类型

	public String getPatientName() {
		return patientName;
	}

	public String getDateTime() {
		return dateTime;
	}

	public String getPrice() {
		return price;
	}

	public String getDrugPrice() {
		return drugPrice;
	}

	public String getState() {
		return state;
	}

	public String getType() {
		return type;
	}
}
