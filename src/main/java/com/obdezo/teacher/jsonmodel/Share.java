/*
 * Holds the title, description, link and thumbnail address of a share, mapped from JSON by field
 * name with no logic.
 */
package com.obdezo.teacher.jsonmodel;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 分享内容
 */
public class Share {
	// 标题
	@JsonProperty("title")
	private String title;

	// 描述
	@JsonProperty("description")
	private String description;

	// 分享链接
	@JsonProperty("url")
	private String url;

	// 缩略图地址
	@JsonProperty("imgUrl")
	private String imgUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Only an address; the image bytes have to be fetched separately, for example with
	 * ImageService.getImage.
	 */
	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
