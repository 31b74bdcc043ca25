/*
 * Downloads the resource at a URL with a plain GET and returns the whole body as bytes, throwing
 * IOException for any status other than 200.
 */
package com.obdezo.teacher.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载网络图片
 */
public class ImageService {

	/**
	 * 获取网络图片的数据
	 * 
	 * @param path
	 *            图片地址
	 * @return 图片的字节
	 */
	public static byte[] getImage(String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(path)
				.openConnection();
		// Five seconds bounds only the connection attempt; no read timeout is set here.
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("image request failed: "
						+ conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toByteArray();
		} finally {
			// Runs on every path, including the non-200 throw and any read failure.
			conn.disconnect();
		}
	}
}
