// Stand-in for the ShareSDK library, written for this app: reaches no server; authorize() only
// succeeds for a user set with ShareSDK.setSignedInUser, and is cancelled after
// ShareSDK.setSignInCancelled.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

/**
 * Keeps one sign-in state per platform name. authorize() reads the users and cancellations that
 * ShareSDK holds under its class lock, then answers at once on the calling thread through the
 * listener. SSOSetting's flag and removeAccount's removeCookie argument change nothing here,
 * whereas the library uses them to choose web login and to clear cookies.
 */
public class Platform {
    private static final int ACTION_AUTHORIZING = 1;
    private final String name;
    private PlatformActionListener listener;
    private PlatformDb db = new PlatformDb();
    private boolean authValid;
    private boolean ssoDisabled;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Whether the platform's app is installed. */
    public boolean isClientValid() {
        String pkg = "Wechat".equals(name) ? "com.tencent.mm"
                : "QQ".equals(name) || "QZone".equals(name) ? "com.tencent.mobileqq" : null;
        Context context = ShareSDK.context();
        if (pkg == null || context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void SSOSetting(boolean disable) {
        ssoDisabled = disable;
    }

    public void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
    }

    public boolean isAuthValid() {
        return authValid;
    }

    public void removeAccount(boolean removeCookie) {
        authValid = false;
        db = new PlatformDb();
    }

    public void authorize() {
        PlatformDb user;
        boolean cancelled;
        synchronized (ShareSDK.class) {
            user = ShareSDK.signedInUsers.get(name);
            cancelled = ShareSDK.cancelledSignIns.contains(name);
        }
        if (cancelled) {
            if (listener != null) {
                listener.onCancel(this, ACTION_AUTHORIZING);
            }
        } else if (user != null) {
            db = user;
            authValid = true;
            if (listener != null) {
                listener.onComplete(this, ACTION_AUTHORIZING, new HashMap<String, Object>(user.values));
            }
        } else if (listener != null) {
            listener.onError(this, ACTION_AUTHORIZING, new Throwable("无法连接登录服务: no sign-in service is reachable for " + name));
        }
    }

    public PlatformDb getDb() {
        return db;
    }

    public static class ShareParams {
        private String title;
        private String titleUrl;
        private String imageUrl;

        public String getTitle() {
            return title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
