/*
 * Base for bottom navigation items shown as web pages; holds a URL that subclasses put into their
 * launch intents.
 */
package com.ixvitro.bqpublic.activity.navitem;

import android.content.Context;

/**
 * 需要展示web为当前页面的navitem的基类，如首页、分类
 *
 */
@SuppressWarnings("rawtypes")
public abstract class AbsWebNavItem extends NavigationItem{
	protected String url;
	protected INavItemUrlChanged iChanged;

	public AbsWebNavItem(Context context) {
		super(context);
		this.url = "";
	}

	public void setiChanged(INavItemUrlChanged iChanged) {
		this.iChanged = iChanged;
	}

	/**
	 * A null argument is ignored, so url never becomes null; every accepted value, even an
	 * unchanged one, is passed to the listener.
	 */
	public void setUrl(String url) {
		if(url != null){
			this.url = url;
			if(iChanged != null){
				iChanged.notifyUrlChanged(this.url);
			}
		}
	}

	public String getUrl() {
		return url;
	}
	
	public abstract String getWebShowTitle();
}
