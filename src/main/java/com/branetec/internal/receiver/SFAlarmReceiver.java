package com.branetec.internal.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.branetec.internal.datamodel.SFOrderManager;
import com.branetec.util.SFLogger;

/**
 * Alarm receiver class to do scheduled tasks.
 */
public class SFAlarmReceiver extends BroadcastReceiver
{
	/**
	 * Static Variables
	 */
	private static final SFLogger sLogger = SFLogger.getInstance(SFAlarmReceiver.class.getName());
	/**
	 * Guards against setting the alarm twice in one process; it resets when the process restarts.
	 */
	private static boolean s_alarmSet = false;
	private static long s_interval;

	@Override
	public void onReceive(Context ctx, Intent intent)
	{
		// Clean up the orders stored in the database.
		sLogger.debug(ctx.getApplicationContext().getPackageName() + " SFAlarmReceiver received a broadcast.");
		// Each alarm broadcast starts an asynchronous cleanup of stored orders.
		SFOrderManager.asyncCleanDBOrders(ctx);
	}

	/**
	 * Static API used to set the alarm for this application
	 * 
	 * @param ctx
	 *            - Application or Activity context
	 */
	public final static void setAlarm(Context ctx)
	{
		sLogger.debug("Initializing Alarm Receiver");
		// We start the alarm at 1 hr
		if (!s_alarmSet)
		{
			// 3600000 ms is one hour.
			setAlarm(ctx, 3600000L);
			s_alarmSet = true;
		}
	}

	/**
	 * Initialize the Alarm Receiver
	 * 
	 * @param ctx
	 *            - application context
	 * @param interval
	 *            - repeat interval in milliseconds
	 */
	private final static void setAlarm(Context ctx, long interval)
	{
		AlarmManager alarmMgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent, so setting the
		// alarm again replaces it instead of adding a second one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, new Intent(ctx, SFAlarmReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Always keep track of the lowest interval, used for customizing alarm
		// reset.
		if (s_interval == 0 || interval < s_interval)
		{
			// Keeps the shortest interval seen; 0 means none has been set yet, so a later longer
			// interval cannot slow the alarm down.
			s_interval = interval;
		}
		// With an inexact RTC alarm, firing may be batched and will not wake the device.
		alarmMgr.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + 1000, // first trigger after one second
				s_interval, pendingIntent);
	}
}
