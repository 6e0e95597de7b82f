/*
 * Starts MainActivity pages under Robolectric and keeps their controllers, so tests can drive page
 * lifecycles. Through it, tests reach each page's current WebView, its recorded loads and its
 * "app" JavaScript interface, and find the dialogs, popups and views a call shows. The readers of
 * started intents, loads, dialogs and popups idle the main looper first, so work the page posted
 * is done before anything is checked. After each test, pages are torn down in reverse start order.
 */
package com.valvozo.h5.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valvozo.h5.RecordingWebView;
import com.valvozo.h5.jsbridge.JsBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts pages as Android does (the manifest's Application, MainActivity from an Intent) and gives
 * the bridge that the page's script would call as `app`.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PageTestBase {
    protected Application application;
    protected MainActivity activity;
    protected JsBridge app;
    /**
     * Holds the controllers of every page started through start, in start order. controllerOf
     * searches this list, and destroyPages walks it backwards.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /**
     * Runs before each test. The home page gets an empty Intent, so it has no url, parentId or
     * other extras.
     */
    @Before
    public void startHome() {
        application = RuntimeEnvironment.getApplication();
        activity = start(new Intent());
        app = bridge(activity);
    }

    @After
    public void destroyPages() {
        // Goes newest first, so child pages are torn down before the pages that opened them.
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
    }

    protected MainActivity start(Intent intent) {
        // setClass fills in the component on the caller's Intent, so an intent taken from
        // nextStarted is launched as MainActivity with all its extras. setup takes the page
        // through create, start, resume and visible.
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, intent.setClass(application, MainActivity.class)).setup();
        started.add(controller);
        // Idling after setup lets the page's posted start-up work, such as its first loads, finish
        // before the page is returned.
        idle();
        return controller.get();
    }

    /**
     * Returns null for a page that was not started through start.
     */
    protected ActivityController<?> controllerOf(BaseActivity page) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == page) {
                return controller;
            }
        }
        return null;
    }

    protected static JsBridge bridge(BaseActivity page) {
        // The bridge is the object registered on the current fragment's WebView under "app", the
        // name the page's script calls.
        return (JsBridge) shadowOf(page.getCurrentFragment().webview).getJavascriptInterface("app");
    }

    protected static RecordingWebView web(BaseActivity page) {
        // The cast holds only while the WebView's shadow is RecordingWebView; any other shadow
        // throws ClassCastException.
        return (RecordingWebView) Shadow.extract(page.getCurrentFragment().webview);
    }

    /** The last javascript: URL (or page) that the current page's WebView was asked to load. */
    protected String lastLoad() {
        idle();
        return web(activity).getLastLoadedUrl();
    }

    protected Intent nextStarted() {
        idle();
        return shadowOf(application).getNextStartedActivity();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes a call as the page does, from the WebView's bridge thread, then runs what it posted to the UI. */
    protected static void fromPage(Runnable call) throws InterruptedException {
        // The call runs on a separate thread and is joined, so it has finished and only its posts
        // to the main looper remain for idle to run.
        Thread page = new Thread(call);
        page.start();
        page.join();
        idle();
    }

    protected PopupWindow latestPopup() {
        idle();
        return shadowOf(application).getLatestPopupWindow();
    }

    protected static View latestDialogView() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so tests can tell a shown dialog from a closed one.
        return dialog == null || !dialog.isShowing() ? null : dialog.getWindow().getDecorView();
    }

    /** The first view under root showing exactly this text, or null. */
    protected static TextView withText(View root, String text) {
        // Searches depth-first with each parent before its children, so the first match in layout
        // order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every view of this type under root, in layout order. */
    protected static <T extends View> List<T> all(View root, Class<T> type, List<T> into) {
        // Each match is appended to into, which is also returned, so callers pass a fresh list.
        if (type.isInstance(root)) {
            into.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all(((ViewGroup) root).getChildAt(i), type, into);
            }
        }
        return into;
    }
}
