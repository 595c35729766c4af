/*
 * Keeps the files being looked up on the local network, keyed by lowercased gcid, and sends events
 * to two listener lists. Adding or removing a file, or clearing them all, notifies every
 * SearchListener. notificationStartDownload and notificationStopDowload forward to every
 * DownloadListener. The manager registers itself as the first DownloadListener, so starting a
 * download launches SearchService when the user's LAN download setting is on, and stopping always
 * stops it. Callers reach one shared instance through getInstance().
 */
package com.nornevik.android.library.legacy.download.lansync;

import android.content.Context;
import android.content.Intent;

import com.nornevik.android.library.runtime.NornevikAppRuntime;

import java.util.ArrayList;
import java.util.Hashtable;

public class SearchFileManager implements DownloadListener {
    /**
     * Keys are always lowercased gcids, so lookups find the same entry whatever the letter case.
     */
    private Hashtable<String, SearchFileInfo> mSearchFile = new Hashtable<String, SearchFileInfo>();
    private ArrayList<DownloadListener> mDownloadListener = new ArrayList<DownloadListener>();

    private ArrayList<SearchListener> mSearchListener = new ArrayList<SearchListener>();

    /**
     * Created on the first getInstance() call and never reset by this class.
     */
    private static SearchFileManager mInstance;

    SearchFileManager() {
        // Registering here puts the manager itself first in mDownloadListener.
        regionDownloadListener(this);
    }

    public static SearchFileManager getInstance() {
        if (mInstance == null) {
            mInstance = new SearchFileManager();
        }

        return mInstance;
    }

    public void addSearchFile(SearchFileInfo file) {
        // The gcid must be non-null, because it is lowercased before the check. A file whose gcid
        // is already present is ignored, and no notification is sent.
        if ((file != null) && (!mSearchFile.containsKey(file.getGcid().toLowerCase()))) {
            mSearchFile.put(file.getGcid().toLowerCase(), file);
            notificationAddSearchFile();
        }
    }
    
    public void removeSearchFile(String gcid) {
        // Listeners are notified only when an entry was actually removed.
        if ((gcid != null) && (mSearchFile.containsKey(gcid.toLowerCase()))) {
            mSearchFile.remove(gcid.toLowerCase());
            notificationRemoveSearchFile();
        }
    }

    public void clearSearchFile() {
        mSearchFile.clear();
        // Sent even when the map was already empty.
        notificationStopSearch();
    }

    public void regionSearchListener(SearchListener listener) {
        if (listener != null) {
            // A listener that is already registered (by equals) is not added a second time.
            if (!mSearchListener.contains(listener)) {
                mSearchListener.add(listener);
            }
        }
    }

    public void unregionSearchListener(SearchListener listener) {
        if (listener != null) {
            if (mSearchListener.contains(listener)) {
                mSearchListener.remove(listener);
            }
        }
    }

    public void regionDownloadListener(DownloadListener listener) {
        if (listener != null) {
            if (!mDownloadListener.contains(listener)) {
                mDownloadListener.add(listener);
            }
        }
    }

    public void unregionDownloadListener(DownloadListener listener) {
        if (listener != null) {
            if (mDownloadListener.contains(listener)) {
                mDownloadListener.remove(listener);
            }
        }
    }

    public void notificationStopSearch() {
        int length = mSearchListener.size();
        // Listeners are called in registration order, and the count is read once before the loop.
        for (int i = 0; i < length; i++) {
            mSearchListener.get(i).stopSearchFile();
        }
    }

    public void notificationStartSearch() {
        int length = mSearchListener.size();
        for (int i = 0; i < length; i++) {
            mSearchListener.get(i).startSearchFile();
        }
    }
    
    public void notificationAddSearchFile() {
        int length = mSearchListener.size();
        for (int i = 0; i < length; i++) {
            mSearchListener.get(i).addSearchFile();
        }
    }
    
    public void notificationRemoveSearchFile() {
        int length = mSearchListener.size();
        for (int i = 0; i < length; i++) {
            mSearchListener.get(i).removeSearchFile();
        }
    }

    public void notificationStartDownload(Context context) {
        int length = mDownloadListener.size();
        for (int i = 0; i < length; i++) {
            mDownloadListener.get(i).startDownload(context);
        }
    }

    public void notificationStopDowload(Context context) {
        int length = mDownloadListener.size();
        for (int i = 0; i < length; i++) {
            mDownloadListener.get(i).stopDownload(context);
        }
    }

    /**
     * Returns null for a null or unknown gcid; matching ignores letter case.
     */
    public SearchFileInfo findgcid(String gcid) {
        SearchFileInfo file = null;
        if ((gcid != null) && (mSearchFile.containsKey(gcid.toLowerCase()))) {
            file = mSearchFile.get(gcid.toLowerCase());
        }

        return file;
    }

    @Override
    public void startDownload(Context context) {
        // The service starts only when the LAN download setting is on. stopDownload has no such
        // check and stops the service whether or not it was started.
        if (NornevikAppRuntime.getInstance().getUserInfoPreference().getUserSettingInfo()
                .isLanDownload()) {
            Intent startSearch = new Intent(context, SearchService.class);
            context.startService(startSearch);
        }
    }

    @Override
    public void stopDownload(Context context) {
        Intent stopSearch = new Intent(context, SearchService.class);
        context.stopService(stopSearch);
    }
}
