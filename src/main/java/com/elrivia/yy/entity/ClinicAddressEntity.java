/*
 * Describes one clinic address: its id, detailed address, area name, clinic name, three area code
 * strings, a default marker and two POI coordinates kept as strings. isDefault is an int and reads
 * 0 when never set; this class gives no meaning to any value. Every field is plain storage without
 * validation.
 */
package com.elrivia.yy.entity;

public class ClinicAddressEntity extends MessagesEntity {
	private static final long serialVersionUID = 1L;

	private int addressId; // 诊所地址id

	private String detailAddress; // 详细地址

	private String areaName; // 所属区域

	private String clinicName; // 诊所名称

	/**
	 * Three separate codes are kept, and nothing here checks that they agree with each other or
	 * with areaName.
	 */
	private String proAreaCode;
	
	private String cityAreaCode;
	
	private String areaCode;
	
	/**
	 * Any int is accepted by setIsDefault, and nothing here keeps only one address marked as
	 * default.
	 */
	private int isDefault;
	
	/**
	 * Coordinates stay as text; no numeric parsing is done here, so the value is returned exactly
	 * as set.
	 */
	private String poiX;
	
	private String poiY;

	public void setAddressId(int addressId) {
		this.addressId = addressId;
	}

	public int getAddressId() {
		return addressId;
	}

	public void setDetailAddress(String detailAddress) {
		this.detailAddress = detailAddress;
	}

	public String getDetailAddress() {
		return detailAddress;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setClinicName(String clinicName) {
		this.clinicName = clinicName;
	}

	public String getClinicName() {
		return clinicName;
	}

	public String getProAreaCode() {
		return proAreaCode;
	}

	public void setProAreaCode(String proAreaCode) {
		this.proAreaCode = proAreaCode;
	}

	public String getCityAreaCode() {
		return cityAreaCode;
	}

	public void setCityAreaCode(String cityAreaCode) {
		this.cityAreaCode = cityAreaCode;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}

	public int getIsDefault() {
		return isDefault;
	}

	public void setPoiX(String poiX) {
		this.poiX = poiX;
	}

	public String getPoiX() {
		return poiX;
	}

	public void setPoiY(String poiY) {
		this.poiY = poiY;
	}

	public String getPoiY() {
		return poiY;
	}
}
