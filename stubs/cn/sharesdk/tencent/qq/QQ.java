// Stand-in for the ShareSDK library, written for this app: only the platform name.
package cn.sharesdk.tencent.qq;

public final class QQ {
    public static final String NAME = "QQ";

    private QQ() {
    }
}
