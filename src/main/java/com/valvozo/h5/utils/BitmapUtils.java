/*
 * Static helpers for image files and bitmaps that share no state. A caller can chain them, e.g.
 * read a photo's EXIF angle, rotate the decoded bitmap, then encode it as Base64.
 */
package com.valvozo.h5.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 图片工具：压缩、读取拍摄方向、旋转、转Base64、读取尺寸
 */
public class BitmapUtils {

    /**
     * 以JPEG质量逐级降低(每次10)压缩图片，直到不超过maxBytes字节或质量降到10
     */
    public static Bitmap compressBitmap(String path, int maxBytes) {
        // Returns null when the file cannot be decoded.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // For example, with maxBytes 100000 and a 300 KB result at quality 100, it retries at 90,
        // 80 and so on, and stops at 10 even if the result is still too large. The stream is reset
        // each time, so only the last attempt is kept.
        while (out.size() > maxBytes && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] bytes = out.toByteArray();
        // The result is a new bitmap decoded from the JPEG bytes, so it carries the compression
        // loss. The input bitmap is left untouched.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 照片EXIF中记录的旋转角度(0、90、180、270)，读取失败时为0
     */
    public static int readPictureDegree(String path) {
        try {
            // A missing orientation tag defaults to normal, which gives 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored and transposed orientations also land here and count as 0.
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // The filter flag smooths the rotated pixels. For 90 or 270 degrees, the result swaps
        // width and height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Always re-encodes at quality 100, and NO_WRAP keeps the Base64 text on a single line.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * 不解码像素读取图片宽高，{宽, 高}，读取失败时为{-1, -1}或{0, 0}
     */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only bounds are decoded, so no pixel memory is allocated and decodeFile returns null
        // here by design.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }
}
