// Stand-in for the Getui push SDK's set-tag command result.
package com.igexin.sdk.message;

public class SetTagCmdMessage extends GTCmdMessage {
    private String sn, code;

    public String getSn() { return sn; }

    public String getCode() { return code; }
}
