/*
 * Makes a phone number in text tappable, drawn in the chat name color with no underline. A tap
 * hides the soft keyboard and opens PopwinDialogActivity with dialog type 1 and the number as
 * content.
 */
package com.ixvitro.bqpublic.custom.linkspan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixvitro.bqpublic.activity.PopwinDialogActivity;
import com.ixvitro.bqpublic.common.GlobalData;
import com.dorlarex.bqpublic.R;

public class ClickablePhoneSpan extends ClickableSpan{
	private String phoneStr = "";
	private InputMethodManager inputMethod;

	public ClickablePhoneSpan(String phoneStr) {
		this.phoneStr = phoneStr;
		inputMethod = (InputMethodManager) GlobalData.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	/**
	 * Without a super call only the color and the removed underline are set here, not the default
	 * link styling.
	 */
	public void updateDrawState(TextPaint ds) {
		ds.setColor(GlobalData.applicationContext.getResources().getColor(R.color.chat_detail_name_color));
		ds.setUnderlineText(false);
	}

	@Override
	public void onClick(View widget) {
			Context context = widget.getContext();
			// The cast needs the widget to live in an Activity.
			hideKeyboard((Activity) context);
			Intent intent = new Intent(widget.getContext(), PopwinDialogActivity.class);
			intent.putExtra(PopwinDialogActivity.INTENT_DIALOG_TYPE, 1);
			intent.putExtra(PopwinDialogActivity.INTENT_DIALOG_CONTENT, phoneStr);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The dialog is started from the application context rather than the widget's context,
			// so the NEW_TASK flag set above is required for the start to succeed.
			GlobalData.applicationContext.startActivity(intent);
	}
	
	
	private void hideKeyboard(Activity context) {
		if(context.getCurrentFocus() != null){
			inputMethod.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
}
