// Stand-in for the ShareSDK library, written for this app: no server; sign-in only succeeds for a
// user that a test registered with setSignedInUser, and a test can have the user cancel it.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<>();
    static final Map<String, PlatformDb> signedInUsers = new HashMap<>();
    static final Set<String> cancelledSignIns = new HashSet<>();

    /** One platform object per name, like the real service; never null. */
    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }

    /** Test hook: the user that authorize() on that platform signs in; null clears it and signs out. */
    public static synchronized void setSignedInUser(String platformName, PlatformDb user) {
        if (user != null) {
            signedInUsers.put(platformName, user);
        } else {
            signedInUsers.remove(platformName);
            getPlatform(platformName).removeAccount(true);
        }
    }

    /** Test hook: whether the user cancels authorize() on that platform. */
    public static synchronized void setSignInCancelled(String platformName, boolean cancelled) {
        if (cancelled) {
            cancelledSignIns.add(platformName);
        } else {
            cancelledSignIns.remove(platformName);
        }
    }

    static Context context() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
