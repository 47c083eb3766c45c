/*
 * Abstract bottom-bar button. Each subclass supplies a title, an icon and the intent to launch,
 * all resolved through the shared context.
 */
package com.ixvitro.bqpublic.activity.navitem;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * 底部切换页面按钮
 *
 */
public abstract class NavigationItem {
	protected Context context;

	public NavigationItem(Context context) {
		this.context = context;
	}

	public abstract Drawable getIcon();

	public abstract Intent getIntent();
	
	public abstract String getTitle();
}
