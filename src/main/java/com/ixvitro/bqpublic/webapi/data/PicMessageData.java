/*
 * Holds a rich-text message as a count, a list of article entries, a type code and a timestamp.
 */
package com.ixvitro.bqpublic.webapi.data;

import java.util.List;

/**
 * 微信公众帐号图文消息对象
 */
public class PicMessageData {
    /**
     * article_count is set on its own, and nothing here keeps it equal to articles.size().
     */
    public int article_count;
    public List<ArticlesClass> articles;
    public int msg_type;
    public long timestamp;

    public static class ArticlesClass {
        public String description;
        public String pic_url;
        public String title;
        public String url;
    }
}
