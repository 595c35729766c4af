/*
 * Shows a drop-down list of menu titles in a PopupWindow as wide as its parent and as tall as its
 * content. The content view, popup and adapter are built once in the constructor, and setMenuItems
 * swaps the Menu the adapter reads and refreshes the list. Tapping a row hands its MenuItem to the
 * activity's onOptionsItemSelected and then closes the popup, so the activity handles these
 * entries as it does options items.
 */
package com.nornevik.wp.view;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;

public class NornevikPopupMenu {
    public static final int STYLE_POPUP_UP = 1;
    public static final int STYLE_POPUP_DOWN = 2;
    private SherlockFragmentActivity mContext;
    private PopupWindow mPopupWindow;
    private ListView mListView;
    private ListAdapter mListAdapter;
    private View mContentView;

    public NornevikPopupMenu(SherlockFragmentActivity context) {
        mContext = context;
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.popup_menu, null);
        mPopupWindow = new PopupWindow(mContentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mListAdapter = new ListAdapter(mContext);
        mListView = (ListView) mContentView.findViewById(R.id.popup_menu_list);
        mListView.setAdapter(mListAdapter);
    }

    public void setMenuItems(Menu mResource) {
        mListAdapter.setResource(mResource);
    }

    /**
     * The resource is inflated into a fresh MenuBuilder through the activity's menu inflater,
     * replacing any earlier items.
     */
    public void setMenuItems(int menuRes) {
        MenuBuilder sNornevikMenu = new MenuBuilder(mContext);
        mContext.getSupportMenuInflater().inflate(menuRes, sNornevikMenu);
        mListAdapter.setResource(sNornevikMenu);
    }

    public void setAnimationStyle(int res) {
    }

    public void showAsDropDown(View v) {
        mPopupWindow.showAsDropDown(v);
    }
    
    public boolean isShowing() {
        return mPopupWindow == null ? false : mPopupWindow.isShowing();
    }

    public void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Adapter over a Menu; with no Menu set it reports zero rows, so getView is never asked for a
     * missing item.
     */
    class ListAdapter extends BaseAdapter {
        private Menu mMenu;
        private SherlockFragmentActivity mContext;
        private LayoutInflater mLayoutInflater;

        public ListAdapter(SherlockFragmentActivity context) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        public void setResource(Menu menu) {
            mMenu = menu;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mMenu == null ? 0 : mMenu.size();
        }

        @Override
        public MenuItem getItem(int position) {
            return mMenu == null ? null : mMenu.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id because items are looked up by position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled; a view is inflated only when none is passed in.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.popup_menu_item,
                        null);
            }

            final MenuItem sMenuItem = this.getItem(position);
            TextView textTitle = (TextView) UiUtilities.getView(convertView,
                    R.id.popupmenu_title);
            textTitle.setText(sMenuItem.getTitle());
            // The listener is set again on every bind, so a recycled row fires for the item it now
            // shows; clicks are handled on the row itself, not by the ListView.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    mContext.onOptionsItemSelected(sMenuItem);
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }
                }
            });

            return convertView;
        }

    }

}
