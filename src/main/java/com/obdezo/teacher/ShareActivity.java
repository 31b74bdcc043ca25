/*
 * Loads share content (title, description, page URL and image URL) from the server when opened and
 * offers sharing to WeChat. The two QQ icons only show a not-yet-available popup. The two WeChat
 * icons share the page to a chat session or to moments. A share registers the WeChat API, checks
 * that WeChat is installed and builds the webpage message. It then downloads the thumbnail on a
 * background thread, and a main-thread handler decodes it, attaches it, sends the request and then
 * calls addVoucher. The share fields start as empty strings and stay empty if the fetch fails or
 * returns a non-success code.
 */
package com.obdezo.teacher;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.obdezo.teacher.api.HttpServiceClient;
import com.obdezo.teacher.api.ImageService;
import com.obdezo.teacher.jsonmodel.DefaultResult;
import com.obdezo.teacher.jsonmodel.ShareResult;
import com.obdezo.teacher.service.TApplication;
import com.obdezo.teacher.utils.HelpUtils;
import com.obdezo.teacher.utils.SystemParams;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 分享
 * 
 */
public class ShareActivity extends Activity {

	/** 功能说明: @see:android.app.Activity#onCreate(android.os.Bundle) */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		setupView();
		addListener();
		HelpUtils.loading(this);
		// The results land in the share fields; the loading dialog is closed on success, on
		// non-success codes and on failure.
		HttpServiceClient.getInstance().getShareMsg(new Callback<ShareResult>() {
			@Override
			public void success(ShareResult result, Response response) {
				if (result.getResultCode() == SystemParams.SUCCESS) {
					title = result.getDatas().getTitle();
					des = result.getDatas().getDescription();
					url = result.getDatas().getUrl();
					img_url = result.getDatas().getImgUrl();
				}
				HelpUtils.closeLoading();
			}

			@Override
			public void failure(RetrofitError error) {
				HelpUtils.closeLoading();
			}
		});
	}

	private ImageView qq_share;
	private ImageView qq_zone;
	private ImageView wechat_share_friend_a;
	private ImageView wechat_share_friend_b;

	private String title = "";
	private String des = "";
	private String url = "";
	private String img_url = "";

	private void setupView() {
		qq_share = (ImageView) findViewById(R.id.qq_share);
		qq_zone = (ImageView) findViewById(R.id.qq_zone);
		wechat_share_friend_a = (ImageView) findViewById(R.id.wechat_share_friend_a);
		wechat_share_friend_b = (ImageView) findViewById(R.id.wechat_share_friend_b);
	}

	private void addListener() {
		qq_zone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The QQ Zone popup is anchored to the qq_share icon.
				HelpUtils.showPopMenu(ShareActivity.this, qq_share, "暂未开放，敬请期待……");
			}
		});
		qq_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HelpUtils.showPopMenu(ShareActivity.this, qq_share, "暂未开放，敬请期待……");
			}
		});
		wechat_share_friend_a.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HelpUtils.loading(ShareActivity.this);
				// 0 selects a chat session; the other icon passes 1, which selects moments.
				share(0);
			}
		});
		wechat_share_friend_b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HelpUtils.loading(ShareActivity.this);
				share(1);
			}
		});
		findViewById(R.id.goback).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HelpUtils.loading(ShareActivity.this);
				// The loading dialog is shown and then closed around finish().
				finish();
				HelpUtils.closeLoading();
			}
		});
	}

	/**
	 * Shared between wechatShare and the handler: the handler reads wxApi, msg1 and req after the
	 * thumbnail download finishes.
	 */
	IWXAPI wxApi;
	WXMediaMessage msg1;
	SendMessageToWX.Req req;

	/**
	 * Shares to WeChat: 0 for a chat session, anything else for moments.
	 */
	protected void share(int i) {
		// A new API instance is created and registered on each share tap.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		// Without WeChat installed, a popup is shown, loading is closed and no message is built.
		if (!wxApi.isWXAppInstalled()) {
			HelpUtils.showPopMenu(this, wechat_share_friend_b, "请先安装微信");
			HelpUtils.closeLoading();
		} else {
			wechatShare(i);
		}
	}

	private void wechatShare(int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		msg1 = new WXMediaMessage(webpage);
		msg1.title = title;
		msg1.description = des;
		// The thumbnail is downloaded in the background; the handler sends the request afterwards
		new Thread() {
			public void run() {
				try {
					data = ImageService.getImage(img_url);
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.run();
			}
		}.start();

		// req is built on the main thread right after the thread starts, and the handler also runs
		// on the main thread, so it cannot handle message 0 until this method has returned with
		// req set.
		req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction string identifying this
		// request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg1;
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		// Loading is closed here, before the thumbnail download has finished.
		HelpUtils.closeLoading();
	}

	byte[] data = null;
	/**
	 * Created without an explicit Looper during field initialisation, so it binds to the thread
	 * constructing the activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// decodeByteArray returns null for bytes it cannot decode.
				Bitmap bit = BitmapFactory.decodeByteArray(data, 0, data.length);
				msg1.setThumbImage(bit);
				wxApi.sendReq(req);
				// addVoucher is called after the share request is handed to WeChat, and both
				// callbacks ignore the result.
				HttpServiceClient.getInstance().addVoucher(TApplication.uuid, new retrofit.Callback<DefaultResult>() {
					@Override
					public void success(DefaultResult result, Response response) {
						
					}
					@Override
					public void failure(RetrofitError error) {
						
					}
				});
			}
		}
	};
}
