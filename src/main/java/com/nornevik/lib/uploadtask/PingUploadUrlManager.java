/*
 * Picks an upload URL by timing TCP connects to each URL's host. executePingAll resolves each host
 * to an IP and runs ping for it on a thread pool, waits a fixed 10 seconds, then sorts the
 * collected UrlEntity list with compare. It returns the first entry, carrying the old entity's
 * rate, URL and IP. Each ping starts its own PingEntity consumer thread and PingConnector selector
 * thread and queues 10 non-blocking connects to port 80. After 2 seconds it averages the connect
 * times collected in the consumer's dataTime list. The ping threads share mUrlList under its lock.
 */
package com.nornevik.lib.uploadtask;

import com.nornevik.lib.log.Log;
import com.nornevik.lib.util.Common;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PingUploadUrlManager implements Comparator<UrlEntity> {

	private static final String TAG = "PingUploadUrlManager";
	/**
	 * A URL is kept only when at least PING_NUMBER - PING_MXA_FAILURE, that is 8, of its 10
	 * connects produced a time.
	 */
	static final int PING_MXA_FAILURE = 2;
	static final int PING_NUMBER = 10;

	static int DAYTIME_PORT = 80;
	static int port = DAYTIME_PORT;
	private ArrayList<UrlEntity> mUrlList = new ArrayList<UrlEntity>();
	private String[] url;
	private UrlEntity oldUrlEntity;

	public PingUploadUrlManager(String[] uploadurl, UrlEntity oldUrl) {
		url = uploadurl;
		oldUrlEntity = oldUrl;
	}

	/**
	 * Orders by descending Rate: Rates 40 and 90 sort as 90, 40.
	 */
	public int compare(UrlEntity lhs, UrlEntity rhs) {

		return rhs.Rate > lhs.Rate ? 1 : -1;
	}

	public UrlEntity executePingAll() {
		// Returns null when there is nothing to ping, and also when no URL reached 8 timed
		// connects.
		if (url == null || url.length == 0)
			return null;
		ExecutorService sExecutorService = Executors.newCachedThreadPool();
		// begin ping url
		for (final String urlkey : url) {
			try {
				// skip empty entries
				if (urlkey.length() == 0)
					continue;
				// get uploadurl dns
				URI sUri = new URI(urlkey);
				// The DNS lookup runs on the calling thread; a lookup failure or a malformed URI
				// is logged and that URL is skipped.
				final String surl = Common.getIPByName(sUri.getHost());
				Runnable t = new Runnable() {
					public void run() {
						ping(surl,urlkey);
					}
				};
				sExecutorService.execute(t);
			} catch (Exception e) {
				Log.error(TAG, urlkey, e);
			}
		}
		try {
			// A fixed wait rather than awaiting the tasks: pings still running after 10 seconds
			// miss this selection, and shutdown only refuses new tasks.
			Thread.sleep(1000 * 10);
		} catch (InterruptedException e) {
		}
		sExecutorService.shutdown();
		// 找最快的
		UrlEntity sUrlEntity = null;
		synchronized (mUrlList) {
			if (mUrlList.size() > 0) {
				Collections.sort(mUrlList, this);
				sUrlEntity = mUrlList.get(0);
				// Dereferences oldUrlEntity, so the constructor's oldUrl must be non-null whenever
				// any URL succeeds.
				sUrlEntity.oldRate = oldUrlEntity.Rate;
				sUrlEntity.oldUrl = oldUrlEntity.Url;
				sUrlEntity.oldUrlIp = oldUrlEntity.UrlIp;
			}
		}
		return sUrlEntity;
	}

	public void ping(String urlIp,String url) {
		try {
			Log.info(TAG, url);
			// The connector thread hands each finished or failed target to printer, whose thread
			// records connect times into dataTime.
			PingEntity printer = new PingEntity();
			printer.start();
			PingConnector connector = new PingConnector(printer);
			connector.start();
			LinkedList<PingExecute> targets = new LinkedList<PingExecute>();
			for (int i = 0; i < PING_NUMBER; i++) {
				final PingExecute t = new PingExecute(urlIp);
				targets.add(t);
				connector.add(t);
			}

			// Connects still pending after 2 seconds are abandoned; shutdown wakes the selector,
			// and join waits for it to close before results are read.
			Thread.sleep(2 * 1000); // wait & then check results
			connector.shutdown();
			connector.join();
			printer.interrupt();

			Iterator<PingExecute> i = targets.iterator();
			while (i.hasNext()) {
				final PingExecute t = (PingExecute) i.next();
				// Targets still queued in printer or never connected are shown here. Only those
				// with a connectFinish add a time; the others log a failure or Timed out.
				if (!t.shown)
					t.show(printer.dataTime);
			}

			if (printer.dataTime.size() >= (PING_NUMBER - PING_MXA_FAILURE)) {
				int sflag = 0;
				int sSize = printer.dataTime.size();
				for (int i1 = 0; i1 < sSize; i1++) {
					sflag += printer.dataTime.get(i1);
				}
				Log.info(TAG, "sflag=" + sflag + " sSize=" + sSize + " v="
						+ (sflag / sSize));
				UrlEntity sUrlEntity = new UrlEntity();
				sUrlEntity.Url = url;
				sUrlEntity.UrlIp = urlIp;
				// Integer mean in ms: 8 times summing 412 give Rate 51.
				sUrlEntity.Rate = sflag / sSize;
				// Refreshing the old entity's Rate when its URL was re-measured means
				// executePingAll copies the new value into oldRate.
				if(url.equals(oldUrlEntity.Url))
				{
					oldUrlEntity.Rate = sUrlEntity.Rate;
				}
				synchronized (mUrlList) {
					mUrlList.add(sUrlEntity);
				}
			}

		} catch (Exception e) {
			Log.error(TAG, url, e);
		}
	}

	static class PingConnector extends Thread {
		Selector sel;
		LinkedList<PingExecute> pending = new LinkedList<PingExecute>();
		volatile boolean shutdown = false;
		PingEntity printer;

		PingConnector(PingEntity pr) throws IOException {
			this.printer = pr;
			this.sel = Selector.open();
			setName("Connector");
		}

		/**
		 * A connect that completes at once records a zero duration and goes straight to printer.
		 * Otherwise the target is queued and the selector woken, because registering a channel
		 * while select is blocking would block; run registers it on the selector thread instead.
		 */
		void add(PingExecute t) {
			SocketChannel sc;
			boolean connected;
			sc = null;
			try {
				sc = SocketChannel.open();
				sc.configureBlocking(false);
				connected = sc.connect(t.address);
				t.channel = sc;
				t.connectStart = System.currentTimeMillis();
				if (connected) {
					t.connectFinish = t.connectStart;
					sc.close();
					printer.add(t);
				} else {
					synchronized (pending) {
						pending.add(t);
					}
					sel.wakeup();
				}
			} catch (Exception x) {
				if (sc != null) {
					try {
						sc.close();
					} catch (IOException xx) {
					}
				}
				t.failure = x;
				printer.add(t);
			}
		}

		void processPendingTargets() throws IOException {
			synchronized (pending) {
				while (pending.size() > 0) {
					PingExecute t = (PingExecute) pending.removeFirst();
					try {
						t.channel.register(sel, SelectionKey.OP_CONNECT, t);
					} catch (IOException x) {
						t.channel.close();
						t.failure = x;
						printer.add(t);
					}
				}
			}
		}

		void processSelectedKeys() throws IOException {
			for (Iterator<SelectionKey> i = sel.selectedKeys().iterator(); i
					.hasNext();) {
				SelectionKey sk = (SelectionKey) i.next();
				i.remove();
				final PingExecute t = (PingExecute) sk.attachment();
				final SocketChannel sc = (SocketChannel) sk.channel();
				try {
					if (sc.finishConnect()) {
						sk.cancel();
						t.connectFinish = System.currentTimeMillis();
						sc.close();
						printer.add(t);
					}
				} catch (IOException x) {
					sc.close();
					t.failure = x;
					printer.add(t);
				}
			}
		}

		void shutdown() {
			shutdown = true;
			sel.wakeup();
		}

		/**
		 * Loops until shutdown. select returns after a connect completes or a wakeup, pending
		 * targets are registered afterward, and exceptions are logged without ending the loop; the
		 * selector is closed only here.
		 */
		public void run() {
			for (;;) {
				try {
					int n = sel.select();
					if (n > 0) {
						processSelectedKeys();
					}
					processPendingTargets();
					if (shutdown) {
						sel.close();
						return;
					}
				} catch (Exception x) {
					Log.error(TAG, "", x);
				}
			}
		}
	}

	/**
	 * Single consumer for finished targets. It is a daemon, so it never keeps the process alive,
	 * and an interrupt while waiting ends it.
	 */
	static class PingEntity extends Thread {
		LinkedList<PingExecute> pending = new LinkedList<PingExecute>();
		ArrayList<Long> dataTime = new ArrayList<Long>();

		PingEntity() {
			setName("PingEntity");
			setDaemon(true);
		}

		void add(PingExecute t) {
			synchronized (pending) {
				pending.add(t);
				pending.notify();
			}
		}

		public void run() {
			try {
				for (;;) {
					PingExecute t;
					synchronized (pending) {
						while (pending.size() == 0)
							pending.wait();
						t = (PingExecute) pending.removeFirst();
					}
					t.show(dataTime);
				}
			} catch (InterruptedException x) {
				return;
			}
		}
	}

	/**
	 * One connect attempt to a host on port; a failed name lookup is stored in failure and leaves
	 * address null.
	 */
	static class PingExecute {
		SocketChannel channel;
		long connectStart, connectFinish = 0;
		boolean shown = false;
		InetSocketAddress address;
		Exception failure;

		PingExecute(String host) {
			try {
				address = new InetSocketAddress(InetAddress.getByName(host),
						port);
			} catch (IOException x) {
				failure = x;
			}
		}

		/**
		 * connectFinish stays 0 unless a connect completed, so only successful attempts add a
		 * duration to slist.
		 */
		void show(ArrayList<Long> slist) {
			String result;
			if (connectFinish != 0){
				result = Long.toString(connectFinish - connectStart) + "ms";
				slist.add(connectFinish - connectStart);
			}
			else if (failure != null)
				result = failure.toString();
			else
				result = "Timed out";
			Log.info(address + " : " + result);
			shown = true;
		}
	}

}
