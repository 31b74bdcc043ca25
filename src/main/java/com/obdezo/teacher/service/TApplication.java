/*
 * Acts as the process-wide Application and as a store of static fields describing the signed-in
 * user, which any code can read without objects being passed around. The constructor records the
 * instance, so getInstance returns it once Android has created the application and returns null
 * before that. onCreate sets the flags L.isDebug and T.isShow to false. exit finishes every
 * Activity in ActivityList and then ends the process.
 */
package com.obdezo.teacher.service;

import android.app.Activity;
import android.app.Application;

import com.obdezo.teacher.jsonmodel.WithMoney;
import com.obdezo.teacher.utils.L;
import com.obdezo.teacher.utils.T;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TApplication extends Application {
	// 用户地址
	public static String address;
	public static String name;
	public static String grade;
	public static String profile;
	public static String icon;
	public static String price;
	public static String uuid;
	public static String loginName;
	public static String passwd;

	/**
	 * -1 marks these states as not yet loaded; a Teacher record uses 0 to 3 for id_status.
	 */
	public static int id_status = -1;
	public static int certi_status = -1;
	public static int edu_status = -1;

	public static String status = "-1";

	public static String pic_identification = "";
	public static String pic_education = "";
	public static String pic_certificate = "";
	public static List<WithMoney> buyDataslist = new ArrayList<WithMoney>();

	public static boolean isOnline = false;// 是否是已登陆状态

	public static String assetcount;
	public ArrayList<Activity> ActivityList = new ArrayList<Activity>();

	static TApplication mInstance = null;

	public TApplication() {
		mInstance = this;
	}

	public static TApplication getInstance() {
		return mInstance;
	}

	/**
	 * 完全退出
	 * */
	public void exit() {
		for (Iterator<Activity> iterator = ActivityList.iterator(); iterator.hasNext();) {
			Activity activity = iterator.next();
			activity.finish();
			L.i("完全退出", activity.toString() + "退出了");
		}
		System.exit(-1);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		L.isDebug = false;
		T.isShow = false;
	}

}
