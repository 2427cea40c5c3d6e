/*
 * Holds one article as plain fields with a getter and setter for each and no other logic. Being
 * Serializable, an article can be written out whole, and any field of a new type added here must
 * be serializable as well.
 */
package com.elmetia.pp.models;

import java.io.Serializable;

/**
 * 文章（车生活/停车百科）
 */
public class Article implements Serializable {
    private int id;
    private String title;
    private String head_image;// 头图
    private String detail_url;// 详情页地址
    private String detail_scheme;// 详情页 scheme
    private long publish_timestamp;// 发布时间
    private int display;// 阅读数
    private int thumb;// 点赞数
    private int thumbed;// 1 为已点赞
    private int comment;// 评论数
    /**
     * Unlike the int flags this is a short, and so are its getter and setter, so passing an int
     * such as 1 to setFavorite needs a cast.
     */
    private short favorite;// 1 为已收藏

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHead_image() {
        return head_image;
    }

    public void setHead_image(String head_image) {
        this.head_image = head_image;
    }

    public String getDetail_url() {
        return detail_url;
    }

    public void setDetail_url(String detail_url) {
        this.detail_url = detail_url;
    }

    public String getDetail_scheme() {
        return detail_scheme;
    }

    public void setDetail_scheme(String detail_scheme) {
        this.detail_scheme = detail_scheme;
    }

    public long getPublish_timestamp() {
        return publish_timestamp;
    }

    public void setPublish_timestamp(long publish_timestamp) {
        this.publish_timestamp = publish_timestamp;
    }

    public int getDisplay() {
        return display;
    }

    public void setDisplay(int display) {
        this.display = display;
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

    public int getComment() {
        return comment;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public short getFavorite() {
        return favorite;
    }

    /**
     * An int argument is not narrowed to short on a method call, so setFavorite(1) does not
     * compile without a cast.
     */
    public void setFavorite(short favorite) {
        this.favorite = favorite;
    }
}
