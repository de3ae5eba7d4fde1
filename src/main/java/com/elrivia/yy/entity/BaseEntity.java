/*
 * Common serializable parent giving each entity a numeric bId and a cacheKey string; both are
 * protected so subclasses can read them directly.
 */
package com.elrivia.yy.entity;

import java.io.Serializable;

public class BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	protected int bId;
	protected String cacheKey;

	public int getbId() {
		return bId;
	}

	public void setbId(int bId) {
		this.bId = bId;
	}

	public String getCacheKey() {
		return cacheKey;
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}
}
