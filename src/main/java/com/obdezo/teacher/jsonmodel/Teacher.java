/*
 * Describes one teacher as Jackson 1.x reads it from JSON. Most fields are strings, including
 * counts, price, star and rating, so any numeric handling is left to callers. The three
 * verification states are primitive ints and become 0 when their keys are absent. TApplication
 * keeps static fields with matching names and types for the signed-in user, but starts its ints at
 * -1 where these start at 0. Snake-case keys such as id_status map to fields and accessors of the
 * same spelling, while the other keys use camel case.
 */
package com.obdezo.teacher.jsonmodel;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 用来装选择老师的list
 * 
 */
public class Teacher {
	@JsonProperty("uuid")
	private String uuid;

	@JsonProperty("loginName")
	private String loginName;

	/**
	 * A count kept as the string that was sent; it is not parsed here.
	 */
	@JsonProperty("assetCount")
	private String assetCount;
	// 解答答案数目
	@JsonProperty("answers")
	private String answers;
	// 老师头像
	@JsonProperty("icon")
	private String icon;
	// 老师昵称
	@JsonProperty("name")
	private String name;
	// 老师级别
	@JsonProperty("grade")
	private String grade;
	// 老师地址
	@JsonProperty("address")
	private String address;

	/**
	 * Price as a string, unlike Answer, whose prices are Integer.
	 */
	@JsonProperty("price")
	private String price;
	/**
	 * Education verification state. As a primitive int it reads 0 when the key is missing, which
	 * cannot be told apart from an explicit 0.
	 */
	@JsonProperty("edu_status")
	private int edu_status;
	// 星级
	@JsonProperty("star")
	private String star;
	// 评分
	@JsonProperty("rating")
	private String rating;

	// 关注
	@JsonProperty("follows")
	private String follows;
	/**
	 * Free-text profile, bound like the other strings with no length or content checks.
	 */
	@JsonProperty("profile")
	private String profile;

	// 身份验证（0-未验证，1-已验证，2-未完善，3-未通过）
	@JsonProperty("id_status")
	private int id_status;

	// 认证证书
	@JsonProperty("certi_status")
	private int certi_status;

	/**
	 * Overall status kept as a string, unlike the three int verification states;
	 * TApplication.status starts at "-1" before any value is set.
	 */
	@JsonProperty("status")
	private String status;

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public int getId_status() {
		return id_status;
	}

	public void setId_status(int id_status) {
		this.id_status = id_status;
	}

	public int getCerti_status() {
		return certi_status;
	}

	public void setCerti_status(int certi_status) {
		this.certi_status = certi_status;
	}

	public int getEdu_status() {
		return edu_status;
	}

	public void setEdu_status(int edu_status) {
		this.edu_status = edu_status;
	}

	/**
	 * Image references for the identity, education and certificate checks; declaring them after
	 * some methods does not change how Jackson binds them.
	 */
	@JsonProperty("pic_identification")
	private String pic_identification;
	@JsonProperty("pic_education")
	private String pic_education;
	@JsonProperty("pic_certificate")
	private String pic_certificate;

	public String getPic_identification() {
		return pic_identification;
	}

	public void setPic_identification(String pic_identification) {
		this.pic_identification = pic_identification;
	}

	public String getPic_education() {
		return pic_education;
	}

	public void setPic_education(String pic_education) {
		this.pic_education = pic_education;
	}

	public String getPic_certificate() {
		return pic_certificate;
	}

	public void setPic_certificate(String pic_certificate) {
		this.pic_certificate = pic_certificate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAssetCount() {
		return assetCount;
	}

	public void setAssetCount(String assetCount) {
		this.assetCount = assetCount;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getAnswers() {
		return answers;
	}

	public void setAnswers(String answers) {
		this.answers = answers;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getFollows() {
		return follows;
	}

	public void setFollows(String follows) {
		this.follows = follows;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

}
