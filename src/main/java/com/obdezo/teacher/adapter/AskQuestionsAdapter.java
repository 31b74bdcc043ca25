/*
 * Binds each Question to a reusable row: name, reward, picture and avatar, plus the grade followed
 * by how long ago the question was asked, computed against the current time at binding. A tap
 * stores the question in SystemParams.map. It then either opens AnswerActivity or, for a rewarded
 * question when TApplication.id_status is not 1, shows a popup instead.
 */
package com.obdezo.teacher.adapter;

import android.app.Activity;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdezo.teacher.AnswerActivity;
import com.obdezo.teacher.R;
import com.obdezo.teacher.jsonmodel.Question;
import com.obdezo.teacher.service.TApplication;
import com.obdezo.teacher.utils.HelpUtils;
import com.obdezo.teacher.utils.SafeUtils;
import com.obdezo.teacher.utils.SystemParams;
import com.obdezo.teacher.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 所有提问的问题列表
 * <p>
 * Binds the open question list: asker name, grade with the question's age, reward, picture and
 * avatar. Tapping a row opens the answer screen.
 */
public class AskQuestionsAdapter extends BaseAdapter {
	private Activity context;
	private List<Question> questionList = new ArrayList<Question>();
	private LayoutInflater inflater = null;
	private DisplayImageOptions options, userIconOptions;
	protected static File extDir = Environment.getExternalStorageDirectory();
	private ImageLoader mImageLoader;

	public AskQuestionsAdapter(Activity context, List<Question> questionList) {
		this.context = context;
		this.questionList = questionList;
		inflater = LayoutInflater.from(context);
		// ImageLoader 初始化
		String tempPath = extDir.getPath() + "/answermath/myask";
		SafeUtils.checkPathExist(tempPath); // 检测文件夹是否存在，如果不存在,则创建
		// The cache folder is made first; the null mImageLoader is replaced by the loader
		// HelpUtils returns.
		mImageLoader = HelpUtils.initImageLoader(context, mImageLoader, tempPath);
		options = HelpUtils.getDisplayImageOptions(R.drawable.loading);
		// Separate options let avatars fall back to the default_portrait drawable while question
		// pictures use loading.
		userIconOptions = HelpUtils.getDisplayImageOptions(R.drawable.default_portrait);
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return questionList == null ? 0 : questionList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the Question.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = inflater.inflate(R.layout.question_all_item, null);
			holderView.userName = (TextView) convertView.findViewById(R.id.askuser_name);
			holderView.grade = (TextView) convertView.findViewById(R.id.askuser_grade);
			holderView.questionImg = (ImageView) convertView.findViewById(R.id.questionImg);
			holderView.userIcon = (RoundImageView) convertView.findViewById(R.id.user_icon);
			holderView.questionPrice = (TextView) convertView.findViewById(R.id.questionPrice);
			holderView.questionAllItem = (RelativeLayout) convertView.findViewById(R.id.question_all_layout);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		final Question question = questionList.get(position);
		holderView.userName.setText(question.getNickName());// 姓名
		holderView.questionPrice.setText(SafeUtils.getString(question.getPrice()) + "分");
		// 显示时间
		String questionCreatetime = question.getCreateTime();
		long cuurentTime = SafeUtils.getNowTimes();
		long createTime = SafeUtils.getLong(questionCreatetime);
		// Age is in milliseconds, and whole minutes come from integer division: 150000 ms gives 2
		// minutes and shows 2分钟前.
		long diff = cuurentTime - createTime;
		long mins = diff / 1000 / 60;
		// Under one minute, which also catches a creation time later than now, shows 刚刚.
		if (mins < 1) {
			holderView.grade.setText(question.getGrade() + "  " + "刚刚");
		} else if (mins >= 1 && mins < 60) {
			holderView.grade.setText(question.getGrade() + "  " + mins + "分钟前");
		} else if (mins >= 60) {
			// Hours truncate too: 125 minutes gives 2 and shows 2小时前.
			long diffhour = mins / 60;
			// From 8 hours on, the row shows the creation date in yyyy-MM-dd instead of a relative
			// age.
			if (diffhour >= 8) {
				holderView.grade.setText(question.getGrade() + "  " + SafeUtils.convertLongToString(SafeUtils.getLong(questionCreatetime), "yyyy-MM-dd"));
			} else {
				holderView.grade.setText(question.getGrade() + "  " + diffhour + "小时前");
			}

		}
		// Both images load asynchronously into the reused views.
		mImageLoader.displayImage(question.getImgHttpUrl(), holderView.questionImg, options);
		mImageLoader.displayImage(question.getUserIconUrl(), holderView.userIcon, userIconOptions);
		holderView.questionAllItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored before the checks, so the question stays in the map even when the popup
				// blocks the answer screen.
				SystemParams.map.put(SystemParams.MAPKEY, question);
				// Only rewarded questions need TApplication.id_status == 1; a price of 0 or less
				// opens the answer screen for anyone.
				if (question.getPrice() > 0) {
					if (TApplication.id_status == 1) {
						HelpUtils.skipActivityNoFinish(context, AnswerActivity.class);
					} else {
						HelpUtils.showPopMenu(context, v, "您未认证身份信息,暂时无法抢答悬赏的题目哦");
					}
				} else {
					HelpUtils.skipActivityNoFinish(context, AnswerActivity.class);
				}
			}
		});
		return convertView;
	}

	/**
	 * item
	 */
	public class HolderView {
		TextView userName;// 姓名
		TextView grade;// 年级
		ImageView questionImg;
		RoundImageView userIcon; // 用户头像
		TextView questionPrice; // 问题积分
		RelativeLayout questionAllItem; // 所有题目item
	}

}
