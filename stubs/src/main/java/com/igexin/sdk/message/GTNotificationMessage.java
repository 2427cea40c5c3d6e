// Stand-in for the Getui push SDK's notification message.
package com.igexin.sdk.message;

public class GTNotificationMessage {
    /**
     * Nothing sets these fields here, unlike messages the SDK delivers, so every getter returns
     * null.
     */
    private String appid, taskId, messageId, pkgName, clientId, title, content;

    public String getAppid() { return appid; }

    public String getTaskId() { return taskId; }

    public String getMessageId() { return messageId; }

    public String getPkgName() { return pkgName; }

    public String getClientId() { return clientId; }

    public String getTitle() { return title; }

    public String getContent() { return content; }
}
