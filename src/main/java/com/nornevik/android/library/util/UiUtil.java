/*
 * Static helpers around findViewById: getView casts the result to whatever type the caller assigns
 * it to, and the setters look a view up by id and change it only if it is found.
 * lockScreenRotation forwards to setEnabledScreenRotation, which either releases the orientation
 * or pins the one in use now.
 */
package com.nornevik.android.library.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

/**
 * View lookups and small view updates shared by the screens (the app's screens reach them as
 * UiUtilities). The "safe" setters do nothing when the view is not there, so a screen can share
 * code with layouts that lack some of the views.
 */
public class UiUtil {

    /**
     * Protected rather than private, so subclasses may exist while callers use only the static
     * methods.
     */
    protected UiUtil() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T getView(Activity parent, int viewId) {
        // The cast is unchecked: a wrong T is not caught here but throws ClassCastException where
        // the caller assigns the result.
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

    /**
     * Unlike the View overload, this one does not check its parent, so a null Activity throws.
     */
    public static void setVisibilitySafe(Activity parent, int viewId, int visibility) {
        setVisibilitySafe(parent.findViewById(viewId), visibility);
    }

    public static void setVisibilitySafe(View parent, int viewId, int visibility) {
        if (parent != null) {
            setVisibilitySafe(parent.findViewById(viewId), visibility);
        }
    }

    public static void setText(TextView v, CharSequence text) {
        if (v != null) {
            v.setText(text);
        }
    }

    public static void setText(Activity parent, int viewId, CharSequence text) {
        // The cast throws ClassCastException when the id names a view that is not a TextView; a
        // missing view comes back as null and is ignored.
        setText((TextView) parent.findViewById(viewId), text);
    }

    public static void setText(View parent, int viewId, CharSequence text) {
        if (parent != null) {
            setText((TextView) parent.findViewById(viewId), text);
        }
    }

    public static void setEnable(Activity parent, int viewId, boolean enabled) {
        View v = parent.findViewById(viewId);
        if (v != null) {
            v.setEnabled(enabled);
        }
    }

    /**
     * Enabled hands orientation back to the sensor; disabled keeps the orientation the screen has
     * now, so a running operation is not interrupted by a rotation.
     */
    public static void setEnabledScreenRotation(boolean enabled, Activity activity) {
        if (enabled) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            // Any orientation other than landscape, including undefined or square, is pinned as
            // portrait.
            boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * type 0 unlocks the rotation, any other value locks the current orientation.
     */
    public static void lockScreenRotation(int type, Activity activity) {
        setEnabledScreenRotation(type == 0, activity);
    }
}
