/*
 * Runs a caller-supplied action only when the connection allows it. With no connectivity it shows
 * a toast and the action is skipped. On mobile data it shows a confirmation dialog. On wifi it
 * runs the action at once. Any other status value does nothing.
 */
package com.nornevik.wp.file;

import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;

import com.nornevik.android.library.connectivity.ConnManager;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.R;
import com.nornevik.wp.file.dialog.ConnAlertDialog;

public class FileDownloadAlert {
	/**
	 * pActions may be null; the toast and the dialog still appear, but no action runs.
	 */
	public static void showAlertIfNecessary(FragmentManager manager, final Actions pActions) {
		switch (ConnManager.sConnectivityStatus) {
		// no connectivity
		case ConnManager.CONNECTIVITY_STATUS_NONE:{
			Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.kb_cannot_action_net_out);
			break;
		}
		// mobile connectivity: ask before acting
		case ConnManager.CONNECTIVITY_STATUS_MOBILE:{
			// The action is deferred into the dialog's click listener, so it runs later from
			// whatever clicks ConnAlertDialog routes to it, not during this call.
			ConnAlertDialog.showDialog(manager, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(pActions != null) {
						pActions.action();
					}
				}
			});
			break;
		}
		// wifi connectivity
		case ConnManager.CONNECTIVITY_STATUS_WIFI:{
			if(pActions != null) {
				pActions.action();
			}
			break;
		}
		}
		
	}
	
	public interface Actions{
		public void action();
	}
}
