/*
 * Holds one withdrawal record from JSON. Every field, including amount and status, is kept as a
 * string, so callers must convert numbers themselves. SafeUtils.getInt gives 0 for blank or
 * non-numeric text. The time key is the lowercase createtime, unlike createTime in Question.
 */
package com.obdezo.teacher.jsonmodel;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 提现记录
 */
public class WihtMoneyNote {
	// 创建时间 时间戳
	@JsonProperty("createtime")
	private String createtime;

	// 状态 0、1 核审中 2 成功 9 失败
	@JsonProperty("status")
	private String status;

	// 银行
	@JsonProperty("bank")
	private String bank;

	// 卡号
	@JsonProperty("bankCode")
	private String bankCode;

	// 金额
	@JsonProperty("amount")
	private String amount;

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	/**
	 * Compare as strings; per the field comment, "0" and "1" both mean under review.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}
