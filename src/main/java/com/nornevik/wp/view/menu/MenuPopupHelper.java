/*
 * Shows a menu as a modal ListPopupWindow anchored to a view. show rebuilds the entries from the
 * visible items of the MenuBuilder each time, in menu order, and keeps mItems aligned with the
 * adapter titles so that a clicked position maps back to its MenuItem. A click first closes the
 * popup, then passes the item to the CallBack if one is set and the item is enabled. mPopup is
 * non-null only between show and the dismissal callback.
 */
package com.nornevik.wp.view.menu;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list of a menu's visible items under an anchor view. The chosen item goes to the
 * CallBack after the popup closes.
 */
public class MenuPopupHelper implements AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {

    public interface CallBack {
        boolean onMenuItemSelected(MenuItem item);
    }

    private final Context mContext;
    private final MenuBuilder mMenu;
    private final View mAnchorView;
    /**
     * Same order and length as the adapter's titles, so index i in one matches index i in the
     * other.
     */
    private final List<MenuItem> mItems = new ArrayList<MenuItem>();
    private ListPopupWindow mPopup;
    private CallBack mCallBack;
    private int mWidth;
    private int mOffset;

    public MenuPopupHelper(Context context, MenuBuilder menu, View anchorView) {
        mContext = context;
        mMenu = menu;
        mAnchorView = anchorView;
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    /** Width of the popup in pixels; 0 keeps the anchor's width. */
    public void setPopupWindowWith(int width) {
        mWidth = width;
    }

    /** Vertical offset of the popup from the anchor, in pixels. */
    public void setOffset(int offset) {
        mOffset = offset;
    }

    public void show() {
        // Cleared before refilling, so a repeated show reflects items hidden or shown since the
        // last one.
        mItems.clear();
        List<CharSequence> titles = new ArrayList<CharSequence>();
        for (int i = 0; i < mMenu.size(); i++) {
            MenuItem item = mMenu.getItem(i);
            if (item.isVisible()) {
                mItems.add(item);
                titles.add(item.getTitle());
            }
        }
        mPopup = new ListPopupWindow(mContext);
        mPopup.setAdapter(new ArrayAdapter<CharSequence>(mContext, android.R.layout.simple_list_item_1, titles));
        mPopup.setAnchorView(mAnchorView);
        if (mWidth > 0) {
            mPopup.setContentWidth(mWidth);
        }
        mPopup.setVerticalOffset(mOffset);
        // Modal means touches outside the list close the popup instead of reaching the views
        // behind it.
        mPopup.setModal(true);
        mPopup.setOnItemClickListener(this);
        mPopup.setOnDismissListener(this);
        mPopup.show();
    }

    public boolean isShowing() {
        return mPopup != null && mPopup.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            mPopup.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        // Dropping the window here makes isShowing false after any kind of close, including a tap
        // outside the list.
        mPopup = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is looked up before dismiss; disabled items still close the popup but are not
        // passed to the CallBack.
        MenuItem item = mItems.get(position);
        dismiss();
        if (mCallBack != null && item.isEnabled()) {
            mCallBack.onMenuItemSelected(item);
        }
    }
}
