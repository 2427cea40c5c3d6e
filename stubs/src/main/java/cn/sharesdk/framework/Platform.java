// Stand-in for ShareSDK's platform (no QQ or Weibo app here): sign-in and share report "cancelled"
// to the listener, and no account is ever authorised.
package cn.sharesdk.framework;

public class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;
    private final String name;
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored here, unlike ShareSDK, where true makes sign-in use a web page instead of the
     * platform's client app.
     */
    public void SSOSetting(boolean disable) {
    }

    public void authorize() {
        listener.onCancel(this, ACTION_AUTHORIZING);
    }

    public void share(ShareParams params) {
        listener.onCancel(this, ACTION_SHARE);
    }

    public boolean isAuthValid() {
        return false;
    }

    public void removeAccount(boolean removeCookie) {
    }

    public PlatformDb getDb() {
        return new PlatformDb();
    }

    public static class ShareParams {
        public String title, titleUrl, text, imageUrl;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
