/*
 * Process-wide registry of files being searched for on the LAN, keyed by lowercased gcid, plus two
 * listener lists that it fans events out to. Adding or removing a file notifies the search
 * listeners, and clearing tells them the search stopped. The instance registers itself as a
 * download listener on creation. A start-download notification therefore launches SearchService
 * when the user's LAN download setting is on, and a stop notification always stops it.
 */
package com.nornevik.lib.download.lansync;

import android.content.Context;
import android.content.Intent;

import com.nornevik.lib.AppInitializer;

import java.util.ArrayList;
import java.util.Hashtable;

public class SearchFileManager implements DownloadListener {

    private Hashtable<String, SearchFileInfo> mSearchFile;
    /**
     * Created lazily by getInstance on first call and kept from then on.
     */
    private static SearchFileManager mInstance;
    private ArrayList<DownloadListener> mDownloadListener;
    private ArrayList<SearchListener> mSearchListener;

    /**
     * Registering itself here makes it always the first entry in the download listener list.
     */
    SearchFileManager() {
        mSearchFile = new Hashtable<String, SearchFileInfo>();
        mDownloadListener = new ArrayList<DownloadListener>();
        mSearchListener = new ArrayList<SearchListener>();
        regionDownloadListener(this);
    }

    public static SearchFileManager getInstance() {
        if (mInstance == null) {
            mInstance = new SearchFileManager();
        }
        return mInstance;
    }

    /**
     * Keys are lowercased, so gcids differing only in case count as duplicates. A duplicate or
     * null is ignored, and no listener is told.
     */
    public void addSearchFile(SearchFileInfo fileInfo) {
        if (fileInfo == null
                || mSearchFile.containsKey(fileInfo.getGcid().toLowerCase())) {
            return;
        }
        mSearchFile.put(fileInfo.getGcid().toLowerCase(), fileInfo);
        notificationAddSearchFile();
    }

    /**
     * Removes case-insensitively and notifies only when an entry was actually removed.
     */
    public void removeSearchFile(String gcid) {
        if (gcid == null || !mSearchFile.containsKey(gcid.toLowerCase())) {
            return;
        }
        mSearchFile.remove(gcid.toLowerCase());
        notificationRemoveSearchFile();
    }

    /**
     * Notifies stop even when the map was already empty.
     */
    public void clearSearchFile() {
        mSearchFile.clear();
        notificationStopSearch();
    }

    /**
     * Duplicates and null are ignored, so each listener is called at most once per event.
     */
    public void regionSearchListener(SearchListener searchListener) {
        if (searchListener != null && !mSearchListener.contains(searchListener)) {
            mSearchListener.add(searchListener);
        }
    }

    public void unregionSearchListener(SearchListener searchListener) {
        if (searchListener != null && mSearchListener.contains(searchListener)) {
            mSearchListener.remove(searchListener);
        }
    }

    public void regionDownloadListener(DownloadListener downloadListener) {
        if (downloadListener != null && !mDownloadListener.contains(downloadListener)) {
            mDownloadListener.add(downloadListener);
        }
    }

    public void unregionDownloadListener(DownloadListener dowlondListener) {
        if (dowlondListener != null && mDownloadListener.contains(dowlondListener)) {
            mDownloadListener.remove(dowlondListener);
        }
    }

    /**
     * Calls listeners in registration order; the size is read once before the loop.
     */
    public void notificationStopSearch() {
        int size = mSearchListener.size();
        for (int i = 0; i < size; i++) {
            mSearchListener.get(i).stopSearchFile();
        }
    }

    public void notificationStartSearch() {
        int size = mSearchListener.size();
        for (int i = 0; i < size; i++) {
            mSearchListener.get(i).startSearchFile();
        }
    }

    public void notificationAddSearchFile() {
        int size = mSearchListener.size();
        for (int i = 0; i < size; i++) {
            mSearchListener.get(i).addSearchFile();
        }
    }

    public void notificationRemoveSearchFile() {
        int size = mSearchListener.size();
        for (int i = 0; i < size; i++) {
            mSearchListener.get(i).removeSearchFile();
        }
    }

    public void notificationStartDownload(Context context) {
        int size = mDownloadListener.size();
        for (int i = 0; i < size; i++) {
            mDownloadListener.get(i).startDownload(context);
        }
    }

    public void notificationStopDowload(Context context) {
        int size = mDownloadListener.size();
        for (int i = 0; i < size; i++) {
            mDownloadListener.get(i).stopDownload(context);
        }
    }

    /**
     * Lookup is case-insensitive like addSearchFile; an unknown or null gcid gives null.
     */
    public SearchFileInfo findgcid(String gcid) {
        if (gcid == null || !mSearchFile.containsKey(gcid.toLowerCase())) {
            return null;
        }
        return mSearchFile.get(gcid.toLowerCase());
    }

    @Override
    public void startDownload(Context context) {
        // The setting is read at each call, so a change takes effect from the next start
        // notification.
        if (AppInitializer.getInstance().getUserInfoPreference().getUserSettingInfo()
                .isLanDownload()) {
            Intent intent = new Intent(context, SearchService.class);
            context.startService(intent);
        }
    }

    @Override
    public void stopDownload(Context context) {
        Intent intent = new Intent(context, SearchService.class);
        context.stopService(intent);
    }
}
