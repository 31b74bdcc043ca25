/*
 * Wraps a response whose datas field is one Share object, plus the inherited result code and
 * description.
 */
package com.obdezo.teacher.jsonmodel;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 分享信息的结果
 */
public class ShareResult extends DefaultResult {
	// 分享内容
	@JsonProperty("datas")
	private Share datas;

	public Share getDatas() {
		return datas;
	}

	public void setDatas(Share datas) {
		this.datas = datas;
	}
}
