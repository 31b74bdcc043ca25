/*
 * Turns a list of Answer records into history rows, reusing each inflated row through a HolderView
 * kept in its tag. For every row, getView picks the rating display from the answer's star string.
 * It then decides whether to show the date header by consulting SystemParams.answerHistoryMap, a
 * static map that remembers which position owns each day's header. The image loader is built in
 * the constructor once its cache folder exists, and a tap hands the row's Answer to
 * AnswerDetailsActivity through SystemParams.answerDetailMap.
 */
package com.obdezo.teacher.adapter;

import android.app.Activity;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdezo.teacher.AnswerDetailsActivity;
import com.obdezo.teacher.R;
import com.obdezo.teacher.jsonmodel.Answer;
import com.obdezo.teacher.utils.HelpUtils;
import com.obdezo.teacher.utils.SafeUtils;
import com.obdezo.teacher.utils.StringUtils;
import com.obdezo.teacher.utils.SystemParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 历史解答记录
 * <p>
 * Binds answer history rows: the question picture, a star rating with its earnings, and a date
 * header shown once per day.
 */
public class AnswerHistoryAdapter extends BaseAdapter {
	private Activity context;
	private List<Answer> answerList = new ArrayList<Answer>();
	private LayoutInflater inflater = null;
	private DisplayImageOptions options;
	protected static File extDir = Environment.getExternalStorageDirectory();
	private ImageLoader mImageLoader;

	public AnswerHistoryAdapter(Activity context, List<Answer> answerList) {
		this.context = context;
		this.answerList = answerList;
		inflater = LayoutInflater.from(context);
		// ImageLoader 初始化
		String tempPath = extDir.getPath() + "/answermath/myask";
		// The cache folder has to exist before it is handed to the image loader on the next line.
		SafeUtils.checkPathExist(tempPath); // 检测文件夹是否存在，如果不存在,则创建
		// mImageLoader is still null at this point; only the loader returned by HelpUtils is kept.
		mImageLoader = HelpUtils.initImageLoader(context, mImageLoader, tempPath);
		options = HelpUtils.getDisplayImageOptions(R.drawable.loading);
	}

	@Override
	public int getCount() {
		return answerList == null ? 0 : answerList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the Answer, so code wanting the record must read answerList
		// itself.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		// Views are found once per inflated row and cached in the tag, so recycled rows skip the
		// lookups.
		if (convertView == null) {
			holderView = new HolderView();
			convertView = inflater.inflate(R.layout.answer_history_item, null);
			holderView.answerImg = (ImageView) convertView.findViewById(R.id.answerImg);
			holderView.answerStatus = (TextView) convertView.findViewById(R.id.answerStatus);
			holderView.assessLayout = (RelativeLayout) convertView.findViewById(R.id.assessLayout);
			holderView.star1 = (ImageView) convertView.findViewById(R.id.star1);
			holderView.star2 = (ImageView) convertView.findViewById(R.id.star2);
			holderView.star3 = (ImageView) convertView.findViewById(R.id.star3);
			holderView.star4 = (ImageView) convertView.findViewById(R.id.star4);
			holderView.star5 = (ImageView) convertView.findViewById(R.id.star5);
			holderView.assetCount = (TextView) convertView.findViewById(R.id.assetCount);

			holderView.toplayout = (RelativeLayout) convertView.findViewById(R.id.my_answer_item_toplayout);
			holderView.weekday = (TextView) convertView.findViewById(R.id.item_answer_weekday);
			holderView.datetime = (TextView) convertView.findViewById(R.id.item_answer_datetime);
			holderView.itemLayout = (LinearLayout) convertView.findViewById(R.id.itemLayout);
			convertView.setTag(holderView);
		} else {
			// A recycled row keeps whatever the previous binding set, so each branch below sets
			// visibility and all five stars. A star value outside blank and "0" to "5", such as
			// "6", matches no branch and leaves the old rating showing.
			holderView = (HolderView) convertView.getTag();
		}
		final Answer answer = answerList.get(position);
		// Blank or "0" means not yet rated: the 待评价 label shows and the star block is hidden.
		if ("0".equals(answer.getAnswerStar()) || StringUtils.isBlank(answer.getAnswerStar())) //如果没有评级
		{
			holderView.answerStatus.setVisibility(View.VISIBLE);
			holderView.answerStatus.setText("待评价");
			holderView.assessLayout.setVisibility(View.GONE);
		} else if ("1".equals(answer.getAnswerStar())) {
			// One or two stars earn nothing, so the income reads 收入 0分 whatever the price.
			holderView.answerStatus.setVisibility(View.GONE);
			holderView.assessLayout.setVisibility(View.VISIBLE);
			holderView.star1.setBackgroundResource(R.drawable.star);
			holderView.star2.setBackgroundResource(R.drawable.star_gray);
			holderView.star3.setBackgroundResource(R.drawable.star_gray);
			holderView.star4.setBackgroundResource(R.drawable.star_gray);
			holderView.star5.setBackgroundResource(R.drawable.star_gray);
			holderView.assetCount.setText("收入 0分");
		} else if ("2".equals(answer.getAnswerStar())) {
			holderView.answerStatus.setVisibility(View.GONE);
			holderView.assessLayout.setVisibility(View.VISIBLE);
			holderView.star1.setBackgroundResource(R.drawable.star);
			holderView.star2.setBackgroundResource(R.drawable.star);
			holderView.star3.setBackgroundResource(R.drawable.star_gray);
			holderView.star4.setBackgroundResource(R.drawable.star_gray);
			holderView.star5.setBackgroundResource(R.drawable.star_gray);
			holderView.assetCount.setText("收入 0分");
		} else if ("3".equals(answer.getAnswerStar())) {
			holderView.answerStatus.setVisibility(View.GONE);
			holderView.assessLayout.setVisibility(View.VISIBLE);
			holderView.star1.setBackgroundResource(R.drawable.star);
			holderView.star2.setBackgroundResource(R.drawable.star);
			holderView.star3.setBackgroundResource(R.drawable.star);
			holderView.star4.setBackgroundResource(R.drawable.star_gray);
			holderView.star5.setBackgroundResource(R.drawable.star_gray);
			// Division binds before string concatenation, so three stars show half of
			// getAnswerPrice(); for example, a price of 10 halves to 5.
			holderView.assetCount.setText("收入 " + answer.getAnswerPrice() / 2 + "分");
		} else if ("4".equals(answer.getAnswerStar())) {
			holderView.answerStatus.setVisibility(View.GONE);
			holderView.assessLayout.setVisibility(View.VISIBLE);
			holderView.star1.setBackgroundResource(R.drawable.star);
			holderView.star2.setBackgroundResource(R.drawable.star);
			holderView.star3.setBackgroundResource(R.drawable.star);
			holderView.star4.setBackgroundResource(R.drawable.star);
			holderView.star5.setBackgroundResource(R.drawable.star_gray);
			// Four and five stars both pay the full price.
			holderView.assetCount.setText("收入 " + answer.getAnswerPrice() + "分");
		} else if ("5".equals(answer.getAnswerStar())) {
			holderView.answerStatus.setVisibility(View.GONE);
			holderView.assessLayout.setVisibility(View.VISIBLE);
			holderView.star1.setBackgroundResource(R.drawable.star);
			holderView.star2.setBackgroundResource(R.drawable.star);
			holderView.star3.setBackgroundResource(R.drawable.star);
			holderView.star4.setBackgroundResource(R.drawable.star);
			holderView.star5.setBackgroundResource(R.drawable.star);
			holderView.assetCount.setText("收入 " + answer.getAnswerPrice() + "分");
		}
		// The creation time string is parsed to milliseconds and formatted with yyyy年MM月dd日 into a
		// day key, which both groups rows and serves as the header text.
		String answerTime = SafeUtils.convertLongToString(SafeUtils.getLong(answer.getAnswerCreateTime()), "yyyy年MM月dd日");
		// The header shows when no row has claimed this day yet, or when this row is the one that
		// claimed it, so it reappears on rescroll. For example, with rows 0 and 1 on the same day,
		// row 0 stores day→0 and shows the header, while row 1 finds 0, not 1, and hides it.
		if (null == SystemParams.answerHistoryMap.get(answerTime) || position == SystemParams.answerHistoryMap.get(answerTime)) {
			holderView.toplayout.setVisibility(View.VISIBLE);
			holderView.weekday.setText(SafeUtils.getWeekday(SafeUtils.getLong(answer.getAnswerCreateTime())));
			holderView.datetime.setText(answerTime);
			// Claims the day for this position; the map is static, so entries persist across
			// adapter instances.
			SystemParams.answerHistoryMap.put(answerTime, position);
		} else {
			holderView.toplayout.setVisibility(View.GONE);
		}
		mImageLoader.displayImage(answer.getQuestionImgPath(), holderView.answerImg, options);
		// A fresh listener is set on every binding so a recycled row opens the answer it now
		// shows, captured through the final local.
		holderView.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The answer is stored before the screen starts, because the hand-off goes through
				// this shared map rather than the intent.
				SystemParams.answerDetailMap.put(SystemParams.ANSWERDETAILMAP, answer);
				HelpUtils.skipActivityNoFinish(context, AnswerDetailsActivity.class);
			}
		});
		return convertView;
	}

	/**
	 * item
	 */
	public class HolderView {
		TextView assetCount;
		ImageView answerImg;
		TextView answerStatus;
		RelativeLayout assessLayout;
		ImageView star1;
		ImageView star2;
		ImageView star3;
		ImageView star4;
		ImageView star5;

		/**
		 * Day header views, shown only on the row that owns that day in
		 * SystemParams.answerHistoryMap.
		 */
		RelativeLayout toplayout;
		TextView weekday;
		TextView datetime;
		LinearLayout itemLayout;

	}

}
