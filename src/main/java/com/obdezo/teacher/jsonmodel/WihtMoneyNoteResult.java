package com.obdezo.teacher.jsonmodel;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 提现记录的结果
 */
public class WihtMoneyNoteResult {
	// 返回码 200 成功
	@JsonProperty("resultCode")
	private Integer resultCode;

	// 返回描述
	@JsonProperty("resultDesc")
	private String resultDesc;

	// 提现记录列表
	@JsonProperty("datas")
	private List<WihtMoneyNote> datas;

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

	public List<WihtMoneyNote> getDatas() {
		return datas;
	}

	public void setDatas(List<WihtMoneyNote> datas) {
		this.datas = datas;
	}
}
