/*
 * Message variant whose payload begins with a transaction id, taken as the creation time in
 * seconds, before the fields that setTransSubByte adds.
 */
package com.ixvitro.bqpublic.manager.thread.data;

import java.io.IOException;

public abstract class TransMessage extends Message 
{
	public long transId = System.currentTimeMillis() / 1000;

	@Override
	protected void setSubByte(SendMessageBuilder sb) throws IOException {
		sb.addNode(transId);
		setTransSubByte(sb);
	}

	protected abstract void setTransSubByte(SendMessageBuilder sb) throws IOException;
}
