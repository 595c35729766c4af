/*
 * Runs LAN peer discovery for unfinished download tasks over a multicast group, but only while the
 * device is on Wi-Fi. onCreate holds a Wi-Fi multicast lock, joins the group and pre-encodes the
 * fixed header fields. The Send thread repeatedly queries pending tasks and multicasts one search
 * packet per task. The Receiver thread parses replies into SearchFileInfo entries for
 * SearchFileManager. Both threads read the shared isWifi and mCancel flags, which the connection
 * callback and stopLanSearch flip to end their loops.
 */
package com.nornevik.lib.download.lansync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.nornevik.lib.AppInitializer;
import com.nornevik.lib.NorneVikApp;
import com.nornevik.lib.conn.ConnectionListener;
import com.nornevik.lib.entity.UserInfo;
import com.nornevik.lib.provider.NornevikContent;
import com.nornevik.lib.receiver.ConnectionMonitor;
import com.nornevik.lib.util.Common;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

public class SearchService extends Service implements ConnectionListener {

	/**
	 * Multicast group address that the socket joins and that search packets are sent to.
	 */
	private static final String HOST = "237.0.0.7";
	/**
	 * The same port is used to bind the socket, as the packet destination and as the port field
	 * inside each packet.
	 */
	private static final short PORT = 17077;

	/**
	 * Replies are recognised only by this value at byte offset 1, the command-type position of the
	 * packet layout.
	 */
	private static final byte RECEIVER_SEARCH_COMMAND_TYPE = 0x66;

	private InetAddress address;
	private MulticastSocket socket;

	private static final byte VERSION = 1;
	private static final byte COMMAND_TYPE_SEARCH = 2;
	private static final byte CLIENT_TYPE = 1;
	private int CLIENT_VERSION ;

	/**
	 * Fixed big-endian header fields, encoded once in onCreate and reused for every packet; the
	 * per-task fields below are rewritten by the Send thread for each task.
	 */
	private byte[] bVersion;
	private byte[] bCommandType;
	private byte[] bClientType;
	private byte[] bClientVersion;
	private byte[] bPort;
	private byte[] bUserId;
	private byte[] bPackageLen;
	private byte[] bFileSize;
	private byte[] bShareId;
	private byte[] bGcidSize;

	private Thread mSend;
	private Thread mReceiver;

	private static final int mSendSleep = 3000;
	private static final int mReceiverSleep = 100;

	private UserInfo mUserInfo;

	private boolean isWifi;
	private boolean mCancel;
	private WifiManager.MulticastLock multicastLock;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Android drops incoming multicast on Wi-Fi unless a multicast lock is held, so the lock
		// is taken before the socket joins the group and is released in onDestroy.
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		multicastLock = wifiManager.createMulticastLock("multicast.nornevik");
		multicastLock.setReferenceCounted(true);
		multicastLock.acquire();
		ConnectionMonitor.registerConnectionMonitor(this);

		// If any step here fails, socket may stay null and startLanSearch then does nothing.
		try {
			CLIENT_VERSION = Common.getSoftwareVersionCode(this);
			address = InetAddress.getByName(HOST);
			socket = new MulticastSocket(PORT);
			socket.joinGroup(address);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		mUserInfo = AppInitializer.getInstance().getUserInfoPreference()
				.getUserInfo();

		ByteBuffer bufVersion = ByteBuffer.allocate(1);
		bufVersion.put(VERSION);
		bVersion = bufVersion.array();

		ByteBuffer bufCommandType = ByteBuffer.allocate(1);
		bufCommandType.put(COMMAND_TYPE_SEARCH);
		bCommandType = bufCommandType.array();

		ByteBuffer bufClientType = ByteBuffer.allocate(1);
		bufClientType.put(CLIENT_TYPE);
		bClientType = bufClientType.array();

		ByteBuffer bufClientVersion = ByteBuffer.allocate(4);
		bufClientVersion.putInt(CLIENT_VERSION);
		bClientVersion = bufClientVersion.array();

		ByteBuffer bufUserId = ByteBuffer.allocate(8);
		// The uid must parse as a long; otherwise NumberFormatException is thrown from onCreate.
		bufUserId.putLong(Long.parseLong(mUserInfo.getUid()));
		bUserId = bufUserId.array();

		ByteBuffer bufPort = ByteBuffer.allocate(2);
		bufPort.putShort(PORT);
		bPort = bufPort.array();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		isWifi = Common.checkNetWorkStateByWifi(this);
		if (isWifi) {
			startLanSearch();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Idempotent while both threads exist; a send thread that has ended is cleared first through
	 * stopLanSearch so that a fresh pair is created.
	 */
	public void startLanSearch() {
		if (socket == null) {
			return;
		}
		if (mSend != null && !mSend.isAlive()) {
			stopLanSearch();
		}
		// Reset after any stopLanSearch above, which sets the flag to true.
		mCancel = false;
		if (mSend == null && mReceiver == null) {
			mSend = new Send();
			mReceiver = new Receiver();
			mSend.start();
			mReceiver.start();
		}
	}

	public void stopLanSearch() {
		mCancel = true;
		if (mSend != null) {
			mSend.interrupt();
			mSend = null;
		}
		if (mReceiver != null) {
			mReceiver.interrupt();
			mReceiver = null;
		}
	}

	/**
	 * Threads are stopped before the socket is closed; closing makes a blocked receive throw an
	 * IOException, which ends the Receiver thread.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopLanSearch();
		if (socket != null) {
			try {
				socket.leaveGroup(address);
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket.close();
		}

		mSend = null;
		mReceiver = null;
		if (multicastLock != null) {
			multicastLock.release();
		}
		ConnectionMonitor.unregisterConnectionMonitor(this);
	}

	class Send extends Thread {
		@Override
		public void run() {
			boolean notask = false;
			// Each pass handles at most ten tasks, sleeping 3 s after each send and then 6 s per
			// task, e.g. 4 tasks take 12 s plus 24 s before the next query.
			while (isWifi && !mCancel && !notask) {
			    // Selects tasks with tstate below 3 and ttype 0, lowest state first.
			    String sortOrder = "tstate asc ";
			    StringBuffer selection = new StringBuffer();
	            selection.append("tstate");
	            selection.append(" < ? ");
	            selection.append(" and ");
	            selection.append("ttype");
	            selection.append(" = ?");

	            String[] selectionArgs = new String[] {
	            		String.valueOf(3),
	            		String.valueOf(0)
	            };
	            
				Cursor cursor = NorneVikApp
						.getInstance()
						.getApplicationContext()
						.getContentResolver()
						.query(NornevikContent.Task.CONTENT_URI,
								NornevikContent.Task.CONTENT_PROJECTION, selection.toString(), selectionArgs,
								sortOrder);
				int length = 0;
				if (cursor != null) {
					if (cursor.moveToNext()) {
						do {
							length++;
							NornevikContent.Task sTask = NornevikContent.Task
									.getContent(cursor,
											NornevikContent.Task.class);
							if (sTask != null) {

								String gcid = sTask.gcid;
								long shareid = sTask.shareId;
								long fileSize = sTask.fileLength;

								ByteBuffer bufPackageLen = ByteBuffer
										.allocate(4);
								// Package length counts the bytes after this field: port 2, gcid
								// size 4, gcid, file size 8, share id 8, giving 22 plus the gcid
								// length.
								bufPackageLen.putInt(22 + gcid.getBytes().length);
								bPackageLen = bufPackageLen.array();

								ByteBuffer bufFileSize = ByteBuffer
										.allocate(8);
								bufFileSize.putLong(fileSize);
								bFileSize = bufFileSize.array();

								ByteBuffer bufShareId = ByteBuffer.allocate(8);
								bufShareId.putLong(shareid);
								bShareId = bufShareId.array();

								ByteBuffer bufGcidSize = ByteBuffer
										.allocate(4);
								bufGcidSize
										.putInt(gcid.toLowerCase().getBytes().length);
								bGcidSize = bufGcidSize.array();

								// Total size is 41 plus the gcid length: 1+1+1+4+8+4+2+4 header
								// bytes, the gcid, then 8+8 for file size and share id.
								ByteBuffer buffer = ByteBuffer
										.allocate(41 + gcid.getBytes().length);
								buffer.put(bVersion).put(bCommandType)
										.put(bClientType).put(bClientVersion)
										.put(bUserId).put(bPackageLen)
										.put(bPort).put(bGcidSize)
										.put(gcid.toLowerCase().getBytes())
										.put(bFileSize).put(bShareId);

								DatagramPacket packet = new DatagramPacket(
										buffer.array(), buffer.capacity(),
										address, PORT);
								try {
									socket.send(packet);
									Thread.sleep(mSendSleep);
								} catch (IOException e) {
									e.printStackTrace();
								} catch (InterruptedException e) {
									// An interrupt from stopLanSearch ends the whole loop, not
									// just this pass.
									notask = true;
									interrupt();
									break;
								}
							}

						} while (cursor.moveToNext() && length < 10);
						try {
							Thread.sleep(mSendSleep * 2 * length);
						} catch (InterruptedException e) {
							notask = true;
						}
					}
				} else {
					// A null cursor ends the thread; an empty cursor does not.
					notask = true;
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	class Receiver extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				while (isWifi && !mCancel) {
					// A new buffer per receive, because a DatagramPacket shares its array with the
					// data it receives.
					byte[] b = new byte[1024];
					DatagramPacket packet = new DatagramPacket(b, b.length);
					socket.receive(packet);
					if (packet.getData()[1] == RECEIVER_SEARCH_COMMAND_TYPE) {
						byte[] bb = packet.getData();
						String ip = packet.getAddress().getHostName();
						// Offsets match the layout this class sends: port at 19–20 and gcid from
						// 25, read here as 40 characters.
						long port = byteToInt(new byte[] { bb[19], bb[20] });
						String gcid = new String(bb).substring(25, 65);

						SearchFileInfo sFileInfo = new SearchFileInfo();
						sFileInfo.setGcid(gcid);
						sFileInfo.setIp(ip);
						sFileInfo.setPort(port);
						sFileInfo.setUserId(Long.parseLong(mUserInfo.getUid()));
						sFileInfo.setSessionId(mUserInfo.getSid());
						SearchFileManager.getInstance().addSearchFile(sFileInfo);
					}
					Thread.sleep(mReceiverSleep);
				}
			} catch (InterruptedException e) {

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void connectionStateChanged(int State) {
		// state 1 is a Wi-Fi connection
		if (State == 1) {
			// Starting also notifies SearchFileManager; leaving Wi-Fi stops both threads and drops
			// the collected results.
			isWifi = true;
			startLanSearch();
			SearchFileManager.getInstance().notificationStartSearch();
		} else {
			isWifi = false;
			stopLanSearch();
			SearchFileManager.getInstance().clearSearchFile();
		}
	}

	// Reads the first two bytes as an unsigned big-endian value
	public int byteToInt(byte[] b) {
		int s = 0;
		if (b[0] >= 0) {
			s += b[0];
		} else {
			s = b[0] + 256;
		}
		s *= 256;
		if (b[1] >= 0) {
			s += b[1];
		} else {
			s = s + 256 + b[1];
		}
		return s;
	}

	/**
	 * Concatenates two lowercase hex digits per byte, so the result is twice the array length.
	 */
	public String toHexString1(byte[] b) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < b.length; ++i) {
			buffer.append(toHexString1(b[i]));
		}
		return buffer.toString();
	}

	public String toHexString1(byte b) {
		String s = Integer.toHexString(b & 0xFF);
		// Pads single-digit values, e.g. 0x0A becomes "0a" rather than "a".
		if (s.length() == 1) {
			return "0" + s;
		} else {
			return s;
		}
	}

}
