/*
 * Compact clinic entry holding only the address id, detailed address and clinic name, plus bId and
 * cacheKey from BaseEntity. It repeats three fields of ClinicAddressEntity but is a separate type,
 * so values are not shared between the two.
 */
package com.elrivia.yy.entity;

public class ClinicItemEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private int addressId;
	
	private String detailAddress;
	
	private String clinicName;
	
	public int getAddressId() {
		return addressId;
	}
	public void setAddressId(int addressId) {
		this.addressId = addressId;
	}
	public String getClinicName() {
		return clinicName;
	}
	public void setClinicName(String clinicName) {
		this.clinicName = clinicName;
	}
	public String getDetailAddress() {
		return detailAddress;
	}
	public void setDetailAddress(String detailAddress) {
		this.detailAddress = detailAddress;
	}
}
