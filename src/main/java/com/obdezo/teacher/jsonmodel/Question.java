/*
 * Maps one question object from JSON into plain properties with no logic of their own. Per their
 * field comments, profile, profileType and profileTime each hold several parts joined with
 * &question&. Code that reads them must split all three the same way to keep the parts aligned.
 * price is a primitive, so a missing value maps to 0, while the other fields stay null.
 */
package com.obdezo.teacher.jsonmodel;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 提问的问题
 */
public class Question {
	@JsonProperty("uuid")
	private String uuid;

	// 提问者昵称
	@JsonProperty("nickName")
	private String nickName;

	// 年级
	@JsonProperty("grade")
	private String grade;

	// 悬赏积分
	@JsonProperty("price")
	private int price;

	// 创建时间 时间戳
	@JsonProperty("createTime")
	private String createTime;

	// 问题图片
	@JsonProperty("imgHttpUrl")
	private String imgHttpUrl;

	// 提问者头像
	@JsonProperty("userIconUrl")
	private String userIconUrl;

	// 问题内容，多段以 &question& 连接
	@JsonProperty("profile")
	private String profile;

	// 内容类型 1 文字 2 语音，多段以 &question& 连接
	@JsonProperty("profileType")
	private String profileType;

	// 语音时间，多段以 &question& 连接
	@JsonProperty("profileTime")
	private String profileTime;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	/**
	 * A missing or null price leaves 0, the int default.
	 */
	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	/**
	 * A string, so callers must parse it themselves. SafeUtils.getLong does this and gives 0 for
	 * blank or non-numeric text.
	 */
	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getImgHttpUrl() {
		return imgHttpUrl;
	}

	public void setImgHttpUrl(String imgHttpUrl) {
		this.imgHttpUrl = imgHttpUrl;
	}

	public String getUserIconUrl() {
		return userIconUrl;
	}

	public void setUserIconUrl(String userIconUrl) {
		this.userIconUrl = userIconUrl;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	/**
	 * For example, "1&question&2" describes a text part followed by a voice part, matching two
	 * segments in profile.
	 */
	public String getProfileType() {
		return profileType;
	}

	public void setProfileType(String profileType) {
		this.profileType = profileType;
	}

	public String getProfileTime() {
		return profileTime;
	}

	public void setProfileTime(String profileTime) {
		this.profileTime = profileTime;
	}
}
