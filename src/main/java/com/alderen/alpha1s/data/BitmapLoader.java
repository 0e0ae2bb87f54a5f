/*
 * Decodes resource and remote pictures, reading a resource's size first so it is decoded at a
 * reduced sample size.
 */
package com.alderen.alpha1s.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads pictures no larger than they are shown.
 */
public class BitmapLoader {

    /** The drawable resId decoded at the smallest power-of-two step that still covers height x width. */
    public static Bitmap loadBitmap(Resources resources, int resId, int height, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the size into outHeight and outWidth; no pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        options.inSampleSize = 1;
        // Doubles while one more halving still covers both sizes: a 1000x800 picture asked for at
        // 200x150 goes 1, 2, 4 and stops since 1000/8 is below 200, decoding at 250x200.
        while (options.outHeight / (options.inSampleSize * 2) >= height && options.outWidth / (options.inSampleSize * 2) >= width) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, boolean filter) {
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }

    /** The picture at this address, or null when it cannot be read. It waits for the network: call it off the main thread. */
    public static Bitmap load(String url, Context context) {
        try (InputStream in = new URL(url).openStream()) {
            // decodeStream gives null for data that is not a picture.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
