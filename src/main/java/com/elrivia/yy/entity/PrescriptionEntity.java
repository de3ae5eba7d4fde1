package com.elrivia.yy.entity;

/**
 * 保存病历/医嘱的结果：只有 code 和 errorMsg
 */
public class PrescriptionEntity extends MessagesEntity {
	private static final long serialVersionUID = 1L;
}
