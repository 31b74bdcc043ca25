/*
 * Adapts a list of chat messages into list rows with two layouts: one for messages whose
 * getMsgType() is true (the right-hand layout) and one for the rest (left). Each row shows one of
 * three content groups, image, text or voice, chosen by the entity's type, and hides the other
 * two. Tapping a voice bubble plays its .amr file through one static MediaPlayer. A Timer then
 * sends frame numbers to a Handler that swaps the bubble's speaker icon every half second until
 * playback ends. getView records each position's message and voice view in SystemParams maps, and
 * the click listener later reads them back by position.
 */
package com.obdezo.teacher.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdezo.teacher.AskImageShowActivity;
import com.obdezo.teacher.R;
import com.obdezo.teacher.utils.HelpUtils;
import com.obdezo.teacher.utils.SafeUtils;
import com.obdezo.teacher.utils.SystemParams;
import com.obdezo.teacher.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChatMsgViewAdapter extends BaseAdapter {
	/**
	 * Static, so every adapter instance shares this one player: starting any clip stops whatever
	 * clip was playing.
	 */
	public static MediaPlayer mMediaPlayer = new MediaPlayer();

	/**
	 * Values returned by getItemViewType; BaseAdapter needs them to lie in 0 to
	 * getViewTypeCount()-1 so recycled rows come back with the matching layout.
	 */
	public static interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	/**
	 * Must equal the number of IMsgViewType values, because the list keeps one recycle pool per
	 * view type.
	 */
	private static final int ITEMCOUNT = 2;// 消息类型的数量
	private List<ChatMsgEntity> coll;// 消息对象数组
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Read once when the class loads; the image cache directory built in the constructor hangs off
	 * this root.
	 */
	protected static File extDir = Environment.getExternalStorageDirectory();
	private String tempVoice;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private DisplayImageOptions userIconOptions;

	/**
	 * The cache directory is checked or created through SafeUtils before the image loader is set
	 * up to use it. Content images get the loading placeholder and avatars get the default
	 * portrait.
	 */
	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> coll) {
		this.context = context;
		this.coll = coll;
		mInflater = LayoutInflater.from(context);
		String tempPath = extDir.getPath() + "/answermath/askdetails";
		SafeUtils.checkPathExist(tempPath);
		mImageLoader = HelpUtils.initImageLoader(context, mImageLoader,
				tempPath);
		options = HelpUtils.getDisplayImageOptions(R.drawable.loading);
		userIconOptions = HelpUtils
				.getDisplayImageOptions(R.drawable.default_portrait);
	}

	public int getCount() {
		return coll.size();
	}

	public Object getItem(int position) {
		return coll.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public int getItemViewType(int position) {
		ChatMsgEntity entity = coll.get(position);

		// Uses the same test that getView uses to pick the layout, so a recycled convertView
		// always has the layout its position needs.
		if (entity.getMsgType()) {
			return IMsgViewType.IMVT_COM_MSG;
		} else {
			return IMsgViewType.IMVT_TO_MSG;
		}

	}

	public int getViewTypeCount() {
		return ITEMCOUNT;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		ChatMsgEntity entity = coll.get(position);
		final boolean isComMsg = entity.getMsgType();
		// Saved so the voice click listener, which runs later, can find this row's file path; each
		// rebind of a position overwrites its entry.
		SystemParams.answerMap.put(position, entity.getMessage());
		// The voice length, parsed from getTime(), picks the bubble width below.
		int tempLength = SafeUtils.getInt(entity.getTime());
		if (convertView == null) {
			if (isComMsg) {
				convertView = mInflater.inflate(
						R.layout.chatting_item_msg_text_right, null);
			} else {
				convertView = mInflater.inflate(
						R.layout.chatting_item_msg_text_left, null);
			}
			viewHolder = new ViewHolder();
			viewHolder.ivUserheadImg = (RoundImageView) convertView
					.findViewById(R.id.iv_userhead_img);
			viewHolder.tvChatcontentImg = (ImageView) convertView
					.findViewById(R.id.tv_chatcontent_img);
			viewHolder.ivUserheadText = (RoundImageView) convertView
					.findViewById(R.id.iv_userhead_text);
			viewHolder.tvChatcontentText = (TextView) convertView
					.findViewById(R.id.tv_chatcontent_text);
			viewHolder.ivUserheadVoice = (RoundImageView) convertView
					.findViewById(R.id.iv_userhead_voice);
			viewHolder.tvChatcontentVoice1 = (TextView) convertView
					.findViewById(R.id.tv_chatcontent_voice1);
			viewHolder.tvVoiceTime1 = (TextView) convertView
					.findViewById(R.id.tv_voice_time1);
			// 按语音时长选用不同宽度的语音控件
			if (tempLength > 30) {
				viewHolder.tvChatcontentVoice1 = (TextView) convertView
						.findViewById(R.id.tv_chatcontent_voice4);
				viewHolder.tvVoiceTime1 = (TextView) convertView
						.findViewById(R.id.tv_voice_time4);
			} else if (tempLength > 15) {
				viewHolder.tvChatcontentVoice1 = (TextView) convertView
						.findViewById(R.id.tv_chatcontent_voice3);
				viewHolder.tvVoiceTime1 = (TextView) convertView
						.findViewById(R.id.tv_voice_time3);
			} else if (tempLength > 5) {
				viewHolder.tvChatcontentVoice1 = (TextView) convertView
						.findViewById(R.id.tv_chatcontent_voice2);
				viewHolder.tvVoiceTime1 = (TextView) convertView
						.findViewById(R.id.tv_voice_time2);
			} else {
				viewHolder.tvChatcontentVoice1 = (TextView) convertView
						.findViewById(R.id.tv_chatcontent_voice1);
				viewHolder.tvVoiceTime1 = (TextView) convertView
						.findViewById(R.id.tv_voice_time1);
			}

			viewHolder.isComMsg = isComMsg;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Stores the chosen voice widget by position so the click listener can hand that exact
		// view to the animation.
		SystemParams.answerObjectMap.put(position,
				viewHolder.tvChatcontentVoice1);
		// All three avatar views get the same icon, since only one of them stays visible once the
		// type branch below has run.
		mImageLoader.displayImage(entity.getUserIcon(),
				viewHolder.ivUserheadImg, userIconOptions);
		mImageLoader.displayImage(entity.getUserIcon(),
				viewHolder.ivUserheadText, userIconOptions);
		mImageLoader.displayImage(entity.getUserIcon(),
				viewHolder.ivUserheadVoice, userIconOptions);
		// Each branch sets visibility for all three groups, because a recycled row may still show
		// the views of another message type.
		if (SystemParams.USERASKTYPE_IMG.equals(entity.getType())) {
			viewHolder.ivUserheadImg.setVisibility(View.VISIBLE);
			viewHolder.tvChatcontentImg.setVisibility(View.VISIBLE);
			final String tempImgPath = entity.getMessage();

			// URLs go through the image loader and its cache; any other value is treated as a
			// local file path and decoded directly.
			if (tempImgPath.startsWith("http")) {
				mImageLoader.displayImage(tempImgPath,
						viewHolder.tvChatcontentImg, options);
			} else {
				Bitmap bitmap = BitmapFactory.decodeFile(tempImgPath);
				viewHolder.tvChatcontentImg.setImageBitmap(bitmap);
			}
			viewHolder.ivUserheadText.setVisibility(View.GONE);
			viewHolder.tvChatcontentText.setVisibility(View.GONE);
			viewHolder.ivUserheadVoice.setVisibility(View.GONE);
			viewHolder.tvVoiceTime1.setVisibility(View.GONE);
			viewHolder.tvChatcontentVoice1.setVisibility(View.GONE);

			// The viewer always receives a local path: for a remote image, the file the loader's
			// disk cache holds for the trimmed URL; otherwise the path itself.
			viewHolder.tvChatcontentImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent i = new Intent(context, AskImageShowActivity.class);
					if (tempImgPath.startsWith("http")) {
						i.putExtra(
								SystemParams.ASKIMGLOCAL,
								mImageLoader.getDiscCache()
										.get(tempImgPath.trim()).getPath());
					} else
						i.putExtra(SystemParams.ASKIMGLOCAL, tempImgPath);
					context.startActivity(i);
				}
			});
		} else if (SystemParams.USERASKTYPE_TEXT.equals(entity.getType())) {
			viewHolder.ivUserheadText.setVisibility(View.VISIBLE);
			viewHolder.tvChatcontentText.setVisibility(View.VISIBLE);
			viewHolder.tvChatcontentText.setText(entity.getMessage());
			viewHolder.ivUserheadImg.setVisibility(View.GONE);
			viewHolder.tvChatcontentImg.setVisibility(View.GONE);
			viewHolder.ivUserheadVoice.setVisibility(View.GONE);
			viewHolder.tvVoiceTime1.setVisibility(View.GONE);
			viewHolder.tvChatcontentVoice1.setVisibility(View.GONE);
		} else if (SystemParams.USERASKTYPE_VOICE.equals(entity.getType())) {
			viewHolder.ivUserheadVoice.setVisibility(View.VISIBLE);
			viewHolder.tvVoiceTime1.setVisibility(View.VISIBLE);
			tempViewHolder = (ViewHolder) convertView.getTag();
			viewHolder.tvChatcontentVoice1
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {

							// A tap while any clip is playing only stops it, whichever bubble it
							// came from. Otherwise this position's saved message is played and
							// animated, but only if it contains ".amr".
							if (mMediaPlayer.isPlaying()) {
								mMediaPlayer.stop();
							} else {
								tempVoice = SystemParams.answerMap
										.get(position);
								if (tempVoice.contains(".amr")) {
									playMusic(tempVoice);
									playAudioAnimation(
											(TextView) SystemParams.answerObjectMap
													.get(position), isComMsg);
								}
							}
						}
					});

			// Shows the length with a trailing apostrophe, such as 12'.
			viewHolder.tvVoiceTime1.setText(entity.getTime() + "'");
			viewHolder.tvChatcontentVoice1.setVisibility(View.VISIBLE);
			viewHolder.ivUserheadImg.setVisibility(View.GONE);
			viewHolder.tvChatcontentImg.setVisibility(View.GONE);
			viewHolder.ivUserheadText.setVisibility(View.GONE);
			viewHolder.tvChatcontentText.setVisibility(View.GONE);
			viewHolder.tvChatcontentText.setText(entity.getMessage());
		}
		return convertView;
	}

	/**
	 * reset() returns the player to its idle state, which setDataSource requires; prepare() blocks
	 * until the file is ready. Any exception is printed and swallowed, so a bad file gives no
	 * sound, and the animation timer then sees nothing playing and shows the resting frame.
	 */
	private void playMusic(String name) {
		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(name);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void stop() {

	}

	/**
	 * Caches one row's views so findViewById runs only when the row is first inflated; isComMsg
	 * records which layout the row came from.
	 */
	static class ViewHolder {
		// 图像消息
		public RoundImageView ivUserheadImg; // 头像
		public ImageView tvChatcontentImg; // 内容
		// 文本消息
		public RoundImageView ivUserheadText; // 头像
		public TextView tvChatcontentText; // 内容
		// 语音消息
		public RoundImageView ivUserheadVoice; // 头像
		public TextView tvChatcontentVoice1; // 内容1(语音图像)
		public TextView tvVoiceTime1; // 内容1(语音时间)

		public boolean isComMsg = true;
	}

	// ////////////////////////////////////// audio play animation
	// ///////////////////////////////

	/**
	 * play audio animation frames, driven by a timerTask
	 * 
	 * @param voiceView
	 *            which voice bubble to animate
	 * @param isComMsg
	 *            true as right,false as left
	 */
	private void playAudioAnimation(TextView voiceView, boolean isComMsg) {
		// Sends the resting frame (3) to the previous bubble's handler so it stops on its idle
		// icon before a new bubble takes over.
		if (audioAnimationHandler != null) {
			Message msg = new Message();
			msg.what = 3;
			audioAnimationHandler.sendMessage(msg);
		}
		// Cancels the earlier timer and task before new ones are made, so only one bubble animates
		// at a time.
		stopTimer();
		mTimer = new Timer();
		// Built on the calling thread, the UI thread when reached from a click, so its
		// handleMessage can touch views, while the TimerTask runs on the Timer's own thread.
		final AudioAnimationHandler animationHandler = new AudioAnimationHandler(voiceView, isComMsg);
		audioAnimationHandler = animationHandler;
		mTimerTask = new TimerTask() {
			public boolean hasPlayed = false;

			@Override
			public void run() {
				if (mMediaPlayer.isPlaying()) {
					hasPlayed = true;
					// index is a field, so the frame cycle carries over between clips; starting
					// from 1, the ticks give 2, 0, 1, 2 and so on.
					index = (index + 1) % 3;
					Message msg = new Message();
					msg.what = index;
					animationHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 3;
					animationHandler.sendMessage(msg);
					cancel(); // the clip ended or was stopped: the bubble rests until the next one
				}
			}
		};
		// First tick at once, then every 500 ms.
		mTimer.schedule(mTimerTask, 0, 500);// 0.5s to change the audio image
	}

	/**
	 * stop timer(stop audio animation)
	 */
	private void stopTimer() {
		// Cancelling the Timer drops its future runs; clearing the fields lets the next
		// playAudioAnimation start fresh.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (audioAnimationHandler != null) {
			audioAnimationHandler = null;
		}
	}

	/**
	 * Last frame sent, always 0 to 2, shared by every animation this adapter starts.
	 */
	int index = 1;
	Timer mTimer = null;
	TimerTask mTimerTask = null;
	AudioAnimationHandler audioAnimationHandler = null;
	ViewHolder tempViewHolder = null;

	/**
	 * Frames 0, 1 and 2 show icons f1, f2 and f3; any other value, such as the 3 sent on stop,
	 * shows f3 as the rest image. For isComMsg rows the chatfrom icons go on the right, otherwise
	 * the chatto icons go on the left.
	 */
	class AudioAnimationHandler extends Handler {
		boolean isleft;
		TextView voiceView;
		boolean isComMsg;

		public AudioAnimationHandler(TextView voiceView, boolean isComMsg) {
			this.voiceView = voiceView;
			this.isComMsg = isComMsg;
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				if (isComMsg) {
					voiceView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.chatfrom_voice_playing_f1, 0);
				} else {
					voiceView.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.chatto_voice_playing_f1, 0, 0, 0);
				}
				break;
			case 1:
				if (isComMsg) {
					voiceView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.chatfrom_voice_playing_f2, 0);
				} else {
					voiceView.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.chatto_voice_playing_f2, 0, 0, 0);
				}
				break;
			case 2:
				if (isComMsg) {
					voiceView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.chatfrom_voice_playing_f3, 0);
				} else {
					voiceView.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.chatto_voice_playing_f3, 0, 0, 0);
				}
				break;
			default:
				if (isComMsg) {
					voiceView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.chatfrom_voice_playing_f3, 0);
				} else {
					voiceView.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.chatto_voice_playing_f3, 0, 0, 0);
				}
				break;
			}

		}
	}

}
