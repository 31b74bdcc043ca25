/*
 * Jackson 1.x binding that holds the tUrl and isForce keys, both as strings; isForce is not turned
 * into a boolean here.
 */
package com.obdezo.teacher.jsonmodel;

import org.codehaus.jackson.annotate.JsonProperty;

public class UpdateApp {
	@JsonProperty("tUrl")
	private String tUrl;
	@JsonProperty("isForce")
	private String isForce;

	public String gettUrl() {
		return tUrl;
	}

	public void settUrl(String tUrl) {
		this.tUrl = tUrl;
	}

	public String getIsForce() {
		return isForce;
	}

	public void setIsForce(String isForce) {
		this.isForce = isForce;
	}
}
