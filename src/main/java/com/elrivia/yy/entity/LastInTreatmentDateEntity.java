/*
 * Server reply with a patient's last visit date as text, on top of the base code and error
 * message.
 */
package com.elrivia.yy.entity;

/**
 * 患者最后一次就诊日期
 */
public class LastInTreatmentDateEntity extends MessagesEntity {
	private static final long serialVersionUID = 1L;

	private String dateStr;	// 最后就诊日期

	public String getDateStr() {
		return dateStr;
	}
}
