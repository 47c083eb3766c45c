/*
 * Builds the client's login request. The constructor fixes the credentials, field widths, protocol
 * constants and command 3, and the setters may adjust fields afterwards. getByte then writes an
 * optional header followed by the body from setSubByte. The call order in setSubByte defines the
 * wire layout, so inserting, removing or reordering a call changes what the receiver parses. The
 * city field is read from the static ServersInfo.cityCode at serialization time, so it carries
 * whatever the last ServersInfo decode stored.
 */
package com.ixvitro.bqpublic.server.data.login;

import com.ixvitro.bqpublic.common.GlobalConstant;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.manager.thread.data.Message;
import com.ixvitro.bqpublic.manager.thread.data.SendMessageBuilder;

import java.io.IOException;

public class LoginMessage extends Message {
	/**
	 * Written first in the body; it defaults to 2 unless setmState changes it.
	 */
	private long mState = 2;
	private String username;
	private int usernameLength;
	private String passowrd;
	private int passowrdLength;

	private long versionId;
	private short mMaxCmd;
	private short mSourcetype;
	/**
	 * Not serialized: setSubByte writes ServersInfo.cityCode in its place, so setmCityid does not
	 * change the sent bytes.
	 */
	private long mCityid;
	private String divice_token;
	private int divice_tokenLength;
	private String divice_id;
	private int divice_idLength;
	private int mloginId;
	/**
	 * Never assigned in this class, so it is always sent as 0.
	 */
	private int mClientId;
	/**
	 * Stays 0 unless setMul_online is called before serialization.
	 */
	private short mul_online;

	public long getmState() {
		return mState;
	}

	public void setmState(long mState) {
		this.mState = mState;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getUsernameLength() {
		return usernameLength;
	}

	public void setUsernameLength(int usernameLength) {
		this.usernameLength = usernameLength;
	}

	public String getPassowrd() {
		return passowrd;
	}

	public void setPassowrd(String passowrd) {
		this.passowrd = passowrd;
	}

	public int getPassowrdLength() {
		return passowrdLength;
	}

	public void setPassowrdLength(int passowrdLength) {
		this.passowrdLength = passowrdLength;
	}

	public long getVersionId() {
		return versionId;
	}

	public void setVersionId(long versionId) {
		this.versionId = versionId;
	}

	public short getmMaxCmd() {
		return mMaxCmd;
	}

	public void setmMaxCmd(short mMaxCmd) {
		this.mMaxCmd = mMaxCmd;
	}

	public short getmSourcetype() {
		return mSourcetype;
	}

	public void setmSourcetype(short mSourcetype) {
		this.mSourcetype = mSourcetype;
	}

	public long getmCityid() {
		return mCityid;
	}

	public void setmCityid(long mCityid) {
		this.mCityid = mCityid;
	}

	public String getDivice_token() {
		return divice_token;
	}

	public void setDivice_token(String divice_token) {
		this.divice_token = divice_token;
	}

	public int getDivice_tokenLength() {
		return divice_tokenLength;
	}

	public void setDivice_tokenLength(int divice_tokenLength) {
		this.divice_tokenLength = divice_tokenLength;
	}

	public String getDivice_id() {
		return divice_id;
	}

	public void setDivice_id(String divice_id) {
		this.divice_id = divice_id;
	}

	public int getDivice_idLength() {
		return divice_idLength;
	}

	public void setDivice_idLength(int divice_idLength) {
		this.divice_idLength = divice_idLength;
	}

	public short getMul_online() {
		return mul_online;
	}

	public void setMul_online(short mul_online) {
		this.mul_online = mul_online;
	}

	public LoginMessage(String username, String password, String divice_token,
			String divice_id) {
		this.username = username;
		this.usernameLength = GlobalConstant.USERNAMELENGTH;
		this.passowrd = password;
		this.passowrdLength = GlobalConstant.PASSWORDLENGTH;
		this.versionId = 16;
		this.mMaxCmd = 0x0122;
		this.mSourcetype = 0x0e;
		this.divice_token = divice_token;
		this.divice_tokenLength = 65;
		this.divice_id = divice_id;
		this.divice_idLength = 33;
		// (byte) 0x3 & 0xff evaluates to 3, which is stored in the inherited mCmd.
		this.mCmd = (byte) 0x3 & 0xff;
		this.mloginId = GlobalData.getLoginTime();
	}

	@Override
	protected void setSubByte(SendMessageBuilder sb) throws IOException {

		sb.addNode(mState);
		// Each string goes to the builder together with its width: GlobalConstant values for
		// username and password, 65 for the token and 33 for the device ID.
		sb.addNode(username, usernameLength);
		sb.addNode(passowrd, passowrdLength);
		sb.addNode(versionId);
		sb.addNode(mMaxCmd);
		sb.addNode(mSourcetype);
		sb.addNode(ServersInfo.cityCode);
		sb.addNode(divice_token, divice_tokenLength);
		sb.addNode(divice_id, divice_idLength);
		sb.addNode(mul_online);
		sb.addNode(mloginId);
		sb.addNode(mClientId);

	}

	@Override
	public byte[] getByte() throws IOException {
		SendMessageBuilder sb = new SendMessageBuilder();
		// The header here is command, sequence number and session ID, with no length field; when
		// isAddSuperNode() returns false, only the body is emitted.
		if (isAddSuperNode()) {
			sb.addNode(mCmd);
			sb.addNode(mSeqNum);
			sb.addNode(mSessionID);

		}
		setSubByte(sb);
		return sb.getBytes();

	}
}
