/*
 * Checks a URL for a newer app version. On an IO thread, fetchVersion downloads JSON with OkHttp
 * and parses it into Response<Version>. The filter keeps only a version above the current one, and
 * a dialog then offers a browser download on the main thread. Once a fetched version reaches the
 * filter, isChecking is true, and from then on checkUpdate returns null instead of a Disposable.
 */
package com.valvozo.h5.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.valvozo.h5.bean.Response;
import com.valvozo.h5.bean.Version;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class UpdateChecker {
    private static volatile boolean isChecking = false;

    /**
     * 显示调转浏览器INTENT
     * <p>
     * 参数1 要跳转的链接
     */
    private static void openBrowser(Context activity, String url) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        Uri uri = Uri.parse(url);
        intent.setData(uri);

        // Wraps the view intent in a chooser titled 请选择浏览器.
        activity.startActivity(Intent.createChooser(intent, "请选择浏览器"));
    }

    private static Observable<Version> fetchVersion(final String url) {
        // A null or empty url becomes an error stream, which the error consumer in checkUpdate
        // prints.
        return TextUtils.isEmpty(url)
                ? Observable.<Version>error(new NullPointerException("url is null !"))
                : Observable.just(url)
                .map(new Function<String, Version>() {
                    @Override
                    public Version apply(String requestUrl) throws Exception {
                        OkHttpClient client = new OkHttpClient();
                        Request request = new Request.Builder()
                                .url(requestUrl)
                                .build();
                        // A blocking call; it runs on the IO scheduler because subscribeOn in
                        // checkUpdate covers this map.
                        Response<Version> result = JSON.parseObject(client.newCall(request).execute().body().string(), new TypeReference<Response<Version>>() {
                        }.getType());
                        // A null obj ends the stream with an error, which the error consumer
                        // prints.
                        return result.getObj();
                    }
                });
    }

    //校验版本更新
    public static Disposable checkUpdate(final Activity activity, String url, final int currentVersion) {
        return isChecking ? null :
                fetchVersion(url)
                        .filter(new Predicate<Version>() {
                            @Override
                            public boolean test(Version version) throws Exception {
                                isChecking = true;
                                // Only a strictly newer remote version is kept, e.g. current 12
                                // and remote 12 gives no dialog.
                                return currentVersion < version.getVersion();
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Version>() {
                            @Override
                            public void accept(Version version) throws Exception {
                                if (version != null) {
                                    showUpdateDialog(activity, version);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                            }
                        });
    }

    private static void showUpdateDialog(final Activity activity, final Version version) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("发现新版本");
        // A missing description becomes an empty message.
        builder.setMessage(TextUtils.isEmpty(version.getVersionInfo()) ? "" : version.getVersionInfo());
        // A null listener just dismisses the dialog.
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openBrowser(activity, version.getUrl());
            }
        });
        builder.create().show();
    }
}
