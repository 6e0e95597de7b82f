/*
 * Runs MainActivity under Robolectric against a loopback server that acts as an HTTP proxy for
 * every URI. Each connection is answered with a CONNECT reply, then upgraded to TLS with an EC key
 * for h5host.example that keytool makes once per JVM, and the request inside gets a JSON body
 * built from latestVersion. The same PKCS12 file is set as the JVM trust store, so clients using
 * the default trust manager accept that certificate. A test sets the version through
 * startWithServerVersion, which must run before stopServing, because stopServing destroys the
 * activity it creates.
 */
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

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * The update server is the test's: a local HTTPS proxy answers the app's version.json request, as
 * h5host.example with a certificate that the test makes and trusts.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * One password guards both the store and the key, so keytool, KeyStore.load and
     * KeyManagerFactory.init must all use it.
     */
    private static final String PASSWORD = "changeit";
    /**
     * Static, because JUnit makes a new instance for each test, so the key pair is generated only
     * once per JVM and the file is deleted when the JVM exits.
     */
    private static File keyStore;
    private ServerSocket server;
    private ProxySelector systemProxies;
    private ActivityController<MainActivity> controller;
    /**
     * Written on the test thread and read on the server thread when a request arrives, hence
     * volatile.
     */
    private volatile int latestVersion;

    @Before
    public void serveVersions() throws Exception {
        if (keyStore == null) {
            // The nanoTime suffix gives each run a new file, since keytool -genkeypair refuses an
            // alias that already exists in a store.
            keyStore = new File(System.getProperty("java.io.tmpdir"), "h5host-" + System.nanoTime() + ".p12");
            keyStore.deleteOnExit();
            // Uses keytool from the running JDK; the SAN entry lets hostname verification match
            // h5host.example, and inheritIO sends keytool's output to the test log.
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "h5host", "-keyalg", "EC", "-dname", "CN=h5host.example", "-ext", "SAN=dns:h5host.example",
                    "-keystore", keyStore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
            // A non-zero exit fails setup here rather than as a confusing load error below.
            assertEquals(0, keytool.waitFor());
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        final SSLContext tls = SSLContext.getInstance("TLS");
        // Null trust managers and random mean the defaults, and the server side asks for no client
        // certificate.
        tls.init(keyManagers.getKeyManagers(), null, null);
        // The default trust manager reads these properties when it is first created, which works
        // here because every test in the JVM points at the same file.
        System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);

        // Port 0 picks a free port, and a backlog of 0 means the default; the proxy selector below
        // returns this address.
        server = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        new Thread() {
            @Override
            public void run() {
                // Serves one connection at a time; closing the server makes accept throw, isClosed
                // then reads true and the thread ends.
                while (!server.isClosed()) {
                    try (Socket socket = server.accept()) {
                        // the app's CONNECT, then its request inside TLS
                        readHead(socket.getInputStream());
                        // The client starts its TLS handshake over this same socket only after a
                        // 200 reply to CONNECT.
                        socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("UTF-8"));
                        // Layers TLS over the accepted socket with autoClose false, so closing
                        // secure leaves the plain socket to the try-with-resources; server mode
                        // makes the handshake run on the first read below.
                        SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(socket, null, socket.getPort(), false);
                        secure.setUseClientMode(false);
                        // Only the head is consumed; any request body is left unread.
                        readHead(secure.getInputStream());
                        // latestVersion is read per request, so each test's value applies to its
                        // own check.
                        byte[] body = ("{\"obj\":{\"version\":" + latestVersion
                                + ",\"versionInfo\":\"修复问题\",\"url\":\"http://h5host.example/app.apk\"}}").getBytes("UTF-8");
                        OutputStream out = secure.getOutputStream();
                        // Content-Length together with Connection: close tells the client where
                        // the body ends and that the connection is not reused.
                        out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                        out.write(body);
                        out.flush();
                        secure.close();
                    } catch (IOException e) {
                        // closed by stopServing
                    }
                }
            }
        }.start();
        systemProxies = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every URI, whatever its scheme, goes to the local server as an HTTP proxy.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, server.getLocalSocketAddress()));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        // Resets the static flag, which would otherwise keep the previous test's value and end the
        // polling in startWithServerVersion at once.
        ReflectionHelpers.setStaticField(UpdateChecker.class, "isChecking", false);
    }

    @After
    public void stopServing() throws IOException {
        // Global JVM settings are restored first; closing the server then stops the accept loop,
        // and the activity is taken down last.
        ProxySelector.setDefault(systemProxies);
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        server.close();
        controller.pause().stop().destroy();
    }

    /** Reads a request's line and headers, up to the empty line. */
    private static void readHead(InputStream in) throws IOException {
        // Counts how many bytes of CR LF CR LF are matched so far. A mismatching CR restarts at 1
        // because it may begin the terminator: CR LF CR CR LF CR LF goes 1, 2, 3, 1, 2, 3, 4.
        int matched = 0;
        while (matched < 4) {
            int b = in.read();
            // End of stream before the empty line throws, so the server loop drops this
            // connection.
            if (b < 0) {
                throw new IOException("closed");
            }
            matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : b == '\r' ? 1 : 0;
        }
    }

    /** Starts the app and waits until its update check has been answered. */
    private void startWithServerVersion(int version) throws InterruptedException {
        // Set before the activity is built, so the server thread already sees it when the request
        // comes in.
        latestVersion = version;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Polls the static flag every 50 ms until it reads true, for at most 100 rounds, about 5
        // s; the cast assumes the field holds a Boolean.
        for (int i = 0; i < 100 && !(Boolean) ReflectionHelpers.getStaticField(UpdateChecker.class, "isChecking"); i++) {
            Thread.sleep(50);
        }
        // A fixed margin for the answer to arrive before the main looper is drained, which runs
        // posted tasks such as showing the dialog.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewerVersionOffersTheDownloadInABrowser() throws Exception {
        // 24 is one above the 23 that theSameVersionShowsNoDialog expects to show nothing.
        startWithServerVersion(24);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("修复问题", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The click's handler starts an activity only once the looper is idled below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent is a chooser; the real ACTION_VIEW intent for the download URL is
        // inside its EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://h5host.example/app.apk", view.getDataString());
    }

    @Test
    public void theSameVersionShowsNoDialog() throws Exception {
        startWithServerVersion(23);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null means no dialog was shown during this test at all.
        assertNull(dialog);
    }
}
