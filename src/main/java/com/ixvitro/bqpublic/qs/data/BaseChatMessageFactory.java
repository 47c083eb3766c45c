/*
 * Builds BaseChatMessage objects through one shared instance for three cases: a plain message to
 * one person, an attachment message to one person, and a broadcast to a comma-separated id list.
 * Every path uses the file-aware BaseChatMessage constructor and passes a null path when no
 * attachment is wanted.
 */
package com.ixvitro.bqpublic.qs.data;

import com.ixvitro.bqpublic.common.GlobalData;

import java.io.IOException;

/**
 * <p>Description:消息构建工厂类</p>
 */
public class BaseChatMessageFactory {
    /**
     * getInstance creates this on its first call and returns the same object afterward.
     */
    private static BaseChatMessageFactory factory;

    public static BaseChatMessageFactory getInstance() {
        if (factory == null) {
            factory = new BaseChatMessageFactory();
        }
        return factory;
    }

    /**
     * 生成一个对个人的简易消息内容
     *
     * @param chatType
     * @param msgType
     * @param recvId
     * @param content
     * @return
     */
    public BaseChatMessage createSingleBaseChatMessage(int chatType, int msgType, long recvId, String content) {
        BaseChatMessage baseBaseChatMessage = null;
        try {
            // A null path skips the attachment branch. If the constructor still throws
            // IOException, the trace is printed and null is returned.
            baseBaseChatMessage = new BaseChatMessage(chatType, msgType, recvId + "", content, "", null, 0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baseBaseChatMessage;
    }

    /**
     * 生成一个对个人的附件消息
     *
     * @param chatType
     * @param msgType
     * @param recvPersonId
     * @param fileId
     * @param newFilePath
     * @param fileType
     * @return
     */
    public BaseChatMessage createFileSingleBaseChatMessage(int chatType, int msgType, long recvPersonId, long fileId, String newFilePath, int fileType) throws IOException {
        // The file name is built as visitorId + "_" + fileId, the form the constructor splits back
        // apart, so fileId reaches fileTrans unchanged. The content is the marker from
        // getRecordContent.
        BaseChatMessage baseChatMessage = new BaseChatMessage(chatType, msgType, recvPersonId + "", BaseChatMessage.getRecordContent(fileId, fileType), GlobalData.getVisitorId() + "_" + fileId, newFilePath, fileType);
        return baseChatMessage;
    }

    /**
     * 生成一个对系统推送的简易消息内容
     *
     * @param msgType
     * @param recvIds
     * @param content
     * @return
     */
    public BaseChatMessage createBroadCastMessage(int msgType, String recvIds, String content) {
        BaseChatMessage baseBaseChatMessage = null;
        try {
            // chatType is fixed at 0 and recvIds is passed through, so recvCount equals the number
            // of comma-separated ids.
            baseBaseChatMessage = new BaseChatMessage(0, msgType, recvIds, content, "", null, 0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baseBaseChatMessage;
    }
}
