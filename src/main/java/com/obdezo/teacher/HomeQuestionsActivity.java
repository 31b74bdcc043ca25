/*
 * Hosts two question lists inside one screen. An ActivityGroup starts either
 * AskAllQuestionsActivity or AskMeQuestionsActivity through its LocalActivityManager and puts that
 * child's view into the content frame. Each switch also sets the shared SystemParams.ASKTYPE to
 * ASK_ALL or ASK_ME and swaps the two buttons' icons. Leaving the screen clears ASKTYPE to an
 * empty string.
 */
package com.obdezo.teacher;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.obdezo.teacher.utils.SystemParams;

public class HomeQuestionsActivity extends ActivityGroup implements
        View.OnClickListener {

    public static HomeQuestionsActivity instance;
    private Button myButton;
    private Button allButton;
    private FrameLayout mContent;
    private static final String HOME_ALL_ID = "all";
    private static final String HOME_MY_ID = "my";
    /**
     * Track which child is on screen, so a tap on the button already selected neither restarts the
     * child nor changes ASKTYPE.
     */
    private boolean isShowMy = false;
    private boolean isShowAll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_questions);
        instance = this;

        initView();

    }

    private void initView() {

        findViewById(R.id.home_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                back();
            }
        });

        mContent = (FrameLayout) findViewById(R.id.content);
        myButton = (Button) findViewById(R.id.home_my);
        allButton = (Button) findViewById(R.id.home_all);

        myButton.setOnClickListener(this);
        allButton.setOnClickListener(this);

        // Opens on the all list; both flags start false, so this first call always loads it.
        showAllView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_questions, menu);
        return true;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        case R.id.home_all:

            showAllView();
            break;

        case R.id.home_my:
            showMyView();
            break;
        }
    }

    /**
     * Clears the frame first so only one child's view is shown, then starts the child under the
     * given id and adds its decor view. The id is the key the LocalActivityManager uses for that
     * child.
     */
    public void addView(String id, Class<?> clazz) {
        Intent intent = new Intent(this, clazz);

        mContent.removeAllViews();
        View v = getLocalActivityManager().startActivity(id, intent)
                .getDecorView();
        mContent.addView(v);
    }

    private void showMyView() {
        if (!isShowMy) {
            addView(HOME_MY_ID, AskMeQuestionsActivity.class);
            SystemParams.ASKTYPE = SystemParams.ASK_ME;
            myButton.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.home_askall, 0, 0, 0);

            allButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.home_askme_on, 0);
        }
        // The flags are set even when nothing was loaded, so exactly one of the two is true after
        // any switch.
        isShowMy = true;
        isShowAll = false;
    }

    private void showAllView() {
        if (!isShowAll) {
            addView(HOME_ALL_ID, AskAllQuestionsActivity.class);
            SystemParams.ASKTYPE = SystemParams.ASK_ALL;
            myButton.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.home_askall_on, 0, 0, 0);

            allButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.home_askme, 0);
        }
        isShowMy = false;
        isShowAll = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isSupport = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always goes through back(), so ASKTYPE is cleared whether the user presses the
            // key or the on-screen back button.
            back();
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // menu key
        } else {
            isSupport = super.onKeyDown(keyCode, event);
        }
        return isSupport;
    }

    private void back() {
        SystemParams.ASKTYPE = "";
        finish();
    }

}
