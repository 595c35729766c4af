/*
 * Runs the SMS verification step of phone registration: the phone number and password arrive as
 * intent extras, the user can request a code, and the typed code is submitted to register.
 * Requesting a code disables its button behind a countdown of about 60 seconds. Timer ticks and
 * NornevikController callbacks are posted to the inner Handler, which updates the screen and shows
 * dialogs. A successful registration clears local data, logs in for a token, logs in by that
 * token, saves the user and opens the next screen. The listener is attached in onResume and
 * detached in onStop, and onStop saves or clears the pending phone-check state in Nornevik's
 * static fields according to back.
 */
package com.nornevik.wp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.android.library.legacy.provider.NornevikProvider;
import com.nornevik.android.library.legacy.sharepreference.NornevikPreference;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.wp.activity.handler.BaseHandler;
import com.nornevik.wp.backup.Backup;
import com.nornevik.wp.service.NornevikService;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import com.nornevik.android.library.legacy.service.NornevikServiceManager;

public class PhoneRegister extends Activity implements View.OnClickListener, DialogInterface.OnClickListener {
    /**
     * Message codes for the inner Handler; they are a separate set from the DIALOG_ ids, so equal
     * values do not clash.
     */
    private static final int HANDLER_REFRESH_BUTTON = 0x1;
    private static final int HANDLER_NET_ERROR = 0x2;
    private static final int HANDLER_REG_OK = 0x3;
    private static final int HANDLER_LOGIN_ERROR = 0x5;
    private static final int HANDLER_REG_USER_EXISTS = 0x6;
    
    /**
     * Ids passed to showDialog and resolved in onCreateDialog.
     */
    private static final int DIALOG_NET_ERROR = 0x1;
    private static final int DIALOG_REG_OK = 0x2;
    private static final int DIALOG_LOGIN_ERROR = 0x3;
    private static final int DIALOG_REG_USER_EXISTS = 0x4;
    private static final int DIALOG_WARN_BACK = 0x5;
    private static final int HANDLER_DISMISS_PROGRESS = 0x7;
    private static final int HANDLER_REFRESH_CODE = 0x8;
    /**
     * Kept so onClick(DialogInterface, int) can tell which dialog fired, since both of these use
     * this activity as their button listener.
     */
    private AlertDialog dialog_reg_ok;
    private AlertDialog dialog_warn_back;
    private EditText  edit_code;
    private Button    btn_active;
    private Button    btn_request_code;
    /**
     * Seconds left on the request-code countdown; it is reset to 60 when the countdown ends.
     */
    private int  index = 60;
    private Timer  mTimer;
    private NornevikTimerTask  mTimerTask;
    /**
     * Intent extras holding "phoneNumber" and "password", read by the click handlers, onStop and
     * the listener callbacks.
     */
    private Bundle  bundle;
    
    private NornevikRegisterListener mListener;
    private Handler mHandler;
    /**
     * Decides in onStop whether the phone check stays pending (true) or is cleared (false); it
     * starts true, so any exit other than the paths that set it false keeps the pending state.
     */
    private boolean back = true;
    
    /**
     * Builds the launch intent with the number and password under the extra keys this activity
     * reads back; FLAG_ACTIVITY_NEW_TASK lets it start from a context that is not an activity.
     */
    public static void actionPhoneRegister(Context context, String loginname,
            String password) {
        Intent intent = new Intent(context, PhoneRegister.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        intent.putExtra("password", password);
        intent.putExtra("phoneNumber", loginname);
        
        context.startActivity(intent);
    }
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_check);
        initView();
        bundle = getIntent().getExtras();
        
        mListener  =  new NornevikRegisterListener();
        mHandler  =  new Handler(this);
        // When no phone check is pending, the countdown starts at once and the request button
        // stays disabled until it ends. When Nornevik.isPhoneCheck is set by an earlier onStop,
        // the button is usable immediately.
        if (!Nornevik.isPhoneCheck) {
            mTimer = new Timer();
            mTimerTask = new NornevikTimerTask();
            // The first tick comes after one second and then every second, on the Timer's own
            // thread; the task only posts a message, so the button is changed on the Handler's
            // thread.
            mTimer.schedule(mTimerTask, 1000, 1000);
            btn_request_code.setEnabled(false);            
        }
    }
    
    protected void onResume() {
        super.onResume();        
        // Callbacks reach this screen only while it is resumed; onStop removes the same listener.
        NornevikController.getInstance().addListener(mListener);
    }
    
    protected void onStop() {
        super.onStop();
        NornevikController.getInstance().removeListener(mListener);
        
        // A pending check keeps the number and password, so the flow can be resumed later;
        // otherwise they are blanked.
        if (back) {
            Nornevik.isPhoneCheck = true;
            Nornevik.phoneNumber = bundle.getString("phoneNumber");
            Nornevik.password = bundle.getString("password");
        } else {
            Nornevik.isPhoneCheck = false;
            Nornevik.phoneNumber = "";
            Nornevik.password = "";
        }
        
        // Closes the soft keyboard if a focused view still has a window.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
        {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
     
    protected void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.purge();
        }
        
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
    }
    
    private void initView(){
        edit_code = (EditText) findViewById(R.id.sms_check_code);
        btn_active = (Button) findViewById(R.id.sms_check_btn_reg);
        btn_request_code = (Button) findViewById(R.id.sms_check_request_code);
        btn_active.setOnClickListener(this);
        btn_request_code.setOnClickListener(this);
    }

    /**
     * Both buttons check the network first and show the net-error dialog when offline. Results
     * come back later through NornevikRegisterListener, not from these calls.
     */
    public void onClick(View v) {
        switch (v.getId()) {
         case  R.id.sms_check_request_code:
             if (NornevikAppRuntime.getInstance().getNetworkStatus().isConnected()) {
                 NornevikController.getInstance().sendRegisterCode(bundle.getString("phoneNumber"));
             } else {
                 showDialog(DIALOG_NET_ERROR);
             }             
             break;
         case  R.id.sms_check_btn_reg:
             if (NornevikAppRuntime.getInstance().getNetworkStatus().isConnected()) {
                 // The code is trimmed, so a blank entry only shows the sms_code toast and nothing
                 // is sent.
                 String mCode = edit_code.getText().toString().trim();
                 if (mCode != null && mCode.length()>0) {
                     NornevikController.getInstance().register(
                             bundle.getString("phoneNumber"), 
                             bundle.getString("password"), 
                             mCode);    
                 } else {
                     Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.sms_code);
                 }
             } else {
                 showDialog(DIALOG_NET_ERROR);
             }             
             break;
         default:
             break;
        }
    }
   
    /**
     * Back is consumed and replaced by a dialog that asks whether to leave for the home screen or
     * return to registration.
     */
    public boolean onKeyDown(int keycode, KeyEvent event) {
        if (keycode == KeyEvent.KEYCODE_BACK) {
            showDialog(DIALOG_WARN_BACK);
            return true;
        }
        return super.onKeyDown(keycode, event);
    }
    
    /**
     * Activity-managed dialogs are created once per id and reused. Dialogs given a null button
     * listener simply close on OK.
     */
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog = null;
        AlertDialog.Builder builder = null;
        switch (id) {
        case  DIALOG_NET_ERROR:
            builder = new AlertDialog.Builder(PhoneRegister.this)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.net_error)
                        .setPositiveButton(R.string.dialog_btn_ok, null);
            dialog = builder.create();
            break;
        case  DIALOG_REG_OK:
            builder = new AlertDialog.Builder(PhoneRegister.this)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.reg_ok)
                        .setPositiveButton(R.string.dialog_btn_ok, this);
            dialog = builder.create();
            dialog_reg_ok = dialog;       
            break;
        case  DIALOG_LOGIN_ERROR:
            builder = new AlertDialog.Builder(PhoneRegister.this)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.login_other_err)
                        .setPositiveButton(R.string.dialog_btn_ok, null);
            dialog = builder.create();
            break;
        case  DIALOG_REG_USER_EXISTS:
            builder = new AlertDialog.Builder(PhoneRegister.this)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.reg_phone_exists)
                        .setPositiveButton(R.string.dialog_btn_ok, null);
            dialog = builder.create();
            break;
        case  DIALOG_WARN_BACK:
            builder = new AlertDialog.Builder(PhoneRegister.this)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.phone_register_back_warn)
                        .setPositiveButton(R.string.btn_back_launcher,this)
                        .setNegativeButton(R.string.btn_back_register, this);
            dialog = builder.create();        
            dialog_warn_back = dialog;
            break;
        default:
            break;
        }
        return dialog;
    }
    
    /**
     * In the back-warning dialog, the positive button goes to the launcher with back true, so
     * onStop keeps the pending check. The negative button reopens Register with back false, so
     * onStop clears it.
     */
    public void onClick(DialogInterface dialog, int whichButton) {
        if (dialog == dialog_reg_ok) {
            registerOk();           
        } else if (dialog == dialog_warn_back) {
            if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                back = true;
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
                finish();
            } else {
                back = false;
                Register.actionRegister(this);
                finish();
            }
        }
    }
    
    /**
     * Runs after a successful registration, from the REG_OK message or the REG_OK dialog. It
     * starts the service's startup task if a service exists, then opens the saved Nornevik.mIntent
     * or, when none is saved, the Backup screen.
     */
    private void  registerOk(){
        NornevikService sService = (NornevikService) NornevikServiceManager.getInstance().getNornevikService();
        if (sService != null) sService.startupTask();
        if (Nornevik.mIntent == null) {
            startActivity(Backup.actionBackup(PhoneRegister.this, 1, 0));
        } else {
         // 启动之前的页面
            startActivity(Nornevik.mIntent);
            // Cleared so the saved intent is not started a second time.
            Nornevik.mIntent = null;
        }
        finish();
        // Set after finish() because onStop runs afterwards, and it must see false to clear the
        // pending phone-check state.
        back = false;
    }
    
    class Handler extends BaseHandler{

        public Handler(Activity activity) {
            super(activity);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // Each tick lowers index and shows it beside the label. From 60 the ticks show (59),
            // (58) … (1), and the tick that finds index at 1 stops the timer, restores the label
            // and enables the button, about 60 seconds in all.
            case HANDLER_REFRESH_BUTTON:
                if (index==1) {
                    mTimer.purge();
                    mTimerTask.cancel();
                    index = 60;
                    btn_request_code.setText(R.string.get_sms_code);
                    btn_request_code.setEnabled(true);
                } else {
                    index--;
                    String mString = PhoneRegister.this.getString(R.string.get_sms_code)+"("+index+")";
                    btn_request_code.setText(mString);
                }
                break;
            case HANDLER_NET_ERROR:
                showDialog(DIALOG_NET_ERROR);
                break;
            // Sent only by loginByTokenCallback after the user has been saved.
            case HANDLER_REG_OK:
                Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.reg_ok);
                registerOk();
                break;
            case HANDLER_LOGIN_ERROR:
                showDialog(DIALOG_LOGIN_ERROR);
                break;
            case HANDLER_REG_USER_EXISTS:
                showDialog(DIALOG_REG_USER_EXISTS);             
                break;
            // Posted after a code is sent successfully. It starts a fresh Timer and task, because
            // a cancelled TimerTask cannot be scheduled again.
            case HANDLER_REFRESH_CODE:
                btn_request_code.setEnabled(false);
                mTimer = new Timer();
                mTimerTask = new NornevikTimerTask();
                mTimer.schedule(mTimerTask, 1000, 1000);
                break;
            }
        }

        public void cancelProgressDialog(int dialogAction) {
            // 不需要实现

        }
    }
    
    class  NornevikTimerTask extends TimerTask{
        public void run() {
            mHandler.sendEmptyMessage(HANDLER_REFRESH_BUTTON);
        }
    }
    
    /**
     * Maps the state number of a failed code request to a toast; any unlisted number gets the
     * generic get_code_err message.
     */
    private void procRegisterCodeError(int errNo) {
        switch (errNo) {
        // phone format exception
        case 1:
            Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.phone_error);
            break;
        // send message exceed the specified limit
        case 3:
            Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.send_rate_limit);
            break;
        default:
            Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.get_code_err);
            break;
        }
    }
    
    private void procRegisterError(int errorNo) {
        // Case 3 falls through to case 2, so both show the code-error toast. Only 10201 leads to a
        // dialog, shown through mHandler rather than as a toast.
        switch (errorNo) {
        // phone format exception
        case 1:
            Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.phone_error);
            break;     
        case 3:
        // verification code error
        case 2:
            Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.register_code_error);
            break;
        // send message exceed the specified limit
        case 4:
            Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.send_rate_limit);
            break;
        // login already exists
        case 10201:
            mHandler.sendEmptyMessage(HANDLER_REG_USER_EXISTS);
            break;
        // verification code invalid
        case 5:
            Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.register_code_invalid);
            break;
        default:
            Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.active_account_error);
            break;
        }
    }
    
    /**
     * Receives controller results for the code request, registration and the two-step login.
     * progress 0 with a null result marks a start, 100 marks success, and a non-null result marks
     * failure.
     */
    class  NornevikRegisterListener extends NornevikListener{
        @Override
        public void loginToGetTokenCallback(MessagingException result, int progress) {
            // On success the access token stored in the user-info preference is used for the
            // second login step. A failure is passed to loginByTokenCallback so the same error
            // path closes the progress dialog.
            if (progress == 100) {
                NornevikController.getInstance().loginByToken(bundle.getString("phoneNumber"), NornevikAppRuntime.getInstance()
                        .getUserInfoPreference().getHawanaReturnedTokenInfo().getAccess_token());
            } else if (result != null) {
                loginByTokenCallback(result, progress);
            }
        }

        public void loginByTokenCallback(MessagingException result, int progress) {
            super.loginByTokenCallback(result, progress);
            if (result == null && progress == 0) {
                // nothing to do
            } else if (progress == 100) {
                UserInfoPreference sUserInfoPreference = NornevikAppRuntime
                .getInstance().getUserInfoPreference();
                UserInfo sUserInfo = sUserInfoPreference.getUserInfo();
                String mUsername = sUserInfo.getloginName();
                String mUid      = sUserInfo.getUid();
                // Makes sure a directory named after the login name exists under
                // Const.PATH_DIR_ROOT before the user is recorded.
                File sessionPath = new File(Const.PATH_DIR_ROOT + "/"
                        + mUsername);
                if (!sessionPath.exists()) {                
                    sessionPath.mkdirs();
                }
                
                NornevikPreference sNornevikPreference = NornevikAppRuntime.getInstance().getNornevikPreference();
                // Records the uid and login name as a known login user and saves, then closes the
                // progress dialog and posts REG_OK.
                sNornevikPreference.addLoginUser(mUid, mUsername);
                sNornevikPreference.addEmailAddress(UserInfo.getInstances().getloginName());
                sNornevikPreference.save();
                
                mHandler.sendDismissProgressDialog();
                mHandler.sendEmptyMessage(HANDLER_REG_OK);
            } else {
                mHandler.sendDismissProgressDialog();
            }
        }

        public void registerCallback(MessagingException result, int progress) {
            super.registerCallback(result, progress);
            
            // The progress dialog opened here stays up through registration and both login steps;
            // each failure branch and the final success close it.
            if (result == null && progress == 0) {
                mHandler.sendShowProgressDialog(R.string.progressdialog_phone_check);
            } else if (progress == 100) {
                //清除数据库信息
                NornevikProvider.clearDBTable(getApplicationContext());
                UserInfoPreference sUserInfoPreference = NornevikAppRuntime
                .getInstance().getUserInfoPreference();
                sUserInfoPreference.clearPreference();
                sUserInfoPreference.save();
                
                NornevikController.getInstance().loginToGetToken(bundle.getString("phoneNumber"),
                        bundle.getString("password"), null, null);
            } else if (result != null) {
                mHandler.sendDismissProgressDialog();             
                // Only results of exception type 9 carry a state number mapped by
                // procRegisterError; any other failure shows active_account_error.
                if (result.getExceptionType() == 9) {
                    int errorNo = result.getStateNo();
                    procRegisterError(errorNo);
                } else {
                    Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.active_account_error);
                }
            }
        }

        public void sendRegisterCodeCallBack(MessagingException result,
                int progress) {
            super.sendRegisterCodeCallBack(result, progress);
            
            // A null result with nonzero progress means the code was sent, which restarts the
            // countdown; a null result with progress 0 is the start report and is ignored.
            if (result == null) {
                if (progress != 0) {
                    mHandler.sendEmptyMessage(HANDLER_REFRESH_CODE);
                }
            } else {
                // Failure posts HANDLER_DISMISS_PROGRESS, then shows a toast from the state number
                // for type 9 or the generic message otherwise.
                mHandler.sendEmptyMessage(HANDLER_DISMISS_PROGRESS);
                if (result.getExceptionType() == 9) {
                    int errorNo = result.getStateNo();
                    procRegisterCodeError(errorNo);                      
                } else {
                    Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.get_code_err);
                }
            }
        }              
    }
}
