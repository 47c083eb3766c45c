/*
 * Uses the caller's user name as the login name and takes the domain from after its first "@".
 */
package com.ixvitro.bqpublic.servicemodel;

public class WebMailServiceMode extends ServiceMode {

	private String userName;

	public WebMailServiceMode() {
		this.serviceMode =MODE_WEB_MAIL;
	}

	@Override
	public boolean IS_MODE_AUTO_REGISTER() {
		return false;
	}

	@Override
	public String getSingalName(String userName) {
		// Remembers the name so that getOtherServerLoginName can return it; before this is called,
		// that method returns null.
		this.userName = userName;
		return userName;
	}

	@Override
	public String getDomainName(String userName) {
		// With no "@", indexOf returns -1 and substring(0) returns the whole name, so "bob" yields
		// "bob".
		int start = userName.indexOf("@");
		return userName.substring(start + 1);
	}

	@Override
	public String getOtherServerLoginName() {
		return userName;
	}

}
