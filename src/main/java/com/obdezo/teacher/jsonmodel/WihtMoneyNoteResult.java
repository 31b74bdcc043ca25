/*
 * Wraps a response whose datas field is a list of WihtMoneyNote records, alongside the inherited
 * result code and description.
 */
package com.obdezo.teacher.jsonmodel;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 提现记录的结果
 */
public class WihtMoneyNoteResult extends DefaultResult {
	// 提现记录列表
	@JsonProperty("datas")
	private List<WihtMoneyNote> datas;

	public List<WihtMoneyNote> getDatas() {
		return datas;
	}

	public void setDatas(List<WihtMoneyNote> datas) {
		this.datas = datas;
	}
}
