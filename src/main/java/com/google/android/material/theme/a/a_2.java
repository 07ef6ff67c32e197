package com.google.android.material.theme.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class a_2 {
    /**
     * Index 0 is android:theme and index 1 is the library theme attribute; a() reads them in this
     * order.
     */
    private static final int[] a = {android.R.attr.theme, R.attr.theme};
    private static final int[] b_4 = {R.attr.materialThemeOverlay};

    /**
     * Returns the view's android:theme if set, otherwise the library theme attribute, or 0 when
     * neither is present.
     */
    private static int a(Context context, AttributeSet attrs) {
        TypedArray attrsArray = context.obtainStyledAttributes(attrs, a);
        int themeResId = attrsArray.getResourceId(0, 0);
        int androidThemeResId = attrsArray.getResourceId(1, 0);
        attrsArray.recycle();
        if (themeResId == 0) {
            return androidThemeResId;
        }
        return themeResId;
    }

    /**
     * Resolves materialThemeOverlay from XML, then the default style attribute, then the default
     * style resource; 0 when absent.
     */
    private static int b(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray attributeSet = context.obtainStyledAttributes(attrs, b_4, defStyleAttr, defStyleRes);
        int themeId = attributeSet.getResourceId(0, 0);
        attributeSet.recycle();
        return themeId;
    }

    public static Context c(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        boolean isSameResId;
        int pendingThemeOverlayId = b(context, attrs, defStyleAttr, defStyleRes);
        // A context already wrapped with this exact overlay is returned as is, so nested inflation
        // never wraps it twice.
        if (!(context instanceof ContextThemeWrapper) || ((ContextThemeWrapper) context).getThemeResId() != pendingThemeOverlayId) {
            isSameResId = false;
        } else {
            isSameResId = true;
        }
        boolean pendingThemeOverlayApplied = isSameResId;
        if (pendingThemeOverlayId == 0 || pendingThemeOverlayApplied) {
            return context;
        }
        Context contextThemeWrapper = new ContextThemeWrapper(context, pendingThemeOverlayId);
        int androidThemeId = a(context, attrs);
        if (androidThemeId != 0) {
            // Forced on top of the overlay so a theme set on the view itself wins over
            // materialThemeOverlay.
            contextThemeWrapper.getTheme().applyStyle(androidThemeId, true);
        }
        return contextThemeWrapper;
    }
}
