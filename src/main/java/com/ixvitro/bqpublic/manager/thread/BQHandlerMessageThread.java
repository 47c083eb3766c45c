/*
 * Dispatches decoded "Qserver" commands to the manager that handles each one. isPacketCmd treats
 * every command outside CommandConstant.CMDS_SET as a packet command. handleSMessage covers the
 * offline-message end marker and the two offline-file commands, and handlePacketMessage covers
 * text, picture, offline, sync and read-state commands. Each returns false for a command it does
 * not recognise, and managers are created fresh per message.
 */
package com.ixvitro.bqpublic.manager.thread;

import com.ixvitro.bqpublic.common.CommandConstant;
import com.ixvitro.bqpublic.manager.GetOfflineMessageManager;
import com.ixvitro.bqpublic.manager.GetPicAudioManager;
import com.ixvitro.bqpublic.manager.chat.ChatMessageManager;
import com.ixvitro.bqpublic.manager.chat.ChatReadStateManager;
import com.ixvitro.bqpublic.manager.chat.MessageSyncManager;
import com.ixvitro.bqpublic.manager.offlinefile.OffLineFileManager;
import com.ixvitro.bqpublic.server.data.chat.OfflineRingTimeHelper;
import com.ixvitro.bqpublic.util.AndroidUtil;

public class BQHandlerMessageThread extends HandlerMessageThread
{

	public BQHandlerMessageThread(SendMessageList mSendMessageList) {
		super(mSendMessageList, "Qserver");
	}

	protected boolean isPacketCmd(short mCmd) {
		return (!CommandConstant.CMDS_SET.contains(mCmd));
	}

	protected boolean handleSMessage(short mCmd,byte[] dataEvent)throws Exception 
	{
		boolean isHandled = true;
		// The end marker tells MessageSyncManager that offline receiving is complete and closes
		// the offline ringing helper.
		if(mCmd==CommandConstant.CMDS_OFFLINE_MSG_END)
		{
			AndroidUtil.printMessage( "---离线消息结束---");
			logger.info(tipName+"offline msg receive end...");
			MessageSyncManager.notifyEndRecvMsg(true);
			OfflineRingTimeHelper.getInstance().end();
		}else if (mCmd == CommandConstant.CMDG_FILE_SENDOFFLINE) {
			OffLineFileManager offLineFileManager = new OffLineFileManager();
			// The two offline-file commands differ only in isCommonData: false here stores the
			// file as type "4", and true below stores it as "7".
			offLineFileManager.execute(dataEvent,(short)0,false,false);
		}else if(mCmd == CommandConstant.CMDG_FILE_SENDOFFLINE_MJIA_COMMON_FILE){//通用数据通道
			OffLineFileManager offLineFileManager = new OffLineFileManager();
			offLineFileManager.execute(dataEvent,(short)0,false,true);
		} else {
			isHandled = false;
		}
		return isHandled;
	}


	protected boolean handlePacketMessage(short mCmd, byte[] result) throws Exception {
		boolean isHandled = true;
		// Every packet command is logged at error level, including unhandled ones.
		logger.error("handlePacketMessage:"+mCmd);
		switch (mCmd)
        {
			case CommandConstant.CMDG_TEXT_SEND:
			case CommandConstant.CMDG_TEXT_SEND_NOPIC:{
				ChatMessageManager chatManager = new ChatMessageManager();
				chatManager.execute(result,(short)0,false);
			}
			break;
			case CommandConstant.CMDS_GET_PIC:
				// 获取图片音频
				GetPicAudioManager getPicManager = new GetPicAudioManager();
				getPicManager.execute(result);
				break;
			case CommandConstant.CMDS_TEXT_OFFLINE: {
				// 离线消息
				GetOfflineMessageManager offlineChatManager = new GetOfflineMessageManager();
				offlineChatManager.execute(result);
			}
			break;
			case CommandConstant.CMDG_TEXT_SEND_TO_VISITOR: {
				ChatMessageManager cmmapp = new ChatMessageManager();
				cmmapp.execute(result,(short)(0),false);
			}
			break;
			// Returns true without doing any work, so the command counts as handled.
			case CommandConstant.CMDS_MESSAGE_SYNC:
				// 已处理，无需操作
				break;
			case CommandConstant.CMDS_MESSAGE_SYNC_LIST: {
				// 各个端点请求消息状态
				MessageSyncManager msm = new MessageSyncManager();
				msm.executeSynbMsgSidList(result);
			}
			break;
			case CommandConstant.CMDS_MESSAGE_GET: {
				// 消息同步返回
				MessageSyncManager msManager = new MessageSyncManager();
				msManager.executeSynbChatMessage(result);
			}
			break;
			case 215:{//设置已读回复
				ChatReadStateManager crsm = new ChatReadStateManager();
				crsm.executeSet(result);
			}break;
			case CommandConstant.CMDS_MESSAGE_READ_STATE_SYNC:{//同步已读回复
				ChatReadStateManager crsmg = new ChatReadStateManager();
				crsmg.executeSync(result);
			}break;
			// Unknown commands report false to the caller.
			default:
				isHandled = false;
		}
		return isHandled;
	}
}
