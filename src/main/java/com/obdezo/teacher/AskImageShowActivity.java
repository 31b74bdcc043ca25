/*
 * Shows, full screen, a local image file whose path comes from the intent extra
 * SystemParams.ASKIMGLOCAL, and closes on any touch or on the back key.
 */
package com.obdezo.teacher;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.ImageView;
import com.obdezo.teacher.utils.SystemParams;

public class AskImageShowActivity extends Activity {

	private String fileName;
	private Bitmap mBitmap;
	private ImageView showImg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.askimage_show);
		initView();
	}
	
	private void initView(){
		fileName = getIntent().getStringExtra(SystemParams.ASKIMGLOCAL);
        // BitmapFactory.decodeFile returns null when the path is null or the file can't be
        // decoded, and the view is then left with no image.
        mBitmap = BitmapFactory.decodeFile(fileName);
        showImg = (ImageView) findViewById(R.id.show_img);
        showImg.setImageBitmap(mBitmap);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ask_image_show, menu);
		return true;
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {  
        // Finishes on the first touch event received, which is normally the finger going down.
        finish();
        return super.onTouchEvent(event);
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    boolean b = true;
		// Back closes the screen, the menu key is consumed with no action, and other keys get the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	finish();
	    } else if (keyCode == KeyEvent.KEYCODE_MENU) {
	    } else {
	        b = super.onKeyDown(keyCode, event);
	    }
	    return b;
	}
}
