/*
 * Offers the order review activity three ways to set the shipping contact; each one opens the
 * activity's shipping address screen with a different flag pair and then closes the dialog. A
 * close button only dismisses. The isExist argument is kept in the fragment arguments so it
 * survives recreation, and it decides whether the edit option is shown.
 */
package com.branetec.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.branetec.R;
import com.branetec.ui.SFOrderReviewActivity;

/**
 * Select Shipping information, enter the shipping address window.
 */
public class SFSelectContactSourceDialog extends DialogFragment {

	private SFOrderReviewActivity m_activity;

	private ViewGroup m_vgContactAdd;
	private ViewGroup m_vgContactEdit;
	private ViewGroup m_vgContactList;
	private Button m_btnClose;

	/**
	 * Set by onCreateDialog; the listeners check it for null because they dismiss through it
	 * rather than through the fragment.
	 */
	private Dialog m_contactsSelectDialog;
	private boolean m_isExist;

	/**
	 * The framework recreates the dialog through this constructor, with the arguments it kept.
	 */
	public SFSelectContactSourceDialog() {
	}

	public SFSelectContactSourceDialog(boolean isExist) {
		Bundle args = new Bundle();
		args.putBoolean("isExist", isExist);
		setArguments(args);
	}

	public enum DialogAction {
		NEW,
		EDIT,
		CONTACTS
	}

	private View.OnClickListener m_closeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (m_contactsSelectDialog != null) {
				m_contactsSelectDialog.dismiss();
            }
		}

	};

	/**
	 * The new, edit and list options pass the flag pairs (false, true), (false, false) and (true,
	 * false) to startShippingAddressActivity.
	 */
	private View.OnClickListener m_contactAddClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            m_activity.startShippingAddressActivity(false, true);
            if (m_contactsSelectDialog != null) {
                m_contactsSelectDialog.dismiss();
            }
		}
	};

	private View.OnClickListener m_contactEditClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            m_activity.startShippingAddressActivity(false, false);
            if (m_contactsSelectDialog != null) {
                m_contactsSelectDialog.dismiss();
            }
		}
	};

	private View.OnClickListener m_contactListClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            m_activity.startShippingAddressActivity(true, false);
            if (m_contactsSelectDialog != null) {
                m_contactsSelectDialog.dismiss();
            }
		}
	};

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		m_activity = (SFOrderReviewActivity)getActivity();
		// This must be read before initWidget, which uses it to hide the edit row.
		m_isExist = getArguments().getBoolean("isExist");
		AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);
		LayoutInflater inflater = m_activity.getLayoutInflater();

		builder.setTitle(R.string.sf_contacts_dialog_title);

		View dialogView = inflater.inflate(R.layout.sf_dialog_contact_select, null);

		builder.setView(dialogView);

		initWidget(dialogView);

		m_contactsSelectDialog = builder.create();
		return m_contactsSelectDialog;
	}

	private void initWidget(View dialogView) {
        // A null view leaves every listener unset.
        if (dialogView != null) {
            m_vgContactAdd = (ViewGroup) dialogView.findViewById(R.id.sf_rl_select_contact_new);
            m_vgContactAdd.setOnClickListener(m_contactAddClickListener);
            m_vgContactEdit = (ViewGroup) dialogView.findViewById(R.id.sf_rl_select_contact_edit);
            m_vgContactEdit.setOnClickListener(m_contactEditClickListener);
            m_vgContactList = (ViewGroup) dialogView.findViewById(R.id.sf_rl_select_contact_list);
            m_vgContactList.setOnClickListener(m_contactListClickListener);
            m_btnClose = (Button) dialogView.findViewById(R.id.sf_btn_select_contact_close);
            m_btnClose.setOnClickListener(m_closeClickListener);
            // When isExist is false, only the new, list and close controls remain visible.
            if (!m_isExist) {
                m_vgContactEdit.setVisibility(View.GONE);
            }
        }
	}
}
