/*
 * Base for outgoing packets. A subclass serializes its body in getBytes(), and getPacketMessages()
 * cuts that body into PacketMessage fragments. Each fragment is tagged with mCmd and with begin,
 * more or end flags. The callback is only stored here, for whatever sends the packet to read.
 */
package com.ixvitro.bqpublic.manager.thread.data;

import com.ixvitro.bqpublic.callback.IMessageCallBack;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.ByteDataUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class SendPacket {
	/**
	 * Command code copied into every PacketMessage built from this packet.
	 */
	public short mCmd = 0x0000;		
	
	protected IMessageCallBack mCallback;  
	
	public short getmCmd() {
		return mCmd;
	}

	public void setmCmd(short mCmd) {
		this.mCmd = mCmd;
	}
	
	public IMessageCallBack getmCallback() {
		return mCallback;
	}

	public void setmCallback(IMessageCallBack mCallback) {
		this.mCallback = mCallback;
	}

	/**
	 * @return the serialized packet body
	 * @throws IOException
	 */
	public abstract byte[] getBytes() throws IOException;
	
	/**
	 * Splits the packet body into packet messages of at most 1400 bytes each.
	 * @return
	 * @throws IOException
	 */
	public List<PacketMessage> getPacketMessages() throws IOException {
		List<PacketMessage> pMessages = new ArrayList<PacketMessage>();
		byte[] buffers = getBytes();
		int datasize = buffers.length;
		if (datasize > 1400) {
			int div = datasize / 1400;
			int mod = datasize % 1400;
			// The fragment count rounds up. For 3000 bytes, div is 2 and mod is 200, so there are
			// three fragments of 1400, 1400 and 200 bytes. For 2800 bytes, mod is 0, so there are
			// exactly two full fragments.
			int num = div + (mod == 0 ? 0 : 1);
			int i;
			for (i = 0; i < num; i++) {
				int length = 1400;
				if (mod != 0 && i == num-1) {
					length = datasize % 1400;
				}
				byte[] b = new byte[length];
				System.arraycopy(buffers, i * 1400, b, 0, length);
				
				short mType = ByteDataUtil.MESSAGEPACKET_TYPE_MORE;

				// The first fragment is flagged BEGIN|MORE, middle fragments MORE alone, and the
				// last one END alone.
				if (i == 0) {
					mType = (short)( ByteDataUtil.MESSAGEPACKET_TYPE_BEGIN | ByteDataUtil.MESSAGEPACKET_TYPE_MORE);
				}
				else if (i == num-1) {
					mType = ByteDataUtil.MESSAGEPACKET_TYPE_END;
				}
				PacketMessage pm = new PacketMessage(b, mType, mCmd);
				pMessages.add(pm);
			}
		}
		else {
			// A body of 1400 bytes or less, including an empty one, is sent as a single message
			// flagged both BEGIN and END.
			short mType = (short)(ByteDataUtil.MESSAGEPACKET_TYPE_BEGIN | ByteDataUtil.MESSAGEPACKET_TYPE_END);
			AndroidUtil.printMessage("send...packetmessage...mtype:" + mType + " mCmd:" + mCmd);
			PacketMessage pm = new PacketMessage(buffers, mType, mCmd);
			pMessages.add(pm);
		}
		return pMessages;
	}
}
