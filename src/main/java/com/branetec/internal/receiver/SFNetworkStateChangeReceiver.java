package com.branetec.internal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.branetec.internal.database.SFDatabase;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.datamodel.SFISessionManager;
import com.branetec.internal.datamodel.SFOrder;
import com.branetec.internal.datamodel.SFOrderManager;
import com.branetec.internal.datamodel.SFProject;
import com.branetec.internal.datamodel.SFProjectManager;
import com.branetec.internal.network.SFNetworkManager;
import com.branetec.internal.service.SFITask;
import com.branetec.internal.service.SFTaskService;
import com.branetec.util.SFLogger;

import java.util.List;

/**
 * Notifies when the Network State changes. Retries an SFOrder when the network
 * becomes available.
 */
public class SFNetworkStateChangeReceiver extends BroadcastReceiver {

	/**
	 * Static Variables
	 */
	private static final SFLogger sLogger = SFLogger.getInstance(SFNetworkStateChangeReceiver.class.getName());

	/**
	 * Receiver
	 * 
	 * @param context
	 *            The Context
	 * @param intent
	 *            The Intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		sLogger.debug(
				context.getApplicationContext().getPackageName() + " SFNetworkStateChangeReceiver received broadcast.");

		// check if the network is now available
		m_ctx = context;
		// Runs only when a network is connected; the upload preference is not checked here.
		if (SFNetworkManager.isAnyNetworkAvailable(m_ctx)) {
			// retry the order
			sLogger.debug("Network is available, processing pending items");
			retryOrder();
		}
	}

	/**
	 * Retry order on network availability.
	 */
	private void retryOrder() {
		// The work runs on the task service's network queue, not in the receiver, so onReceive
		// returns quickly.
		SFTaskService.enqueueTask(m_ctx, new SFITask() {
			@Override
			public void runTask(Context ctx, SFDatabase cdb) throws Throwable {
				// Only orders with status UPLOADED are picked up for retry.
				List<SFOrder> orderList = SFOrderManager.findAllByStatus(cdb.getDatabase(), SFOrder.OrderStatus.UPLOADED);

				if (orderList == null || orderList.isEmpty())
					// No pending orders
					return;

				for (SFOrder order : orderList) {
					// Get the session for the order
					SFCSession session = SFISessionManager.openSessionForBackgroundProcess(ctx, cdb.getDatabase(),
							order.getSessionId());

					// An order whose session cannot be opened is skipped, and the rest still run.
					if (session == null) {
						continue;
					}

					List<SFProject> projects = SFProjectManager.findAllByOrderRowID(cdb.getDatabase(), order.getRowId());

					// An order with no projects has nothing to upload.
					if (projects == null || projects.isEmpty()) {
						continue;
					}

					for (SFProject project : projects) {
						// Each project is processed in turn; an exception here ends the whole task
						// for the remaining orders.
						SFOrderManager.processPendingUploadProject(session, cdb.getDatabase(), project);
					}
				}
			}
		}, SFTaskService.Type.NETWORK);
	}

	/**
	 * Set on every onReceive before retryOrder runs; it holds the context of the latest broadcast.
	 */
	private Context m_ctx;
}
