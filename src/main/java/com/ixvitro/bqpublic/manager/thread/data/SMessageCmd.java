/*
 * Message with a command and an optional sequence but no body, so getByte yields only the 12-byte
 * header.
 */
package com.ixvitro.bqpublic.manager.thread.data;

import java.io.IOException;

public class SMessageCmd extends Message{

    public SMessageCmd(short cmd)
    {
        mCmd = cmd;
    }

    public SMessageCmd(short cmd,long seq)
    {
        mCmd = cmd;
        this.mSeqNum = seq;
    }
    
    
    @Override
    protected void setSubByte(SendMessageBuilder sb) throws IOException{
    }
    
}
