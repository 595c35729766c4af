/*
 * Subclasses UiUtil only to reach its static helpers under this name; the private constructor
 * keeps it from being instantiated.
 */
package com.nornevik.wp.activity.uiutilities;

import com.nornevik.android.library.util.UiUtil;

/**
 * The screens' name for UiUtil: view lookups and small view updates that do nothing when the
 * view is not there.
 */
public class UiUtilities extends UiUtil {

    private UiUtilities() {
    }
}
