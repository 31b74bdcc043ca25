/*
 * Wraps a response whose datas field is one UpdateApp object, plus the inherited result code and
 * description.
 */
package com.obdezo.teacher.jsonmodel;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 应用升级检查的结果
 */
public class UpdateAppResult extends DefaultResult {
	// 升级信息
	@JsonProperty("datas")
	private UpdateApp datas;

	public UpdateApp getDatas() {
		return datas;
	}

	public void setDatas(UpdateApp datas) {
		this.datas = datas;
	}
}
