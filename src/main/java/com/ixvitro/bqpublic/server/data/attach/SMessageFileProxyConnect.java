/*
 * Builds the connect request for a file proxy in either direction. The constructor sets only the
 * command and version 0x10, and initSend or initRec must fill the rest before setSubByte
 * serializes it. initSend describes an upload of a local file by the current visitor and computes
 * its MD5. initRec describes a download of a FileTranslation from another user and leaves the
 * checksum empty. Both take the credentials from GlobalData.
 */
package com.ixvitro.bqpublic.server.data.attach;

import com.ixvitro.bqpublic.common.GlobalConstant;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.manager.thread.data.Message;
import com.ixvitro.bqpublic.manager.thread.data.SendMessageBuilder;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.MD5;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * <p>Description:文件代理连接请求（发送与接收）</p>
 */
public class SMessageFileProxyConnect extends Message {
    private static final Logger logger = Logger.getLogger(SMessageFileProxyConnect.class);
    public long mVersion;                     //用户版本号
    public long mFrom;
    public long mto;
    public long mId;
    public long mFileSizeHigh;
    public long mFileSizeLow;
    /**
     * Neither init method sets the start offsets, so they are written as 0 unless a caller assigns
     * them first.
     */
    public long mStartFileSizeHigh;
    public long mStartFileSizeLow;
    public String userName;
    public String password;
    public String mcheckSum;
    public short mType;                        //文件交互类型
    public short mSourcetype;                    // 登录源
    private static final int SYSTEM_TYPE_MJIA = 1;
    public short mSystemType = SYSTEM_TYPE_MJIA;                //系统类型

    public SMessageFileProxyConnect(short cmd) {
        this.mCmd = cmd;
        this.mVersion = 0x10;
    }

    /**
     * Reads the whole file to compute its MD5 before returning, so the call takes longer for
     * larger files; the elapsed time is logged.
     */
    public void initSend(String filePath, String recids, long fileId, long fileSize) throws IOException {
        this.mId = fileId;
        this.mSeqNum = 0;
        this.mFrom = GlobalData.getVisitorId();
        // The receiver field is fixed at 1 for uploads, while initRec puts
        // GlobalData.vchat_user_id here.
        this.mto = 1;
        this.mFileSizeLow = fileSize;
        // Splits the size the same way as SMessageFile: low keeps the full size and high its upper
        // 32 bits, so 6,000,000,000 gives high 1.
        this.mFileSizeHigh = fileSize >> 32;
        this.userName = GlobalData.USERNAME;
        this.password = GlobalData.PASSWORD;
        AndroidUtil.printMessage("userName:" + userName);
        // Uploads use type 0x08 and downloads use type 1; both use source type 14.
        this.mType = 0x08;
        this.mSourcetype = 14;
        File sendFile = new File(filePath);
        long s = System.currentTimeMillis();
        this.mcheckSum = MD5.getFileMD5(sendFile);
        logger.info("md5 time:" + (System.currentTimeMillis() - s));
        AndroidUtil.printMessage("mFileSizeLow:" + mFileSizeLow);
        AndroidUtil.printMessage("mFileSizeHigh:" + mFileSizeHigh);
    }

    /**
     * fileTran must carry the file id and size of the attachment to fetch; the sender is the given
     * from.
     */
    public void initRec(long from, FileTranslation fileTran) {
        this.mSeqNum = 0;
        this.mFrom = from;
        this.mto = GlobalData.vchat_user_id;
        this.mId = fileTran.fileid;
        this.mFileSizeLow = fileTran.size;
        this.mFileSizeHigh = fileTran.size >> 32;
        this.userName = GlobalData.USERNAME;
        this.password = GlobalData.PASSWORD;
        this.mType = 1;
        this.mSourcetype = 14;
        // Downloads send an empty checksum, while the upload path fills in the file's MD5.
        this.mcheckSum = "";
    }

    @Override
    protected void setSubByte(SendMessageBuilder sb) throws IOException {
        // The field order and widths must match the proxy's parser. mSystemType is written here as
        // a short, while SMessageAttachLogin writes its system type as a long.
        sb.addNode(this.mVersion);
        sb.addNode(this.mFrom);
        sb.addNode(this.mto);
        sb.addNode(this.mId);
        sb.addNode(this.mFileSizeHigh);
        sb.addNode(this.mFileSizeLow);
        sb.addNode(this.mStartFileSizeHigh);
        sb.addNode(this.mStartFileSizeLow);
        sb.addNode(this.userName, GlobalConstant.USERNAMELENGTH);
        sb.addNode(this.password, GlobalConstant.PASSWORDLENGTH);
        sb.addNode(this.mcheckSum, GlobalConstant.CHECKSUM_LENGTH);
        sb.addNode(this.mType);
        sb.addNode(this.mSourcetype);
        sb.addNode(this.mSystemType);
    }

    @Override
    public String toString() {
        return "SMessageFileProxyConnect [mVersion=" + mVersion + ", mFrom=" + mFrom + ", mto=" + mto + ", mId=" + mId
                + ", mFileSizeHigh=" + mFileSizeHigh + ", mFileSizeLow=" + mFileSizeLow + ", mStartFileSizeHigh="
                + mStartFileSizeHigh + ", mStartFileSizeLow=" + mStartFileSizeLow + ", userName=" + userName
                + ", password=" + password + ", mcheckSum=" + mcheckSum + ", mType=" + mType + ", mSourcetype="
                + mSourcetype + ", mSystemType=" + mSystemType + "]";
    }

}
