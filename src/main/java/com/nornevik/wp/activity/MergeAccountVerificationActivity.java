/*
 * Shows the outcome of an account merge and then chooses the next screen. Callers pass a type and
 * both account names as extras; initData builds the tip and attention texts for that type.
 * Pressing the merge button either starts the pending outside intent held in Nornevik.mIntent or
 * opens the auto-upload setup or the main screen, and in every case finishes this screen.
 */
package com.nornevik.wp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nornevik.wp.Nornevik;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.util.AutoUploadUtil;

/**
 *
 *合并后提示页面
 *
 */
public class MergeAccountVerificationActivity extends ActivityFragmentLoginBase implements
        View.OnClickListener {

    /**
     * 合淘宝界面跳转进入类型
     */
    public static final int ACCOUNT_VERIFICATION_MERGE_TAOBAO = 0;
    /**
     * 合并可盒界面跳转进入类型
     */
    public static final int ACCOUNT_VERIFICATION_MERGE_NORNEVIK = 1;

    /**
     * 启动新的 Activity，清除旧的
     *
     * @param context 上下文
     */
    public static void actionMergeAccountVerification(Context context, int type, String nornevikAccount, String taobaoAccount) {
        Intent intent = new Intent(context, MergeAccountVerificationActivity.class);
        // NEW_TASK allows a non-Activity context; CLEAR_TOP drops screens above an existing
        // instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // These three extra keys must match the ones read in initData.
        intent.putExtra("type", type);
        intent.putExtra("nornevik", nornevikAccount);
        intent.putExtra("taobao", taobaoAccount);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kb_layout_merge_account_verification);
        UiUtilities.getView(this, R.id.kb_btn_merge_account).setOnClickListener(this);
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing type yields -1, and any negative type leaves both text views as the layout
            // set them.
            int type = intent.getIntExtra("type", -1);
            if (type >= 0) {
                String nornevikAccount = intent.getStringExtra("nornevik");
                String taobaoAccount = intent.getStringExtra("taobao");
                String tip = null;
                String attention = null;
                // Any non-negative type other than the two constants leaves tip and attention null
                // when they are set on the views.
                switch (type) {
                    case ACCOUNT_VERIFICATION_MERGE_TAOBAO:
                        // In the Taobao text only the Taobao account is used in the tip. The
                        // attention line takes the Nornevik account first, then the Taobao account.
                        tip = String.format(
                                getString(R.string.kb_welcome_merge_login_more_verification_taobao_account_tip),
                                taobaoAccount);
                        attention = String.format(
                                getString(R.string.kb_welcome_merge_login_more_verification_taobao_account_attention),
                                nornevikAccount,
                                taobaoAccount);
                        break;
                    case ACCOUNT_VERIFICATION_MERGE_NORNEVIK:
                        // The Nornevik tip has no placeholders, so it is used without formatting.
                        tip = getString(R.string.kb_welcome_merge_login_more_verification_nornevik_account_tip);
                        attention = String.format(
                                getString(R.string.kb_welcome_merge_login_more_verification_nornevik_account_attention),
                                nornevikAccount,
                                taobaoAccount);
                        break;
                    // 暂不支持
                    default:
                        break;

                }
                UiUtilities.setText(this, R.id.kb_tv_merge_account_verfication_tip, tip);
                UiUtilities.setText(this, R.id.kb_tv_merge_account_verfication_attention, attention);
            }
        }
    }

    @Override
    protected boolean checkWrappingSliding() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Every path starts the next screen and then finishes this one.
            case R.id.kb_btn_merge_account:
                // 主界面进入
                if (Nornevik.mIntent == null) {
                    // 清空待跳转外界的 Intent 信息
                    Nornevik.mIntent = null;

                    // A prompt check result of 4 opens the auto-upload setting with the "login"
                    // source; any other result goes to the main screen.
                    if (AutoUploadUtil.getInstance().checkNeedPrompt() == 4) {
                        AutoUploadSetting.actionAutoUploadSetting(this,
                                "login");
                    } else {
                        // 进入 MainActivity
                        MainActivity.actionMainActivity(this);
                    }
                } else {
                    // Cleared right after starting, so the next press of this button takes the
                    // main-screen path.
                    startActivity(Nornevik.mIntent);
                    // 清空待跳转外界的 Intent 信息
                    Nornevik.mIntent = null;
                }

                finish();
                break;
            default:
                break;
        }
    }
}
