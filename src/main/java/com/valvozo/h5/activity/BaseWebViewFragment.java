/*
 * Hosts a web page in a WebView inside a fragment and lets the page's scripts open native UI:
 * pickers, selectors, popups, and toolbar, footer and navigation updates. initView sets up the
 * WebView and registers a JsBridge under the name "app", passing this fragment to it as the
 * FragmentCallback. Results go back to the page by building "javascript:" URLs and loading them
 * through executeJs or executeJS. Token, url, uuid, height and scroll offset are saved in
 * onSaveInstanceState and read back in onCreateView, which then either restores the WebView's
 * history or loads url through loadWithToken. WebClient and ChromeClient send load failures to a
 * bundled error page, serve picked local pictures, and run queued page-finish callbacks once url
 * has loaded; subclasses supply authorization, sharing and the main activity class.
 */
package com.valvozo.h5.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.aigestudio.datepicker.bizs.calendars.DPCManager;
import cn.aigestudio.datepicker.bizs.decors.DPDecor;
import cn.aigestudio.datepicker.cons.DPMode;
import cn.aigestudio.datepicker.views.DatePicker;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.valvozo.h5.adapter.IndicatorAdapter;
import com.valvozo.h5.base.BaseViewHolder;
import com.valvozo.h5.bean.AuthRequest;
import com.valvozo.h5.bean.BottomPopBean;
import com.valvozo.h5.bean.FooterItem;
import com.valvozo.h5.bean.GideMenu;
import com.valvozo.h5.bean.Indicator;
import com.valvozo.h5.bean.JSCallBack;
import com.valvozo.h5.bean.NavigationMenu;
import com.valvozo.h5.bean.Option;
import com.valvozo.h5.bean.SelectorData;
import com.valvozo.h5.bean.ShareRequest;
import com.valvozo.h5.bean.TopRight;
import com.valvozo.h5.bean.ViewPicBean;
import com.valvozo.h5.jsbridge.FragmentCallback;
import com.valvozo.h5.jsbridge.JsBridge;
import com.valvozo.h5.menu.MenuHolder;
import com.valvozo.h5.d.ImagePreview;
import com.valvozo.h5.d.ListPopup;
import com.valvozo.h5.d.QrCodePopup;
import com.valvozo.h5.d.WeekPicker;
import com.valvozo.h5.utils.AlertPlayer;
import com.valvozo.h5.utils.AppContextUtils;
import com.valvozo.h5.utils.PreferenceUtils;
import com.valvozo.h5.utils.UrlUtils;
import com.valvozo.h5.widget.CustomSwipeRefreshLayout;
import com.valvozo.h5.widget.ScrollWebView;
import com.valvozo.web.R;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;

/**
 * Abstract base for web page fragments. It acts as its own refresh listener, as the scroll-up
 * check for the refresh layout, and as the FragmentCallback given to the JsBridge. Subclasses
 * implement authorizeObservable, showShare and getMainClazz.
 */
@SuppressWarnings("deprecation")
@SuppressLint("SetJavaScriptEnabled")
public abstract class BaseWebViewFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, FragmentCallback
        , CustomSwipeRefreshLayout.CanScrollUpCallback, Serializable {

    /**
     * Switches on the console-message dialogs shown by ChromeClient.onConsoleMessage for this
     * fragment.
     */
    @Override
    public void debug() {
        debug = true;
    }

    /**
     * Set only by debug(); while it is true, every page console message also appears in an alert
     * dialog.
     */
    private boolean debug;
    /**
     * Bundle key for the WebView's vertical scroll offset, which is written on save and applied
     * again after the restored page finishes loading.
     */
    private static final String EXTRA_SCROLL_POSITION = "EXTRA_SCROLL_POSITION";
    /**
     * URL prefix the page uses for on-device pictures. WebClient strips it, decodes the rest into
     * a file path and serves that file; viewPic strips it before previewing.
     */
    public static final String LOCAL_IMG = "http://androidlocalimg";
    /**
     * Bundled page loaded instead of the main page after connection, HTTP or title-detected
     * errors. onRefresh treats it as a marker and reloads url instead.
     */
    private static final String URL_ERROR = "file:///android_asset/error.html";

    /**
     * Returns the live queue, so changes made by the caller affect what onPageFinished runs.
     */
    public List<JSCallBack> getPageFinishJsCalls() {
        return pageFinishJsCalls;
    }

    /**
     * Queues a call for the next time url finishes loading. WebClient.onPageFinished runs the
     * queued calls in order and then clears the list, so each runs once.
     */
    public void addPageFinishJsCalls(JSCallBack call) {
        this.pageFinishJsCalls.add(call);
    }

    private List<JSCallBack> pageFinishJsCalls = new ArrayList<>();
    private static final String TAG = "BaseWebViewFragment";
    /**
     * Saved with the fragment's state and rewritten by loadWithToken whenever the stored app token
     * differs from it.
     */
    private String token;       // token for authentication

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }


    @Override
    public String getUrl() {
        return url;
    }

    /**
     * Must be set before onCreateView on a fresh create, because url is restored only from saved
     * state and a null url leaves the view without a WebView.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Also serves as the base for error handling: the error page replaces only failures whose URL
     * starts with it, and onPageFinished runs its hooks only on an exact match.
     */
    private String url;         // url to load
    /**
     * Last main-frame URL recorded by onReceivedHttpError or onReceivedTitle, compared with url to
     * decide whether to show the error page.
     */
    private String failingUrl;


    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /**
     * refreshParent marks this id in BaseActivity.refreshFlags; it is saved and restored with the
     * fragment's state.
     */
    private String parentId;
    /**
     * Random for a fresh fragment and kept across restore; within this class it appears in
     * executeJs logging.
     */
    private String uuid;

    public String getUuid() {
        return uuid;
    }

    /**
     * Null until onCreateView finds it (only when url is set) and null again after onDestroyView;
     * executeJs, executeJS, onRefresh and loadWithToken check for null first.
     */
    ScrollWebView webview;
    /**
     * Starts disabled in onCreateView; dragRefresh turns pull-to-refresh on when the page asks for
     * it.
     */
    CustomSwipeRefreshLayout refreshLayout;

    private View mRootView;
    private Toolbar mToolbar;
    /**
     * Indicators behind the navigation bar; setNavigator fills it, and getNavValue and the
     * indicator clicks read it by position.
     */
    private List<Indicator> indicatorList = new ArrayList<>();
    private IndicatorAdapter adapter;
    /**
     * When zero or more, a fixed pixel height for the refresh layout; -1 keeps the layout's own
     * height. Read from the arguments on a fresh create and from saved state on restore.
     */
    private int height = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the fragment for options-menu callbacks from its activity.
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves exactly the keys onCreateView reads back, plus the scroll offset and the WebView's
        // history. The page is then told through App.onSaveState, with any script error caught.
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState=" + outState);
        outState.putString("token", token);
        outState.putString("parentId", parentId);
        outState.putString("id", uuid);
        outState.putString("url", url);
        outState.putInt("height", height);
        if (webview != null) {
            outState.putInt(EXTRA_SCROLL_POSITION, webview.getScrollY());
            webview.saveState(outState);
            executeJs("javascript:try{App.onSaveState()}catch(e){};");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calls the page's onResume function on every resume. Because params is empty, executeJS
        // appends () and wraps the call in try/catch, so a page without that function is
        // unaffected.
        executeJS(new JSCallBack("onResume", ""));
        Log.e(TAG, "onResume");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Restore path: every field comes back from the bundle, and scrollY is kept for
        // onPageFinished. Fresh path: a new random uuid, the height from the arguments, and url
        // left as set through setUrl.
        if (savedInstanceState != null) {
            token = savedInstanceState.getString("token");
            parentId = savedInstanceState.getString("parentId");
            uuid = savedInstanceState.getString("id");
            height = savedInstanceState.getInt("height", -1);
            url = savedInstanceState.getString("url");
            scrollY = savedInstanceState.getInt(EXTRA_SCROLL_POSITION);
        } else {
            uuid = UUID.randomUUID().toString();
            Bundle arg = getArguments();
            if (arg != null) {
                height = arg.getInt("height", -1);
            }
        }
        mRootView = inflater.inflate(R.layout.activity_test_web_view, container, false);
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        // Without a url, the bare layout is returned and webview, refreshLayout and the navigation
        // views stay null.
        if (url == null) {
            return mRootView;
        }
        webview = mRootView.findViewById(R.id.webview);
        refreshLayout = mRootView.findViewById(R.id.refreshLayout);
        // Pull-to-refresh stays off until the page calls dragRefresh.
        refreshLayout.setEnabled(false);
        navigationLayout = mRootView.findViewById(R.id.llIndicator);
        gideDivider = mRootView.findViewById(R.id.gideDivider);
        initView();
        // A height of zero or more sizes the refresh layout to it and makes a tap on the rest of
        // the root view finish the activity.
        if (height >= 0) {
            ViewGroup.LayoutParams layoutParams = refreshLayout.getLayoutParams();
            layoutParams.height = height;
            refreshLayout.setLayoutParams(layoutParams);
            mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            });
        }
        // The toolbar belongs to the host activity; show2dCode and hideTopRight use it later.
        mToolbar = (Toolbar) getActivity().findViewById(R.id.toolBar);
        if (webview != null) {
            // On restore, the WebView's saved history is used instead of loading again. The scroll
            // offset read earlier is applied in onPageFinished.
            if (savedInstanceState != null) {
                // only the keys are logged, the bundle holds the token
                Log.d(TAG, "Fragment\u5b9e\u4f8b\u88ab\u9500\u6bc1\u91cd" + savedInstanceState.keySet());
                webview.restoreState(savedInstanceState);
            } else {
                Log.d(TAG, "\u5168\u65b0Fragment:" + url);
                // loadWithToken brings the user agent up to the stored token before the first
                // load.
                loadWithToken(url);
            }
        }
        return mRootView;
    }

    @Override
    public void dragRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(true);
        }
    }

    /**
     * Returns the value of the selected item of the indicator at navIndex, or null when there are
     * no more indicators than navIndex; with two indicators, getNavValue(2) returns null.
     */
    @Override
    public String getNavValue(int navIndex) {
        if (indicatorList != null && indicatorList.size() > navIndex) {
            return indicatorList.get(navIndex).getSelectedItem().getValue();
        }

        return null;
    }

    /**
     * The divider and the indicator bar are always shown or hidden together.
     */
    private void setGideVisibility(int visibility) {
        gideDivider.setVisibility(visibility);
        navigationLayout.setVisibility(visibility);
    }

    LinearLayout navigationLayout;

    /**
     * Uses the external cache directory when storage is mounted or not removable and the context
     * returns one; otherwise, or when that path is empty, falls back to the internal cache
     * directory.
     */
    public static String getDiskCacheDir(Context context) {
        String cachePath = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            File cacheDir = context.getExternalCacheDir();
            if (cacheDir != null) {
                cachePath = cacheDir.getPath();
            }
        }
        if (TextUtils.isEmpty(cachePath)) {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }

    @SuppressLint("JavascriptInterface")
    public void initView() {
        if (url == null) {
            return;
        }
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setCanChildScrollUpCallback(this);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // UA carries device model, OS version and token
        webSettings.setUserAgentString(new StringBuilder().append("android=").append(android.os.Build.MODEL).append(";version=").append(android.os.Build.VERSION.RELEASE).append(";token=").append(token != null ? token : "").toString());
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webview.setWebChromeClient(new ChromeClient());
        webview.setWebViewClient(new WebClient());

        // The bridge forwards authorization, sharing and main-class lookups to this fragment's
        // abstract methods, so each subclass decides how they behave.
        javaScriptAppFunction = new JsBridge((BaseActivity) getActivity(), this) {
            @Override
            public Observable<JSCallBack> authorizeObservable(AuthRequest request) {
                return BaseWebViewFragment.this.authorizeObservable(request);
            }

            @Override
            public void showShare(ShareRequest request) {
                BaseWebViewFragment.this.showShare(request);
            }

            @Override
            public Class<? extends BaseActivity> getMainClazz() {
                return BaseWebViewFragment.this.getMainClazz();
            }
        };

        // Page scripts reach the bridge under the name "app".
        webview.addJavascriptInterface(javaScriptAppFunction, "app");
        // Scroll events go to ScrollListener, which acts only when the bottom of the page is
        // reached.
        webview.setOnScrollChangeListener(new ScrollListener());
        setGideVisibility(View.GONE);
    }

    /**
     * Scroll offset from saved state. onPageFinished applies it 250 ms after url loads and then
     * resets it to zero, so later loads keep their own position.
     */
    private int scrollY;

   /**
    * Subclasses return the stream of results for an authorization request made through the bridge.
    */
   public abstract Observable<JSCallBack> authorizeObservable(AuthRequest request);

    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        return webview.getScrollY() > 0;
    }

    /**
     * Only reaching the bottom has an effect: it calls App.onPageEnd on the page inside try/catch.
     * Top and general scroll changes are ignored.
     */
    class ScrollListener implements ScrollWebView.OnScrollChangeListener {

        @Override
        public void onPageEnd(int l, int t, int oldl, int oldt) {
            Log.d(TAG, "onPageEnd");
            executeJs("javascript:try{App.onPageEnd()}catch(e){};");
        }

        @Override
        public void onPageTop(int l, int t, int oldl, int oldt) {

        }

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {

        }
    }

    private JsBridge javaScriptAppFunction;

    /**
     * Rebuilds the bar from scratch each time, adding one adapter view followed by a divider per
     * indicator; three indicators give six children, including a trailing divider. The bar is
     * hidden when there is no adapter or it is empty.
     */
    private void initIndicator() {
        navigationLayout.removeAllViews();
        if (adapter == null || adapter.getCount() <= 0) {
            setGideVisibility(View.GONE);
            return;
        }
        setGideVisibility(View.VISIBLE);
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, null);
            navigationLayout.addView(view);
            navigationLayout.addView(getDivider());
        }
    }

    /**
     * Creates a fresh adapter over indicatorList. A click on an indicator with more than one menu
     * item toggles a dropdown of those items. With zero or one item, the indicator's callback runs
     * directly if it is set.
     */
    private void initIndicatorAdapter() {
        adapter = new IndicatorAdapter(getActivity(), indicatorList);
        adapter.setOnItemClickListener(new IndicatorAdapter.IndicatorClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.d(TAG, view.toString());
                final Indicator indicator = indicatorList.get(position);
                if (indicator == null) {
                    return;
                }
                final List<GideMenu> items = indicator.getItems();
                if (items != null && items.size() > 1) {
                    // The dropdown is created once and reused; only its data and selection
                    // listener change per click.
                    if (gidePop == null) {
                        gidePop = getGideMenuSimpleListPop();
                    }
                    gidePop.setData(items);
                    gidePop.setOnItemSelectListener(new ListPopup.OnItemSelectListener<GideMenu>() {
                        @Override
                        public void onItemSelect(int position, GideMenu item) {
                            indicator.setSelectedItem(position);
                            initIndicator();
                            executeJs("javascript:" + indicator.getCallback());
                        }
                    });
                    // A second click while the dropdown is open closes it instead of showing it
                    // again.
                    if (!gidePop.isShowing()) {
                        gidePop.showAsDropDown(view);
                    } else {
                        gidePop.dismiss();
                    }
                } else if (!TextUtils.isEmpty(indicator.getCallback())) {
                    executeJs("javascript:" + indicator.getCallback());
                }
                // The bar is rebuilt after every click, including one that only opened or closed
                // the dropdown.
                initIndicator();
            }
        });
    }

    /**
     * Cached divider layout params, shared by every divider view in the bar.
     */
    private LinearLayout.LayoutParams layoutParams;

    View gideDivider;

    private ListPopup<GideMenu> gidePop;

    /**
     * Builds the dropdown with MenuHolder rows, a white list background and gray dividers.
     */
    private ListPopup<GideMenu> getGideMenuSimpleListPop() {
        ListPopup<GideMenu> popup = new ListPopup<GideMenu>(getActivity()) {
            @Override
            public BaseViewHolder<GideMenu> createViewHolder() {
                return new MenuHolder<>();
            }
        };

        popup.setListBackground(new ColorDrawable(Color.WHITE));
        popup.setDividerColor(getResources().getColor(R.color.gray));
        return popup;
    }

    private View getDivider() {
        View divider = new View(getActivity());
        divider.setLayoutParams(getDividerParams());
        divider.setBackgroundColor(AppContextUtils.getColor(R.color.gray2));
        return divider;
    }

    /**
     * Dividers are 1 px wide and 13 dp tall, centered vertically; the params object is built on
     * first use and reused after that.
     */
    private LinearLayout.LayoutParams getDividerParams() {
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(1, AppContextUtils.dpToPx(13));
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
        }
        return layoutParams;
    }

    @Override
    public void onRefresh() {
        if (webview != null) {
            // The bridge's hideLoading is called before the reload. The reload goes through
            // loadWithToken, so a changed stored token reaches the user agent.
            javaScriptAppFunction.hideLoading();
            // the error page retries the page's own url
            loadWithToken(URL_ERROR.equals(webview.getUrl()) ? url : webview.getUrl());
        }
    }

    /**
     * Loads the given script URL as is, so callers include the "javascript:" prefix. The parameter
     * hides the url field, and nothing happens while webview is null.
     */
    public void executeJs(String url) {
        if (webview != null) {
            Log.d(TAG, "webviewFragment id:" + uuid + "," + url);
            webview.loadUrl(url);
        }
    }

    @Override
    public void executeJS(JSCallBack call) {
        if (webview != null) {
            StringBuffer sb = new StringBuffer("javascript:try{");
            if (call.getCallback().contains("(") && call.getCallback().contains(")")) {
                sb.append(call.getCallback());
            } else if (TextUtils.isEmpty(call.getParams())) {
                sb.append(call.getCallback()).append("()");
            } else {
                sb.append(call.getCallback()).append("(").append(call.getParams()).append(")");
            }
            sb.append("}catch(e){}");

            Log.e(TAG, sb.toString() + ",url:" + url);
            webview.loadUrl(sb.toString());
        }
    }

    @Override
    public void selectDate(JSCallBack call) {
        // The picked day comes back as yyyy-MM-dd.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        showTimePicker(call, dateFormat, TimePickerView.Type.YEAR_MONTH_DAY);
    }

    @Override
    public void selectTime(JSCallBack call) {
        // The picked time comes back as HH:mm:ss in 24-hour form, for example '09:05:30'.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        showTimePicker(call, dateFormat, TimePickerView.Type.HOURS_MINS_SECOND);
    }

    @Override
    public void selectYearMonth(JSCallBack call) {
        // The picked month comes back as yyyy-MM.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
        showTimePicker(call, dateFormat, TimePickerView.Type.YEAR_MONTH);
    }

    private TimePickerView pvTime;

    /**
     * Builds a new picker on each call. On selection the date is formatted, wrapped in single
     * quotes so the page gets a string literal, stored as the call's params and sent through
     * executeJS. The call object is changed in place.
     */
    private void showTimePicker(final JSCallBack call, final SimpleDateFormat dateFormat, TimePickerView.Type dateType) {
        pvTime = new TimePickerView.Builder(getContext(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                String time = dateFormat.format(date);
                call.setParams("'" + time + "'");
                executeJS(call);
            }
        }).setType(dateType).setCyclic(false).setSubmitColor(AppContextUtils.getColor(R.color.tab_select)).setContentSize(20).build();

        pvTime.show();
    }

    @Override
    public void selectWeek(final JSCallBack call) {
        // The params are the year text followed directly by the week-range text, both inside one
        // pair of quotes, with no separator added.
        new WeekPicker(getContext(), new WeekPicker.WeekSelectListener() {
            @Override
            public void onWeekSelected(WeekPicker.Year year, WeekPicker.WeekRange weekRange) {
                call.setParams("'" + year.getPickerViewText() + weekRange.getPickerViewText() + "'");
                executeJS(call);
            }
        }).show();
    }


    /**
     * Options for the three-level picker. Level 2 is indexed by the level-1 position, and level 3
     * by the level-1 and then level-2 position; initJsonData rebuilds them on each selector call.
     */
    private List<Option> options1Items;
    private List<List<Option>> options2Items;
    private List<List<List<Option>>> options3Items;

    // preselected row of each level
    private int select1 = 0;
    private int select2 = 0;
    private int select3 = 0;

    @Override
    public void selector(final SelectorData data) {
        String level = data.getLevel();
        final String callbackFn = data.getCallback();
        // ids to preselect, empty when none are given
        String[] selectedArr = data.getSelected();
        // A missing or empty selection becomes three empty strings, so initJsonData can compare
        // indexes 0 to 2 without matching any id.
        if (selectedArr == null || selectedArr.length == 0) {
            selectedArr = new String[3];
            selectedArr[0] = "";
            selectedArr[1] = "";
            selectedArr[2] = "";
        }
        Log.d(TAG, "getLevel: " + level);
        Log.d(TAG, "getCallback: " + callbackFn);
        // initJsonData must run first: it fills the option lists and preselect indexes that
        // initOption reads when building the picker.
        initJsonData(data, selectedArr);
        initOption(level, data);
    }

    private void initOption(String level, final SelectorData data) {
        // Builds the picker with the preselect indexes from initJsonData. On confirm, each level's
        // chosen option is copied into a new Option with only id and text. Levels whose list is
        // empty or shorter than the chosen index are skipped, and the result is sent to the page's
        // callback as a JSON array.
        OptionsPickerView optionsPicker = new OptionsPickerView.Builder(getContext(), new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                List<Option> list = new ArrayList<>();

                // selected positions of the three levels
                if (options1Items != null && options1Items.size() != 0) {
                    Option op1 = new Option();
                    op1.setId(options1Items.get(options1).getId());
                    op1.setText(options1Items.get(options1).getText());
                    list.add(op1);
                }
                // A level-1 entry without children has an empty sublist, so the size check leaves
                // level 2 out of the result. At level 1, options2Items is empty and the whole
                // block is skipped.
                if (options2Items != null && options2Items.size() != 0 && options2Items.get(options1).size() > options2) {
                    Option op2 = new Option();
                    op2.setId(options2Items.get(options1).get(options2).getId());
                    op2.setText(options2Items.get(options1).get(options2).getText());
                    list.add(op2);
                }
                if (options3Items != null && options3Items.size() != 0 && options3Items.get(options1).size() > options2
                        && options3Items.get(options1).get(options2).size() > options3) {
                    Option op3 = new Option();
                    op3.setId(options3Items.get(options1).get(options2).get(options3).getId());
                    op3.setText(options3Items.get(options1).get(options2).get(options3).getText());
                    list.add(op3);
                }
                // The callback receives the array as its only argument. Unlike executeJS, no
                // try/catch is added around this call.
                executeJs("javascript:" + data.getCallback() + "(" + JSON.toJSONString(list) + ")");
            }
        }).setSubmitColor(AppContextUtils.getColor(R.color.tab_select)).setCancelColor(Color.BLACK).setSelectOptions(select1, select2, select3).build();

        // Level "1" shows one column and "2" shows two; any other value shows all three.
        if (level.equals("1")) {
            optionsPicker.setPicker(options1Items, null, null);
        } else if (level.equals("2")) {
            optionsPicker.setPicker(options1Items, options2Items, null);
        } else {
            optionsPicker.setPicker(options1Items, options2Items, options3Items);
        }

        optionsPicker.show();
    }

    /**
     * Walks the option tree once, building options2Items and options3Items in step with the
     * level-1 list and recording where the preselected ids sit. The level string is parsed as an
     * integer each time. For example, level 3 with data [A{A1{x,y}}, B{}] gives options2Items
     * [[A1],[]] and options3Items [[[x,y]],[]].
     */
    private void initJsonData(SelectorData data, String[] selectedArr) {
        options2Items = new ArrayList<>();
        options3Items = new ArrayList<>();
        // Indexes reset on each call, so a selection without matching ids opens the picker at the
        // first rows.
        select1 = select2 = select3 = 0;
        // level 1 options
        options1Items = data.getData();
        for (int i = 0; i < data.getData().size(); i++) {
            // level 2 options
            ArrayList<Option> options2List = new ArrayList<>();
            // level 3 options
            List<List<Option>> options3Pre = new ArrayList<>();

            if (selectedArr[0].equals(data.getData().get(i).getId())) {
                select1 = i;
                Log.d(TAG, "select1: " + String.valueOf(select1));
            }
            if (Integer.parseInt(data.getLevel()) >= 2) {
                if (data.getData().get(i).getChilds() != null && data.getData().get(i).getChilds().size() != 0) {
                    for (int j = 0; j < data.getData().get(i).getChilds().size(); j++) {
                        options2List.add(data.getData().get(i).getChilds().get(j));
                        // A match is recorded wherever the id occurs in the tree, not only under
                        // the preselected parent; when ids repeat, the last match wins.
                        if (selectedArr[1].equals(data.getData().get(i).getChilds().get(j).getId())) {
                            select2 = j;
                            Log.d(TAG, "select2: " + String.valueOf(select2));
                        }
                        ArrayList<Option> options3 = new ArrayList<>();
                        if (data.getData().get(i).getChilds().get(j).getChilds() != null
                                && data.getData().get(i).getChilds().get(j).getChilds().size() != 0) {

                            for (int k = 0; k < data.getData().get(i).getChilds().get(j).getChilds().size(); k++) {
                                if (selectedArr[2].equals(data.getData().get(i).getChilds().get(j).getChilds().get(k).getId())) {
                                    select3 = k;
                                    Log.d(TAG, "select3: " + String.valueOf(select3));
                                }
                                options3.add(data.getData().get(i).getChilds().get(j).getChilds().get(k));
                            }
                        }
                        options3Pre.add(options3);
                    }
                }
                // One entry is added per level-1 option, even an empty one, which keeps positions
                // aligned for initOption.
                options2Items.add(options2List);
                // options3Items is filled only from level 3 up; below that it stays empty, which
                // initOption's size checks depend on.
                if (Integer.parseInt(data.getLevel()) >= 3) {
                    options3Items.add(options3Pre);
                }
            }
        }
    }

    @Override
    public void selectCalendar(final JSCallBack call) {

        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        final SimpleDateFormat markFormat = new SimpleDateFormat("yyyy-M-d");
        Calendar gregorianCalendar = Calendar.getInstance();

        String params = call.getParams();
        // defaults to today
        Date initDate = new Date();
        // Params that do not parse as yyyy-MM-dd, including quoted or null ones, leave the initial
        // date at today.
        try {
            initDate = dateFormat.parse(params);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        gregorianCalendar.setTime(initDate);
        // The mark uses the unpadded yyyy-M-d form given to DPCManager's decor list, so that day
        // gets the circle drawn by drawDecorBG.
        final String targetDate = markFormat.format(initDate);

        List<String> mark = new ArrayList<>();
        mark.add(targetDate);
        // The decor list is set through DPCManager.getInstance() before the picker is created.
        DPCManager.getInstance().setDecorBG(mark);

        final AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.CalendarDialogTheme).create();
        // The dialog is shown first; its window is then given padding, size, animation, content
        // and gravity while it is visible.
        dialog.show();
        final DatePicker picker = new DatePicker(getContext());
        picker.setFestivalDisplay(true);
        picker.setTodayDisplay(false);
        picker.setHolidayDisplay(false);
        picker.setDeferredDisplay(false);
        // Calendar months start at zero, so one is added for the picker's month.
        picker.setDate(gregorianCalendar.get(Calendar.YEAR), (gregorianCalendar.get(Calendar.MONTH) + 1));

        picker.setDPDecor(new DPDecor() {
            @Override
            public void drawDecorBG(Canvas canvas, Rect rect, Paint paint) {
                paint.setColor(AppContextUtils.getColor(R.color.pink));
                // Fills a pink circle whose diameter equals the cell width, centered in the cell.
                canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2.0f, paint);
            }
        });

        picker.setMode(DPMode.SINGLE);
        picker.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {
            @Override
            public void onDatePicked(String selectedDate) {
                dialog.dismiss();
                call.setParams("'" + selectedDate + "'");
                executeJS(call);
            }
        });

        final Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        final WindowManager.LayoutParams lp = window.getAttributes();
        // Full width and content height, anchored at the bottom by the gravity set below.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setWindowAnimations(R.style.mypopwindow_anim_style);
        window.setAttributes(lp);

        dialog.getWindow().setContentView(picker);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    @Override

    public void show2dCode(String data) {

        // Empty data only shows a short toast. Otherwise a QR popup is dropped from the toolbar
        // and moved up by the toolbar's height so it covers the toolbar.
        if (TextUtils.isEmpty(data)) {
            Toast.makeText(getContext(), "\u65e0\u6548\u53c2\u6570", Toast.LENGTH_SHORT).show();
        } else {
            QrCodePopup popup = new QrCodePopup(getActivity(), data);
            popup.showAsDropDown(mToolbar, 0, -mToolbar.getHeight());
        }
    }

    /**
     * State of the bottom action popup that actions builds.
     */
    private ListView bottomMenulist;
    private List<Map<String, String>> bottomList;
    private View bottomLayout;
    private PopupWindow bottomPop;

    @Override
    public void actions(String data) {
        final ArrayList<BottomPopBean> dataList = parseData(data);
        bottomList = new ArrayList<>();

        for (int i = 0; i < dataList.size(); i++) {
            Map<String, String> action = new HashMap<>();
            action.put("name", dataList.get(i).getName());
            action.put("callback", dataList.get(i).getCallback());
            bottomList.add(action);
        }
        if (bottomPop != null && bottomPop.isShowing()) {
            bottomPop.dismiss();
        } else {
            bottomLayout = getActivity().getLayoutInflater().
                    inflate(R.layout.pop_menulist, null);
            bottomMenulist = (ListView) bottomLayout.findViewById(R.id.menulist);
            SimpleAdapter adapter = new SimpleAdapter(getContext(), bottomList, R.layout.pop_menuitem,
                    new String[]{"name"}, new int[]{R.id.menuitem});
            bottomMenulist.setAdapter(adapter);
            bottomMenulist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    String script = bottomList.get(position).get("callback");
                    // A callback with parentheses runs as written; otherwise () is appended, so
                    // refresh becomes javascript:refresh(). The popup closes after the tap.
                    if (script != null && script.contains("(") && script.contains(")")) {
                        webview.loadUrl("javascript:" + script);
                    } else {
                        webview.loadUrl("javascript:" + script + "()");
                    }
                    if (bottomPop != null && bottomPop.isShowing()) {
                        bottomPop.dismiss();
                    }
                }
            });
            // More than six entries caps the list at the measured height of six rows; the rest
            // scroll.
            if (bottomList.size() > 6) {
                int totalHeight = measureListViewHeight(bottomMenulist, 6);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bottomMenulist.getLayoutParams();
                layoutParams.height = totalHeight;
                bottomMenulist.setLayoutParams(layoutParams);
            }
            bottomPop = new PopupWindow(bottomLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bottomPop.setBackgroundDrawable(AppContextUtils.getDrawable(R.color.white));
            bottomPop.setAnimationStyle(R.style.mypopwindow_anim_style);
            bottomPop.update();
            bottomPop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            bottomPop.setTouchable(true);
            bottomPop.setOutsideTouchable(true);
            bottomPop.setFocusable(true);
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = 0.6f;
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getActivity().getWindow().setAttributes(lp);
            // Dismissal brings the window alpha back to 1; every way of closing the popup passes
            // through here.
            bottomPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getActivity().
                            getWindow().getAttributes();
                    lp.alpha = 1f;
                    getActivity().getWindow().setAttributes(lp);
                }
            });
            bottomPop.showAtLocation(webview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            bottomPop.setTouchInterceptor(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // Touches outside the popup close it and are consumed.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        bottomPop.dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Measures the first count items at most screen width with an unspecified height, sums them
     * and adds divider heights. Without an adapter it returns 0; actions calls it with count 6
     * only when there are more than six items.
     */
    private int measureListViewHeight(ListView listView, int count) {
        int totalHeight = 0;
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return totalHeight;
        }
        int width = View.MeasureSpec.makeMeasureSpec(AppContextUtils.getScreenWidth(), View.MeasureSpec.AT_MOST);
        for (int i = 0; i < count; i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(width, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        return totalHeight + listView.getDividerHeight() * count-1;
    }

    public static final int REQUEST_CAMERA_PERM = 101;
    public static final int REQUEST_CODE = 111;

    @Override
    public void viewPic(ViewPicBean data) {
        String[] images = data.getImages().toArray(new String[data.getImages().size()]);
        if (images == null || images.length == 0) {
            return;
        }
        for (int i = 0; i < images.length; i++) {
            if (images[i].startsWith(BaseWebViewFragment.LOCAL_IMG)) {
                images[i] = images[i].replace(BaseWebViewFragment.LOCAL_IMG, "");
            }
        }
        Integer current = data.getCurrent();
        ImagePreview imagePreview = new ImagePreview(getActivity(), images, current);
        imagePreview.showAtLocation(getDivider().getRootView(), Gravity.TOP, 0, 0);
    }

    /**
     * Activity class the bridge asks for through getMainClazz.
     */
    public abstract Class<? extends BaseActivity> getMainClazz();

    /**
     * Subclasses perform the share the page requests through the bridge.
     */
    public abstract void showShare(ShareRequest shareData);

    /**
     * Parses each element of a JSON array into a BottomPopBean with fastjson. A failure is logged
     * and the entries read so far are returned, so text that is not an array gives an empty list;
     * [{"name":"A","callback":"f"}] gives one bean.
     */
    public ArrayList<BottomPopBean> parseData(String jsonStr) {
        ArrayList<BottomPopBean> iconList = new ArrayList<>();
        try {
            JSONArray jsonarray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonarray.length(); i++) {
                BottomPopBean st = JSON.parseObject(jsonarray.optJSONObject(i).toString(), BottomPopBean.class);
                iconList.add(st);
            }

        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return iconList;
    }

    /**
     * Values the page sets for the toolbar; the activity reads them back through the getters
     * below.
     */
    private String actionColor;
    private String actionTitle;
    private String actionIcon;
    private String navigationIcon;
    private List<NavigationMenu> navigationMenus;

    public String getActionColor() {
        return actionColor;
    }

    public String getActionTitle() {
        return actionTitle;
    }

    @Override
    public void initPageTitle(String title, String backColor) {
        this.actionTitle = title;
        this.actionColor = backColor;
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).updateTitleForTag(getTag(), title, backColor);
        }
    }

    @Override
    public void setFootMenu(List<FooterItem> footMenu) {

        // Exceptions from the activity are printed and ignored, so a bad footer list does not
        // reach the bridge.
        try {
            Activity activity = getActivity();
            if (activity != null && activity instanceof BaseActivity) {
                ((BaseActivity) activity).setFooterItems(footMenu, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same list instance is kept: setTopRight clears and refills it, and getTopRight returns
     * it directly.
     */
    private List<TopRight> topRight = new ArrayList<>();

    @Override
    public void setTopRight(List<TopRight> list) {
        topRight.clear();
        if (list != null) {
            topRight.addAll(list);
        }
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).invalidateMenuForTag(getTag());
        }
    }

    public List<TopRight> getTopRight() {
        return topRight;
    }

    @Override
    public void hideTopRight() {
        mToolbar.setVisibility(View.GONE);
    }

    public String getActionIcon() {
        return actionIcon;
    }

    @Override
    public void setTitleIcon(String icon) {
        this.actionIcon = icon;
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).updateLogoForTag(getTag(), icon);
        }
    }


    @Override
    public void setNavigator(List<Indicator> indicators) {
        if (indicators == null || indicators.size() == 0) {
            indicatorList.clear();
        }
        if (indicatorList.size() <= 0) {
            if (indicators != null) {
                indicatorList.addAll(indicators);
            }
            initIndicatorAdapter();
            initIndicator();
        }
    }

    @Override
    public void callParent(JSCallBack callBack) {
        BaseActivity activity = (BaseActivity) getActivity();
        BaseActivity.addJsCallback(activity.getParentId(), callBack);
    }

    @Override
    public void refreshParent() {
        BaseActivity.refreshFlags.put(parentId, true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webview != null) {
            webview.removeAllViews();
            ((ViewGroup) webview.getParent()).removeView(webview);
            webview.setTag(null);
            webview.clearHistory();
            webview.destroy();
            webview = null;
        }
    }

    /**
     * Routes load failures under url to the error page, answers favicon and LOCAL_IMG requests
     * itself, and runs the page-finish hooks.
     */
    class WebClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.d(TAG, "errorCode:" + errorCode + ":" + description);
            if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT ||
                    errorCode == ERROR_TIMEOUT || errorCode == ERROR_PROXY_AUTHENTICATION) {
                Log.d(TAG, "------- failingUrl ------------" + failingUrl);
                Log.d(TAG, "------- url ------------" + url);
                if (failingUrl.startsWith(url)) {
                    view.loadUrl("about:blank");
                    view.loadUrl(URL_ERROR);
                }
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            int statusCode = errorResponse.getStatusCode();
            System.out.println("onReceivedHttpError code = " + statusCode);
            if (request.isForMainFrame()) {
                failingUrl = request.getUrl().toString();
                Log.v(TAG, "------- failingUrl ------------" + failingUrl);
                Log.v(TAG, "------- url ------------" + url);
                if (failingUrl.startsWith(url)) {
                    view.loadUrl("about:blank");
                    view.loadUrl(URL_ERROR);
                }
            }
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            Log.d(TAG, "shouldInterceptRequestUrl:" + request.getUrl().toString());
            String url = request.getUrl().toString();
            if (!request.isForMainFrame() && request.getUrl().getPath().endsWith("/favicon.ico")) {
                try {
                    return new WebResourceResponse("image/png", null, null);
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }
            } else if (url.startsWith(LOCAL_IMG)) {
                try {
                    Log.d(TAG, url);
                    // only pictures that the user picked for the page are served
                    String path = UrlUtils.decode(url.replace(LOCAL_IMG, ""));
                    return new WebResourceResponse("image/png", "utf-8",
                            JsBridge.selectedPicPaths.contains(path) ? new FileInputStream(new File(path)) : null);
                } catch (FileNotFoundException e) {
                    return new WebResourceResponse("image/png", null, null);
                }
            }
            // The super call runs WebViewClient's String version, not the override below.
            return super.shouldInterceptRequest(view, url);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            Log.d(TAG, "shouldInterceptRequestUrl:" + url);

            if (url.toLowerCase().endsWith("/favicon.ico")) {
                try {
                    return new WebResourceResponse("image/png", null, null);
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }
            } else if (url.startsWith(LOCAL_IMG)) {
                try {
                    Log.d(TAG, url);
                    // only pictures that the user picked for the page are served
                    String path = UrlUtils.decode(url.replace(LOCAL_IMG, ""));
                    return new WebResourceResponse("image/png", "utf-8",
                            JsBridge.selectedPicPaths.contains(path) ? new FileInputStream(new File(path)) : null);
                } catch (FileNotFoundException e) {
                    return new WebResourceResponse("image/png", null, null);
                }
            }
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Keeps URLs under the stored base URL in the WebView and hands all others to the system.
         *
         * @return true when the URL was handed to the system, even if no app takes it
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Log.d(TAG, "------------------ shouldOverrideUrlLoading -------" + url);
            // The base URL is read from preferences under URL_TOKEN on each navigation.
            if (url.startsWith((String) PreferenceUtils.getPreference(getActivity(), "URL_TOKEN", ""))) {
                return false;
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "", e);
                }
                return true;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The bridge's hideLoading runs at the start of each page load.
            javaScriptAppFunction.hideLoading();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(TAG, BaseWebViewFragment.this + ", onPageFinished:" + url);
            if (url.equals(BaseWebViewFragment.this.url)) {
                executeJs("javascript:try{onPageFinished()}catch(e){};");
                if (pageFinishJsCalls != null && pageFinishJsCalls.size()!=0) {
                    for (JSCallBack call : pageFinishJsCalls) {
                      Log.d("BaseWebViewFragment","url:"+BaseWebViewFragment.this.url);
                        Log.d("BaseWebViewFragment","onPageFinished:"+call);
                        executeJS(call);
                    }
                    pageFinishJsCalls.clear();
                }
                if (scrollY != 0) {
                    webview.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webview.scrollTo(0, scrollY);
                            scrollY = 0;
                        }
                    }, 250);
                }
            }
        }
    }

    /**
     * Shows console messages in debug mode, drives the refresh spinner from load progress and
     * checks page titles for errors on older Android versions.
     */
    class ChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if (debug) {
                new AlertDialog.Builder(getActivity()).setMessage("\u884c\uff1a" + consoleMessage.lineNumber() + "\r\n" + consoleMessage.message())
                        .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                // loading finished
                refreshLayout.setRefreshing(false);
            } else {
                // still loading
                refreshLayout.setRefreshing(true);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.ic_launcher);

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            failingUrl = view.getUrl();
            Log.e(TAG, "onReceivedTitle:" + title);
            if (!TextUtils.isEmpty(title)) {
                Log.v(TAG, "------- failingUrl ------------" + failingUrl);
                Log.v(TAG, "------- url ------------" + url);
                if (failingUrl.startsWith(url) && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (title.contains("404") || title.contains("500") || title.contains("502")
                            || title.contains("503") || title.contains("504") || title.contains("Error")) {
                        view.loadUrl("about:blank");// keeps the default error page from showing
                        view.loadUrl(URL_ERROR);
                    }
                }
            }
        }

        @Override
        public void onShowCustomView(View view,
                                     CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }

    }

    /**
     * Reuses a single dialog, resets its message each time and keeps it open on outside touches;
     * hideProgress closes it only if it is showing.
     */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
        }
        progressDialog.setMessage("\u5904\u7406\ufffd?..");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private ProgressDialog progressDialog;


    @Override
    public void setBottomBadge(int index, String number) {
        Activity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).setBottomBadge(index, number);
        }
    }

    @Override
    public void vibrateDing(boolean vibrate, boolean ding) {
        AlertPlayer.getInstance(getContext()).trigger(vibrate, ding);
    }

    public String getNavigationIcon() {
        return navigationIcon;
    }

    public List<NavigationMenu> getNavigationMenus() {
        return navigationMenus;
    }

    @Override
    public void setNavigationMenu(String navigationIcon, List<NavigationMenu> navigationMenus) {
        this.navigationIcon = navigationIcon;
        this.navigationMenus = navigationMenus;
        Activity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).updateNavigationForTag(getTag());
        }
    }

    private String getAppToken() {
        // Reads the token stored under token_, with "no" as the default, which loadWithToken
        // treats as having no token.
        Object preference = PreferenceUtils.getPreference(getContext(), "token_", "no");
        return String.valueOf(preference);
    }

    /**
     * When a stored app token exists and differs from the current one, it becomes the fragment's
     * token and the user agent is rebuilt before loading. For example, with token null and a
     * stored t1, the user agent ends in ;token=t1. Runs synchronized on the fragment.
     */
    private synchronized void loadWithToken(String url) {

        if (null != webview) {
            final String appToken = getAppToken();
            if (!"no".equals(appToken) && !appToken.equals(token)) {
                token = appToken;
                WebSettings webSettings = webview.getSettings();
                if (webSettings != null) {
                    webSettings.setUserAgentString("android=" + android.os.Build.MODEL
                            + ";version=" + android.os.Build.VERSION.RELEASE + ";token=" + token);
                }
            }
            webview.loadUrl(url);
        }
    }

    /**
     * Calls the page's tabSelect function through executeJS, so a page without it is unaffected.
     */
    public void tabSelect() {
        executeJS(new JSCallBack("tabSelect", ""));
    }
}
