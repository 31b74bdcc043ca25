/*
 * Carries one answer and the question it replies to, as Jackson 1.x binds it from JSON: each field
 * takes the value of the key named in its @JsonProperty, and the getters and setters only read and
 * write those fields. Every value except the two prices stays a string, so any parsing of times,
 * stars or type codes is left to the code that reads them.
 */
package com.obdezo.teacher.jsonmodel;

import org.codehaus.jackson.annotate.JsonProperty;

public class Answer {
	@JsonProperty("userIconUrl")
	String userIconUrl;

	@JsonProperty("nickName")
	String nickName;

	/**
	 * Identifier of this answer, kept exactly as received; nothing here checks its format.
	 */
	@JsonProperty("answerUuid")
	String answerUuid;

	// 答案
	@JsonProperty("answerProfile")
	String answerProfile;

	// 答案类型 1 文字 2 语音 3 图文
	@JsonProperty("answerProfileType")
	String answerProfileType;

	// 语音时间
	@JsonProperty("answerProfileTime")
	String answerProfileTime;

	/**
	 * Creation time as it arrives in the JSON text; this class does no date conversion.
	 */
	@JsonProperty("answerCreateTime")
	String answerCreateTime;

	@JsonProperty("answerStar")
	String answerStar;

	/**
	 * Question-side counterpart of answerProfileType. SystemParams.USERASKTYPE_TEXT,
	 * USERASKTYPE_VOICE and USERASKTYPE_IMG hold the strings "1", "2" and "3", which are the type
	 * codes noted above.
	 */
	@JsonProperty("questionProfileType")
	String questionProfileType;

	@JsonProperty("questionProfileTime")
	String questionProfileTime;

	@JsonProperty("questionProfile")
	String questionProfile;

	@JsonProperty("questionImgPath")
	String questionImgPath;

	/**
	 * Boxed Integer, so it stays null when the key is missing from the JSON rather than becoming
	 * 0; check it before unboxing.
	 */
	@JsonProperty("answerPrice")
	Integer answerPrice;
	
	/**
	 * A second price, bound from the key "price" independently of answerPrice; neither is derived
	 * from the other here.
	 */
	@JsonProperty("price")
	Integer price;

	public String getQuestionProfileTime() {
		return questionProfileTime;
	}

	public void setQuestionProfileTime(String questionProfileTime) {
		this.questionProfileTime = questionProfileTime;
	}

	public String getQuestionProfileType() {
		return questionProfileType;
	}

	public void setQuestionProfileType(String questionProfileType) {
		this.questionProfileType = questionProfileType;
	}

	public String getQuestionProfile() {
		return questionProfile;
	}

	public void setQuestionProfile(String questionProfile) {
		this.questionProfile = questionProfile;
	}

	public String getQuestionImgPath() {
		return questionImgPath;
	}

	public void setQuestionImgPath(String questionImgPath) {
		this.questionImgPath = questionImgPath;
	}

	public String getUserIconUrl() {
		return userIconUrl;
	}

	public void setUserIconUrl(String userIconUrl) {
		this.userIconUrl = userIconUrl;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAnswerStar() {
		return answerStar;
	}

	public void setAnswerStar(String answerStar) {
		this.answerStar = answerStar;
	}

	public String getAnswerProfile() {
		return answerProfile;
	}

	public void setAnswerProfile(String answerProfile) {
		this.answerProfile = answerProfile;
	}

	public String getAnswerProfileType() {
		return answerProfileType;
	}

	public void setAnswerProfileType(String answerProfileType) {
		this.answerProfileType = answerProfileType;
	}

	public String getAnswerProfileTime() {
		return answerProfileTime;
	}

	public void setAnswerProfileTime(String answerProfileTime) {
		this.answerProfileTime = answerProfileTime;
	}

	public String getAnswerCreateTime() {
		return answerCreateTime;
	}

	public void setAnswerCreateTime(String answerCreateTime) {
		this.answerCreateTime = answerCreateTime;
	}

	public String getAnswerUuid() {
		return answerUuid;
	}

	public void setAnswerUuid(String answerUuid) {
		this.answerUuid = answerUuid;
	}

	public Integer getAnswerPrice() {
		return answerPrice;
	}

	public void setAnswerPrice(Integer answerPrice) {
		this.answerPrice = answerPrice;
	}

	public Integer getPrice() {
		return price;
	}

	public void setPrice(Integer price) {
		this.price = price;
	}

}
