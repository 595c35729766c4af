/*
 * Collects up to five recipients for sharing a file or folder and sends the share request.
 * Recipients are email addresses, or for folder sharing also phone numbers, shown as chips in a
 * ContactEntry widget. On OK, the folder path goes to NornevikController.createShareGroup, or a
 * share-mail query is sent over HTTP by a background task. The constructor registers a controller
 * listener and starts loading contacts for autocomplete, and dismiss undoes both. Results come
 * back through MyNornevikListener or SendEmailAddress.onPostExecute, which close the progress
 * dialog, show a toast and remove this dialog from the host FileList by its dialog id.
 */
package com.nornevik.wp.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.controller.NornevikClientHttpApi;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.entity.FileInfo;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.android.library.legacy.util.ContactsEntry;
import com.nornevik.wp.FileList;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.SelectContactsList;
import com.nornevik.wp.adapter.ContactsListAdapter;
import com.nornevik.wp.util.ContactsUtil;
import com.nornevik.wp.widget.ContactEntry;
import com.nornevik.wp.widget.ContactItem;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 分享文件夹相关dialog窗口
 */

public class SharedDialog extends Dialog implements View.OnClickListener, DialogInterface.OnCancelListener {

    /**
     * 最多输入邮箱地址的个数
     */
    private final int EMAIL_MAX_COUNT = 5;

    /**
     * These ids choose the title, the validation rule and the request path, and are also passed to
     * mContext.removeDialog, so they must equal the id the host used to create the dialog.
     */
    public static final int DIALOG_SHAREDFOLDER = 20001;// 分享文件夹
    public static final int DIALOG_EMAILSHARED = 20002;// EMail分享

    private FileList mContext;
    /**
     * This is read by initView, instanceContactItem and onClick to pick behaviour, and by every
     * close path as the id handed to removeDialog.
     */
    private int mcurrDialogId;
    /**
     * The user credentials are read once in the constructor and are used by both the share-group
     * call and the share-mail query.
     */
    private String userUid;
    private String userSid;
    private String userName;
    /**
     * Created by createSharedFolder or sendEmail, and dismissed by whichever result path runs
     * first; each dismiss is guarded by a null and isShowing check.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Added to the controller in the constructor and removed in dismiss, so callbacks reach this
     * dialog only while it is open.
     */
    private MyNornevikListener mMyNornevikListener;

    // 分享相关变量
    private int hostId;
    /**
     * These three share fields and hostId are filled only by setEmailSharedParameter, so they keep
     * Java defaults in a dialog built by SharedFolder.
     */
    private long shareFileSize;
    private String shareFileName;
    private String shareFileGcid;
    /**
     * This holds the running mail task so that cancelling the progress dialog can stop it. It is
     * set to null once cancelled.
     */
    private SendEmailAddress mSendEmailAddress;
    /**
     * Both factories call setSharedFolderParameter, so this path is set for either dialog type,
     * though only the folder request reads it.
     */
    private String mFullPath;

    // 显示相关变量
    private Button btnOk;
    private Button btnCancel;
    private TextView mSharedTilte;
    private ImageView ivAddOneEmail;
    private ContactEntry<ContactsEntry> mcontactEntry;
    private loadContactList mloadContactList;
    /**
     * initView sets this to 0 for folder sharing and 2 for email sharing. It is passed to
     * SelectContactsList and ContactsUtil.loadContacts; an unknown dialog id leaves it 0.
     */
    private int op_type;


    /**
     * 返回文件夹分享窗口
     * @param context FileList
     * @param mFileInfo 分享文件info
     * @param currDialogId  所选dialog
     * @return Dialog
     *
     */
    public static Dialog SharedFolder(FileList context, FileInfo mFileInfo, int currDialogId) {
        // Only the folder path is copied from the FileInfo here.
        SharedDialog sSharedDialog = new SharedDialog(context, currDialogId);
        sSharedDialog.setSharedFolderParameter(mFileInfo);
        return sSharedDialog;
    }

    /**
     * 返回邮箱分享窗口
     * @param context FileList
     * @param mFileInfo 分享文件info
     * @param currDialogId  所选dialog
     * @return Dialog
     * 
     */
    public static Dialog EmailShared(FileList context, FileInfo mFileInfo, int currDialogId) {
    	// The mail fields and the folder path are both copied, so both request paths have their
    	// inputs.
    	SharedDialog sSharedDialog = new SharedDialog(context, currDialogId);
        sSharedDialog.setEmailSharedParameter(mFileInfo);
        sSharedDialog.setSharedFolderParameter(mFileInfo);
        return sSharedDialog;
    }

    /**
     * 设置邮箱分享需要的相关参数
     * @param fileInfo FileInfo
     * 
     */
    public void setEmailSharedParameter(FileInfo fileInfo) {
        hostId = fileInfo.getHostId();
        shareFileSize = fileInfo.getFileLength();
        shareFileName = fileInfo.getFileName();
        shareFileGcid = fileInfo.getGcid();
    }

    /**
     * 设置文件夹分享需要的相关参数
     * @param fileInfo FileInfo
     * 
     */
    public void setSharedFolderParameter(FileInfo fileInfo) {
        mFullPath = fileInfo.getFullPath();
    }

    /**
     * 构造方法
     */
    public SharedDialog(FileList context, int currDialogId) {
        super(context);
        mContext = context;
        mcurrDialogId = currDialogId;
        setContentView(R.layout.email_share);
        setOnCancelListener(this);
        mMyNornevikListener = new MyNornevikListener();
        // The listener goes on the controller singleton before any request is made, so a
        // createShareGroup result cannot arrive unobserved.
        NornevikController.getInstance().addListener(mMyNornevikListener);
        // getUserInfo() is fetched three times, so uid, sid and login name all come from whatever
        // the preference holds at construction.
        userUid = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().getUid();
        userSid = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().getSid();
        userName = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().getloginName();
        btnOk = (Button) findViewById(R.id.btn_send_email_ok);
        btnOk.setOnClickListener(this);
        btnCancel = (Button) findViewById(R.id.btn_send_email_cancel);
        btnCancel.setOnClickListener(this);
        mSharedTilte = (TextView) findViewById(R.id.shared_title);
        ivAddOneEmail = (ImageView) findViewById(R.id.iv_add_one_email);
        ivAddOneEmail.setOnClickListener(this);
        LinearLayout sLayout = (LinearLayout) findViewById(R.id.customlayout);
        mcontactEntry = new ContactEntry<ContactsEntry>(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        sLayout.addView(mcontactEntry, lp);
        // Pressing Enter in the entry widget sends the typed contact through the same duplicate,
        // limit and format checks as any added chip.
        mcontactEntry.setContactEntryEnterPressedListener(new ContactEntry.OnContactEntryEnterPressedListener() {
            @Override
            public void onEnterPressed(ContactsEntry contact) {
                enterPressed(contact);
            }
        });
        // initView must run before the contact loader starts, because the loader reads op_type,
        // which initView sets.
        initView();
        // Autocomplete loading and suggestion clicks need the inner edit text, so both are skipped
        // when the widget has none.
        if (mcontactEntry.getInputEditText() != null) {
            this.mcontactEntry.setRequestFocusOnFirstTime(true);
            mloadContactList = new loadContactList();
            mloadContactList.execute();
            // A picked suggestion is forwarded to the widget, which decides how to turn it into a
            // chip.
            mcontactEntry.getInputEditText().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mcontactEntry != null) {
                        mcontactEntry.onItemClick(parent, view, position, id);
                    }
                }
            });
        }
    }

    /** 
     * 按照文件夹或邮件分享显示的界面不同
     * 设置titile及界面显示提示信息 DialogId区别 
     */
    private void initView() {
        // An id other than the two constants sets no title, no message and no op_type.
        switch (mcurrDialogId) {
            case DIALOG_SHAREDFOLDER:
                op_type = 0;
                setTitle(R.string.title_share_by_folder);
                mSharedTilte.setText(R.string.message_share_by_folder);
                break;
            case DIALOG_EMAILSHARED:
                op_type = 2;
                setTitle(R.string.title_share_by_email);
                mSharedTilte.setText(R.string.message_share_by_email);
                break;
        }
    }

    /**
     * 键盘enter事件
     * @param contact ContactsEntry
     * 
     */
    private void enterPressed(ContactsEntry contact) {
        // The boolean result of instanceContactItem is ignored here.
        instanceContactItem(contact);
    }

    /**
     * 过滤相同邮箱地址并超过最大邮箱地址限制
     * @param value ContactsEntry
     * 
     */
    public boolean instanceContactItem(ContactsEntry value) {
        // Returns true when the value was dealt with: rejected as a duplicate, rejected as
        // malformed, added as a chip, or the chip list was null. Returns false when the widget or
        // value is null or five chips already exist.
        if (mcontactEntry != null) {
            if (null != value) {
                ArrayList<ContactItem<ContactsEntry>> slist = this.mcontactEntry.getContactItems();
                if (null != slist) {
                    // The limit is checked before duplicates, so with five chips even a repeated
                    // address gets the max-count toast.
                    if (slist.size() < EMAIL_MAX_COUNT) {
                        for (ContactItem<ContactsEntry> sContactsEnry : slist) {
                            Object obj = sContactsEnry.getData();
                            if (null != obj && obj instanceof ContactsEntry) {
                                String sValue = ((ContactsEntry) obj).value;
                                // Duplicates are matched by exact, case-sensitive string equality
                                // on ContactsEntry.value.
                                if (null != sValue && sValue.equals(value.value)) {
                                    Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.message_mail_repeat);
                                    return true;
                                }
                            }
                        }
                        // Despite its name, sError is true when the value is well formed.
                        boolean sError = false;
                        switch (mcurrDialogId) {
                        case DIALOG_SHAREDFOLDER:
                            // Folder sharing accepts a phone number or an email address; email
                            // sharing accepts only email.
                            sError = Common.isPhoneNumber(value.value) | Common.isEmail(value.value);
                            break;
                        case DIALOG_EMAILSHARED:
                            sError = Common.isEmail(value.value);
                            break;
                        }
                        if (!sError) {
                            Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.message_input_error);
                            // The rejected text goes back into the field fully selected, so typing
                            // replaces it at once.
                            mcontactEntry.getInputEditText().setText(value.value);
                            mcontactEntry.getInputEditText().setSelection(0, value.value.length());
                            return true;
                        } else {
                            // The field is cleared and a chip labelled with the value is attached;
                            // the chip keeps the ContactsEntry as its data for onClick to read.
                            mcontactEntry.getInputEditText().setText("");
                            ContactItem<ContactsEntry> item = new ContactItem<ContactsEntry>(mContext, value.value);
                            item.setData(value);
                            item.setBackgroundResource(R.drawable.nornevik_widget_contact_item);
                            mcontactEntry.attachContactItem(item);
                            return true;
                        }
                    } else {
                        switch (mcurrDialogId) {
                        case DIALOG_SHAREDFOLDER:
                            Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.sharedfolder_invite_max_count);
                            break;
                        case DIALOG_EMAILSHARED:
                            Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.message_max_mail_count);
                            break;
                        }
                    }
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 按钮事件定义
     * @param v View
     */
    @Override
    public void onClick(View v) {
        if (v == btnOk) {
            if (mcontactEntry != null) {
                // Slots that are never filled stay null, and both createSharedFolder and sendEmail
                // skip null or empty entries.
                String[] mailArray = new String[EMAIL_MAX_COUNT];
                int count = 0;
                // Text still typed in the field, not yet turned into a chip, is taken as the first
                // recipient if it is well formed and is also saved to contacts. Malformed typed
                // text is dropped without a message.
                String sEditTextValue = mcontactEntry.getInputEditText().getText().toString();
                if (null != sEditTextValue && sEditTextValue.length() > 0) {
                    boolean sError = false;
                    switch (mcurrDialogId) {
                        case DIALOG_SHAREDFOLDER:
                            sError = Common.isPhoneNumber(sEditTextValue) | Common.isEmail(sEditTextValue);
                            break;
                        case DIALOG_EMAILSHARED:
                            sError = Common.isEmail(sEditTextValue);
                            break;
                    }
                    if (sError) {
                        mailArray[count++] = sEditTextValue;
                        ContactsEntry sContactsEntry = new ContactsEntry();
                        sContactsEntry.value = sEditTextValue;
                        saveContact(sContactsEntry);
                    }
                }
                // Each chip is saved before its format is checked, and the loop stops once five
                // recipients are collected. Example: valid typed text fills slot 0, the first four
                // chips fill slots 1 to 4, and the fifth chip hits the break.
                for (ContactItem<ContactsEntry> sContactsEnry : this.mcontactEntry.getContactItems()) {
                    Object obj = sContactsEnry.getData();
                    if (null != obj && obj instanceof ContactsEntry) {
                        String sValue = ((ContactsEntry) obj).value;
                        if (count < EMAIL_MAX_COUNT) {
                            saveContact((ContactsEntry) obj);
                        } else {
                            break;
                        }
                        boolean corrForm = false;
                        switch (mcurrDialogId) {
                            case DIALOG_SHAREDFOLDER:
                                corrForm = Common.isPhoneNumber(sValue) | Common.isEmail(sValue);
                                break;
                            case DIALOG_EMAILSHARED:
                                corrForm = Common.isEmail(sValue);
                                break;
                        }
                        if (corrForm) {
                            mailArray[count++] = sValue;
                        }
                    }
                }
                // With no valid recipient nothing is sent; the folder case reuses the dialog's own
                // prompt string as the toast.
                if (count == 0) {
                    switch (mcurrDialogId) {
                    case DIALOG_SHAREDFOLDER:
                        Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.message_share_by_folder);
                        break;

                    case DIALOG_EMAILSHARED:
                        Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.share_email_address);
                        break;
                    }
                } else {
                    switch (mcurrDialogId) {
                    case DIALOG_SHAREDFOLDER:
                        createSharedFolder(mailArray);
                        break;
                    case DIALOG_EMAILSHARED:
                        sendEmail(mailArray);
                        break;
                    }
                }
            }
        } else if (v == btnCancel) {
            // Removing through the host, rather than dismiss alone, lets FileList drop the managed
            // dialog so a later show builds a fresh one.
            mContext.removeDialog(mcurrDialogId);
        } else if (v == ivAddOneEmail) {
            // The keyboard is hidden first. The picker starts from the host activity with request
            // code 10001, so its result is delivered to FileList, not to this dialog.
            if (mcontactEntry != null)
                this.mcontactEntry.hideSoftInputFromWindow();
            mContext.startActivityForResult(SelectContactsList.actionSelectContact(mContext, op_type),
                    10001);
        }
    }

    /**
     * 发起邮件分享文件夹的请求
     * @param mailArray String[]
     */
    private void createSharedFolder(String[] mailArray) {
        // Non-empty addresses are copied into a list and sent with an empty fourth argument. The
        // outcome arrives later in MyNornevikListener.createShareGroupCallback.
        ArrayList<String> mailList = new ArrayList<String>();
         for (int i = 0; i < mailArray.length; i++) {
            if (null != mailArray[i] && (mailArray[i].length() > 0)) {
                mailList.add(mailArray[i]);
            }
         }
        NornevikController.getInstance().createShareGroup(userUid, userSid, mFullPath, "", mailList);
        // The progress dialog is cancelable; cancelling it removes this dialog by id.
        mProgressDialog = ProgressDialog.show(mContext, null,
                mContext.getString(R.string.message_sending_share_folder_list), true, true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                mContext.removeDialog(mcurrDialogId);
            }
        });
    }

    /**
     * 邮件分享事件定义
     * @param mailArray String[]
     */
    private void sendEmail(String[] mailArray) {
        String mailList = "";
        for (int i = 0; i < mailArray.length; i++) {
            if (null != mailArray[i] && (mailArray[i].length() > 0)) {
                mailList += mailArray[i] + ";";
            }
        }
        mProgressDialog = ProgressDialog.show(mContext, null, mContext.getString(R.string.message_sending_mail_list),
                true, true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the progress dialog interrupts a running mail task; a cancelled
                // AsyncTask skips onPostExecute, so no result toast follows.
                if (mSendEmailAddress != null && mSendEmailAddress.getStatus() == AsyncTask.Status.RUNNING) {
                    mSendEmailAddress.cancel(true);
                    mSendEmailAddress = null;
                }
            }
        });
        // A new task is created for each send because an AsyncTask instance can execute only once.
        mSendEmailAddress = new SendEmailAddress();
        mSendEmailAddress.execute(new String[] { mailList.substring(0, mailList.length() - 1) });
    }

    /**
     * 保存邮箱地址到本地联系人列表中
     * @param contact ContactsEntry
     */
    private void saveContact(ContactsEntry contact) {
        // The preference is saved after every added contact, so each recipient is written out
        // immediately, not batched.
        UserInfoPreference sUserInfoPreference = NornevikAppRuntime.getInstance().getUserInfoPreference();
        sUserInfoPreference.getUserInfo().addContact(contact);
        sUserInfoPreference.save();
    }

    /**
     * 取消操作
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Back or outside-touch cancellation closes through the host by id, like the Cancel
        // button.
        mContext.removeDialog(mcurrDialogId);
    }

    /**
     * 关闭窗口时取消联系人加载并移除监听
     */
    @Override
    public void dismiss() {
        // Contact loading is stopped and the listener removed before super.dismiss, so no loader
        // result or controller callback touches this dialog after it closes.
        if (mloadContactList != null) {
            mloadContactList.cancelLoadContacts();
        }
        if (mcontactEntry != null) {
            mcontactEntry.hideSoftInputFromWindow();
        }
        NornevikController.getInstance().removeListener(mMyNornevikListener);
        super.dismiss();
    }

    /**
     *  分享消息监听
     */
    class MyNornevikListener extends NornevikListener {
        /**
         * Only two states act: no exception with progress 100 means success, and an exception with
         * progress 0 means failure. Any other pair is ignored.
         */
        @Override
        public void expressFileCallback(MessagingException result, int progress) {
            if (result == null && progress == 100) {
                if (null != mProgressDialog && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                mContext.removeDialog(mcurrDialogId);
                Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.message_send_mail_list_ok);
            } else if (result != null && progress == 0) {
                if (null != mProgressDialog && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                mContext.removeDialog(mcurrDialogId);
                Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.message_send_mail_list_fail);
            }
        }

        @Override
        public void createShareGroupCallback(MessagingException result, int progress) {
            // On success the host is also asked to fetch its data again via startGetData(false).
            if (result == null && progress == 100) {
                if (null != mProgressDialog && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                mContext.removeDialog(mcurrDialogId);
                Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.message_share_folder_ok);
                mContext.startGetData(false);
            } else if (result != null && progress == 0) {
                mContext.removeDialog(mcurrDialogId);
                if (null != mProgressDialog && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // An exception of type 9 whose state number is one of the three listed values
                // shows message_sharefolder_exists; every other failure shows the generic failure
                // toast.
                if (result.getExceptionType() == 9) {
                    switch (result.getStateNo()) {
                        case 14110:
                        case 14201:
                        case 14202:
                            Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.message_sharefolder_exists);
                            break;
                        default:
                            Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.message_share_folder_fail);
                            break;
                    }
                } else {
                    Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.message_share_folder_fail);
                }
            }
        }
    }

    /**
     * 以下处理与服务器联网发起邮件分享请求
     */
    private class SendEmailAddress extends AsyncTask<String, Integer, String> {
        /**
         * The share-mail query is built from the user, file and recipient fields. It fails with
         * "err" when hostId has no download URL, when the client returns a code other than 10000,
         * or when the call throws.
         */
        @Override
        protected String doInBackground(String... params) {
            String result;
            String mailList = params[0];
            String downloadUrl = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo()
                    .getOneDownLoadUrl(hostId);
            if (downloadUrl != null && downloadUrl.length() != 0) {
                StringBuilder builder = new StringBuilder();
                builder.append("uid=").append(userUid).append("&sid=").append(userSid);
                builder.append("&gcid=").append(shareFileGcid);
                // Only the file name and user name are URL-encoded. uid, sid, dlhost and maillist
                // are appended as they are, so a ';' or '&' inside them ends up in the raw query
                // string.
                builder.append("&filename=").append(URLEncoder.encode(shareFileName));
                builder.append("&filesize=").append(shareFileSize);
                builder.append("&username=").append(URLEncoder.encode(userName));
                builder.append("&sharetype=1");
                builder.append("&dlhost=").append(downloadUrl.substring(0, downloadUrl.indexOf("/gcid2?")));
                builder.append("&maillist=").append(mailList);
                try {
                    NornevikClientHttpApi client = NornevikClientHttpApi.getInstance();
                    int code = client.sendShareEmail(builder.toString());
                    if (code == 10000) {
                        result = "ok";
                    } else {
                        result = "err";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = "err";
                }
            } else {
                result = "err";
            }
            return result;
        }

        /**
         * After cancellation onPostExecute does not run, so no toast is shown and the dialog is
         * not removed from here.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        /**
         * Runs on the UI thread, so it can dismiss the progress dialog and show the toast before
         * closing this dialog through the host.
         */
        @Override
        protected void onPostExecute(String result) {
            if (null != mProgressDialog && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (result.equals("ok")) {
                Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.message_send_mail_list_ok);
            } else {
                Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.message_send_mail_list_fail);
            }
            mContext.removeDialog(mcurrDialogId);
        }
    }
    
    /**
     * Loads contacts for the current op_type off the UI thread and installs them as
     * comma-separated autocomplete suggestions.
     */
    class loadContactList extends AsyncTask<String, String, ArrayList<ContactsEntry>> {
        /**
         * Created inside doInBackground, so cancelLoadContacts finds it null if called before the
         * background work starts.
         */
        ContactsUtil  sContactsUtil;
        @Override
        protected ArrayList<ContactsEntry> doInBackground(String... params) {
            sContactsUtil = new ContactsUtil();
            return sContactsUtil.loadContacts(op_type,mContext);
        }

        public void cancelLoadContacts() {
            if (null != sContactsUtil) {
                sContactsUtil.cancel();
            }
            // cancel(true) is called only while the task is RUNNING.
            if (AsyncTask.Status.RUNNING == getStatus()) {
                cancel(true);
            }
        }
        
        @Override
        protected void onPostExecute(ArrayList<ContactsEntry> result) {
            // A null result, or an entry widget without an edit text, leaves the field with no
            // suggestions.
            if (null != result && mcontactEntry.getInputEditText() != null) {
                ContactsListAdapter sAdapter =new ContactsListAdapter(mContext,R.layout.select_contacts_item,2);                        
                sAdapter.addAllItems(result);
                // Filtering with a null constraint fills the adapter's shown list with all loaded
                // contacts before it is attached.
                sAdapter.getFilter().filter(null);
                mcontactEntry.getInputEditText().setAdapter(sAdapter);
                mcontactEntry.getInputEditText().setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
                // The dropdown takes the widget's current width.
                mcontactEntry.getInputEditText().setDropDownWidth(mcontactEntry.getWidth());
            }
        }
    }
}
