package com.obdezo.teacher.api;

import com.obdezo.teacher.jsonmodel.AnswerHistoryResult;
import com.obdezo.teacher.jsonmodel.DefaultResult;
import com.obdezo.teacher.jsonmodel.GetAccaountResult;
import com.obdezo.teacher.jsonmodel.QuestionMappingSingleResult;
import com.obdezo.teacher.jsonmodel.QuestionResult;
import com.obdezo.teacher.jsonmodel.QuestionSingleResult;
import com.obdezo.teacher.jsonmodel.ShareResult;
import com.obdezo.teacher.jsonmodel.TeacherResult;
import com.obdezo.teacher.jsonmodel.UpdateAppResult;
import com.obdezo.teacher.jsonmodel.WihtMoneyNoteResult;
import com.obdezo.teacher.jsonmodel.WithMoneyResult;

import org.codehaus.jackson.map.ObjectMapper;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Headers;
import retrofit.http.POST;

public class HttpServiceClient {
	/** 服务器地址, 可用系统属性 qa.server 指向别的主机 */
	public static final String HOST = System.getProperty("qa.server", "203.0.113.10:8098");
	public static final String AboutUrl = "http://" + HOST + "/set_html/about_us_teacher.html";
	public static String WithDrawMonetUrl = "http://" + HOST + "/set_html/cash_protocol.html";
	public static String ServiceUrl = "http://" + HOST + "/set_html/answer_protocol.html";
	public static String HelpUrl = "http://" + HOST + "/set_html/answer_help.html";
	public static String uploadAnswer = "http://" + HOST + "/qa-service/gateway/questionHandler/saveQuestionAnswer";
	public static String updateUserInfoUrl = "http://" + HOST + "/qa-service/gateway/userHandler/updateUserInfo";
	public static String URLRoot = "http://" + HOST + "/qa-service/gateway";
	private static JacksonConverter mConverter = new JacksonConverter(
			new ObjectMapper());
	private static PSApiInterface mPSService;

	public static PSApiInterface getInstance() {

		System.setProperty("http.keepAlive", "false"); // 连接池复用，值为false时为不使用连接池
		if (mPSService == null) {

			RestAdapter restAdapter = new RestAdapter.Builder()
					.setEndpoint(URLRoot).setConverter(mConverter).build();
			restAdapter.setLogLevel(RestAdapter.LogLevel.BASIC);
			mPSService = restAdapter.create(PSApiInterface.class);
		}
		return mPSService;
	}

	public static interface PSApiInterface {

		/**
		 * 专家登录接口
		 * 
		 * @param loginname
		 * @param password
		 * @param type
		 * @param callback
		 */
		@POST("/userHandler/userLongin")
		@FormUrlEncoded
		@Headers("Accept: application/json")
		public void login(@Field("loginname") String loginname,
				@Field("password") String password, @Field("type") String type,
				Callback<TeacherResult> callback);

		/**
		 * 专家注册接口
		 * 
		 * @param loginname
		 * @param verifycode
		 * @param imei
		 * @param callback
		 */
		@POST("/userHandler/addTeacher")
		@FormUrlEncoded
		@Headers("Accept: application/json")
		public void registPhoneNumberVerifycode(
				@Field("loginname") String loginname,
				@Field("verifycode") String verifycode,
				@Field("imei") String imei, Callback<TeacherResult> callback);

		/**
		 * 设置密码
		 * 
		 * @param uuid
		 * @param type
		 * @param password
		 * @param callback
		 */
		@POST("/userHandler/updateUserInfo")
		@FormUrlEncoded
		@Headers("Accept: application/json")
		public void setPassword(@Field("uuid") String uuid,
				@Field("type") String type, @Field("password") String password,
				Callback<TeacherResult> callback);

		/**
		 * 设置年级、地址
		 * 
		 * @param uuid
		 * @param type
		 * @param grade
		 * @param address
		 * @param callback
		 */
		@POST("/userHandler/updateUserInfo")
		@FormUrlEncoded
		@Headers("Accept: application/json")
		public void setClassAndAddress(@Field("uuid") String uuid,
				@Field("type") String type, @Field("grade") String grade,
				@Field("address") String address,
				Callback<TeacherResult> callback);

		/**
		 * 专家修改密码
		 * 
		 * @param uuid
		 * @param password
		 * @param newpassword
		 * @param type
		 * @param calback
		 */
		@POST("/userHandler/updatePwd")
		@FormUrlEncoded
		@Headers("Accept: application/json")
		public void updatePwd(@Field("uuid") String uuid,
				@Field("password") String password,
				@Field("newpassword") String newpassword,
				@Field("type") String type, Callback<TeacherResult> calback);

		/**
		 * 忘记密码
		 * 
		 * @param phone
		 * @param newpassword
		 * @param verifycode
		 * @param type
		 * @param callback
		 */
		@POST("/userHandler/forgetPwd")
		@FormUrlEncoded
		@Headers("Accept: application/json")
		public void forgetPwd(@Field("phone") String phone,
				@Field("newpassword") String newpassword,
				@Field("verifycode") String verifycode,
				@Field("type") String type, Callback<TeacherResult> callback);

		/**
		 * 获取验证码接口
		 * 
		 * @param phone
		 * @param type
		 * @param callback
		 */
		@POST("/userHandler/getVerifyCode")
		@FormUrlEncoded
		@Headers("Accept: application/json")
		public void getVerifyCode(@Field("phone") String phone,
				@Field("type") String type, Callback<DefaultResult> callback);

		/**
		 * 获取专家信息接口
		 * 
		 * @param uuid
		 * @param type
		 *            登陆类型1：专家 2：用户
		 * @param callback
		 */
		@POST("/userHandler/getUserInfo")
		@FormUrlEncoded
		@Headers("Accept: application/json")
		public void getUserInfo(@Field("uuid") String uuid,
				@Field("type") String type, Callback<TeacherResult> callback);

		/**
		 * 专家个人中心、数量统计接口
		 * 
		 * @param userUuid
		 * @param type
		 *            1:专家，2：老师
		 * @param callback
		 */
		@POST("/userHandler/getUserCount")
		@FormUrlEncoded
		@Headers("Accept: application/json")
		public void getUserCount(@Field("userUuid") String userUuid,
				@Field("type") String type, Callback<TeacherResult> callback);

		/**
		 * 专家提现联系方式
		 * 
		 * @param qq
		 * @param desc
		 * @param callback
		 */
		@POST("/userHandler/addWithdraw")
		@FormUrlEncoded
		@Headers("Accept: application/json")
		public void addAdvice(@Field("qq") String qq, @Field("desc") String desc,
				Callback<DefaultResult> callback);

		/**
		 * 修改用户名称（老师）、个人简介（专家）
		 * 
		 * @param userUuid
		 * @param profile
		 * @param callback
		 */
		@POST("/userHandler/updateProfile")
		@FormUrlEncoded
		@Headers("Accept: application/json")
		public void setUserProfile(@Field("userUuid") String userUuid,
				@Field("profile") String profile,
				Callback<TeacherResult> callback);

		/**
		 * 更新:应用升级接口
		 * 
		 * @param version
		 * @param type
		 * @param callback
		 */
		@POST("/userHandler/update")
		@FormUrlEncoded
		@Headers("Accept: application/json")
		public void upDateApp(@Field("version") String version,
				@Field("type") String type, Callback<UpdateAppResult> callback);

		/**
		 * 分享：自己获取分享信息时调用
		 * 
		 * @param callback
		 */
		@POST("/userHandler/share")
		@Headers("Accept: application/json")
		public void getShareMsg(Callback<ShareResult> callback);

		/**
		 * 专家提现
		 * 
		 * @param uuid
		 * @param amount
		 * @param bank
		 * @param code
		 * @param verify
		 * @param callback
		 */
		@POST("/userHandler/addWithdraw")
		@FormUrlEncoded
		@Headers("Accept: application/json")
		public void withMoney(@Field("uuid") String uuid,
				@Field("amount") String amount, @Field("bank") String bank,
				@Field("code") String code, @Field("verify") String verify,
				Callback<DefaultResult> callback);

		/**
		 * 获取提现记录
		 * 
		 * @param uuid
		 * @param start
		 * @param length
		 * @param callback
		 */
		@POST("/userHandler/getWithdrawList")
		@FormUrlEncoded
		@Headers("Accept: application/json")
		public void getMoney(@Field("uuid") String uuid,
				@Field("start") int start, @Field("length") int length,
				Callback<WihtMoneyNoteResult> callback);

		/**
		 * 获取提现规则
		 * 
		 * @param callback
		 */
		@POST("/userHandler/getWithdrawRate")
		@Headers("Accept: application/json")
		public void getWithdrawRate(Callback<WithMoneyResult> callback);

		/**
		 * 获取我的答题记录数
		 * 
		 * @param uuid
		 * @param start
		 * @param length
		 * @param callback
		 */
		@POST("/answerHandler/getAnswerHistoryList")
		@FormUrlEncoded
		@Headers("Accept: application/json")
		public void getAnswerHistoryList(@Field("uuid") String uuid,
				@Field("start") int start,
				@Field("length") int length,
				Callback<AnswerHistoryResult> callback);

		/**
		 * 我的账户记录接口
		 * 
		 * @param uuid
		 * @param start
		 * @param length
		 * @param callback
		 */
		@POST("/userHandler/getTeacherAccountRecords")
		@FormUrlEncoded
		@Headers("Accept: application/json")
		public void getAccaount(@Field("uuid") String uuid,
				@Field("start") int start,
				@Field("length") int length,
				Callback<GetAccaountResult> callback);

		/**
		 * 专家解答列表
		 * 
		 * @param teacherUuid
		 * @param callback
		 */
		@POST("/questionHandler/getQuestionStatusIs2")
		@FormUrlEncoded
		@Headers("Accept: application/json")
		public void getQuestionStatusIs2(
				@Field("teacherUuid") String teacherUuid,
				Callback<QuestionResult> callback);

		/**
		 * 专家端点击解答更新状态
		 * 
		 * @param uuid
		 * @param userUuid
		 * @param callback
		 */
		@POST("/questionHandler/updateQuestionStatus2")
		@FormUrlEncoded
		@Headers("Accept: application/json")
		public void updateQuestionStatus2(@Field("uuid") String uuid,
				@Field("userUuid") String userUuid, Callback<QuestionSingleResult> callback);

		/**
		 * 专家解答列表
		 * 
		 * @param teacherUuid
		 * @param callback
		 */
		@POST("/questionHandler/getQuestionStatusIs2My")
		@FormUrlEncoded
		@Headers("Accept: application/json")
		public void getQuestionStatusIs2My(
				@Field("teacherUuid") String teacherUuid,
				Callback<QuestionResult> callback);

		/**
		 * 保存老师解答信息
		 * 
		 * @param questionUuid
		 * @param teacherUuid
		 * @param callback
		 */
		@POST("/answerHandler/saveNewAnswer")
		@FormUrlEncoded
		@Headers("Accept: application/json")
		public void saveNewAnswer(@Field("questionUuid") String questionUuid,
				@Field("teacherUuid") String teacherUuid,
				Callback<DefaultResult> callback);

		/**
		 * 保存老师的根问题答题信息
		 * 
		 * @param answerUuid
		 * @param teacherUuid
		 * @param callback
		 */
		@POST("/answerHandler/saveTeacherDemo")
		@FormUrlEncoded
		@Headers("Accept: application/json")
		public void saveTeacherDemo(@Field("answerUuid") String answerUuid,
				@Field("teacherUuid") String teacherUuid,
				Callback<DefaultResult> callback);

		/**
		 * 根据userUuid查询该userUuid的问题是否为待解答
		 * 
		 * @param uuid
		 * @param callback
		 */
		@POST("/questionHandler/getQuestionStatus")
		@FormUrlEncoded
		@Headers("Accept: application/json")
		public void getQuestionStatus(@Field("uuid") String uuid,
				Callback<QuestionMappingSingleResult> callback);

		/**
		 * 上线
		 * 
		 * @param uuid
		 * @param callback
		 */
		@POST("/userHandler/changeOnline")
		@FormUrlEncoded
		@Headers("Accept: application/json")
		public void onLine(@Field("uuid") String uuid,
				Callback<DefaultResult> callback);

		/**
		 * 下线
		 * 
		 * @param uuid
		 * @param callback
		 */
		@POST("/userHandler/changeOffline")
		@FormUrlEncoded
		@Headers("Accept: application/json")
		public void offLine(@Field("uuid") String uuid,
				Callback<DefaultResult> callback);

		/**
		 * 删除账号
		 * 
		 * @param loginName
		 * @param callback
		 */
		@POST("/userHandler/delTeacher")
		@FormUrlEncoded
		@Headers("Accept: application/json")
		public void delTeacher(@Field("loginName") String loginName,
				Callback<DefaultResult> callback);

		/**
		 * 增加优惠券
		 * 
		 * @param uuid
		 * @param callback
		 */
		@POST("/voucherHandler/addVoucher")
		@FormUrlEncoded
		@Headers("Accept: application/json")
		public void addVoucher(@Field("uuid") String uuid,
				Callback<DefaultResult> callback);

		/**
		 * 将未解答的置为有效
		 * @param uuid
		 * @param userUuid
		 * @param callback
		 */
		@POST("/questionHandler/updateQuestionStatusByAnswer")
		@FormUrlEncoded
		@Headers("Accept: application/json")
		public void updateQuestionStatusByAnswer(@Field("uuid") String uuid,@Field("userUuid") String userUuid,
				Callback<DefaultResult> callback);
	}
}
