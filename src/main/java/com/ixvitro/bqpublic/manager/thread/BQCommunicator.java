/*
 * Server-specific Communicator that supplies the command codes for heartbeat, login, logout, the
 * upper command bound and the empty command. It also defines how the link is torn down and
 * re-established.
 */
package com.ixvitro.bqpublic.manager.thread;

import com.ixvitro.bqpublic.attach.AttachRecvManage;
import com.ixvitro.bqpublic.broadcast.AlarmReceiver;
import com.ixvitro.bqpublic.common.CommandConstant;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.manager.login.ReLoginThread;
import com.ixvitro.bqpublic.manager.offlinefile.OffLineFileManage;

import java.io.IOException;

public class BQCommunicator extends Communicator{

	/**
	 * Resets the sequence to 1, closes the socket, flags SendMessageList for relogin, shuts down
	 * both file-transfer pools and stops the alarm. An IOException from the attachment shutdown
	 * skips the offline-file shutdown, but the alarm is still stopped.
	 */
	public void disConnect() {
		resetSeq();
		close();
		SendMessageList.isReLogin = true;
		try {
			AttachRecvManage.getAttachInstance().shutDown();
			OffLineFileManage.getOffLineFileManageInstance().shutDown();
		} catch (IOException e) {
			e.printStackTrace();
		}
		AlarmReceiver.stopAlarm(GlobalData.applicationContext);// 网络断开重连成功后再启动
	}
	
	public void relogin() {
		GlobalData.IS_ACCOUNT_ONLINE = 2;// 就是进入离线状态，但可以进入软件
		// Marks the link down before SendMessageList disconnects and the relogin thread starts.
		setConnected(false);
		SendMessageList.getBQInstance().disConnect();
		ReLoginThread.startThread();
	}
	
	public short getHeartCmd() {
		return CommandConstant.CMDG_HEARTBEAT;
	}
	
	public short getLoginCmd() {
		return CommandConstant.CMDS_LOGIN;
	}
	
	public short getLogoutCmd() {
		return CommandConstant.CMDG_LOGOUT;
	}

	public short getMaxCmd() {
		return CommandConstant.CMDS_MAX;
	}

	public short getNoneCmd() {
		return 0;
	}
	

}
