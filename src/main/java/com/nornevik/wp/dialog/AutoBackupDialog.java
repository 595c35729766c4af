/*
 * Shows a two-page prompt that lets the user turn on automatic backup and pick the upload
 * directory. The static factory builds the dialog, makes the activity its cancel listener and
 * inflates the content. On the first page, the next button switches to the second page and also
 * saves the enable flag to the user preference. The second page shows the saved upload directory
 * and opens the directory picker, and refreshPath writes a chosen path to both the label and the
 * preference. The window width depends on display rotation, and onConfigurationChanged rebuilds
 * the views while keeping the current page.
 */
package com.nornevik.wp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.SelectUpDirList;

/**
 * 开启自动备份对话框
 */
public class AutoBackupDialog extends Dialog implements
        android.view.View.OnClickListener {
    public static final int DIALOG_AUTO_BACKUP_PROMPT = 0x00009c41;
    public static final int ACTIVITY_SELECT_UP_DIR = 0x00009c41;

    private static final int PAGE_FIRST = 1;
    private static final int PAGE_SECOND = 2;
    private Button btnNext;
    private TextView textPath, textCancel;
    private View layoutOne;
    private View layoutTwo;
    private View layoutSetUpDir;
    private Button btnFinish;
    private Activity mActivity;
    private LayoutInflater mLayoutInflater;
    private View autoBackupPromptView;
    /**
     * Records which page is showing so that a rebuild in onConfigurationChanged can return to the
     * second page; only showNextView moves it forward.
     */
    private int currPage = PAGE_FIRST;

    public AutoBackupDialog(Activity activity) {
        super(activity, R.style.NornevikDialog);
        mActivity = activity;
        mLayoutInflater = LayoutInflater.from(mActivity);
        currPage = PAGE_FIRST;
    }


    /**
     * The activity must implement DialogInterface.OnCancelListener, or the cast throws
     * ClassCastException. That listener hears both the cancel and finish buttons, since both call
     * cancel(). The content must be built here, before show, so that the view fields are filled.
     */
    public static AutoBackupDialog getAutoBackupPromptDialog(Activity activity) {
        AutoBackupDialog dialog = new AutoBackupDialog(activity);
        dialog.setOnCancelListener((DialogInterface.OnCancelListener) activity);
        dialog.setContentView();
        return dialog;
    }

    /**
     * Returns true every time; no stored setting is read.
     */
    public static boolean showPrompt() {
        return true;
    }

    /**
     * Needs the content built first, because textPath stays null until initSecondPage runs. The
     * path is saved to the preference right away, not when finish is pressed.
     */
    public void refreshPath(String path) {
        textPath.setText(path);
        setAutoUploadDir(path);
    }

    private void setAutoUploadDir(String path) {
        UserInfoPreference sUserInfoPre = NornevikAppRuntime.getInstance().getUserInfoPreference();
        sUserInfoPre.getAutoBackupSettingInfo().setAutoUploadDir(path);
        sUserInfoPre.save();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.autobackup_prompt_btn_next:
                showNextView();
                // The enable flag is saved as soon as the user leaves the first page, so it stays
                // set even if the second page is later cancelled.
                openAutoBackupSetting();
                break;
            case R.id.autobackup_prompt_btn_cancel:
                cancel();
                break;
            case R.id.autobackup_prompt_set_dir:
                selectUpDir();
                break;
            case R.id.autobackup_prompt_btn_finish:
                cancel();
                break;
        }
    }

    private void selectUpDir() {
        SelectUpDirList.actionSelectUpdirList(mActivity);
    }

    private void openAutoBackupSetting() {
        UserInfoPreference mUserInfoPrefe = NornevikAppRuntime.getInstance().getUserInfoPreference();
        mUserInfoPrefe.getAutoBackupSettingInfo().setOpenAutoBackup(true);
        mUserInfoPrefe.save();
    }

    private void showNextView() {
        currPage = PAGE_SECOND;
        layoutTwo.setVisibility(View.VISIBLE);
        layoutOne.setVisibility(View.GONE);
    }

    /**
     * Inflates a new view on every call, so a second call, as in onConfigurationChanged, shows
     * page one again and replaces every view reference and listener.
     */
    private void setContentView() {
        autoBackupPromptView = mLayoutInflater.inflate(
                R.layout.autobackup_prompt, null);
        setContentView(autoBackupPromptView);
        initFirstPage();
        initSecondPage();
        setDialogSize();
    }

    private void initFirstPage() {
        layoutOne = autoBackupPromptView.findViewById(R.id.autobackup_layout_one);
        layoutOne.setVisibility(View.VISIBLE);
        btnNext = (Button) autoBackupPromptView.findViewById(R.id.autobackup_prompt_btn_next);
        btnNext.setOnClickListener(this);

        textCancel = (TextView) autoBackupPromptView.findViewById(R.id.autobackup_prompt_btn_cancel);
        textCancel.setOnClickListener(this);
        // Once the stored prompt count reaches 3, the cancel label switches to the no-prompt text.
        // Counts 0 to 2 keep the default label, and nothing here changes the count.
        if (getPromptTime() >= 3) {
            textCancel.setText(R.string.btn_autoupload_no_prompt);
        }
    }

    private void initSecondPage() {
        layoutTwo = autoBackupPromptView.findViewById(R.id.autobackup_layout_two);
        // Page two slides in from the right, because fromLeft is false.
        layoutTwo.setAnimation(AnimationUtils.makeInAnimation(mActivity, false));

        btnFinish = (Button) autoBackupPromptView.findViewById(R.id.autobackup_prompt_btn_finish);
        layoutSetUpDir = autoBackupPromptView.findViewById(R.id.autobackup_prompt_set_dir);
        btnFinish.setOnClickListener(this);
        layoutSetUpDir.setOnClickListener(this);

        textPath = (TextView) autoBackupPromptView.findViewById(R.id.autobackup_prompt_text_path);
        textPath.setText(NornevikAppRuntime.getInstance().getUserInfoPreference()
                .getAutoBackupSettingInfo().getAutoUploadDir());
    }

    /**
     * Rotation 90 or 270 counts as landscape; 0, 180 and any other value use portrait sizing.
     */
    private void setDialogSize() {
        int orientation = getWindow().getWindowManager().getDefaultDisplay()
                .getOrientation();
        switch (orientation) {
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                setLandscapeSize();
                break;
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                setPortraitSize();
                break;
            default:
                setPortraitSize();
                break;
        }
    }

    private void setPortraitSize() {
        WindowManager windowManager = mActivity.getWindowManager();
        Display sDisplay = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams sLayoutParams = getWindow().getAttributes();
        // The width is 90 percent of the display width, so 1080 px gives 972; the height follows
        // the content.
        sLayoutParams.width = (int) (sDisplay.getWidth() * 0.9);
        sLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(sLayoutParams);
    }

    private void setLandscapeSize() {
        WindowManager windowManager = mActivity.getWindowManager();
        Display sDisplay = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams sLayoutParams = getWindow().getAttributes();
        // Landscape uses 80 percent of the display width, so 1920 px gives 1536.
        sLayoutParams.width = (int) (sDisplay.getWidth() * 0.8);
        sLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(sLayoutParams);
    }

    private int getPromptTime() {
        return NornevikAppRuntime.getInstance().getUserInfoPreference()
                .getAutoBackupSettingInfo().getPromptOpenTime();
    }

    /**
     * Rebuilding always returns to page one, so the second page is shown again if it was active.
     * The path label is re-read from the preference, so a path saved through refreshPath survives
     * the rebuild.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        setContentView();
        if (currPage == PAGE_SECOND)
            showNextView();
    }
}
