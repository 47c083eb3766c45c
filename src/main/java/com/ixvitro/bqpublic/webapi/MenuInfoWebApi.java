/*
 * Posts a menu id with the shared site and user ids, then turns the JSON reply into either an
 * error report or a stored chat message. saveData decides by errcode: a present, non-negative
 * errcode means an error, and an absent one means message data whose msg_type picks the parser and
 * the tables. Each message is written as a Chat row followed by its detail rows inside one ChatDB
 * transaction. The result or error goes to the optional IWebMsgNotice listener, which must be set
 * before doPost to receive anything.
 */
package com.ixvitro.bqpublic.webapi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvitro.bqpublic.activity.iupdate.IWebMsgNotice;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.database.ChatDB;
import com.ixvitro.bqpublic.database.ImageMessageDB;
import com.ixvitro.bqpublic.database.MorePicMessageDB;
import com.ixvitro.bqpublic.database.SinglePicMessageDB;
import com.ixvitro.bqpublic.database.TextMessageDB;
import com.ixvitro.bqpublic.database.VideoMessageDB;
import com.ixvitro.bqpublic.database.VoiceMessageDB;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.ImageMessage;
import com.ixvitro.bqpublic.entity.MorePicMessage;
import com.ixvitro.bqpublic.entity.SinglePicMessage;
import com.ixvitro.bqpublic.entity.TextMessage;
import com.ixvitro.bqpublic.entity.VideoMessage;
import com.ixvitro.bqpublic.entity.VoiceMessage;
import com.ixvitro.bqpublic.httpUtil.HttpUtil;
import com.ixvitro.bqpublic.webapi.data.ErrorData;
import com.ixvitro.bqpublic.webapi.data.ImageMessageData;
import com.ixvitro.bqpublic.webapi.data.PicMessageData;
import com.ixvitro.bqpublic.webapi.data.TextMessageData;
import com.ixvitro.bqpublic.webapi.data.VideoMessageData;
import com.ixvitro.bqpublic.webapi.data.VoiceMessageData;
import com.dorlarex.bqpublic.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取单个频道数据和首页数据的服务器端接口
 *
 * @see HomePageInfoWebApi
 */
public class MenuInfoWebApi extends AbsMobilePlusWebApi {
    private Logger logger = Logger.getLogger(MenuInfoWebApi.class);
    protected String url = "app!getMenuMsg.do";
    //菜单id
    private long menuId;
    /**
     * Optional listener; every notification below is skipped while it is null. When saveData is
     * reached through doPost, these callbacks run on that worker thread.
     */
    private IWebMsgNotice iWebMsgNotice;

    /**
     * Leaves menuId at 0 and paramsBySort as the base class's empty string, so setMenuId must be
     * called before fetching or the checksum will not cover the parameters that are sent.
     */
    public MenuInfoWebApi() {
    }

    public MenuInfoWebApi(long menuId) {
        this.menuId = menuId;
        // Keys are in alphabetical order. For menuId 12 the string is
        // "&from=android&menuid=12&siteid=465&userid=466&ver=" followed by WEB_VERSION.
        this.paramsBySort = "&from=android&" +
                "menuid=" + menuId +
                "&siteid=" + siteid +
                "&userid=" + userid +
                "&ver=" + GlobalData.WEB_VERSION;

    }

    public void setMenuId(long menuId) {
        this.menuId = menuId;
        // Rebuilds the checksum string too, since menuid is one of the signed parameters; updating
        // only the field would send a checksum for the old id.
        this.paramsBySort = "&from=android&" +
                "menuid=" + menuId +
                "&siteid=" + siteid +
                "&userid=" + userid +
                "&ver=" + GlobalData.WEB_VERSION;

    }

    public void setiWebMsgNotice(IWebMsgNotice iWebMsgNotice) {
        this.iWebMsgNotice = iWebMsgNotice;
    }

    @Override
    public String fetchJsonData_post() {
        // This list is not in paramsBySort's order; the checksum is computed from that sorted
        // string, not from this list.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("from", "android"));
        params.add(new BasicNameValuePair("siteid", siteid));
        params.add(new BasicNameValuePair("menuid", String.valueOf(menuId)));
        params.add(new BasicNameValuePair("userid", userid));
        params.add(new BasicNameValuePair("ver", GlobalData.WEB_VERSION));
        params.add(new BasicNameValuePair("checksum", generaltCheckSum()));

        return HttpUtil.requestWithPost(GlobalData.baseUrl + url, params);
    }

    @Override
    public void saveData(String jsonData) {
        JSONObject jobj = null;
        Gson gson = new Gson();
        try {
            jobj = new JSONObject(jsonData);
        } catch (JSONException e) {
            // A reply that is not a JSON object is reported with the generic access_fail text, and
            // nothing is stored.
            e.printStackTrace();
            logger.error(e.getMessage());
            //服务器端访问出错
            ErrorData errorData = new ErrorData(GlobalData.applicationContext.getResources().getString(R.string.access_fail));
            if (iWebMsgNotice != null) {
                iWebMsgNotice.getMessageError(errorData);
            }
            return;
        }
        try {
            // When errcode is absent, getInt throws JSONException, and that exception is what
            // sends the reply into the message branch below. A present errcode of 0 or more is
            // treated as an error reply; a negative one falls through, so nothing is stored or
            // reported.
            if (jobj.getInt("errcode") >= 0) {
                Type type = new TypeToken<ErrorData>() {
                }.getType();
                // Gson maps the whole reply onto ErrorData, so the listener gets the server's own
                // error fields instead of a local message string.
                ErrorData errorData = gson.fromJson(jsonData, type);
                System.out.println("ErrorData:" + errorData);
                if (iWebMsgNotice != null) {
                    iWebMsgNotice.getMessageError(errorData);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            //没有errcode时按消息数据处理
            ChatDB chatDB = null;
            try {
                // A missing msg_type throws here, before chatDB exists, so the finally block skips
                // endTransaction and the catch below reports access_fail.
                int msgType = jobj.getInt("msg_type");
                chatDB = new ChatDB();
                // Every branch below either inserts a Chat or returns early, and the finally block
                // ends this transaction on both paths as well as on exceptions.
                chatDB.beginTransaction();
                Chat chat = null;
                if (msgType == 0) {//文本消息
                    Type type = new TypeToken<TextMessageData>() {
                    }.getType();
                    TextMessageData textMessageData = gson.fromJson(jsonData, type);
                    // Only text data is also checked with isNull(); the other types are rejected
                    // only when Gson returns null.
                    if (textMessageData == null || textMessageData.isNull()) {
                        //服务端访问出错
                        ErrorData errorData = new ErrorData(GlobalData.applicationContext.getResources().getString(R.string.access_server_fail));
                        if (iWebMsgNotice != null) {
                            iWebMsgNotice.getMessageError(errorData);
                        }
                        // Nothing has been inserted when this return runs; the transaction is
                        // marked successful first and is then closed by the finally block.
                        chatDB.setTransactionSuccessful();
                        return;
                    }
                    // The Chat is inserted first because its id becomes the chatId that links the
                    // detail row to it.
                    chat = insertChat(chatDB, msgType, textMessageData.timestamp);
                    long chatId = chat.id;
                    TextMessageDB textMessageDB = new TextMessageDB();
                    insertTextMessage(chat, textMessageDB, chatId, textMessageData.content);
                } else if (msgType == 3) {//图片消息
                    Type type = new TypeToken<ImageMessageData>() {
                    }.getType();
                    ImageMessageData imageMessageData = gson.fromJson(jsonData, type);
                    if (imageMessageData == null) {
                        //服务端访问出错
                        ErrorData errorData = new ErrorData(GlobalData.applicationContext.getResources().getString(R.string.access_server_fail));
                        if (iWebMsgNotice != null) {
                            iWebMsgNotice.getMessageError(errorData);
                        }
                        chatDB.setTransactionSuccessful();
                        return;
                    }
                    chat = insertChat(chatDB, msgType, imageMessageData.timestamp);
                    long chatId = chat.id;
                    ImageMessageDB imageMessageDB = new ImageMessageDB();
                    insertImageMessage(chat, imageMessageDB, chatId, imageMessageData.articles);
                } else if (msgType == 4) {//语音消息
                    Type type = new TypeToken<VoiceMessageData>() {
                    }.getType();
                    VoiceMessageData voiceMessageData = gson.fromJson(jsonData, type);
                    if (voiceMessageData == null) {
                        //服务端访问出错
                        ErrorData errorData = new ErrorData(GlobalData.applicationContext.getResources().getString(R.string.access_server_fail));
                        if (iWebMsgNotice != null) {
                            iWebMsgNotice.getMessageError(errorData);
                        }
                        chatDB.setTransactionSuccessful();
                        return;
                    }
                    chat = insertChat(chatDB, msgType, voiceMessageData.timestamp);
                    long chatId = chat.id;
                    VoiceMessageDB voiceMessageDB = new VoiceMessageDB();
                    insertVoiceMessage(chat, voiceMessageDB, chatId, voiceMessageData.articles);
                } else if (msgType == 5) {//视频消息
                    Type type = new TypeToken<VideoMessageData>() {
                    }.getType();
                    VideoMessageData videoMessageData = gson.fromJson(jsonData, type);
                    if (videoMessageData == null) {
                        //服务端访问出错
                        ErrorData errorData = new ErrorData(GlobalData.applicationContext.getResources().getString(R.string.access_server_fail));
                        if (iWebMsgNotice != null) {
                            iWebMsgNotice.getMessageError(errorData);
                        }
                        chatDB.setTransactionSuccessful();
                        return;
                    }
                    chat = insertChat(chatDB, msgType, videoMessageData.timestamp);
                    long chatId = chat.id;
                    VideoMessageDB videoMessageDB = new VideoMessageDB();
                    insertVideoMessage(chat, videoMessageDB, chatId, videoMessageData.articles);
                } else {//图文相关的消息
                    // Any msg_type other than 0, 3, 4 or 5 is parsed as picture-and-text data, and
                    // only 1 and 2 add detail rows. A msg_type of 7, for example, stores a bare
                    // Chat row and still reports it through getChatMessage.
                    Type type = new TypeToken<PicMessageData>() {
                    }.getType();
                    PicMessageData picMessageData = gson.fromJson(jsonData, type);
                    if (picMessageData == null) {
                        //服务端访问出错
                        ErrorData errorData = new ErrorData(GlobalData.applicationContext.getResources().getString(R.string.access_server_fail));
                        if (iWebMsgNotice != null) {
                            iWebMsgNotice.getMessageError(errorData);
                        }
                        chatDB.setTransactionSuccessful();
                        return;
                    }
                    chat = insertChat(chatDB, msgType, picMessageData.timestamp);
                    long chatId = chat.id;
                    if (msgType == 1) {//单图文
                        SinglePicMessageDB singlePicMessageDB = new SinglePicMessageDB();
                        insertSinglePicMessage(chat, singlePicMessageDB, chatId, picMessageData.articles);
                    } else if (msgType == 2) {//多图文
                        MorePicMessageDB morePicMessageDB = new MorePicMessageDB();
                        insertMorePicMessage(chat, morePicMessageDB, chatId, picMessageData.articles);
                    }
                }
                // Reached only after every insert has returned; an exception from any of them
                // skips this mark and goes to the catch blocks below.
                chatDB.setTransactionSuccessful();
                if (iWebMsgNotice != null) {
                    // chat carries the detail objects that the insert helpers attached to it.
                    iWebMsgNotice.getChatMessage(chat);
                }
            } catch (JSONException ex) {
                //服务端访问出错
                ErrorData errorData = new ErrorData(GlobalData.applicationContext.getResources().getString(R.string.access_fail));
                ex.printStackTrace();
                logger.error(ex.getMessage());
                if (iWebMsgNotice != null) {
                    iWebMsgNotice.getMessageError(errorData);
                }
            } catch (Exception ex) {
                //服务端访问出错
                ErrorData errorData = new ErrorData(GlobalData.applicationContext.getResources().getString(R.string.access_fail));
                // Catches any other failure during parsing or inserting. Only the message is
                // logged, and the listener gets the same access_fail text as in the JSON case.
                logger.error(ex.getMessage());
                if (iWebMsgNotice != null) {
                    iWebMsgNotice.getMessageError(errorData);
                }
            } finally {
                // Runs on every exit from the message branch after chatDB is created, so the
                // transaction is ended on the early returns as well as on exceptions.
                if (chatDB != null) {
                    chatDB.endTransaction();
                }
            }
        }

    }

    /**
     * chatType is always 0 here, and type keeps msg_type cast to short, for example 2 for a
     * multi-picture message. Callers read chat.id right after this returns and use it to link the
     * detail rows.
     */
    private Chat insertChat(ChatDB chatDB, int msgType, long time) {
        Chat chat = new Chat();
        chat.time = time;
        chat.chatType = 0;
        chat.type = (short) msgType;
        chatDB.addItem(chat);
        return chat;
    }

    /**
     * Stores one text row linked by chatId and attaches it to chat so the listener receives the
     * content.
     */
    private void insertTextMessage(Chat chat, TextMessageDB textMessageDB, long chatId, String content) {
        TextMessage textMessage = new TextMessage();
        textMessage.chatId = chatId;
        textMessage.content = content;
        textMessageDB.addItem(textMessage);
        chat.textMessage = textMessage;
    }

    /**
     * Inserts one row per article, each linked to chatId, but chat.imageMessage is overwritten on
     * each pass. With three articles, three rows are stored and chat keeps only the third; a null
     * list stores nothing and leaves chat.imageMessage unchanged.
     */
    private void insertImageMessage(Chat chat, ImageMessageDB imageMessageDB, long chatId, List<ImageMessageData.ArticlesClass> articles) {
        if (articles != null) {
            for (int i = 0; i < articles.size(); i++) {
                ImageMessageData.ArticlesClass articlesClass = articles.get(i);
                ImageMessage imageMessage = new ImageMessage();
                imageMessage.chatId = chatId;
                imageMessage.name = articlesClass.name;
                imageMessage.size = articlesClass.size;
                imageMessage.link = articlesClass.download_url;
                imageMessageDB.addItem(imageMessage);
                chat.imageMessage = imageMessage;
            }
        }
    }

    /**
     * Follows the same one-row-per-article pattern as insertImageMessage, so chat is left pointing
     * at the last voice item.
     */
    private void insertVoiceMessage(Chat chat, VoiceMessageDB voiceMessageDB, long chatId, List<VoiceMessageData.ArticlesClass> articles) {
        if (articles != null) {
            for (int i = 0; i < articles.size(); i++) {
                VoiceMessageData.ArticlesClass articlesClass = articles.get(i);
                VoiceMessage voiceMessage = new VoiceMessage();
                voiceMessage.chatId = chatId;
                voiceMessage.name = articlesClass.name;
                voiceMessage.size = articlesClass.size;
                voiceMessage.duration = articlesClass.duration;
                voiceMessage.link = articlesClass.download_url;
                // isOnServer is set to 1 only when the article has a download_url; otherwise it
                // keeps VoiceMessage's own default.
                if (voiceMessage.link != null) {
                    voiceMessage.isOnServer = 1;
                }
                voiceMessageDB.addItem(voiceMessage);
                chat.voiceMessage = voiceMessage;
            }
        }
    }

    /**
     * Maps title to name and front_cover to picLink; as in the other single-item helpers, chat
     * ends up holding the last article.
     */
    private void insertVideoMessage(Chat chat, VideoMessageDB videoMessageDB, long chatId, List<VideoMessageData.ArticlesClass> articles) {
        if (articles != null) {
            for (int i = 0; i < articles.size(); i++) {
                VideoMessageData.ArticlesClass articlesClass = articles.get(i);
                VideoMessage videoMessage = new VideoMessage();
                videoMessage.chatId = chatId;
                videoMessage.name = articlesClass.title;
                videoMessage.description = articlesClass.description;
                videoMessage.size = articlesClass.size;
                videoMessage.duration = articlesClass.duration;
                videoMessage.picLink = articlesClass.front_cover;
                videoMessage.videoLink = articlesClass.download_url;
                videoMessageDB.addItem(videoMessage);
                chat.videoMessage = videoMessage;
            }
        }
    }

    /**
     * Stores each article as a single-picture row, mapping pic_url to cover and description to
     * summary; chat keeps the last one.
     */
    private void insertSinglePicMessage(Chat chat, SinglePicMessageDB singlePicMessageDB, long chatId, List<PicMessageData.ArticlesClass> articles) {
        if (articles != null) {
            for (int i = 0; i < articles.size(); i++) {
                PicMessageData.ArticlesClass articlesClass = articles.get(i);
                SinglePicMessage singlePicMessage = new SinglePicMessage();
                singlePicMessage.chatId = chatId;
                singlePicMessage.title = articlesClass.title;
                singlePicMessage.cover = articlesClass.pic_url;
                singlePicMessage.summary = articlesClass.description;
                singlePicMessage.link = articlesClass.url;
                singlePicMessageDB.addItem(singlePicMessage);
                chat.singlePicMessage = singlePicMessage;
            }
        }
    }

    /**
     * Unlike the other helpers, this keeps every article on chat, in a fresh list in server order.
     * A null list leaves chat.morePicMessages unchanged, and an empty list gives an empty one.
     */
    private void insertMorePicMessage(Chat chat, MorePicMessageDB morePicMessageDB, long chatId, List<PicMessageData.ArticlesClass> articles) {
        if (articles != null) {
            chat.morePicMessages = new ArrayList<MorePicMessage>();
            for (int i = 0; i < articles.size(); i++) {
                PicMessageData.ArticlesClass articlesClass = articles.get(i);
                MorePicMessage morePicMessage = new MorePicMessage();
                morePicMessage.chatId = chatId;
                morePicMessage.title = articlesClass.title;
                morePicMessage.cover = articlesClass.pic_url;
                // rank is 1-based from the article's position, so three articles get ranks 1, 2
                // and 3.
                morePicMessage.rank = (short) (i + 1);
                morePicMessage.link = articlesClass.url;
                morePicMessageDB.addItem(morePicMessage);
                chat.morePicMessages.add(morePicMessage);
            }
        }
    }
}
