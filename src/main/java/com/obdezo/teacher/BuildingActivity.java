/*
 * Shows the building layout, whose back control only finishes this activity, returning to
 * whichever screen opened it.
 */
package com.obdezo.teacher;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 正在建设中的页面
 */
public class BuildingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.building);
		findViewById(R.id.building_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
