/*
 * Dialog base that shows toast messages, given as a string resource id or as text, through the
 * app's shared handler.
 */
package com.nornevik.wp.activity.fragment.dialog;

import android.support.v4.app.DialogFragment;

import com.nornevik.wp.Nornevik;

public class DialogFragmentBase extends DialogFragment {

    protected void showToast(int stringId) {
        Nornevik.getInstance().getNornevikHandler().sendToastMsg(stringId);
    }
    
    protected void showToast(String string) {
        Nornevik.getInstance().getNornevikHandler().sendToastMsg(string);
    }
}
