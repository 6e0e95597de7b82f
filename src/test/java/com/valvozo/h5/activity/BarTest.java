/*
 * Exercises the toolbar-side features through "app" calls and then inspects the views MainActivity
 * built: footer tabs from a JSON menu, title, colour and logo, right-hand menu items, the
 * navigation popup and the drop-down navigator. Most calls take their JSON as text, and most are
 * followed by an idle of the main looper before the views are read. Clicks are checked through the
 * last URL the WebView was asked to load, which for a callback is a javascript: URL.
 */
package com.valvozo.h5.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valvozo.h5.base.Colors;
import com.valvozo.h5.jsbridge.JsBridge;
import com.valvozo.web.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;


public class BarTest extends PageTestBase {

    /**
     * Looked up again on each call from whichever activity the field currently holds.
     */
    private Toolbar toolbar() {
        return (Toolbar) activity.findViewById(R.id.toolBar);
    }

    @Test
    public void footMenuBuildsTabsThatSwitchPages() {
        // The second item carries params {"u":1}, which later show up as the query string of that
        // tab's page.
        app.setFootMenu("[{\"name\":\"首页\",\"url\":\"http://h5host.example/app/index.html\"},"
                + "{\"name\":\"消息\",\"url\":\"http://h5host.example/msg.html\",\"params\":{\"u\":1}}]");
        idle();
        FragmentTabHost tabs = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(2, tabs.getTabWidget().getTabCount());
        // Tab labels are the tvName views inside each tab. The selected tab uses Colors.themeColor
        // and the others Color.GRAY.
        TextView first = (TextView) tabs.getTabWidget().getChildAt(0).findViewById(R.id.tvName);
        TextView second = (TextView) tabs.getTabWidget().getChildAt(1).findViewById(R.id.tvName);
        assertEquals("消息", second.getText().toString());
        assertEquals(Colors.themeColor, first.getCurrentTextColor());

        tabs.setCurrentTab(1);
        idle();
        assertEquals(Color.GRAY, first.getCurrentTextColor());
        assertEquals(Colors.themeColor, second.getCurrentTextColor());
        // Load 0 is the second tab's page with its params appended as "?u=1&", trailing ampersand
        // included.
        assertEquals("http://h5host.example/msg.html?u=1&", web(activity).loads.get(0));
        // Switching tabs ends with a call to the page's tabSelect, wrapped in try/catch so a page
        // without that function does not throw.
        assertEquals("javascript:try{tabSelect()}catch(e){}", lastLoad());

        // Index 1 is the second tab; the text "5" is shown as given and the badge is made visible.
        app.setBottomBadge(1, "5");
        TextView badge = (TextView) tabs.getTabWidget().getChildAt(1).findViewById(R.id.badge);
        assertEquals("5", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void titleColourIconAndHiding() {
        app.setTitle("订单", "#FF0000");
        assertEquals("订单", toolbar().getTitle().toString());
        // "#FF0000" becomes Color.RED on the toolbar's ColorDrawable background.
        assertEquals(Color.RED, ((android.graphics.drawable.ColorDrawable) toolbar().getBackground()).getColor());
        app.setTitle("只有标题");
        assertEquals("只有标题", toolbar().getTitle().toString());
        // An empty icon leaves the toolbar with no logo.
        app.setTitleIcon("");
        assertNull(toolbar().getLogo());
        app.hideTopRight();
        // hideTopRight sets the whole toolbar to GONE, not just its menu.
        assertEquals(View.GONE, toolbar().getVisibility());
    }

    @Test
    public void topRightItemsRunTheirCallback() {
        // Selecting item 1 loads its callback as "javascript:share()" with no try/catch wrapper,
        // unlike tabSelect.
        app.setTopRights("[{\"name\":\"保存\",\"callback\":\"save()\"},{\"name\":\"分享\",\"callback\":\"share()\"}]");
        idle();
        Menu menu = toolbar().getMenu();
        assertEquals(2, menu.size());
        assertEquals("分享", menu.getItem(1).getTitle().toString());
        activity.onOptionsItemSelected(menu.getItem(1));
        assertEquals("javascript:share()", lastLoad());
    }

    @Test
    public void topRightsAcceptEmptyObjectOneObjectOrArray() {
        // setTopRight takes a single object and yields one item. setTopRights with "{}" clears the
        // menu, and an array of three gives three items even without callbacks.
        app.setTopRight("{\"name\":\"一个\",\"callback\":\"one()\"}");
        idle();
        assertEquals(1, toolbar().getMenu().size());
        app.setTopRights("{}");
        idle();
        assertEquals(0, toolbar().getMenu().size());
        app.setTopRights("[{\"name\":\"甲\"},{\"name\":\"乙\"},{\"name\":\"丙\"}]");
        idle();
        assertEquals(3, toolbar().getMenu().size());
    }

    @Test
    public void navigationMenuOpensFromTheNavigationButtonAndRunsTheChoice() {
        // Navigation items use the key "callBack" with a capital B, and the empty first argument
        // still gives a working menu.
        app.setNavMenu("", "[{\"name\":\"全部\",\"callBack\":\"all()\",\"selected\":true},{\"name\":\"未读\",\"callBack\":\"unread()\"}]");
        idle();
        // android.R.id.home is the toolbar's navigation button, so this mimics tapping it.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView().findViewById(R.id.menulist);
        // ListView creates its rows only during layout, so the list is measured and laid out by
        // hand before getChildAt.
        list.measure(0, 0);
        list.layout(0, 0, 400, 800);
        assertEquals("未读", ((TextView) list.getChildAt(1).findViewById(R.id.tvText)).getText().toString());
        // Choosing row 1 runs its callBack and dismisses the popup.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("javascript:unread()", lastLoad());
        assertTrue(!popup.isShowing());
    }

    @Test
    public void childPageGetsItsUpArrowBackWhenItsNavigationMenuIsRemoved() {
        // Starting with a parentId extra gives the page an up arrow as its navigation icon.
        MainActivity child = start(new Intent().putExtra("parentId", "p1"));
        Drawable up = ((Toolbar) child.findViewById(R.id.toolBar)).getNavigationIcon();
        assertNotNull(up);
        // Setting a menu and then an empty one must restore the very same drawable, which
        // assertSame checks.
        bridge(child).setNavMenu("", "[{\"name\":\"全部\",\"callBack\":\"all()\"},{\"name\":\"未读\",\"callBack\":\"unread()\"}]");
        bridge(child).setNavMenu("", "[]");
        idle();
        assertSame(up, ((Toolbar) child.findViewById(R.id.toolBar)).getNavigationIcon());

        // another tab's page setting its menu leaves the shown page's arrow
        bridge(child).setFootMenu("[{\"name\":\"首页\",\"url\":\"http://h5host.example/app/index.html\"},"
                + "{\"name\":\"消息\",\"url\":\"http://h5host.example/msg.html\"}]");
        idle();
        // getFragment(1) is the second tab's page, and its bridge comes from its own WebView, so
        // this setNavMenu comes from a page that is not on screen.
        JsBridge other = (JsBridge) shadowOf(child.getFragment(1).webview).getJavascriptInterface("app");
        other.setNavMenu("", "[{\"name\":\"全部\",\"callBack\":\"all()\"}]");
        idle();
        assertSame(up, ((Toolbar) child.findViewById(R.id.toolBar)).getNavigationIcon());
    }

    @Test
    public void navigatorDropsDownChoicesThatUpdateItAndRunItsCallback() {
        // The first group selects "b" through defaultItem and so shows 乙; the second group has no
        // default and shows 丙.
        app.setNavigator("[{\"defaultItem\":\"b\",\"callback\":\"navChanged()\",\"items\":["
                + "{\"name\":\"甲\",\"value\":\"a\"},{\"name\":\"乙\",\"value\":\"b\"}]},"
                + "{\"callback\":\"other()\",\"items\":[{\"name\":\"丙\",\"value\":\"c\"}]}]");
        LinearLayout bar = (LinearLayout) activity.findViewById(R.id.llIndicator);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("b", app.getNavValue(0));
        TextView first = withText(bar, "乙");
        assertNotNull(withText(bar, "丙"));

        // Clicking the first group's label opens its choices. Picking row 0 (甲) sets the value to
        // "a", relabels the group and runs navChanged.
        first.performClick();
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView().findViewById(R.id.menulist);
        list.measure(0, 0);
        list.layout(0, 0, 400, 800);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("a", app.getNavValue(0));
        assertNotNull(withText(bar, "甲"));
        assertEquals("javascript:navChanged()", lastLoad());

        // Clicking the second group's label runs other() straight away.
        withText(bar, "丙").performClick();
        assertEquals("javascript:other()", lastLoad());
    }

    @Test
    public void navigatorTakesAnItemWithoutValueAndHidesOnEmptyOrBadData() throws Exception {
        // An item without a value is accepted, and defaultItem still selects the item by its value
        // "b".
        app.setNavigator("[{\"defaultItem\":\"b\",\"items\":[{\"name\":\"甲\"},{\"name\":\"乙\",\"value\":\"b\"}]}]");
        LinearLayout bar = (LinearLayout) activity.findViewById(R.id.llIndicator);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("b", app.getNavValue(0));

        // An empty string sets the bar to GONE.
        app.setNavigator("");
        assertEquals(View.GONE, bar.getVisibility());

        // Truncated JSON sent through fromPage shows a toast and keeps the bar GONE.
        fromPage(new Runnable() {
            @Override
            public void run() {
                app.setNavigator("[{\"items\":");
            }
        });
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, bar.getVisibility());
    }
}
