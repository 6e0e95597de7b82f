/*
 * Launches MainActivity once under Robolectric and prints what it did instead of asserting. The
 * url, service_action and service_package system properties are copied into the launch Intent.
 * When both service properties are set, bindService for that action and package is answered by a
 * StandInHost, and that component is reported as a running service. After setup and an idle main
 * looper, the test lists every URL the WebView was asked to load, the user agent and the "app"
 * bridge, then draws the window's decor view into a PNG.
 */
package com.valvozo.h5;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.valvozo.h5.activity.MainActivity;
import com.valvozo.h5.jsbridge.JsBridge;
import com.valvozo.remote.host.StandInHost;
import com.valvozo.web.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/**
 * Starts the app as Android does, in Robolectric (its host here): the manifest's Application, then
 * MainActivity from a launcher Intent. Run by the README's start command; not part of the tests.
 * System properties: url, service_action and service_package (the host's stand-in then answers
 * bindService and is listed as running), screenshot (where the PNG of the first screen goes).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName());
        // When no url property is set, the Intent carries no url extra.
        if (System.getProperty("url") != null) {
            launch.putExtra("url", System.getProperty("url"));
        }
        String action = System.getProperty("service_action");
        String pkg = System.getProperty("service_package");
        if (action != null && pkg != null) {
            launch.putExtra("service_action", action).putExtra("service_package", pkg);
            // "HostService" only needs to match between the bindService answer and the
            // running-service entry below.
            ComponentName host = new ComponentName(pkg, "HostService");
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(action).setPackage(pkg), host, new StandInHost());
            ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
            running.service = host;
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                    .setServices(Collections.singletonList(running));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Idling runs the work posted to the main looper during setup, so loads posted there are
        // recorded before they are printed.
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = (WebView) activity.findViewById(R.id.webview);
        System.out.println("Application: " + app.getClass().getName());
        // The cast expects RecordingWebView as the WebView shadow; its loads list keeps every
        // requested URL in order, javascript: calls included.
        for (String url : ((RecordingWebView) Shadow.extract(webView)).loads) {
            System.out.println("WebView asked to load: " + url);
        }
        System.out.println("User agent: " + webView.getSettings().getUserAgentString());
        JsBridge bridge = (JsBridge) shadowOf(webView).getJavascriptInterface("app");
        // Prints the superclass's simple name, so a bridge subclass shows the class it extends.
        System.out.println("Bridge 'app': " + bridge.getClass().getSuperclass().getSimpleName()
                + ", host service visible: " + bridge.isApplicationVisible());

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's current width and height, and NATIVE graphics mode
        // makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Defaults to target/first-screen.png relative to the working directory, made absolute so
        // the printed path is complete.
        File png = new File(System.getProperty("screenshot", "target/first-screen.png")).getAbsoluteFile();
        FileOutputStream out = new FileOutputStream(png);
        // The quality value 100 has no effect on PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("First screen: " + png);
    }
}
