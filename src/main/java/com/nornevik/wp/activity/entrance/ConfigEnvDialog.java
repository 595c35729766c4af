/*
 * Dialog with three rows that each store an environment setting and then end the app process, so
 * the next start reads the new value. showDialog creates the fragment and shows it under TAG.
 * onCreateDialog inflates the layout, wires the rows in initComponents and wraps them in a
 * full-size themed Dialog. All three rows share one click listener that dispatches on the view id.
 */
package com.nornevik.wp.activity.entrance;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.nornevik.android.library.config.ConfigManager;
import com.nornevik.android.library.log.KbLog;
import com.nornevik.android.library.util.UiUtil;
import com.nornevik.wp.R;

public class ConfigEnvDialog extends DialogFragment{

    private static final String TAG = "DownloadListContextualDialog";

    private final static KbLog.LogId LOG_ID = KbLog.getKbLogId(TAG);

    private View mDaily;
    private View mPrerelease;
    private View mRelease;

    /**
     * Each row writes its own value (daily 0, prerelease 1, release 2) before killProcess; any
     * other id does nothing.
     */
    private View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_daily:
                    ConfigManager.getInstance().writeConfig(0);
                    killProcess();
                    break;
                case R.id.ll_prerelease:
                    ConfigManager.getInstance().writeConfig(1);
                    killProcess();
                    break;
                case R.id.ll_release:
                    ConfigManager.getInstance().writeConfig(2);
                    killProcess();
                    break;
            }
        }
    };

    public static void showDialog(FragmentManager fm) {
        ConfigEnvDialog dialog = ConfigEnvDialog.newInstance();
        dialog.show(fm, ConfigEnvDialog.TAG);
    }

    public static ConfigEnvDialog newInstance(){
        return new ConfigEnvDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent, so the content size comes from the MATCH_PARENT params
        // passed to setContentView below.
        ViewGroup contentView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.kb_config_env_dialog, null);
        initComponents(contentView);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_Nornevik_Light_Dialog);
        dialog.setContentView(contentView, params);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * setOnClickListener is called on each looked-up view, so all three ids must be present in the
     * inflated layout.
     */
    private void initComponents(View rootView){
        mDaily = UiUtil.getView(rootView, R.id.ll_daily);
        mPrerelease = UiUtil.getView(rootView, R.id.ll_prerelease);
        mRelease = UiUtil.getView(rootView, R.id.ll_release);

        mDaily.setOnClickListener(mOnclickListener);
        mPrerelease.setOnClickListener(mOnclickListener);
        mRelease.setOnClickListener(mOnclickListener);
    }


    // restart the app so the new environment config takes effect
    private void killProcess(){
        // Ends the process right after writeConfig returns, so no dismiss or later lifecycle
        // callback of this dialog runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
