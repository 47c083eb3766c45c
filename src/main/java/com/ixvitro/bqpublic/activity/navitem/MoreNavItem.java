/*
 * Describes the fourth bottom tab, which opens SettingActivity. Unlike the web tabs, it keeps no
 * URL and its intent carries no extras.
 */
package com.ixvitro.bqpublic.activity.navitem;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.ixvitro.bqpublic.activity.SettingActivity;
import com.dorlarex.bqpublic.R;

/**
 * 更多（设置）的navitem
 *
 */
@SuppressWarnings("rawtypes")
public class MoreNavItem extends NavigationItem{

	public MoreNavItem(Context context) {
		super(context);
	}

	@Override
	public String getTitle() {
		return context.getResources().getString(R.string.replace_main_tab_3);
	}
	
	@Override
	public Drawable getIcon() {
		// A new drawable is fetched on each call and sized to its minimum dimensions before it is
		// returned.
		Drawable icon = context.getResources().getDrawable(R.drawable.main_bottombar_3_default);
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		return icon;
	}
	
	@Override
	public Intent getIntent() {
		Intent mIntent = new Intent(context, SettingActivity.class);
		return mIntent;
	}

}
