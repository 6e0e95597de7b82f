// Stand-in for the ShareSDK library, written for this app: the signed-in user's values.
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {
    final HashMap<String, String> values = new HashMap<>();

    public PlatformDb() {
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public String get(String key) {
        return values.get(key);
    }

    public String getUserIcon() {
        return get("icon");
    }

    public String getUserName() {
        return get("nickname");
    }
}
