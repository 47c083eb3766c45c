/*
 * Carries a file notice in both directions. The four-argument constructor prepares an outgoing
 * notice with command 289 and the current visitor as sender, and setSubByte writes it.
 * convertFromByte decodes an incoming notice, including the receiver sid and the update time.
 * convertToFileProxyConnect copies sender, receiver, file id and size into an
 * SMessageFileProxyConnect so the transfer can be opened on the proxy connection.
 */
package com.ixvitro.bqpublic.server.data.attach;

import com.ixvitro.bqpublic.common.GlobalConstant;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.manager.thread.data.DataParser;
import com.ixvitro.bqpublic.manager.thread.data.Message;
import com.ixvitro.bqpublic.manager.thread.data.SendMessageBuilder;
import com.ixvitro.bqpublic.util.AndroidUtil;

import java.io.IOException;

/**
 * <p>Description:文件报文</p>
 */

public class SMessageFile extends Message {
    public long mFrom;					//发送方id
    public long mTo;					//接受方id
    public long mFileId;				//文件id
    public long mFileSizeHigh;
    public long mFileSizeLow;		//文件大小
    public String fileName = "";		//文件名称
    public long recvSid;				//接受方的最高位id
    public long mRecvSidHigh;				//接受方的最高位id（高位部分）
    public long mRecvSidLow;				//接受方的最高位id（低位部分）
    public long updateTime;				//更新的时间

    /**
     * Leaves every field at its default until convertFromByte fills it.
     */
    public SMessageFile() {

    }

    /**
     * @param fileSize
     * @param fileName
     * @param to
     * @param id
     */
    public SMessageFile(long fileSize,
                        String fileName, long to, long id) {
        this.mCmd = 289;
        this.mFrom = GlobalData.getVisitorId();
        this.mTo = to;
        this.mFileId = id;
        this.mFileSizeLow = fileSize;
        // mFileSizeLow keeps the whole size and mFileSizeHigh its upper 32 bits. For example,
        // 5,000,000,000 gives high 1 and low 5,000,000,000, while sizes under 4 GiB give high 0.
        this.mFileSizeHigh = mFileSizeLow >> 32;
        this.fileName = fileName;
    }

    /**
     * 讲序列化的报文结构写入到流当中
     *
     * @param sb
     * @throws IOException
     */
    @Override
    protected void setSubByte(SendMessageBuilder sb) throws IOException {
        sb.addNode(this.mFrom);
        sb.addNode(this.mTo);
        sb.addNode(this.mFileId);
        sb.addNode(this.mFileSizeHigh);
        sb.addNode(this.mFileSizeLow);
        sb.addNode(this.fileName, GlobalConstant.OFFLINE_SEND_FILENAME_LENGTH);
    }

    /**
     * 从发送回来的数组中读取内容
     *
     * @param data
     */
    public void convertFromByte(byte[] data) {
        // The same parser goes to the superclass first and then to this override, so the body is
        // read from where the superclass stops.
        DataParser dp = new DataParser(data);
        super.convertFromByte(dp);
        this.convertFromByte(dp);
    }

    @Override
    public void convertFromByte(DataParser dp) {
        //读取最大的sid
        this.mRecvSidHigh = dp.parseLong();
        this.mRecvSidLow = dp.parseLong();
        // & binds before |, so this works out to (high << 32) | low: high 1 and low 5 give
        // 4294967301. low is ORed in whole, not cut to 32 bits.
        this.recvSid = (this.mRecvSidHigh << 32) & 0xFFFFFFFF00000000L |
                this.mRecvSidLow & 0xFFFFFFFFFFFFFFFFL;
        // Scaled by 1000, so a parsed 1500 becomes 1500000.
        this.updateTime = dp.parseLong() * 1000;
        this.mFrom = dp.parseLong();
        this.mTo = dp.parseLong();
        this.mFileId = dp.parseLong();
        this.mFileSizeHigh = dp.parseLong();
        this.mFileSizeLow = dp.parseLong();
        this.fileName = dp.parseString(GlobalConstant.OFFLINE_SEND_FILENAME_LENGTH);
        // Cuts at the first NUL only when it lies past position 0. A name with no NUL, or one that
        // starts with NUL, is kept as read.
        int index = this.fileName.indexOf("\0");
        if (index > 0) {
            this.fileName = this.fileName.substring(0, index);
        }
        AndroidUtil.printMessage(this.toString());
    }

    /**
     * 构建数据代理服务端
     *
     * @return
     */
    public SMessageFileProxyConnect convertToFileProxyConnect(short cmd) {
        SMessageFileProxyConnect proxyConnect = new SMessageFileProxyConnect(cmd);
        proxyConnect.mFileSizeHigh = this.mFileSizeHigh;
        proxyConnect.mFileSizeLow = this.mFileSizeLow;
        proxyConnect.mFrom = this.mFrom;
        proxyConnect.mId = this.mFileId;
        proxyConnect.setmSeqNum(GlobalData.getOfflineServerSeqNum());
        proxyConnect.mto = this.mTo;
        // This overwrites the command given to the constructor, so the returned message carries
        // 0x1D whatever cmd was. The start offsets are not copied and stay 0.
        proxyConnect.setmCmd((short) 0x1D);
        return proxyConnect;
    }

    @Override
    public String toString() {
        return "SMessageFile [mFrom=" + mFrom + ", mTo=" + mTo + ", mFileId=" + mFileId + ", mFileSizeHigh="
                + mFileSizeHigh + ", mFileSizeLow=" + mFileSizeLow + ", fileName=" + fileName + ", mlen=" + mlen
                + ", mCmd=" + mCmd + ", mSeqNum=" + mSeqNum + ", mSessionID=" + mSessionID + "]";
    }
}
