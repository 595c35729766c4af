package com.nornevik.wp.photocover;

import android.content.Context;
import android.view.WindowManager;

public class Utils {

    /**
     * Returns the height of the default display.
     *
     * @param context the context used to look up the window manager.
     * @return the height of the default display.
     */
    @SuppressWarnings("deprecation")
    public static int getDisplayHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getHeight on the default display is deprecated, hence the suppression; the value may
        // exclude system decorations such as the navigation bar.
        return wm.getDefaultDisplay().getHeight();
    }
}
