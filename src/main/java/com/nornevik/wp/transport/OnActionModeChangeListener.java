/*
 * Callback interface through which a transfer list reports entering or leaving its edit action
 * mode.
 */
package com.nornevik.wp.transport;

/** Told when a transfer list enters (false) or leaves (true) its edit action mode. */
public interface OnActionModeChangeListener {
    void onActionModeStateChange(boolean finished);
}
