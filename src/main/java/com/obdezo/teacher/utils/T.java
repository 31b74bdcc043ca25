/*
 * Shows a Toast with the given text and duration only while the public static isShow flag is true.
 */
package com.obdezo.teacher.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast，isShow 为 false 时不显示
 */
public class T {

	public static boolean isShow = true;

	public static void show(Context context, CharSequence message, int duration) {
		if (isShow)
			Toast.makeText(context, message, duration).show();
	}
}
