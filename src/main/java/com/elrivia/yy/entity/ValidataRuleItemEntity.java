/*
 * One failed prescription check: the message text to show and the drug it concerns.
 */
package com.elrivia.yy.entity;

/**
 * 开方校验不通过的一条规则
 */
public class ValidataRuleItemEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String titleText;	// 提示
	private String drugName;	// 药名

	public String getTitleText() {
		return titleText;
	}

	public String getDrugName() {
		return drugName;
	}
}
