/*
 * Wraps a fixed alert-style layout in a dialog and sends caller content into that layout's inner
 * frame. The constructor installs the layout through the superclass, so the overridden
 * setContentView methods never replace it. Each of those overrides adds the given view to the
 * R.id.custom frame, and repeated calls stack children rather than swapping them. The setTitle
 * overrides write into the layout's own title view.
 */
package com.nornevik.wp.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;

/**
 * 参考AlertDialog做的一个简略版，保持样式一致
 */
public class NornevikDialogHolo extends Dialog {

    private final Context mContext;
    private TextView mTitle;
    private FrameLayout mContentView;
    private LayoutInflater mLayoutInflater;

    public NornevikDialogHolo(Context context) {
        super(context);
        mContext = context;

        mLayoutInflater = LayoutInflater.from(mContext);

        View customView = View.inflate(mContext, R.layout.kb_alert_dialog,
                null);

        mTitle = (TextView) customView.findViewById(R.id.alertTitle);
        mContentView = (FrameLayout) UiUtilities.getView(customView, R.id.custom);

        // This call must go to super, because this class's setContentView overrides only add into
        // the frame and would never install the outer layout.
        super.setContentView(customView);
    }

    @Override
    public void setTitle(int textResId) {
        mTitle.setText(textResId);
    }

    @Override
    public void setTitle(CharSequence text) {
        mTitle.setText(text);
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(mLayoutInflater.inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View child) {
        mContentView.addView(child);
    }

    @Override
    public void setContentView(View child, ViewGroup.LayoutParams params) {
        mContentView.addView(child, params);
    }

}
