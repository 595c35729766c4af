/*
 * Shows a titled list of strings and reports to a Callback which row was picked or that the dialog
 * was cancelled. The title and list come in through the arguments. onCreateDialog copies them into
 * fields that the inner adapter reads, and the builder's setCustomListItems wires up the adapter
 * with this fragment as the click listener. The receiver is the target fragment when the caller
 * has set one, and the hosting activity otherwise. Nothing is reported when neither implements
 * Callback.
 */
package com.nornevik.wp.activity.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.view.dialog.NornevikAlertDialogBuilder;

import java.util.ArrayList;

public class NornevikCustomListDialog extends DialogFragmentBase implements DialogInterface.OnClickListener {

    private Bundle args;

    private ArrayList<String> customTextList;
    private String title;
    private CustomListAdapter mAdapter;

    /**
     * No target fragment is set here, so unless the caller sets one, getCallBack falls back to the
     * activity.
     */
    public static NornevikCustomListDialog newInstance(String title, ArrayList<String> customTextList) {

        NornevikCustomListDialog sDialog = new NornevikCustomListDialog();
        Bundle sBundle = new Bundle();
        sBundle.putString("title", title);
        sBundle.putStringArrayList("customTextList", customTextList);
        sDialog.setArguments(sBundle);

        return sDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The framework keeps the arguments when the fragment is recreated.
        args = getArguments();

        // The adapter is created before customTextList is filled. Its methods read the field only
        // when the list asks for rows, and that must not happen before onCreateDialog has assigned
        // it.
        mAdapter = new CustomListAdapter(getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        title = args.getString("title");
        // These fields back the adapter's rows and the title passed to onCustomListDialogClick.
        customTextList = args.getStringArrayList("customTextList");

        NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(getActivity());
        sBuilder.setCustomListItems(title, mAdapter, this);
        return sBuilder.create();
    }

    private Callback getCallBack() {
        Callback sCallBack;

        try {
            Fragment targetFragment = getTargetFragment();
            // Casting a null target is allowed, so a missing target falls through to the activity.
            // A target or activity that does not implement Callback makes the cast throw, which is
            // caught and becomes null.
            sCallBack = (Callback) targetFragment;

            if (sCallBack == null) {
                sCallBack = (Callback) getActivity();
            }
        } catch (Exception e) {
            sCallBack = null;
        }

        return sCallBack;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart, when the dialog already exists, and replaced on each start. It reports
        // the cancellation only when a receiver is found.
        getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Callback sCallback = getCallBack();
                if (sCallback != null) {
                    sCallback.onCustomListDialogCancel(dialog);
                }
            }
        });
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed before the callback runs.
        dialog.dismiss();
        Callback sCallback = getCallBack();

        if (sCallback != null) {
            // Passes which through as given and adds the title, so one receiver can tell several
            // lists apart.
            sCallback.onCustomListDialogClick(dialog, which, title);
        }
    }

    public interface Callback {
        public void onCustomListDialogClick(DialogInterface dialog, int which, String title);

        public void onCustomListDialogCancel(DialogInterface dialog);
    }

    public class CustomListAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;

        public CustomListAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return customTextList.size();
        }

        @Override
        public Object getItem(int position) {
            return customTextList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder tag;

            // Rows are recycled. A new row is inflated, with its TextView cached in a ViewHolder
            // tag, only when convertView is null; reused rows get the cached holder back.
            if (convertView == null) {

                convertView = mLayoutInflater.inflate(R.layout.kb_dialog_custom_listitem, parent, false);
                tag = new ViewHolder();
                tag.customListItem = (TextView) UiUtilities.getView(convertView, R.id.custom_list_item_text);
                convertView.setTag(tag);
            } else {
                tag = (ViewHolder) convertView.getTag();
            }

            tag.customListItem.setText(customTextList.get(position));
            return convertView;
        }
    }

    class ViewHolder {
        TextView customListItem;
    }
}
