/*
 * Holds one public TextView so a caller can keep and reuse it.
 */
package com.obdezo.teacher.utils;

import android.widget.TextView;

/**
 * 就是弹出学年的控件
 * 
 * 
 */
public class HolderGradeItemView {
	public TextView text;

	public HolderGradeItemView() {

	}
}
