package com.obdezo.teacher.jsonmodel;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 答题历史的结果
 */
public class AnswerHistoryResult {
	// 返回码 200 成功
	@JsonProperty("resultCode")
	private Integer resultCode;

	// 返回描述
	@JsonProperty("resultDesc")
	private String resultDesc;

	// 答题历史列表
	@JsonProperty("datas")
	private List<Answer> datas;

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

	public List<Answer> getDatas() {
		return datas;
	}

	public void setDatas(List<Answer> datas) {
		this.datas = datas;
	}
}
