/*
 * Holds one chat message as the client builds or receives it: sender, comma-separated receiver
 * ids, content, attachments and delivery flags. The full constructor copies every value as given.
 * The shorter constructor takes the sender from GlobalData, derives the receiver count and send
 * time, and turns an optional local file into one FileTranslation attachment. getRecordContent
 * produces the marker text used as content for an attachment message, and BaseChatMessageFactory
 * combines it with the shorter constructor.
 */
package com.ixvitro.bqpublic.qs.data;

import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.manager.chat.ChatMessageManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description:消息数据基类</p>
 */


public class BaseChatMessage {

    private int msgType; //消息类型
    private int chatType; // 消息种类
    /**
     * Only the file-aware constructor keeps this in step with recvCount, by counting the
     * comma-separated entries; the setters change each one on its own.
     */
    private String recvIds = ""; //接收者id列表，以逗号分隔

    private String content;
    private String syschatTheme = "";			//消息主题  系统消息
    /**
     * The full constructor replaces this list with its argument, so it can be null there; the
     * file-aware constructor appends to this default list.
     */
    private List<FileTranslation> fileTrans = new ArrayList<FileTranslation>();    //附件
    private long sendPersonId;		// 发送人id
    private int recvCount;   // 接受人数
    private long mid;
    private long rev_sid;		//(接受方的最高位id)
    private long send_sid;		//(发送方的最高位id)
    private long sendTime;		//发送消息的时间
    private boolean sendflag = true;//发送成功的标志
    private boolean autoReply = false;//是否自动回复
    private long createId;//对方的ID
    private long chatId;

    private boolean isTipText;
    private boolean isRead = true;
    private boolean isPCSend;
    private boolean isOffline;
    private boolean isCommonData;

    /**
     * 构造函数
     */
    public BaseChatMessage(int chatType, int msgType, int sendId, String recvIds, int recvCount, String content, List<FileTranslation> fileTrans, long createTime, boolean antoReply, int createId, int chatId, String chatTheme, long rev_sid, long send_sid) {
        // sendId, createId and chatId arrive as int and are widened to long. No field is derived
        // here, so recvCount need not match recvIds.
        this.sendPersonId = sendId;
        this.msgType = msgType;
        this.chatType = chatType;
        this.recvIds = recvIds;
        this.content = content;

        // The given list replaces the default empty one, so a null argument leaves fileTrans null.
        this.fileTrans = fileTrans;
        this.recvCount = recvCount;
        this.sendTime = createTime;
        this.autoReply = antoReply;
        this.createId = createId;
        this.chatId = chatId;
        this.syschatTheme = chatTheme;
        this.rev_sid = rev_sid;
        this.send_sid = send_sid;
    }

    /**
     * Builds an outgoing message from the current visitor. Whenever newFilePath is non-empty,
     * fileName must have the form "<sender>_<fileId>".
     */
    public BaseChatMessage(int chatType, int msgType, String recvIds, String content, String fileName, String newFilePath, int fileType) throws IOException {
        this.chatType = chatType;
        this.msgType = msgType;
        this.recvIds = recvIds;
        this.content = content;
        this.sendPersonId = GlobalData.getVisitorId();
        // The count is the number of comma-separated pieces: "12,34,56" gives 3, and an empty
        // string still gives 1 because split returns one empty element.
        String[] recvIdStrings = recvIds.split(",");
        this.recvCount = recvIdStrings.length;
        this.rev_sid = 0;
        this.send_sid = 0;
        // Uses the local clock shifted by ChatMessageManager.timeInterver, so the stored time
        // includes that offset.
        this.sendTime = System.currentTimeMillis() + ChatMessageManager.timeInterver;
        // A null or empty path means a text-only message and leaves fileTrans empty.
        if (newFilePath != null && newFilePath.length() > 0) {
            FileTranslation fileTran = new FileTranslation();
            fileTran.chatId = 0;
            fileTran.filePath = newFilePath;
            File recFile = new File(newFilePath);
            fileTran.name = fileName;
            // 文件名格式为 "<发送人id>_<文件id>"
            fileTran.fileid = Long.valueOf(fileTran.name.split("_")[1]);
            recFile.length();
            // File.length returns 0 when the file does not exist, so a wrong path yields size 0
            // rather than an error.
            fileTran.size = recFile.length();
            // The numeric file type is stored as its decimal text, so 6 becomes "6".
            fileTran.type = "" + fileType;
            fileTrans.add(fileTran);
        }
    }

    public long getCreateId() {
        return createId;
    }

    public void setCreateId(long createId) {
        this.createId = createId;
    }

    public long getChatId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public String getRecvIds() {
        return recvIds;
    }

    public void setRecvIds(String recvIds) {
        this.recvIds = recvIds;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSyschatTheme() {
        return syschatTheme;
    }

    public void setSyschatTheme(String syschatTheme) {
        this.syschatTheme = syschatTheme;
    }

    public List<FileTranslation> getFileTrans() {
        return fileTrans;
    }

    public void setFileTrans(List<FileTranslation> fileTrans) {
        this.fileTrans = fileTrans;
    }

    public int getRecvCount() {
        return recvCount;
    }

    public void setRecvCount(int recvCount) {
        this.recvCount = recvCount;
    }

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public long getRevSid() {
        return rev_sid;
    }

    public void setRevSid(long sid) {
        this.rev_sid = sid;
    }

    public long getSendSid() {
        return send_sid;
    }

    public void setSendSid(long sid) {
        this.send_sid = sid;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public long getSendPersonId() {
        return sendPersonId;
    }

    public void setSendPersonId(long sendPersonId) {
        this.sendPersonId = sendPersonId;
    }

    public boolean isSendflag() {
        return sendflag;
    }

    public void setSendflag(boolean sendflag) {
        this.sendflag = sendflag;
    }

    /**
     * Reads the autoReply field under the Anto spelling; setAntoReply writes the same field.
     */
    public boolean isAntoReply() {
        return autoReply;
    }

    public void setAntoReply(boolean antoReply) {
        this.autoReply = antoReply;
    }

    public void setTipText(boolean isTipText) {
        this.isTipText = isTipText;
    }

    public boolean isTipText() {
        return isTipText;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean isPCSend() {
        return isPCSend;
    }

    public void setPCSend(boolean isPCSend) {
        this.isPCSend = isPCSend;
    }

    public boolean isOffline() {
        return isOffline;
    }

    public void setOffline(boolean isOffline) {
        this.isOffline = isOffline;
    }

    public boolean isCommonData() {
        return isCommonData;
    }

    public void setCommonData(boolean isCommonData) {
        this.isCommonData = isCommonData;
    }

    @Override
    public String toString() {
        return "BaseChatMessage [msgType=" + msgType + ", chatType=" + chatType
                + ", recvIds=" + recvIds + ", content=" + content
                + ", syschatTheme=" + syschatTheme + ", sendPersonId=" + sendPersonId
                + ", fileTrans=" + fileTrans + ", recvCount=" + recvCount
                + ", mid=" + mid + ", rev_sid=" + rev_sid + ", send_sid="
                + send_sid + ", sendTime=" + sendTime + ", sendflag=" + sendflag
                + ", autoReply=" + autoReply + ", createId=" + createId + ", isTipText="
                + isTipText + ", isRead=" + isRead + ", isPCSend=" + isPCSend
                + ", isOffline=" + isOffline + ", isCommonData=" + isCommonData
                + ", chatId=" + chatId + "]";
    }

    /**
     * Wraps id in a type-specific marker. With id 42 and fileType 2 the result is
     * [\INSAUDIOID:42], since the Java literal holds one backslash.
     */
    public static String getRecordContent(long id, int fileType) {
        // This value is also the result for any fileType not listed below, including 0, so unknown
        // types get the same INSPICID marker as case 1.
        String content = "[\\INSPICID:" + id + "]";
        switch (fileType) {
            case 1:
                content = "[\\INSPICID:" + id + "]";
                break;
            case 6:
                content = "[\\INSPIC2ID:" + id + "]";
                break;
            case 2:
                content = "[\\INSAUDIOID:" + id + "]";
                break;
            // Types 4 and 7 share one marker.
            case 4:
            case 7:
                content = "[\\INSFILEID:" + id + "]";
                break;
            default:
                break;
        }
        return content;
    }
}
