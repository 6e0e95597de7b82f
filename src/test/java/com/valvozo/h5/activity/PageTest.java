/*
 * Drives MainActivity pages through the JsBridge calls a page's script makes and through
 * lifecycle, key and WebView client events. It then checks the intents started, the view state and
 * the URLs each page's WebView was asked to load. Every test begins with the home page, which
 * PageTestBase starts from an empty Intent. Child pages are started from the intent the previous
 * bridge call queued, so the call must come before nextStarted and start. Loads are read after
 * idling the main looper, because many answers are posted rather than loaded at once.
 */
package com.valvozo.h5.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvozo.h5.bean.JSCallBack;
import com.valvozo.h5.utils.PreferenceUtils;
import com.valvozo.web.R;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;

public class PageTest extends PageTestBase {
    /**
     * The URL a page started with no "url" extra loads first. The failed-load, refresh and
     * refreshParent tests compare against it too.
     */
    private static final String HOME = "http://h5host.example/app/index.html";

    /**
     * The user agent carries the device model, the OS release and the token, which stays empty
     * until setToken is called.
     */
    @Test
    public void startOpensTheHomePageWithUserAgentAndBridge() {
        WebView webView = activity.getCurrentFragment().webview;
        assertEquals(HOME, web(activity).loads.get(0));
        assertEquals("android=" + Build.MODEL + ";version=" + Build.VERSION.RELEASE + ";token=",
                webView.getSettings().getUserAgentString());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertNotNull(app);
    }

    /**
     * openNew takes JSON. "params" becomes the child's query and "backUrl" rides along as an
     * extra. The opener's page id becomes parentId, and hasBack is true with a height of -1 for a
     * full page rather than a modal.
     */
    @Test
    public void openNewStartsAChildPageWithItsQueryParentAndExtras() {
        app.openNew("{\"url\":\"http://h5host.example/a.html\",\"params\":{\"id\":7},\"backUrl\":\"http://h5host.example/b.html\"}");
        Intent intent = nextStarted();
        assertEquals(activity.getPageId(), intent.getStringExtra("parentId"));
        assertEquals("http://h5host.example/b.html", intent.getStringExtra("backUrl"));
        assertTrue(intent.getBooleanExtra("hasBack", false));
        assertEquals(-1, intent.getIntExtra("height", 0));

        MainActivity child = start(intent);
        // Each param is written as key=value followed by "&", so {"id":7} on a URL without a query
        // gives "?id=7&", trailing ampersand included.
        assertEquals("http://h5host.example/a.html?id=7&", web(child).loads.get(0));
        assertEquals(activity.getPageId(), child.getCurrentFragment().getParentId());
        assertEquals(View.VISIBLE, child.findViewById(R.id.toolBar).getVisibility());
    }

    @Test
    public void paramsJoinAUrlThatHasAQueryWithAmpersand() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("b", 2);
        // Params are passed as a serializable HashMap extra.
        MainActivity page = start(new Intent().putExtra("url", "http://h5host.example/a.html?a=1").putExtra("params", params));
        // Because the URL already has "?a=1", the params follow an "&" instead of a new "?", and
        // they still end with "&".
        assertEquals("http://h5host.example/a.html?a=1&b=2&", web(page).loads.get(0));
    }

    /**
     * A modal has no tool bar and no tabs, and the height given to openModal becomes the refresh
     * layout's height in pixels.
     */
    @Test
    public void openModalHidesBarAndTabsAndSizesThePage() {
        app.openModal("http://h5host.example/m.html", 300);
        MainActivity modal = start(nextStarted());
        assertEquals(View.GONE, modal.findViewById(R.id.toolBar).getVisibility());
        assertEquals(View.GONE, modal.findViewById(android.R.id.tabs).getVisibility());
        assertEquals(300, modal.findViewById(R.id.refreshLayout).getLayoutParams().height);
        assertEquals("http://h5host.example/m.html", web(modal).loads.get(0));
    }

    /**
     * A height extra of 0 asks for the default size: on a 1000-pixel-high display the layout gets
     * (int)(1000 * 0.7) = 700.
     */
    @Test
    public void modalHeightZeroTakesSeventyPercentOfTheScreen() {
        MainActivity modal = start(new Intent().putExtra("height", 0));
        int screen = modal.getWindowManager().getDefaultDisplay().getHeight();
        assertEquals((int) (screen * 0.7), modal.findViewById(R.id.refreshLayout).getLayoutParams().height);
    }

    /**
     * On a page without parentId, the back key is consumed and sends the user to the launcher with
     * ACTION_MAIN and CATEGORY_HOME, while the activity itself is left running.
     */
    @Test
    public void backKeyOnARootPageGoesHome() {
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Intent home = nextStarted();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());
    }

    /**
     * On back, a child given a backUrl opens that URL as a new page and finishes itself.
     */
    @Test
    public void backOnAChildWithBackUrlOpensThatPage() {
        MainActivity child = start(new Intent().putExtra("parentId", "p1").putExtra("backUrl", "http://h5host.example/b.html"));
        child.onBackPressed();
        Intent back = nextStarted();
        assertEquals("http://h5host.example/b.html", back.getStringExtra("url"));
        assertTrue(child.isFinishing());
    }

    /**
     * The root page has no parentId, so it shows no up arrow. A child with parentId shows it by
     * default, and openNewWithFlag with false starts a child without it.
     */
    @Test
    public void upArrowShowsOnlyForAChildWithHasBack() {
        assertFalse(upShown(activity));
        assertTrue(upShown(start(new Intent().putExtra("parentId", "p1"))));
        app.openNewWithFlag("http://h5host.example/c.html", false);
        assertFalse(upShown(start(nextStarted())));
    }

    /**
     * Reads the DISPLAY_HOME_AS_UP bit of the action bar's display options, the bit that shows the
     * up arrow.
     */
    private static boolean upShown(MainActivity page) {
        return (page.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    /**
     * The parent is stopped first, so the callParent answer can only be checked once the parent
     * restarts.
     */
    @Test
    public void callParentRunsInTheParentWhenItShowsAgainAndCloseParentClosesIt() {
        controllerOf(activity).pause().stop();
        app.openNew("http://h5host.example/child.html");
        MainActivity child = start(nextStarted());
        bridge(child).callParent("{\"callback\":\"reload\",\"params\":{\"n\":1}}");
        // closeParent finishes the parent even while it is stopped, and the child stays open until
        // its own close.
        bridge(child).closeParent();
        assertTrue(activity.isFinishing());
        bridge(child).close();
        assertTrue(child.isFinishing());

        // On restart the parent first runs App.onResume and then the queued callback, with its
        // params as a JSON literal, so these are the last two loads in that order.
        controllerOf(activity).restart();
        List<String> loads = web(activity).loads;
        assertEquals("javascript:try{App.onResume()}catch(e){};", loads.get(loads.size() - 2));
        assertEquals("javascript:try{reload({\"n\":1})}catch(e){}", loads.get(loads.size() - 1));
    }

    /**
     * refreshParent from a child marks the paused parent, and its next resume reloads its own URL.
     * That reload is the load just before the last one.
     */
    @Test
    public void refreshParentReloadsTheParentWhenItResumes() {
        controllerOf(activity).pause();
        app.openNew("http://h5host.example/child.html");
        bridge(start(nextStarted())).refreshParent();
        controllerOf(activity).resume();
        List<String> loads = web(activity).loads;
        assertEquals(HOME, loads.get(loads.size() - 2));
    }

    /**
     * setToken changes the user agent only for the next load, so the refresh is what makes the
     * token visible. getUrl still reports the page's URL.
     */
    @Test
    public void tokenIsKeptAndTheNextLoadCarriesIt() {
        app.setToken("t-42");
        activity.getCurrentFragment().onRefresh();
        assertEquals("android=" + Build.MODEL + ";version=" + Build.VERSION.RELEASE + ";token=t-42",
                activity.getCurrentFragment().webview.getSettings().getUserAgentString());
        assertEquals(HOME, lastLoad());
        assertEquals(HOME, app.getUrl());
    }

    /**
     * Pull-to-refresh starts disabled, and the view pager ignores a touch until
     * interceptTouchEvent(true) lets it handle one.
     */
    @Test
    public void dragRefreshEnablesPullToRefreshAndInterceptTurnsPagingOn() {
        assertFalse(activity.findViewById(R.id.refreshLayout).isEnabled());
        app.dragRefresh();
        assertTrue(activity.findViewById(R.id.refreshLayout).isEnabled());

        View pager = activity.findViewById(R.id.view_pager);
        assertFalse(pager.onTouchEvent(down()));
        app.interceptTouchEvent(true);
        assertTrue(pager.onTouchEvent(down()));
    }

    /**
     * Builds a touch-down at (10, 10) with no meta state, timed now, for feeding straight to
     * onTouchEvent.
     */
    private static MotionEvent down() {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
    }

    @Test
    public void pageEventsReachThePage() {
        BaseWebViewFragment fragment = activity.getCurrentFragment();
        // Right after setup, the last load is the page's onResume call, and saving state runs
        // App.onSaveState.
        assertEquals("javascript:try{onResume()}catch(e){}", lastLoad());

        fragment.onSaveInstanceState(new Bundle());
        assertEquals("javascript:try{App.onSaveState()}catch(e){};", lastLoad());

        // A queued JSCallBack waits for onPageFinished and runs right after the page's own
        // onPageFinished call.
        fragment.addPageFinishJsCalls(new JSCallBack("queued", "1"));
        WebViewClient client = shadowOf(fragment.webview).getWebViewClient();
        client.onPageFinished(fragment.webview, HOME);
        List<String> loads = web(activity).loads;
        assertEquals("javascript:try{onPageFinished()}catch(e){};", loads.get(loads.size() - 2));
        assertEquals("javascript:try{queued(1)}catch(e){}", loads.get(loads.size() - 1));

        // The content is made 40 taller than the view, so a scroll to 20 leaves the last load
        // unchanged. Only the scroll to 40, which reaches the bottom, runs App.onPageEnd.
        web(activity).contentHeight = fragment.webview.getHeight() + 40;
        fragment.webview.scrollTo(0, 20);
        assertEquals("javascript:try{queued(1)}catch(e){}", lastLoad());
        fragment.webview.scrollTo(0, 40);
        assertEquals("javascript:try{App.onPageEnd()}catch(e){};", lastLoad());
    }

    /**
     * Console messages pop up only after app.debug(). The dialog shows "行：", the line number, a
     * CRLF, and then the message text.
     */
    @Test
    public void debugShowsConsoleMessagesAndResult2000HandsTheSavedPicture() {
        WebView webView = activity.getCurrentFragment().webview;
        ConsoleMessage message = new ConsoleMessage("boom", "index.js", 12, ConsoleMessage.MessageLevel.LOG);
        shadowOf(webView).getWebChromeClient().onConsoleMessage(message);
        assertNull(latestDialogView());
        app.debug();
        shadowOf(webView).getWebChromeClient().onConsoleMessage(message);
        assertEquals("行：12\r\nboom", ((TextView) latestDialogView().findViewById(android.R.id.message)).getText().toString());

        // Request code 2000 reads the saved file path and callback JSON from preferences. It
        // answers the callback with the path, in single quotes, behind the local image prefix.
        PreferenceUtils.putPreference(activity, "___fileUri", "/sdcard/DCIM/p.jpg");
        PreferenceUtils.putPreference(activity, "___jsCallback", "{\"callback\":\"onPhoto\"}");
        activity.onActivityResult(2000, Activity.RESULT_OK, null);
        assertEquals("javascript:try{onPhoto('http://androidlocalimg/sdcard/DCIM/p.jpg')}catch(e){}", lastLoad());
    }

    /**
     * A callback that already holds "(" is run as written and its params are ignored. Empty params
     * give an empty call; any other params go between the parentheses verbatim.
     */
    @Test
    public void executeJsCallsTheCallbackInItsThreeForms() {
        BaseWebViewFragment fragment = activity.getCurrentFragment();
        fragment.executeJS(new JSCallBack("done('x')", "ignored"));
        assertEquals("javascript:try{done('x')}catch(e){}", lastLoad());
        fragment.executeJS(new JSCallBack("done", ""));
        assertEquals("javascript:try{done()}catch(e){}", lastLoad());
        fragment.executeJS(new JSCallBack("done", "{\"a\":1}"));
        assertEquals("javascript:try{done({\"a\":1})}catch(e){}", lastLoad());
    }

    /**
     * An error for another URL's resource leaves the page alone, so the last load is still the
     * start-up onResume. An error for the page's own URL loads the bundled error.html, and
     * onRefresh reloads the page's URL rather than the error page.
     */
    @Test
    public void aFailedLoadOfThePageShowsTheErrorPageButNotOfAnotherUrlAndARefreshRetriesThePage() {
        BaseWebViewFragment fragment = activity.getCurrentFragment();
        WebViewClient client = shadowOf(fragment.webview).getWebViewClient();
        client.onReceivedError(fragment.webview, -6, "refused", "http://other.example/x.js");
        assertEquals("javascript:try{onResume()}catch(e){}", lastLoad());
        client.onReceivedError(fragment.webview, -2, "no host", HOME);
        assertEquals("file:///android_asset/error.html", lastLoad());
        fragment.onRefresh();
        assertEquals(HOME, lastLoad());
    }

    @Test
    public void aLinkOffTheSiteGoesToTheSystemAndOneNoAppTakesLeavesThePage() {
        // The URL_TOKEN preference holds the site prefix, so a link under it stays in the WebView
        // and shouldOverrideUrlLoading answers false.
        PreferenceUtils.putPreference(activity, "URL_TOKEN", "http://h5host.example/");
        WebView webView = activity.getCurrentFragment().webview;
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://h5host.example/app/b.html"));
        // With activity checking on, starting an intent that no installed app resolves fails. The
        // custom-scheme link is still consumed (true), and the page keeps running.
        shadowOf(application).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://dl/scan"));
        assertFalse(activity.isFinishing());
    }
}
