/*
 * Shows a help web page whose address comes in the intent extra "url", with WebView caching turned
 * off, and finishes when the back control is tapped. HelpUtils.loading is shown when loadUrl
 * starts a load, and the WebViewClient closes it in onPageFinished.
 */
package com.obdezo.teacher;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.obdezo.teacher.utils.HelpUtils;

/**
 * 帮助界面
 * 
 */
public class MyWebViewActivity extends Activity {
	private RelativeLayout help_goback;
	private WebView wv_help;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		// The page address is read once here and handed to loadUrl; the field is not read anywhere
		// else.
		url= getIntent().getStringExtra("url");
		help_goback = (RelativeLayout) findViewById(R.id.help_goback);
		help_goback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		/**
		 * 加载帮助网页
		 */
		wv_help = (WebView) findViewById(R.id.wv_help);
		// LOAD_NO_CACHE makes the WebView fetch the page from the network instead of its cache.
		wv_help.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		if (wv_help != null) {

			// The client is set before loadUrl so that onPageFinished for this load closes the
			// indicator opened in loadUrl.
			wv_help.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					HelpUtils.closeLoading();
				}
			});

			loadUrl(url);
		}
	}

	// 加载网页
	private void loadUrl(String url) {
		// Starts the load, shows the loading indicator, then reloads; the indicator is closed only
		// by onPageFinished of the client set in onCreate.
		if (wv_help != null) {
			wv_help.loadUrl(url);
			HelpUtils.loading(this);
			wv_help.reload();
		}
	}
}
