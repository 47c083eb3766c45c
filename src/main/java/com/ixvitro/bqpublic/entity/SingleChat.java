/*
 * Holds one one-to-one chat message on top of ChatMessage, adding an optional file attachment and
 * a tip flag. updateSelf copies every field from another instance, while updateSelfServerInfo
 * copies only the server ids and the time. getShowContent and getShowBitmap turn the chatType code
 * into a preview string or a bitmap. getShowBitmap may also start a full-image download through
 * AttachRecvManage as a side effect. Instances sort by logTime, then by id.
 */
package com.ixvitro.bqpublic.entity;

import android.graphics.Bitmap;

import com.ixvitro.bqpublic.attach.AttachRecvManage;
import com.ixvitro.bqpublic.bitmap.BitmapUtil;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.custom.gifview.GifImgHelperUtil;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.BqPublicUtil;
import com.ixvitro.bqpublic.util.FileUtil;
import com.dorlarex.bqpublic.R;

import java.io.File;

/**
 * 单人聊天
 */
public class SingleChat extends ChatMessage implements Comparable<SingleChat> {

    private static final long serialVersionUID = 8194651834558596690L;

    /**
     * Null for messages without a file; getFilePath then returns an empty string, and isPic and
     * isGif return false.
     */
    public FileTranslation fileTrans;

    public boolean isTipMsg;//是否是提示消息

    public String getFilePath() {
        return fileTrans != null ? fileTrans.filePath : "";
    }

    /**
     * 是否是图片
     */
    public boolean isPic() {
        // chatType 1, 5 and 6 count as pictures, matching getShowContent; a picture type without
        // fileTrans still returns false.
        return fileTrans != null
                && (chatType == 1
                || chatType == 5 || chatType == 6);
    }

    /**
     * Copies the fileTrans reference itself, so both objects then share one attachment instance.
     */
    public void updateSelf(SingleChat chat) {
        this.id = chat.id;
        this.rev_sid = chat.rev_sid;
        this.send_sid = chat.send_sid;
        this.baseChatId = chat.baseChatId;
        this.style = chat.style;
        this.content = chat.content;
        this.logTime = chat.logTime;
        this.state = chat.state;
        this.chatType = chat.chatType;
        this.sender = chat.sender;
        this.fileTrans = chat.fileTrans;
        this.isTipMsg = chat.isTipMsg;
    }

    public void updateSelfServerInfo(SingleChat chat) {
        this.rev_sid = chat.rev_sid;
        this.send_sid = chat.send_sid;
        this.logTime = chat.logTime;
    }

    public String getShowContent() {
        String toReturn;
        switch (chatType) {
            case 0:
                // Text is cut to its first 150 characters; e.g. a 200-character text yields
                // characters 0 to 149.
                if (content.length() > 150) {
                    toReturn = content.substring(0, 150);
                } else {
                    toReturn = content;
                }
                break;
            case 1:
            case 5:
            case 6:
                toReturn = GlobalData.applicationContext.getResources()
                        .getString(R.string.chat_pic_msg_content);
                break;
            case 2:
                toReturn = GlobalData.applicationContext.getResources()
                        .getString(R.string.chat_record_msg_content);
                break;
            case 3:
                toReturn = GlobalData.applicationContext.getResources()
                        .getString(R.string.chat_video_msg_content);
                break;
            case 4:
            case 7:
                toReturn = GlobalData.applicationContext.getResources()
                        .getString(R.string.chat_file_msg_content);
                break;
            default:
                toReturn = content;
                break;
        }

        return toReturn;
    }

    /**
     * Tries the full image, then the thumbnail, then a placeholder, so a decode failure moves on
     * to the next step instead of returning null.
     */
    public Bitmap getShowBitmap() {
        Bitmap bm = null;
        boolean isThumbExist = false;

        FileTranslation ft = fileTrans;
        if (ft != null) {
            /**
             * 原图存在则直接加载
             **/
            File file = ft.isSourceFile();
            if (file != null) {
                bm = BitmapUtil.getCompressBitmap(file);
            } else if (AttachRecvManage.getAttachInstance().getRate(ft.id) == 0 || "5".equals(ft.type)) {//下载原图
                if (!BqPublicUtil.isSystemNetAvailable(GlobalData.applicationContext)) {
                    AndroidUtil.showShortToast(GlobalData.applicationContext, R.string.chat_image_load_failed);
                } else if (ft.size > FileUtil.getExternalStorageRealSize()) {
                    AndroidUtil.showShortToast(GlobalData.applicationContext, R.string.sdcard_is_full);
                } else {
                    // getSender maps chatType 6 to 0; that case sets ft.type to "6" instead of
                    // "1", and passes true as the last argument of recv.
                    long sender = getSender();
                    ft.type = "1";
                    if (sender == 0) {
                        ft.type = "6";
                    }

                    // The download is not waited for, so this call still falls through to the
                    // thumbnail.
                    if (ft.isOnServer) {//从服务器下载图片
                        AttachRecvManage.getAttachInstance().recv(ft, sender, sender == 0);
                    }
                }

            }

            if (bm != null) {
                return bm;
            }

            File thumbFile = ft.isThumbFile();
            if (thumbFile != null) {//缩略图存在则直接加载
                isThumbExist = true;
                bm = BitmapUtil.getCompressBitmap(thumbFile);
                if (bm != null) {
                    return bm;
                }
            }
        }
        //原图和缩略图都无法加载
        if (isThumbExist) {
            bm = BitmapUtil.loadFailPic();
        } else {
            bm = BitmapUtil.loadDefalutPic();
        }

        return bm;
    }

    public boolean isGif() {
        FileTranslation ft = fileTrans;
        if (ft == null) {
            return false;
        }

        String picPath = ft.filePath;
        if (picPath == null || picPath.length() <= 0) {
            return false;
        }

        File file = new File(picPath);
        // Requiring the length to equal ft.size skips partial files; e.g. 40 KB present of an
        // expected 100 KB returns false without reading the header.
        if (file.exists() && file.length() == ft.size) {
            try {
                return GifImgHelperUtil.isGif(picPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public String toString() {
        return "SingleChat [fileTrans=" + fileTrans + ", isTipMsg=" + isTipMsg
                + ", id=" + id + ", rev_sid=" + rev_sid + ", send_sid="
                + send_sid + ", baseChatId=" + baseChatId + ", style=" + style
                + ", content=" + content + ", logTime=" + logTime + ", state="
                + state + ", chatType=" + (int) chatType + ", sender=" + sender + "]";
    }

    @Override
    public int compareTo(SingleChat another) {
        // Orders by logTime ascending and breaks ties by id ascending; returns 0 only when both
        // match.
        return logTime < another.logTime ? -1
                : (logTime > another.logTime ? 1
                : (id > another.id ? 1 : (id < another.id ? -1 : 0)));
    }

    public long getSender() {
        // chatType 6 always reports 0, whatever the stored sender field holds.
        return chatType == 6 ? 0 : sender;
    }
}
