/*
 * Lists the TV devices bound to the logged-in user and lets the user open, rename or unbind each
 * one, or add a new one. Each request goes to the NornevikController singleton with the user's uid
 * and sid. The answers arrive in MyNornevikListener, which is registered only between onResume and
 * onPause. A successful rename or unbind posts a list reload through MyHandler. A list callback
 * swaps in the new device list and posts a view refresh, and the adapter reads that list straight
 * from mDevcList. Row buttons record the tapped index in sPosition so the dialog callbacks know
 * which device to act on.
 */
package com.nornevik.wp.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.entity.albums.Devc;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.fragment.dialog.RenameDialogFragment;
import com.nornevik.wp.activity.fragment.dialog.TVCustomDialogFragment;
import com.nornevik.wp.activity.uiutilities.UiUtilities;

import java.util.ArrayList;

public class BindedTVActivity extends ActivityFragmentLoginBase implements TVCustomDialogFragment.Callback, RenameDialogFragment.Callback {
    /**
     * Menu item id for adding a TV; the same value is also the request code when the empty-list
     * screen is started for a result.
     */
    private static final int BINDED_TV_ADD_TV = 0;
    private ShareToTVAdapter adapter;
    private ListView mListView;
    /**
     * Index of the row whose button was tapped last; the rename and unbind dialog callbacks act on
     * the device at this index, so it must be set before either dialog is shown.
     */
    private int sPosition;
    /**
     * Starts empty so the adapter has something to count before the first list callback;
     * getDevcListCallBack later replaces it with the list the controller returns.
     */
    private ArrayList<Devc> mDevcList;
    protected UserInfoPreference mUserInfoPref;
    private MyNornevikListener mMyNornevikListener;
    private MyHandler mHandler;

    /**
     * NEW_TASK lets a context that is not an activity start this screen, and CLEAR_TOP closes any
     * activities stacked above an existing instance in the task.
     */
    public static void actionBindedTV(Context context, Devc devc) {
        Intent sIntent = new Intent(context, BindedTVActivity.class);
        sIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        sIntent.putExtra("devc", devc);
        context.startActivity(sIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kb_binded_tv);
        mUserInfoPref = NornevikAppRuntime.getInstance().getUserInfoPreference();
        mMyNornevikListener = new MyNornevikListener();
        mDevcList = new ArrayList<Devc>();
        // The handler is created here on the main thread, so refreshView and getDevcList run on
        // the main thread when it dispatches them.
        mHandler = new MyHandler();
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        View view = LayoutInflater.from(this).inflate(R.layout.kb_setting_actionbar, null);
        UiUtilities.setText(view, R.id.tv_title, getString(R.string.binded_tv));
        mActionBar.setCustomView(view);
        adapter = new ShareToTVAdapter(this);
        mListView = (ListView) UiUtilities.getView(this, R.id.lv_tvlist);
        mListView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        // The listener is added before the request goes out so the list callback has a receiver;
        // fetching in onResume also reloads the list each time the user returns, for example from
        // AddNewTVActivity or CheckSharedAlbumActivity.
        NornevikController.getInstance().addListener(mMyNornevikListener);
        getDevcList();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After removal this screen's listener no longer receives controller callbacks until the
        // next onResume.
        NornevikController.getInstance().removeListener(mMyNornevikListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, BINDED_TV_ADD_TV, 0, getString(R.string.add_new_tv))
                .setIcon(R.drawable.kb_menu_add)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the add item is consumed here; every other id falls through to the base class.
        boolean sHandled = true;
        switch (item.getItemId()) {
            case BINDED_TV_ADD_TV:
                AddNewTVActivity.actionAddNewTV(this);
                break;
            default:
                sHandled = super.onOptionsItemSelected(item);
                break;
        }
        return sHandled;
    }

    /**
     * Shows a progress dialog and asks the controller for the device list; getDevcListCallBack
     * dismisses the dialog on both success and error.
     */
    private void getDevcList() {
        showProgressDialog();
        String uid = mUserInfoPref.getUserInfo().getUid();
        String sid = mUserInfoPref.getUserInfo().getSid();
        NornevikController.getInstance().getDevcList(uid, sid);
    }

    private void refreshView() {
        adapter.notifyDataSetChanged();
        // An empty list starts AboutShareAlbumToTVActivity for a result, so onActivityResult can
        // close this screen when that flow ends with OK.
        if (mDevcList.size() == 0) {
            Intent mIntent = AboutShareAlbumToTVActivity
                    .actionAboutShareAlbumToTVForResult(this);
            startActivityForResult(mIntent, BINDED_TV_ADD_TV);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result closes this screen, whatever the request code. Other results leave it
        // open, and the next onResume fetches the list again, which can reopen the empty-list
        // screen if the list is still empty.
        if (resultCode == RESULT_OK) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean checkWrappingSliding() {
        return false;
    }

    @Override
    public void onTVCustomDialogClick(DialogInterface dialog, int which, String mark) {
        // Only the unbindDev dialog is handled, and only its positive button sends the request;
        // the device id comes from the row saved in sPosition.
        if ("unbindDev".equals(mark)) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                showProgressDialog(R.string.unbind_progress_rename_tv);
                String uid = mUserInfoPref.getUserInfo().getUid();
                String sid = mUserInfoPref.getUserInfo().getSid();
                NornevikController.getInstance().unBindDevc(uid, sid, mDevcList.get(sPosition).getUserid());
            }
        }
    }

    @Override
    public void onRenameDialogClick(DialogInterface dialog, int which, String content) {
        // The content argument is the entered text; the mark of the dialog is not checked, so a
        // positive click renames the device at sPosition.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            showProgressDialog(R.string.message_progress_rename_tv);
            String uid = mUserInfoPref.getUserInfo().getUid();
            String sid = mUserInfoPref.getUserInfo().getSid();
            NornevikController.getInstance().renameDevc(uid, sid, mDevcList.get(sPosition).getUserid(), content);
        }
    }

    /**
     * Receives controller results for this screen. Each method skips a zero-progress success
     * report and reacts only to a later non-zero report or to an error.
     */
    class MyNornevikListener extends NornevikListener {

        @Override
        public void renameDevcCallBack(MessagingException result, int progress) {
            if (result == null) {
                if (progress != 0) {// 刚开始处于初始状态
                    dismissProgressDialog();
                    showToast(getString(R.string.rename_tv_success));
                    // The reload goes through the handler, which drops any reload still pending,
                    // so back-to-back successes queue only one fetch.
                    mHandler.sendGetDevcList();
                }
            } else {
                // An error dismisses the dialog whatever the progress and leaves the displayed
                // list unchanged.
                dismissProgressDialog();
                showToast(getString(R.string.rename_tv_fail));
            }
        }

        @Override
        public void unBindDevcCallBack(MessagingException result, int progress) {
            if (result == null) {
                if (progress != 0) {// 刚开始处于初始状态
                    dismissProgressDialog();
                    showToast(getString(R.string.unbind_tv_success));
                    mHandler.sendGetDevcList();
                }
            } else {
                dismissProgressDialog();
                showToast(getString(R.string.unbind_tv_fail));
            }
        }

        @Override
        public void getDevcListCallBack(MessagingException result,
                                        int progress, Devc devc) {
            if (result == null) {
                if (progress != 0) {// 刚开始处于初始状态
                    dismissProgressDialog();
                    // The field is pointed at the returned list rather than filled in place; the
                    // adapter reads mDevcList on every call, so it shows the new list after the
                    // refresh posted next.
                    mDevcList = devc.getDevcList();
                    mHandler.sendRefereshView();
                }
            } else {
                // A failed fetch only closes the dialog, so the previous list stays on screen and
                // the empty-list check does not run.
                dismissProgressDialog();
            }
        }
    }

    /**
     * Binds one row per device and reads mDevcList on each call, so the row count follows
     * whichever list the field currently holds.
     */
    private class ShareToTVAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        private Context mContext;

        public ShareToTVAdapter(Context context) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mDevcList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDevcList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final int mPosition = position;
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.kb_binded_tv_list_item, null);
                holder = new ViewHolder();
                holder.tvListItemTitle = (TextView) UiUtilities.getView(convertView, R.id.binded_tv_list_item_title);
                holder.tvListItemSummary = (TextView) UiUtilities.getView(convertView, R.id.binded_tv_list_item_summary);
                holder.ivListItemDelete = (LinearLayout) UiUtilities.getView(convertView, R.id.iv_binded_tv_delete_ll);
                holder.ivListItemRename = (LinearLayout) UiUtilities.getView(convertView, R.id.iv_binded_tv_rename_ll);
                holder.llTvText = (LinearLayout) UiUtilities.getView(convertView, R.id.ll_tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Listeners are set on every bind, not only when a row is inflated, because a recycled
            // row would otherwise keep the listeners and position of the row it showed before.
            holder.llTvText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sPosition = mPosition;
                    CheckSharedAlbumActivity.actionCheckSharedAlbum(BindedTVActivity.this, mDevcList.get(mPosition).getUserid(), mDevcList.get(mPosition).getTv_note());
                }
            });
            holder.ivListItemDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The index is stored before the dialog opens so onTVCustomDialogClick can
                    // find the device; the dialog receives the device's note and album list plus
                    // the unbindDev mark.
                    sPosition = mPosition;
                    TVCustomDialogFragment sFragment = TVCustomDialogFragment.newInstance(mDevcList.get(mPosition).getTv_note(), mDevcList.get(mPosition).getAlbumList(), null, "unbindDev");
                    sFragment.show(getSupportFragmentManager(), "unbindDev");
                }
            });
            holder.ivListItemRename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sPosition = mPosition;
                    // The tips string is filled with a prefix text followed by the device serial,
                    // and the current note is passed too; the renameTV mark is never read by
                    // onRenameDialogClick.
                    RenameDialogFragment sFragment = RenameDialogFragment
                            .newInstance(getString(R.string.operation_rename),
                                    null, getString(R.string.rename_tv_tips,
                                            getString(R.string.rename_tv_tips_text) + mDevcList.get(mPosition).getDevc_serial()),
                                    mDevcList.get(mPosition).getTv_note(),
                                    true, "renameTV");
                    sFragment.show(getSupportFragmentManager(), "bindedTVRename");
                }
            });
            holder.tvListItemTitle.setText(mDevcList.get(position).getTv_note());
            // A device with no albums shows a fixed summary; otherwise the count is placed before
            // a suffix string, so 3 albums gives "3" followed by that string.
            if (mDevcList.get(position).getAlbumList().size() == 0) {
                holder.tvListItemSummary.setText(getString(R.string.binded_tv_text_summary));
            } else {
                holder.tvListItemSummary.setText(mDevcList.get(position).getAlbumList().size() + getString(R.string.rename_tv_tips_text_summary_else));
            }
            return convertView;
        }

        private class ViewHolder {
            TextView tvListItemTitle;
            TextView tvListItemSummary;
            LinearLayout ivListItemDelete;
            LinearLayout ivListItemRename;
            LinearLayout llTvText;
        }

    }

    /**
     * Runs list reloads and view refreshes on the thread that created it. Each send first removes
     * a pending message of the same kind, so at most one of each waits in the queue.
     */
    class MyHandler extends Handler {
        public static final int HANDLER_REFERESH_VIEW = 1;
        public static final int HANDLER_GET_DEVC_LIST = 2;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_REFERESH_VIEW:
                    refreshView();
                    break;
                case HANDLER_GET_DEVC_LIST:
                    getDevcList();
                    break;
                default:
                    break;
            }
        }

        public void sendGetDevcList() {
            removeMessages(HANDLER_GET_DEVC_LIST);
            Message msg = obtainMessage(HANDLER_GET_DEVC_LIST);
            sendMessage(msg);
        }

        public void sendRefereshView() {
            removeMessages(HANDLER_REFERESH_VIEW);
            Message msg = obtainMessage(HANDLER_REFERESH_VIEW);
            sendMessage(msg);
        }
    }
}
