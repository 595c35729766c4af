/*
 * Broadcast receiver whose only action on each broadcast is to log the package name with a fixed
 * note; it starts no work.
 */
package com.branetec.internal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.branetec.util.SFLogger;

/**
 * BroadCast Receiver Class
 */
public class SFBootReceiver extends BroadcastReceiver
{
	/**
	 * Static Variables
	 */
	private static final SFLogger sLogger = SFLogger.getInstance(SFBootReceiver.class.getName());

	@Override
	public void onReceive( Context ctx, Intent intent )
	{
		// The package name is joined to the text with no space between them.
		sLogger.debug( ctx.getApplicationContext().getPackageName() + "Received Boot Broadcast." );
	}
}
