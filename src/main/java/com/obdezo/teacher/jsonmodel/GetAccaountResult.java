/*
 * Wraps a response whose datas field is a list of GetAccaount records, alongside the inherited
 * result code and description.
 */
package com.obdezo.teacher.jsonmodel;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 账户记录的结果
 */
public class GetAccaountResult extends DefaultResult {
	// 账户记录列表
	@JsonProperty("datas")
	private List<GetAccaount> datas;

	public List<GetAccaount> getDatas() {
		return datas;
	}

	public void setDatas(List<GetAccaount> datas) {
		this.datas = datas;
	}
}
