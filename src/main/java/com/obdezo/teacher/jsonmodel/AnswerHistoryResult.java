/*
 * Wraps a response whose datas field is a list of Answer records, alongside the result code and
 * description inherited from DefaultResult.
 */
package com.obdezo.teacher.jsonmodel;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 答题历史的结果
 */
public class AnswerHistoryResult extends DefaultResult {
	// 答题历史列表
	@JsonProperty("datas")
	private List<Answer> datas;

	public List<Answer> getDatas() {
		return datas;
	}

	public void setDatas(List<Answer> datas) {
		this.datas = datas;
	}
}
