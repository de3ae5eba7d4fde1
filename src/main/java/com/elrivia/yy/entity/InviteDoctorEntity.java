/*
 * Holds an invitation number and a cover invitation user together with its own code and errorMsg
 * strings. Unlike many sibling classes it extends nothing, and it has no validation; every field
 * reads null until its setter runs.
 */
package com.elrivia.yy.entity;

public class InviteDoctorEntity { 
		/*coverInvitationUser(String, optional): 替身邀请人 ,
		invitationNo(String, optional): 邀诊号  */

	private String invitationNo;

	private String coverInvitationUser;
	
	/**
	 * Declared directly on this class, so the value is separate from any code field held by other
	 * entities.
	 */
	private String code;
	
	private String errorMsg;
	
	public void setCoverInvitationUser(String coverInvitationUser) {
		this.coverInvitationUser = coverInvitationUser;
	}


	public void setInvitationNo(String invitationNo) {
		this.invitationNo = invitationNo;
	}


	public void setCode(String code) {
		this.code = code;
	}


	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}


	public String getErrorMsg() {
		return errorMsg;
	}


	public String getCode() {
		return code;
	}


	public String getInvitationNo() {
		return invitationNo;
	}


	public String getCoverInvitationUser() {
		return coverInvitationUser;
	}
}
