/*
 * Downloads one file for the signed-in user through the Django file API into a partial
 * "<target>.kb" file under the user's cache directory, then renames it onto the target path. The
 * constructor resolves the target path and records whether it stays inside the user's base
 * directory. downloadPre validates the user, the task and storage and decides whether to resume.
 * downloading then either skips a file already present with matching length and MCID, or runs
 * tryDownloadFile. Every failure or cancel reaches the listener's end callback with a numeric
 * DownloadException code, while success only returns true; cancellation is a flag polled between
 * steps and during streaming.
 */
package com.nornevik.android.library.legacy.downloadtask;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.nornevik.android.library.R;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.exception.DownloadException;
import com.nornevik.android.library.legacy.util.AndroidUtils;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.cloud.log.Log;
import com.taobao.django.client.DjangoClient;
import com.taobao.django.client.api.FileApi;
import com.taobao.django.client.exception.TransferCanceledException;
import com.taobao.django.client.io.DownloadResponseHelper;
import org.apache.commons.io.IOUtils;
import com.taobao.django.client.io.TransferredListener;
import com.taobao.django.client.io.output.ProgressOutputStream;
import com.taobao.django.client.module.req.FilesDownReq;
import com.taobao.django.client.module.resp.FilesDownResp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;

/**
 * 下载单个文件的下载逻辑
 * 
 */
public class NornevikDownload {
	private static final String TAG = "nornevikDownload";

	/**
	 * Set by cancel() and polled by iscancel(), both between steps and inside KbDownloadListener
	 * while bytes are streaming.
	 */
	private boolean mCancel;
	private NornevikDownloadListener mListener;
	private DjangoClient mDjangoClient;
	private UserInfo mUserInfo;
	/**
	 * Decided in downloadPre, so downloadPre must run before downloading; tryDownloadFile uses it
	 * to pick the byte offset and the Range header.
	 */
	private boolean mresume;
	private FileApi mDownloadFileApi;
	private DownloadResponseHelper downloadResponseHelper;
	private DownloadTaskInfo mCurrTask;
	/**
	 * Full target path; the in-progress data always lives at localPath + ".kb" until the final
	 * rename.
	 */
	private String localPath;
	/**
	 * When false, downloadPre and downloading both end with code 5, and the constructor never
	 * creates the directory, so a filePath or fileName whose canonical form leaves the base
	 * directory (for example through ".." segments) is refused.
	 */
	private boolean mPathInBase;

	public NornevikDownload(DownloadTaskInfo downTaskInfo, NornevikDownloadListener listener) {
		mCurrTask = downTaskInfo;
		mListener = listener;
		downloadResponseHelper = new DownloadResponseHelper();
		mDjangoClient = NornevikAppRuntime.getInstance().getDjangoClient();
		mDownloadFileApi = mDjangoClient.getFileApi();
		mUserInfo = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
		// Base directory is the runtime's local cache dir joined with the current user's
		// directory; task paths are resolved relative to it.
		String baseDirPath = AndroidUtils.makePath(NornevikAppRuntime.getInstance().localCacheDir, NornevikAppRuntime.getInstance()
		        .getUserInfoPreference().getUserInfo().getUserDir());
		String localDirPath = AndroidUtils.makePath(baseDirPath, downTaskInfo.filePath);
		String fullPath = Common.getFileFullPath(localDirPath, downTaskInfo.fileName);
		// The containment check runs before makeDir so no directory is created outside the base.
		mPathInBase = isInsideDir(baseDirPath, fullPath);
		if (mPathInBase) {
			Common.makeDir(localDirPath);
		}
		this.localPath = fullPath;

	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing; appending a separator
	 * stops base "/x/u" from matching "/x/u2/f". The base itself does not count as inside, and an
	 * IOException is treated as outside.
	 */
	private static boolean isInsideDir(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	public void cancel() {
		Log.info(TAG, "cancel");
		this.mCancel = true;
	}

	// 下载任务的一些检查
	public boolean downloadPre() {
		// 检测用户
		if (mUserInfo == null || mUserInfo.getloginName() == null || mUserInfo.getloginName().length() == 0) {
			// Checks run in a fixed order and stop at the first failure: user (2), task missing
			// (7), empty or escaping path (5), storage unavailable (3), too little space (4),
			// cancelled (1).
			nornevikDownloadEnd(new DownloadException(2));
			return false;
		}

		// 检测任务
		if (null == mCurrTask) {
			nornevikDownloadEnd(new DownloadException(7));
			return false;
		} else if (null == mCurrTask.filePath || mCurrTask.filePath.length() == 0) {
			nornevikDownloadEnd(new DownloadException(5));
			return false;
		} else if (!mPathInBase) {
			nornevikDownloadEnd(new DownloadException(5));
			return false;
		}
		// 检测sdcard
		if (!Common.isSDCardAvailable()) {
			nornevikDownloadEnd(new DownloadException(3));
			return false;
		} else {
			// 检测sdcard剩余空间
			if (null == mCurrTask) {
				nornevikDownloadEnd(new DownloadException(7));
				return false;
			}
			// Space is compared with the whole file length, even when part of it is already on
			// disk.
			if (Common.getSDCardAvailableSpace() < mCurrTask.fileLength) {
				nornevikDownloadEnd(new DownloadException(4));
				return false;
			}
		}

		// 检测是否是断点续传
		mresume = false;
		if (null == mCurrTask) {
			nornevikDownloadEnd(new DownloadException(7));
			return false;
		} else {
			File orgfile = new File(localPath + ".kb");
			// Resume only for a non-empty partial file strictly shorter than expected: with
			// fileLength 1000, a 400-byte .kb resumes from 400, while a 0- or 1000-byte one
			// restarts from 0 and is overwritten.
			if (orgfile.exists() && orgfile.length() < mCurrTask.fileLength && orgfile.length() > 0) {
				mresume = true;
			}

			// 检测取消
			if (iscancel()) {
				nornevikDownloadEnd(new DownloadException(1));
				return false;
			}

			return true;
		}

	}

	// 下载文件
	public boolean downloading() {
		if (!mPathInBase) {
			nornevikDownloadEnd(new DownloadException(5));
			return false;
		}
		File soldFile = new File(this.localPath);
		// A complete file whose MCID equals the task gcid (case-insensitive) returns true at once,
		// with no request and no listener callback.
		if (soldFile.exists() && soldFile.length() == mCurrTask.fileLength) {
			String currGcid = Common.getFileMCID(soldFile);
			if (currGcid != null && mCurrTask.gcid.toLowerCase().equals(currGcid.toLowerCase())) {
				// 已下载的文件已经下载完毕，无需重新下载
				return true;
			}
		}

		return tryDownloadFile();
	}

	/**
	 * 尝试下载文件逻辑，失败时最多重试3次
	 */
	private boolean tryDownloadFile() {

		// Only exceptions reaching the generic catch loop again; every other outcome returns.
		// After each such failure the loop sleeps 30 s, and the third one ends with code 6.
		int sAttempts = 0;
		do {
			sAttempts++;
			// 开始调用接口，进行下载数据
			FilesDownResp resp = null;
			try {
				long Offset = 0;
				// 检查参数
				if (null == mCurrTask) {
					nornevikDownloadEnd(new DownloadException(7));
					return false;
				}
				File file = new File(localPath + ".kb");
				// Without mresume the offset stays 0 and the .kb file is rewritten from the start.
				if (file.exists() && mresume) {
					Offset = file.length();
				}

				// 检测参数是否正确
				if (null == mCurrTask) {
					nornevikDownloadEnd(new DownloadException(7));
					return false;
				}

				// 检查是否取消
				if (iscancel()) {
					nornevikDownloadEnd(new DownloadException(1));
					return false;
				}

				// 创建请求
				FilesDownReq req;
				// Holds whichever id the request uses; it is reported as the gcid field of the
				// statistics parameters.
				String sGcid = null;
				// The djangoId is preferred when present; only the gcid request is tagged with the
				// "nornevik" source.
				if (!TextUtils.isEmpty(mCurrTask.djangoId)) {
					req = new FilesDownReq(mCurrTask.djangoId);
					sGcid = mCurrTask.djangoId;
				} else {
					req = new FilesDownReq(mCurrTask.gcid);
					req.setSource("nornevik");
					sGcid = mCurrTask.gcid;
				}

				// 设置断点续传
				if (mresume)
					req.setRange("bytes=" + String.valueOf(Offset) + "-");

				// 加上统计字段
				req.setUrlParameter(getStatistices(sGcid));

				// 开始调用api进行下载
				long debugTimeDownload = System.currentTimeMillis();
				// With mresume set and a 400-byte partial file, the request carries "bytes=400-"
				// and the response bytes are written from offset 400.
				resp = mDownloadFileApi.downloadBatch(req);
				Log.info("statistic_time", "download single file from request to response spend time= " + (System.currentTimeMillis() - debugTimeDownload) + ", file size: "
				        + (mCurrTask == null ? 0 : mCurrTask.fileLength));

				if (null != resp && resp.isSuccess()) {
					HttpResponse httpResponse = resp.getResp();
					InputStream inputStream = httpResponse.getEntity().getContent();
					if (null != inputStream) {
						// 创建下载回调
						long debugTimeWrite = System.currentTimeMillis();
						// Fires the start callback and streams the body; a cancel during streaming
						// surfaces as TransferCanceledException and ends with code 1.
						writeSingleFile(file, Offset, inputStream);
						Log.info("statistic_time", "download single file write file spend time= " + (System.currentTimeMillis() - debugTimeWrite) + ", file size: "
						        + (mCurrTask == null ? 0 : mCurrTask.fileLength));
						// 检查是否取消
						if (iscancel()) {
							nornevikDownloadEnd(new DownloadException(1));
							return false;
						} else if (file.length() < mCurrTask.fileLength || file.length() == 0) {

							// A short file ends with code 6; an empty one is deleted, but a
							// non-empty one is kept so a later downloadPre can resume from it.
							if (file.length() == 0)
								file.delete();
							nornevikDownloadEnd(new DownloadException(6));
							return false;
						} else {
							// 更改文件的修改时间
							file.setLastModified(mCurrTask.lastModifyDate * 1000);

							// 重命名源文件
							File dest = new File(localPath);

							// 处理冲突
							if (dest.exists() && dest.length() > 0) {
								// A non-empty file already at the target is renamed aside with a
								// timestamped name so the finished .kb file can take its path.
								handleConflict(localPath);
							}

							// 重命名
							file.renameTo(dest);
							return true;
						}
					} else {
						Log.error(TAG, "InputStream is null!");
						nornevikDownloadEnd(new DownloadException(0));
						return false;
					}
				} else {
					// A null or unsuccessful response ends with code 9 and is not retried.
					nornevikDownloadEnd(new DownloadException(9));
					Log.error(TAG, "download fail " + resp);
					return false;
				}

			} catch (FileNotFoundException e) {
				// Caught before IOException, its superclass, so an unopenable file maps to code 5
				// rather than 7.
				nornevikDownloadEnd(new DownloadException(5));
				Log.error(TAG, "Downloading", e);
				return false;
			} catch (TransferCanceledException e) {
				nornevikDownloadEnd(new DownloadException(1));
				return false;

			} catch (IOException ex) {
				nornevikDownloadEnd(new DownloadException(7));
				Log.error(TAG, "Downloading", ex);
				return false;

			} catch (Exception e) {
				Log.error(TAG, "Exception", e);
				// Retry
				if (iscancel()) {
					nornevikDownloadEnd(new DownloadException(1));
					return false;
				}
				try {
					Thread.sleep(30 * 1000);
				} catch (InterruptedException e1) {
					// ignore
				}

			} finally {
				// Runs on every exit, including returns: the entity is drained and the HTTP method
				// aborted, with errors ignored so cleanup cannot change the outcome.
				if (null != resp && null != resp.getMethod()) {
					try {
						resp.getResp().getEntity().consumeContent();
					} catch (Exception e) {
						// ignore
					}
					try {
						resp.getMethod().abort();
					} catch (Exception e) {
						// ignore
					}
				}
			}

			// 尝试次数，避免死循环
			if (sAttempts >= 3) {
				nornevikDownloadEnd(new DownloadException(6));
				return false;
			}
		} while (true);
	}

	/**
	 * NORNEVIK 版本统计 用户的userid nornevik 来源 gcid cid 文件名
	 * 
	 * @param sGcid
	 *            下载文件的gcid
	 */
	public String getStatistices(String sGcid) {
		// Builds "key=value" pairs joined by "&"; cID is always empty, so "&cID=" is always
		// present.
		StringBuffer sb = new StringBuffer();

		// 获取基本的设备信息
		String dID = Common.getIMEI(NorneVikApp.getInstance().getBaseContext());// 唯一设备号
		String uId = mUserInfo.getUid(); // kanbox用户id
		String hID = mUserInfo.getSid();// Kanbox来源

		String gcid = sGcid;// 下载文件的gcid
		String cID = "";// cid留空
		String name = mCurrTask.fileName;// 下载文件名称
		String model = Build.MODEL; // 手机型号
		String manufactureer = Build.MANUFACTURER; // 手机品牌

		if (dID != null) {
			sb.append("dID").append("=").append(dID);
		}

		if (uId != null) {
			sb.append("&").append("uId").append("=").append(uId);
		}

		if (hID != null) {
			sb.append("&").append("hID").append("=").append(hID);
		}

		if (gcid != null) {
			sb.append("&").append("gcid").append("=").append(gcid);
		}

		if (cID != null) {
			sb.append("&").append("cID").append("=").append(cID);
		}

		if (name != null) {
			sb.append("&").append("name").append("=").append(name);
		}

		if (model != null) {
			sb.append("&").append("model").append("=").append(model);
		}

		if (manufactureer != null) {
			sb.append("&").append("manufacturer").append("=").append(manufactureer);
		}

		// All whitespace is removed from the whole string, values included: a model "Pixel 7"
		// becomes "Pixel7".
		return sb.toString().replaceAll("\\s*", ""); // 去空格
	}

	/**
	 * A fresh download (offset 0) writes through a new FileOutputStream, which truncates the file,
	 * wrapped for progress and closed in finally; a resume hands the file and offset to the
	 * helper. The listener gets the offset so progress reports absolute bytes.
	 */
	private void writeSingleFile(File file, long offset, InputStream inputStream) throws IOException {
		nornevikDownloadStart(mCurrTask.fileLength);
		KbDownloadListener downloadListener = new KbDownloadListener(offset);
		if (offset == 0) {
			ProgressOutputStream pos = null;
			try {
				pos = new ProgressOutputStream(new FileOutputStream(file), downloadListener);

				downloadResponseHelper.writeSingleFile(inputStream, pos);

			} finally {
				IOUtils.closeQuietly(pos);
			}
		} else {
			// resume
			downloadResponseHelper.writeSingleFile(inputStream, file, offset, downloadListener);
		}

	}

	/**
	 * 计算当前的下载速率
	 * 
	 * @param preSize
	 * @param currSize
	 * @param timestamp
	 * @return 注意，返回以KB/S为单位的速度
	 */
	private synchronized int calculateDowloadRate(long preSize, long currSize, long timestamp) {
		// Bytes are floored to KB before scaling: 51200 bytes over 500 ms gives 50 KB, then
		// 50*1000/500 = 100 KB/s; a change under 1024 bytes reports 0.
		long sSize = (currSize - preSize) / 1024;
		if (timestamp == 0) {
			return 0;
		} else {
			return (int) (sSize * 1000 / timestamp);
		}
	}

	/**
	 * 处理冲突：将已存在的文件重命名
	 */
	private boolean handleConflict(String path) {
		// Inserts "(<time><conflict text>)" before the last dot of the path, so "a.txt" becomes
		// "a(<time><conflict text>).txt"; without a dot it is appended to the end.
		Context sContext = NorneVikApp.getInstance().getApplicationContext();
		int startPos = path.lastIndexOf(".");
		String name = "";

		if (startPos == -1) {
			name = path + "(" + Common.formatDate(System.currentTimeMillis(), "yyyyMMdd HHmmss") + sContext.getString(R.string.str_conflict) + ")";

		} else {
			name = path.substring(0, startPos) + "(" + Common.formatDate(System.currentTimeMillis(), "yyyyMMdd HHmmss") + sContext.getString(R.string.str_conflict) + ")"
			        + path.substring(startPos);
		}
		Log.debug("asc path : " + path);
		Log.debug("rename path : " + name);

		File ascFile = new File(path);
		File renameFile = new File(name);

		return ascFile.renameTo(renameFile);
	}

	public boolean iscancel() {
		return mCancel;
	}

	private void nornevikDownloadStart(long totalSize) {
		this.mListener.nornevikDownloadStart(totalSize);
	}

	// 获取下载进展
	private void nornevikDownloadProgress(long progressSize, int rate) {
		this.mListener.nornevikDownloadProgress(progressSize, rate);
	}

	// 提供下载接口调用（结果）
	private void nornevikDownloadEnd(DownloadException result) {
		// Single route for every failure and cancel result to the listener.
		this.mListener.nornevikDownloadEnd(result);
	}

	/**
	 * Throwing TransferCanceledException from the transfer callback aborts the stream mid-file;
	 * progress is sent at most once per 500 ms.
	 */
	class KbDownloadListener implements TransferredListener {

		long offset = 0;
		long lastListened = 0;
		long lastNotifyDownloadedSize = 0;

		public KbDownloadListener(long offset) {
			this.offset = offset;
		}

		@Override
		public void onTransferred(long transferredCount) {
			if (iscancel()) {
				throw new TransferCanceledException();
			}

			// transferredCount counts only this transfer's bytes, so offset 400 plus 100
			// transferred reports 500.
			long actualTransedSize = offset + transferredCount;
			long now = System.currentTimeMillis();
			// lastListened starts at 0, so the first callback always notifies, and its rate is
			// computed over the time since the epoch, which comes out as 0.
			if (now - lastListened > 500) {
				nornevikDownloadProgress(actualTransedSize, calculateDowloadRate(lastNotifyDownloadedSize, actualTransedSize, now - lastListened));
				lastListened = now;
				lastNotifyDownloadedSize = actualTransedSize;
			}
		}

	};

	/**
	 * fileLength drives the space, resume and completeness checks; filePath and fileName form the
	 * local path; gcid is the MCID check value and fallback request id; lastModifyDate is in
	 * seconds, multiplied by 1000 for setLastModified.
	 */
	public static class DownloadTaskInfo {
		// 下载任务信息类
		public String gcid;
		public long fileLength;
		public String fileName;
		public int hostId;
		public String filePath;
		public long lastModifyDate;
		public String djangoId;
		public String shareId;
		// 服务器path
		public String serverPath;

	}

}
