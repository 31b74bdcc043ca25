/*
 * Holds the exchange rate; a missing rate maps to 0, the int default.
 */
package com.obdezo.teacher.jsonmodel;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 提现规则
 */
public class WithMoney {
	// 兑换比例：积分/元
	@JsonProperty("rate")
	private int rate;

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}
}
