/*
 * Describes the first bottom tab, the home page. Its intent opens BQMainWebActivity at navigation
 * index 0 with is_from_tab set, and adds the URL only once one has been set.
 */
package com.ixvitro.bqpublic.activity.navitem;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.ixvitro.bqpublic.activity.BQMainWebActivity;
import com.dorlarex.bqpublic.R;

/**
 * 首页的navitem
 *
 */
@SuppressWarnings("rawtypes")
public class HomePageNavItem extends AbsWebNavItem{

	public HomePageNavItem(Context context) {
		super(context);
	}

	@Override
	public String getTitle() {
		return context.getResources().getString(R.string.replace_main_tab_0);
	}
	
	@Override
	public Drawable getIcon() {
		Drawable icon = context.getResources().getDrawable(R.drawable.main_bottombar_0_default);
		// Gives the icon bounds equal to its minimum width and height, which a drawable needs
		// before it can be drawn.
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		return icon;
	}
	
	@Override
	public Intent getIntent() {
		Intent mIntent = new Intent(context, BQMainWebActivity.class);
		// Calling equals on url directly is possible because the base class never lets url become
		// null.
		if(!url.equals("")) {
			mIntent.putExtra("article_url", url);
		}
		mIntent.putExtra("navigation_index", 0);
		mIntent.putExtra("is_from_tab", true);
		mIntent.putExtra("", context.getResources().getString(R.string.replace_main_tab_0));
		return mIntent;
	}

	@Override
	public String getWebShowTitle() {
		return context.getResources().getString(R.string.homepage);
	}
}
