package com.ixvitro.bqpublic.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvitro.bqpublic.util.ActivityStackControlUtil;
import com.dorlarex.bqpublic.R;

public class OverTimeActivity extends CoreActivity{
	private TextView titleTv;
	private long firstTime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turns on hardware acceleration for this window before the layout is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED); 
		setContentView(R.layout.bq_web_timeover);
		findView();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press within 1500 ms is consumed; a second one ends the whole
		// program.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 1500) {
				Toast.makeText(OverTimeActivity.this, getString(R.string.exit_key_hint),
						Toast.LENGTH_SHORT).show();
				firstTime = secondTime;
				return true;
			} else {
				exit();
			}
		}
		// Other keys are passed to onKeyUp instead of onKeyDown.
		return super.onKeyUp(keyCode, event);
	}

	private void exit() {
		ActivityStackControlUtil.finishProgram();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private void findView() {
		titleTv = (TextView) findViewById(R.id.iphoneCenterTv);
		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.app_name);
	}
}
