/*
 * Shows one message, reached either by a local database id in the extras or by a URI carrying a
 * server id, a Base64-encoded page URL and a title. With a database id it shows
 * MessageContentFragment at once. Otherwise a background loader looks the message up by server id,
 * fetches remote messages and reloads when the message is absent, and shows AdvertiseFragment once
 * it is found. Loaders return no cursor and pass their results through mModel, mMaxServId and
 * mDbId, which onLoadFinished reads. Deleting goes through a confirm dialog and another loader,
 * then ends the activity with RESULT_OK.
 */
package com.nornevik.wp.message;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Base64;
import android.view.KeyEvent;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.message.event.GotMessagesEvent;
import com.nornevik.android.library.message.model.MessageModel;
import com.nornevik.android.library.util.UriUtil;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.ActivityFragmentLoginBase;
import com.nornevik.wp.activity.fragment.dialog.ConfirmDialog;
import com.nornevik.wp.promotion.AdvertiseFragment;
import com.squareup.otto.Subscribe;

public class MessageContentActivity extends ActivityFragmentLoginBase {
    public static final String KEY_URI_URL = "url";
    public static final String KEY_URI_ID = "id";
    public static final String KEY_URI_TITLE = "title";
    private static final String ACTION_DEL_MSG = "dialog_delMsg"; //"删除消息"对话框的Tag
    private static final int ID_DEL_MSG = 1;
    private static final int ID_GET_CONTENT_SERV_ID = 2;
    private Bundle mBundle;
    private boolean isShared = false;
    private MessageModel mModel;
    private String mUrl;
    private String mServId;
    private String mTitle;
    private MsgLoaderCallback mLoaderCallback;
    private LoaderManager mLoaderManager;
    /**
     * Local row id, where 0 means unknown; it is filled in after a successful server-id lookup so
     * that a delete targets that row.
     */
    private int mDbId;
    private Fragment mNewFragment;
    /**
     * Counts remote fetches for the current lookup; with MAX_RETRY_TIMES at 2, a missing message
     * is fetched at most twice before giving up.
     */
    private int mRetryTimes = 0;
    private static final int MAX_RETRY_TIMES = 2;
    private String mMaxServId;
    /**
     * True while a remote fetch is outstanding; it is cleared by whichever of onMsgLoaded or
     * onResume reloads first.
     */
    private boolean mRemoteSent = false;

    public static void enterMessageContent(Context pContext, Fragment pFragment, MessageModel pModel, int pReqCode) {
        if (pModel != null) {
            Intent intent = new Intent(pContext, MessageContentActivity.class);
            // Only the row id travels in the extras; initParams reads it back and treats it as the
            // shared path.
            intent.putExtras(MessageContentActivity.initBundleWithModelId(pModel._id));
            pFragment.startActivityForResult(intent, pReqCode);
        }
    }

    public static void enterActivityMsgContent(Context pContext, Fragment pFragment, MessageModel pModel, int pReqCode) {
        if (pModel != null) {
            Intent intent = new Intent(pContext, MessageContentActivity.class);
            // A null h5Url becomes an empty string so encoding never sees null; the URL bytes use
            // the platform default charset, and the keys match those setUriBundle reads.
            String url = pModel.h5Url == null ? "" : pModel.h5Url;
            Uri uri = UriUtil.getUri(KEY_URI_ID, pModel.serverId, KEY_URI_URL, new String(Base64.encode(url.getBytes(), Base64.DEFAULT)), KEY_URI_TITLE, pModel.title);
            intent.setData(uri);
            pFragment.startActivityForResult(intent, pReqCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kb_layout_activity_msg_list);
        // Params must be read first because isShared and mServId decide the branch below, and the
        // loader manager must exist before getContentWithServId restarts a loader.
        initParams();
        initLoader();
        if (!isShared) {
            getContentWithServId(true);
        } else {
            initContentFragment();
        }
        resetUnreadStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getInstance().register(this);
        // Events are not delivered while unregistered in onPause, so a fetch that finished in the
        // meantime would leave mRemoteSent true; reloading here covers that case.
        if (mRemoteSent) {
            mRemoteSent = false;
            getContentWithServId(true);
        }
    }

    @Override
    protected void onPause() {
        EventBus.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Both loader ids are destroyed along with the activity so their callbacks stop.
        mLoaderManager.destroyLoader(ID_DEL_MSG);
        mLoaderManager.destroyLoader(ID_GET_CONTENT_SERV_ID);
        super.onDestroy();
    }

    private void initLoader() {
        mLoaderManager = getSupportLoaderManager();
        mLoaderCallback = new MsgLoaderCallback();
    }

    private void initContentFragment() {
        mNewFragment = MessageContentFragment.newInstance(mBundle);
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.attach(mNewFragment);
        trans.replace(R.id.fragment_container, mNewFragment);
        trans.commitAllowingStateLoss();
    }


    private void initAdvFragment(MessageModel pModel) {
        initAdvBundle(pModel);
        mNewFragment = AdvertiseFragment.newInstance(mBundle);
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.attach(mNewFragment);
        trans.replace(R.id.fragment_container, mNewFragment);
        // commitAllowingStateLoss avoids an exception when this runs from onLoadFinished after the
        // activity state has been saved.
        trans.commitAllowingStateLoss();
    }

    private void initParams() {
        Intent intent = getIntent();
        mBundle = intent.getExtras();
        if (mBundle == null) {
            mBundle = new Bundle();
        }
        // 0 is the missing value, so an intent without _id falls to the URI path.
        mDbId = mBundle.getInt(BaseColumns._ID, 0);
        setUriBundle(intent.getData());
        isShared = (mDbId != 0);
    }

    private void initAdvBundle(MessageModel pModel) {
        // Replaces the URI-derived values with the advertise bundle built from the loaded model.
        mBundle.clear();
        mBundle = AdvertiseFragment.newBundle(pModel._id, pModel.h5Url, pModel.title);
    }

    public static Bundle initBundleWithModelId(int pDbId) {
        Bundle bundle = new Bundle();
        bundle.putInt(BaseColumns._ID, pDbId);
        return bundle;
    }

    public void setUriBundle(Uri pUri) {
        if (pUri != null) {
            mUrl = pUri.getQueryParameter(KEY_URI_URL);
            // The url parameter is the Base64 text from enterActivityMsgContent, decoded back to
            // the page URL before it is stored.
            mUrl = new String(Base64.decode(mUrl, Base64.DEFAULT));
            mBundle.putString("uri_url", mUrl);
            mServId = pUri.getQueryParameter(KEY_URI_ID);
            mBundle.putString("uri_id", mServId);
            mTitle = pUri.getQueryParameter(KEY_URI_TITLE);
            mBundle.putString("uri_title", mTitle);
        }
    }

    public void resetUnreadStatus() {
        SharedPreferences sp = NorneVikApp.getInstance().getSharedPreferences("message", 0);
        int cmnCount = sp.getInt("cmnsReceiverCount", 0);
        int msgCount = sp.getInt("messageCount", 0);
        // Both unread counters are zeroed only when one of them is non-zero, which avoids a
        // needless write; the refresh broadcast is sent either way.
        if (cmnCount != 0 || msgCount != 0) {
            SharedPreferences.Editor edit = sp.edit();
            edit.putInt("cmnsReceiverCount", 0);
            edit.putInt("messageCount", 0);
            edit.apply();
        }

        Intent intent = new Intent("com.nornevik.broadcast.refreshpoint");
        sendBroadcast(intent);
    }

    @Override
    protected boolean checkWrappingSliding() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getSupportMenuInflater().inflate(R.menu.kb_menu_activity_msg, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_msg_delete:
                // The dialog calls deleteMessage only on OK, and cancel leaves the message
                // untouched; every item, this one included, still goes on to super.
                ConfirmDialog confirmDialog = ConfirmDialog.newInstanceByConfirmWithCallback(R.string.kb_msg_content_delete_content, R.string.kb_msg_list_delete_title, R.string.btn_ok, R.string.btn_cancel, ACTION_DEL_MSG,
                        new ConfirmDialog.Callback() {

                            @Override
                            public void onConfirmDialogOk(String action) {
                                deleteMessage();
                            }

                            @Override
                            public void onConfirmDialogCancel(String action) {

                            }
                        });
                confirmDialog.show(getSupportFragmentManager(), ACTION_DEL_MSG);
                break;
            default:
                break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only an AdvertiseFragment gets the key forwarded, and super still receives every key.
        if (mNewFragment != null && mNewFragment instanceof AdvertiseFragment) {
            ((AdvertiseFragment) mNewFragment).onKeyDown(keyCode);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void deleteMessage() {
        // restartLoader discards any earlier loader with this id, so each confirmation runs a
        // fresh delete instead of redelivering an old result.
        mLoaderManager.restartLoader(ID_DEL_MSG, null, mLoaderCallback);
    }

    private void getContentWithServId(boolean pNeedProgress) {
        // Reloads after a remote fetch pass false, because the dialog shown by the first call
        // stays up until onLoadFinished dismisses it.
        if (pNeedProgress) {
            showProgressDialog();
        }
        mLoaderManager.restartLoader(ID_GET_CONTENT_SERV_ID, null, mLoaderCallback);
    }

    private void getRemoteMsgs() {
        // Passes the value read by the last lookup, parsed as a long, and sets mRemoteSent so that
        // the next GotMessagesEvent, or onResume if the activity was paused, triggers the reload.
        MessageModel.getMessages(Long.parseLong(mMaxServId));
        mRemoteSent = true;
    }

    @Subscribe
    public void onMsgLoaded(GotMessagesEvent pEvent) {
        // Clearing the flag before reloading means a further event without a new fetch does
        // nothing.
        if (mRemoteSent) {
            mRemoteSent = false;
            getContentWithServId(false);
        }
    }

    private class MsgLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Neither loader yields a cursor; they only move database work off the main thread,
            // and an unknown id returns null.
            CursorLoader loader = null;
            switch (id) {
                case ID_DEL_MSG:
                    loader = new CursorLoader(MessageContentActivity.this) {
                        @Override
                        public Cursor loadInBackground() {
                            MessageModel model = new MessageModel();
                            // Reads mDbId, which is the extras id or the id copied from a
                            // successful lookup.
                            model._id = mDbId;
                            model.delete();
                            return null;
                        }
                    };
                    break;

                case ID_GET_CONTENT_SERV_ID:
                    loader = new CursorLoader(MessageContentActivity.this) {
                        @Override
                        public Cursor loadInBackground() {
                            // These writes happen on the loader thread and are read in
                            // onLoadFinished, where an _id of 0 is taken as not found locally.
                            mModel = MessageModel.getWithServId(mServId);
                            mModel.markRead();
                            mMaxServId = MessageModel.getMaxCommonMsgServIdStr();
                            return null;
                        }
                    };
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            switch (loader.getId()) {
                case ID_DEL_MSG:
                    // The original intent is returned with RESULT_OK to the caller that used
                    // startActivityForResult.
                    setResult(RESULT_OK, getIntent());
                    finish();
                    break;

                case ID_GET_CONTENT_SERV_ID:
                    if (mModel._id == 0) {
                        // Trace: when mRetryTimes is 0 and again when it is 1, a remote fetch is
                        // triggered; on the third miss it is 2, so the dialog closes, a toast
                        // shows and the activity ends.
                        if (mRetryTimes < MAX_RETRY_TIMES) {
                            mRetryTimes++;
                            getRemoteMsgs();
                        } else {
                            dismissProgressDialog();
                            showToast(R.string.kb_msg_load_fail);
                            finish();
                        }
                    } else {
                        // The row id is kept so that a later delete targets this message.
                        mDbId = mModel._id;
                        dismissProgressDialog();
                        initAdvFragment(mModel);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // do nothing...
        }
    }

}
