/*
 * Lists the provinces from StringUtils.list_province and writes the tapped name into a text field
 * of the calling screen. The ACVITITY_NAME extra selects the target: MYDETAIL writes to
 * MyDetailsActivity.tv_my_address, ALLTEACHER writes nothing, and any other value, including a
 * missing one, writes to Regist_c_Activity.address. These are static fields read directly, so the
 * chosen screen must have set them before this one opens. Every tap finishes the activity.
 */
package com.obdezo.teacher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdezo.teacher.utils.StringUtils;
import com.obdezo.teacher.utils.SystemParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Description: 地址选择
 */

@SuppressLint("NewApi")
public class AddressActivity extends Activity implements OnClickListener {

    private ListView cityListView;
    private TextView address_back;
    private List<String> cityList = new ArrayList<String>();
    /**
     * Calling-module key. It is "" when the intent has no extras, and null when the extras lack
     * the key.
     */
    private String activityName; //该地点跳转为哪个模块

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address);
        initView();

    }

    /**
     * 初始化控件
     */
    private void initView() {
        try {
            // With no extras, getExtras returns null and the call throws; the catch turns this
            // into "", which leads to the registration branch.
            activityName = getIntent().getExtras().getString(SystemParams.ACVITITY_NAME);
        }catch (Exception e){
            activityName = "";
        }
        //返回
        address_back = (TextView) findViewById(R.id.address_back);
        address_back.setOnClickListener(this);
        //地址列表
        cityList.addAll(Arrays.asList(StringUtils.list_province));
        cityListView = (ListView) findViewById(R.id.city_list);
        cityListView.setAdapter(new ArrayAdapter<String>(this, R.layout.address_item, cityList));
        //跳转
        cityListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // The constant-first equals also handles a null activityName, which then falls to
                // the else branch.
                if (SystemParams.MYDETAIL.equals(activityName)) {
                    MyDetailsActivity.tv_my_address.setText(cityList.get(position));
                } else if (SystemParams.ALLTEACHER.equals(activityName)) {//首页排序不用做任何操作
                } else {
                    Regist_c_Activity.address.setText(cityList.get(position));
                }
                finish();
            }
        });
    }


    /**
     * 监听器
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.address_back:
                back();
                break;
            default:
                break;
        }
    }

    /**
     * 返回
     */
    private void back() {
        finish();
    }

    /**
     * 点击返回键时退出当前界面
     *
     * @param keyCode
     * @param event
     * @return boolean
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes and consumes the key, Menu is consumed with no action, and every other key
        // gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else
            return super.onKeyDown(keyCode, event);
        return true;
    }
}
