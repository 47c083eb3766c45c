/*
 * Callback that receives the new URL each time a web navigation item accepts one.
 */
package com.ixvitro.bqpublic.activity.navitem;

public interface INavItemUrlChanged {
	public void notifyUrlChanged(String url);
}
