/*
 * Jackson 1.x binding for a single teacherUuid key, read and written through one getter and setter
 * pair.
 */
package com.obdezo.teacher.jsonmodel;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 查询提问指定老师的回复的JSON model
 * 
 */
public class QuestionMapping {
	@JsonProperty("teacherUuid")
	private String teacherUuid;

	public String getTeacherUuid() {
		return teacherUuid;
	}

	public void setTeacherUuid(String teacherUuid) {
		this.teacherUuid = teacherUuid;
	}

}
