/*
 * Holds the answer to an attachment send request. convertBytes reads the header, then the state
 * and start offset, and setSubByte writes only those two body fields.
 */
package com.ixvitro.bqpublic.server.data.attach;

import com.ixvitro.bqpublic.manager.thread.data.DataParser;
import com.ixvitro.bqpublic.manager.thread.data.Message;
import com.ixvitro.bqpublic.manager.thread.data.SendMessageBuilder;

import java.io.IOException;

public class SMessageAttachSendAck extends Message {

    public long mState;
    public long mStartFileSize;

    @Override
    protected void setSubByte(SendMessageBuilder sb) throws IOException {
        sb.addNode(this.mState);
        sb.addNode(this.mStartFileSize);
    }

    public void convertBytes(byte[] buf) {
        // The four header fields come first in the buffer, so mState is read only after
        // mSessionID; any change to the header layout shifts every later field.
        DataParser dp = new DataParser(buf);
        this.mlen = dp.parseShort();
        this.mCmd = dp.parseShort();
        this.mSeqNum = dp.parseLong();
        this.mSessionID = dp.parseLong();
        this.mState = dp.parseLong();
        this.mStartFileSize = dp.parseLong();
    }

    @Override
    public String toString() {
        return "SMessageAttachSendAck [mState=" + mState + ", mStartFileSize=" + mStartFileSize + ", mlen=" + mlen
                + ", mCmd=" + mCmd + ", mSeqNum=" + mSeqNum + ", mSessionID=" + mSessionID + "]";
    }

}
