/*
 * Exposes native Android features to page JavaScript through WebView @JavascriptInterface methods.
 * Each method parses its JSON string argument with fastjson and hands the result to a
 * FragmentCallback host or to the owning BaseActivity. These methods are invoked on a WebView
 * background thread, so most of them parse there and then post their UI work with runOnUiThread;
 * value-returning methods such as getUrl, get and readFile answer synchronously. Results go back
 * to the page as JSCallBack objects, which the host executes or BaseActivity queues. Picked photo
 * paths go into a shared static set that readFile checks before encoding an image. Subclasses
 * supply the page activity class, authorization and sharing.
 */
package com.valvozo.h5.jsbridge;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valvozo.h5.activity.BaseActivity;
import com.valvozo.h5.bean.AuthRequest;
import com.valvozo.h5.bean.FooterItem;
import com.valvozo.h5.bean.GideMenu;
import com.valvozo.h5.bean.Indicator;
import com.valvozo.h5.bean.JSCallBack;
import com.valvozo.h5.bean.NavigationMenu;
import com.valvozo.h5.bean.SelectPicBean;
import com.valvozo.h5.bean.SelectorData;
import com.valvozo.h5.bean.ShareRequest;
import com.valvozo.h5.bean.TopRight;
import com.valvozo.h5.bean.ViewPicBean;
import com.valvozo.h5.d.MessageDialog;
import com.valvozo.h5.utils.BitmapUtils;
import com.valvozo.h5.utils.PhotoPicker;
import com.valvozo.h5.utils.PreferenceUtils;
import com.valvozo.h5.utils.ToastUtils;
import com.valvozo.h5.widget.LoadingDialog;
import com.valvozo.web.R;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Abstract bridge registered on a WebView. Almost every public method wraps its work in try/catch
 * and reports failures as a toast instead of throwing back into JavaScript. That outer catch only
 * covers work done on the bridge thread, such as parsing and posting; an exception inside a posted
 * Runnable is not caught by it unless the Runnable has its own try, as in setNavigator and
 * selectPic.
 */
@SuppressWarnings("unchecked")
public abstract class JsBridge {
    /**
     * Static and synchronized, so every bridge instance and thread shares the same record.
     * selectPic adds each accepted photo path here, and readFile returns image data only for paths
     * found in this set.
     */
    public static final Set<String> selectedPicPaths = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Owning screen, used for toasts, dialogs, starting activities, global variables, service
     * calls and runOnUiThread.
     */
    private BaseActivity activity;
    /**
     * Created lazily by showLoading on the UI thread and reused by later calls. hideLoading and
     * close dismiss it.
     */
    private LoadingDialog loadingDialog;
    /**
     * Receiver of most UI requests. Most call sites check it for null, so a bridge built with a
     * null host simply ignores those requests.
     */
    private FragmentCallback host;

    public JsBridge(BaseActivity activity, FragmentCallback host) {
        this.activity = activity;
        this.host = host;
    }

    /**
     * Returns the host's current URL synchronously on the bridge thread. If the host throws or is
     * null, the exception is shown as a toast and JavaScript receives null.
     */
    @JavascriptInterface
    public String getUrl() {
        String ret = null;
        try {
            Log.d("JavaScriptAppFunction", "getUrl:" + host.getUrl());
            ret = host.getUrl();
        } catch (Exception e) {
            ToastUtils.showToast(activity, e.getMessage());
        }
        return ret;
    }

    /**
     * Posts the title and subtitle to the host on the UI thread. The subtitle may be null, which
     * is what the one-argument overload passes.
     */
    @JavascriptInterface
    public void setTitle(final String title, final String subtitle) {
        try {
            Log.d("JavaScriptAppFunction", "setTitle:" + title + "," + subtitle);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (host != null) {
                        host.initPageTitle(title, subtitle);
                    }
                }
            });
        } catch (Exception e) {
            ToastUtils.showToast(activity, e.getMessage());
        }
    }

    /**
     * Single-argument form for pages that set no subtitle; it delegates with a null subtitle.
     */
    @JavascriptInterface
    public void setTitle(String title) {
        try {
            Log.d("JavaScriptAppFunction", "setTitle:" + title);
            setTitle(title, null);
        } catch (Exception e) {
            ToastUtils.showToast(activity, e.getMessage());
        }
    }

    @JavascriptInterface
    public void setTitleIcon(final String url) {
        try {
            Log.d("JavaScriptAppFunction", "setTitleIcon:" + url);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (host != null)
                        host.setTitleIcon(url);
                }
            });
        } catch (Exception e) {
            ToastUtils.showToast(activity, e.getMessage());
        }
    }

    /**
     * Asks the host, on the UI thread, to perform its drag-to-refresh action.
     */
    @JavascriptInterface
    public void dragRefresh() {
        try {
            Log.d("JavaScriptAppFunction", "dragRefresh");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (host != null)
                        host.dragRefresh();
                }
            });
        } catch (Exception e) {
            ToastUtils.showToast(activity, e.getMessage());
        }
    }

    /**
     * Expects a JSON array of FooterItem objects. It is parsed on the bridge thread, so malformed
     * JSON is caught by the outer catch before anything is posted.
     */
    @JavascriptInterface
    public void setFootMenu(String footMenu) {
        try {
            Log.d("JavaScriptAppFunction", "setFootMenu:" + footMenu);
            final List<FooterItem> list = JSON.parseArray(footMenu, FooterItem.class);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (host != null) {
                        host.setFootMenu(list);
                    }
                }
            });
        } catch (Exception e) {
            ToastUtils.showToast(activity, e.getMessage());
        }
    }

    /**
     * Alias kept for pages that call the singular name; it behaves exactly like setTopRights.
     */
    @JavascriptInterface
    public void setTopRight(String topRight) {
        setTopRights(topRight);
    }

    /**
     * Accepts either one JSON object or an array. A null, empty or "{}" argument clears the
     * buttons by passing an empty list to the host.
     */
    @JavascriptInterface
    public void setTopRights(String topRight) {
        try {
            Log.d("JavaScriptAppFunction", "setTopRights:" + topRight);
            if (!TextUtils.isEmpty(topRight) && !"{}".equals(topRight)) {
                // A single object is wrapped so parseArray can read it. For example,
                // {"text":"Save"} becomes [{"text":"Save"}], a one-element list.
                if (topRight.startsWith("{")) {
                    topRight = "[" + topRight + "]";
                }
                final List<TopRight> array = JSON.parseArray(topRight, TopRight.class);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (host != null)
                            host.setTopRight(array);
                    }
                });
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (host != null)
                            host.setTopRight(new ArrayList<TopRight>());
                    }
                });
            }
        } catch (Exception e) {
            ToastUtils.showToast(activity, e.getMessage());
        }
    }

    @JavascriptInterface
    public void hideTopRight() {
        try {
            Log.d("JavaScriptAppFunction", "hideTopRight");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (host != null)
                        host.hideTopRight();
                }
            });
        } catch (Exception e) {
            ToastUtils.showToast(activity, e.getMessage());
        }
    }

    /**
     * Opens a full-height page that shows a back control. The -1 height is passed through to the
     * new activity as its "height" extra.
     */
    @JavascriptInterface
    public void openNew(String json) {
        Log.d("JavaScriptAppFunction", "openNew:" + json);
        openModal(json, -1);
    }

    /**
     * Opens a page with the given height and with the back flag set to true; see the private
     * openModal for the accepted JSON forms.
     */
    @JavascriptInterface
    public void openModal(String json, int height)   {
        openModal(json, height, true);
    }

    /**
     * Unlike most methods, this one parses inside the Runnable, so it has its own inner try:
     * errors thrown on the UI thread would not reach the outer catch.
     */
    @JavascriptInterface
    public void setNavigator(final String json)   {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d("JavaScriptAppFunction", "setNavigator:" + json);
                        List<Indicator> indicators = null;
                        if (!TextUtils.isEmpty(json)) {
                            indicators = JSON.parseArray(json, Indicator.class);
                        }
                        // For each indicator with more than one item, exactly one item is marked
                        // selected. Indicators with zero or one item are left untouched.
                        if (indicators != null && indicators.size() > 0) {
                            for (int i = 0; i < indicators.size(); i++) {
                                List<GideMenu> items = indicators.get(i).getItems();
                                if (items != null && items.size() > 1) {
                                    // The selection defaults to the first item. The loop has no
                                    // break, so if several items share the default value, the last
                                    // match wins. Example: values [a, b, c] with defaultItem "b"
                                    // select index 1, while defaultItem "z" leaves index 0
                                    // selected.
                                    int index = 0;
                                    if (indicators.get(i).getDefaultItem() != null && !indicators.get(i).getDefaultItem().equals("")) {
                                        for (int j = 0; j < items.size(); j++) {
                                            if (indicators.get(i).getDefaultItem().equals(items.get(j).getValue())) {
                                                index = j;
                                            }
                                        }
                                    }
                                    items.get(index).setSelected(true);
                                }
                            }
                        }
                        // The host is called even when indicators is null, which happens for an
                        // empty argument.
                        if (host != null) {
                            host.setNavigator(indicators);
                        }
                    } catch (Exception e) {
                        ToastUtils.showToast(activity, e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            ToastUtils.showToast(activity, e.getMessage());
        }
    }

    /**
     * Synchronous lookup answered on the bridge thread. It returns null when the host is missing
     * or throws.
     */
    @JavascriptInterface
    public String getNavValue(int index) {
        try {
            Log.d("JavaScriptAppFunction", "getNavValue:" + index);
            if (host != null) {
                return host.getNavValue(index);
            }
        } catch (Exception e) {
            ToastUtils.showToast(activity, e.getMessage());
        }
        return null;
    }

    /**
     * Parses a JSCallBack and lets the host deliver it to the parent page on the UI thread.
     */
    @JavascriptInterface
    public void callParent(String json) {
        try {
            Log.d("JavaScriptAppFunction", "callParent");
            final JSCallBack callBack = JSON.parseObject(json, JSCallBack.class);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (host != null)
                        host.callParent(callBack);
                }
            });
        } catch (Exception e) {
            ToastUtils.showToast(activity, e.getMessage());
        }

    }

    @JavascriptInterface
    public void refreshParent() {
        try {
            Log.d("JavaScriptAppFunction", "refreshParent");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (host != null)
                        host.refreshParent();
                }
            });
        } catch (Exception e) {
            ToastUtils.showToast(activity, e.getMessage());
        }

    }

    /**
     * Dismisses a visible loading dialog before finishing, so the dialog is not left attached to
     * the finishing activity. A failure in the dismiss is toasted separately so that finish()
     * still runs.
     */
    @JavascriptInterface
    public void close() {
        try {
            Log.d("JavaScriptAppFunction", "close");
            try {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception ex) {
                ToastUtils.showToast(activity, ex.getMessage());
            }
            activity.finish();
        } catch (Exception e) {
            ToastUtils.showToast(activity, e.getMessage());
        }
    }

    /**
     * Finishes the activity that opened this one, if BaseActivity recorded it. The current page
     * stays open.
     */
    @JavascriptInterface
    public void closeParent() {
        try {
            Log.d("JavaScriptAppFunction", "closeParent");
            if (activity.getPreviousActivity() != null) {
                activity.getPreviousActivity().finish();
            }
        } catch (Exception e) {
            ToastUtils.showToast(activity, e.getMessage());
        }
    }

    /**
     * Shows a message dialog with its cancel button hidden, so the only action is to acknowledge.
     * The message and button changes are made after show().
     */
    @JavascriptInterface
    public void alert(String info) {
        try {
            Log.d("JavaScriptAppFunction", "alert:" + info);
            MessageDialog messageDialog = new MessageDialog(activity);
            messageDialog.show();
            messageDialog.hideCancelButton();
            messageDialog.setMessage(info);
        } catch (Exception e) {
            ToastUtils.showToast(activity, e.getMessage());
        }
    }

    /**
     * Expects an object with message, callback and params. The callback and params are turned into
     * strings with "" +, so a missing key becomes the text "null". The callback runs on the UI
     * thread only when the user confirms; cancelling does nothing.
     */
    @JavascriptInterface
    public void confirm(String json) {
        try {
            Log.d("JavaScriptAppFunction", "confirm:" + json);
            JSONObject jsonObject = JSON.parseObject(json);
            final JSCallBack callBack = new JSCallBack();
            callBack.setCallback("" + jsonObject.get("callback"));
            callBack.setParams("" + jsonObject.get("params"));
            MessageDialog messageDialog = new MessageDialog(activity, new MessageDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (host != null)
                                host.executeJS(callBack);
                        }
                    });
                }
            });
            messageDialog.show();
            // A message that is not a JSON string fails this cast. The dialog is already showing
            // at that point, and the exception is reported by the catch.
            messageDialog.setMessage((String) jsonObject.get("message"));
        } catch (Exception e) {
            ToastUtils.showToast(activity, e.getMessage());
        }
    }

    /**
     * The timeout is a string of milliseconds. The callback, if given, is executed by the host
     * when the timeout fires, after a timeout toast is shown.
     */
    @JavascriptInterface
    public void showLoading(final String timeout, final String callback) {
        try {
            Log.d("JavaScriptAppFunction", "showLoading:" + timeout + "," + callback);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(activity);
                    }
                    // Default of 60000 ms (one minute). It is kept when timeout is null, blank,
                    // non-numeric or too large for an int, because parseInt throws in those cases
                    // and the exception is ignored.
                    int milliseconds = 60000;
                    try {
                        milliseconds = Integer.parseInt(timeout);
                    } catch (Exception ex) {
                    }
                    // Each call replaces the listener, so only the most recent timeout and
                    // callback apply to the reused dialog.
                    loadingDialog.setTimeout(milliseconds, new LoadingDialog.OnLoadingTimeoutListener() {
                        @Override
                        public void onTimeout(ProgressDialog dialog) {
                            ToastUtils.showToast(activity, "操作超时");
                            if (callback != null && !TextUtils.isEmpty(callback)) {
                                JSCallBack c = new JSCallBack();
                                c.setCallback(callback);
                                host.executeJS(c);
                            }
                        }
                    });
                    loadingDialog.show();
                    if (loadingDialog.getWindow() != null) {
                        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                    // The transparent background, custom layout, indeterminate mode and
                    // non-cancelable flags are all applied after show() on every call. The user
                    // can therefore not dismiss the dialog; only hideLoading, close or the timeout
                    // path ends it.
                    loadingDialog.setContentView(R.layout.progress_dialog);
                    loadingDialog.setIndeterminate(true);
                    loadingDialog.setCancelable(false);
                    loadingDialog.setCanceledOnTouchOutside(false);
                }
            });
        } catch (Exception e) {
            ToastUtils.showToast(activity, e.getMessage());
        }
    }

    /**
     * Dismisses the dialog on the UI thread if one was ever created. It is a no-op before the
     * first showLoading.
     */
    @JavascriptInterface
    public void hideLoading() {
        try {
            Log.d("JavaScriptAppFunction", "hideLoading");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            ToastUtils.showToast(activity, e.getMessage());
        }
    }

    /**
     * Shows the text as a toast on the UI thread; it has no callback.
     */
    @JavascriptInterface
    public void prompt(final String info) {
        Log.d("JavaScriptAppFunction", "prompt:" + info);
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(activity, info);
                }
            });
        } catch (Exception e) {
            ToastUtils.showToast(activity, e.getMessage());
        }
    }

    /**
     * Alias for selectPic.
     */
    @JavascriptInterface
    public void selectImage(String json) {
        selectPic(json);
    }

    /**
     * The argument is a JSCallBack whose params field is itself a JSON SelectPicBean. When browse
     * is false, the camera is used. Otherwise the photo sheet opens with length as the maximum
     * count. Everything runs inside the Runnable with its own catch.
     */
    @JavascriptInterface
    public void selectPic(final String json) {
        try {
            Log.d("JavaScriptAppFunction", "selectPic:" + json);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The pick callback may run once per selection. Each picked photo gets its
                        // own JSCallBack, reparsed from json, whose params are replaced with the
                        // quoted local path. The callback is queued on BaseActivity under this
                        // page id instead of being executed directly.
                        PhotoPicker photoPicker = new PhotoPicker(activity, new PhotoPicker.PhotoPickCallback() {
                            @Override
                            public void onPhotosSelected(List<PhotoInfo> photoList) {
                                if (photoList != null && photoList.size() > 0) {
                                    if (host != null) {
                                        for (int i = 0; i < photoList.size(); i++) {
                                            JSCallBack jsCallBack = JSON.parseObject(json, JSCallBack.class);
                                            SelectPicBean selectPicBean = JSON.parseObject(jsCallBack.getParams(), SelectPicBean.class);
                                            jsCallBack.setParams("'" + "http://androidlocalimg" + photoList.get(i).getPhotoPath() + "'");
                                            // Photos that fail the size check are neither recorded
                                            // nor reported back, so readFile will refuse them.
                                            if (checkSelectPic(selectPicBean, photoList.get(i).getPhotoPath())) {
                                                selectedPicPaths.add(photoList.get(i).getPhotoPath());
                                                BaseActivity
                                                        .addJsCallback(activity.getPageId(), jsCallBack);
                                            }
                                        }
                                    }
                                }
                            }
                        });
                        // requestPermissions returns before the user answers. On a first call
                        // without the permission, the check below therefore still sees it as
                        // denied and shows a toast instead of opening the camera.
                        if (ContextCompat.checkSelfPermission(activity,
                                Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.CAMERA},
                                    1);
                        }
                        JSCallBack jsCallBack = JSON.parseObject(json, JSCallBack.class);
                        SelectPicBean selectPicBean = JSON.parseObject(jsCallBack.getParams(), SelectPicBean.class);
                        // Only an explicit browse=false takes the camera path. A null bean or a
                        // null browse falls through to the gallery branch, where a null bean is
                        // rejected as an illegal parameter.
                        if (selectPicBean != null && selectPicBean.getBrowse() != null && !selectPicBean.getBrowse()) {
                            if (ContextCompat.checkSelfPermission(activity,
                                    Manifest.permission.CAMERA)
                                    != PackageManager.PERMISSION_GRANTED) {
                                Toast.makeText(activity, "拍照权限未授权", Toast.LENGTH_SHORT).show();
                            } else {
                                photoPicker.takePhoto();
                            }
                        } else {
                            if (selectPicBean == null || selectPicBean.getLength() == null || TextUtils.isEmpty(selectPicBean.getLength())) {
                                ToastUtils.showToast(activity, "非法参数");
                            } else {
                                // The pattern also matches an empty string, but empty lengths were
                                // already rejected above. A digit string beyond int range, such as
                                // "99999999999", passes the pattern, then parseInt throws, and the
                                // inner catch toasts the message.
                                Pattern pattern = Pattern.compile("[0-9]*");
                                if (!pattern.matcher(selectPicBean.getLength()).matches()) {
                                    ToastUtils.showToast(activity, "非法参数");
                                } else {
                                    photoPicker.openPhotoSheet(activity.getSupportFragmentManager(), Integer.parseInt(selectPicBean.getLength()));
                                }
                            }
                        }
                    } catch (Exception e) {
                        ToastUtils.showToast(activity, e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            ToastUtils.showToast(activity, e.getMessage());
        }
    }

    /**
     * Hands the parsed callback to the host's date picker on the UI thread. The same pattern is
     * used by selectWeek, selectYearMonth, selectTime and selectCalendar.
     */
    @JavascriptInterface
    public void selectDate(final String json) {
        try {
            Log.d("JavaScriptAppFunction", "selectDate:" + json);
            final JSCallBack callBack = JSON.parseObject(json, JSCallBack.class);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (host != null)
                        host.selectDate(callBack);
                }
            });
        } catch (Exception e) {
            ToastUtils.showToast(activity, e.getMessage());
        }
    }

    /**
     * Parses a SelectorData description on the bridge thread and lets the host show it.
     */
    @JavascriptInterface
    public void selector(String json) {
        Log.d("JavaScriptAppFunction", "selector:" + json);
        try {
            final SelectorData selectorData = JSON.parseObject(json, SelectorData.class);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (host != null)
                        host.selector(selectorData);
                }
            });
        } catch (Exception e) {
            ToastUtils.showToast(activity, e.getMessage());
        }
    }

    @JavascriptInterface
    public void selectWeek(final String json) {
        try {
            Log.d("JavaScriptAppFunction", "selectWeek:" + json);
            final JSCallBack callBack = JSON.parseObject(json, JSCallBack.class);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (host != null)
                        host.selectWeek(callBack);
                }
            });
        } catch (Exception e) {
            ToastUtils.showToast(activity, e.getMessage());
        }
    }

    @JavascriptInterface
    public void selectYearMonth(final String json) {
        try {
            Log.d("JavaScriptAppFunction", "selectWeek:" + json);
            final JSCallBack callBack = JSON.parseObject(json, JSCallBack.class);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (host != null) {
                        host.selectYearMonth(callBack);
                    }
                }
            });
        } catch (Exception e) {
            ToastUtils.showToast(activity, e.getMessage());
        }
    }

    @JavascriptInterface
    public void selectTime(final String json) {
        try {
            Log.d("JavaScriptAppFunction", "selectTime:" + json);
            final JSCallBack callBack = JSON.parseObject(json, JSCallBack.class);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (host != null)
                        host.selectTime(callBack);
                }
            });
        } catch (Exception e) {
            ToastUtils.showToast(activity, e.getMessage());
        }
    }

    /**
     * Fire-and-forget overload. It runs the service call on the UI thread with empty params and
     * callback, and discards any return value.
     */
    @JavascriptInterface
    public void callHostPlugin(final String json) {
        try {
            Log.d("JavaScriptAppFunction", "callHostPlugin:" + json);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.callService(json, "", "");
                }
            });
        } catch (Exception ex) {
            ToastUtils.showToast(activity, ex.getMessage());
        }

    }

    /**
     * Synchronous overload that calls the service on the bridge thread and returns its result to
     * JavaScript. It returns null if the call throws.
     */
    @JavascriptInterface
    public String callHostPlugin(String json, final String params, final String callBack) {
        String result = null;
        try {
            Log.d("JavaScriptAppFunction", "callHostPlugin:" + json + "," + params + "," + callBack);
            result = activity.callService(json, params, callBack);
        } catch (Exception ex) {
            ToastUtils.showToast(activity, ex.getMessage());
        }
        return result;
    }

    /**
     * Passes the raw JSON string unparsed to the host, which builds the action list itself.
     */
    @JavascriptInterface
    public void actions(final String json) {
        try {
            Log.d("JavaScriptAppFunction", "bottomPopup:" + json);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (host != null)
                        host.actions(json);
                }
            });
        } catch (Exception e) {
            ToastUtils.showToast(activity, e.getMessage());
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; it does not place the call. The
     * resolveActivity check skips startActivity when no app can handle the intent, which would
     * otherwise throw.
     */
    @JavascriptInterface
    public void dial(final String phoneNum) {
        try {
            Log.d("JavaScriptAppFunction", "dial:" + phoneNum);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phoneNum));
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivity(intent);
                    }
                }
            });
        } catch (Exception e) {
            ToastUtils.showToast(activity, e.getMessage());
        }
    }

    /**
     * Parses a ViewPicBean and lets the host open the picture viewer.
     */
    @JavascriptInterface
    public void viewPic(String json) {
        try {
            Log.d("JavaScriptAppFunction", "viewPic:" + json);
            final ViewPicBean viewPicBean = JSON.parseObject(json, ViewPicBean.class);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (host != null)
                        host.viewPic(viewPicBean);
                }
            });
        } catch (Exception e) {
            ToastUtils.showToast(activity, e.getMessage());
        }
    }

    @JavascriptInterface
    public void selectCalendar(String json) {
        try {
            Log.d("JavaScriptAppFunction", "selectCalendar:" + json);
            final JSCallBack callBack = JSON.parseObject(json, JSCallBack.class);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (host != null)
                        host.selectCalendar(callBack);
                }
            });
        } catch (Exception e) {
            ToastUtils.showToast(activity, e.getMessage());
        }
    }

    /**
     * Forwards the URL unchanged to the host, which displays it as a 2D code.
     */
    @JavascriptInterface
    public void show2dCode(final String url) {
        try {
            Log.d("JavaScriptAppFunction", "show2dCode:" + url);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (host != null)
                        host.show2dCode(url);
                }
            });
        } catch (Exception e) {
            ToastUtils.showToast(activity, e.getMessage());
        }
    }

    /**
     * Stores a key/value pair in the activity's global variables; get and remove operate on the
     * same store.
     */
    @JavascriptInterface
    public void put(final String key, final String value) {
        try {
            activity.putGlobalVariable(key, value);
        } catch (Exception e) {
            ToastUtils.showToast(activity, e.getMessage());
        }
    }

    @JavascriptInterface
    public void remove(final String key) {
        try {
            activity.removeGlobalVariable(key);
        } catch (Exception e) {
            ToastUtils.showToast(activity, e.getMessage());
        }
    }

    /**
     * Synchronous read from the activity's global variables. It returns null if the lookup throws.
     */
    @JavascriptInterface
    public String get(final String key) {
        String result = null;
        try {
            result = activity.getGlobalVariable(key);
        } catch (Exception e) {
            ToastUtils.showToast(activity, e.getMessage());
        }
        return result;
    }

    /**
     * Runs directly on the bridge thread, without runOnUiThread.
     */
    @JavascriptInterface
    public void debug() {
        try {
            if (host != null) {
                host.debug();
            }
        } catch (Exception e) {
            ToastUtils.showToast(activity, e.getMessage());
        }
    }

    /**
     * Passes the flag straight to the activity, which decides whether the page's touch events are
     * intercepted.
     */
    @JavascriptInterface
    public void interceptTouchEvent(boolean intercept) {
        try {
            Log.d("JavaScriptAppFunction", "interceptTouchEvent:" + intercept);
            activity.setInterceptStatus(intercept);
        } catch (Exception ex) {
            ToastUtils.showToast(activity, ex.getMessage());
        }
    }

    /**
     * Returns a quoted data URI for a photo picked through selectPic, or an empty string if the
     * path lacks the prefix, was never recorded, no longer exists, or encoding fails.
     */
    @JavascriptInterface
    public String readFile(String filePath) {
        String result = "";
        try {
            Log.d("JavaScriptAppFunction", "readFile:" + filePath);
            if (filePath != null && filePath.startsWith("http://androidlocalimg")) {
                filePath = filePath.replace("http://androidlocalimg", "");
                if (!selectedPicPaths.contains(filePath) || !new File(filePath).exists()) {
                    Log.d("JavaScriptAppFunction", "readFile:不存在" + filePath);
                } else {
                    // The image is compressed from the file, with 100 * 1024 passed as the
                    // compression argument, and then rotated by the orientation angle read from
                    // the file. The later replace calls find no prefix to remove, because it was
                    // already stripped.
                    Bitmap bitmap = BitmapUtils.rotateBitmap(BitmapUtils
                                    .compressBitmap(filePath.replace("http://androidlocalimg", ""),
                                            100 * 1024),
                            BitmapUtils.readPictureDegree(filePath.replace("http://androidlocalimg", "")));
                    // Decoding bounds only reads the header, which gives the MIME type without
                    // allocating pixels. The type describes the original file, while the base64
                    // payload comes from the re-encoded bitmap.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, options);
                    result = "'data:" + options.outMimeType + ";base64," + BitmapUtils.bitmapToBase64(bitmap) + "'";
                    Log.d("JavaScriptAppFunction", "readFile:" + result);
                }
            } else {
                Log.d("JavaScriptAppFunction", "readFile:不是以http://androidlocalimg开头");
            }
        } catch (Exception e) {
            ToastUtils.showToast(activity, e.getMessage());
        }
        return result;
    }

    /**
     * Posts the badge update for the footer item at the given index. The host is not null-checked
     * here.
     */
    @JavascriptInterface
    public void setBottomBadge(final int index, final String info) {
        try {
            Log.d("JavaScriptAppFunction", "setBottomBadge:" + index + "," + info);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    host.setBottomBadge(index, info);
                }
            });
        } catch (Exception e) {
            ToastUtils.showToast(activity, e.getMessage());
        }
    }

    /**
     * Called directly on the bridge thread. The two flags are passed unchanged to the host.
     */
    @JavascriptInterface
    public void vibrateDing(boolean vibrate, boolean ding) {
        if (host != null) {
            host.vibrateDing(vibrate, ding);
        }
    }

    /**
     * Asks the service through callService. The result is converted to a string, so a null reply
     * becomes "null" and yields false; only the exact text "true" yields true.
     */
    @JavascriptInterface
    public boolean isApplicationVisible() {
        boolean result = false;
        try {
            Log.d("JavaScriptAppFunction", "isApplicationVisible");
            String r = "" + activity.callService("isApplicationVisible", "isApplicationVisible", "");
            result = r.equals("true");
        } catch (Exception e) {
            ToastUtils.showToast(activity, e.getMessage());
        }
        return result;
    }

    /**
     * Without subscribeOn, parsing runs on the calling bridge thread, and only the host call is
     * moved to the main thread. A null menu is replaced by an empty string before parsing. Parse
     * or host errors reach the error consumer and appear as a toast.
     */
    @JavascriptInterface
    public void setNavMenu(final String itemValue, String navmenu) {
        Observable.just(navmenu == null ? "" : navmenu)
                .map(new Function<String, List<NavigationMenu>>() {
                    @Override
                    public List<NavigationMenu> apply(String navmenu) throws Exception {
                        return JSON.parseArray(navmenu, NavigationMenu.class);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<NavigationMenu>>() {
                    @Override
                    public void accept(List<NavigationMenu> navigationMenus) throws Exception {
                        host.setNavigationMenu(itemValue, navigationMenus);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.showToast(activity, throwable.getMessage());
                    }
                });
    }

    /**
     * Saves the token in application-wide preferences under the "token_" key. Nothing happens when
     * the activity is null.
     */
    @JavascriptInterface
    public void setToken(String token) {
        if (activity != null) {
            PreferenceUtils.putPreference(activity.getApplicationContext(), "token_", token);
        }
    }

    /**
     * Same as openNew, except that the caller chooses whether the new page shows a back control.
     */
    @JavascriptInterface
    public void openNewWithFlag(String json, boolean flag) {
        Log.d("JavaScriptAppFunction", "openNew:" + json);
        openModal(json, -1, flag);
    }

    /**
     * Accepts either a JSON object with url, optional params and backUrl, or a bare URL string.
     * Both forms start getMainClazz() with the parent page id, token and service settings copied
     * from the current activity.
     */
    private void openModal(String json, int height, boolean flag) {
        try {
            Log.d("JavaScriptAppFunction", "openModal:" + json + "," + height);
            Intent intent = new Intent(activity, getMainClazz());
            // The test only looks at the first and last characters; any string shaped like an
            // object is parsed as JSON, and a parse failure ends in the catch toast.
            if (json.startsWith("{") && json.endsWith("}")) {
                JSONObject jsonObject = JSON.parseObject(json);
                // Turned into a string with "" +, so an object without a url key opens the text
                // "null".
                intent.putExtra("url", "" + jsonObject.get("url"));
                intent.putExtra("parentId", activity.getPageId());
                intent.putExtra("token", activity.getToken());
                intent.putExtra("service_action", activity.getServiceAction());
                intent.putExtra("service_package", activity.getServicePackage());
                intent.putExtra("hasBack", flag);
                // Only an object-valued params is copied. Each value is converted to a string, so
                // nested objects become their JSON text, and the map is passed as a Serializable
                // HashMap.
                if (jsonObject.get("params") != null && jsonObject.get("params") instanceof JSONObject) {
                    JSONObject params = (JSONObject) jsonObject.get("params");
                    Iterator<String> iterator = params.keySet().iterator();
                    Map<String, String> map = new HashMap<String, String>();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        map.put(key, "" + params.get(key));
                    }
                    intent.putExtra("params", (Serializable) map);
                }
                intent.putExtra("height", height);

                intent.putExtra("backUrl", jsonObject.getString("backUrl"));
                activity.startActivity(intent);
            } else {
                // A quoted URL such as "page.html" is stored as page.html. Every double quote is
                // removed, not only the outer pair.
                intent.putExtra("url", json.replace("\"", ""));
                intent.putExtra("parentId", activity.getPageId());
                intent.putExtra("token", activity.getToken());
                intent.putExtra("service_action", activity.getServiceAction());
                intent.putExtra("service_package", activity.getServicePackage());
                intent.putExtra("height", height);
                intent.putExtra("hasBack", flag);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            ToastUtils.showToast(activity, e.getMessage());
        }
    }

    /**
     * Returns false, after showing a dialog, only when validation is enabled and the image's
     * readable size differs from the required width and height. Example: a required 750x400
     * rejects an 800x400 image.
     */
    private boolean checkSelectPic(SelectPicBean selectPicBean, String path) {
        if (selectPicBean.isVidateSize() && activity != null) {
            int[] wh = BitmapUtils.getImageSize(path);
            // When either dimension cannot be read as a positive number, the check is skipped and
            // the image is accepted.
            if (wh[0] > 0 && wh[1] > 0) {
                if (wh[0] != selectPicBean.getWidth() || wh[1] != selectPicBean.getHeight()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppThemeDialog);
                    String msg = selectPicBean.getMsg();
                    // A custom message wins; otherwise a default text states the required size,
                    // built from the width and height.
                    builder.setMessage(TextUtils.isEmpty(msg) ? "抱歉只能上传大小为" + selectPicBean.getWidth() + "x" + selectPicBean.getHeight() +
                            "的图片" : msg);
                    builder.setPositiveButton("确定", null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Empty input is ignored. The request is parsed and handed to the subclass's
     * authorizeObservable. Each emitted JSCallBack is executed on the main thread, and errors
     * without a message are silently dropped.
     */
    @JavascriptInterface
    public void auth(String json) {
        if (!TextUtils.isEmpty(json)) {
            Observable.just(json)
                    .flatMap(new Function<String, ObservableSource<JSCallBack>>() {
                        @Override
                        public ObservableSource<JSCallBack> apply(String json) throws Exception {
                            AuthRequest authRequest = JSON.parseObject(json, AuthRequest.class);
                            return authorizeObservable(authRequest);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JSCallBack>() {
                        @Override
                        public void accept(JSCallBack jsCallBack) throws Exception {
                            if (jsCallBack != null && host != null) {
                                host.executeJS(jsCallBack);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            if (!TextUtils.isEmpty(throwable.getMessage())) {
                                ToastUtils.showToast(activity, throwable.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * 处理授权请求，结果以 JS 回调的形式返回
     */
    public abstract Observable<JSCallBack> authorizeObservable(AuthRequest request);

    /**
     * Empty input is ignored. Otherwise the request is parsed on the bridge thread, and showShare
     * runs on the main thread. Errors are only printed to the log.
     */
    @JavascriptInterface
    public void share(String json) {
        if (!TextUtils.isEmpty(json)) {
            Observable.just(json)
                    .map(new Function<String, ShareRequest>() {
                        @Override
                        public ShareRequest apply(String json) throws Exception {
                            return JSON.parseObject(json, ShareRequest.class);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ShareRequest>() {
                        @Override
                        public void accept(ShareRequest shareRequest) throws Exception {
                            showShare(shareRequest);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    /**
     * Called on the main thread with the parsed request, which may be null if the JSON held no
     * object.
     */
    public abstract void showShare(ShareRequest request);

    /**
     * Activity class launched by openModal for every new page.
     */
    public abstract Class<? extends BaseActivity> getMainClazz();
}
