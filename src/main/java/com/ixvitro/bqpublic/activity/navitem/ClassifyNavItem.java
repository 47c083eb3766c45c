/*
 * Describes the second bottom tab. Its title and icon come from resources, and its intent opens
 * BQMainWebActivity at navigation index 1 with is_from_tab set, passing the current URL when one
 * has been set.
 */
package com.ixvitro.bqpublic.activity.navitem;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.ixvitro.bqpublic.activity.BQMainWebActivity;
import com.dorlarex.bqpublic.R;

/**
 * 分类的navitem
 *
 */
@SuppressWarnings("rawtypes")
public class ClassifyNavItem extends AbsWebNavItem{

	public ClassifyNavItem(Context context) {
		super(context);
	}

	@Override
	public String getTitle() {
		return context.getResources().getString(R.string.replace_main_tab_1);
	}
	
	@Override
	public Drawable getIcon() {
		Drawable icon = context.getResources().getDrawable(R.drawable.main_bottombar_1_default);
		// Sets the bounds to the drawable's minimum size so callers can draw it without sizing it
		// themselves.
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		return icon;
	}
	
	@Override
	public Intent getIntent() {
		Intent mIntent = new Intent(context, BQMainWebActivity.class);
		// The url starts empty in AbsWebNavItem; while it stays empty, the article_url extra is
		// left out.
		if(!"".equals(url)) {
			mIntent.putExtra("article_url", url);
		}
		mIntent.putExtra("navigation_index", 1);
		mIntent.putExtra("is_from_tab", true);
		mIntent.putExtra("", context.getResources().getString(R.string.replace_main_tab_1));
		return mIntent;
	}

	@Override
	public String getWebShowTitle() {
		return context.getResources().getString(R.string.all_classify);
	}

}
