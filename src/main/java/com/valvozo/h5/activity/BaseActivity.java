/*
 * Hosts web-view pages in a pager, optionally with bottom tabs, and bridges their JavaScript to a
 * bound remote host service. Setup runs in a fixed order: onCreate picks popup height and theme,
 * attaches tab and pager listeners, then initData reads intent or saved-state values, builds the
 * first fragment and starts binding the service; initToolbar comes last. Service events arrive on
 * serviceCallback, are posted to handler and run as JavaScript in the current fragment. While the
 * activity is rebuilt from saved state they are queued until the page finishes loading instead.
 * Static maps keyed by pageId let other pages queue JavaScript or a refresh for this page;
 * onRestart or onResume consumes them and onDestroy removes them.
 */
package com.valvozo.h5.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.ViewTarget;
import com.valvozo.h5.base.BaseApplication;
import com.valvozo.h5.base.BaseViewHolder;
import com.valvozo.h5.base.Colors;
import com.valvozo.h5.bean.FooterItem;
import com.valvozo.h5.bean.JSCallBack;
import com.valvozo.h5.bean.NavigationMenu;
import com.valvozo.h5.bean.TopRight;
import com.valvozo.h5.jsbridge.JsBridge;
import com.valvozo.h5.menu.MenuHolder;
import com.valvozo.h5.d.ListPopup;
import com.valvozo.h5.utils.AppContextUtils;
import com.valvozo.h5.utils.PreferenceUtils;
import com.valvozo.h5.widget.MyViewPager;
import com.valvozo.remote.RemoteCallService;
import com.valvozo.remote.RemoteCallback;
import com.valvozo.web.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Subclasses supply the fragment type, the default URL and the activity class; everything else
 * about paging, toolbar, menus and the service link lives here.
 */
public abstract class BaseActivity extends com.valvozo.h5.base.BaseActivity {

    /**
     * Shared by all instances and keyed by pageId. addJsCallback appends to it, onRestart runs the
     * entries at once, onResume after recreation queues them until page finish, and onDestroy
     * drops the key.
     */
    public static HashMap<String, List<JSCallBack>> pendingJsCalls = new HashMap();
    /**
     * Only the presence of a key matters, even with a false value: the next onResume or onRestart
     * for that pageId removes the key and calls onRefresh once on the current fragment.
     */
    public static HashMap<String, Boolean> refreshFlags = new HashMap();
    /**
     * Fallback store that put, get and remove use only while remoteService is null. Values kept
     * here are not sent to the service when it later connects.
     */
    private static HashMap<String, String> globalVariableMap = new HashMap<>();
    private MyViewPager viewPager;
    private FragmentTabHost tabHost;
    private List<BaseWebViewFragment> fragments;
    private String pageId;
    /**
     * -1 means a normal full-screen page. Any value of 0 or more switches to popup mode:
     * transparent theme, hidden tabs and hidden toolbar. 0 is replaced in onCreate by 70% of the
     * display height.
     */
    private int height = -1;
    private String url;
    private String parentId;
    /**
     * Index of the selected bottom tab. The tab listener keeps it current, it is saved with the
     * instance state, and setFooterItems reselects it after restore.
     */
    private int currentPageIndex;
    private String backUrl;
    private String token;
    /**
     * True only on the first start after recreation from saved state, while the web page is
     * reloading. While it is set, JavaScript is handed to addPageFinishJsCalls instead of run
     * directly. onRestart and onResume reset it.
     */
    private boolean fromSavedState = false;
    private final io.reactivex.disposables.CompositeDisposable compositeDisposable = new io.reactivex.disposables.CompositeDisposable();
    private HashMap<String, Object> params;
    private boolean hasBack = true;
    /**
     * Becomes true once at least one tab has been added; onResume retries setFooterItems while it
     * is still false.
     */
    private Boolean tabsInitialized = false;
    /**
     * Time of the last accepted ACTION_DOWN, used by dispatchTouchEvent to drop repeated presses.
     */
    private long lastTouchTime = 0L;
    /**
     * Posted to handler when the service disconnects and cancelled in onServiceConnected. It
     * rebinds only if no service is bound, an action is known and a service from servicePackage
     * appears among running services.
     */
    Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            if (remoteService == null && serviceAction != null) {
                if (isServiceRunning(servicePackage)) {
                    if (serviceConnection != null) {
                        // Drops the old connection first so the activity holds one binding at a
                        // time.
                        unbindService(serviceConnection);
                    }
                    serviceConnection = new RemoteServiceConnection();
                    Intent intent = new Intent(serviceAction);
                    intent.setPackage(servicePackage);
                    boolean bound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                    // bindService returns false when the system cannot find or reach the service;
                    // the user then gets a long toast.
                    if (!bound) {
                        Toast.makeText(BaseActivity.this, "宿主服务未连接", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    };
    /**
     * Stays null until setFooterItems has built the tabs. That null check keeps the tabs from
     * being built twice, and this list is what onSaveInstanceState writes out.
     */
    ArrayList<FooterItem> footerItemList;

    /**
     * 获取token
     *
     * @return token
     */
    public String getToken() {
        return token;
    }

    public String getParentId() {
        return parentId;
    }

    public String getPageId() {
        return pageId;
    }

    public String getBackUrl() {
        return backUrl;
    }

    public String getServiceAction() {
        return serviceAction;
    }


    public String getServicePackage() {
        return servicePackage;
    }

    private String servicePackage;
    private String serviceAction;
    private RemoteServiceConnection serviceConnection;
    private Toolbar toolbar;
    /**
     * Created on first use in showNavigationMenu and reused afterwards; only its data changes.
     */
    private ListPopup<NavigationMenu> navigationMenuPopup;

    public BaseActivity getPreviousActivity() {
        return previousActivity;
    }


    /**
     * Captured in onCreate before super.onCreate, and only when the application's top activity is
     * also of this type; otherwise it stays null.
     */
    private BaseActivity previousActivity;
    /**
     * Last list handed to setFooterItems. setBottomBadge and the onResume retry read it.
     */
    private List<FooterItem> footerItems;
    private String themeColor;
    private String appType;
    /**
     * 接收宿主服务回调的事件，并在当前页面执行对应的JS方法
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean result = false;

            switch (msg.what) {
                case 1:
                    try {
                        String val = (String) msg.obj;
                        String method = msg.getData().getString("method");
                        // handleJsMessage lets a subclass consume the event first. Otherwise, for
                        // example, method "onPay" and val "{a:1}" become javascript:onPay({a:1}),
                        // so val must already be a valid JavaScript expression.
                        if (!handleJsMessage(method, val)) {
                            Log.d("BaseActivity", "BaseActivity id:" + pageId + "," + method + ":" + val);
                            BaseWebViewFragment fragment = getCurrentFragment();
                            JSCallBack jsCallBack = new JSCallBack();
                            jsCallBack.setCallback(method);
                            jsCallBack.setParams(val);
                            // Right after recreation the web page may not be loaded yet, so the
                            // call waits for page finish instead of running against an empty page.
                            if (fromSavedState) {
                                fragment.addPageFinishJsCalls(jsCallBack);
                            } else {
                                fragment.executeJs("javascript:" + method + "(" + val + ")");
                            }
                        }
                    } catch (Exception e) {
                        Log.e("BaseActivity", "", e);
                    }
                    // The message counts as handled even when the JavaScript step threw; the error
                    // is only logged.
                    result = true;
                    break;
            }
            return result;
        }
    });
    private RemoteCallService remoteService;
    /**
     * Registered with the service in onServiceConnected and unregistered in onDestroy.
     * getCallbackData reports pageId, so the service can tell pages apart.
     */
    RemoteCallback.CallbackStub serviceCallback = new RemoteCallback.CallbackStub() {

        @Override
        public String getCallbackData() {
            return getPageId();
        }

        @Override
        public String getCallbackStatus() throws RemoteException {
            return "h5CallBack";
        }

        /**
         * 收到Service端事件通知
         */
        @Override
        public void onEvent(String method, String val) throws RemoteException {
            Log.d("BaseActivity", "BaseActivity id:" + pageId + ",CallBack.doAction:" + method + ":" + val);
            Message message = new Message();
            message.what = 1;
            message.obj = val;
            Bundle bundle = new Bundle();
            bundle.putString("method", method);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    };
    /**
     * Read by onNavigationClicked. Set under the toolbar lock in updateNavigationForTag: true only
     * when the current fragment has at least one navigation menu entry.
     */
    private volatile boolean navigationMenuShown = false;
    /**
     * Navigation (up) icon as set up by initToolbar, restored when a page has no navigation menu.
     */
    private Drawable defaultNavigationIcon = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A saved height wins over the intent extra, so a recreated popup keeps its computed size.
        if (savedInstanceState != null) {
            height = savedInstanceState.getInt("height", -1);
        } else {
            height = getIntent().getIntExtra("height", -1);
        }

        if (height >= 0) {
            if (height == 0) {
                // For example, a 1920-pixel-high display gives (int)(1920 * 0.7) = 1344 pixels.
                height = (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.7);
            }
        }

        Resources.Theme theme = getTheme();
        if (theme != null) {
            // The popup style is applied without force, so it does not overwrite attributes the
            // current theme already set; the normal style is forced.
            if (height >= 0) {
                theme.applyStyle(R.style.AppThemeNoActionBar_Transparent, false);
            } else {
                theme.applyStyle(R.style.AppThemeNoActionBar, true);
            }
        }

        if (BaseApplication.getTopActivity() != null && BaseApplication.getTopActivity() instanceof BaseActivity) {
            this.previousActivity = (BaseActivity) BaseApplication.getTopActivity();
        }

        // setupTabListeners and initData use tabHost and viewPager, which are assigned in
        // createContentView. initToolbar must follow initData because it reads parentId, backUrl
        // and hasBack.
        super.onCreate(savedInstanceState);
        setupTabListeners();
        initData(savedInstanceState);
        initToolbar();

        // 展示弹出框模式隐藏不必要的元素
        if (height >= 0) {
            View tabs = findViewById(android.R.id.tabs);
            if (tabs != null) {
                tabs.setVisibility(View.GONE);
            }
            toolbar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = false;
        // A root page (no parentId) goes to the home screen on back instead of finishing, leaving
        // this task alive in the background. Pages with a parent use the normal key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && parentId == null) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // With a backUrl, a new activity of the subclass type opens that URL with the same token
        // and service settings; super then finishes this one as usual.
        if (backUrl != null) {
            Intent intent = new Intent(this, getActivityClass());
            intent.putExtra("url", backUrl);
            intent.putExtra("token", token);
            intent.putExtra("service_action", this.getServiceAction());
            intent.putExtra("service_package", this.getServicePackage());
            startActivity(intent);
        }
        super.onBackPressed();
    }

    /**
     * 调用宿主服务
     *
     * @param pluginName 插件名称
     * @param methodName 方法名称
     * @param params     参数
     * @return 服务返回的结果，服务未连接时为null
     */
    public String callService(String pluginName, String methodName, String params) {
        try {
            Log.d("BaseActivity", "pluginName=" + pluginName + ",service=" + this.remoteService);
            if (remoteService != null) {
                if ("logout".equals(pluginName)) {
                    BaseApplication.finishAllActivities();
                }
                // pageId is sent along, matching what serviceCallback reports through
                // getCallbackData.
                return remoteService.execute(getPageId(), pluginName, methodName, params);
            } else {
                connectService();
            }
        } catch (RemoteException e) {
            Log.e("BaseActivity", "", e);
        }
        return null;
    }

    /**
     * 添加Disposable，界面停止时统一清理
     *
     * @param disposable 要管理的Disposable
     */
    public void addDisposable(io.reactivex.disposables.Disposable disposable) {
        // Null is ignored; everything added is cleared in onStop.
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    /**
     * 初始化参数和页面元素
     *
     * @param savedInstanceState Activity销毁前保存的数据对象
     */
    private void initData(Bundle savedInstanceState) {
        List<FooterItem> footerItems = null;
        if (savedInstanceState != null) {
            pageId = savedInstanceState.getString("id");
            height = savedInstanceState.getInt("height", -1);
            url = savedInstanceState.getString("url");
            currentPageIndex = savedInstanceState.getInt("currentPageIndex");
            backUrl = savedInstanceState.getString("backUrl");
            token = savedInstanceState.getString("token");
            parentId = savedInstanceState.getString("parentId");
            params = (HashMap<String, Object>) savedInstanceState.getSerializable("params");
            // Only set true by onSaveInstanceState, so a recreated instance knows to queue
            // JavaScript until the page loads.
            fromSavedState = savedInstanceState.getBoolean("onSaveInstanceState", false);
            themeColor = savedInstanceState.getString("theme_color");
            appType = savedInstanceState.getString("app_type");
            hasBack = savedInstanceState.getBoolean("hasBack");
            // The package and action are taken only when non-null, so a missing value leaves the
            // field untouched. The package is also copied to BaseApplication for shared use.
            if (savedInstanceState.getString("servicePackage") != null) {
                servicePackage = savedInstanceState.getString("servicePackage");
                BaseApplication.servicePackage = servicePackage;
            }
            if (savedInstanceState.getString("serviceAction") != null) {
                serviceAction = savedInstanceState.getString("serviceAction");
            }
            // Saved footer items are rebuilt at the end of this method with flag false, since a
            // flag of true would skip them while fromSavedState is set.
            final ArrayList<FooterItem> items = savedInstanceState.getParcelableArrayList("footerItems");
            if (items != null) {
                footerItems = items;
            }
            Log.d("BaseActivity", "initData saveInstanceState=" + savedInstanceState);
            Log.d("BaseActivity", "initData saveInstanceState id=" + pageId);
            Log.d("BaseActivity", "initData saveInstanceState height=" + height);
            Log.d("BaseActivity", "initData saveInstanceState url=" + url);
            Log.d("BaseActivity", "initData saveInstanceState currentPageIndex=" + currentPageIndex);
            Log.d("BaseActivity", "initData saveInstanceState backUrl=" + backUrl);
            // The token is masked in logs; only whether it is present is written.
            Log.d("BaseActivity", "initData saveInstanceState token=" + (token != null ? "***" : null));
            Log.d("BaseActivity", "initData saveInstanceState parentId=" + parentId);
            Log.d("BaseActivity", "initData saveInstanceState params=" + params);
            Log.d("BaseActivity", "initData saveInstanceState color=" + themeColor);
            Log.d("BaseActivity", "initData saveInstanceState appType=" + appType);
            Log.d("BaseActivity", "initData saveInstanceState servicePackage=" + servicePackage);
            Log.d("BaseActivity", "initData saveInstanceState serviceAction=" + serviceAction);
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    Log.d("BaseActivity", "initData saveInstanceState footerItems " + i + "=" + items.get(i));
                }
            }
        } else {
            pageId = UUID.randomUUID().toString().replace("-", "");
            url = getIntent().getStringExtra("url");
            backUrl = getIntent().getStringExtra("backUrl");
            token = getIntent().getStringExtra("token");
            parentId = getIntent().getStringExtra("parentId");
            params = (HashMap<String, Object>) getIntent().getSerializableExtra("params");
            themeColor = getIntent().getStringExtra("theme_color");
            appType = getIntent().getStringExtra("app_type");
            hasBack = getIntent().getBooleanExtra("hasBack", true);
            if (getIntent().getStringExtra("service_package") != null) {
                servicePackage = getIntent().getStringExtra("service_package");
                BaseApplication.servicePackage = servicePackage;
            }
            if (getIntent().getStringExtra("service_action") != null) {
                serviceAction = getIntent().getStringExtra("service_action");
            }
            Log.d("BaseActivity", "initData intent=" + getIntent());
            Log.d("BaseActivity", "initData intent id=" + pageId);
            Log.d("BaseActivity", "initData intent height=" + height);
            Log.d("BaseActivity", "initData intent url=" + url);
            Log.d("BaseActivity", "initData intent currentPageIndex=" + currentPageIndex);
            Log.d("BaseActivity", "initData intent backUrl=" + backUrl);
            Log.d("BaseActivity", "initData intent token=" + (token != null ? "***" : null));
            Log.d("BaseActivity", "initData intent parentId=" + parentId);
            Log.d("BaseActivity", "initData intent params=" + params);
            Log.d("BaseActivity", "initData intent color=" + themeColor);
            Log.d("BaseActivity", "initData intent appType=" + appType);
            Log.d("BaseActivity", "initData intent servicePackage=" + servicePackage);
            Log.d("BaseActivity", "initData intent serviceAction=" + serviceAction);
        }
        // Process-wide colour and app type. themeColor must be a string Color.parseColor accepts,
        // such as "#FF3366", or the exception leaves onCreate.
        if (!TextUtils.isEmpty(themeColor)) {
            Colors.themeColor = Color.parseColor(themeColor);
        }
        if (!TextUtils.isEmpty(appType)) {
            Colors.appType = appType;
        }
        if (url == null) {
            url = getDefaultUrl();
        }

        // Binding starts early only if the host package already has a running service; otherwise
        // callService or the global-variable methods start it later.
        if (remoteService == null && serviceAction != null) {
            if (isServiceRunning(servicePackage)) {
                connectService();
            }
        }
        //绑定第一个初始化的Fragment
        BaseWebViewFragment fragment = newFragment();
        // Each param is appended as key=value&. For example url "a.html?x=1" with params {k=v}
        // gives "a.html?x=1&k=v&", trailing ampersand included. Key order follows HashMap
        // iteration and is not fixed.
        if (params != null && params.size() != 0) {
            Iterator<String> iterator = params.keySet().iterator();
            StringBuffer sb = new StringBuffer();
            while (iterator.hasNext()) {
                String key = iterator.next();
                sb.append(key).append("=").append(params.get(key) + "").append("&");
            }
            if (url.contains("?")) {
                fragment.setUrl(url + "&" + sb.toString());
            } else {
                fragment.setUrl(url + "?" + sb.toString());
            }
        } else {
            fragment.setUrl(url);
        }
        fragment.setToken(token);
        fragment.setParentId(parentId);
        Bundle bundleObj = new Bundle();
        bundleObj.putInt("height", height);
        fragment.setArguments(bundleObj);
        // This fragment is always index 0; tab 0 in setFooterItems reuses it instead of creating
        // another.
        fragments.add(fragment);
        tabHost.setVisibility(View.GONE);
        // Keeps up to four pages on each side of the current one alive, so switching tabs does not
        // destroy and reload their web views.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setInterceptStatus(false);
        // The pager lists fragments in order. With the default getItemId equal to the position,
        // the fragment manager tags pages "android:switcher:<pagerId>:<position>", which
        // getFragment relies on.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        if (footerItems != null) {
            setFooterItems(footerItems, false);
        }
    }

    @Override
    public View createContentView() {
        setContentView(R.layout.activity_main);
        //创建ViewPage
        viewPager = (MyViewPager) findViewById(R.id.view_pager);
        viewPager.setOffscreenPageLimit(4);
        viewPager.setInterceptStatus(false);
        setInterceptStatus(false);
        //创建TabHost
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.view_pager);
        tabHost.getTabWidget().setDividerDrawable(null);
        tabHost.setVisibility(View.GONE);
        fragments = new ArrayList<BaseWebViewFragment>();
        return null;
    }

    /**
     * 初始化底部菜单项
     *
     * @param items 底部菜单项
     * @param flag  为true时，从保存状态恢复的页面不再初始化
     */
    public void setFooterItems(List<FooterItem> items, boolean flag) {
        if (!(fromSavedState && flag)) {
            try {
                if (footerItemList == null) {
                    footerItemList = new ArrayList<FooterItem>();
                    this.footerItems = items;
                    tabHost.clearAllTabs();
                    for (int i = 0; i < items.size(); i++) {
                        View footItem = LayoutInflater.from(this).inflate(R.layout.footer_item, null);
                        ImageView image = (ImageView) footItem.findViewById(R.id.icon);
                        TextView name = (TextView) footItem.findViewById(R.id.tvName);
                        TextView badge = (TextView) footItem.findViewById(R.id.badge);
                        FooterItem item = items.get(i);
                        name.setText(item.getName());
                        // The badge view is kept on the item, so setBottomBadge can update it
                        // later through the item.
                        item.setBadgeView(badge);
                        // The first tab starts with its active icon; the others show their default
                        // icon until selected.
                        if (i == 0) {
                            Glide.with(AppContextUtils.getContext())
                                    .load(item.getActiveIcon())
                                    .into(image);
                        } else {
                            Glide.with(AppContextUtils.getContext()).load(item.getDefaultIcon()).into(image);
                            BaseWebViewFragment fragment = newFragment();
                            // Tab URLs get the same key=value& query building as the first page in
                            // initData.
                            if (item.getParams() != null && item.getParams().size() != 0) {
                                Iterator<String> iterator = item.getParams().keySet().iterator();
                                StringBuffer sb = new StringBuffer();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    sb.append(key).append("=").append(item.getParams().get(key) + "").append("&");
                                }
                                if (item.getUrl().contains("?")) {
                                    fragment.setUrl(item.getUrl() + "&" + sb.toString());
                                } else {
                                    fragment.setUrl(item.getUrl() + "?" + sb.toString());
                                }
                            } else {
                                fragment.setUrl(item.getUrl());
                            }
                            fragment.setToken(token);
                            fragment.setParentId(parentId);
                            fragments.add(fragment);
                        }

                        FragmentTabHost.TabSpec tabSpec = tabHost.newTabSpec(item.getName()).setIndicator(footItem);
                        // The indicator is the inflated view. The page itself comes from the
                        // fragments list through the pager, not from this tab content.
                        tabHost.addTab(tabSpec, getFragmentClass(), null);
                        // 设置背景色
                        tabHost.getTabWidget().getChildAt(i).setBackgroundColor(AppContextUtils.getColor(R.color.bottom_bg));
                        footerItemList.add(item);
                        // Set on the first added tab, so the onResume retry stops once any tab
                        // exists.
                        tabsInitialized = true;
                    }
                    tabHost.setVisibility(View.VISIBLE);
                    // The adapter reads fragments.size(), so the pager only shows the new pages
                    // after this notification.
                    viewPager.getAdapter().notifyDataSetChanged();
                    // After restore this reselects the saved tab. The explicit highlight below
                    // covers index 0, where setCurrentTab does not fire the change listener.
                    tabHost.setCurrentTab(currentPageIndex);
                    if (items.size() >= 1) {
                        Glide.with(AppContextUtils.getContext())
                                .load(footerItemList.get(currentPageIndex).getActiveIcon())
                                .into((ImageView) tabHost.getCurrentTabView().findViewById(R.id.icon));
                        TextView tv = (TextView) tabHost.getCurrentTabView().findViewById(R.id.tvName);
                        tv.setTextColor(Colors.themeColor);
                    }
                }
            } catch (Exception e) {
                // On failure footerItemList goes back to null, so the guard does not block a later
                // call.
                Log.e("BaseActivity", "", e);
                footerItemList = null;
            }
        }
    }

    /**
     * Keeps tabs and pager in step both ways. TabHost.setCurrentTab and ViewPager.setCurrentItem
     * return early for an already-current index, so the two listeners do not bounce between each
     * other.
     */
    private void setupTabListeners() {
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Nothing happens until the tabs are built, which also keeps currentPageIndex
                // unchanged for single-page activities.
                if (footerItemList != null) {
                    for (int i = 0; i < footerItemList.size(); i++) {
                        // Every tab is reset to grey text and its default icon; only the view
                        // matching the current tab is then switched to the active icon and the
                        // theme colour.
                        TextView textView = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tvName);
                        textView.setTextColor(Color.GRAY);
                        Glide.with(AppContextUtils.getContext())
                                .load(footerItemList.get(i).getDefaultIcon())
                                .into((ImageView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.icon));
                        if (tabHost.getCurrentTabView().equals(tabHost.getTabWidget().getChildAt(i))) {
                            Glide.with(AppContextUtils.getContext())
                                    .load(footerItemList.get(i).getActiveIcon())
                                    .into((ImageView) tabHost.getCurrentTabView().findViewById(R.id.icon));
                            TextView tv = (TextView) tabHost.getCurrentTabView().findViewById(R.id.tvName);
                            tv.setTextColor(Colors.themeColor);
                        }
                    }
                    viewPager.setCurrentItem(tabHost.getCurrentTab());
                    currentPageIndex = tabHost.getCurrentTab();
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Also covers swipes: the tab follows the page, and the toolbar, navigation menu
                // and fragment are told about the new selection.
                tabHost.setCurrentTab(position);
                updateToolbarForTab(position);
                BaseWebViewFragment fragment = getFragment(position);
                if (fragment != null) {
                    updateNavigationForTag(fragment.getTag());
                    fragment.tabSelect();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Activity意外销毁保存数据
     *
     * @param outState 保存对象
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("id", pageId);
        outState.putInt("height", height);
        outState.putString("url", url);
        outState.putInt("currentPageIndex", currentPageIndex);
        outState.putString("backUrl", backUrl);
        outState.putString("token", token);
        outState.putString("parentId", parentId);
        outState.putSerializable("params", params);
        outState.putSerializable("globalVariableMap", globalVariableMap);
        outState.putString("theme_color", themeColor);
        outState.putString("app_type", appType);
        outState.putString("servicePackage", servicePackage);
        outState.putString("serviceAction", serviceAction);
        outState.putBoolean("onSaveInstanceState", true);
        outState.putBoolean("hasBack", hasBack);
        if (footerItemList != null) {
            for (int i = 0; i < footerItemList.size(); i++) {
                Log.d("BaseActivity", "onSaveInstanceState footerItems " + i + "=" + footerItemList.get(i));
            }
            // Saved as parcelables, which is how initData restores the tab bar after process
            // death.
            outState.putParcelableArrayList("footerItems", footerItemList);
        }
    }

    /**
     * Activity重新启动后通知页面并执行挂起的JS回调
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("BaseActivity", "onRestart currentPageIndex:" + currentPageIndex);
        //把当前页面设为显示状态
        getCurrentFragment().executeJs("javascript:try{App.onResume()}catch(e){};");

        List<JSCallBack> jsCalls = pendingJsCalls.get(pageId);
        if (jsCalls != null && jsCalls.size() != 0) {
            for (JSCallBack jsCall : jsCalls) {
                getCurrentFragment().executeJS(jsCall);
            }
        }
        if (refreshFlags.get(getPageId()) != null) {
            refreshFlags.remove(getPageId());
            getCurrentFragment().onRefresh();
        }
        pendingJsCalls.remove(pageId);
        fromSavedState = false;
    }

    @Override
    protected void onResume() {
        Log.d("BaseActivity", "onResume, id:" + pageId);
        if (refreshFlags.get(getPageId()) != null) {
            refreshFlags.remove(getPageId());
            getCurrentFragment().onRefresh();
        }

        // Retries the tab build when an earlier attempt did not add any tab.
        if (!tabsInitialized && footerItems != null) {
            setFooterItems(footerItems, false);
        }

        if (fromSavedState) {
            JSCallBack jsCallBack = new JSCallBack();
            jsCallBack.setCallback("App.onResume()");
            getCurrentFragment().addPageFinishJsCalls(jsCallBack);
            Log.d("BaseActivity", "onResume:" + jsCallBack);
            List<JSCallBack> jsCalls = pendingJsCalls.get(pageId);
            if (jsCalls != null && jsCalls.size() != 0) {
                for (JSCallBack jsCall : jsCalls) {
                    Log.d("BaseActivity", "onResume:" + jsCall);
                    getCurrentFragment().addPageFinishJsCalls(jsCall);
                }
            }
            pendingJsCalls.remove(pageId);
        }
        fromSavedState = false;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (pendingJsCalls.get(getPageId()) != null) {
            pendingJsCalls.remove(getPageId());
        }

        if (refreshFlags.get(getPageId()) != null) {
            refreshFlags.remove(getPageId());
        }
        super.onDestroy();
        try {
            if (remoteService != null) {
                remoteService.unregisterCallback(serviceCallback);
            }
        } catch (RemoteException e) {
            Log.e("BaseActivity", "", e);
        }
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        Log.d("BaseActivity", "activitySize:" + BaseApplication.getActivityCount());
    }

    /**
     * With a bound service the key is forwarded as cancelTask. Without one, binding is started and
     * the key is removed from the local fallback map.
     */
    public void removeGlobalVariable(String key) {
        try {
            if (remoteService != null) {
                remoteService.cancelTask(key);
            } else {
                connectService();
                globalVariableMap.remove(key);
            }
        } catch (Exception e) {
            Log.e("BaseActivity", "", e);
        }
    }

    /**
     * Returns the service's answer when bound. Unbound, it starts binding and returns the local
     * value, null for an unknown key. The initial "" is returned only if the service call throws.
     */
    public String getGlobalVariable(String key) {
        String result = "";
        try {
            if (remoteService != null) {
                result = remoteService.query(key);
            } else {
                connectService();
                result = globalVariableMap.get(key);
            }
        } catch (Exception e) {
            Log.e("BaseActivity", "", e);
        }
        return result;
    }

    /**
     * Needs both an action and a package. Unlike reconnectTask it does not check whether the
     * service is running and ignores bindService's result; the result arrives later through
     * RemoteServiceConnection.
     */
    private void connectService() {
        Log.d("BaseActivity", "connService:serviceAction=" + serviceAction + ",servicePackage=" + servicePackage);
        if (serviceAction != null && servicePackage != null) {
            if (serviceConnection != null) {
                unbindService(serviceConnection);
            }
            serviceConnection = new RemoteServiceConnection();
            Intent intent = new Intent(serviceAction);
            intent.setPackage(servicePackage);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * With a bound service the pair goes out as notifyEvent; otherwise it is stored locally while
     * binding starts.
     */
    public void putGlobalVariable(String key, String value) {
        try {
            if (remoteService != null) {
                remoteService.notifyEvent(key, value);
            } else {
                connectService();
                globalVariableMap.put(key, value);
            }
        } catch (Exception e) {
            Log.e("BaseActivity", "", e);
        }
    }

    /**
     * 设置ViewPager的拦截状态，用于处理滑动冲突
     *
     * @param b 拦截状态
     */
    public void setInterceptStatus(boolean b) {
        viewPager.setInterceptStatus(b);
    }

    /**
     * 为指定页面保存JS回调，在该页面恢复显示时执行
     *
     * @param id 页面ID
     * @param callBack 保存的JS脚本
     */
    public static void addJsCallback(String id, JSCallBack callBack) {
        if (pendingJsCalls.get(id) != null) {
            pendingJsCalls.get(id).add(callBack);
        } else {
            List<JSCallBack> callBacks = new ArrayList<JSCallBack>();
            callBacks.add(callBack);
            pendingJsCalls.put(id, callBacks);
        }
    }

    /**
     * Out-of-range indexes are ignored. For example, with three items, i = 3 or i = -1 changes
     * nothing.
     */
    public void setBottomBadge(int i, String s) {
        Log.d("BaseActivity", "setBottomBadge:i=" + i + ",badge=" + s);
        if (footerItems != null && i >= 0 && i <= footerItems.size() - 1) {
            footerItems.get(i).setBadge(s);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2000:
                    BaseWebViewFragment fragment = getCurrentFragment();
                    Log.d("BaseActivity", "onActivityResult:" + this + ",fragment=" + fragment);
                    String fileUri = (String) PreferenceUtils.getPreference(this, "___fileUri", "");
                    String jsCallback = (String) PreferenceUtils.getPreference(this, "___jsCallback", "");
                    JSCallBack jsCallBack = JSON.parseObject(jsCallback, JSCallBack.class);
                    jsCallBack.setParams("'http://androidlocalimg" + fileUri + "'");
                    JsBridge.selectedPicPaths.add(fileUri);
                    // Same rule as the handler: after recreation the page may still be loading, so
                    // the call waits for page finish.
                    if (fromSavedState) {
                        fragment.addPageFinishJsCalls(jsCallBack);
                    } else {
                        fragment.executeJS(jsCallBack);
                    }
                    break;
            }
        }
    }

    /**
     * Uses the tab index even when the tab bar is hidden; with no tabs it can be -1, which
     * getFragment maps to page 0.
     */
    public BaseWebViewFragment getCurrentFragment() {
        int index = tabHost.getCurrentTab();
        return getFragment(index);
    }

    /**
     * Prefers the instance the fragment manager holds under the pager tag, because after
     * recreation it restores its own fragments, not the new objects in fragments. Before a page is
     * attached the tag lookup finds nothing, and the list entry is used.
     */
    public BaseWebViewFragment getFragment(int index) {
        if (index == -1) {
            index = 0;
        }
        BaseWebViewFragment fragment = (BaseWebViewFragment) getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + viewPager.getId() + ":" + ((FragmentPagerAdapter) viewPager.getAdapter()).getItemId(index));
        if (fragment == null) {
            fragment = fragments.get(index);
        }
        return fragment;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean result = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastTouchTime < 500) {
                    // 忽略500毫秒内的重复按下，防止重复点击
                    return false;
                }
                lastTouchTime = currentTime;
            default:
                result = super.dispatchTouchEvent(event);
                break;
        }
        return result;
    }


    /**
     * Method will be called every time on menu open.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        enableMenuIcons(featureId, menu);
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * @param featureId feature id.
     * @param menu      menu to enable icons at.
     */
    private void enableMenuIcons(int featureId, Menu menu) {
        if (menu != null && (featureId == Window.FEATURE_ACTION_BAR || featureId == AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR) && menu.getClass().getSimpleName().equals("MenuBuilder")) {
            try {
                final Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                m.setAccessible(true);
                m.invoke(menu, true);
            } catch (final Exception e) {
                Log.e("BaseActivity", e.getMessage());
            }
        }
    }

    /**
     * The title starts blank, and pages set it later through updateTitleForTag. The up arrow shows
     * only when hasBack is true and the page has a parentId or a backUrl. The icon captured
     * afterwards is what updateNavigationForTag restores.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            boolean hasParent = parentId != null || getBackUrl() != null;
            actionBar.setDisplayHomeAsUpEnabled(hasBack && hasParent);
        }
        defaultNavigationIcon = toolbar.getNavigationIcon();
    }

    /**
     * A fragment passes its own tag, so a page in a background tab cannot rebuild the menu of the
     * page on screen.
     */
    public void invalidateMenuForTag(final String tag) {
        if (!TextUtils.isEmpty(tag) && tag.equals(getCurrentFragment().getTag())) {
            supportInvalidateOptionsMenu();
        }
    }

    public void updateTitleForTag(String tag, final String title, final String color) {
        if (!TextUtils.isEmpty(tag) && tag.equals(getCurrentFragment().getTag())) {
            setToolbarTitleAndColor(title, color);
        }
    }

    /**
     * A bad colour string is caught after the title is already set, so the title still changes and
     * the colours stay as they were.
     */
    private void setToolbarTitleAndColor(String title, String color) {
        try {
            toolbar.setTitle(title);
            if (!TextUtils.isEmpty(color)) {
                int colorInt = Color.parseColor(color);
                toolbar.setBackgroundColor(colorInt);
                setStatusBarColor(colorInt);
            }
        } catch (Exception e) {
            Log.e("BaseActivity", e.getMessage());
        }
    }

    public void updateLogoForTag(final String tag, final String icon) {
        if (!TextUtils.isEmpty(tag) && tag.equals(getCurrentFragment().getTag())) {
            setLogo(icon);
        }
    }

    /**
     * An empty icon removes the logo. Otherwise the image is loaded at 28 dp; on a density of 3.0
     * that is 84 by 84 pixels.
     */
    private void setLogo(String icon) {
        if (TextUtils.isEmpty(icon)) {
            toolbar.setLogo(null);
        } else {
            int iconSize = dpToPx(getApplicationContext(), 28);
            Glide.with(this).load(icon).override(iconSize, iconSize).dontAnimate().into(new ViewTarget<Toolbar, GlideDrawable>(toolbar) {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
                    toolbar.setLogo(resource);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    toolbar.setLogo(errorDrawable);
                }
            });
        }
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel. For example, 24 dp at density
     * 2.75 gives 66.0 + 0.5, so 66, while 28 dp at 2.75 gives 77.0 + 0.5, so 77.
     */
    private static int dpToPx(Context context, int dp) {
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        int order = 0;
        BaseWebViewFragment fragment = getCurrentFragment();
        if (fragment != null) {
            List<TopRight> topRight = fragment.getTopRight();
            if (topRight != null) {
                for (final TopRight item : topRight) {
                    final MenuItem menuItem = menu.add(Menu.NONE, order, order, item.getName());
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    Log.d("BaseActivity", "menu, name:" + item.getName() + ",icon:" + item.getIcon());
                    if (item.getIcon() != null) {
                        Glide.with(this).load(item.getIcon()).placeholder(R.mipmap.menu).into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                menuItem.setIcon(resource);
                            }
                        });
                    } else if (item.getIcon() == null && item.getName() == null) {
                        Glide.with(this).load(Integer.valueOf(R.mipmap.menu)).into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                menuItem.setIcon(resource);
                            }
                        });
                    }

                    order++;
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        if (item.getItemId() == android.R.id.home) {
            onNavigationClicked();
        } else {
            result = invokeTopRightCallback(item) && super.onOptionsItemSelected(item);
        }

        return result;
    }


    /**
     * Uses the item's order as an index into the current fragment's TopRight list, so the menu
     * must have been built from that same list.
     */
    private boolean invokeTopRightCallback(MenuItem item) {
        BaseWebViewFragment fragment = getCurrentFragment();
        List<TopRight> lists = fragment.getTopRight();
        boolean back = false;
        if (lists != null && lists.size() != 0) {
            back = true;
            fragment.executeJs("javascript:" + lists.get(item.getOrder()).getCallback());
        }
        return back;
    }


    /**
     * Skipped in popup mode, where the toolbar is hidden; otherwise the toolbar takes the newly
     * selected page's icon, title and colour.
     */
    private void updateToolbarForTab(int position) {
        if (toolbar.getVisibility() == View.VISIBLE) {
            BaseWebViewFragment fragment = getFragment(position);
            setLogo(fragment.getActionIcon());
            setToolbarTitleAndColor(fragment.getActionTitle(), fragment.getActionColor());
        }
    }

    /**
     * Status bar colouring needs API 21 (Lollipop) or later; older versions keep their default.
     */
    private void setStatusBarColor(int statusBarColor) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(statusBarColor);
            }
        } catch (Exception e) {
            Log.e("BaseActivity", e.getMessage());
        }
    }

    /**
     * Compares the given value against the package name of each running service, so callers pass
     * servicePackage, not a class name.
     */
    public boolean isServiceRunning(String serviceName) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getPackageName().equals(serviceName)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * 子类可重写以自行处理服务回调，返回true表示已处理
     */
    public boolean handleJsMessage(String action, String param) {
        return false;
    }

    /**
     * With a navigation menu the icon opens the popup below the toolbar; otherwise it acts as
     * back.
     */
    private void onNavigationClicked() {
        if (navigationMenuShown && navigationMenuPopup != null) {
            if (toolbar != null) {
                navigationMenuPopup.showAsDropDown(toolbar);
            }
        } else {
            onBackPressed();
        }
    }

    /**
     * A tag from a page in another tab returns early. For a matching or empty tag the icon is
     * cleared first and only restored when the tag matches the current page, so an empty tag
     * leaves no navigation icon.
     */
    public void updateNavigationForTag(final String tag) {
        BaseWebViewFragment current = getCurrentFragment();
        // another tab's page leaves the shown page's navigation alone
        if (current != null && !TextUtils.isEmpty(tag) && !tag.equals(current.getTag())) {
            return;
        }
        if (toolbar != null) {
            synchronized (toolbar) {
                navigationMenuShown = false;
                toolbar.setNavigationIcon(null);
                BaseWebViewFragment fragment = getCurrentFragment();
                if (fragment != null && !TextUtils.isEmpty(tag) && tag.equals(fragment.getTag())) {
                    String icon = fragment.getNavigationIcon();
                    List<NavigationMenu> menus = fragment.getNavigationMenus();
                    navigationMenuShown = menus != null && menus.size() >= 1;
                    if (navigationMenuShown) {
                        showNavigationMenu(icon, menus);
                    } else {
                        toolbar.setNavigationIcon(defaultNavigationIcon);
                    }
                }
            }
        }
    }

    /**
     * Selections run the chosen entry's callback in whatever fragment is current at the time of
     * the click, not the one that supplied the menu.
     */
    private void showNavigationMenu(String icon, List<NavigationMenu> menus) {
        if (navigationMenuPopup == null) {
            navigationMenuPopup = new ListPopup<NavigationMenu>(this, false) {
                @Override
                public BaseViewHolder<NavigationMenu> createViewHolder() {
                    return new MenuHolder<NavigationMenu>();
                }
            };
            navigationMenuPopup.setOnItemSelectListener(new ListPopup.OnItemSelectListener<NavigationMenu>() {
                @Override
                public void onItemSelect(int position, NavigationMenu data) {
                    BaseWebViewFragment fragment = getCurrentFragment();
                    if (fragment != null && !TextUtils.isEmpty(data.getCallBack())) {
                        fragment.executeJs("javascript:" + data.getCallBack());
                    }
                }
            });
        }
        navigationMenuPopup.setData(menus);
        setNavigationIcon(icon);
    }

    /**
     * Loaded at 24 dp into the toolbar. An empty icon leaves the navigation icon null, as
     * updateNavigationForTag already cleared it.
     */
    private void setNavigationIcon(String icon) {
        if (!TextUtils.isEmpty(icon)) {
            int iconSize = dpToPx(getApplicationContext(), 24);
            Glide.with(this).load(icon).override(iconSize, iconSize).dontAnimate().into(new ViewTarget<Toolbar, GlideDrawable>(toolbar) {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
                    toolbar.setNavigationIcon(resource);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    toolbar.setNavigationIcon(errorDrawable);
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        compositeDisposable.clear();
    }

    /**
     * Called once for the first page and once for each later tab, so it must return a new instance
     * each time.
     */
    public abstract BaseWebViewFragment newFragment();

    public abstract String getDefaultUrl();

    public abstract Class<? extends BaseWebViewFragment> getFragmentClass();

    public abstract Class<? extends BaseActivity> getActivityClass();

    /**
     * On connect, any pending reconnect is cancelled and serviceCallback is registered; a
     * registration error is shown as a toast. On disconnect the proxy is dropped and reconnectTask
     * is posted, which rebinds only if a service from servicePackage is running.
     */
    class RemoteServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            handler.removeCallbacks(reconnectTask);
            remoteService = RemoteCallService.RemoteCallServiceStub.asInterface(service);
            try {
                remoteService.registerCallback(serviceCallback);
            } catch (Exception e) {
                Toast.makeText(BaseActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                Log.e("BaseActivity", "", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            remoteService = null;
            handler.post(reconnectTask);
        }
    }
}
