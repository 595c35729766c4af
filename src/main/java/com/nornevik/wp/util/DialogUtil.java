/*
 * Builds a centered hint dialog with one confirm button, sized to four fifths of the screen in
 * each direction, and returns it without showing it.
 */
package com.nornevik.wp.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.nornevik.wp.R;

public class DialogUtil {
	
	public static Dialog openMainHintDialog(final Context context,
			View dialogView, final View.OnClickListener pOnclickListener,
			final DialogInterface.OnDismissListener pOnDissmissListener) {
		final Dialog myDialog = new Dialog(context, R.style.NobackDialog);

		// The view, given or inflated, must contain dialog_button_confirm, since the click
		// listener below is attached to it without a null check.
		if (dialogView == null) {
			dialogView = LayoutInflater.from(context).inflate(
					R.layout.dialog_main_hint, null);
		}
		myDialog.setCanceledOnTouchOutside(false);
		myDialog.setContentView(dialogView);
		myDialog.findViewById(R.id.dialog_button_confirm).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The caller's listener runs before the dismiss, so it still sees the
						// dialog open; dismissing then fires the dismiss listener set below.
						if (pOnclickListener != null) {
							pOnclickListener.onClick(v);
						}
						myDialog.dismiss();
					}
				});

		myDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (pOnDissmissListener != null) {
					pOnDissmissListener.onDismiss(dialog);
				}
			}
		});

		Window dialogWindow = myDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);

        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels;

        // For a 1080 by 1920 display this gives 864 by 1536 pixels, with integer division rounding
        // down.
        lp.width = w * 4 / 5;
        lp.height = h * 4 / 5;

		dialogWindow.setAttributes(lp);

		return myDialog;
	}

}
