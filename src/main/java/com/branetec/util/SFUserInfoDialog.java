/*
 * A dialog fragment for the "My Account" window, configured through an arguments Bundle whose keys
 * are string resources. onCreateDialog reads those arguments, uses the active session if none was
 * given, inflates the account layout for the my-account dialog type and fills it from the session.
 * Tablets get a plain Dialog sized from dp integer resources, while phones get an AlertDialog.
 * Both buttons act on the Dialog stored in m_dialog.
 */
package com.branetec.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.branetec.R;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.datamodel.SFISessionManager;
import com.branetec.ui.SFAccountPromotionActivity;
import com.branetec.ui.SFBaseActivity;

/**
 * This class is used to build the "My Account" dialog window.
 */
public class SFUserInfoDialog extends DialogFragment {

    private static final SFLogger sLogger = SFLogger.getInstance(SFUserInfoDialog.class.getName());
    
    private int m_resourceId;
    private View m_dialogView;
    private Dialog m_dialog;
    private int m_titleId;
    private int m_tabletDialogWidthResourceId;
    private int m_tabletDialogHeightResourceId;
    private SFBaseActivity m_activity;
    private String m_dialogType;
    private SFCSession m_session;
    
    
    /**
     * Dismisses whichever Dialog onCreateDialog built and stored, the tablet or the phone variant.
     */
    private View.OnClickListener m_closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            m_dialog.dismiss();
        }
    };
    
    /**
     * Starts the promotion screen for a result with request code 208, so the hosting activity's
     * onActivityResult receives it.
     */
    private View.OnClickListener m_promotionDetailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(m_activity, SFAccountPromotionActivity.class);
            m_activity.startActivityForResult(intent, 208);
        }
    };
     
    /**
     * Required no-argument constructor so the framework can recreate the fragment; an instance
     * built this way shows the active session, which is the one its caller passes.
     */
    public SFUserInfoDialog() {
    }


    /**
     * The session is held only in a field, not in the arguments bundle, so it does not survive the
     * fragment being recreated; the recreated one takes the active session.
     */
    public SFUserInfoDialog(SFCSession session) {
        this.m_session = session;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must be set before the dialog is shown, or getArguments returns null.
        // SFUserPopupWindowUtils.myAccount sets them.
        initFromBundle();
        m_activity = (SFBaseActivity) getActivity();
        if (m_session == null) {
            m_session = SFISessionManager.getActiveSession(m_activity);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);
        builder.setTitle(m_titleId);
        
        if(!TextUtils.isEmpty(m_dialogType) ) {
            // The layout is inflated and filled only for the my-account dialog type. For any other
            // type the builder gets no custom view.
            if (m_dialogType.equals(getString(R.string.sf_dialog_type_value_my_account))) {
                
                LayoutInflater layoutInflater = m_activity.getLayoutInflater();
                m_dialogView = layoutInflater.inflate(m_resourceId, null);
                builder.setView(m_dialogView);
                initWidgetForMyAccount();
            } 
        } 

        // On tablets the inflated view goes into a styled plain Dialog, and the builder is left
        // unused.
        if (getResources().getBoolean(R.bool.isTablet)) {
            m_dialog = new Dialog(m_activity, R.style.custom_dialog_title);
            m_dialog.setTitle(m_titleId);
            m_dialog.setContentView(m_dialogView);
            // The arguments hold resource ids of dp integers, not sizes, so each value is first
            // resolved and then converted to pixels.
            int widthInPixels = SFUiUtils.dpToPixel(getResources().getInteger(m_tabletDialogWidthResourceId));
            int heightInPixels = SFUiUtils.dpToPixel(getResources().getInteger(m_tabletDialogHeightResourceId));
            WindowManager.LayoutParams params = m_dialog.getWindow().getAttributes();
            params.width = widthInPixels;
            params.height = heightInPixels;
        } else {
            m_dialog = builder.create();
        }

        return m_dialog;
    }

    private void initFromBundle() {
        // Each key is looked up through getString, so the sender has to use the same string
        // resources as keys.
        m_titleId = getArguments().getInt(getString(R.string.titleResourceId));
        m_resourceId = getArguments().getInt(getString(R.string.dialogLayoutResourceId));
        m_tabletDialogWidthResourceId = getArguments().getInt(getString(R.string.tabletDialogWidthResourceId));
        m_tabletDialogHeightResourceId = getArguments().getInt(getString(R.string.tabletDialogHeightResourceId));
        m_dialogType = getArguments().getString(getString(R.string.dialogType));
    }

   
    /*-----------------**
     *    My Account   *
     **-----------------*/
    
    private void initWidgetForMyAccount() {
        // With no session or no user data, the widgets keep their layout defaults and neither
        // button gets a listener.
        if (m_session != null) {
            if (m_session.getUserData() != null) {
                TextView currentAccountTextView = (TextView) m_dialogView.findViewById(R.id.sf_tv_dialog_my_account_current_account);//Current Accout:
                setTextView(currentAccountTextView, m_session.getUserData().getEmailAddress());
                
                TextView bindNornevikTextView =  (TextView) m_dialogView.findViewById(R.id.sf_tv_bind_nornevik);
                String accountOid = m_session.getAccountOid();                
                String m_accountOid = SFUiUtils.getAccountId(m_activity);
                sLogger.debug("---------------accountOid---------------" + m_accountOid);
                // The "bound" text is shown only when the stored account id equals the MD5 hex of
                // the session's account oid and both values are non-empty.
                if (!TextUtils.isEmpty(accountOid) && !TextUtils.isEmpty(m_accountOid)
                        && m_accountOid.equals(SFUserUtil.generateMD5sum(accountOid))) {
                    bindNornevikTextView.setText(m_activity.getString(R.string.sf_window_current_bind_nornevik));
                } 
                
                Button myPromotionButton = (Button) m_dialogView.findViewById(R.id.sf_btn_dialog_my_account_promotion);
                myPromotionButton.setOnClickListener(m_promotionDetailClickListener);
                
                Button closeButton = (Button) m_dialogView.findViewById(R.id.sf_btn_dialog_my_account_close);
                closeButton.setOnClickListener(m_closeClickListener);
            }
        } 
    }


    /**
     * Leaves the view's existing text in place when the view is missing or the value is null or
     * empty.
     */
    private void setTextView(TextView tv, String value) {
        if (tv != null && !TextUtils.isEmpty(value)) {
            tv.setText(value);
        }
    }
}
