/*
 * Checks three small rules in isolation under Robolectric: how a footer item turns an icon name
 * into an asset URL, how its badge text and visibility follow the count, and how preferences are
 * read back according to the type of the default passed in. Each test builds its own objects from
 * the application context and needs no activity.
 */
package com.valvozo.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valvozo.h5.bean.FooterItem;
import com.valvozo.h5.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void footerIconsAreAssetsUnlessRemote() {
        FooterItem item = new FooterItem();
        // A fresh item falls back to check_false and check_true in the asset images folder. A bare
        // name such as "home" goes to the same folder with ".png" added, while an http URL is kept
        // as given.
        assertEquals("file:///android_asset/images/check_false.png", item.getDefaultIcon());
        assertEquals("file:///android_asset/images/check_true.png", item.getActiveIcon());
        item.setDefaultIcon("home");
        item.setActiveIcon("http://h5host.example/home_on.png");
        assertEquals("file:///android_asset/images/home.png", item.getDefaultIcon());
        assertEquals("http://h5host.example/home_on.png", item.getActiveIcon());
    }

    @Test
    public void footerBadgeHidesZeroAndCapsAt99() {
        FooterItem item = new FooterItem();
        TextView badge = new TextView(context);
        item.setBadgeView(badge);
        // Both 0 and the empty string make the badge INVISIBLE, and 100 shows as "99+", so larger
        // counts never show more digits.
        item.setBadge(0);
        assertEquals(View.INVISIBLE, badge.getVisibility());
        item.setBadge(99);
        assertEquals("99", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        item.setBadge(100);
        assertEquals("99+", badge.getText().toString());
        item.setBadge("");
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    @Test
    public void preferencesAreReadBackByTheDefaultsType() {
        PreferenceUtils.putPreference(context, "s", "text");
        PreferenceUtils.putPreference(context, "i", 3);
        PreferenceUtils.putPreference(context, "b", true);
        PreferenceUtils.putPreference(context, "f", 1.5f);
        PreferenceUtils.putPreference(context, "l", 7L);
        // A StringBuilder is stored, and reading it back with a String default gives its text,
        // "other".
        PreferenceUtils.putPreference(context, "o", new StringBuilder("other"));
        assertEquals("text", PreferenceUtils.getPreference(context, "s", ""));
        assertEquals(3, PreferenceUtils.getPreference(context, "i", 0));
        assertEquals(true, PreferenceUtils.getPreference(context, "b", false));
        assertEquals(1.5f, PreferenceUtils.getPreference(context, "f", 0f));
        assertEquals(7L, PreferenceUtils.getPreference(context, "l", 0L));
        assertEquals("other", PreferenceUtils.getPreference(context, "o", ""));
        assertEquals("none", PreferenceUtils.getPreference(context, "missing", "none"));
        // A null default gives null even though "s" holds "text".
        assertNull(PreferenceUtils.getPreference(context, "s", null));
    }
}
