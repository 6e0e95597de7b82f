/*
 * Popup showing a QR code for the given text on a white, full-width strip. The code is a square
 * bitmap two thirds of the screen width wide, built pixel by pixel from a ZXing bit matrix.
 * Tapping the image, or outside it, closes the popup.
 */
package com.valvozo.h5.d;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valvozo.h5.utils.AppContextUtils;

import java.util.Collections;

/**
 * 显示文字二维码的弹窗，点击关闭
 */
public class QrCodePopup extends PopupWindow {

    public QrCodePopup(Activity activity, String text) {
        super(new ImageView(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView imageView = (ImageView) getContentView();
        imageView.setBackgroundColor(Color.WHITE);
        // For example, a 1080-pixel-wide screen gives a 720×720 bitmap. If encoding fails, the
        // bitmap is null and the image stays empty.
        imageView.setImageBitmap(createQrCode(text, AppContextUtils.getScreenWidth() * 2 / 3));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setOutsideTouchable(true);
        setFocusable(true);
    }

    private static Bitmap createQrCode(String text, int size) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            // Row-major ARGB array: pixel (x, y) sits at y*size+x. A set module becomes black and
            // every other pixel white.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            // Encoding errors, e.g. text too long for a QR code, give null instead of an
            // exception.
            return null;
        }
    }
}
