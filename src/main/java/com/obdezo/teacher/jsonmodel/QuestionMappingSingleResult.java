/*
 * Wraps a response whose datas field is a single QuestionMapping object rather than a list, plus
 * the inherited code and description.
 */
package com.obdezo.teacher.jsonmodel;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 查询问题被哪位老师抢到的结果
 */
public class QuestionMappingSingleResult extends DefaultResult {
	// 抢到问题的老师
	@JsonProperty("datas")
	private QuestionMapping datas;

	public QuestionMapping getDatas() {
		return datas;
	}

	public void setDatas(QuestionMapping datas) {
		this.datas = datas;
	}
}
