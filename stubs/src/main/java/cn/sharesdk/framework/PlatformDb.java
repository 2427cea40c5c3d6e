// Stand-in for ShareSDK's stored authorisation of a platform (never authorised here).
package cn.sharesdk.framework;

public class PlatformDb {
    public String getToken() {
        return null;
    }

    public String getUserId() {
        return null;
    }
}
