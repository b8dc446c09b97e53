/*
 * Shows a popup-style screen with a close icon, an OK button and an email bar. Both buttons, or a
 * release outside the popup, finish the activity. Long-pressing the email bar copies a string
 * resource to the clipboard and shows a toast.
 */
package com.lorvidor.lazymelon.dialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.zalretor.android.jarvis.R;

public class ApplyBarDialogActivity extends Activity{
	private TextView titleTwo;
	private RelativeLayout emailBar;
	private ImageView closeImage;
	private TextView titleFour;
	private View decorView;
	private View maskView;
	private TextView okButton;
	private LinearLayout.LayoutParams fullLayoutParams;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_apply_create_bar);
		fullLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// A half-transparent black overlay (alpha 128 of 255) covers the whole window but starts
		// as GONE, so it takes no space and gets no touches until made visible.
		maskView = new View(this);
		maskView.setBackgroundColor(Color.argb(128,0,0,0));
		maskView.setVisibility(View.GONE);
		Window window = getWindow();
		decorView = window.getDecorView();
		window.addContentView(maskView,fullLayoutParams);
		initViews();
	}

	private void initViews() {
		titleFour = (TextView) findViewById(R.id.audio_share_tv_title_s4);

		titleTwo = (TextView) findViewById(R.id.audio_share_tv_title_s2);
		emailBar = (RelativeLayout) findViewById(R.id.rlayout_bar_email);

		closeImage = (ImageView) findViewById(R.id.login_img_close);
		closeImage.setOnClickListener(closeClickListener);

		okButton = (TextView) findViewById(R.id.id_dialog_btn_ok);
		okButton.setOnClickListener(closeClickListener);

		emailBar.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				//复制到剪切板
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// The clip label is empty and only the bar_apply_s4 string is copied; returning
				// true marks the long press as handled.
				ClipData mClipData = ClipData.newPlainText("", getString(R.string.bar_apply_s4));
				cm.setPrimaryClip(mClipData);
				Toaster.show(ApplyBarDialogActivity.this,"服务号复制成功");
				return true;
			}
		});

		// Tapping outside the popup area closes the dialog
		decorView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The popup top is read again on every event, so the current layout is used. For
				// example, with popTop 400 px and 300 dp equal to 600 px, a release at y 1100
				// finishes the activity and a release at y 700 does not.
				int popTop = decorView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if(event.getAction() == MotionEvent.ACTION_UP){
					if(y<popTop || y>popTop + DensityUtil.dpToPx(ApplyBarDialogActivity.this, 300.0F)){
						finish();
					}
				}
				// Returning true takes every touch on the root view, including the DOWN that the
				// later UP depends on.
				return true;
			}
		});


	}

	private View.OnClickListener closeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
