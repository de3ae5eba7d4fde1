/*
 * Describes one consultation invitation: its number, the invited person and account, when it was
 * started, whether it was used, and the cover inviter's name and account. There is no base class
 * and no checking, so an unset field reads null and nothing validates the date or the used marker.
 */
package com.elrivia.yy.entity;

public class InvitationEntity {
	private String invitationNo;//invitationNo(String, optional): 邀诊号 ,
	private String invitationName;//(invitationName String, optional): 被邀请人  ,
	private String invitationAccount;//(String, optional): 被邀请人账号  ,
	/**
	 * Kept as text, so no date parsing or ordering happens in this class.
	 */
	private String invitationDate;//(invitationDate  String, optional): 邀诊发起时间  ,
	private String coverInvitationName;//(String, optional): 替身邀请人  ,
	/**
	 * A String rather than a boolean, so whatever marker is set is kept verbatim.
	 */
	private String isUsed;//(String, optional): 是否使用  ,
	private String coverInvitationAccount;//(String, optional): 替身邀请人账号):
	
	public String getCoverInvitationName() {
		return coverInvitationName;
	}
	public void setCoverInvitationName(String coverInvitationName) {
		this.coverInvitationName = coverInvitationName;
	}
	public String getInvitationDate() {
		return invitationDate;
	}
	public void setInvitationDate(String invitationDate) {
		this.invitationDate = invitationDate;
	}
	
	public String getCoverInvitationAccount() {
		return coverInvitationAccount;
	}
	public void setCoverInvitationAccount(String coverInvitationAccount) {
		this.coverInvitationAccount = coverInvitationAccount;
	}
	public String getInvitationAccount() {
		return invitationAccount;
	}
	public void setInvitationAccount(String invitationAccount) {
		this.invitationAccount = invitationAccount;
	}
	public String getInvitationNo() {
		return invitationNo;
	}
	public void setInvitationNo(String invitationNo) {
		this.invitationNo = invitationNo;
	}
	public String getIsUsed() {
		return isUsed;
	}
	public void setIsUsed(String isUsed) {
		this.isUsed = isUsed;
	}
	public String getInvitationName() {
		return invitationName;
	}
	public void setInvitationName(String invitationName) {
		this.invitationName = invitationName;
	}
	
	

}
