/*
 * Holds descriptive text for one medicine: name, composition or specification, taste, how to take
 * it, effect, drugs to avoid, and indications or notes. It extends MessagesEntity. Every value is
 * a free-form String without checks, so an unset field reads null.
 */
package com.elrivia.yy.entity;

public class MedicineDetailsEntity extends MessagesEntity {

	private String drugName;// - String drugName(string, optional): 名称 ,
	private String component;// - String component(string, optional):
								// 组分/规格 ,
	private String taste;// - String taste(string, optional): 性味 ,
	/**
	 * The field and its accessors share the spelling useingMethod, so any mapping based on
	 * property names must use that spelling.
	 */
	private String useingMethod;// - String useingMethod(string, optional): 服法
								// ,
	private String function;// - String function(string, optional): 功效 ,
	private String disableDrug;// - String disableDrug(string, optional): 禁忌药物
								// ,
	private String attention;// - String attention(string, optional): 主治/备注

	public String getDrugName() {
		return drugName;
	}

	public void setDrugName(String drugName) {
		this.drugName = drugName;
	}

	public String getComponent() {
		return component;
	}

	public void setComponent(String component) {
		this.component = component;
	}

	public String getTaste() {
		return taste;
	}

	public void setTaste(String taste) {
		this.taste = taste;
	}

	/**
	 * Returns the stored text unchanged; no default is substituted when it was never set.
	 */
	public String getUseingMethod() {
		return useingMethod;
	}

	public void setUseingMethod(String useingMethod) {
		this.useingMethod = useingMethod;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public String getDisableDrug() {
		return disableDrug;
	}

	public void setDisableDrug(String disableDrug) {
		this.disableDrug = disableDrug;
	}

	public String getAttention() {
		return attention;
	}

	public void setAttention(String attention) {
		this.attention = attention;
	}

}
