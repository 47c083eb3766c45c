package com.ixvitro.bqpublic.server.data.attach;

import com.ixvitro.bqpublic.entity.FileTranslation;

/**
 * Callback for showing attachment transfer state. updateProgress reports progress out of
 * maxprogress for the transfer with the given sid.
 */
public interface IFileUpdater {

    /**
     * 更新文件的进度
     *
     * @param sid
     * @param progress
     * @param maxprogress
     * @param sendOrRecev
     * @param isDone
     */
    public void updateProgress(long sid,
                               int progress, int maxprogress, boolean sendOrRecev, boolean isDone);

    /**
     * 更新聊天界面対於某一附件的傳輸
     *
     * @param fileTran
     */
    public void updateFileView(FileTranslation fileTran);
}
