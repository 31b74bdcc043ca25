/*
 * Collects feedback text and a QQ contact and sends both through addAdvice. Both inputs are
 * trimmed and must be non-blank; otherwise a pop-up asks for complete information. The loading
 * indicator opens before validation and is closed on every path. Success shows a thank-you toast
 * and finishes; failure only closes the indicator and keeps the typed text on screen.
 */
package com.obdezo.teacher;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.obdezo.teacher.api.HttpServiceClient;
import com.obdezo.teacher.jsonmodel.DefaultResult;
import com.obdezo.teacher.utils.HelpUtils;
import com.obdezo.teacher.utils.StringUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Description: 意见反馈
 */

public class AdviceActivity extends Activity {

    private EditText content;
    private EditText qq;
    private String contentStr;
    private String qqStr;
    private Button ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice);

        initData();

    }

    private void initData() {
        ok = (Button) findViewById(R.id.btn_advice_ok);
        content = (EditText) findViewById(R.id.et_advice_context);
        qq = (EditText) findViewById(R.id.et_advice_qq);

        findViewById(R.id.goback).setOnClickListener(new OnClickListener() {

            public void onClick(View arg0) {
                finish();
            }
        });

        ok.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // Loading starts before the blank check, so the invalid-input branch must close it
                // too.
                HelpUtils.loading(AdviceActivity.this);
                contentStr = content.getText().toString().trim();
                qqStr = qq.getText().toString().trim();

                // Both fields are required; either one left blank or only spaces sends nothing.
                if (!StringUtils.isBlank(contentStr)
                        && !StringUtils.isBlank(qqStr)) {
                    HttpServiceClient.getInstance().addAdvice(qqStr, contentStr, new Callback<DefaultResult>() {

                        public void success(DefaultResult arg0,
                                            Response arg1) {
                            HelpUtils.closeLoading();
                            HelpUtils.showToast(AdviceActivity.this,
                                    "提交成功，感谢您的建议");
                            finish();
                        }

                        // A failed request shows no message and leaves the inputs filled, so the
                        // user can press the button again.
                        public void failure(RetrofitError arg0) {
                            HelpUtils.closeLoading();
                        }
                    });
                } else {
                    HelpUtils.showPopMenu(AdviceActivity.this, ok,
                            "请填写完整的信息");
                    HelpUtils.closeLoading();
                }
            }
        });
    }

}
