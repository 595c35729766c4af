/*
 * Turns toast requests into MSG_TOAST messages and shows each as a short Toast when the handler's
 * looper runs it; the no-argument super() binds the handler to the constructing thread's looper.
 */
package com.nornevik.android.library.legacy;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class NorneVikHandler extends Handler {
	public final static int MSG_TOAST = 1;
	private Context mAppContext;

	public NorneVikHandler(Context context) {
		super();

		mAppContext = context;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_TOAST:
			// String.valueOf turns a null obj into the text "null" rather than throwing.
			String sToast_Msg = String.valueOf(msg.obj);
			Toast.makeText(mAppContext, sToast_Msg, Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	public void sendToastMsg(String msg) {
		Message sMessage = obtainMessage(MSG_TOAST);
		sMessage.obj = msg;
		sendMessage(sMessage);
	}
	
	public void sendToastMsg(int msg) {
		sendToastMsg(mAppContext.getResources().getString(msg));
	}
	
}
