/*
 * Makes an email address in text tappable. It is drawn in the chat name color with no underline. A
 * tap hides the soft keyboard and opens PopwinDialogActivity with dialog type 2 and the address as
 * content. The phone and URL spans in this package follow the same steps with types 1 and 3.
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

public class ClickableEmailSpan extends ClickableSpan{
	private String emailStr = "";
	private InputMethodManager inputMethod;

	public ClickableEmailSpan(String emailStr) {
		this.emailStr = emailStr;
		// The input method service is looked up once from the application context and reused by
		// hideKeyboard on every tap.
		inputMethod = (InputMethodManager) GlobalData.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	/**
	 * Does not call super, so the default link color and underline are never applied; only the two
	 * settings below take effect.
	 */
	public void updateDrawState(TextPaint ds) {
		ds.setColor(GlobalData.applicationContext.getResources().getColor(R.color.chat_detail_name_color));
		ds.setUnderlineText(false);
	}

	@Override
	public void onClick(View widget) {
		Context context = widget.getContext();
		// The widget's context is cast to Activity, so the span must sit in a view hosted by an
		// Activity or the cast throws.
		hideKeyboard((Activity) context);
		Intent intent = new Intent(context, PopwinDialogActivity.class);
		intent.putExtra(PopwinDialogActivity.INTENT_DIALOG_TYPE, 2);
		intent.putExtra(PopwinDialogActivity.INTENT_DIALOG_CONTENT, emailStr);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private void hideKeyboard(Activity context) {
		if(context.getCurrentFocus() != null){
			inputMethod.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
}
