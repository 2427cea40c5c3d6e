// Stand-in for the Getui push SDK's pass-through message.
package com.igexin.sdk.message;

public class GTTransmitMessage {
    /**
     * Only the payload can be set here, unlike messages the SDK delivers, so these getters return
     * null.
     */
    private String appid, taskId, messageId, pkgName, clientId;
    private byte[] payload;

    public String getAppid() { return appid; }

    public String getTaskId() { return taskId; }

    public String getMessageId() { return messageId; }

    public byte[] getPayload() { return payload; }

    public void setPayload(byte[] payload) { this.payload = payload; }

    public String getPkgName() { return pkgName; }

    public String getClientId() { return clientId; }
}
