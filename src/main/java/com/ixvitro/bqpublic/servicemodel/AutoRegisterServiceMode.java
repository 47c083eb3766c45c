/*
 * Builds login and domain names from the numeric person id and organ id, ignoring the userName
 * passed in; every name method goes through convertOrganId.
 */
package com.ixvitro.bqpublic.servicemodel;

public class AutoRegisterServiceMode extends ServiceMode {
	
	public AutoRegisterServiceMode(long personId,long organId ) {
		this.serviceMode =MODE_AUTO_REGISTER;
		this.personId = personId;
		this.organId = organId;
	}

	@Override
	public boolean IS_MODE_AUTO_REGISTER() {
		return true;
	}

	@Override
	public String getSingalName(String userName) {
		return "" + this.personId + "@" + (convertOrganId());
	}

	@Override
	public String getDomainName(String userName) {
		return convertOrganId() + "";
	}

	@Override
	public String getOtherServerLoginName() {
		return "" + personId + "@" + convertOrganId();
	}

	private String convertOrganId() {
		// When organId is 0, the organ part becomes "0" followed by personId % 100. For example,
		// personId 1234 gives "034", so getSingalName returns "1234@034".
		return (organId == 0) ? ("0" + personId % 100) : organId + "";
	}
	
}
