/*
 * Lets the user add photos from the gallery or the camera, opened through an action sheet or, for
 * the camera, directly. Every open shares one result callback. It appends each accepted batch to
 * photos, hands that batch to the listener, and lets through only the first non-null result per
 * open. The photos gathered so far are passed as the preselected list whenever a picker opens.
 */
package com.valvozo.h5.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.baoyz.actionsheet.ActionSheet;

import java.util.ArrayList;
import java.util.List;

public class PhotoPicker {
    private List<PhotoInfo> photos = new ArrayList<>();
    /**
     * Set by the first non-null result and reset when the sheet or the camera opens again. Until
     * then, every later result is ignored.
     */
    private Boolean resultReceived = false;
    private Context context;
    private PhotoPickCallback listener;
    private GalleryFinal.OnHandlerResultCallback callback = new GalleryFinal.OnHandlerResultCallback() {
        @Override
        public void onHandlerSuccess(int requestCode, List<PhotoInfo> photoList) {
            if (photoList != null && !resultReceived) {
                photos.addAll(photoList);
                if (listener != null) {
                    // The listener gets only the new batch; the running total stays in photos.
                    listener.onPhotosSelected(photoList);
                }
                resultReceived = true;
            }
        }

        @Override
        public void onHandlerFailure(int requestCode, String errorMsg) {
            // Errors only show a toast; resultReceived and photos are untouched.
            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };


    public PhotoPicker(Context context, PhotoPicker.PhotoPickCallback listener) {
        this.context = context;
        this.listener = listener;
    }


    public void openPhotoSheet(FragmentManager manager, final int limit) {
        resultReceived = false;

        ActionSheet.createBuilder(context, manager)
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("打开相册", "拍照")
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    // Built once, when the sheet's listener is created, so it uses the photos list
                    // and limit as they are when this sheet opens.
                    private FunctionConfig config =
                            new FunctionConfig.Builder()
                                    .setEnableEdit(false)
                                    .setEnableCrop(false)
                                    .setEnableCamera(true)
                                    .setEnablePreview(true)
                                    .setEnableRotate(false)
                                    .setMultiSelect(true)
                                    .setSelected(photos)
                                    .setMaxSize(limit)
                                    .build();

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // Index 0 is the first other button (打开相册) and 1 is 拍照; the cancel button
                        // does not reach here.
                        switch (index) {
                            case 0:
                                GalleryFinal.openGalleryMulti(1001, config, callback);
                                break;
                            case 1:
                                // Without the camera permission only a toast is shown; no
                                // permission is requested.
                                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    Toast.makeText(context, "拍照权限未授权", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                GalleryFinal.openCamera(1000, config, callback);
                                break;
                        }
                    }
                }).show();

    }

    public void takePhoto() {
        resultReceived = false;
        // Same options as the sheet but without setMaxSize, so the sheet's limit does not apply
        // here.
        GalleryFinal.openCamera(1000, new FunctionConfig.Builder()
                .setEnableEdit(false)
                .setEnableCrop(false)
                .setEnableCamera(true)
                .setEnablePreview(true)
                .setEnableRotate(false)
                .setMultiSelect(true)
                .setSelected(photos)
                .build(), callback);
    }

    public interface PhotoPickCallback {
        void onPhotosSelected(List<PhotoInfo> photos);
    }

}
