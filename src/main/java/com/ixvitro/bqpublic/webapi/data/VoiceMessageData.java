/*
 * Holds an audio message as a count, a list of file entries, a type code and a timestamp.
 */
package com.ixvitro.bqpublic.webapi.data;

import java.util.List;

/*
 微信公众帐号音频消息对象
 */
public class VoiceMessageData {

    public int article_count;
    public List<ArticlesClass> articles;
    public int msg_type;
    public long timestamp;

    /**
     * Each entry gives a download link, a name, a duration and a size.
     */
    public static class ArticlesClass {
        public String download_url;
        public long duration;
        public String name;
        public long size;
    }
}
