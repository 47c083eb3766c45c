/*
 * Holds an image message as public fields: a count, a list of file entries, a type code and a
 * timestamp.
 */
package com.ixvitro.bqpublic.webapi.data;

import java.util.List;

/*
  微信公众帐号图片消息对象
 */
public class ImageMessageData {

    public int article_count;
    public List<ArticlesClass> articles;
    public int msg_type;
    public long timestamp;

    /**
     * One file entry with its download link, name and size.
     */
    public static class ArticlesClass {
        public String download_url;
        public String name;
        public long size;
    }
}
