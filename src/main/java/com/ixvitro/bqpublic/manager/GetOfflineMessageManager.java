/*
 * Asks the server for offline messages by queuing a command with code 0x13, then parses the reply
 * in execute. After the packet header it reads a type and a time, and only type 0x29 is handed on
 * to OffLineFileManager for processing.
 */
package com.ixvitro.bqpublic.manager;

import com.ixvitro.bqpublic.manager.offlinefile.OffLineFileManager;
import com.ixvitro.bqpublic.manager.thread.SendMessageList;
import com.ixvitro.bqpublic.manager.thread.data.DataParser;
import com.ixvitro.bqpublic.manager.thread.data.SMessageCmd;
import com.ixvitro.bqpublic.manager.thread.data.SMessagePacket;

import java.io.IOException;

public class GetOfflineMessageManager {
	private SMessagePacket smp;
	private DataParser dp;
	
	public void sendRequest() throws IOException{
		SendMessageList.getBQInstance().putMessage(new SMessageCmd((short)0x13));
	}
	
	public void execute(byte[] msgbuf){
		dp = new DataParser(msgbuf);
		smp = new SMessagePacket();
		smp.fromBytes(dp);
		// The order of reads matters: the header first, then the type, then the time, because each
		// parse advances dp's offset.
		long packetType = dp.parseLong();
		// The raw value is multiplied by 1000, so 5 becomes 5000; the product is passed as the
		// time argument to executeLogic.
		long time = dp.parseLong() * 1000L;
		if (packetType==0x4a)
		{
			// not handled here
		}
		else if (packetType==0x11)
		{
			// not handled here
		}
		else if (packetType==0x29){
			OffLineFileManager offLineFileManager = new OffLineFileManager();
			offLineFileManager.executeLogic(dp, (short)0, true, 0, time,false,false);
		}
	}
}
