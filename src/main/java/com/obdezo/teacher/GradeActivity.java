/*
 * Shows three grids, senior, middle and junior, each filled by its own adapter. Every adapter
 * receives this activity and the name passed in the intent extras under
 * SystemParams.ACVITITY_NAME. The back view and the device back key both finish the activity. The
 * menu key is consumed without doing anything, and all other keys go to the default handling.
 */
package com.obdezo.teacher;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.obdezo.teacher.adapter.JuniorSchoolAdapter;
import com.obdezo.teacher.adapter.MiddleSchoolAdapter;
import com.obdezo.teacher.adapter.SeniorSchoolAdapter;
import com.obdezo.teacher.utils.SystemParams;

public class GradeActivity extends Activity implements View.OnClickListener {

    /**
     * 返回
     */
    private TextView grade_back;

    private SeniorSchoolAdapter seniorSchoolAdapter;
    private GridView senior;

    private MiddleSchoolAdapter middleSchoolAdapter;
    private GridView middle;

    private JuniorSchoolAdapter juniorSchoolAdapter;
    private GridView junior;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.grade);

        initView();
    }

    private String activityName;

    private void initView() {

        try {
            // If the intent has no extras or the lookup fails, the exception is caught and an
            // empty name is used instead.
            activityName = getIntent().getExtras().getString(SystemParams.ACVITITY_NAME);
        } catch (Exception e) {
            activityName = "";
        }

        grade_back = (TextView) findViewById(R.id.grade_back);
        grade_back.setOnClickListener(this);

        // All three adapters are given the same activityName, so the caller's name reaches every
        // grid.
        seniorSchoolAdapter = new SeniorSchoolAdapter(this, activityName);
        senior = (GridView) findViewById(R.id.senior_grid);
        senior.setAdapter(seniorSchoolAdapter);

        middleSchoolAdapter = new MiddleSchoolAdapter(this, activityName);
        middle = (GridView) findViewById(R.id.middle_grid);
        middle.setAdapter(middleSchoolAdapter);

        juniorSchoolAdapter = new JuniorSchoolAdapter(this, activityName);
        junior = (GridView) findViewById(R.id.junior_grid);
        junior.setAdapter(juniorSchoolAdapter);
    }

    private void back() {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.grade_back:

                back();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            back();
            handled = true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {

            // Returning true without acting stops the default menu handling.
            handled = true;
        } else {

            // Every key other than back and menu keeps the platform's usual behaviour.
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }
}
