/*
 * Hosts the app's web page in a fragment and adds native update checking, third-party login and
 * sharing around it. onCreate starts an update check against a version URL with request code 23
 * and hands any returned subscription to addDisposable. The nested fragment turns an auth request
 * into an Observable that runs a ShareSDK login and emits a JS callback holding the user's
 * unionid, icon and name as JSON. It also turns a share request into a one-key share sheet,
 * filling only the fields the request provides.
 */
package com.valvozo.h5.activity;

import android.os.Bundle;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.valvozo.h5.bean.AuthRequest;
import com.valvozo.h5.bean.AuthResponse;
import com.valvozo.h5.bean.JSCallBack;
import com.valvozo.h5.bean.ShareRequest;
import com.valvozo.h5.utils.UpdateChecker;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;

public class MainActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // checkUpdate can return null, so the Disposable is registered only when one comes back.
        Disposable d = UpdateChecker.checkUpdate(this, "https://h5host.example/update/version.json", getUpdateRequestCode());
        if (d != null) addDisposable(d);
    }

    @Override
    public BaseWebViewFragment newFragment() {
        return new WebViewFragment();
    }

    /**
     * The value passed to checkUpdate in onCreate as the update request code.
     */
    public int getUpdateRequestCode() {
        return 23;
    }

    @Override
    public String getDefaultUrl() {
        return "http://h5host.example/app/index.html";
    }

    public static class WebViewFragment extends BaseWebViewFragment {

        @Override
        public Class<? extends BaseActivity> getMainClazz() {
            // Names MainActivity as the main class for this fragment, matching getActivityClass
            // below.
            return MainActivity.class;
        }

        @Override
        public Observable<JSCallBack> authorizeObservable(AuthRequest request) {

            // The body runs once per subscription, so each subscriber gets its own listener and
            // its own authorize() call. Results arrive later through the listener callbacks, which
            // capture the emitter.
            return Observable.create(new ObservableOnSubscribe<JSCallBack>() {
                @Override
                public void subscribe(ObservableEmitter<JSCallBack> e) throws Exception {
                    Platform platform = ShareSDK.getPlatform(request.getPlatform());
                    // If the platform's client check fails, the stream errors at once with a
                    // message for WeChat, QQ or any other platform.
                    if (platform.isClientValid()) {
                        platform.SSOSetting(false);
                        platform.setPlatformActionListener(new PlatformActionListener() {

                            @Override
                            public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
                                // authorize or user-info action completed
                                if (action == 1 || action == 8)
                                {
                                    // Actions other than 1 and 8 are ignored. Success only calls
                                    // onNext and never completes the stream.
                                    AuthResponse response = new AuthResponse();
                                    PlatformDb db = platform.getDb();
                                    response.setUnionid(db.get("unionid"));
                                    response.setIcon(db.getUserIcon());
                                    response.setName(db.getUserName());
                                    // Pairs the request's callback name with the response
                                    // serialized to a JSON string.
                                    e.onNext(new JSCallBack(request.getCallBack(), JSON.toJSONString(response)));
                                }
                            }

                            @Override
                            public void onError(Platform platform, int action, Throwable throwable) {
                                // The SDK's throwable is replaced by a fixed message, so
                                // subscribers never see the original cause.
                                e.onError(new RuntimeException("授权失败!!!"));
                            }

                            @Override
                            public void onCancel(Platform platform, int action) {
                                // A cancelled login completes the stream without emitting any
                                // value.
                                e.onComplete();
                            }
                        });
                        // Clears an already valid authorization first, so authorize() starts a new
                        // login instead of reusing the stored one.
                        if (platform.isAuthValid()) platform.removeAccount(true);
                        platform.authorize();
                    } else if (Wechat.NAME.equals(platform.getName())) {
                        e.onError(new RuntimeException("还没有安装微信客户端"));
                    } else if (QQ.NAME.equals(platform.getName())) {
                        e.onError(new RuntimeException("还没有安装QQ客户端"));
                    } else {
                        e.onError(new RuntimeException("还没有安装客户端"));
                    }

                }
            });

        }

        @Override
        public void showShare(ShareRequest request) {
            // A null request does nothing.
            if (request != null) {
                OnekeyShare oks = new OnekeyShare();
                // 关闭sso授权
                oks.disableSSOWhenAuthorize();
                // Each field is set only when it is non-empty, so missing values are left at the
                // share sheet's defaults.
                if (!TextUtils.isEmpty(request.getTitle()))
                    oks.setTitle(request.getTitle());
                if (!TextUtils.isEmpty(request.getTitleUrl()))
                    oks.setTitleUrl(request.getTitleUrl()); // 标题的超链接
                if (!TextUtils.isEmpty(request.getContent()))
                    oks.setText(request.getContent());
                if (!TextUtils.isEmpty(request.getIcon()))
                    oks.setImageUrl(request.getIcon());
                if (!TextUtils.isEmpty(request.getUrl()))
                    oks.setUrl(request.getUrl());
                if (!TextUtils.isEmpty(request.getComment()))
                    oks.setComment(request.getComment());
                oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
                    @Override
                    public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                        String name = platform.getName();
                        if (QQ.NAME.equalsIgnoreCase(name) || QZone.NAME.equalsIgnoreCase(name)) {
                            if (!TextUtils.isEmpty(paramsToShare.getTitle()) && !TextUtils.isEmpty(paramsToShare.getImageUrl()))
                                paramsToShare.setTitleUrl(paramsToShare.getImageUrl());
                        }
                    }
                });
                // Opens the sheet with the fragment's current context.
                oks.show(getContext());
            }
        }

    }

    @Override
    public Class<? extends BaseWebViewFragment> getFragmentClass() {
        // Refers to the same class that newFragment instantiates.
        return WebViewFragment.class;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public Class<? extends BaseActivity> getActivityClass() {
        return MainActivity.class;
    }

}
