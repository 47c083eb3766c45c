/*
 * Loads chat records page by page from ChatDB and works out page counts. It keeps the last loaded
 * page so that lookups by chat id and file updates can find entries. Registered with
 * AttachRecvManage as an IFileUpdater between registerINotice and removeINotice, it turns transfer
 * progress and finished-file callbacks into handler messages (RECORD_UPDATE_PROGRESS,
 * RECORD_UPDATE_FILE_VIEW), which the handler's thread then processes.
 */
package com.ixvitro.bqpublic.activity.chatrecord;

import android.os.Handler;
import android.os.Message;

import com.ixvitro.bqpublic.activity.ChatRecordListActivity;
import com.ixvitro.bqpublic.attach.AttachRecvManage;
import com.ixvitro.bqpublic.common.GlobalConstant;
import com.ixvitro.bqpublic.database.ChatDB;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.entity.SingleChat;
import com.ixvitro.bqpublic.server.data.attach.IFileUpdater;

import java.util.Iterator;
import java.util.List;

public class ChatRecordModel implements IFileUpdater
{


	private ChatRecordListActivity context;
	private Handler handler;
	
	private ChatDB chatDB;
	private List<Chat> chatRecordList;

	public int perPageNum = 20;



	public ChatRecordModel(ChatRecordListActivity context, Handler handler)
	{
		this.context = context;
		this.handler = handler;
		chatDB = new ChatDB();
	}

	public void registerINotice()
	{
		AttachRecvManage.getAttachInstance().registerINotice(this);
	}

	public void removeINotice()
	{
		AttachRecvManage.getAttachInstance().removeINotice(this);
	}

	/**
	 * Relies on getSingleChatList having loaded the list first; it searches only the currently
	 * loaded page and returns null when no id matches.
	 */
	public Chat getSingleChatById(long scId)
	{
		synchronized (chatRecordList)
		{
			Iterator<Chat> iterator = chatRecordList.iterator();
			while (iterator.hasNext())
			{
				Chat chat = iterator.next();
				if (chat.id == scId)
				{
					return chat;
				}
			}
		}

		return null;
	}

	public int getTotalRecord()
	{
		return chatDB.getSingleChatNumByBasechat();
	}

	/**
	 * Rounds up to whole pages: 45 records at 20 per page gives 45/20 = 2, and 40 < 45 makes it 3;
	 * 40 records gives exactly 2, and 0 gives 0.
	 */
	public int getTotalPage(int totalRecord)
	{
		int totalPage = totalRecord / perPageNum;
		if (perPageNum * totalPage < totalRecord)
		{
			totalPage++;
		}
		return totalPage;
	}

	/**
	 * Converts the record count that the database reports for this id into a page number with the
	 * same round-up, so 21 gives page 2.
	 */
	public int getCurrPageById(int currentPosId)
	{
		int currrecord = chatDB.getcurrNumByIdAndKey(currentPosId);
		int currpage = currrecord / perPageNum;
		if (perPageNum * currpage < currrecord)
		{
			currpage++;
		}
		return currpage;
	}

	/**
	 * The returned list also replaces the cached list that getSingleChatById and updateFileView
	 * search.
	 */
	public List<Chat> getSingleChatList(int passNum)
	{
		this.chatRecordList = chatDB.findSingleChatByBasechat(passNum, perPageNum);
		return chatRecordList;
	}


	@Override
	public void updateProgress(long ftId, int rate, int type, boolean isSend ,boolean isSmalPic) {
		//只有发送的大图或者所有图片的进度刷新才回传
		if (((type!=1)||(type!=6))&&isSmalPic||isSend){
		Message msg = handler.obtainMessage();
		msg.what = GlobalConstant.RECORD_UPDATE_PROGRESS;
		msg.obj = ftId;
		msg.arg1 = rate;
		msg.sendToTarget();
		}
	}

	@Override
	public void updateFileView(FileTranslation ft)
	{
		// Swaps the new FileTranslation into the first cached chat with the same file id; the
		// message is posted even when nothing matches or no page is loaded.
		if (chatRecordList!=null)
		{
			for (Chat chat : chatRecordList)
			{
				SingleChat sc = chat.singleChat;
				if (sc != null)
				{
					if (sc.fileTrans != null)
					{
						if (ft.id == sc.fileTrans.id)
						{
							sc.fileTrans = ft;
							break;
						}
					}
				}
			}
		}

		Message msg = handler.obtainMessage();
		msg.what = GlobalConstant.RECORD_UPDATE_FILE_VIEW;
		msg.obj = ft;
		handler.sendMessage(msg);
	}

}
