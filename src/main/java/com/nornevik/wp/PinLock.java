/*
 * Shows a four-digit PIN pad that unlocks the app, turns PIN protection off, changes the PIN or
 * sets a first PIN, depending on the int "op" extra of the launching intent. Digit buttons fill
 * four EditText boxes in order through onClick and setFocus. Once the fourth box is filled,
 * handleOperation either compares the entry with the stored MD5 digest or runs a two-entry confirm
 * step by rewriting currentOperation and the prompt. Results go to the user setting info saved
 * through UserInfoPreference, to the default SharedPreferences key "PinLock", and to the static
 * AppRun, IsPinVerified and PinLockActivity flags, which the lifecycle callbacks also update.
 */
package com.nornevik.wp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.wp.activity.preference.SettingPreference;

/**
 * One instance is both the click listener for the keypad buttons and the focus listener for the
 * digit boxes, so the cursor index stays in step with whichever box holds focus.
 */
public class PinLock extends Activity implements View.OnClickListener,View.OnFocusChangeListener {
    /*verify system password to return to front*/
    public final static int BACK_TO_FRONT = 2;
    /*verify system password to exit*/
    public final static int BACK_TO_EXIT = 10;
    /*verify system password to turn off password protection*/
    public final static int CANCEL_OLD_PASSWORD = -1;
    /*verify old password to change password*/
    public final static int INPUT_OLD_PASSWORD = 3;
    /*first input password to change password*/
    public final static int INPUT_NEW_PASSWORD = 4;
    /*second input password to change password*/
    public final static int INPUT_NEW_PASSWORD_AGAIN = 5;
    /*first input password to turn on password protection*/
    public final static int FIRST_SET_PASSWORD = 6;
    /*second input password to turn on password protection*/
    public final static int FIRST_SET_PASSRORD_SURE = 7;

    /**
     * Index of the digit box that takes the next key press, from 0 to 3. It reaches 4 right after
     * the last digit, which onClick treats as the end of input, and onClick briefly sets it to -1
     * before stepping back to 0 after incomplete input.
     */
    private int currentEditTextIndex = 0;
    /**
     * Holds one of the public op codes, with 0 meaning none has been read. It starts from the
     * intent extra and then moves through the change and set flows; for example,
     * FIRST_SET_PASSWORD becomes FIRST_SET_PASSRORD_SURE after the first four digits.
     */
    private int currentOperation = 0;
    /**
     * Steps that setFocus adds to currentEditTextIndex: forward one box after a digit, back one
     * box on delete.
     */
    private static final int FLAG_NEXT = 1;
    private static final int FLAG_DEL = -1;

    private TextView textViewPrompt;

    private EditText editTextDigit1;
    private EditText editTextDigit2;
    private EditText editTextDigit3;
    private EditText editTextDigit4;

    // 记录第一次输入的密码和第二次输入的密码
    String firstPassword;
    /**
     * firstPassword has to survive between two separate handleOperation calls, because the confirm
     * step compares the second entry against it. Both fields hold plain digits, and only a
     * matching entry is hashed before it is saved.
     */
    String secondPassword;

    private ImageButton btn0;
    private ImageButton btn1;
    private ImageButton btn2;
    private ImageButton btn3;
    private ImageButton btn4;
    private ImageButton btn5;
    private ImageButton btn6;
    private ImageButton btn7;
    private ImageButton btn8;
    private ImageButton btn9;
    private ImageButton btnDel;

    /**
     * The activity that asked for the exit check; onStop and the back key finish it when the op is
     * BACK_TO_EXIT. Because the field is static, it outlives this instance and refers to whichever
     * caller used the Activity overload last.
     */
    private static Activity moldActivity;

    /**
     * Starts the lock in unlock-to-continue mode. Any lock screen already recorded in
     * PinLockActivity is finished first, so only one is shown. NEW_TASK is set because the caller
     * may be a Context that is not an activity.
     */
    public static void actionPinLock(Context context) {
        if (Nornevik.PinLockActivity != null) {
            Nornevik.PinLockActivity.finish();
            Nornevik.PinLockActivity = null;
        }
        Intent intent = new Intent(context, PinLock.class);
        intent.putExtra("op", BACK_TO_FRONT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Works like the Context overload but requests the exit check and remembers the caller, so an
     * abandoned check can finish it.
     */
    public static void actionPinLock(final Activity activity) {
        if (Nornevik.PinLockActivity != null) {
            Nornevik.PinLockActivity.finish();
            Nornevik.PinLockActivity = null;
        }
        moldActivity = activity;
        Intent intent = new Intent(activity, PinLock.class);
        intent.putExtra("op", BACK_TO_EXIT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_lock);
        initView();

        // The lock needs a logged-in user; without one it shows a message and finishes. Execution
        // still falls through to record this instance below, and onDestroy clears that record
        // again.
        UserInfo userinfo = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
        if (userinfo == null || userinfo.getloginName() == null) {
            Toast.makeText(this, R.string.pin_user_info_null, Toast.LENGTH_SHORT).show();
            finish();
        }

        //record PinLock activity so we can manage it eg. finish.
        Nornevik.PinLockActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming to the foreground marks the app as not running and not verified, except while the
        // change-PIN flow is on its old-PIN step. handleOperation sets the flags back on success.
        if (currentOperation != INPUT_OLD_PASSWORD) {
            Nornevik.AppRun = false;
            Nornevik.IsPinVerified = false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Replaces the op when a running instance receives a new launch; the prompt text is
            // not refreshed here.
            currentOperation = intent.getIntExtra("op", 0);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After a successful check, AppRun follows whether the app is still in the foreground;
        // otherwise the app counts as not running.
        if (Nornevik.IsPinVerified) {
            Nornevik.AppRun = Common.isAppRunningOnForeground(this);
        } else {
            Nornevik.AppRun = false;
        }
        //need to end the calling activity when pin not verified and started from quit.
        if (!Nornevik.IsPinVerified) {
            // Leaving the screen unverified during an exit check ends both the caller and this
            // screen, so the caller is not left open behind an unfinished check.
            if (currentOperation == BACK_TO_EXIT) {
                moldActivity.finish();
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static record so the actionPinLock helpers do not try to finish an instance
        // that is already destroyed.
        Nornevik.PinLockActivity = null;
    }

    /**
     * Binds the prompt, the four digit boxes and the eleven keypad buttons, then focuses the first
     * box and sets the prompt from the intent by passing 0 to setPrompt.
     */
    private void initView() {
        textViewPrompt = (TextView) findViewById(R.id.lock_code_prompt);

        editTextDigit1 = (EditText) findViewById(R.id.lock_digit_1);
        editTextDigit2 = (EditText) findViewById(R.id.lock_digit_2);
        editTextDigit3 = (EditText) findViewById(R.id.lock_digit_3);
        editTextDigit4 = (EditText) findViewById(R.id.lock_digit_4);

        editTextDigit1.setOnFocusChangeListener(this);
        editTextDigit2.setOnFocusChangeListener(this);
        editTextDigit3.setOnFocusChangeListener(this);
        editTextDigit4.setOnFocusChangeListener(this);

        btn0 = (ImageButton) findViewById(R.id.pin0);
        btn1 = (ImageButton) findViewById(R.id.pin1);
        btn2 = (ImageButton) findViewById(R.id.pin2);
        btn3 = (ImageButton) findViewById(R.id.pin3);
        btn4 = (ImageButton) findViewById(R.id.pin4);
        btn5 = (ImageButton) findViewById(R.id.pin5);
        btn6 = (ImageButton) findViewById(R.id.pin6);
        btn7 = (ImageButton) findViewById(R.id.pin7);
        btn8 = (ImageButton) findViewById(R.id.pin8);
        btn9 = (ImageButton) findViewById(R.id.pin9);
        btnDel = (ImageButton) findViewById(R.id.pin_del);

        btn0.setOnClickListener(this);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn5.setOnClickListener(this);
        btn6.setOnClickListener(this);
        btn7.setOnClickListener(this);
        btn8.setOnClickListener(this);
        btn9.setOnClickListener(this);
        btnDel.setOnClickListener(this);

        editTextDigit1.requestFocus();
        setPrompt(0);
    }

    /**
     * A nonzero op becomes currentOperation and selects the prompt for that step; 0 reads the op
     * from the launching intent and shows the initial prompt. For example, setPrompt(0) with op
     * BACK_TO_EXIT shows pin_input_password, while setPrompt(BACK_TO_EXIT) shows
     * pin_input_old_password. Ops without a case leave the text unchanged.
     */
    private void setPrompt(int op) {
        if (op != 0) {
            currentOperation = op;
            switch (op) {
                case CANCEL_OLD_PASSWORD:
                case BACK_TO_FRONT:
                case INPUT_OLD_PASSWORD:
                case BACK_TO_EXIT:
                    textViewPrompt.setText(R.string.pin_input_old_password);
                    break;
                case INPUT_NEW_PASSWORD:
                    textViewPrompt.setText(R.string.pin_input_new_password);
                    break;
                case INPUT_NEW_PASSWORD_AGAIN:
                    textViewPrompt.setText(R.string.pin_input_new_password_again);
                    break;
                case FIRST_SET_PASSWORD:
                    textViewPrompt.setText(R.string.pin_set_password);
                    break;
                case FIRST_SET_PASSRORD_SURE:
                    textViewPrompt.setText(R.string.pin_set_password_again);
                    break;
            }
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                currentOperation = intent.getIntExtra("op", 0);
            }
            switch (currentOperation) {
                case CANCEL_OLD_PASSWORD:
                case BACK_TO_FRONT:
                case BACK_TO_EXIT:
                    textViewPrompt.setText(R.string.pin_input_password);
                    break;
                case INPUT_OLD_PASSWORD:
                    textViewPrompt.setText(R.string.pin_input_old_password);
                    break;
                case FIRST_SET_PASSWORD:
                    textViewPrompt.setText(R.string.pin_set_password);
                    break;
            }
        }
    }

    /**
     * Maps currentEditTextIndex to its box. Any index outside 0 to 3, such as 4 right after the
     * last digit, falls through to the first box.
     */
    private EditText getCurrentEditText() {
        switch (currentEditTextIndex) {
            case 0:
            default:
                return editTextDigit1;
            case 1:
                return editTextDigit2;
            case 2:
                return editTextDigit3;
            case 3:
                return editTextDigit4;
        }
    }

    /**
     * Moves the index by flag and focuses that box; at index 4 or -1 no box gets focus. Focusing
     * fires onFocusChange, which empties the box and sets the index again. On delete, the box just
     * moved back to is emptied: from index 2, a delete goes to index 1 and clears the second
     * digit.
     */
    private void setFocus(int flag) {
        currentEditTextIndex += flag;
        switch (currentEditTextIndex) {
            case 0:
                editTextDigit1.requestFocus();
                break;
            case 1:
                editTextDigit2.requestFocus();
                break;
            case 2:
                editTextDigit3.requestFocus();
                break;
            case 3:
                editTextDigit4.requestFocus();
                break;
        }
        if (flag == FLAG_DEL) {
            getCurrentEditText().setText("");
        }
    }

    /**
     * Resets to an empty first box for a retry or the next step. The index is set after
     * requestFocus so it ends at 0 whichever box had focus.
     */
    private void clearAllEditText() {
        editTextDigit1.setText("");
        editTextDigit2.setText("");
        editTextDigit3.setText("");
        editTextDigit4.setText("");
        editTextDigit1.requestFocus();
        currentEditTextIndex = 0;
    }

    /**
     * Writes the pressed digit into the current box and advances; delete on the first box does
     * nothing. When the index reaches 4, the four boxes are checked and the entry is handled; if a
     * box is still empty, the cursor returns to the first box instead.
     */
    @Override
    public void onClick(View view) {
        EditText currentEditText = getCurrentEditText();

        if (view == btn0) {
            currentEditText.setText("0");
            setFocus(FLAG_NEXT);
        } else if (view == btn1) {
            currentEditText.setText("1");
            setFocus(FLAG_NEXT);
        } else if (view == btn2) {
            currentEditText.setText("2");
            setFocus(FLAG_NEXT);
        } else if (view == btn3) {
            currentEditText.setText("3");
            setFocus(FLAG_NEXT);
        } else if (view == btn4) {
            currentEditText.setText("4");
            setFocus(FLAG_NEXT);
        } else if (view == btn5) {
            currentEditText.setText("5");
            setFocus(FLAG_NEXT);
        } else if (view == btn6) {
            currentEditText.setText("6");
            setFocus(FLAG_NEXT);
        } else if (view == btn7) {
            currentEditText.setText("7");
            setFocus(FLAG_NEXT);
        } else if (view == btn8) {
            currentEditText.setText("8");
            setFocus(FLAG_NEXT);
        } else if (view == btn9) {
            currentEditText.setText("9");
            setFocus(FLAG_NEXT);
        } else if (view == btnDel) {
            if (currentEditTextIndex == 0) {
                return;
            }
            setFocus(FLAG_DEL);
        }
        if (currentEditTextIndex == 4) {
            // 输入已经结束.
            if (finishInput()) {
                handleOperation();
            } else {
                // Starting from -1 lets setFocus step forward to index 0 and focus the first box.
                currentEditTextIndex = -1;
                setFocus(FLAG_NEXT);
            }
        }
    }

    /**
     * Returns true only when all four boxes hold non-blank text after trimming. The boxes are
     * checked in order, and the first empty one ends the check.
     */
    private boolean finishInput() {
        String val;
        boolean flag = false;
        val = editTextDigit1.getText().toString().trim();
        if (val != null && !val.equals("")) {
            val = editTextDigit2.getText().toString().trim();
            if (val != null && !val.equals("")) {
                val = editTextDigit3.getText().toString().trim();
                if (val != null && !val.equals("")) {
                    val = editTextDigit4.getText().toString().trim();
                    if (val != null && !val.equals("")) {
                        flag = true;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Acts on the four entered digits according to currentOperation. Verify ops compare the MD5
     * digest from Common.encryption with the stored PIN, then either succeed or clear the boxes
     * for a retry. Two-entry ops keep the first entry in firstPassword, switch the op and prompt,
     * and compare on the second pass.
     */
    private void handleOperation() {
        UserInfoPreference sUserInfoPre = NornevikAppRuntime.getInstance().getUserInfoPreference();
        String oldPassword = sUserInfoPre.getUserSettingInfo().getPinPassword();
        switch (currentOperation) {
            /*this statement is to close the password protection*/
            case CANCEL_OLD_PASSWORD:
                /*this statement is for input system password or return to front*/
            case BACK_TO_FRONT:
                /*this statement is for input system password or return to exit*/
            case BACK_TO_EXIT:
                // With no stored PIN this check fails every time, so the user sees only the error
                // and a cleared pad.
                firstPassword = getTexts();
                if (oldPassword != null && oldPassword.equals(Common.encryption("MD5", firstPassword.getBytes()))) {
                    // Turning protection off saves the setting, mirrors it to the "PinLock"
                    // boolean in the default preferences for the settings screen, and opens
                    // SettingPreference.
                    if (currentOperation == CANCEL_OLD_PASSWORD) {
                        sUserInfoPre.getUserSettingInfo().setPin_open(false);
                        sUserInfoPre.save();
                        // Preferences activity's widget need notify.
                        SharedPreferences cPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                        Editor editor = cPrefs.edit();
                        editor.putBoolean("PinLock", false);
                        editor.commit();
                        backToPreferences();
                    }
                    // Every successful check, including the cancel path, marks the app as running
                    // and verified before this screen closes.
                    Nornevik.AppRun = true;
                    Nornevik.IsPinVerified = true;
                    finish();
                } else {
                    Toast.makeText(this, getString(R.string.pin_err_password), Toast.LENGTH_SHORT).show();
                    clearAllEditText();
                }
                break;
            /*change the system password, first verify the old password*/
            case INPUT_OLD_PASSWORD:
                String currentPassword = getTexts();
                if (oldPassword != null && oldPassword.equals(Common.encryption("MD5", currentPassword.getBytes()))) {
                    clearAllEditText();
                    // A correct old PIN only unlocks the next step, in which currentOperation
                    // moves to entering the new PIN.
                    currentOperation = INPUT_NEW_PASSWORD;
                    setPrompt(currentOperation);
                } else {
                    Toast.makeText(this, getString(R.string.pin_err_password), Toast.LENGTH_SHORT).show();
                    clearAllEditText();
                }
                break;
            /*first time to enter a new password*/
            case INPUT_NEW_PASSWORD:
                // The first new entry is kept unhashed and the op moves to the confirm step; the
                // stored PIN changes only after both entries match.
                currentOperation = INPUT_NEW_PASSWORD_AGAIN;
                setPrompt(currentOperation);
                firstPassword = getTexts();
                clearAllEditText();
                break;
            /*input the new password again, make sure user know the new password*/
            case INPUT_NEW_PASSWORD_AGAIN:
                secondPassword = getTexts();
                // On a match, the new digest replaces the stored PIN. On a mismatch the flow
                // returns to the first new entry; for example, 1234 followed by 1243 asks for the
                // new PIN again.
                if (firstPassword.equals(secondPassword)) {
                    Toast.makeText(this, getString(R.string.pin_change_password_success), Toast.LENGTH_SHORT).show();
                    sUserInfoPre.getUserSettingInfo().setPinPassword(Common.encryption("MD5", firstPassword.getBytes()));
                    sUserInfoPre.save();
                    //verified to change password so set it true
                    backToPreferences();
                    finish();
                    Nornevik.IsPinVerified = true;
                } else {
                    Toast.makeText(this, getString(R.string.pin_not_match), Toast.LENGTH_SHORT).show();
                    currentOperation = INPUT_NEW_PASSWORD;
                    setPrompt(currentOperation);
                    clearAllEditText();
                }
                break;
            /*set password protection*/
            case FIRST_SET_PASSWORD:
                // Follows the same two-entry pattern as a PIN change, but success also turns
                // protection on.
                currentOperation = FIRST_SET_PASSRORD_SURE;
                setPrompt(currentOperation);
                firstPassword = getTexts();
                clearAllEditText();
                break;
            case FIRST_SET_PASSRORD_SURE:
                secondPassword = getTexts();
                // The PIN and the on flag are saved together, then the "PinLock" preference is set
                // to true so the settings screen shows protection as on.
                if (firstPassword.equals(secondPassword)) {
                    sUserInfoPre.getUserSettingInfo().setPin_open(true);
                    sUserInfoPre.getUserSettingInfo().setPinPassword(Common.encryption("MD5", firstPassword.getBytes()));
                    sUserInfoPre.save();
                    // Preferences activity's widget need notify.
                    SharedPreferences cPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                    Editor editor = cPrefs.edit();
                    editor.putBoolean("PinLock", true);
                    editor.commit();
                    Toast.makeText(this, getString(R.string.pin_setting_success), Toast.LENGTH_SHORT).show();
                    backToPreferences();
                    Nornevik.IsPinVerified = true;
                    finish();
                } else {
                    Toast.makeText(this, getString(R.string.pin_not_match), Toast.LENGTH_SHORT).show();
                    currentOperation = FIRST_SET_PASSWORD;
                    setPrompt(currentOperation);
                    clearAllEditText();
                }
                break;
        }
    }

    /**
     * Joins the boxes in order without trimming, so 1, 2, 3 and 4 give "1234"; this string is what
     * gets hashed or compared.
     */
    private String getTexts() {
        return editTextDigit1.getText().toString() + editTextDigit2.getText().toString() + editTextDigit3.getText().toString()
                + editTextDigit4.getText().toString();
    }

    /**
     * Back consumes the key and ends the screen. In unlock mode Common.HiddenApp is called first,
     * for the exit check the caller is finished too, and every other op returns to
     * SettingPreference. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentOperation == BACK_TO_FRONT) {
                Common.HiddenApp(this);
                finish();
            } else if (currentOperation == BACK_TO_EXIT) {
                moldActivity.finish();
                finish();
            } else {
                backToPreferences();
                finish();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Opens the settings screen with a plain intent; the callers finish this activity themselves.
     */
    private void backToPreferences() {
        Intent intent = new Intent(this, SettingPreference.class);
        startActivity(intent);
    }

    /**
     * Any box that gains focus, whether through setFocus or a touch, is emptied and becomes the
     * current index, so typing always continues from the focused box.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (v == editTextDigit1) {
                editTextDigit1.setText("");
                currentEditTextIndex = 0;
            } else if (v == editTextDigit2) {
                editTextDigit2.setText("");
                currentEditTextIndex = 1;
            } else if (v == editTextDigit3) {
                editTextDigit3.setText("");
                currentEditTextIndex = 2;
            } else if (v == editTextDigit4) {
                editTextDigit4.setText("");
                currentEditTextIndex = 3;
            }
        }
    }
}
