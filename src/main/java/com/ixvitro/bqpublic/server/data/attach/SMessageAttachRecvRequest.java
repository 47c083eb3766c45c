/*
 * Builds the request to fetch an attachment. The constructor sets command 20002 together with the
 * sender id, file id, resume offset and source type. setSubByte writes these fields in a fixed
 * order.
 */
package com.ixvitro.bqpublic.server.data.attach;

import com.ixvitro.bqpublic.common.GlobalConstant;
import com.ixvitro.bqpublic.manager.thread.data.Message;
import com.ixvitro.bqpublic.manager.thread.data.SendMessageBuilder;

import java.io.IOException;

public class SMessageAttachRecvRequest extends Message {

    public long mFrom;
    public long mId;
    public long mStartFileSize;//文件断点续传使用
    public String mCheckSum;

    public short mType;

    public SMessageAttachRecvRequest(long from, long id, long startFileSize, short srcType) {
        super(null);
        this.mCmd = 20002;
        this.mFrom = from;
        this.mId = id;
        // A non-zero startFileSize asks for the file from that offset onward; 0 requests it from
        // the start.
        this.mStartFileSize = startFileSize;
        // A fixed literal is sent as the checksum; no digest is computed for a receive request.
        this.mCheckSum = "012345678901234567890123456789012";
        this.mType = srcType;
    }

    @Override
    protected void setSubByte(SendMessageBuilder sb) throws IOException {
        sb.addNode(this.mFrom);
        sb.addNode(this.mId);
        sb.addNode(this.mStartFileSize);
        // Written in a field of GlobalConstant.CHECKSUM_LENGTH, between the offset and the type.
        sb.addNode(this.mCheckSum, GlobalConstant.CHECKSUM_LENGTH);
        sb.addNode(this.mType);

    }

    @Override
    public String toString() {
        return "SMessageAttachRecvRequest [mFrom=" + mFrom + ", mId=" + mId + ", mStartFileSize=" + mStartFileSize
                + ", mCheckSum=" + mCheckSum + ", mType=" + mType + "]";
    }

}
