/*
 * Two 20-entry lookup tables, text colours and font asset paths, are read by index. There is also
 * a decoder that loads a content URI in two passes: the first reads only the picture's size, and
 * the second decodes its pixels at the smallest power-of-two sample size that fits the box.
 */
package com.callenia.stylish.namemaker.creator.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class ResourceHelper {
    // the text colours, in the order of c1-c20
    public static final int[] colors = {
            0xFF000000, 0xFFFFFFFF, 0xFFF44336, 0xFFE91E63, 0xFF9C27B0,
            0xFF673AB7, 0xFF3F51B5, 0xFF2196F3, 0xFF03A9F4, 0xFF00BCD4,
            0xFF009688, 0xFF4CAF50, 0xFF8BC34A, 0xFFCDDC39, 0xFFFFEB3B,
            0xFFFFC107, 0xFFFF9800, 0xFFFF5722, 0xFF795548, 0xFF9E9E9E};

    // the fonts in assets, in the order of f1-f20
    public static final String[] fontPaths = {
            "fonts/8bitlim.ttf", "fonts/bandless.ttf", "fonts/collects.ttf", "fonts/grapple.ttf",
            "fonts/graze.ttf", "fonts/gyroresh.ttf", "fonts/gyrose.ttf", "fonts/gyrosesq.ttf",
            "fonts/lyneousl.ttf", "fonts/nominal.ttf", "fonts/quantflt.ttf", "fonts/rehearsp.ttf",
            "fonts/revert.ttf", "fonts/ryuker.ttf", "fonts/yourcomp.ttf", "fonts/zenith.ttf",
            "fonts/zephyrea.ttf", "fonts/zirccube.ttf", "fonts/Strande2.ttf", "fonts/quantfh.ttf"};

    /** Reads the picture through the ContentResolver, sampled down by powers of two until it fits. */
    public static Bitmap decodeScaledBitmap(Context context, Uri uri, float maxWidth, float maxHeight)
            throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With only bounds asked for, decodeStream fills outWidth and outHeight and allocates no
        // pixels. That stream is then spent, so the URI is opened again below.
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        // Doubles the sample size until both sampled sides fit, using integer division. Example:
        // 4000x3000 in a 1080x1920 box fails at 1 (4000) and at 2 (2000), then fits at 4
        // (1000x750), so inSampleSize is 4.
        while (options.outWidth / options.inSampleSize > maxWidth
                || options.outHeight / options.inSampleSize > maxHeight) {
            options.inSampleSize *= 2;
        }
        // Clearing the flag makes the second decode return pixels at the inSampleSize chosen
        // above.
        options.inJustDecodeBounds = false;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
