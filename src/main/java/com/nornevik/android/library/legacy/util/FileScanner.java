/*
 * Rebuilds the LocalFile table from a recursive walk of external storage, and does so only on
 * devices older than Android 4.0. startScannFile clears the table, then scaneFile descends
 * depth-first through non-hidden directories, turning each file whose FileType category is apk,
 * doc, zip or pdf into an insert operation in the shared ops list. commit sends that list as one
 * applyBatch and empties it, both whenever it grows past 200 entries and once more after the walk.
 * cancel only sets a flag that the walk checks between entries, so anything queued before
 * cancelling is still committed.
 */
package com.nornevik.android.library.legacy.util;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;

import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.provider.NornevikContent.LocalFile;
import com.taobao.django.client.util.LiteStringUtils;

import java.io.File;
import java.util.ArrayList;

public class FileScanner {
    private static final String TAG = "FileScanner";
    /**
     * Pending inserts, filled by scaneFile and drained by commit; the list lives as long as the
     * singleton, and entries stay in it when a batch throws.
     */
    private ArrayList<ContentProviderOperation> ops;
    private boolean mCancel; // 是否取消
    /**
     * Set for the duration of startScannFile so that a second call made while a scan is running
     * does nothing.
     */
    private boolean scanOnGoing; // 是否正在扫描
    private static FileScanner mFileScanner;
    private boolean scanning;
    private Context mContext;
    /**
     * Folder-name suffixes to skip; being empty, only the hidden-path rule in isFilterFolder
     * applies.
     */
    private static final String[] filters = new String[] {};

	/**
	 * Paths that split into this many or more segments are logged and not descended into, which
	 * bounds the recursion depth.
	 */
	public static final int TOO_DEEP_DIR_HIERARCHY = 50;

	private FileScanner(){
        mContext = NorneVikApp.getInstance().getApplicationContext();
		ops = new ArrayList<ContentProviderOperation>();
	}
	
	/**
	 * Lazily creates the single scanner; synchronized so that concurrent first calls build only
	 * one instance, and with it only one ops list.
	 */
	public static synchronized FileScanner getInstance(){
		if(mFileScanner == null){
			mFileScanner = new FileScanner();
		}
		return mFileScanner;
	}

    public void cancel(){
        mCancel = true;
    }

    public void startScannFile(){
        //此方法只给版本低于 android 4.0的使用
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && !scanOnGoing){
            mCancel = false;
            scanOnGoing = true;
            // Every existing row is deleted before the walk, so the table ends up holding only
            // what this scan finds, or a partial set after cancel.
            mContext.getContentResolver().delete(LocalFile.CONTENT_URI, null, null);
            scaneFile(Environment.getExternalStorageDirectory().getPath());
            // Flushes the last batch of 200 or fewer operations; it runs even when the walk
            // stopped because of cancel.
            commit();
            scanOnGoing = false;
        }
    }
	
	private void scaneFile(String pPath) {
        if(mCancel){
            return;
        }

		if (!isFilterFolder(pPath)) {
			boolean sIsValidPaht = true;
			String[] sDirs = LiteStringUtils.split(pPath, File.separatorChar);
			if (sDirs != null && sDirs.length >= TOO_DEEP_DIR_HIERARCHY) {
				sIsValidPaht = false;
				com.nornevik.cloud.log.Log.error(TAG, "Current path is too deep ! Skip it !\n" + pPath);
			}
			
			if(sIsValidPaht){
				File sFile = new File(pPath);
				if (fileExist(sFile)) {
					File[] sFiles = sFile.listFiles();
					// listFiles gives null for unreadable entries, and empty directories have
					// nothing to scan, so both are passed over.
					if (sFiles != null && sFiles.length != 0) {
						for (File file : sFiles) {
                            // Checked per entry so that cancel takes effect in the middle of a
                            // directory; each recursive call also checks it on entry.
                            if(mCancel){
                                break;
                            }
							if (file.isDirectory()) {
								scaneFile(file.getPath());
							} else {
								String sFileType = FileType.getFileType(file.getName());
                                if(checkFileType(sFileType)){
                                    LocalFile sLocalFile = new LocalFile();
                                    sLocalFile.lfPath = file.getPath();
                                    sLocalFile.lfName = file.getName();
                                    sLocalFile.lfSize = file.length();
                                    sLocalFile.lfModifyTime = file.lastModified();
                                    sLocalFile.lfType = sFileType;

                                    Builder sBuilder = ContentProviderOperation.newInsert(LocalFile.CONTENT_URI);
                                    sBuilder.withValues(sLocalFile.toContentValues());
                                    ops.add(sBuilder.build());
                                    // Committing once 201 operations are queued keeps each
                                    // applyBatch bounded instead of holding inserts for the whole
                                    // tree in memory.
                                    if(ops.size() > 200){
                                        commit();
                                    }
                                }
							}
						}
					}
				}				
			}
		}
	}

    // Java string比较用的是Address,所以要用字符串入池
    private boolean checkFileType(String type){
        // Identity comparison works because getFileType returns the very constant object stored in
        // its map, e.g. "a.PDF" yields MIMETYPE_PDF itself; a type string built any other way
        // would not match.
        boolean bValid = false;
        if(type == FileType.MIMETYPE_APK || type == FileType.MIMETYPE_DOC ||
           type == FileType.MIMETYPE_ZIP || type == FileType.MIMETYPE_PDF){
            bValid = true;
        }
        return bValid;
    }

	private void commit() {
		if (ops != null) {
			try {
                if(ops.size() > 0){
                    // ops is cleared only after the batch succeeds, so on either exception the
                    // operations stay queued and are sent again by the next commit.
                    mContext.getContentResolver().applyBatch("com.nornevik.wp.provider", ops);
                    ops.clear();
                }
			} catch (RemoteException e) {
				com.nornevik.cloud.log.Log.error(TAG, "commit", e);
			} catch (OperationApplicationException e) {
				com.nornevik.cloud.log.Log.error(TAG, "commit", e);
			}
		}
	}

    private boolean isFilterFolder(String folderPath) {
        // Any path containing a segment that begins with a dot, such as /sdcard/.thumbnails/x,
        // counts as hidden and is skipped along with everything under it.
        if (folderPath == null || folderPath.contains("/.") ||folderPath.startsWith(".")) {
            return true;
        }

        if (filters == null || filters.length == 0) {
            return false;
        }

        for (String sFilter : filters) {
            if (folderPath.endsWith(sFilter)) {
                return true;
            }
        }

        return false;
    }

    private boolean fileExist(File pFile) {
        if (pFile != null && pFile.exists()) {
            return true;
        } else {
            return false;
        }
    }
}
