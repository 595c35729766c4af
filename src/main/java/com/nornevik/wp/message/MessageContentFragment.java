/*
 * Shows a single message, picked by the database id in the fragment arguments, and lets the user
 * agree to it, reject it or jump to the file tab. A loader reads the message on a background
 * thread into mModel and marks it read, and returns no cursor. When the load finishes, the views
 * are filled from mModel, the matching notification is cancelled and any progress dialog is
 * dismissed. Agree and reject go through methods on the model, and their results come back as
 * DealedWithMessageEvent on the event bus. The fragment only receives that event while resumed; it
 * shows a toast and reloads the message so the state icon and buttons update.
 */
package com.nornevik.wp.message;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.message.event.DealedWithMessageEvent;
import com.nornevik.android.library.message.model.MessageModel;
import com.nornevik.android.library.message.model.SharedMsgModel;
import com.nornevik.android.library.util.CommonUtil;
import com.nornevik.android.library.util.UiUtil;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.MainActivity;
import com.nornevik.wp.activity.fragment.FragmentBase;
import com.nornevik.wp.notification.NornevikNotificationManager;
import com.squareup.otto.Subscribe;

public class MessageContentFragment extends FragmentBase {

    public static final String KEY_DB_ID = "_id";
    public static final String KEY_URI_TITLE = "uri_title";
    public static final String KEY_URI_URL = "uri_url";
    public static final String KEY_URI_ID = "uri_id";

    /**
     * Loader id shared by the restartLoader calls and by the switches in onCreateLoader and
     * onLoadFinished.
     */
    private static final int ID_GET_CONTENT_DB_ID = 1;

    /**
     * Fragment manager tag for the reject confirmation dialog.
     */
    private static final String ACTION_DEL_MSG = "dialog_delMsg";

    private TextView mTvTime;
    private TextView mTvFrom;
    private TextView mTvContent;

    private View mLlBottomChoiceGroup;

    private Context mContext;
    private ImageView mIvState;

    private LoaderManager mLoaderManager;
    private MsgContentLoaderCallback mLoaderCallback;

    /**
     * Read from the arguments under KEY_DB_ID; Bundle.getInt gives 0 when the key is absent.
     */
    private int mDbId;

    /**
     * Assigned on the loader's background thread and read on the UI thread by setContent and
     * clearNotification. It is null until the first load completes, which is why doReject and
     * doJoin check it.
     */
    private MessageModel mModel;

    /**
     * Set only through doReject and read only for reject results in onMsgDealed; once true it
     * stays true for later reject events.
     */
    private boolean mShowToast = false;

    private ActionBar mBar;

    /**
     * The bundle is stored as arguments and read in onCreateView, so it needs an int under
     * KEY_DB_ID.
     */
    public static MessageContentFragment newInstance(Bundle pBundle) {
        MessageContentFragment fragment = new MessageContentFragment();
        fragment.setArguments(pBundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Register and unregister are paired in onResume and onPause, so this fragment never
        // receives results posted while it is paused.
        EventBus.getInstance().register(this);
    }

    @Override
    public void onPause() {
        EventBus.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mLoaderManager != null) {
            // Stops the message loader so that no onLoadFinished arrives after the fragment is
            // gone.
            mLoaderManager.destroyLoader(ID_GET_CONTENT_DB_ID);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.kb_layout_fragment_msg_content, container, false);

        setHasOptionsMenu(true);
        // Order matters: the views and the id must exist, and initLoader must set mLoaderManager
        // and mLoaderCallback, before the first load calls restartLoader.
        initView(view);
        initParams(getArguments());
        initLoader();
        // The first load runs without a progress dialog; this is the only call to
        // getContentWithDbId.
        getContentWithDbId(false);

        return view;
    }

    private void initLoader() {
        mLoaderManager = getLoaderManager();
        mLoaderCallback = new MsgContentLoaderCallback();
    }

    private void getContentWithDbId(boolean pNeedProgress) {
        if (pNeedProgress) {
            showProgressDialog();
        }
        // restartLoader drops any running load with this id and starts a new one, so each call
        // re-reads the row instead of reusing an earlier result.
        mLoaderManager.restartLoader(ID_GET_CONTENT_DB_ID, null, mLoaderCallback);
    }

    private class MsgContentLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = null;
            switch (id) {
                case ID_GET_CONTENT_DB_ID:
                    // The CursorLoader is used only as a background runner: the real result is
                    // written to mModel, not returned as a cursor.
                    loader = new CursorLoader(mContext) {

                        @Override
                        public Cursor loadInBackground() {
                            mModel = MessageModel.getWithDbId(mDbId);
                            // 强制标记为已读
                            mModel.markRead();
                            // The null cursor is ignored; onLoadFinished reads mModel instead.
                            return null;
                        }

                    };
                    break;
                default:
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            switch (loader.getId()) {
                case ID_GET_CONTENT_DB_ID:
                    setContent();
                    clearNotification();
                    dismissProgressDialog();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }

    }

    private void clearNotification() {
        // Only the "activity" and "shared" types cancel a notification; any other type leaves
        // notifications as they are.
        switch (mModel.type) {
            case "activity":
                NornevikNotificationManager.getInstance().cancelCommonMsgNotification();
                break;
            case "shared":
                NornevikNotificationManager.getInstance().cancelSharedMsgNotification();
                break;
            default:
                break;
        }

    }

    private void setContent() {
        switch (mModel.type) {
            case "activity":
                if (TextUtils.isEmpty(mModel.operatorName)) {
                    mTvFrom.setText(R.string.kb_msg_list_item_default_sender);
                } else {
                    mTvFrom.setText(mModel.operatorName);
                }
                mTvTime.setText(CommonUtil.formatDate(mModel.createAt, "yyyy年MM月dd HH:mm"));
                // The leading spaces indent the first line of the body text.
                mTvContent.setText("      " + mModel.body);

                mBar.setTitle(mModel.title);

                // INVISIBLE keeps the icon's space in the layout. Activity messages never show the
                // agree and reject group.
                mIvState.setVisibility(View.INVISIBLE);
                mLlBottomChoiceGroup.setVisibility(View.GONE);
                break;
            case "shared":
                SharedMsgModel model = SharedMsgModel.convertFromMessageModel(mModel);
                mTvFrom.setText(model.inviteName);
                mTvTime.setText(CommonUtil.formatDate(model.createTime, "yyyy年MM月dd HH:mm"));

                String dirName = model.getSharedDirName();
                mTvContent.setText("      " + getString(R.string.kb_msg_list_item_shared_subtitle)
                        + getString(R.string.kb_msg_list_item_shared_content, dirName));

                mBar.setTitle(getString(R.string.kb_msg_list_item_shared_title, dirName));
                // For shared messages, state 1 shows the agreed icon and state 2 shows the
                // rejected icon, and both hide the buttons. Any other value, such as 0, counts as
                // undecided, so the icon is hidden and the button group is shown.
                switch (mModel.state) {
                    case 1:
                        mIvState.setImageResource(R.drawable.kb_msg_item_state_agree);
                        mIvState.setVisibility(View.VISIBLE);
                        mLlBottomChoiceGroup.setVisibility(View.GONE);
                        break;
                    case 2:
                        mIvState.setImageResource(R.drawable.kb_msg_item_state_reject);
                        mIvState.setVisibility(View.VISIBLE);
                        mLlBottomChoiceGroup.setVisibility(View.GONE);
                        break;
                    default:
                        mIvState.setVisibility(View.INVISIBLE);
                        mLlBottomChoiceGroup.setVisibility(View.VISIBLE);
                        break;
                }
                break;
            default:
                break;
        }

    }

    private void initView(View pRoot) {

        mLlBottomChoiceGroup = UiUtil.getView(pRoot, R.id.ll_bottom_btn_choice_group);
        // 发件信息
        mTvFrom = (TextView) UiUtil.getView(pRoot, R.id.tv_msg_from);
        mTvTime = (TextView) UiUtil.getView(pRoot, R.id.tv_msg_time);
        mIvState = (ImageView) UiUtil.getView(pRoot, R.id.iv_msg_state);

        // 内容
        mTvContent = (TextView) UiUtil.getView(pRoot, R.id.tv_msg_content);
        TextView btnAgree = (TextView) UiUtil.getView(pRoot, R.id.btn_agree);
        // All three buttons share one listener, which dispatches on the view id.
        btnAgree.setOnClickListener(mOnClickListener);
        TextView btnReject = (TextView) UiUtil.getView(pRoot, R.id.btn_reject);
        btnReject.setOnClickListener(mOnClickListener);
        TextView btnEnter = (TextView) UiUtil.getView(pRoot, R.id.btn_enter);
        btnEnter.setOnClickListener(mOnClickListener);

        // Needs a Sherlock host activity; home-as-up is turned on for the message screen.
        mBar = getSherlockActivity().getSupportActionBar();
        mBar.setDisplayHomeAsUpEnabled(true);
    }

    private void initParams(Bundle pBundle) {
        mDbId = pBundle.getInt(KEY_DB_ID);
    }

    /**
     * Confirming rejects the message and asks for a result toast; cancelling does nothing.
     */
    public class RejectDialogCallback implements MessageRejectDialog.OnDialogClickListener {
        @Override
        public void onConfirm() {
            doReject(true);
        }

        @Override
        public void onCancel() {
        }

    }

    private void showRejectDialog() {
        MessageRejectDialog.newInstance(R.string.kb_msg_content_reject_title,
                R.string.kb_msg_content_reject_subcontent, R.string.kb_msg_content_reject_content,
                R.string.btn_ok, R.string.btn_cancel, new RejectDialogCallback()).show(
                getFragmentManager(), ACTION_DEL_MSG);
    }
    
    private void doReject(boolean pShowToast) {
        // Ignored until the message has loaded. The flag is stored first so that onMsgDealed knows
        // whether to toast the reject result.
        if (mModel != null) {
            mShowToast = pShowToast;
            mModel.reject();
        }
    }

    private void doJoin() {
        if (mModel != null) {
            mModel.agree();
        }
    }

    private void doEnter() {
        // Opens the main activity on the file tab named by this string.
        MainActivity.actionMainActivityByTab(getActivity(), "nornevikTAB_FILE_MAIN");
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_agree:
                    doJoin();
                    break;
                case R.id.btn_reject:
                    showRejectDialog();
                    break;
                case R.id.btn_enter:
                    doEnter();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Event type 1 is an agree result and always toasts success or failure. Type 2 is a reject
     * result and toasts only when doReject asked for it. Every event reloads the message so the
     * view shows the new state.
     */
    @Subscribe
    public void onMsgDealed(DealedWithMessageEvent pEvent) {
        switch (pEvent.mType) {
            case 1:
                showToast(pEvent.success ? R.string.kb_msg_agree_success : R.string.kb_msg_agree_fail);
                break;
            case 2:
                if (mShowToast) {
                    showToast(pEvent.success ? R.string.kb_msg_reject_success : R.string.kb_msg_reject_fail);
                }
                break;
            default:
                break;
        }
        // Reloads directly without a progress dialog.
        mLoaderManager.restartLoader(ID_GET_CONTENT_DB_ID, null, mLoaderCallback);
    }

}
