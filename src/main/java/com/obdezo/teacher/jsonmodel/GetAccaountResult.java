package com.obdezo.teacher.jsonmodel;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 账户记录的结果
 */
public class GetAccaountResult {
	// 返回码 200 成功
	@JsonProperty("resultCode")
	private Integer resultCode;

	// 返回描述
	@JsonProperty("resultDesc")
	private String resultDesc;

	// 账户记录列表
	@JsonProperty("datas")
	private List<GetAccaount> datas;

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

	public List<GetAccaount> getDatas() {
		return datas;
	}

	public void setDatas(List<GetAccaount> datas) {
		this.datas = datas;
	}
}
