/*
 * Holds one message record as plain fields with getters and setters and no logic of its own. The
 * publish time is kept twice, as text in publish_time and as a long in publish_timestamp, and
 * nothing here keeps the two consistent, so a caller changing one must update the other. category
 * and mode are short codes whose meanings are not defined in this class.
 */
package com.elmetia.pp.models;

public class Message {

    /**
     * Numeric codes are stored as short and passed through without any range check.
     */
    private short category;
    private String content;
    private String detail_url;
    private String head_image;
    private String icon_image;
    private String identity;
    private String mid;
    private short mode;
    /**
     * Two independent forms of the publish time; neither setter touches the other field.
     */
    private String publish_time;
    private long publish_timestamp;
    private String title;

    public short getCategory() {
        return this.category;
    }

    public String getContent() {
        return this.content;
    }

    public String getDetail_url() {
        return this.detail_url;
    }

    public String getHead_image() {
        return this.head_image;
    }

    public String getIcon_image() {
        return this.icon_image;
    }

    public String getIdentity() {
        return this.identity;
    }

    public String getMid() {
        return this.mid;
    }

    public short getMode() {
        return this.mode;
    }

    public String getPublish_time() {
        return this.publish_time;
    }

    public long getPublish_timestamp() {
        return this.publish_timestamp;
    }

    public String getTitle() {
        return this.title;
    }

    public void setCategory(short category) {
        this.category = category;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDetail_url(String detail_url) {
        this.detail_url = detail_url;
    }

    public void setHead_image(String head_image) {
        this.head_image = head_image;
    }

    public void setIcon_image(String icon_image) {
        this.icon_image = icon_image;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setMode(short mode) {
        this.mode = mode;
    }

    /**
     * Replacing the text form leaves publish_timestamp unchanged, and setPublish_timestamp
     * likewise leaves this text unchanged.
     */
    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    public void setPublish_timestamp(long publish_timestamp) {
        this.publish_timestamp = publish_timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
