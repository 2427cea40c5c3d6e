/*
 * Holds one comment as plain fields with a getter and setter for each and no logic; the same type
 * is used for replies, which point back through reply_to_id and reply_to_comment, and followers
 * nests further comments. Serializing one comment also writes out its article, the comment it
 * replies to and all its followers, so Article and every nested type must stay Serializable.
 */
package com.elmetia.pp.models;

import java.io.Serializable;
import java.util.List;

/**
 * 文章评论，回复也是评论
 */
public class ArticleComment implements Serializable {
    /**
     * The comment ID is a long while article_id is an int, so the two kinds of ID cannot be stored
     * in the same variables.
     */
    private long id;
    private int article_id;
    private Article article;// 所属文章
    private String avatar;// 评论人头像
    private String userName;// 评论人名称
    private String content;
    private String create_time;// 显示用的时间
    private long create_timestamp;// 时间戳，翻页游标
    private int comment;// 回复数
    private int thumb;// 点赞数
    private int thumbed;// 1 为已点赞
    private int reply;// 1 为回复
    private long reply_to_id;// 被回复的评论 id
    /**
     * Because this field is of the same type, a reply chain serializes as a whole chain, and Java
     * serialization writes a repeated object once and refers back to it.
     */
    private ArticleComment reply_to_comment;// 被回复的评论
    private List<ArticleComment> followers;// 跟帖

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getArticle_id() {
        return article_id;
    }

    public void setArticle_id(int article_id) {
        this.article_id = article_id;
    }

    public Article getArticle() {
        return article;
    }

    public void setArticle(Article article) {
        this.article = article;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public long getCreate_timestamp() {
        return create_timestamp;
    }

    public void setCreate_timestamp(long create_timestamp) {
        this.create_timestamp = create_timestamp;
    }

    public int getComment() {
        return comment;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public int getThumb() {
        return thumb;
    }

    public void setThumb(int thumb) {
        this.thumb = thumb;
    }

    public int getThumbed() {
        return thumbed;
    }

    public void setThumbed(int thumbed) {
        this.thumbed = thumbed;
    }

    public int getReply() {
        return reply;
    }

    public void setReply(int reply) {
        this.reply = reply;
    }

    public long getReply_to_id() {
        return reply_to_id;
    }

    public void setReply_to_id(long reply_to_id) {
        this.reply_to_id = reply_to_id;
    }

    public ArticleComment getReply_to_comment() {
        return reply_to_comment;
    }

    public void setReply_to_comment(ArticleComment reply_to_comment) {
        this.reply_to_comment = reply_to_comment;
    }

    /**
     * The stored list is returned as is, not copied, so changes to it change this comment; it is
     * null when never set.
     */
    public List<ArticleComment> getFollowers() {
        return followers;
    }

    /**
     * The caller's list is kept by reference, so later changes the caller makes to it show up
     * here.
     */
    public void setFollowers(List<ArticleComment> followers) {
        this.followers = followers;
    }
}
