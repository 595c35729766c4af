/*
 * Times how long battery and network states last and stores each finished interval through
 * StatisticesLog.insertNetwork, with its status code and start time. A lazily created shared
 * instance holds the open intervals, and -1 means no interval is open.
 */
package com.nornevik.lib.statistices;

import com.nornevik.lib.provider.NornevikContent;

public class NetworkStatistices {
	private static NetworkStatistices mInstance;
	private int mBatteryStatus = -1;
	private int mNetworkStatus = -1;
	private long mBatteryStartTime;
	private long mNetworkStartTime;

	private NetworkStatistices() {

	}

	public static NetworkStatistices getInstance() {
		if (null == mInstance) {
			mInstance = new NetworkStatistices();
		}
		return mInstance;
	}

	public void batteryStart() {
		mBatteryStatus = 5;
		mBatteryStartTime = System.currentTimeMillis();
	}

	public void batteryEnd() {
		// An interval is written only if batteryStart opened it, and only once, because the status
		// is reset to -1 right after.
		if (mBatteryStatus == 5) {
			NornevikContent.StatisticesLog.insertNetwork(mBatteryStatus,
					mBatteryStartTime);
			mBatteryStatus = -1;
		}
	}

	public void statisticesNetwork(int type) {
		// Any open network interval is closed before the next one starts, so each change of type
		// writes out the previous state.
		if (mNetworkStatus != -1) {
			NornevikContent.StatisticesLog.insertNetwork(mNetworkStatus,
					mNetworkStartTime);
			mNetworkStatus = -1;
		}

		// A type of -1 only closes the interval. For example, type 1 opens status 4, types 2 and 3
		// both give status 1, and unknown types fall back to status 2.
		if (type != -1) {
			mNetworkStartTime = System.currentTimeMillis();
			NornevikContent.StatisticesLog log = new NornevikContent.StatisticesLog();
			log.mSource = 4;
			// map the connection type to the status code stored in the log
			switch (type) {
			case 0:
				mNetworkStatus = 2;
				break;
			case 1:
				mNetworkStatus = 4;
				break;
			case 2:
				mNetworkStatus = 1;
				break;
			case 3:
				mNetworkStatus = 1;
				break;
			default:
				mNetworkStatus = 2;
			}
		}
	}

}
