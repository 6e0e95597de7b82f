/*
 * Checks the bridge's auth and share calls against the ShareSDK sign-in state the test sets: a
 * missing client app, a signed-in user and a cancelled sign-in. It also checks the share sheet
 * intent. The sign-in state outlives a test, so it is reset after each one.
 */
package com.valvozo.h5.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends PageTestBase {

    /**
     * Clears the signed-in user and the cancel flag, so one test's sign-in does not leak into the
     * next.
     */
    @After
    public void signOut() {
        ShareSDK.setSignedInUser("Wechat", null);
        ShareSDK.setSignInCancelled("Wechat", false);
    }

    @Test
    public void authAnswersTheSignedInUserOrToastsAMissingClient() {
        // Without the platform's client installed, auth only shows a toast, for both Wechat and
        // QQ. Note that the JSON key here is callBack.
        app.auth("{\"platform\":\"Wechat\",\"callBack\":\"onAuth\"}");
        idle();
        assertEquals("还没有安装微信客户端", ShadowToast.getTextOfLatestToast());
        app.auth("{\"platform\":\"QQ\",\"callBack\":\"onAuth\"}");
        idle();
        assertEquals("还没有安装QQ客户端", ShadowToast.getTextOfLatestToast());

        // Installing a package with this name makes the Wechat client count as present.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(application.getPackageManager()).installPackage(wechat);
        PlatformDb user = new PlatformDb();
        user.put("unionid", "u-1");
        user.put("icon", "http://h5host.example/u.png");
        user.put("nickname", "小明");
        ShareSDK.setSignedInUser("Wechat", user);
        app.auth("{\"platform\":\"Wechat\",\"callBack\":\"onAuth\"}");
        // The platform's unionid, icon and nickname come back as unionid, icon and name in one
        // JSON object.
        String signedIn = "javascript:try{onAuth({\"icon\":\"http://h5host.example/u.png\",\"name\":\"小明\",\"unionid\":\"u-1\"})}catch(e){}";
        assertEquals(signedIn, lastLoad());

        // the user cancels: nothing is answered or shown
        ShareSDK.setSignInCancelled("Wechat", true);
        // A cancelled sign-in neither loads anything nor shows a toast, so the last load and the
        // toast count stay as they were.
        int toasts = ShadowToast.shownToastCount();
        app.auth("{\"platform\":\"Wechat\",\"callBack\":\"onAuth\"}");
        assertEquals(signedIn, lastLoad());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void shareOpensTheShareSheetWithTheGivenContent() {
        // share starts a chooser around ACTION_SEND. The title becomes the subject, content and
        // url are joined by a newline, and icon becomes the stream URI.
        app.share("{\"title\":\"标题\",\"content\":\"内容\",\"icon\":\"http://h5host.example/i.png\",\"url\":\"http://h5host.example/p\"}");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("标题", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("内容\nhttp://h5host.example/p", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("http://h5host.example/i.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
