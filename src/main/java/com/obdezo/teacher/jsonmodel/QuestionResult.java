package com.obdezo.teacher.jsonmodel;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 返回问题列表的结果
 */
public class QuestionResult {
	// 返回码 200 成功
	@JsonProperty("resultCode")
	private Integer resultCode;

	// 返回描述
	@JsonProperty("resultDesc")
	private String resultDesc;

	// 问题列表
	@JsonProperty("datas")
	private List<Question> datas;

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

	public List<Question> getDatas() {
		return datas;
	}

	public void setDatas(List<Question> datas) {
		this.datas = datas;
	}
}
