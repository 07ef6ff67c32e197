package com.zenvenor.flashalert.core;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

public class TypefaceUtil {
    /**
     * Replaces one of Typeface's default fonts, named as its field ("SERIF", "MONOSPACE",
     * "SANS_SERIF"), with a font from assets for the whole app. A failure is logged and the
     * default stays.
     */
    public static void overrideFont(Context context, String defaultFontName, String assetFontPath) {
        try {
            Typeface customTypeface = Typeface.createFromAsset(context.getAssets(), assetFontPath);
            Field defaultField = Typeface.class.getDeclaredField(defaultFontName);
            defaultField.setAccessible(true);
            defaultField.set(null, customTypeface);
        } catch (Exception e) {
            Log.e("TypefaceUtil", "Can not use " + assetFontPath + " for " + defaultFontName, e);
        }
    }
}
