/*
 * Screen where the user enters a nine-character device serial and a note to register a TV with the
 * account, and optionally then shares an album to it. Text watchers and focus handlers keep the
 * field backgrounds and the OK label colour in step with that input rule. Tapping OK validates the
 * input and calls NornevikController.addNewDevc. The inner listener, attached in onResume and
 * detached in onPause, receives the results. When an album id was passed in, a successful add goes
 * on to shareAlbumToTv, and that success returns the new user id and note to the caller through
 * setResult.
 */
package com.nornevik.wp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.entity.albums.Devc;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;

import java.util.Timer;
import java.util.TimerTask;

public class AddNewTVActivity extends ActivityFragmentLoginBase implements View.OnClickListener,
        View.OnFocusChangeListener {
    public static final int ACTION_PHOTOS_OF_ALBUM = 1;
    public static final int ACTION_SHARE_TO_TV = 2;

    /**
     * Add-only entry: no album id is passed, so a successful add simply finishes. NEW_TASK lets a
     * non-Activity context start it, and CLEAR_TOP closes any activities above an existing
     * instance in the task.
     */
    public static void actionAddNewTV(Context context) {
        Intent sIntent = new Intent(context, AddNewTVActivity.class);
        sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(sIntent);
    }

    /**
     * Share entry: albumId turns on the share step after the add, oldUserId is forwarded to
     * shareAlbumToTv, and isViewShareToTV picks the title. Unlike the other overload, it sets no
     * intent flags.
     */
    public static void actionAddNewTV(Context context, String albumId, String oldUserId, boolean isViewShareToTV) {
        Intent sIntent = new Intent(context, AddNewTVActivity.class);
        sIntent.putExtra("albumId", albumId);
        sIntent.putExtra("oldUserId", oldUserId);
        sIntent.putExtra("isViewShareToTV", isViewShareToTV);
        context.startActivity(sIntent);
    }

    private TextView actionbar_ok;
    private EditText mEtTVText;
    private EditText mEtTVDescription;
    /**
     * User id of the newly added device, taken from the add callback and returned to the caller in
     * setResult.
     */
    private String userId;
    private String albumId;
    private String oldUserId;
    /**
     * Trimmed note captured each time addNewTV runs, even when validation then fails; setResult
     * returns the latest value.
     */
    private String tv_note;
    private boolean isViewShareToTV;

    /**
     * Kept in a field so that the same instance is added to and removed from the controller.
     */
    private NornevikAddNewTVListener addNewTVListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kb_add_new_tv);
        // A missing extra yields null, which TextUtils.isEmpty treats as empty, so the callback
        // takes the add-only path.
        this.albumId = getIntent().getStringExtra("albumId");
        this.oldUserId = getIntent().getStringExtra("oldUserId");
        this.isViewShareToTV = getIntent().getBooleanExtra("isViewShareToTV", false);

        // show home and the custom view
        getSupportActionBar().setDisplayOptions(18);
        getSupportActionBar().setCustomView(R.layout.kb_custom_actionbar_share_tv);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Label whose colour signals whether the form is ready to submit.
        actionbar_ok = (TextView) UiUtilities.getView(this, R.id.tv_ok);
        if (isViewShareToTV) {
            UiUtilities.setText(this, R.id.tv_title, getResources().getString(R.string.share_to_tv));
        } else {
            UiUtilities.setText(this, R.id.tv_title, getResources().getString(R.string.add_new_tv));
        }
        Drawable mdDrawable = getResources().getDrawable(R.drawable.kb_bg_actionbar);
        mdDrawable.setAlpha(255);
        getSupportActionBar().setBackgroundDrawable(mdDrawable);

        UiUtilities.getView(this, R.id.rela_ok).setOnClickListener(this);
        UiUtilities.getView(this, R.id.iv_help).setOnClickListener(this);

        mEtTVText = (EditText) UiUtilities.getView(this, R.id.et_tv_text);
        mEtTVDescription = (EditText) UiUtilities.getView(this, R.id.et_tv_description);

        mEtTVText.setOnFocusChangeListener(this);
        mEtTVText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing anything clears an earlier warn background back to the normal editing
                // style.
                if (s != null && 0 != s.length()) {
                    UiUtilities.getView(AddNewTVActivity.this, R.id.et_tv_text).setBackgroundResource(
                            R.drawable.kb_bg_edittext);
                }
                String devc_serial = mEtTVText.getText().toString().trim();
                String tvNote = mEtTVDescription.getText().toString().trim();

                // Readiness rule shared by both watchers: OK turns white only when the trimmed
                // serial has exactly 9 characters and the trimmed note is non-empty. For example,
                // a 9-character serial with the note "Den" gives white, while an 8-character
                // serial gives the muted colour.
                if (devc_serial.length() == 9 && !TextUtils.isEmpty(tvNote)) {
                    actionbar_ok.setTextColor(getResources().getColor(R.color.white));
                } else {
                    actionbar_ok.setTextColor(getResources().getColor(R.color.kb_color_pic_normal));
                }
            }
        });

        mEtTVDescription.setOnFocusChangeListener(this);
        mEtTVDescription.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && 0 != s.length()) {
                    UiUtilities.getView(AddNewTVActivity.this, R.id.et_tv_description).setBackgroundResource(
                            R.drawable.kb_bg_edittext);
                }
                String devc_serial = mEtTVText.getText().toString().trim();
                String tvNote = mEtTVDescription.getText().toString().trim();

                // Repeats the serial watcher's check, so an edit in either field refreshes the OK
                // colour.
                if (devc_serial.length() == 9 && !TextUtils.isEmpty(tvNote)) {
                    actionbar_ok.setTextColor(getResources().getColor(R.color.white));
                } else {
                    actionbar_ok.setTextColor(getResources().getColor(R.color.kb_color_pic_normal));
                }
            }
        });
        addNewTVListener = new NornevikAddNewTVListener();
    }

    private void showKeyBoard(EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, as hideKeyBoard does
        // in onPause.
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    private void hideKeyBoard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when a focused view exists and is attached to a window, because
        // the hide call needs that view's window token.
        if (inputMethodManager != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

    }

    @Override
    protected void onResume() {
        // The listener is registered on every resume and removed on every pause, so each
        // registration is matched by a removal.
        NornevikController.getInstance().addListener(addNewTVListener);
        // Opens the keyboard on the serial field after a 500 ms delay, run from a java.util.Timer
        // task.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                showKeyBoard(mEtTVText);
            }
        }, 500);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Detached before pausing so that the controller holds no reference to this listener while
        // the screen is in the background.
        NornevikController.getInstance().removeListener(addNewTVListener);
        hideKeyBoard();
        super.onPause();
    }

    /**
     * Reuses the launching Intent, so its original extras go back along with userid and tvNote.
     * The method then closes the screen.
     */
    private void setResult() {
        Intent sIntent = getIntent();
        sIntent.putExtra("userid", userId);
        sIntent.putExtra("tvNote", tv_note);
        setResult(Activity.RESULT_OK, sIntent);
        finish();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.et_tv_text:
                tvTextFocusChange(hasFocus);
                break;
            case R.id.et_tv_description:
                tvDescriptionFocusChange(hasFocus);
                break;
            default:
                break;
        }

    }

    /**
     * On leaving the field, a 9-character trimmed serial gets the disabled background and any
     * other length gets the warn background. On entering the field, the normal editing background
     * returns.
     */
    private void tvTextFocusChange(boolean hasFocus) {
        if (!hasFocus) {
            String tvText = mEtTVText.getText().toString().trim();
            if (tvText.length() == 9) {
                UiUtilities.getView(this, R.id.et_tv_text).setBackgroundResource(R.drawable.kb_bg_edittext_disable);
            } else {
                UiUtilities.getView(this, R.id.et_tv_text).setBackgroundResource(R.drawable.kb_bg_edittext_warn);
            }
        } else {
            UiUtilities.getView(this, R.id.et_tv_text).setBackgroundResource(R.drawable.kb_bg_edittext);
        }
    }

    /**
     * Same pattern as the serial field, but the note passes when its trimmed length is at least 1.
     */
    private void tvDescriptionFocusChange(boolean hasFocus) {
        if (!hasFocus) {
            String tvDescription = mEtTVDescription.getText().toString().trim();
            if (tvDescription.length() > 0) {
                UiUtilities.getView(this, R.id.et_tv_description).setBackgroundResource(
                        R.drawable.kb_bg_edittext_disable);
            } else {
                UiUtilities.getView(this, R.id.et_tv_description).setBackgroundResource(R.drawable.kb_bg_edittext_warn);
            }
        } else {
            UiUtilities.getView(this, R.id.et_tv_description).setBackgroundResource(R.drawable.kb_bg_edittext);
        }
    }

    /**
     * Checks the serial length first and then the note, so only one toast shows: a 7-character
     * serial with an empty note reports only the serial problem. Only when both checks pass does
     * it hide the keyboard, show progress and send the request, whose outcome arrives in
     * addNewDevcCallBack.
     */
    private void addNewTV() {
        String uid = mUserInfoPre.getUserInfo().getUid();
        String sid = mUserInfoPre.getUserInfo().getSid();
        String devc_serial = mEtTVText.getText().toString().trim();
        tv_note = mEtTVDescription.getText().toString().trim();
        if (devc_serial.length() != 9) {
            showToast(R.string.kb_empty_devc_serial);
        } else if (TextUtils.isEmpty(tv_note)) {
            showToast(R.string.kb_empty_tv_note);
        } else {
            hideKeyBoard();
            showProgressDialog(R.string.message_progress_add_new_tv);
            NornevikController.getInstance().addNewDevc(uid, sid, devc_serial, tv_note);
        }
    }

    @Override
    protected boolean checkWrappingSliding() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // rela_ok submits the form; iv_help opens the screen about sharing an album to a TV.
        switch (v.getId()) {
            case R.id.rela_ok:
                addNewTV();
                break;
            case R.id.iv_help:
                AboutShareAlbumToTVActivity.actionAboutShareAlbumToTV(AddNewTVActivity.this);
                break;
            default:
                break;
        }
    }

    /**
     * Receives controller results for the add and share requests and drives the dialog, toasts and
     * how the screen exits.
     */
    class NornevikAddNewTVListener extends NornevikListener {

        @Override
        public void addNewDevcCallBack(MessagingException result, int progress, Devc devc) {
            // A null result means success; a call with progress 0 does nothing, and only a
            // non-zero progress is acted on.
            if (null == result) {
                if (progress != 0) {
                    // Without an album id, the add is the whole job: the dialog closes and the
                    // screen finishes without setting a result. With an album id, the progress
                    // dialog stays up while the share request goes out with the new device's user
                    // id.
                    if (TextUtils.isEmpty(albumId)) {
                        dismissProgressDialog();
                        showToast(getString(R.string.add_new_tv_success));
                        finish();
                    } else {
                        userId = devc.getUserid();
                        NornevikController.getInstance().shareAlbumToTv(mUserInfoPre.getUserInfo().getUid(),
                                mUserInfoPre.getUserInfo().getSid(), oldUserId, userId, albumId);
                    }
                }
            } else {
                // Copied into a final local so the anonymous Runnable can capture it; the error
                // handling then runs on the UI thread.
                final MessagingException mresult = result;
                runOnUiThread(new Runnable() {
                    public void run() {
                        dismissProgressDialog();
                        // 18002: device already added, 10203: device does not exist
                        if (mresult.getExceptionType() == 18002) {
                            showToast(getString(R.string.add_new_tv_fail_Repeat_add));
                            UiUtilities.getView(AddNewTVActivity.this, R.id.et_tv_text).setBackgroundResource(
                                    R.drawable.kb_bg_edittext_warn);
                        } else if (mresult.getExceptionType() == 10203) {
                            showToast(getString(R.string.add_new_tv_fail_devc_not_exist));
                            UiUtilities.getView(AddNewTVActivity.this, R.id.et_tv_text).setBackgroundResource(
                                    R.drawable.kb_bg_edittext_warn);
                        } else {
                            // For any other error type, only a generic toast shows and the serial
                            // field background is left unchanged.
                            showToast(getString(R.string.add_new_tv_fail));
                        }
                    }
                });
            }

        }

        @Override
        public void shareAlbumListToDevcCallBack(MessagingException result, int progress) {
            if (null == result) {
                if (progress != 0) {
                    dismissProgressDialog();
                    showToast(getString(R.string.share_photo_to_tv_success));
                    setResult();
                }
            } else {
                dismissProgressDialog();
                showToast(getString(R.string.kb_share_new_album_to_devc_fail));
            }
        }

        @Override
        public void shareAlbumToTvCallBack(MessagingException result, int progress) {
            // On success, setResult hands userid and tvNote back and closes the screen. On
            // failure, the screen stays open and the entered text remains, so the user can submit
            // again.
            if (null == result) {
                if (progress != 0) {
                    dismissProgressDialog();
                    showToast(getString(R.string.share_photo_to_tv_success));
                    setResult();
                }
            } else {
                dismissProgressDialog();
                showToast(getString(R.string.kb_share_new_album_to_devc_fail));
            }
        }
    }
}
