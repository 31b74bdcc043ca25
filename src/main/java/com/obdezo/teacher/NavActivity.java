/*
 * Shows the nav layout with a single start control, which hands over to LoginActivity through
 * HelpUtils.skipActivity; the screen does nothing else.
 */
package com.obdezo.teacher;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.obdezo.teacher.utils.HelpUtils;

/**
 * 引导页: 没有保存的登录时由欢迎页打开, 进入登录页
 */
public class NavActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nav);
		findViewById(R.id.nav_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HelpUtils.skipActivity(NavActivity.this, LoginActivity.class);
			}
		});
	}
}
