/*
 * Stores chat messages and queues outgoing ones for delivery. Outgoing requests are saved through
 * saveMessage and then, when the inherited sendsuccess flag is set, put on the SendMessageList
 * queue. Incoming packets go from execute to executeLogic. executeLogic reads a length-prefixed
 * body from a DataParser, builds a BaseChatMessage, and passes it to saveMessage and then
 * ringAfterSaveMessage. saveMessage acts only on message type 1: it writes Chat rows and
 * SingleChat rows, splitting received content on inline markers through transToSingleChats, starts
 * attachment downloads where allowed, and notifies ChatModel.iMsgNotice. execute replaces the
 * inherited dp and smp fields on every call.
 */
package com.ixvitro.bqpublic.manager.chat;

import com.ixvitro.bqpublic.activity.chat.ChatModel;
import com.ixvitro.bqpublic.activity.main.VKFChatManager;
import com.ixvitro.bqpublic.attach.AttachRecvManage;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.data.SystemSetting;
import com.ixvitro.bqpublic.database.ChatDB;
import com.ixvitro.bqpublic.database.SingleChatDB;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.entity.SingleChat;
import com.ixvitro.bqpublic.manager.thread.SendMessageList;
import com.ixvitro.bqpublic.manager.thread.data.DataParser;
import com.ixvitro.bqpublic.manager.thread.data.SMessagePacket;
import com.ixvitro.bqpublic.media.ZzyPlayer;
import com.ixvitro.bqpublic.qs.data.BaseChatMessage;
import com.ixvitro.bqpublic.server.data.chat.OfflineRingTimeHelper;
import com.ixvitro.bqpublic.server.data.chat.SendChatMessage;
import com.ixvitro.bqpublic.server.data.chat.SendInputingChatMessage;
import com.ixvitro.bqpublic.server.data.chat.SendLocationChatMessage;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息
 * 
 */
public class ChatMessageManager extends MessageManager
{
    /**
     * 发送聊天消息请求
     * 
     * @param scm
     * @throws IOException
     */
    @Override
    public Chat sendRequest(SendChatMessage scm) throws IOException
    {
        // The message is saved before its receiver list is rewritten, so the stored rows are built
        // from the message as the caller passed it.
        Chat bc = this.saveMessage(scm.getChatMessage(), true);
        BaseChatMessage bcm = scm.getChatMessage();
        // The receiver string is recomputed from the current receivers and the sender id, and
        // written back into the same message object, so the queued scm carries the new list.
        String recvStr = StringUtil.deletePersonStr(bcm.getRecvIds(), bcm.getSendPersonId());
        bcm.setRecvIds(recvStr);
        // When sendsuccess is false, nothing is queued and the message is only marked as not sent.
        // The saved Chat is returned in both cases.
        if (sendsuccess)
        {
            SendMessageList.getBQInstance().putMessage(scm);
        }
        else
        {
            scm.getChatMessage().setSendflag(false);
        }
        return bc;
    }

    /**
     * 发送“正在输入”聊天消息请求
     * 
     * @param scm
     * @throws IOException
     */
    public void sendInputingRequest(SendInputingChatMessage scm) throws IOException
    {
        // Typing notices are queued as they are, with nothing stored locally.
        SendMessageList.getBQInstance().putMessage(scm);
    }
    
    /**
     * 发送“位置”聊天消息请求
     * @param scm
     * @throws IOException
     */
    public void sendLocationRequest(SendLocationChatMessage scm) throws IOException
    {
        SendMessageList.getBQInstance().putMessage(scm);
    }

    /**
     * 发送提示消息请求
     * 
     * @param scm
     * @throws IOException
     */
    public Chat sendTipRequest(SendChatMessage scm) throws IOException
    {
        // Same save and receiver rewrite as sendRequest, but the message is never queued, so a tip
        // exists only in local storage.
        Chat bc = this.saveMessage(scm.getChatMessage(), true);
        BaseChatMessage bcm = scm.getChatMessage();
        String recvStr = StringUtil.deletePersonStr(bcm.getRecvIds(), bcm.getSendPersonId());
        bcm.setRecvIds(recvStr);
        return bc;
    }

    @Override
    public void execute(byte[] bytes, short chattype, boolean isOffline)
    {
        // smp.fromBytes consumes the packet header first, leaving the parser at the message body.
        dp = new DataParser(bytes);
        smp = new SMessagePacket();
        smp.fromBytes(dp);
        AndroidUtil.printMessage("命令总长度:" + dp.getData().length);
        long rev = dp.parseLongLong();
        // The wire time is multiplied by 1000, so a value of 12 becomes 12000.
        long sendTime = dp.parseLong() * 1000;
        // Until MessageSyncManager.hasReceived is set, filterRecvSid is lowered to the smallest
        // rev sid seen. For example, a filter of 500 and a rev of 420 gives 420, while a rev of
        // 600 leaves it at 500.
        if(!MessageSyncManager.hasReceived)
        {
            if(MessageSyncManager.filterRecvSid > rev)
            {
                MessageSyncManager.filterRecvSid = rev;
            }
        }
        // Live packets pass send_sid 0 and isRead false.
        this.executeLogic(dp, chattype, isOffline, 0, rev, sendTime, false);
    }

    @Override
    public Chat executeLogic(DataParser dp, short chattype, boolean isOffline, long send_sid, long rev_sid,
            long sendTime, boolean isRead)
    {
        logger.info("isOffline:" + isOffline + " send_sid:" + send_sid + " rev_sid:" + rev_sid + " sendTime:" + sendTime
                + " isRead:" + isRead);
        // The body is read in this fixed order: message type, sender, receiver count and ids,
        // auto-reply flag, style length and bytes, content length and text, then attachment count
        // and entries. Each read moves the parser forward, so the order must match the sender's.
        short msgType = (short) dp.parseLong(); // 消息类型(普通聊天、管理员信息、提示信息等)
        int sendId = (int) dp.parseLong(); // 发送者ID
        // The offline ring fires as soon as the sender is read, before any length check, so it
        // still happens when parsing later aborts.
        if (isOffline)
        {
            OfflineRingTimeHelper.getInstance().ring();
        }
        int recvCount = (int) dp.parseLong(); // 接收者ID数组
        // Each count is checked before it drives a loop or a read. A failed check returns null and
        // nothing is saved.
        if (!isValidLength(dp, recvCount))
        {
            return null;
        }
        int createId = 0;
        int chatId = 0;
        String recvIds = "";
        AndroidUtil.printMessage("recvCount:" + recvCount);
        StringBuilder revIdsBuilder = new StringBuilder("");
        int i = 0;
        // The ids are joined with a trailing comma, which is cut off afterwards. Ids 7 and 9 give
        // "7,9". With zero receivers recvIds stays "".
        for (i = 0; i < recvCount; i++)
        {
            revIdsBuilder.append(dp.parseLong()).append(",");
        }
        if(recvCount > 0)
        {
            recvIds = revIdsBuilder.toString().substring(0,revIdsBuilder.length()-1);
        }
        String syschatTheme = "";
        boolean isPcSend = false;
        boolean antoReply;
        // Any non-zero value on the wire sets auto-reply.
        if (dp.parseLong() == 0)
        {
            antoReply = false;
        }
        else
        {
            antoReply = true;
        }
        int styleLen = (int) dp.parseLong();
        if (!isValidLength(dp, styleLen))
        {
            return null;
        }
        byte[] style = dp.parseByte(styleLen);
        // For type-1 messages with a non-empty style, the first style byte overrides the wire
        // flag: 1 means auto-reply, and any other value means not.
        if (styleLen > 0 && msgType == 1)
        {
            if (style[0] == 1)
            {
                antoReply = true;
            }
            else
            {
                antoReply = false;
            }
            // An auto-reply whose sender is the local visitor id is dropped, and the method
            // returns null.
            if (antoReply && sendId == GlobalData.getVisitorId())
            {
                return null;
            }
        }
        AndroidUtil.printMessage("antoReply:" + antoReply);
        int contentLen = (int) dp.parseLong();
        if (!isValidLength(dp, contentLen))
        {
            return null;
        }
        String content = dp.parseString(contentLen);
        AndroidUtil.printMessage("content:" + content);
        List<FileTranslation> fileTrans = new ArrayList<FileTranslation>();
        int attachCount = (int) dp.parseLong();
        if (!isValidLength(dp, attachCount))
        {
            return null;
        }
        for (i = 0; i < attachCount; i++)
        {
            // The first field of each attachment entry is read only to move past it.
            dp.parseLong();
            long attachId = dp.parseLong(); // 附件ID
            // This length is not range-checked; it is only stored as the file size.
            int attachContentLen = (int) dp.parseLong();
            int attachNameLen = (int) dp.parseLong();
            AndroidUtil.printMessage("attachNameLen:" + attachNameLen);
            if (!isValidLength(dp, attachNameLen))
            {
                return null;
            }
            String attachName = dp.parseString(attachNameLen);
            FileTranslation ft = new FileTranslation();
            AndroidUtil.printMessage("attachName:" + attachName);
            ft.name = attachName;
            ft.fileid = attachId; 
            // The type comes from markers in the whole message content, not from the attachment,
            // so every attachment in one message gets the same type. Content containing
            // "[\INSAUDIOID:" gives "2".
            ft.type = getAttachType(content)+"";
            ft.filePath = "";
            ft.size = attachContentLen;
            ft.chatId = 0;
            ft.isread = false;
            fileTrans.add(ft);
        }

        // A message whose sender is the local visitor id is treated as sent from the PC side. For
        // other messages the sender is appended to recvIds, so "7,9" with sender 12 becomes
        // "7,9,12", and an empty list becomes ",12".
        if (sendId == GlobalData.getVisitorId())
        {
            isPcSend = true;
        }
        if (!isPcSend)
        {
            recvIds = recvIds + "," + sendId;
        }
        // recvCount is the wire count and does not include the sender appended above. createId,
        // chatId and the theme stay at 0 and "".
        BaseChatMessage chatMessage = new BaseChatMessage(chattype, msgType, sendId,
                recvIds, recvCount, content, fileTrans, sendTime, antoReply, createId, chatId,
                syschatTheme, rev_sid, send_sid);
        chatMessage.setRead(isRead);
        chatMessage.setPCSend(isPcSend);
        chatMessage.setOffline(isOffline);
        // isPcSend is passed as isSend. saveMessage still sends PC-side messages down its
        // splitting branch, because that branch also checks isPCSend.
        Chat baseChat = saveMessage(chatMessage, isPcSend);
        this.ringAfterSaveMessage(chatMessage, baseChat, isPcSend, isRead, isOffline);
        return baseChat;
    }

    /**
     * 保存消息
     * 
     * @param chatMessage
     *            聊天消息
     * @param isSend
     *            true:发送，false:接收
     */
    @Override
    public Chat saveMessage(BaseChatMessage chatMessage, boolean isSend)
    {
        short msgType = (short) chatMessage.getMsgType();
        // Chat rows are stored with 1 for outgoing and 0 for incoming.
        short chatType = (short) (isSend ? 1 : 0);
        String content = chatMessage.getContent();
        List<FileTranslation> fileTrans = chatMessage.getFileTrans();
        SingleChatDB sdb = new SingleChatDB();
        List<SingleChat> results = new ArrayList<SingleChat>();
        Chat chat = null;
        short singlechattype = 0;
        List<Chat> chats = new ArrayList<Chat>();
        ChatDB chatDB = new ChatDB();
        // Only message type 1 is stored. Any other type writes nothing and returns null.
        switch (msgType)// 根据不同的聊天子类型，做不同的处理
        {
        case 1:
            // This branch is reached only for local sends not flagged as PC-sent, that is, calls
            // from sendRequest or sendTipRequest. It writes exactly one Chat row and one
            // SingleChat row for the whole content.
            if (isSend && !chatMessage.isPCSend())
            {
                Chat updateBc = chatDB.insertChat(chatType, 6, chatMessage.getSendTime());
                // This returns 0 when the message has no attachments, even if the content contains
                // a marker.
                singlechattype = getRecvMessageAttachType(chatMessage);
                SingleChat sc = initSingleChat(singlechattype, content, chatMessage.getSendTime(), isSend,
                        chatMessage.getSendPersonId());
                sc.baseChatId = updateBc.id;
                sc.isTipMsg = chatMessage.isTipText();
                // Only the first attachment is linked to the row.
                sc.fileTrans = fileTrans.size() == 0 ? null : fileTrans.get(0);
                sc.rev_sid = chatMessage.getRevSid();
                sc.send_sid = chatMessage.getSendSid();
                updateBc.subject = sc.getShowContent();
                //声音文件
                if(sc.fileTrans != null)
                {
                	// For types "2" and "3" the duration is read by probing the attachment's local
                	// filePath with ZzyPlayer.
                	if(sc.fileTrans.type.equals("2"))
                	{
                		ZzyPlayer player = new ZzyPlayer(null);
                		player.setFilePath(sc.fileTrans.filePath);
                		sc.fileTrans.filelen = player.getMediaDuration();
                	}
                	else if(sc.fileTrans.type.equals("3"))
                	{
                		ZzyPlayer player = new ZzyPlayer(null);
                		player.setFilePath(sc.fileTrans.filePath);
                		sc.fileTrans.filelen = player.getMediaDuration();
                	}
                }
                // The id returned by the insert becomes the message's mid.
                chatMessage.setMid(sdb.insertSingleChat(sc));
                // Type-2 content is rewritten after the row is inserted. The stored row keeps the
                // original text, while the message queued later carries the record form. A filelen
                // of 8 appends "[8][1]".
                if(singlechattype == 2)
                {
                	chatMessage.setContent(BaseChatMessage.getRecordContent(sc.fileTrans.fileid, 2) + "["+sc.fileTrans.filelen+"][1]");
                }
                results.add(sc);
                singlechattype = sc.chatType;
                updateBc.singleChat = sc;
                chats.add(updateBc);
            }
            else
            {
                // Received and PC-sent messages are split into parts, and each part gets its own
                // Chat row. singlechattype ends as the highest part type: text (0) plus picture
                // (1) gives 1. That value then decides the downloads below.
                List<SingleChat> scs = transToSingleChats(chatMessage);
                for (SingleChat sc : scs)
                {
                    sc.isTipMsg = chatMessage.isTipText();
                    sc.rev_sid = chatMessage.getRevSid();
                    sc.send_sid = chatMessage.getSendSid();

                    if(sc.chatType > singlechattype)
                    {
                        singlechattype = sc.chatType;
                    }
                    Chat updateBc = chatDB.insertChat(chatType, 6, chatMessage.getSendTime());
                    sc.baseChatId = updateBc.id;
                    updateBc.subject = sc.getShowContent();
                    sdb.insertSingleChat(sc);
                    updateBc.singleChat = sc;
                    chats.add(updateBc);
                }
                // The unread count goes up once per message, not once per part, and only for
                // messages not sent from the PC side.
                if (!chatMessage.isPCSend())
                {
                    VKFChatManager.getInstance().addUnreadCount();
                }
            }
            // Downloads are considered for received messages with attachments and for any PC-sent
            // message.
            if ((fileTrans.size() > 0 && !isSend) || chatMessage.isPCSend())
            {
            		// Audio (2) is always fetched. Picture types 1 and 6 are fetched only when
            		// auto-receive of pictures is on or the device is on Wi-Fi. Other types are
            		// not fetched here.
            		if (singlechattype == 2
                            || ((singlechattype == 1 || singlechattype == 6) && (SystemSetting.getInstance().isAutoReceivePic
                            || AndroidUtil.isWifi(GlobalData.applicationContext))))
                {
                    for (FileTranslation fileTran : fileTrans)
                    {
                        if (singlechattype == 2)
                        {
                            AttachRecvManage.getAttachInstance().recv(fileTran, chatMessage.getSendPersonId(),singlechattype == 6);
                        }
                        else
                        {
                            logger.info("recv small pic...");
                            // Type-6 pictures are requested with sender 0 and flag true. Type-1
                            // pictures are requested with the real sender and flag false.
                            if (singlechattype == 6)
                            {
                                AttachRecvManage.getAttachInstance().recvSmallPic(fileTran, 0, true);
                            }
                            else
                            {
                                AttachRecvManage.getAttachInstance().recvSmallPic(fileTran,
                                        chatMessage.getSendPersonId(), false);
                            }
                        }
                    }
                }
            }
            // The listener gets every Chat row created for this message. It is skipped when no
            // listener is registered.
            if (ChatModel.iMsgNotice != null)
            {
                ChatModel.iMsgNotice.noticeChat(chats, false);
            }
            // No chat is returned if no rows were made, for example a video message or empty split result.
            chat = chats.isEmpty() ? null : chats.get(0);
            break;
        default:
            break;
        }
        return chat;
    }

    /**
     * Splits content on the first marker family found, checked in this order: INSPICID, INSPIC2ID,
     * INSAUDIOID, INSVIDEO, INSFILEID, then plain text. Parts start with zero sids, and the sids
     * are copied from the message afterwards.
     */
    private List<SingleChat> transToSingleChats(BaseChatMessage chatMessage)
    {
        String content = chatMessage.getContent();
        int start = 0, temp, end;
        List<SingleChat> results = new ArrayList<SingleChat>();
        SingleChat sc;
        if (content.indexOf("[\\INSPICID:", 0) > -1)
        {
            // "hi [\INSPICID:42] bye" yields three parts: text "hi" (type 0), "[\INSPICID:42]"
            // (type 1, linked to attachment 42), and text "bye". Text between markers that trims
            // to empty produces no part.
            while ((temp = content.indexOf("[\\INSPICID:", start)) > -1)
            {
                String temp1 = content.substring(start, temp).trim();
                if (!temp1.equals(""))
                {
                    sc = initSingleChat((short) 0, temp1, chatMessage.getSendTime(), false,
                            chatMessage.getSendPersonId());
                    sc.rev_sid = chatMessage.getRevSid();
                    sc.send_sid = chatMessage.getSendSid();
                    results.add(sc);
                }
                // Each marker must be closed by "]". Without one, end is -1 and substring throws
                // StringIndexOutOfBoundsException.
                end = content.indexOf("]", temp);
                String temp2 = content.substring(temp, end + 1);
                sc = initSingleChat((short) 1, temp2, chatMessage.getSendTime(), false,
                        chatMessage.getSendPersonId());
                sc.rev_sid = chatMessage.getRevSid();
                sc.send_sid = chatMessage.getSendSid();
                sc.fileTrans = getFileTranslation(temp2, chatMessage.getFileTrans());
                // When no attachment has the marker's id, the part is downgraded to type 0 and
                // kept as text.
                if (sc.fileTrans == null)
                {
                    sc.chatType = 0;
                }
                results.add(sc);
                // Scanning resumes just after the closing "]". Whatever follows the last marker
                // becomes a final text part.
                start = end + 1;
            }
            String end1 = content.substring(start, content.length()).trim();
            if (!end1.equals(""))
            {
                sc = initSingleChat((short) 0, end1, chatMessage.getSendTime(), false,
                        chatMessage.getSendPersonId());
                sc.rev_sid = chatMessage.getRevSid();
                sc.send_sid = chatMessage.getSendSid();
                results.add(sc);
            }
        }
        else if (content.indexOf("[\\INSPIC2ID:", 0) > -1)
        {
            while ((temp = content.indexOf("[\\INSPIC2ID:", start)) > -1)
            {
                String temp1 = content.substring(start, temp).trim();
                if (!temp1.equals(""))
                {
                    sc = initSingleChat((short) 0, temp1, chatMessage.getSendTime(), false,
                            chatMessage.getSendPersonId());
                    sc.rev_sid = chatMessage.getRevSid();
                    sc.send_sid = chatMessage.getSendSid();
                    results.add(sc);
                }
                end = content.indexOf("]", temp);
                String temp2 = content.substring(temp, end + 1);
                // Second picture markers are split the same way, but their parts are typed 6.
                sc = initSingleChat((short) 6, temp2, chatMessage.getSendTime(), false,
                        chatMessage.getSendPersonId());
                sc.rev_sid = chatMessage.getRevSid();
                sc.send_sid = chatMessage.getSendSid();
                sc.fileTrans = getFileTranslation(temp2, chatMessage.getFileTrans());
                if (sc.fileTrans == null)
                {
                    sc.chatType = 0;
                }
                results.add(sc);
                start = end + 1;
            }
            String end1 = content.substring(start, content.length()).trim();
            if (!end1.equals(""))
            {
                sc = initSingleChat((short) 0, end1, chatMessage.getSendTime(), false,
                        chatMessage.getSendPersonId());
                sc.rev_sid = chatMessage.getRevSid();
                sc.send_sid = chatMessage.getSendSid();
                results.add(sc);
            }
        }
        else if (content.indexOf("[\\INSAUDIOID:", 0) > -1)
        {
            // An audio message becomes one type-2 part holding the whole content, linked to the
            // first attachment.
            sc = initSingleChat((short) 2, content, chatMessage.getSendTime(), false,
                    chatMessage.getSendPersonId());
            sc.rev_sid = chatMessage.getRevSid();
            sc.send_sid = chatMessage.getSendSid();
            sc.fileTrans = chatMessage.getFileTrans().size() == 0 ? null : chatMessage.getFileTrans().get(0);
            // The duration is the text between the first "][" and the last "][". In
            // "[\INSAUDIOID:5][8][1]" that is "8". The substring is taken even when there is no
            // attachment, so the content needs two "][" pairs or the call throws.
            int lenStart = content.indexOf("][");
            lenStart = lenStart + 2;
            int lenEnd = content.lastIndexOf("][");
            String ss = content.substring(lenStart, lenEnd);
            if (sc.fileTrans == null)
            {
                sc.chatType = 0;
            }
            else
            {
                // A non-numeric duration throws NumberFormatException.
                sc.fileTrans.filelen = Integer.valueOf(ss);
            }
            AndroidUtil.printMessage("audio len:" + ss);
            results.add(sc);
        }
        else if (content.indexOf("[\\INSVIDEO:", 0) > -1)
        {
            // 视频消息不生成单条聊天
        }
        else if (content.indexOf("[\\INSFILEID:", 0) > -1)
        {
            // File markers become one part: type 7 for common data, otherwise type 4, linked to
            // the first attachment.
            sc = initSingleChat(chatMessage.isCommonData() ? (short) 7
                    : (short) 4, content, chatMessage.getSendTime(), false,
                    chatMessage.getSendPersonId());
            sc.fileTrans = chatMessage.getFileTrans().size() == 0 ? null : chatMessage.getFileTrans().get(0);
            sc.rev_sid = chatMessage.getRevSid();
            sc.send_sid = chatMessage.getSendSid();
            results.add(sc);
        }
        else
        {
            // Content with no marker is stored as one type-0 text part.
            sc = initSingleChat((short) 0, content, chatMessage.getSendTime(), false,
                    chatMessage.getSendPersonId());
            sc.rev_sid = chatMessage.getRevSid();
            sc.send_sid = chatMessage.getSendSid();
            results.add(sc);
        }
        return results;
    }

    private static boolean isValidLength(DataParser parser, long len)
    {
        // Lengths and counts are bounded by the whole buffer, including the header already read,
        // not by the bytes left. This rejects negative or oversized values, but a value up to the
        // full length still passes.
        return len >= 0 && len <= parser.getData().length;
    }

    private SingleChat initSingleChat(short chatType, String content, long sendTime, boolean isSend, long sender)
    {
        SingleChat sc = new SingleChat();
        sc.rev_sid = 0L;
        sc.send_sid = 0L;
        sc.chatType = chatType;
        sc.baseChatId = 0L;
        sc.content = content;
        sc.logTime = sendTime;
        // The part's state copies the current sendsuccess flag.
        sc.state = sendsuccess;
        sc.style = "";
        sc.sender = sender;
        return sc;
    }

    private FileTranslation getFileTranslation(String content, List<FileTranslation> fileTrans)
    {
        // The id is the text after the last ":" up to the final character, so "[\INSPICID:42]"
        // gives 42. A non-numeric id throws NumberFormatException. The first attachment with that
        // id is returned, or null if none matches.
        int index = content.lastIndexOf(":");
        String fileids = content.substring(index + 1, content.length() - 1);
        long fileid = Long.valueOf(fileids);
        for(FileTranslation translation : fileTrans )
        {
        	if(translation.fileid == fileid)
        	{
        		return translation;
        	}
        }
        return null;
    }

    /**
     * 通过英文标识获取附件类型
     * 
     * @param content
     * @return
     */
    private short getAttachType(String content)
    {
        // The first matching marker wins, in the order picture 1, audio 2, file 4, second picture
        // 6. This order differs from transToSingleChats: content with both a file marker and a
        // second-picture marker is typed 4 here but split on the picture marker there.
        return content.indexOf("[\\INSPICID:") >= 0 ? (short) 1
                : content.indexOf("[\\INSAUDIOID:") >= 0 ? (short) 2
                : content.indexOf("[\\INSFILEID:") >= 0 ? (short) 4
                : content.indexOf("[\\INSPIC2ID:") >= 0 ? (short) 6 : (short) 0;
    }
    
    /**
     * 通过PC通道来的消息判断附件类型
     * @param bcm
     * @return
     */
    private short getRecvMessageAttachType(BaseChatMessage bcm)
    {
        short attachType;
        // The marker-derived type is used only when at least one attachment is present. Otherwise
        // the result is 0, and a marker without attachments is logged so that content is stored as
        // plain text.
        if (bcm.getFileTrans() != null && bcm.getFileTrans().size() >= 1)
        {
           attachType = getAttachType(bcm.getContent());
        }
        else 
        {
            if(getAttachType(bcm.getContent()) != 0)
            {
                logger.info("msg filetrans is empty:" + bcm);
            }
            attachType = 0;
        }
        return attachType;
    }
}
