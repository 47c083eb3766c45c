/*
 * Base for the menus that PopwinDialogActivity shows. A subclass supplies a title and an array of
 * string resource ids, and handleClickListener receives the tapped position as an index into that
 * same array. content and srcContent must be set before a click, and copyText replaces the system
 * clipboard text.
 */
package com.ixvitro.bqpublic.custom.popmodel;

import android.content.Context;
import android.text.ClipboardManager;

import com.ixvitro.bqpublic.activity.PopwinDialogActivity;

public abstract class AbsPopwinDialogActModel {
	protected PopwinDialogActivity activity;
	protected String content;
	protected String srcContent;
	public abstract int[] getMenu();
	public abstract int getTitle();
	
	public abstract void handleClickListener(int pos);
	
	public AbsPopwinDialogActModel(PopwinDialogActivity activity) {
		this.activity = activity;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public void setSrcContent(String srcContent){
		this.srcContent = srcContent;
	}
	
	@SuppressWarnings("deprecation")
	protected void copyText(String text) {
		ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(text);
	}
	
}
