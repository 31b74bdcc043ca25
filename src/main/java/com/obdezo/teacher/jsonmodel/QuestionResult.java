/*
 * Wraps a response whose datas field is a list of Question. AskMeQuestionsActivity treats a null
 * or empty list as no questions.
 */
package com.obdezo.teacher.jsonmodel;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 返回问题列表的结果
 */
public class QuestionResult extends DefaultResult {
	// 问题列表
	@JsonProperty("datas")
	private List<Question> datas;

	public List<Question> getDatas() {
		return datas;
	}

	public void setDatas(List<Question> datas) {
		this.datas = datas;
	}
}
