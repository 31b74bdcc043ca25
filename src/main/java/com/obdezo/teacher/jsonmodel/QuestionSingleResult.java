/*
 * Wraps a response carrying one Question object in datas, alongside the inherited result code and
 * description.
 */
package com.obdezo.teacher.jsonmodel;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 返回单个问题的结果
 */
public class QuestionSingleResult extends DefaultResult {
	// 问题
	@JsonProperty("datas")
	private Question datas;

	public Question getDatas() {
		return datas;
	}

	public void setDatas(Question datas) {
		this.datas = datas;
	}
}
