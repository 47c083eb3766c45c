/*
 * Shows an error screen that stays on top of the app. A second back press within 1.5 s finishes it
 * and exits the app; the first press shows a hint. When the screen stops while the app is still in
 * front, it starts itself again with CLEAR_TOP.
 */
package com.ixvitro.bqpublic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ixvitro.bqpublic.activity.main.AppModel;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.dorlarex.bqpublic.R;

/**
* 程序运行过程中出现的错误提示界面
*/
public class CannotGetTheDataActivity extends CoreActivity {
	
	/**
	 * Starts at 0, so the first back press always gets the hint: the gap to the current time is
	 * far more than 1500 ms.
	 */
	private long firstTime = 0;
	public static boolean hasStart = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.error_dialog_act);
	}
	
	@Override
	public void onBackPressed() {
		
		long secondTime = System.currentTimeMillis();
		if (secondTime - firstTime > 1500) {
			Toast.makeText(this, getString(R.string.exit_key_hint), Toast.LENGTH_SHORT).show();
			firstTime = secondTime;
		} else {
			finish();
			AppModel.exit(this);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Bringing the screen back while the app is on top keeps the user from leaving it within
		// the app.
		if(AndroidUtil.isClientRunTop(this)){
			Intent in = new Intent(this,CannotGetTheDataActivity.class);
			in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
		}
	}
}
