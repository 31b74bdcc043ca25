/*
 * Holds a province name table for address choice and a blank check that treats null, empty and
 * whitespace-only text alike.
 */
package com.obdezo.teacher.utils;

/**
 * 字符串工具
 */
public class StringUtils {

	/* 省级行政区列表（地址选择） */
	public static final String[] list_province = { "北京", "天津", "河北", "山西",
			"内蒙古", "辽宁", "吉林", "黑龙江", "上海", "江苏", "浙江", "安徽", "福建",
			"江西", "山东", "河南", "湖北", "湖南", "广东", "广西", "海南", "重庆", "四川",
			"贵州", "云南", "西藏", "陕西", "甘肃", "青海", "宁夏", "新疆", "台湾", "香港",
			"澳门" };

	/**
	 * null、空串或只有空白字符时为 true
	 */
	public static boolean isBlank(String str) {
		// trim only strips characters up to U+0020, so "\t " is blank but a full-width space
		// counts as content.
		return str == null || str.trim().length() == 0;
	}
}
