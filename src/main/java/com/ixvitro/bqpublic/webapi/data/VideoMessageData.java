/*
 * Holds a video message as a count, a list of entries, a type code and a timestamp.
 */
package com.ixvitro.bqpublic.webapi.data;

import java.util.List;

/*
  微信公众帐号视频消息对象
 */
public class VideoMessageData {

    public int article_count;
    public List<ArticlesClass> articles;
    public int msg_type;
    public long timestamp;

    /**
     * Each entry has a title, a description, a download link, a cover, a duration and a size.
     */
    public static class ArticlesClass {
        public String description;
        public String download_url;
        public long duration;
        public String front_cover;
        public long size;
        public String title;

    }
}
