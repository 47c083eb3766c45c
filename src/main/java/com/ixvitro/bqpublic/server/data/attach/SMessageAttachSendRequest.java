/*
 * Builds the request to upload an attachment. The constructor sets command 20004, the sender,
 * receiver, file id, size and caller-supplied checksum, and starts the transfer offset at 0.
 * setSubByte writes the fields in declaration order.
 */
package com.ixvitro.bqpublic.server.data.attach;

import com.ixvitro.bqpublic.manager.thread.data.Message;
import com.ixvitro.bqpublic.manager.thread.data.SendMessageBuilder;

import java.io.IOException;

public class SMessageAttachSendRequest extends Message {

    public long mFrom;    //发送人的id
    public long mTo;      //接收人的id
    public long mId;      //文件的id
    public long mFileSize;//文件的大小
    public long mStartFileSize;//文件断点续传使用
    public String mCheckSum;
    public short mType;

    public SMessageAttachSendRequest(long from, long to, long id, long size, String md5sum, short srcType) {
        super(null);
        this.mFrom = from;
        this.mTo = to;
        this.mId = id;
        this.mFileSize = size;
        this.mCmd = 20004;
        // Every send request starts at offset 0. The field is public, so a caller can change it
        // before serializing.
        this.mStartFileSize = 0;
        this.mCheckSum = md5sum;
        this.mType = srcType;
    }

    @Override
    protected void setSubByte(SendMessageBuilder sb) throws IOException {
        sb.addNode(this.mFrom);
        sb.addNode(this.mTo);
        sb.addNode(this.mId);
        sb.addNode(this.mFileSize);
        sb.addNode(this.mStartFileSize);
        // The checksum goes into a field 34 wide and is followed by mType.
        sb.addNode(this.mCheckSum, 34);
        sb.addNode(this.mType);
    }

}
