/*
 * Builds a request with command 0x4c whose body is the filename's length followed by the filename,
 * both including an appended NUL terminator.
 */
package com.ixvitro.bqpublic.server.data.chat;

import com.ixvitro.bqpublic.manager.thread.data.Message;
import com.ixvitro.bqpublic.manager.thread.data.SendMessageBuilder;

import java.io.IOException;

public class GetPicAudioMessage extends Message {
	String filename;
	
	public GetPicAudioMessage(String filename) {
		// Because '\0' is added here, the length written in setSubByte counts it; for example,
		// "a.jpg" gives 6.
		this.filename=filename + '\0';
		this.mCmd = (byte) 0x4c;
	}

	@Override
	protected void setSubByte(SendMessageBuilder sb) throws IOException {
		sb.addNode(filename.length());
		sb.addNode(filename);
	}
}
