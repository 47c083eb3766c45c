/*
 * Sends location data under command 0xfc. Every value is read from GlobalData when getBytes runs:
 * the transaction ID, visitor ID, IP, then longitude, latitude, detail location, province and
 * city, each as a byte length followed by its bytes. Nothing is captured at construction, so the
 * packet reflects GlobalData at serialization time.
 */
package com.ixvitro.bqpublic.server.data.chat;

import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.manager.thread.data.SendByteBulider;
import com.ixvitro.bqpublic.manager.thread.data.TransSendPacket;

import java.io.IOException;

/**
 * 发送地理位置信息
 * 
 */
public class SendLocationChatMessage extends TransSendPacket {
	public SendLocationChatMessage() {
		this.mCmd = 0xfc;
	}

	@Override
	public byte[] getBytes() throws IOException {
		SendByteBulider sb = new SendByteBulider();
		sb.addNode(transId);
		// 用户id
		sb.addNode(GlobalData.getVisitorId());
		// 用户外网ip
		sb.addNode(GlobalData.getIp());
		// 经度
		sb.addNode(GlobalData.longitude.getBytes().length);
		sb.addNode(GlobalData.longitude.getBytes());
		// 纬度
		sb.addNode(GlobalData.latitude.getBytes().length);
		sb.addNode(GlobalData.latitude.getBytes());
		// 详细位置
		sb.addNode(GlobalData.detailLocation.getBytes().length);
		sb.addNode(GlobalData.detailLocation.getBytes());
		// 省份
		sb.addNode(GlobalData.province.getBytes().length);
		sb.addNode(GlobalData.province.getBytes());
		// 城市
		sb.addNode(GlobalData.city.getBytes().length);
		sb.addNode(GlobalData.city.getBytes());

		return sb.getBytes();
	}
}
