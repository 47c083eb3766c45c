/*
 * Link span for web addresses. It keeps the target in the URLSpan base and a separate content
 * string. A tap hides the keyboard and opens PopwinDialogActivity with dialog type 3, replacing
 * URLSpan's own click handling.
 */
package com.ixvitro.bqpublic.custom.linkspan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixvitro.bqpublic.activity.PopwinDialogActivity;
import com.ixvitro.bqpublic.common.GlobalData;
import com.dorlarex.bqpublic.R;

public class ClickableURLSpan extends URLSpan {
	private String content;
	private InputMethodManager inputMethod;
	
	public ClickableURLSpan(String url , String content) {
		// The url passed here is what getURL() returns in onClick.
		super(url);
		this.content = content;
		inputMethod = (InputMethodManager) GlobalData.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	@Override
	public void onClick(View widget) {
		Context context = widget.getContext();
		hideKeyboard((Activity) context);
		Intent intent = new Intent(context, PopwinDialogActivity.class);
		intent.putExtra(PopwinDialogActivity.INTENT_DIALOG_TYPE, 3);
		// The link target from getURL() goes under the content key, and the content string goes
		// under the URL key.
		intent.putExtra(PopwinDialogActivity.INTENT_DIALOG_CONTENT, getURL());
		intent.putExtra(PopwinDialogActivity.INTENT_DIALOG_URL, content);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	@Override
	public void updateDrawState(TextPaint ds) {
		// The base call applies the default link color and underline first, and the two lines
		// after it override both.
		super.updateDrawState(ds);
		ds.setColor(GlobalData.applicationContext.getResources().getColor(R.color.chat_detail_name_color));
		ds.setUnderlineText(false);
	}

	private void hideKeyboard(Activity context) {
		if(context.getCurrentFocus() != null){
			inputMethod.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
