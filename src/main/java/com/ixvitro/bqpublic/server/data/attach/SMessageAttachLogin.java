/*
 * Serializes a login request for the attachment connection. The constructor fixes command 20000
 * and version 0x10 and stores the credentials and source type. setSubByte then writes the body
 * fields in a fixed order for the Message base class.
 */
package com.ixvitro.bqpublic.server.data.attach;

import com.ixvitro.bqpublic.common.GlobalConstant;
import com.ixvitro.bqpublic.manager.thread.data.Message;
import com.ixvitro.bqpublic.manager.thread.data.SendMessageBuilder;

import java.io.IOException;

public class SMessageAttachLogin extends Message {
    public long mVersion;                        //用户版本号
    public String mUsername;                    //用户名
    public String mPassword;                    //用户密码
    public short mSourcetype;                    // 登录源
    private static final int SYSTEM_TYPE_MJIA = 1;
    /**
     * Always 1 here; it is written as the last field of the body.
     */
    public long mSystemType = SYSTEM_TYPE_MJIA;                //系统类型

    public SMessageAttachLogin(String username, String Password, short sourcetype) {
        super(null);
        this.mCmd = 20000;
        this.mVersion = 0x10;
        this.mUsername = username;
        this.mPassword = Password;
        this.mSourcetype = sourcetype;
    }

    @Override
    protected void setSubByte(SendMessageBuilder sb) throws IOException {
        // The field order and the widths from GlobalConstant must match what the receiving side
        // parses; reordering these calls shifts every later field.
        sb.addNode(this.mVersion);
        sb.addNode(this.mUsername, GlobalConstant.USERNAMELENGTH);
        sb.addNode(this.mPassword, GlobalConstant.PASSWORDLENGTH);
        sb.addNode(this.mSourcetype);
        sb.addNode(this.mSystemType);
    }

    @Override
    public String toString() {
        return "SMessageAttachLogin [mVersion=" + mVersion + ", mUsername=" + mUsername + ", mPassword=" + mPassword
                + ", mSourcetype=" + mSourcetype + ", mSystemType=" + mSystemType + "]";
    }
}
