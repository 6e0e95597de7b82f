package com.valvozo.h5.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.valvozo.h5.utils.UpdateChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * The update server is the test's: a local HTTP proxy answers the app's version.json request.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private HttpServer server;
    private ProxySelector systemProxies;
    private ActivityController<MainActivity> controller;
    private volatile int latestVersion;

    @Before
    public void serveVersions() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update/version.json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = ("{\"obj\":{\"version\":" + latestVersion
                        + ",\"versionInfo\":\"修复问题\",\"url\":\"http://h5host.example/app.apk\"}}").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        systemProxies = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, server.getAddress()));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        ReflectionHelpers.setStaticField(UpdateChecker.class, "isChecking", false);
    }

    @After
    public void stopServing() {
        ProxySelector.setDefault(systemProxies);
        server.stop(0);
        controller.pause().stop().destroy();
    }

    /** Starts the app and waits until its update check has been answered. */
    private void startWithServerVersion(int version) throws InterruptedException {
        latestVersion = version;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        for (int i = 0; i < 100 && !(Boolean) ReflectionHelpers.getStaticField(UpdateChecker.class, "isChecking"); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewerVersionOffersTheDownloadInABrowser() throws Exception {
        startWithServerVersion(24);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("修复问题", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://h5host.example/app.apk", view.getDataString());
    }

    @Test
    public void theSameVersionShowsNoDialog() throws Exception {
        startWithServerVersion(23);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNull(dialog);
    }
}
