/*
 * SendPacket that carries a transaction id set to its creation time in whole seconds.
 */
package com.ixvitro.bqpublic.manager.thread.data;

public abstract class TransSendPacket extends SendPacket {
	public long transId = System.currentTimeMillis() / 1000;
}
