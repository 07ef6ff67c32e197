package com.google.android.material.theme.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class MaterialThemeOverlay {
    /**
     * Index 0 is android:theme and index 1 is the library theme attribute;
     * obtainAndroidThemeOverlayId reads them in this order.
     */
    private static final int[] ANDROID_THEME_OVERLAY_ATTRS = {android.R.attr.theme, R.attr.theme};
    private static final int[] MATERIAL_THEME_OVERLAY_ATTR = {R.attr.materialThemeOverlay};

    /**
     * Returns the view's android:theme if set, otherwise the library theme attribute, or 0 when
     * neither is present.
     */
    private static int obtainAndroidThemeOverlayId(Context context, AttributeSet attrs) {
        TypedArray attrsArray = context.obtainStyledAttributes(attrs, ANDROID_THEME_OVERLAY_ATTRS);
        int androidThemeId = attrsArray.getResourceId(0, 0);
        int themeId = attrsArray.getResourceId(1, 0);
        attrsArray.recycle();
        if (androidThemeId == 0) {
            return themeId;
        }
        return androidThemeId;
    }

    /**
     * Resolves materialThemeOverlay from XML, then the default style attribute, then the default
     * style resource; 0 when absent.
     */
    private static int obtainMaterialThemeOverlayId(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray attributeSet = context.obtainStyledAttributes(attrs, MATERIAL_THEME_OVERLAY_ATTR, defStyleAttr, defStyleRes);
        int themeId = attributeSet.getResourceId(0, 0);
        attributeSet.recycle();
        return themeId;
    }

    public static Context wrap(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int pendingThemeOverlayId = obtainMaterialThemeOverlayId(context, attrs, defStyleAttr, defStyleRes);
        // A context already wrapped with this exact overlay is returned as is, so nested inflation
        // never wraps it twice.
        boolean pendingThemeOverlayApplied = context instanceof ContextThemeWrapper
                && ((ContextThemeWrapper) context).getThemeResId() == pendingThemeOverlayId;
        if (pendingThemeOverlayId == 0 || pendingThemeOverlayApplied) {
            return context;
        }
        Context contextThemeWrapper = new ContextThemeWrapper(context, pendingThemeOverlayId);
        int androidThemeId = obtainAndroidThemeOverlayId(context, attrs);
        if (androidThemeId != 0) {
            // Forced on top of the overlay so a theme set on the view itself wins over
            // materialThemeOverlay.
            contextThemeWrapper.getTheme().applyStyle(androidThemeId, true);
        }
        return contextThemeWrapper;
    }
}
