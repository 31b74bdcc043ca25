/*
 * Shared constants and mutable static maps used across screens. The string constants act as keys,
 * names and status codes, so two constants with the same value are interchangeable wherever they
 * are used. The maps are plain HashMaps shared by every caller, which keep their entries for the
 * life of the process until removed and are not synchronized.
 */
package com.obdezo.teacher.utils;

import com.obdezo.teacher.jsonmodel.Answer;
import com.obdezo.teacher.jsonmodel.Question;

import java.util.HashMap;
import java.util.Map;

/**
 * 静态的配置信息
 */
public class SystemParams {

	/**
	 * Starts empty and can be reassigned; ASK_ALL and ASK_ME are the two values defined next to
	 * it.
	 */
	public static String ASKTYPE = "";

	public static final String ASK_ALL = "all";
	public static final String ASK_ME = "me";

	/**
	 * The same codes, "1" to "3", are the answer type values noted on Answer.answerProfileType.
	 */
	public final static String USERASKTYPE_TEXT = "1";
	public final static String USERASKTYPE_VOICE = "2";
	public final static String USERASKTYPE_IMG = "3";

	/* 扫描的问题 */
	public static Map<String, Question> map = new HashMap<String, Question>();

	/* 问答题 */
	public static Map<Integer, String> answerMap = new HashMap<Integer, String>();


	/**
	 * Values are typed Object, so readers must cast to whatever the writer stored.
	 */
	public static Map<Integer, Object> answerObjectMap = new HashMap<Integer, Object>();

	public static Map<String, Integer> answerHistoryMap = new HashMap<String, Integer>();

	/**
	 * Keyed by String, unlike answerMap and answerObjectMap, which use Integer keys.
	 */
	public static Map<String, Answer> answerDetailMap = new HashMap<String, Answer>();

	/* 剪切图片的地址 */
	public static final String IDCARDIMGPATH = "IDCARDIMGPATH";

	public static final String ANSWERIMGPATH = "ANSWERIMGPATH";

	/* 教师证包含学历证 */
	public static final String IDCARDS = "IDCARDS";

	/* 个人身份证 */
	public static final String TIDCARDS = "TIDCARDS";

	/* 修改密码 */
	public static final String PASSWORD = "password";

	public static final String MAIN = "MAIN";
	public static final String MSG = "MSG";

	public static final String TEACHER_ANSWER = "TEACHER_ANSWER";
	/* 包含身份证和教师证 */
	public static final String EIDCARDS = "EIDCARDS";

	public static final String SETTING = "SETTING";
	
	public static final String REGISTD = "registd";
	public static final String FINDTEACHER = "FINDTEACHER";
	public static final String MYDETAIL = "mydetail";
	public static final String ASKIMGLOCAL = "askimglocal";
	public static final String USERNAME = "username";
	public static final String ALLTEACHER = "allteacher";

	public static final String USERLOCATION = "userlocation";
	
	/**编辑图片监听的activity名字**/
	public static final String ACVITITY_NAME = "activity_name";
	
	public static final String ANSWERDETAILMAP = "answerdetailmap";
	
	/**
	 * Equals the HTTP OK status code.
	 */
	public static final int SUCCESS = 200;

	public static final String LOGIN_STATE = "loginstate";

	public static final String USER_PARAMER_ICONURL = "user_icon";

	public static final String WX_KEY = "YOUR_WX_APP_ID";

	public static final String USER_PREFERENCESNAME = "user_info";
	public static final String USER_PARAMER_NAME = "user_name";
	public static final String USER_PARAMER_NICKNAME = "user_nickname";
	public static final String USER_PARAMER_PWD = "user_pwd";

	public static final String USER_PARAMER_UUID = "user_uuid";
	public static final String USER_PARAMER_ADDRESS = "user_address";

	public static final String USER_PARAMER_GRADE = "user_grade";

	public static final String USER_PARAMER_ACCOUNT = "user_account";

	public static final String QUESTION_ID = "question_id";
	public static final String MAPKEY = "question";

	/* 题目uuid */
	public static final String QUESTION_UUID = "question_uuid";
	
	

	/**
	 * Status codes are strings, so compare them with equals rather than as numbers.
	 */
	public static final String QUESTION_STATUS_3 = "3";

	public static final String QUESTION_STATUS_4 = "4";
	
	/**等待状态**/
	public static final String QUESTION_STATUS_2 = "2";

	public static final String QUESTION_CREATETIME = "question_createtime";

	/* 裁剪的地址 */
	public static final String QUESTION_CROP_IMAGEPATH = "question_uuid";
	
	
	/**
	 * Relative directory paths with leading and trailing slashes, ready to be appended to a base
	 * path.
	 */
	public static final String CUSTOM_PHOTO_PATH = "/answermath/imgcrop/";

	public static final String VOICE_PATH = "/answermath/userrecord/";

	public static final String IDCARDS_PATH = "/answermath/idcards/";

	public static final String CROP_TIP_SHOW = "crop_tip_show";
	
	public static final String CROP_TIP_SHOW_PREFERENCESNAME = "crop_tip_show_preferencesname";
	

	/* 学生 */
	public static final String STUDENT_TYPE = "0";

	/* 老师 */
	public static final String TEACHERTYPE = "1";
	
}
