/*
 * Shares the image picked from the gallery as a Uri in a process-wide StateFlow. Null means
 * nothing is picked. launchPicker only starts DocumentOcrActivity with the pick_image extra, clear
 * resets the flow, and loadBitmap turns a Uri into a downsampled Bitmap.
 */
package com.melrorio.xime.ocr;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * 相册选图结果，初始为 null。
 */
public abstract class OcrGallerySelection {
    public static final MutableStateFlow<Uri> uri = StateFlowKt.MutableStateFlow(null);

    public static MutableStateFlow<Uri> getUri() {
        return uri;
    }

    /** Opens the system picker through DocumentOcrActivity, which puts the chosen image here. */
    public static void launchPicker(Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as an application context,
        // start the activity.
        context.startActivity(new Intent(context, DocumentOcrActivity.class)
                .putExtra("pick_image", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Back to the live camera. */
    public static void clear() {
        uri.setValue(null);
    }

    /**
     * The picked image, halved until neither side exceeds 4096 pixels; null when it cannot be read.
     */
    public static Bitmap loadBitmap(Context context, Uri picked) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the dimensions without allocating pixels, so the sample
            // size is known before the real decode.
            bounds.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(picked)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubling keeps inSampleSize a power of two; e.g. a 10000-pixel long side stops at 4,
            // giving 2500. Unreadable bounds leave -1 sizes, so the sample size stays 1.
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > 4096) {
                options.inSampleSize *= 2;
            }
            try (InputStream in = context.getContentResolver().openInputStream(picked)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            // Any failure, such as an unopenable Uri, ends as null.
            return null;
        }
    }
}
