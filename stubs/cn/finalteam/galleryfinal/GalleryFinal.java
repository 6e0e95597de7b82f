// Stand-in for the GalleryFinal library, written for this app: opens GalleryActivity (a plain
// picture grid, or the system camera). It does not edit, crop, rotate or preview.
package cn.finalteam.galleryfinal;

import android.content.Intent;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.List;

public class GalleryFinal {
    static CoreConfig coreConfig;
    // The pending request; an Intent cannot carry the callback.
    static FunctionConfig functionConfig;
    static OnHandlerResultCallback callback;
    static int requestCode;

    public static void init(CoreConfig config) {
        coreConfig = config;
    }

    public static void openGalleryMulti(int requestCode, FunctionConfig config, OnHandlerResultCallback callback) {
        open(requestCode, config, callback, false);
    }

    public static void openCamera(int requestCode, FunctionConfig config, OnHandlerResultCallback callback) {
        open(requestCode, config, callback, true);
    }

    private static void open(int code, FunctionConfig config, OnHandlerResultCallback cb, boolean camera) {
        requestCode = code;
        callback = cb;
        if (coreConfig == null) {
            deliver(null, "GalleryFinal 未初始化");
            return;
        }
        functionConfig = config != null ? config : new FunctionConfig.Builder().build();
        coreConfig.context.startActivity(new Intent(coreConfig.context, GalleryActivity.class)
                .putExtra(GalleryActivity.EXTRA_CAMERA, camera).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Gives the result (or, when null, the error) to the pending callback once. */
    static void deliver(List<PhotoInfo> result, String errorMsg) {
        OnHandlerResultCallback cb = callback;
        callback = null;
        if (cb != null && result != null) {
            cb.onHandlerSuccess(requestCode, result);
        } else if (cb != null) {
            cb.onHandlerFailure(requestCode, errorMsg);
        }
    }

    public interface OnHandlerResultCallback {
        void onHandlerSuccess(int requestCode, List<PhotoInfo> resultList);

        void onHandlerFailure(int requestCode, String errorMsg);
    }
}
