/*
 * Holds one notice that another user liked or commented on the reader's article or comment. It is
 * filled through setters and read back through getters, and the raw millisecond time is exposed
 * only as formatted text.
 */
package com.elmetia.pp.models;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文章消息：别人赞了或评论了我的文章/评论
 */
public class ArticleMessage {
    private String type;// thumb 为点赞，其它为评论或回复
    private User publisher_user;// 发出消息的用户
    private String content;
    private String reference_content;// 被赞或被评论的内容
    private long create_time;// 消息时间

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public User getPublisher_user() {
        return publisher_user;
    }

    public void setPublisher_user(User publisher_user) {
        this.publisher_user = publisher_user;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReference_content() {
        return reference_content;
    }

    public void setReference_content(String reference_content) {
        this.reference_content = reference_content;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    /**
     * Turns the epoch-millisecond create_time into minute-precision text in the JVM's default time
     * zone. A new SimpleDateFormat is built on every call, so the formatter, which is not
     * thread-safe, is never shared between callers.
     */
    public String getFormatCreateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(create_time));
    }
}
