// Stand-in for the ShareSDK library, written for this app: only the platform name.
package cn.sharesdk.wechat.friends;

public final class Wechat {
    public static final String NAME = "Wechat";

    private Wechat() {
    }
}
