/*
 * Advertises locally queued download tasks to a Wi-Fi multicast group and collects matching
 * replies from other clients on the same LAN. onCreate holds a multicast lock, joins the group and
 * prebuilds the fixed header fields. startLanSearch then runs two threads. Send queries the task
 * provider and multicasts one packet per task, and Receiver parses replies into SearchFileInfo
 * entries for SearchFileManager. Both threads share the socket and stop when isWifi or mCancel
 * changes or when they are no longer the current mSend/mReceiver; connection changes start or stop
 * the pair, and onDestroy leaves the group and frees the lock.
 */
package com.nornevik.android.library.legacy.download.lansync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.conn.ConnectionListener;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.receiver.ConnectionMonitor;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.android.library.runtime.NornevikAppRuntime;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

public class SearchService extends Service implements ConnectionListener{
    /**
     * isWifi and mCancel are volatile because the main thread writes them and both worker threads
     * poll them as loop conditions.
     */
    private volatile boolean isWifi;
    private volatile boolean mCancel;
    private static final int mReceiverSleep = 100;
    /**
     * Send pauses this long after each packet, and after a round it pauses twice this per packet
     * sent.
     */
    private static final int mSendSleep = 3 * 1000;

    private UserInfo mUserInfo;

    private volatile Thread mSend;
    private volatile Thread mReceiver;
    /**
     * Held for the service's lifetime because Android Wi-Fi drops incoming multicast unless a
     * multicast lock is held, which would leave the Receiver with no replies.
     */
    private WifiManager.MulticastLock multicastLock;

    /**
     * onCreate builds the header fields once; the Send thread rewrites the per-task fields from
     * bPackageLen on for every packet.
     */
    private byte[] bVersion;		        //协议版本，用于协议校验
    private byte[] bCommandType;	        //命令类型
    private byte[] bClientType;		        //客户端类型
    private byte[] bClientVersion;	        //客户端版本号
    private byte[] bUserId;			        //用户ID：
    private byte[] bPort;			        //主机的P2P的UDP套接口：
    private byte[] bPackageLen;	        //数据包长度
    private byte[] bGcidSize;		        //GCID大小
    private byte[] bFileSize;               //文件大小
    private byte[] bShareId;                //共享ID

    private InetAddress address;
    private MulticastSocket socket;

    public SearchService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static final byte VERSION =1;
    private static final byte COMMAND_TYPE_SEARCH = 2;
    private static final byte RECEIVER_SEARCH_COMMAND_TYPE = 102;
    private static final byte CLIENT_TYPE = 1;
    private static final String HOST = "237.0.0.7";// 多播地址绑定
    private static final short PORT = 17077;// 接收端口号
    /**
     * Filled from the app's version code in onCreate and sent as a 4-byte field.
     */
    private int CLIENT_VERSION;

    @Override
    public void onCreate() {
        super.onCreate();
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        multicastLock = wifi.createMulticastLock("multicast.nornevik");
        multicastLock.setReferenceCounted(true);
        multicastLock.acquire();

        ConnectionMonitor.registerConnectionMonitor(this);

        // If resolving the group or opening the socket fails, socket stays null and startLanSearch
        // never starts the threads.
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

        // The uid must be numeric, since it is parsed into the 8-byte user-id field here and again
        // for every received reply.
        mUserInfo = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
        ByteBuffer bufVersion = ByteBuffer.allocate(1);
        bufVersion.put(VERSION);
        bVersion = bufVersion.array();

        ByteBuffer bufCommandType = ByteBuffer.allocate(1);
        bufCommandType.put(COMMAND_TYPE_SEARCH);//2
        bCommandType = bufCommandType.array();

        ByteBuffer bufClientType = ByteBuffer.allocate(1);
        bufClientType.put(CLIENT_TYPE);//1
        bClientType = bufClientType.array();

        // ByteBuffer writes big-endian by default, so every multi-byte field goes out most
        // significant byte first.
        ByteBuffer bufClientVersion = ByteBuffer.allocate(4);
        bufClientVersion.putInt(CLIENT_VERSION);
        bClientVersion = bufClientVersion.array();

        ByteBuffer bufUserId = ByteBuffer.allocate(8);
        bufUserId.putLong(Long.parseLong(mUserInfo.getUid()));
        bUserId = bufUserId.array();

        ByteBuffer bufPort = ByteBuffer.allocate(2);
        bufPort.putShort(PORT);
        bPort = bufPort.array();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Threads start only when the device is on Wi-Fi now; otherwise connectionStateChanged
        // starts them later.
        isWifi = Common.checkNetWorkStateByWifi(this);
        if(isWifi){
            startLanSearch();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void startLanSearch() {
        // A Send thread that ended on its own, for example after a null cursor, leaves mSend set,
        // so the old pair is cleared here before a new one can start.
        if (mSend != null && !mSend.isAlive()) {
            stopLanSearch();
        }

        mCancel = false;
        // Starts nothing if the socket failed to open or a pair already exists, so repeated calls
        // never spawn duplicate threads.
        if (socket != null && mSend == null && mReceiver == null) {
            mSend = new Send();
            mReceiver = new Receiver();
            mSend.start();
            mReceiver.start();
        }
    }

    public void stopLanSearch() {
        // Setting mCancel and nulling both fields ends both loops, and each loop's identity check
        // also stops a thread that outlives a stop/start pair from running beside its replacement.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLanSearch();
        mSend = null;
        mReceiver = null;
        if (socket != null) {
            try {
                socket.leaveGroup(address);
            } catch (IOException e) {
            }
            socket.close();
        }
        if (multicastLock != null) {
            // Released once to match the single acquire in onCreate under reference counting.
            multicastLock.release();
        }
        ConnectionMonitor.unregisterConnectionMonitor(this);
    }

    @Override
    public void connectionStateChanged(int state) {
        // State 1 is handled as Wi-Fi available; any other value stops the search and clears the
        // files found so far.
        if(1 == state) {
            isWifi = true;
            startLanSearch();
            SearchFileManager.getInstance().notificationStartSearch();
        } else {
            isWifi = false;
            stopLanSearch();
            SearchFileManager.getInstance().clearSearchFile();
        }
    }

    class Receiver extends Thread{
        @Override
        public void run() {
            super.run();
            try {
                while (isWifi && !mCancel && this == mReceiver) {
                    byte[] b = new byte[1024];
                    DatagramPacket packet = new DatagramPacket(b, b.length);
                    socket.receive(packet);
                    // 102是Client的查找内容包
                    if (packet.getData()[1] == RECEIVER_SEARCH_COMMAND_TYPE) {
                        byte [] data = packet.getData();
                        String ip = packet.getAddress().getHostName();
                        // Offsets follow the layout Send writes: 19 header bytes, then a 2-byte
                        // port at bytes 19–20, then 4 bytes of GCID size, so the GCID starts at
                        // 25; substring(25, 65) takes a fixed 40 characters and ignores the size
                        // field.
                        long port = byteToInt(new byte[] { data[19], data[20] });
                        String gcid = new String(data).substring(25, 65);
                        SearchFileInfo sFileInfo = new SearchFileInfo();
                        sFileInfo.setGcid(gcid);
                        sFileInfo.setIp(ip);
                        sFileInfo.setPort(port);
                        // The reply is stored with the local user's uid and session id, not the
                        // sender's.
                        sFileInfo.setUserId(Long.parseLong(mUserInfo.getUid()));
                        sFileInfo.setSessionId(mUserInfo.getSid());
                        SearchFileManager.getInstance().addSearchFile(sFileInfo);
                    }
                    // Short pause after each packet; the loop conditions are checked again only
                    // after a receive returns.
                    Thread.sleep(mReceiverSleep);
                }
            } catch (InterruptedException ie) {
            }catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    class Send extends Thread {
        @Override
        public void run() {
            boolean notask = false;
            // Each pass queries the provider again, so tasks added or finished between rounds are
            // picked up.
            while (isWifi && !mCancel && !notask && this == mSend) {
                String sortOrder  = "tstate" + " asc ";
                StringBuffer selection = new StringBuffer();
                // Selects rows with tstate below 3 and ttype equal to 0, ordered by tstate
                // ascending.
                selection.append("tstate").append(" < ? ").append(" and ");
                selection.append("ttype").append(" = ?");
                String[] selectionArgs = new String[2];
                selectionArgs[0] = String.valueOf(3);
                selectionArgs[1] = String.valueOf(0);

                Cursor c = NorneVikApp.getInstance().getApplicationContext().getContentResolver().query(
                        NornevikContent.Task.CONTENT_URI,
                        NornevikContent.Task.CONTENT_PROJECTION,
                        selection.toString(), selectionArgs, sortOrder);
                if(c != null){
                	if(c.moveToNext()){
                		int length = 0;
                		do{
                            // length is counted before the null check, and continue jumps to the
                            // while condition, so unreadable rows still use up one of the 10
                            // slots.
                            length++;
                			NornevikContent.Task sTask = NornevikContent.Task.getContent(c, NornevikContent.Task.class);
                            if(sTask == null) {
                                continue;
                            }
                            String gcid = sTask.gcid;
                            long shareid = sTask.shareId;
                            long fileSize = sTask.fileLength;

                            ByteBuffer bufPackageLen = ByteBuffer.allocate(4);
                            // For example, a 40-byte GCID gives a package length of 62.
                            bufPackageLen.putInt(gcid.getBytes().length + 22);// bPort、bGcidSize、bFileSize、bShareId字段共2+4+8+8 = 22字节，另加GCID长度
                            bPackageLen = bufPackageLen.array();

                            ByteBuffer bufFileSize = ByteBuffer.allocate(8);
                            bufFileSize.putLong(fileSize);
                            bFileSize = bufFileSize.array();

                            ByteBuffer bufShareId = ByteBuffer.allocate(8);
                            bufShareId.putLong(shareid);
                            bShareId = bufShareId.array();

                            ByteBuffer bufGcidSize = ByteBuffer.allocate(4);
                            bufGcidSize.putInt(gcid.toLowerCase().getBytes().length);
                            bGcidSize = bufGcidSize.array();

                            // The size is 19 header bytes plus 22 trailing bytes plus the GCID, so
                            // a 40-byte GCID gives an 81-byte datagram.
                            ByteBuffer bufPacket = ByteBuffer.allocate(gcid.getBytes().length + 41);//除GCID外共41个字节
                            bufPacket.put(bVersion).put(bCommandType).put(bClientType).put(bClientVersion).put(bUserId).put(bPackageLen);//19
                            bufPacket.put(bPort).put(bGcidSize).put(gcid.toLowerCase().getBytes()).put(bFileSize).put(bShareId);

                            DatagramPacket packet = new DatagramPacket(bufPacket.array(), bufPacket.capacity(), address, PORT);
                            try {
                                socket.send(packet);
                                Thread.sleep(mSendSleep);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (InterruptedException e) {
                            }
                		}while(c.moveToNext() && (length < 10));// 每轮最多发送10个任务
                		try {
    						// After a round of n packets it waits 2 × n × 3 s, for example 60 s
    						// after a full round of 10.
    						Thread.sleep(length*2*mSendSleep);
    					} catch (InterruptedException e) {
    					}
                	}
                }
                // A null cursor ends the loop for good through notask; an empty cursor is closed
                // and the query runs again.
                if(c != null){
                    c.close();
                }else{
                	notask = true;
                }
            }
        }
    }

	/**
	 * Reads only b[0] and b[1] as an unsigned big-endian 16-bit value, adding 256 to negative
	 * bytes; for example {0x01, (byte)0xFF} gives 1*256 = 256, then 256 + 256 - 1 = 511.
	 */
	public int byteToInt(byte[] b) {
		int s = 0;
		if (b[0] >= 0) {
			s += b[0];
		} else {
			s = 256 + b[0];
		}
		s *= 256;
		if (b[1] >= 0) {
			s += b[1];
		} else {
			s = s + 256 + b[1];
		}
		return s;
	}

	// 字节数组转换成16进制字符串
	public String toHexString1(byte[] b) {
		// Appends two lowercase hex digits per byte, so the output is twice the input length; an
		// empty array gives an empty string.
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < b.length; ++i) {
			buffer.append(toHexString1(b[i]));
		}
		return buffer.toString();
	}
	
	public String toHexString1(byte b) {
		// Masking with 0xFF makes negative bytes print as 80–ff, and a single digit is
		// left-padded, so 0x0A becomes "0a".
		String s = Integer.toHexString(b & 0xFF);
		if (s.length() == 1) {
			return "0" + s;
		} else {
			return s;
		}
	}
}
