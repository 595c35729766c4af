/*
 * Lets the user enter a name, reads the device contacts that have usable phone numbers, shows them
 * in a multi-choice dialog and sends the chosen name/number pairs with that name through
 * NornevikClientHttpApi.sendInviteSMS. Clicking OK clears the shared lists, shows a progress
 * dialog and starts GetContactsList. That task fills nameList and numberList in the background and
 * then, through mHandler, opens the selector, an empty-contacts dialog or a no-usable-numbers
 * dialog. Checks in the selector keep selectedNameList up to date. Pressing send starts
 * UploadContactsPackage on a thread, which reads selectedNameList and the two lists through
 * createContactPakage.
 */
package com.nornevik.wp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.controller.NornevikClientHttpApi;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.cloud.log.Log;
import com.nornevik.wp.activity.BaseActivity;
import com.nornevik.wp.util.Common;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity is the click listener for its own buttons, for the positive and negative buttons of
 * every dialog it builds, and for the check boxes of the selector; each onClick overload tells its
 * sources apart by comparing the view or dialog with the stored fields.
 */
public class InviteOthers extends BaseActivity implements DialogInterface.OnClickListener, DialogInterface.OnMultiChoiceClickListener,
        View.OnClickListener {
    private static final String TAG = "InviteOthers";
    
    /**
     * Managed-dialog ids passed to showDialog and dispatched in onCreateDialog and
     * onPrepareDialog.
     */
    private static final int DIALOG_INVITIED_OVER = 1;
    private static final int DIALOG_PREPARED_SELECTOR = 2;
    private static final int DIALOG_INVITIED_SELECTOR = 3;
    private static final int DIALOG_NO_DATA = 4;
    private static final int DIALOG_NO_SELECTED = 5;
    private static final int DIALOG_NO_CORRECT_DATA = 6;
    
    /**
     * Message codes that onPostExecute sends to mHandler, each mapped to one of the dialog ids
     * above.
     */
    private static final int MSG_SHOW_INVITIED_SELECTOR = 0;
    private static final int MSG_SHOW_NO_CORRECT_DATA = 1;
    private static final int MSG_SHOW_NO_DATA = 2;
    
    private ProgressDialog mProgressDialog;
    private AlertDialog dialog_invitied_over;
    private AlertDialog dialog_invitied_selector;
    private Button btnOk;
    private Button btnCancel;
    private EditText etUserName;
    /**
     * Captured when OK is clicked, then handed to UploadContactsPackage.init as the inviter name
     * sent with the invite.
     */
    private String userInputName = "";
    private UploadContactsPackage mUploadContactsPackage;
    private GetContactsList mGetContactsList;
    /**
     * nameList and numberList are parallel: the label at index i belongs to the number at the same
     * index.
     */
    private ArrayList<String> nameList = new ArrayList<String>();
    private ArrayList<String> numberList = new ArrayList<String>();
    /**
     * Holds indices into nameList, not selector rows; a selector row is one higher because row 0
     * is the select-all entry.
     */
    private ArrayList<Integer> selectedNameList = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.invite);
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                android.R.drawable.ic_dialog_info);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        btnOk = (Button) findViewById(R.id.btn_invited_ok);
        btnOk.setOnClickListener(this);

        btnCancel = (Button) findViewById(R.id.btn_invited_cancel);
        btnCancel.setOnClickListener(this);

        etUserName = (EditText) findViewById(R.id.invite_user_name);
        etUserName.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // The OK button is only enabled while the field holds at least one character,
                // which keeps onClick from running with an empty name.
                if (s.length() > 0) {
                    btnOk.setEnabled(true);
                } else {
                    btnOk.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupting the upload thread and cancelling a running contacts task keeps either from
        // working on this activity's lists after it is gone; a finished thread or task is left as
        // it is.
        if (mUploadContactsPackage != null && mUploadContactsPackage.isAlive()) {
            mUploadContactsPackage.interrupt();
            mUploadContactsPackage = null;
        }
        if (mGetContactsList != null && mGetContactsList.getStatus() == AsyncTask.Status.RUNNING) {
            mGetContactsList.cancel(true);
            mGetContactsList = null;
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        // onPrepareDialog runs on every showDialog, so every row, select-all row 0 through the
        // last contact row nameList.size(), is unchecked before the selector opens again.
        switch (id) {
            case DIALOG_INVITIED_SELECTOR:
                for (int i = 0; i < nameList.size(); i++) {
                    dialog_invitied_selector.getListView().setItemChecked(i, false);
                }
                dialog_invitied_selector.getListView().setItemChecked(nameList.size(), false);
                break;
            default:
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // An id that has no case leaves dialog null, and that null is returned.
        Dialog dialog = null;
        switch (id) {
            case DIALOG_INVITIED_OVER:
                dialog_invitied_over = new AlertDialog.Builder(InviteOthers.this)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.invited_over_message)
                        .setPositiveButton(R.string.dialog_btn_ok, this)
                        .create();
                dialog = dialog_invitied_over;
                break;
            case DIALOG_PREPARED_SELECTOR:
                mProgressDialog = new ProgressDialog(InviteOthers.this);
                mProgressDialog.setMessage(getString(R.string.invited_contacts_reading));
                mProgressDialog.setIndeterminate(true);
                // Cancelling this dialog only hides it; GetContactsList keeps running, and
                // onPostExecute still opens the next dialog.
                mProgressDialog.setCancelable(true);
                dialog = mProgressDialog;
                break;
            case DIALOG_INVITIED_SELECTOR:
                // entry 0 is "select all", contacts follow from index 1
                String[] nameArray = new String[nameList.size() + 1];
                nameArray[0] = getString(R.string.invited_contacts_selected_all);
                for (int i = 0; i < nameList.size(); i++) {
                    nameArray[i + 1] = nameList.get(i);
                }
                dialog_invitied_selector = new AlertDialog.Builder(InviteOthers.this)
                        .setTitle(R.string.app_name)
                        .setMultiChoiceItems(nameArray, null, this)
                        .setPositiveButton(R.string.invited_btn_send, this).create();
                dialog = dialog_invitied_selector;
                break;
            case DIALOG_NO_DATA:
                dialog = new AlertDialog.Builder(InviteOthers.this)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.invited_contacts_empty)
                        .setPositiveButton(R.string.dialog_btn_ok, this).create();
                break;
            case DIALOG_NO_SELECTED:
                dialog = new AlertDialog.Builder(InviteOthers.this)
                        .setTitle(R.string.invited_contacts_select_title)
                        .setMessage(R.string.invited_contacts_no_selected)
                        .setPositiveButton(R.string.dialog_btn_ok, this).create();
                break;
            case DIALOG_NO_CORRECT_DATA:
                dialog = new AlertDialog.Builder(InviteOthers.this)
                        .setTitle(R.string.invited_contacts_select_title)
                        .setMessage(R.string.invited_contacts_no_correct_data)
                        .setPositiveButton(R.string.dialog_btn_ok, this).create();
                break;
        }
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The invited-over dialog only closes the activity when its positive button is pressed;
        // the no-data and no-selection dialogs share this listener but match neither branch, so
        // their button just closes the dialog.
        if (dialog == dialog_invitied_over) {
            if (which == DialogInterface.BUTTON_POSITIVE)
                finish();
        } else if (dialog == dialog_invitied_selector) {
            // The network check comes first, so with no network neither the send nor the negative
            // branch runs.
            if (!Common.checkNetWorkStateWithToast(InviteOthers.this)) {
                return;
            }
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                finish();
            } else {
                if (selectedNameList.size() > 0) {
                    // The thread is created only while the field is null, and only onDestroy
                    // clears it, so later send presses show the confirmation again without
                    // starting another upload.
                    if (mUploadContactsPackage == null) {
                        mUploadContactsPackage = new UploadContactsPackage();
                        mUploadContactsPackage.init(userInputName);
                        mUploadContactsPackage.start();
                    }
                    showDialog(DIALOG_INVITIED_OVER);
                } else {
                    showDialog(DIALOG_NO_SELECTED);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnOk) {
            // The three lists are cleared before the new task starts, so a second OK click does
            // not append to the previous result and leaves no selection pointing at old indices.
            nameList.clear();
            numberList.clear();
            selectedNameList.clear();
            userInputName = etUserName.getText().toString();
            if (userInputName != null && userInputName.length() > 0) {
                // Only names accepted by Common.isChineseName start the contact read; any other
                // name only gets a short toast.
                if (Common.isChineseName(userInputName)) {
                    showDialog(DIALOG_PREPARED_SELECTOR);
                    // A task still running from an earlier click is cancelled so that only one
                    // task adds its results to nameList.
                    if (mGetContactsList != null && mGetContactsList.getStatus() == AsyncTask.Status.RUNNING) {
                        mGetContactsList.cancel(true);
                        mGetContactsList = null;
                    }
                    mGetContactsList = new GetContactsList();
                    mGetContactsList.execute();
                } else {
                    Toast.makeText(InviteOthers.this, R.string.invited_user_name_invalid,
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else if (v == btnCancel) {
            finish();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // Row 0 is select-all: checking it adds every nameList index not yet chosen and checks
        // rows 1..n; unchecking it clears the selection and unchecks rows 1..n.
        if (which == 0) {
            if (isChecked) {
                for (int i = 0; i < nameList.size(); i++) {
                    if (!selectedNameList.contains(i)) {
                        selectedNameList.add(i);
                        dialog_invitied_selector.getListView().setItemChecked(i + 1, true);
                    }
                }
            } else {
                selectedNameList.clear();
                for (int i = 0; i < nameList.size(); i++) {
                    dialog_invitied_selector.getListView().setItemChecked(i + 1, false);
                }
            }
        } else if (which > 0) {
            // Contact row which maps to nameList index which-1; the row's check mark and
            // selectedNameList are flipped together so they stay in step.
            if (selectedNameList.contains(which - 1)) {
                dialog_invitied_selector.getListView().setItemChecked(which, false);
                selectedNameList.remove(Integer.valueOf(which - 1));
            } else {
                dialog_invitied_selector.getListView().setItemChecked(which, true);
                selectedNameList.add(which - 1);
            }
            // The list count includes the select-all row, so count-1 is the number of contacts;
            // e.g. with 3 contacts the count is 4, and once 3 indices are selected row 0 becomes
            // checked, while removing one unchecks it again.
            if (selectedNameList.size() < dialog_invitied_selector.getListView().getCount() - 1) {
                dialog_invitied_selector.getListView().setItemChecked(0, false);
            } else {
                dialog_invitied_selector.getListView().setItemChecked(0, true);
            }
        }
    }

    /**
     * Collects labels and numbers into its own lists in the background; onPostExecute copies them
     * into the activity's lists on the UI thread. The result string is "ok" when the contacts
     * query returned rows and "err" otherwise.
     */
    private class GetContactsList extends AsyncTask<String, Integer, String> {
        private ArrayList<String> names = new ArrayList<String>();
        private ArrayList<String> numbers = new ArrayList<String>();

        @Override
        protected String doInBackground(String... params) {
            ContentResolver mContentResolver = getContentResolver();
            // name is declared outside the loop and is reset for each contact, so a contact with
            // no name row gets an empty name.
            String name = "";
            // The outer query lists every contact; for each one, two Data queries filtered by
            // CONTACT_ID fetch the name row and the phone rows.
            Cursor cursor = mContentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                // Each selection is appended to a CONTACT_ID clause, so it starts with " AND " and
                // only matches rows of that MIME type for that contact.
                String nameSelection = " AND " + ContactsContract.Data.MIMETYPE
                        + " = 'vnd.android.cursor.item/name'";
                String numberSelection = " AND " + ContactsContract.CommonDataKinds.Phone.MIMETYPE
                        + " = 'vnd.android.cursor.item/phone_v2'";
                while (cursor.moveToNext()) {
                    name = "";
                    // The contact id is read as an int and inserted straight into the selection
                    // text, so it is always a plain number.
                    String contactId = String.valueOf(cursor.getInt(cursor
                            .getColumnIndex(ContactsContract.Contacts._ID)));
                    String contactIdSelection = ContactsContract.Data.CONTACT_ID + " = "
                            + contactId;
                    String selection = contactIdSelection + nameSelection;
                    Cursor nameCur = mContentResolver.query(ContactsContract.Data.CONTENT_URI,
                            null, selection, null, null);
                    // Only the first name row is used; if there is none, or its display name is
                    // null, name stays empty or null and the label falls back to the bare number.
                    if (nameCur.getCount() > 0) {
                        nameCur.moveToFirst();
                        name = nameCur
                                .getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
                        if (name != null) {
                            // escape ';' in names
                            name = name.replaceAll("\\;", "%59");
                        }
                    }
                    nameCur.close();
                    selection = contactIdSelection + numberSelection;
                    Cursor phoneCur = mContentResolver.query(ContactsContract.Data.CONTENT_URI,
                            null, selection, null, null);
                    // A contact with several accepted numbers adds one entry per number, all
                    // labelled with the same name.
                    if (phoneCur.getCount() > 0) {
                        while (phoneCur.moveToNext()) {
                            String number = phoneCur.getString(phoneCur
                                    .getColumnIndex(ContactsContract.Data.DATA1));
                            // Only numbers accepted by isPhoneNumber are kept. names and
                            // numbers are always appended together, so index i in one matches
                            // index i in the other.
                            if (Common.isPhoneNumber(number)) {
                                // A label looks like "Ann (5550100)" with a name and just
                                // "5550100" without one; createContactPakage strips that suffix
                                // again later.
                                if (name == null || name.length() == 0) {
                                    names.add(number);
                                } else {
                                    names.add(name + " (" + number + ")");
                                }
                                numbers.add(number);
                            }
                        }
                    }
                    phoneCur.close();
                }
                cursor.close();
                return "ok";
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                return "err";
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {}

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            // The progress dialog is dismissed first, so the result dialog opened through mHandler
            // does not appear underneath it.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // A task that found contacts but no number accepted by isPhoneNumber still returns
            // "ok" with empty lists, and gets the no-correct-data dialog rather than the no-data
            // one.
            nameList.addAll(names);
            numberList.addAll(numbers);
            if (result.equals("ok")) {
                if (nameList.size() > 0) {
                    mHandler.sendEmptyMessage(MSG_SHOW_INVITIED_SELECTOR);
                } else {
                    mHandler.sendEmptyMessage(MSG_SHOW_NO_CORRECT_DATA);
                }
            } else {
                mHandler.sendEmptyMessage(MSG_SHOW_NO_DATA);
            }
        }
    }

    /**
     * Runs on its own thread: it builds the name-to-number map from the current selection and,
     * when that map is not empty and a user with a login name is stored, sends it along with the
     * entered name and the user's uid.
     */
    public class UploadContactsPackage extends Thread {
        private String userName;

        public void init(String name) {
            this.userName = name;
        }

        @Override
        public void run() {
            // selectedNameList is read when the thread runs, after send was pressed, so the map
            // reflects the selection made in the dialog.
            HashMap<String, String> contactsData = createContactPakage(selectedNameList);
            Log.debug(TAG, "contactsData=" + contactsData);
            if (contactsData != null && contactsData.size() != 0) {
                UserInfo userInfo = NornevikAppRuntime.getInstance().getUserInfoPreference()
                        .getUserInfo();
                // Without a stored user or a login name nothing is sent and nothing is logged.
                if (userInfo != null && userInfo.getloginName() != null) {
                    try {
                        // A failed send is only logged; the user has already seen the invited-over
                        // dialog, which was shown as soon as the thread started.
                        NornevikClientHttpApi.getInstance().sendInviteSMS(userName,
                                userInfo.getUid(), contactsData);
                    } catch (Exception e) {
                        Log.error(TAG, "InviteOther sendInviteEmail", e);
                    }
                    Log.error("InviteOthers end");
                }
            }
        }
    }

    /**
     * Turns selected nameList indices into a map from contact name to phone number; an empty
     * selection gives an empty map, never null.
     */
    public HashMap<String, String> createContactPakage(ArrayList<Integer> selectedNameList) {
        int count = selectedNameList.size();
        HashMap<String, String> sContactInfos = new HashMap<String, String>();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                int id = selectedNameList.get(i);
                String sName = nameList.get(id);
                // cut off the " (number)" suffix appended to the display name
                String suffix = " (" + numberList.get(id) + ")";
                if (sName.endsWith(suffix)) {
                    sName = sName.substring(0, sName.length() - suffix.length());
                }
                // Keys are names, so two selected entries with the same name, for example one
                // contact with two numbers, keep only the number put last; a nameless entry keys
                // on its number.
                sContactInfos.put(sName, numberList.get(id));
            }
            return sContactInfos;
        } else {
            return sContactInfos;
        }
    }

    /**
     * Messages are handled on the main thread, where showDialog opens the dialog matching each
     * code; any other code is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Thread.currentThread().isAlive()) {
                switch (msg.what) {
                    case MSG_SHOW_NO_CORRECT_DATA:
                        showDialog(DIALOG_NO_CORRECT_DATA);
                        break;
                    case MSG_SHOW_NO_DATA:
                        showDialog(DIALOG_NO_DATA);
                        break;
                    case MSG_SHOW_INVITIED_SELECTOR:
                        showDialog(DIALOG_INVITIED_SELECTOR);
                        break;
                }
            }
        }
    };
}
