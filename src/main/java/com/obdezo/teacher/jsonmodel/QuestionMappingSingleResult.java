package com.obdezo.teacher.jsonmodel;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 查询问题被哪位老师抢到的结果
 */
public class QuestionMappingSingleResult {
	// 返回码 200 成功
	@JsonProperty("resultCode")
	private Integer resultCode;

	// 返回描述
	@JsonProperty("resultDesc")
	private String resultDesc;

	// 抢到问题的老师
	@JsonProperty("datas")
	private QuestionMapping datas;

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

	public QuestionMapping getDatas() {
		return datas;
	}

	public void setDatas(QuestionMapping datas) {
		this.datas = datas;
	}
}
