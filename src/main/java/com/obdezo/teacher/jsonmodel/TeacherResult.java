/*
 * Wraps a response whose datas field is one Teacher object, plus the inherited code and
 * description.
 */
package com.obdezo.teacher.jsonmodel;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 返回专家信息的结果
 */
public class TeacherResult extends DefaultResult {
	// 专家信息
	@JsonProperty("datas")
	private Teacher datas;

	public Teacher getDatas() {
		return datas;
	}

	public void setDatas(Teacher datas) {
		this.datas = datas;
	}
}
