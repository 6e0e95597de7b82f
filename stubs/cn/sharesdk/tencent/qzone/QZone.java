// Stand-in for the ShareSDK library, written for this app: only the platform name.
package cn.sharesdk.tencent.qzone;

public final class QZone {
    public static final String NAME = "QZone";

    private QZone() {
    }
}
