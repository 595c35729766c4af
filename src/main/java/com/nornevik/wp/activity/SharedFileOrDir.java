/*
 * Collects up to five recipient addresses and then either creates a shared folder for them or
 * sends a share e-mail for a file or a photo album. Addresses come from typed text, autocomplete
 * entries or a contact picker screen. The static launchers pack file or album details into Intent
 * extras, which onCreate reads back according to the "type" extra; initView then builds the title
 * and contact-entry widget and starts loading contacts for autocomplete. mDialogId chooses between
 * the folder and e-mail branches for validation and sending, and type chooses the e-mail request
 * format. A folder share ends in the controller listener registered in onResume, while an e-mail
 * send ends in SendEmailAddress.onPostExecute; both dismiss the progress dialog and close the
 * screen.
 */
package com.nornevik.wp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.nornevik.android.library.legacy.controller.NornevikClientHttpApi;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.util.ContactsEntry;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.adapter.ContactsListAdapter;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.share.file.ContactEntry;
import com.nornevik.wp.share.file.ContactItem;
import com.nornevik.wp.util.Common;
import com.nornevik.wp.util.ContactsUtil;
import com.nornevik.wp.view.dialog.DialogId;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 共享文件夹、通过邮件分享文件、分享相册界面
 *
 * Intent属性：Activity分类</br>
 * 0 通过邮件分享文件界面
 * 1 通过邮件分享相册界面
 * 2 相册邮件链接分享
 */
public class SharedFileOrDir extends ActivityFragmentLoginBase implements View.OnClickListener, ContactEntry.OnContactItemDeleteListener {
    private static final String TAG = "SharedDialogFragment";
    /**
     * These are the values of the "type" extra. 0 is also what onCreate assumes when the extra is
     * absent, which is the case for the first launcher.
     */
    public static final int SHARE_FILE_BY_EMAIL = 0;	//通过邮件分享文件
    public static final int SHARE_PHOTOS_BY_EMAIL = 1;	//通过邮件分享相册
    public static final int SHARE_ALBUM_BY_EMAIL = 2;	// 相册邮件链接分享
    public static final int ACTIVITY_SELECT_CONTACT = 1;
    public static final int TYPE_SHAREALBUM_EMAIL = 2;	// 相册邮件链接分享

    /**
     * Checked both when attaching chips and when collecting addresses to send. onClick allocates a
     * fixed five-slot array, so that size must change together with this value.
     */
    private final int EMAIL_MAX_COUNT = 5;   //邮箱联系人数据上限

    /**
     * Set by the first finish() call so its cleanup runs once, even if a callback, a dialog cancel
     * and a click all try to close the screen.
     */
    private boolean mDismissFlag = false;    //防止被重复触发
    /**
     * Decides which extras onCreate reads, which title and hint are shown, and which query
     * SendEmailAddress builds.
     */
    private int type;
    /**
     * Time of the last accepted click; onClick ignores clicks that arrive within 1000 ms of it.
     */
    private long lastClickTime;
    /**
     * Set to 0 for folder sharing and 2 for e-mail sharing by initDialogId, and left at 0 for any
     * other dialog id. It is passed to the contact picker and to ContactsUtil.loadContacts.
     */
    private int op_type;
    private int mDialogId;  //需要处理的事件id
    /**
     * Shown while a share request runs; dismissed by the listener callbacks or by
     * SendEmailAddress.onPostExecute.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Created and registered once in onResume and removed in onDestroy.
     */
    private MyNornevikListener mMyNornevikListener;
    /**
     * Reassigned on every onResume. createSharedFolder and the background task read uid, sid and
     * the user name from it, so they depend on onResume having run first.
     */
    private UserInfoPreference mUserInfoPref;
    /**
     * Kept so the contact load can be cancelled from finish() and onDestroy.
     */
    private loadContactList mloadContactList;
    /**
     * Kept so cancelling the progress dialog can cancel the running send.
     */
    private SendEmailAddress mSendEmailAddress;
    /**
     * Holds the chips of the chosen addresses and the text input with autocomplete.
     */
    private ContactEntry<ContactsEntry> mcontactEntry;
    private String mFilePath;   //要分享的文件路径
    private String mFileName;   //要分享的文件名称
    private String mGcid;   //文件gcid
    private long mFileSize; //文件大小
    /**
     * Used to look up the download host included in the e-mail request.
     */
    private int mHostId;    //文件所在的主机id
    private String mDjangoId;   //文件的djangoId

    /**发件人邮箱*/
    private String mMyEmail;
    /**
     * Read only on the album path, where it is URL-encoded into the request.
     */
    private String mAlbumName;
    /**分享相册连接*/
    private String mShareUrl;
    /**分享方式*/
    private int mShareType;
    /**图片数量*/
    private int mShareCount;

    /** 根据参数打开指定界面供用户选择邮箱地址进行邮件发送*/
    public static void actionSharedFileOrDir(Context context,
                                             int dialogId,
                                             String filePath,
                                             String gcid,
                                             long fileSize,
                                             int hostId,
                                             String djangoId) {
        // No "type" extra is added here, so onCreate treats the screen as type 0 and reads the
        // file extras, including "filesize" and the lowercase "hostid" key.
        Intent sIntent = new Intent(context, SharedFileOrDir.class);
        // NEW_TASK lets callers start this screen from a non-Activity context. CLEAR_TOP reuses an
        // existing instance instead of stacking another one on top of it.
        sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        sIntent.putExtra("dialogId", dialogId);
        sIntent.putExtra("filepath", filePath);
        sIntent.putExtra("gcid", gcid);
        sIntent.putExtra("filesize", fileSize);
        sIntent.putExtra("hostid", hostId);
        sIntent.putExtra("djangoId", djangoId);
        context.startActivity(sIntent);
    }


    /**
     * 跳转到通过邮件分享相册<br>
     */
    public static void actionSharedFileOrDir(int type,Context context,
                                             int dialogId,
                                             String gcid,
                                             int hostId,
                                             String filePath,
                                             String myEmail,
                                             String shareUrl,
                                             int shareType,
                                             int shareCount,
                                             String albumName) {
        // This launcher passes type explicitly, so a non-zero value makes onCreate read the album
        // extras. Those include "hostId" with a capital I, which is a different key from the one
        // used by the file launcher.
        Intent sIntent = new Intent(context, SharedFileOrDir.class);
        sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        sIntent.putExtra("type", type);
        sIntent.putExtra("dialogId", dialogId);
        sIntent.putExtra("gcid", gcid);
        sIntent.putExtra("hostId", hostId);
        sIntent.putExtra("filepath", filePath);
        sIntent.putExtra("myEmail", myEmail);
        sIntent.putExtra("shareUrl", shareUrl);
        sIntent.putExtra("shareType", shareType);
        sIntent.putExtra("shareCount", shareCount);
        sIntent.putExtra("albumName", albumName);
        context.startActivity(sIntent);
    }

    /**共享文件夹*/
    public static void actionShareFolder(Context context,
                                         String filePath,
                                         String gcid,
                                         long fileSize,
                                         int hostId,
                                         String djangoId) {
        // DIALOG_FOLDERSHARED sets op_type to 0, lets phone numbers as well as e-mail addresses
        // pass validation, and sends through createSharedFolder.
        actionSharedFileOrDir(context, DialogId.DIALOG_FOLDERSHARED, filePath, gcid, fileSize, hostId, djangoId);
    }

    /**通过邮件分享*/
    public static void actionShareThroughEmail(Context context, String filePath, String gcid, long fileSize, int hostId, String djangoId) {
        // DIALOG_EMAILSHARED sets op_type to 2, accepts only e-mail addresses, and sends through
        // SendEmailAddress.
        actionSharedFileOrDir(context, DialogId.DIALOG_EMAILSHARED, filePath, gcid, fileSize, hostId, djangoId);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views by id.
        setContentView(R.layout.kb_shared_dir_layout);
        // 显示Home和自定义视图
        getSupportActionBar().setDisplayOptions(18);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setCustomView(R.layout.kb_shared_dir_custom_actionbar);
        Drawable mdDrawable = getResources().getDrawable(R.drawable.kb_bg_actionbar);
        mdDrawable.setAlpha(255);
        getSupportActionBar().setBackgroundDrawable(mdDrawable);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives 0, which selects the file-share branch.
            type = intent.getIntExtra("type", 0);
            if (type == 0) {
                mDialogId = intent.getIntExtra("dialogId", 0);
                mFilePath = intent.getStringExtra("filepath");
                // The display name is derived from the path, so a file path is expected here.
                mFileName = Common.getFileNameFromPath(mFilePath);
                mGcid = intent.getStringExtra("gcid");
                mFileSize = intent.getLongExtra("filesize", 0);
                mHostId = intent.getIntExtra("hostid", 0);
                mDjangoId = intent.getStringExtra("djangoId");
            } else {
                mDialogId = intent.getIntExtra("dialogId", 0);
                mGcid = intent.getStringExtra("gcid");
                mHostId = intent.getIntExtra("hostId", 0);
                mFilePath = intent.getStringExtra("filepath");
                mMyEmail = intent.getStringExtra("myEmail");
                mShareUrl = intent.getStringExtra("shareUrl");
                mShareType = intent.getIntExtra("shareType", 0);
                mShareCount = intent.getIntExtra("shareCount", 0);
                mAlbumName = intent.getStringExtra("albumName");
                mFileName = Common.getFileNameFromPath(mFilePath);
            }
        }
        // initView reads type and mDialogId, so it must run after the extras have been copied into
        // the fields.
        initView(mDialogId, mFileName);
    }


    @Override
    protected void onResume() {
        // The null check keeps repeated onResume calls from registering more than one listener
        // with the controller.
        if (mMyNornevikListener == null) {
            mMyNornevikListener = new MyNornevikListener();
            NornevikController.getInstance().addListener(mMyNornevikListener);
        }
        mUserInfoPref = NornevikAppRuntime.getInstance().getUserInfoPreference();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops controller callbacks from reaching a destroyed activity.
        NornevikController.getInstance().removeListener(mMyNornevikListener);
        if (mloadContactList != null) {
            // Stops the background contact load so it does not attach an adapter to views that are
            // being torn down.
            mloadContactList.cancelLoadContacts();
        }
        if (mcontactEntry != null) {
            mcontactEntry.hideSoftInputFromWindow();
        }
        super.onDestroy();
    }

    /**
     * Nothing extra is saved; all state is rebuilt from the Intent in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    //初始化视图
    private void initView(int dialogId, String fileName) {
        UiUtilities.getView(this, R.id.iv_add_one_email).setOnClickListener(this);
        // Any type other than 0, 1 or 2 leaves the title empty.
        String title = "";
        if (type == 0) {
            title = getString(R.string.kb_shared_title_text, fileName);
        } else if (type == 1) {
            title = getString(R.string.kb_shared_photos_title_text);
        } else if (type == 2) {
            title = getString(R.string.kb_shared_album_title_text);
        }
        UiUtilities.setText(this, R.id.tv_title, title);
        UiUtilities.getView(this, R.id.rela_send).setOnClickListener(this);
        LinearLayout sLayout = (LinearLayout) UiUtilities.getView(this, R.id.customlayout);
        // The contact-entry widget is built in code and added to customlayout with full width.
        mcontactEntry = new ContactEntry<ContactsEntry>(this);
        mcontactEntry.setContactItemDeleteListener(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        sLayout.addView(mcontactEntry, lp);
        mcontactEntry.setContactEntryEnterPressedListener(new ContactEntry.OnContactEntryEnterPressedListener() {
            @Override
            public void onEnterPressed(ContactsEntry contact) {
                enterPressed(contact);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send label is greyed only when the input is empty and there are no chips;
                // otherwise it is white. onItemDelete applies the same rule after a chip is
                // removed.
                if (s.length() == 0 && mcontactEntry.getContactItemTexts().size() == 0)
                    ((TextView) UiUtilities.getView(SharedFileOrDir.this, R.id.tv_send)).setTextColor(getResources().getColor(R.color.kb_color_pic_normal));
                else
                    ((TextView) UiUtilities.getView(SharedFileOrDir.this, R.id.tv_send)).setTextColor(getResources().getColor(R.color.white));
            }
        });
        // This must run before the contact load starts, because loadContactList reads op_type on
        // its background thread.
        initDialogId();
        if (mcontactEntry.getInputEditText() != null) {
            if (type == SHARE_FILE_BY_EMAIL) {
                // In file mode, a file size of 0 selects message_share_hint; any other size, and
                // every non-file mode, uses message_share_file_hint.
                if (mFileSize == 0) {
                    mcontactEntry.getInputEditText().setHint(R.string.message_share_hint);
                } else {
                    mcontactEntry.getInputEditText().setHint(R.string.message_share_file_hint);
                }
            } else {
                mcontactEntry.getInputEditText().setHint(R.string.message_share_file_hint);
            }

            // Contacts are loaded only when the input field exists; without it there is no
            // autocomplete adapter to fill.
            mloadContactList = new loadContactList();
            mloadContactList.execute();
            //设置AutoCompleteTextView选中补全事件监听
            mcontactEntry.getInputEditText().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mcontactEntry != null)
                        mcontactEntry.onItemClick(parent, view, position, id);
                }
            });
        }
    }

    private void initDialogId() {
        // Any other dialog id leaves op_type at its default of 0.
        switch (mDialogId) {
            case DialogId.DIALOG_FOLDERSHARED: // 共享文件夹
                op_type = 0;
                break;
            case DialogId.DIALOG_EMAILSHARED: // 通过邮件分享
                op_type = 2;
                break;
        }
    }

    /**
     * EditText回车监听接口
     *
     * @param contact
     */
    private void enterPressed(ContactsEntry contact) {
        instanceContactItem(contact);
    }

    /**
     * 将邮箱添加到邮箱列表
     */
    public boolean instanceContactItem(ContactsEntry value) {
        // Returns false when the limit is already reached, or when the widget or value is null.
        // Duplicate and invalid values still return true. onActivityResult relies on this,
        // stopping its loop only when false is returned.
        boolean sReturn = true;
        if (mcontactEntry != null) {
            if (value != null) {
                ArrayList<ContactItem<ContactsEntry>> slist = mcontactEntry.getContactItems();
                if (slist != null) {
                    if (slist.size() < EMAIL_MAX_COUNT) {
                        // Duplicates are found by comparing the value strings of the attached
                        // chips. The input is cleared and true is returned, so picked contacts
                        // after a duplicate are still processed.
                        for (ContactItem<ContactsEntry> sContactsEnry : slist) {
                            Object obj = sContactsEnry.getData();
                            if (obj != null && obj instanceof ContactsEntry) {
                                String sValue = ((ContactsEntry) obj).value;
                                if (sValue != null && sValue.equals(value.value)) {
                                    mcontactEntry.getInputEditText().setText("");
                                    showToast(R.string.message_mail_repeat);
                                    return sReturn;
                                }
                            }
                        }
                        // sError ends up true when the value passes the check for the current
                        // dialog id. For any other dialog id it stays false, so every value is
                        // rejected.
                        boolean sError = false;
                        switch (mDialogId) {
                            case DialogId.DIALOG_FOLDERSHARED:
                                // The non-short-circuit | runs both checks; either a phone number
                                // or an e-mail address is accepted for folder sharing.
                                sError = Common.isPhoneNumber(value.value) | Common.isEmail(value.value);
                                break;
                            case DialogId.DIALOG_EMAILSHARED:
                                sError = Common.isEmail(value.value);
                                break;
                        }
                        if (!sError) {
                            showToast(R.string.message_input_error);
                            // The rejected value is put back into the input and fully selected, so
                            // the user can retype it.
                            mcontactEntry.getInputEditText().setText(value.value);
                            mcontactEntry.getInputEditText().setSelection(0, value.value.length());
                            return sReturn;
                        }
                        mcontactEntry.getInputEditText().setText("");
                        // The chip shows the raw value and carries the ContactsEntry as its data;
                        // onClick later reads that data back.
                        ContactItem<ContactsEntry> item = new ContactItem<ContactsEntry>(SharedFileOrDir.this, value.value);
                        item.setData(value);
                        item.setBackgroundResource(R.drawable.kb_widget_contact_item);
                        mcontactEntry.attachContactItem(item);
                        return sReturn;
                    } else {
                        // The limit message depends on the screen variant; the input is cleared
                        // either way.
                        switch (mDialogId) {
                            case DialogId.DIALOG_FOLDERSHARED:
                                showToast(R.string.sharedfolder_invite_max_count);
                                break;
                            case DialogId.DIALOG_EMAILSHARED:
                                showToast(R.string.message_max_mail_count);
                                break;
                        }
                        mcontactEntry.getInputEditText().setText("");
                        sReturn = false;
                    }
                }
                return sReturn;
            }
        }
        return false;
    }

    private void createSharedFolder(String[] mailArray) {
        // Null and empty slots are skipped, because mailArray has unused null slots when fewer
        // than five addresses were collected.
        ArrayList<String> mailList = new ArrayList<String>();
        for (int i = 0; i < mailArray.length; i++) {
            if (mailArray[i] != null && mailArray[i].length() > 0) {
                mailList.add(mailArray[i]);
            }
        }
        String uid = mUserInfoPref.getUserInfo().getUid();
        String sid = mUserInfoPref.getUserInfo().getSid();
        // The dialog is indeterminate and can be cancelled with back.
        mProgressDialog = ProgressDialog.show(SharedFileOrDir.this, null, getString(R.string.message_sending_share_folder_list), true,
                true);
        // The result arrives asynchronously through MyNornevikListener.createShareGroupCallback,
        // which dismisses the dialog and closes the screen.
        NornevikController.getInstance().createShareGroup(uid, sid, mFilePath, "", mailList);
        // Cancelling this dialog closes the screen; the share request already handed to
        // NornevikController is not withdrawn here.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                SharedFileOrDir.this.finish();
            }
        });
    }

    /**
     * 将邮件列表发送到服务器
     *
     * @param mailArray
     */
    private void sendEmail(String[] mailArray) {
        String mailList = "";
        for (int i = 0; i < mailArray.length; i++) {
            if (mailArray[i] != null && mailArray[i].length() > 0) {
                mailList = mailList + mailArray[i] + ";";
            }
        }
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.message_sending_mail_list), true,
                true);
        // Cancelling the dialog cancels a running send. A cancelled AsyncTask does not call
        // onPostExecute, so in that case the screen stays open.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (mSendEmailAddress != null && mSendEmailAddress.getStatus() == AsyncTask.Status.RUNNING) {
                    mSendEmailAddress.cancel(true);
                    mSendEmailAddress = null;
                }
            }
        });
        mSendEmailAddress = new SendEmailAddress();
        mSendEmailAddress.execute(mailList.substring(0, mailList.length() - 1));
    }

    /**
     * Appends the entry to the stored user info and saves it at once. It is called for each
     * address at send time.
     */
    private void saveContact(ContactsEntry contact) {
        UserInfoPreference sUserInfoPreference = NornevikAppRuntime.getInstance().getUserInfoPreference();
        sUserInfoPreference.getUserInfo().addContact(contact);
        sUserInfoPreference.save();
    }

    /**
     * The flag makes the activity finish, cancel the contact load and hide the keyboard only on
     * the first call.
     */
    @Override
    public void finish() {
        new Exception().printStackTrace();
        if (!mDismissFlag) {
            mDismissFlag = true;
            super.finish();
            if (mloadContactList != null) {
                mloadContactList.cancelLoadContacts();
            }
            if (mcontactEntry != null) {
                mcontactEntry.hideSoftInputFromWindow();
            }
        }
    }

    @Override
    public void onClick(View v) {
        //防止用户点击过快
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        int sId = v.getId();
        // Hides the keyboard, then opens the picker filtered by op_type; the chosen contacts come
        // back in onActivityResult.
        if (sId == R.id.iv_add_one_email) {
            if (mcontactEntry != null) {
                mcontactEntry.hideSoftInputFromWindow();
            }
            startActivityForResult(SelectContactsList.actionSelectContact(this, op_type), ACTIVITY_SELECT_CONTACT);
        } else if (sId == R.id.rela_send) {
            if (mcontactEntry != null) { // 分享动作执行
                // Typed text fills the first slot and chips fill the rest, up to EMAIL_MAX_COUNT
                // addresses.
                String[] mailArray = new String[5];
                int count = 0;
                String sEditTextValue = mcontactEntry.getInputEditText().getText().toString();
                // 手工输入联系人
                if (sEditTextValue != null && sEditTextValue.length() > 0) {
                    boolean sError = false;
                    switch (mDialogId) {
                        case DialogId.DIALOG_FOLDERSHARED:
                            sError = Common.isPhoneNumber(sEditTextValue) | Common.isEmail(sEditTextValue);
                            break;
                        case DialogId.DIALOG_EMAILSHARED:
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

                // 添充列表
                for (ContactItem<ContactsEntry> sContactsEnry : mcontactEntry.getContactItems()) {
                    Object obj = sContactsEnry.getData();
                    if (obj != null && obj instanceof ContactsEntry) {
                        String sValue = ((ContactsEntry) obj).value;
                        // Example: valid typed text plus five chips. The typed text makes count 1,
                        // chips one to four raise it to 5, and the fifth chip is dropped here.
                        if (count >= EMAIL_MAX_COUNT) {
                            break;
                        } else {
                            saveContact((ContactsEntry) obj);
                            boolean corrForm = false;
                            switch (mDialogId) {
                                case DialogId.DIALOG_FOLDERSHARED:
                                    corrForm = Common.isPhoneNumber(sValue) | Common.isEmail(sValue);
                                    break;
                                case DialogId.DIALOG_EMAILSHARED:
                                    corrForm = Common.isEmail(sValue);
                                    break;
                            }
                            if (corrForm) {
                                mailArray[count++] = sValue;
                            }
                        }
                    }
                }

                // With no valid address the screen stays open and a variant-specific hint is
                // shown.
                if (count == 0) {
                    switch (mDialogId) {
                        case DialogId.DIALOG_FOLDERSHARED:
                            showToast(R.string.message_share_by_folder);
                            break;
                        case DialogId.DIALOG_EMAILSHARED:
                            showToast(R.string.share_email_address);
                            break;
                    }
                    return;
                }
                // Only the two known dialog ids send anything.
                switch (mDialogId) {
                    case DialogId.DIALOG_FOLDERSHARED:
                        createSharedFolder(mailArray);
                        break;
                    case DialogId.DIALOG_EMAILSHARED:
                        sendEmail(mailArray);
                        break;
                }


            }
        } else {
            // Any other view routed to this listener closes the screen.
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, and data is then expected to carry the "data" list.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ACTIVITY_SELECT_CONTACT:
                    ArrayList<ContactsEntry> contacts = data.getParcelableArrayListExtra("data");
                    if (contacts != null && contacts.size() > 0) {
                        for (ContactsEntry contactsEntry : contacts) {
                            // Duplicates and invalid entries do not stop the loop; reaching the
                            // limit does, and any picked contacts after that are dropped.
                            if (!instanceContactItem(contactsEntry)) {
                                break;
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected boolean checkWrappingSliding() {
        return true;
    }

    /**
     * Loads contacts for op_type on a background thread and installs them as the autocomplete
     * source on the UI thread.
     */
    class loadContactList extends AsyncTask<String, String, ArrayList<ContactsEntry>> {
        ContactsUtil sContactsUtil;

        @Override
        protected ArrayList<ContactsEntry> doInBackground(String... params) {
            // Stored in a field so that cancelLoadContacts can stop the load in progress as well
            // as the task itself.
            sContactsUtil = new ContactsUtil();
            return sContactsUtil.loadContacts(op_type, SharedFileOrDir.this);
        }

        public void cancelLoadContacts() {
            if (sContactsUtil != null) {
                sContactsUtil.cancel();
            }
            if (getStatus() == AsyncTask.Status.RUNNING) {
                this.cancel(true);
            }
        }

        @Override
        protected void onPostExecute(ArrayList<ContactsEntry> result) {
            // A null result leaves the input without suggestions.
            if (result != null) {
                if (mcontactEntry.getInputEditText() != null) {
                    ContactsListAdapter sAdapter = new ContactsListAdapter(SharedFileOrDir.this, R.layout.kb_select_contacts_item, 2);
                    sAdapter.addAllItems(result);
                    sAdapter.getFilter().filter(null);
                    mcontactEntry.getInputEditText().setAdapter(sAdapter);
                    // The comma tokenizer lets suggestions complete each comma-separated part of
                    // the input.
                    mcontactEntry.getInputEditText().setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
                    // Makes the suggestion drop-down as wide as the contact-entry widget.
                    mcontactEntry.getInputEditText().setDropDownWidth(mcontactEntry.getWidth());
                }
            }
        }
    }

    class MyNornevikListener extends NornevikListener {
        @Override
        public void expressFileCallback(MessagingException result, int progress) {
            // Success needs a null result with progress 100, and failure needs a non-null result
            // with progress 0. Any other combination, such as intermediate progress, is ignored.
            if (result == null && progress == 100) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                SharedFileOrDir.this.finish();
                showToast(R.string.message_send_mail_list_ok);
            } else if (result != null && progress == 0) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                SharedFileOrDir.this.finish();
                showToast(R.string.message_send_mail_list_fail);
            }
        }

        @Override
        public void createShareGroupCallback(MessagingException result, int progress) {
            // Uses the same success and failure pairing as expressFileCallback, but ends the
            // createSharedFolder request.
            if (result == null && progress == 100) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                SharedFileOrDir.this.finish();
                showToast(R.string.message_share_folder_ok);
            } else if (result != null && progress == 0) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                SharedFileOrDir.this.finish();
                // For exception type 9 the state number selects a specific message, and unlisted
                // numbers fall back to the generic failure message. Any other exception type
                // always shows the generic message.
                if (result.getExceptionType() == 9) {
                    switch (result.getStateNo()) {
                        case 14601:
                            showToast(R.string.message_max_share_folder);
                            break;
                        case 14602:
                            showToast(R.string.message_max_share_group_user);
                            break;
                        case 14110:
                        case 14201:
                        case 14202:
                            showToast(R.string.message_sharefolder_exists);
                            break;
                        case 10245:
                            showToast(R.string.sharedfolder_message_active_account);
                            break;
                        default:
                            showToast(R.string.message_share_folder_fail);
                            break;
                    }
                } else {
                    showToast(R.string.message_share_folder_fail);
                }
            }

        }
    }

    private class SendEmailAddress extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            String mailList = params[0];
            // Stays "err" when no download URL exists for mHostId or when building or sending the
            // request throws.
            String status = "err";
            String downloadUrl = NornevikAppRuntime.getInstance()
                    .getUserInfoPreference().getUserInfo()
                    .getOneDownLoadUrl(mHostId);
            if (downloadUrl != null && downloadUrl.length() != 0) {
                String uid = mUserInfoPref.getUserInfo().getUid();
                String sid = mUserInfoPref.getUserInfo().getSid();
                String userName = mUserInfoPref.getUserInfo().getUsername();
                // Falls back to the login name when no user name is set.
                if (userName == null || userName.length() == 0) {
                    userName = mUserInfoPref.getUserInfo().getloginName();
                }
                try {
                    StringBuilder url = new StringBuilder();
                    // Type 0 builds the file-share query and sends it through sendShareEmail; any
                    // other type builds the album query and sends it through mailShareAlbum.
                    if (type == SHARE_FILE_BY_EMAIL) {
                        url.append("uid=");
                        url.append(uid);
                        url.append("&sid=");
                        url.append(sid);
                        url.append("&gcid=");
                        url.append(mGcid);
                        url.append("&djangoid=");
                        url.append(mDjangoId);
                        url.append("&filename=");
                        // The file name, user name, file path, share link and album name are
                        // URL-encoded; the other values are appended as they are.
                        url.append(URLEncoder.encode(mFileName));
                        url.append("&filesize=");
                        url.append(mFileSize);
                        url.append("&username=");
                        url.append(URLEncoder.encode(userName));
                        url.append("&sharetype=");
                        url.append("1");
                        url.append("&dlhost=");
                        // Keeps only the part before "/gcid2?". For example, "host/gcid2?x"
                        // becomes "host".
                        downloadUrl = downloadUrl.substring(0, downloadUrl.indexOf("/gcid2?"));
                        url.append(downloadUrl);
                        url.append("&maillist=");
                        // The list keeps its ';' separators and is appended without encoding.
                        url.append(mailList);
                        // Only a return value of 10000 counts as success.
                        int iReturn = NornevikClientHttpApi.getInstance().sendShareEmail(url.toString());
                        if (iReturn == 10000) {
                            status = "ok";
                        } else {
                            status = "err";
                        }
                    } else {
                        url.append("myEmail=");
                        url.append(mMyEmail);
                        url.append("&toEmailList=");
                        url.append(mailList);
                        url.append("&shareUrl=");
                        url.append(URLEncoder.encode(mShareUrl));
                        url.append("&filePath=");
                        url.append(URLEncoder.encode(mFilePath));
                        url.append("&gcid=");
                        url.append(mGcid);
                        url.append("&dlHost=");
                        downloadUrl = downloadUrl.substring(0, downloadUrl.indexOf("/gcid2?"));
                        url.append(downloadUrl);
                        url.append("&shareType=");
                        url.append(mShareType);
                        url.append("&shareCount=");
                        url.append(mShareCount);
                        url.append("&albumName=");
                        url.append(URLEncoder.encode(mAlbumName));
                        boolean ret = NornevikClientHttpApi.getInstance().mailShareAlbum(url.toString());
                        if (ret) {
                            status = "ok";
                        } else {
                            status = "err";
                        }
                    }
                } catch (Exception e) {
                    // The exception is only printed, and the task returns the current status.
                    e.printStackTrace();
                }
            }
            return status;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs only when the task was not cancelled. It dismisses the dialog, shows the result
            // and closes the screen whether the send succeeded or not.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (result.equals("ok")) {
                showToast(R.string.message_send_mail_list_ok);
            } else {
                showToast(R.string.message_send_mail_list_fail);
            }
            SharedFileOrDir.this.finish();
        }
    }

    @Override
    public void onItemDelete(ContactItem item) {
        // Only the remaining chips are counted here; text in the input is not considered.
        if (mcontactEntry.getContactItemTexts().size() == 0)
            ((TextView) UiUtilities.getView(SharedFileOrDir.this, R.id.tv_send)).setTextColor(getResources().getColor(R.color.kb_color_pic_normal));
        else
            ((TextView) UiUtilities.getView(SharedFileOrDir.this, R.id.tv_send)).setTextColor(getResources().getColor(R.color.white));
    }
}
