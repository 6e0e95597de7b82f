/*
 * Covers the dialogs and device actions a page reaches through "app" calls: alert, confirm,
 * prompt, a timed loading dialog, a bottom action list, a QR code popup, dialling, and vibration
 * and sound merged within an interval. Results are read from the latest dialog view, popup or
 * toast, the next started Intent, the shadow Vibrator or SoundPool, and the last URL loaded into
 * the page. The two vibrateDing tests sleep 1300 ms of real time between requests instead of
 * advancing the looper.
 */
package com.valvozo.h5.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Vibrator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valvozo.h5.utils.AlertPlayer;
import com.valvozo.web.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

public class DialogTest extends PageTestBase {

    @Test
    public void alertShowsTheTextWithOnlyOk() {
        app.alert("已保存");
        assertNotNull(withText(latestDialogView(), "已保存"));
        // The alert still contains its cancel button, but the button is not shown.
        assertFalse(latestDialogView().findViewById(R.id.btnCancel).isShown());
        withText(latestDialogView(), "确定").performClick();
        // Pressing 确定 dismisses the dialog, so no dialog view remains.
        assertNull(latestDialogView());
    }

    @Test
    public void confirmRunsTheCallbackOnOkOnly() {
        // Cancel loads only onResume. OK calls the callback with its params, so "del" with "3"
        // gives "javascript:try{del(3)}catch(e){}".
        app.confirm("{\"message\":\"删除吗？\",\"callback\":\"del\",\"params\":\"3\"}");
        assertNotNull(withText(latestDialogView(), "删除吗？"));
        withText(latestDialogView(), "取消").performClick();
        assertEquals("javascript:try{onResume()}catch(e){}", lastLoad());

        app.confirm("{\"message\":\"删除吗？\",\"callback\":\"del\",\"params\":\"3\"}");
        withText(latestDialogView(), "确定").performClick();
        assertEquals("javascript:try{del(3)}catch(e){}", lastLoad());
    }

    @Test
    public void promptToasts() {
        app.prompt("网络不好");
        assertEquals("网络不好", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadingShowsUntilHiddenOrTimesOutWithToastAndCallback() {
        // The timeout is given in milliseconds as a string ("1000"), together with the name of the
        // function to call when it expires.
        app.showLoading("1000", "onTimeout");
        assertTrue(latestDialogView() != null);
        app.hideLoading();
        assertNull(latestDialogView());
        // After hiding, idling past the 1000 ms still leaves onResume as the last load, so
        // onTimeout did not run.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("javascript:try{onResume()}catch(e){}", lastLoad());

        app.showLoading("1000", "onTimeout");
        // At 900 ms the dialog is still up. By 1100 ms it has closed, toasted "操作超时" and called
        // onTimeout.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertNotNull(latestDialogView());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertNull(latestDialogView());
        assertEquals("操作超时", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:try{onTimeout()}catch(e){}", lastLoad());
    }

    @Test
    public void actionsShowABottomListWhoseItemRunsItsCallback() {
        // A bare name such as "camera" is called with "()" added, while "album('x')" already has
        // its arguments and is loaded as given.
        app.actions("[{\"name\":\"拍照\",\"callback\":\"camera\"},{\"name\":\"相册\",\"callback\":\"album('x')\"}]");
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView().findViewById(R.id.menulist);
        // The rows exist only after layout, hence the manual measure and layout.
        list.measure(0, 0);
        list.layout(0, 0, 400, 800);
        assertNotNull(withText(list, "相册"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("javascript:camera()", lastLoad());
        assertFalse(popup.isShowing());

        app.actions("[{\"name\":\"相册\",\"callback\":\"album('x')\"}]");
        list = (ListView) latestPopup().getContentView().findViewById(R.id.menulist);
        list.measure(0, 0);
        list.layout(0, 0, 400, 800);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("javascript:album('x')", lastLoad());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrCodeShowsTheTextsCodeAndEmptyTextToasts() throws Exception {
        // An empty text gives the 无效参数 toast.
        app.show2dCode("");
        assertEquals("无效参数", ShadowToast.getTextOfLatestToast());

        app.show2dCode("http://h5host.example/证");
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        // The popup's content view is the ImageView itself. Its bitmap is decoded back with ZXing
        // to check that it encodes the exact text, non-ASCII characters included.
        Bitmap code = ((BitmapDrawable) ((ImageView) popup.getContentView()).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        assertEquals("http://h5host.example/证", new QRCodeReader().decode(image).getText());
    }

    @Test
    public void dialOpensTheDialler() {
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:10086"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new android.content.pm.ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "Dialer";
        // Registers a dialler for this exact Intent so that it resolves to an activity.
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(dial, dialer);
        app.dial("10086");
        Intent started = nextStarted();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel:10086", started.getDataString());
    }

    @Test
    public void vibrateDingMergesRequestsWithinTheInterval() throws Exception {
        Vibrator vibrator = (Vibrator) activity.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Two requests in quick succession are merged, and even the second, which passes true
        // first, leaves the vibrator idle.
        app.vibrateDing(false, true);
        app.vibrateDing(true, false);
        idle();
        assertFalse(shadowOf(vibrator).isVibrating());
        // After 1300 ms a new request falls outside the interval and vibrates with a four-entry
        // pattern.
        Thread.sleep(1300);
        app.vibrateDing(true, false);
        idle();
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(4, shadowOf(vibrator).getPattern().length);
    }

    @Test
    public void theAlertSoundPlaysOnlyForARing() throws Exception {
        // AlertPlayer keeps a static instance. Clearing it before and after gives this test a
        // fresh SoundPool and leaves nothing behind for other tests.
        ReflectionHelpers.setStaticField(AlertPlayer.class, "instance", null);
        app.vibrateDing(true, false);
        idle();
        SoundPool sounds = ReflectionHelpers.getField(AlertPlayer.getInstance(activity), "soundPool");
        // Marks the ding as loaded so that a later play can be recorded.
        shadowOf(sounds).notifyResourceLoaded(R.raw.qq_ding, true);
        idle();
        // A (true, false) request plays no sound; after the interval, a (false, true) request
        // plays qq_ding.
        assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.qq_ding));
        Thread.sleep(1300);
        app.vibrateDing(false, true);
        idle();
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.qq_ding));
        ReflectionHelpers.setStaticField(AlertPlayer.class, "instance", null);
    }
}
