/*
 * Static helpers shared by the screens, with no state of their own. They cover action bar up
 * navigation, string-only SharedPreferences reads and writes, simple alert dialogs and toasts, and
 * moving focus to a field with the soft keyboard. The billing helper only forwards to
 * SFUserPopupWindowUtils.paymentSelected.
 */
package com.branetec.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SFActivityUtils {

	private static final SFLogger sLogger = SFLogger.getInstance(SFActivityUtils.class.getName());

	@SuppressLint("NewApi")
	public static void displayHomeAsUp(Activity mActivity) {
		// The action bar API exists from Honeycomb (API 11) on; older devices and a null activity
		// are left unchanged.
		if (mActivity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mActivity.getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	public static void setSharedPreference(Activity mActivity,String mSharedName, int mode, Map<String, String> map) {
		if (mActivity != null) {
			SharedPreferences sp = mActivity.getSharedPreferences(mSharedName,mode);

			if (sp != null) {
				SharedPreferences.Editor editor = sp.edit();
				
				// Each entry is written as a string under its key; a null or empty map still
				// reaches commit, which leaves the stored values as they were.
				if (map != null && !map.isEmpty()) {
					Set<String> keySet = map.keySet();
					
					if (keySet != null && !keySet.isEmpty()) {
						for (String key : keySet) {
							editor.putString(key, map.get(key));
						}
					}
				}

				if (editor != null) {
					// commit writes to storage synchronously on the calling thread.
					editor.commit();
				}
			}
		}
	}
	
	public static Map<String, String> getSharedPreference(Activity mActivity, String mSharedName, int mode, List<String> keyList) {
		// Always returns a non-null map, which is empty for a null activity or a null or empty key
		// list.
		Map<String, String> map = new HashMap<String, String>();
		
		if (mActivity != null) {
			SharedPreferences sp = mActivity.getSharedPreferences(mSharedName, mode);
			
			if (sp != null) {
				if (keyList != null && !keyList.isEmpty()) {
					for (String key : keyList) {
						// An absent key comes back as "", the same as a stored empty string.
						map.put(key, sp.getString(key, ""));
					}
				}
			}
		}
		
		return map;
	}

	public static void startBillingInfo(Activity mActivity, FragmentManager mFragmentManager, String mCod) {
		SFUserPopupWindowUtils.paymentSelected(mActivity, mFragmentManager, mCod);
	}

	/**
	 * The given listener handles the only button, the positive one; the overload below supplies a
	 * listener that just dismisses.
	 */
	public static void showErrorAlertDialog(Context mCtx, int mIconId,	int mTitleId, int mMessage, int mTextId, DialogInterface.OnClickListener mOnClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
		builder.setIcon(mIconId);
		builder.setTitle(mTitleId);
		builder.setMessage(mMessage);
		builder.setPositiveButton(mTextId, mOnClickListener);
		builder.show();
	}
	
	public static void showErrorAlertDialog(Context mCtx, int mIconId, int mTitleId, int mMessage, int mTextId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
		builder.setIcon(mIconId);
		builder.setTitle(mTitleId);
		builder.setMessage(mMessage);
		builder.setPositiveButton(mTextId, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	public static void showToast(Context mCtx, String msg, int duration) {
		Toast toast = Toast.makeText(mCtx, msg, duration);
		// Centers the toast instead of using the default position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	public static void setFocus(Activity mActivity, EditText mEditText) {
		if (mActivity != null && mEditText != null) {
			sLogger.debug("setting focus after error detected:" + mEditText.getHint());
			// Focus moves first so that the keyboard opened next targets this field; SHOW_FORCED
			// keeps it open until it is hidden explicitly.
			mEditText.requestFocus();
			((InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}
}
