/*
 * Represents the acknowledgement to an attachment receive. convertBytes fills the header and body
 * from a raw buffer, and setSubByte writes back only the three body fields. No constructor sets a
 * command, so mCmd comes from the parsed bytes.
 */
package com.ixvitro.bqpublic.server.data.attach;

import com.ixvitro.bqpublic.manager.thread.data.DataParser;
import com.ixvitro.bqpublic.manager.thread.data.Message;
import com.ixvitro.bqpublic.manager.thread.data.SendMessageBuilder;

import java.io.IOException;

public class SMessageAttachRecvAck extends Message {

    public long mState;
    public long mFileSize;
    public long mStartFileSize;

    @Override
    protected void setSubByte(SendMessageBuilder sb) throws IOException {
        sb.addNode(this.mState);
        sb.addNode(this.mFileSize);
        sb.addNode(this.mStartFileSize);
    }

    public void convertBytes(byte[] buf) {
        // The parser reads in sequence: first mlen and mCmd as shorts, then mSeqNum and
        // mSessionID, then the body in the same order setSubByte writes it.
        DataParser dp = new DataParser(buf);
        this.mlen = dp.parseShort();
        this.mCmd = dp.parseShort();
        this.mSeqNum = dp.parseLong();
        this.mSessionID = dp.parseLong();
        this.mState = dp.parseLong();
        this.mFileSize = dp.parseLong();
        this.mStartFileSize = dp.parseLong();
    }

    @Override
    public String toString() {
        return "SMessageAttachRecvAck [mState=" + mState + ", mFileSize=" + mFileSize + ", mStartFileSize="
                + mStartFileSize + ", mlen=" + mlen + ", mCmd=" + mCmd + ", mSeqNum="
                + mSeqNum + ", mSessionID=" + mSessionID + "]";
    }

}
