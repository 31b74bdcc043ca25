/*
 * Maps resultCode and resultDesc, the fields the result classes in this package inherit. Ignoring
 * unknown properties lets subclasses add datas and lets responses carry extra fields without
 * failing to parse.
 */
package com.obdezo.teacher.jsonmodel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 只关心返回码和描述的返回结果
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DefaultResult {
	// 返回码 200 成功
	@JsonProperty("resultCode")
	private Integer resultCode;

	// 返回描述
	@JsonProperty("resultDesc")
	private String resultDesc;

	/**
	 * Integer rather than int, so it stays null when a response has no resultCode.
	 */
	public Integer getResultCode() {
		return resultCode;
	}

	public void setResultCode(Integer resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}
}
