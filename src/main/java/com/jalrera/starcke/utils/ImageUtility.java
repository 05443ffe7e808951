/*
 * Prepares photos for upload: resizing, JPEG-to-Base64 encoding, and a shareable Uri that the
 * camera can write a new picture to. The methods share no state and can be called in any order.
 */
package com.jalrera.starcke.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Bitmap helpers for the image attachments.
 */
public class ImageUtility {

    /** Scales the bitmap so its longer side is maxSize, keeping the aspect ratio. */
    public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();
        float bitmapRatio = (float) width / (float) height;
        // Example: 4000x3000 with maxSize 1000 gives ratio 1.33 and 1000x750; 3000x4000 gives
        // 750x1000. A square (ratio exactly 1) takes the else branch and becomes maxSize by
        // maxSize. Images smaller than maxSize are enlarged, not kept as they are.
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /** JPEG-compresses the bitmap and returns it as Base64 text without line breaks. */
    public static String convertImageToBase64(Bitmap bitmap, Context context) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
        return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * A content Uri, shared through the app's FileProvider, for a new "name.jpg" in the cache
     * folder ConstantUtils.IMAGE_STORAGE_DIRECTORY_NAME; the camera writes the photo there.
     */
    public static Uri saveImageInCachaFolder(String name, Context context) {
        // Only the folder is created here, not the jpg, so the Uri names a file that exists only
        // once something writes to it. getUriForFile throws IllegalArgumentException if this path
        // lies outside the provider's configured paths.
        File directory = new File(context.getCacheDir(), ConstantUtils.IMAGE_STORAGE_DIRECTORY_NAME);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File imageFile = new File(directory, name + ".jpg");
        return FileProvider.getUriForFile(context, ConstantUtils.FILE_PROVIDER_AUTHORITY, imageFile);
    }
}
