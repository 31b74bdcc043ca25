/*
 * Renders the ImageView normally into an offscreen bitmap, then paints that bitmap as a filled
 * circle centred in the view. The circle's diameter equals the smaller side, so everything outside
 * it is left unpainted.
 */
package com.obdezo.teacher.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像）：图片按 ImageView 的方式画好后裁成圆形
 */
public class RoundImageView extends ImageView {

	/**
	 * Anti-aliased for a smooth edge; the same paint is reused across draws and given a new shader
	 * each time.
	 */
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Skips drawing with no image or before layout gives a size; a zero width or height would
		// also make createBitmap throw.
		if (getDrawable() == null || width == 0 || height == 0) {
			return;
		}
		// A new bitmap and shader are made on every draw, and the default ImageView drawing goes
		// into the bitmap instead of onto the screen.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		super.onDraw(new Canvas(bitmap));
		mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP));
		// Example: a 200 x 100 view gets a circle of radius 50 centred at (100, 50).
		canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f,
				mPaint);
	}
}
