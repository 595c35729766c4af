package com.nornevik.wp.message;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.nornevik.android.library.util.UiUtil;
import com.nornevik.wp.R;

/**
 * Confirm dialog with title, message, sub-message and two buttons, each text given as a string
 * resource id.
 */
public class MessageRejectDialog extends DialogFragment {

    /**
     * @brief 窗口标题
     */
    private int mIdTitle;

    /**
     * @brief 次级消息
     */
    private int mIdSubMessage;

    /**
     * @brief 主要消息
     */
    private int mIdMessage;

    /**
     * @brief positive 按钮的文字
     */
    private int mIdBtnConfirm;

    /**
     * @brief negative 按钮文字
     */
    private int mIdBtnCancel;

    /**
     * @brief 同意按钮和取消按钮监听器
     */
    private OnDialogClickListener mListener;

    private static final String KEY_ID_TITLE = "title";

    private static final String KEY_ID_SUB_MESSAGE = "sub_msg";

    private static final String KEY_ID_MESSAGE = "msg";

    private static final String KEY_ID_CONFIRM = "confirm";

    private static final String KEY_ID_CANCEL = "cancel";

    private Dialog mDialog;

    /**
     * Resource ids go through the arguments Bundle, so they survive when the fragment is
     * recreated. The listener is only a field and is not saved: after recreation it is null, and
     * the buttons then only dismiss.
     */
    public static MessageRejectDialog newInstance(int pIdTitle, int pIdSubMsg, int pIdMsg,
            int pIdConfirm, int pIdCancel, OnDialogClickListener pListener) {
        MessageRejectDialog rejectDialog = new MessageRejectDialog();

        Bundle args = new Bundle();
        args.putInt(KEY_ID_TITLE, pIdTitle);
        args.putInt(KEY_ID_SUB_MESSAGE, pIdSubMsg);
        args.putInt(KEY_ID_MESSAGE, pIdMsg);
        args.putInt(KEY_ID_CONFIRM, pIdConfirm);
        args.putInt(KEY_ID_CANCEL, pIdCancel);
        rejectDialog.setArguments(args);
        rejectDialog.setBtnListener(pListener);

        return rejectDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments every id stays 0, and getString in onCreateDialog would then fail for
        // a missing resource.
        if (args != null) {
            mIdTitle = args.getInt(KEY_ID_TITLE);
            mIdSubMessage = args.getInt(KEY_ID_SUB_MESSAGE);
            mIdMessage = args.getInt(KEY_ID_MESSAGE);
            mIdBtnConfirm = args.getInt(KEY_ID_CONFIRM);
            mIdBtnCancel = args.getInt(KEY_ID_CANCEL);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        mDialog = new Dialog(context, R.style.Theme_Nornevik_Light_Dialog);

        View mainView = View.inflate(context, R.layout.kb_msg_confirm_dialog, null);

        // Each panel and button is set visible explicitly. The layout is therefore expected to
        // hide them by default. button3 acts as the cancel button and comes with its divider.
        UiUtil.setVisibilitySafe(mainView, R.id.topPanel, View.VISIBLE);
        UiUtil.setText(mainView, R.id.alertTitle, context.getString(mIdTitle));
        UiUtil.setVisibilitySafe(mainView, R.id.message, View.VISIBLE);
        UiUtil.setText(mainView, R.id.message, context.getString(mIdMessage));
        UiUtil.setVisibilitySafe(mainView, R.id.sub_message, View.VISIBLE);
        UiUtil.setText(mainView, R.id.sub_message, context.getString(mIdSubMessage));

        RejectListener onClickListener = new RejectListener();

        UiUtil.setVisibilitySafe(mainView, R.id.buttonPanel, View.VISIBLE);
        UiUtil.setVisibilitySafe(mainView, R.id.button1, View.VISIBLE);
        UiUtil.setText(mainView, R.id.button1, context.getString(mIdBtnConfirm));
        UiUtil.getView(mainView, R.id.button1).setOnClickListener(onClickListener);

        UiUtil.setVisibilitySafe(mainView, R.id.button3, View.VISIBLE);
        UiUtil.setVisibilitySafe(mainView, R.id.divide3, View.VISIBLE);
        UiUtil.setText(mainView, R.id.button3, context.getString(mIdBtnCancel));
        UiUtil.getView(mainView, R.id.button3).setOnClickListener(onClickListener);

        mDialog.setContentView(mainView);
        return mDialog;
    }

    public void setBtnListener(OnDialogClickListener pListener) {
        mListener = pListener;
    }

    /**
     * Shared by both buttons and told apart by view id. Any click, even with no listener set,
     * dismisses the dialog after the callback runs.
     */
    public class RejectListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button1:
                    if (mListener != null) {
                        mListener.onConfirm();
                    }
                    break;

                case R.id.button3:
                    if (mListener != null) {
                        mListener.onCancel();
                    }
                    break;

                default:
                    break;
            }

            mDialog.dismiss();
        }
    }

    public interface OnDialogClickListener {
        void onConfirm();

        void onCancel();
    }
}
