package com.obdezo.teacher.utils;

import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * json 与 javabean 的转换
 */
public class JsonHelper {

	private static ObjectMapper mapper = new ObjectMapper();

	/**
	 * 用 json 字符串填充已有的 javabean
	 */
	public static void toJavaBean(Object bean, String json) throws IOException {
		mapper.readerForUpdating(bean).readValue(json);
	}
}
