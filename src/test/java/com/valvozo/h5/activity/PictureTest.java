/*
 * Drives the bridge's picture calls and checks what reaches the page. selectPic goes through the
 * album or the camera of GalleryActivity, with parameter and size checks. The tests also cover how
 * picked local files are served to the WebView, readFile, and the full-screen viewer. Pictures are
 * PNGs written to the app's files dir and offered to the album through a test ContentProvider
 * under the MediaStore authority. Picked results reach the page only after it is shown again, and
 * graphics run natively so the bitmaps really encode.
 */
package com.valvozo.h5.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.finalteam.galleryfinal.GalleryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureTest extends PageTestBase {

    /**
     * Writes a blank width-by-height PNG at full quality and returns its file. Only its pixel size
     * matters to the size check.
     */
    private File picture(String name, int width, int height) throws Exception {
        File file = new File(application.getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** The album lists this picture (the device's MediaStore is the test's part); picks it. */
    private void pickFromAlbum(File file) {
        // path is static because Robolectric creates the provider itself, so it must be set before
        // setupContentProvider.
        Media.path = file.getPath();
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // 打开相册 in the dialog that selectPic shows starts the album, whose intent is then launched
        // as GalleryActivity.
        withText(latestDialogView(), "打开相册").performClick();
        Activity album = Robolectric.buildActivity(GalleryActivity.class, nextStarted()).setup().get();
        idle();
        // The first grid child is the only picture the provider lists, and 完成 ends the choice.
        GridView grid = all(album.getWindow().getDecorView(), GridView.class, new ArrayList<GridView>()).get(0);
        grid.getChildAt(0).performClick();
        withText(album.getWindow().getDecorView(), "完成").performClick();
    }

    /** The device's pictures: one. */
    public static class Media extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Picked results are delivered when the page shows again, so a full pause, stop, restart and
     * resume cycle comes before each check of the loads.
     */
    private void showAgain() {
        controllerOf(activity).pause().stop().restart().resume();
    }

    @Test
    public void pickedPicturesReachThePageAsLocalUrls() throws Exception {
        // Even with a length of 3, the single picked picture is answered as its file path behind
        // the local image prefix.
        File file = picture("a.png", 40, 30);
        app.selectPic("{\"callback\":\"onPic\",\"params\":{\"length\":\"3\"}}");
        pickFromAlbum(file);
        showAgain();
        assertTrue(web(activity).loads.contains("javascript:try{onPic('http://androidlocalimg" + file.getPath() + "')}catch(e){}"));

        // For the camera path, the permission is granted and a camera activity is registered, so
        // ACTION_IMAGE_CAPTURE resolves. With browse set to false, the gallery activity starts the
        // capture straight away.
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        app.selectPic("{\"callback\":\"onShot\",\"params\":{\"browse\":false}}");
        Activity shooter = Robolectric.buildActivity(GalleryActivity.class, nextStarted()).setup().get();
        Intent capture = shadowOf(shooter).getNextStartedActivityForResult().intent;
        // The capture writes to EXTRA_OUTPUT, and that path is what the callback receives.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(shooter).receiveResult(capture, Activity.RESULT_OK, null);
        showAgain();
        assertTrue(web(activity).loads.contains("javascript:try{onShot('http://androidlocalimg" + output.getPath() + "')}catch(e){}"));
    }

    @Test
    public void aBadLengthToastsAndAWrongSizeShowsTheSizeDialog() throws Exception {
        // Malformed JSON is sent from a background thread, as the WebView's bridge would send it,
        // and the failure still ends in a toast.
        fromPage(new Runnable() {
            @Override
            public void run() {
                app.selectPic("{\"callback\":");
            }
        });
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // A missing length and a non-numeric length are both refused with the 非法参数 toast.
        app.selectPic("{\"callback\":\"onPic\"}");
        assertEquals("非法参数", ShadowToast.getTextOfLatestToast());
        app.selectPic("{\"callback\":\"onPic\",\"params\":{\"length\":\"x1\"}}");
        assertEquals("非法参数", ShadowToast.getTextOfLatestToast());

        File file = picture("b.png", 40, 30);
        // With vidateSize set, a 40x30 picture checked against 100x100 is refused with a dialog
        // naming the size. The callback is never called, and readFile gives "" for that file.
        app.selectPic("{\"callback\":\"onPic\",\"params\":{\"length\":\"1\",\"vidateSize\":true,\"width\":100,\"height\":100}}");
        pickFromAlbum(file);
        TextView message = (TextView) latestDialogView().findViewById(android.R.id.message);
        assertEquals("抱歉只能上传大小为100x100的图片", message.getText().toString());
        showAgain();
        assertTrue(!web(activity).loads.toString().contains("onPic("));
        assertEquals("", app.readFile("http://androidlocalimg" + file.getPath()));
    }

    /**
     * A path that was not picked is served with null data, and readFile gives "". After the pick,
     * the response streams the file's bytes and readFile answers a quoted data URL.
     */
    @Test
    public void localPicturesAreServedAndReadFileAnswersTheirDataUrl() throws Exception {
        File file = picture("c.png", 20, 10);
        String url = "http://androidlocalimg" + file.getPath();
        WebView webView = activity.getCurrentFragment().webview;
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertNull(client.shouldInterceptRequest(webView, url).getData());
        assertEquals("", app.readFile(url));

        app.selectPic("{\"callback\":\"onPic\",\"params\":{\"length\":\"1\"}}");
        pickFromAlbum(file);
        WebResourceResponse served = client.shouldInterceptRequest(webView, url);
        // A single read of the file's length must return every byte for the comparison to hold.
        byte[] body = new byte[(int) file.length()];
        assertEquals(body.length, served.getData().read(body));
        assertArrayEquals(Files.readAllBytes(file.toPath()), body);
        assertTrue(app.readFile(url).startsWith("'data:image/png;base64,/9j/"));
    }

    /**
     * images may mix local and remote URLs. current sets the page the pager opens on, here the
     * second of two, shown in a full-height popup.
     */
    @Test
    public void viewPicShowsThePicturesFullScreenFromCurrent() throws Exception {
        File file = picture("d.png", 20, 10);
        app.viewPic("{\"images\":[\"http://androidlocalimg" + file.getPath() + "\",\"http://h5host.example/b.png\"],\"current\":1}");
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, popup.getHeight());
        ViewPager pager = (ViewPager) popup.getContentView();
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }
}
