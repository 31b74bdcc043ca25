/*
 * Wraps a response whose datas field is one WithMoney object, plus the inherited code and
 * description.
 */
package com.obdezo.teacher.jsonmodel;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 提现规则的结果
 */
public class WithMoneyResult extends DefaultResult {
	// 提现规则
	@JsonProperty("datas")
	private WithMoney datas;

	public WithMoney getDatas() {
		return datas;
	}

	public void setDatas(WithMoney datas) {
		this.datas = datas;
	}
}
