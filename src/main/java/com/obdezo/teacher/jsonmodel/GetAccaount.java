/*
 * Holds one account record bound by Jackson 1.x from JSON: a point count, an assessment text, a
 * creation timestamp and an account value.
 */
package com.obdezo.teacher.jsonmodel;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetAccaount {

	@JsonProperty("point")
	private Integer point;

	// 评价
	@JsonProperty("assess")
	private String assess;

	// 创建时间 时间戳
	@JsonProperty("createTime")
	private long createTime;

	/**
	 * Boxed like point, so a missing key leaves null, whereas the primitive createTime falls back
	 * to 0.
	 */
	@JsonProperty("account")
	private Integer account;

	public Integer getAccount() {
		return account;
	}

	public void setAccount(Integer account) {
		this.account = account;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getAssess() {
		return assess;
	}

	public void setAssess(String assess) {
		this.assess = assess;
	}

	public Integer getPoint() {
		return point;
	}

	public void setPoint(Integer point) {
		this.point = point;
	}

}
