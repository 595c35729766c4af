package com.nornevik.android.library.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * View lookups and "safe" view updates for the library-side screens (same rules as the app's
 * UiUtilities: updates of a missing view are ignored).
 */
public class UiUtil {

    private UiUtil() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T getView(Activity parent, int viewId) {
        return (T) parent.findViewById(viewId);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T getView(View parent, int viewId) {
        return (T) parent.findViewById(viewId);
    }


    public static void setVisibilitySafe(View v, int visibility) {
        if (v != null) {
            v.setVisibility(visibility);
        }
    }

    public static void setVisibilitySafe(View parent, int viewId, int visibility) {
        if (parent != null) {
            setVisibilitySafe(parent.findViewById(viewId), visibility);
        }
    }

    public static void setText(View parent, int viewId, CharSequence text) {
        if (parent != null) {
            TextView v = (TextView) parent.findViewById(viewId);
            if (v != null) {
                v.setText(text);
            }
        }
    }
}
