/*
 * One drug in a prescription: name, dose, unit, decoction and intake methods, a note, an existence
 * flag, a pregnancy warning and a doctor-confirmed boolean. toString builds by hand the JSON
 * object that is sent to the server. Each string value passes through quote, and a null value
 * becomes the JSON literal null. doctorConfirmOk is written as a bare true or false, so any change
 * to toString changes the request body.
 */
package com.elrivia.yy.entity;

/**
 * 处方中的一味药
 */
public class MedicineDetailList extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String drugName;	// 药名
	private String dose;	// 剂量
	private String unit;	// 单位：g 或 条
	private String decoctMethod;	// 煎法
	private String pillsMethod;	// 服法
	private String description;	// 方注
	private String isExist;	// 是否存在
	private String pregnantDisable;	// 孕妇：慎 或 禁
	private boolean doctorConfirmOk;	// 医生已确认

	public String getDrugName() {
		return drugName;
	}

	public void setDrugName(String drugName) {
		this.drugName = drugName;
	}

	public String getDose() {
		return dose;
	}

	public void setDose(String dose) {
		this.dose = dose;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getDecoctMethod() {
		return decoctMethod;
	}

	public void setDecoctMethod(String decoctMethod) {
		this.decoctMethod = decoctMethod;
	}

	public String getPillsMethod() {
		return pillsMethod;
	}

	public void setPillsMethod(String pillsMethod) {
		this.pillsMethod = pillsMethod;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIsExist(String isExist) {
		this.isExist = isExist;
	}

	public void setPregnantDisable(String pregnantDisable) {
		this.pregnantDisable = pregnantDisable;
	}

	public boolean getDoctorConfirmOk() {
		return doctorConfirmOk;
	}

	public void setDoctorConfirmOk(boolean doctorConfirmOk) {
		this.doctorConfirmOk = doctorConfirmOk;
	}

	/**
	 * 开方时提交给服务器的 JSON 对象（PrescriptionDetailEntity.toString 把它放进 drugDetailList）
	 */
	@Override
	public String toString() {
		// With dose "6", unit "g", drugName null and false, the output has "dose":"6", "unit":"g",
		// "drugName":null and "doctorConfirmOk":false. The keys always appear in this order,
		// separated by a comma and a space.
		return "{\"drugName\":" + quote(drugName) + ", \"dose\":" + quote(dose)
				+ ", \"unit\":" + quote(unit) + ", \"decoctMethod\":" + quote(decoctMethod)
				+ ", \"pillsMethod\":" + quote(pillsMethod) + ", \"description\":" + quote(description)
				+ ", \"isExist\":" + quote(isExist) + ", \"pregnantDisable\":" + quote(pregnantDisable)
				+ ", \"doctorConfirmOk\":" + doctorConfirmOk + "}";
	}

	private static String quote(String s) {
		if (s == null) {
			return "null";
		}
		// Backslashes are escaped before quotes, so a backslash added for a quote is not doubled
		// again. For example a"b becomes "a\"b", and a\b becomes "a\\b".
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
