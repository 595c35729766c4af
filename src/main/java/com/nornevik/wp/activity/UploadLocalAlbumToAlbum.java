/*
 * Lists the device's local image folders, grouped by MediaStore bucket name, so the user can pick
 * one and upload its photos into a given cloud album; a separate row opens the photo-stream picker
 * instead. onCreate wires the views and starts two background loads. LoadAlbumInfoTask builds
 * mAlbums from the MediaStore cursor, and BindDataTask reads the cached photo stream from the
 * database to set that row's cover image. When the database is empty it falls back to a network
 * page request, whose reply PictureStreamListener turns into a second database read, with
 * isGetAlbumsCallBack linking the request to its callback. Both child screens share one request
 * code, and a RESULT_OK from either closes this screen.
 */
package com.nornevik.wp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.entity.albums.PhotoStream;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.util.AndroidUtils;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.cloud.log.Log;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.localfile.FileIconHelper;
import com.nornevik.wp.localfile.LoadIconFileInfo;
import com.nornevik.wp.view.widget.stickygridheader.StickyGridHeadersSimpleAdapterWrapper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class UploadLocalAlbumToAlbum extends ActivityFragmentLoginBase implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    public static final String CURRENT_FOLDER = "current_folder";

    public static final String RESULT_SELECTED_FILE_COUNT = "file_count";

    /**
     * Shared with AlbumInfoAdapter by reference, so refilling this list and calling
     * notifyDataSetChanged is how the list view is updated.
     */
    private LinkedList<AlbumInfo> mAlbums;
    private AlbumInfoAdapter mAdapter;
    private ListView mListView;
    private View mEmpty_view;
    private TextView mEmpty_hint;
    private ProgressBar mProgressContainer;
    private ImageView mEmpty_icon;
    /**
     * Non-null while an album load is running or after onStop has cancelled it; loadAlbumTask
     * starts a new load only when this is null.
     */
    private LoadAlbumInfoTask mLoadAlbumInfoTask;

    private ImageView photoStreamImage;
    /**
     * Set once by loadDataTask and never cleared here, so later loadDataTask calls do not start a
     * second read.
     */
    private BindDataTask mLoadDataTask;

    private final static String LAST_TIME = "last_time";

    private String mCurrentFolder = Const.ROOT_DIR;
    private static final int REQUEST_CODE_UPLOAD_PHOTO_TO_ALBUM = 12;

    private static final String TAG = UploadLocalAlbumToAlbum.class.getSimpleName();

    private SharedPreferences mSharedPre;
    private SharedPreferences.Editor mEditor;
    private boolean mIsConnection;
    /**
     * Photo-stream timestamp read once in onCreate and passed to the network page request when the
     * local stream is empty.
     */
    private long mLastTime;
    private UserInfoPreference mUserInfoPref;
    private PictureStreamListener myListener;
    /**
     * List scroll state captured in onPause and reapplied after the next album load finishes, so
     * returning to the screen keeps its position.
     */
    private Parcelable mSavedGridState;
    /**
     * True while a network photo-stream request started from BindDataTask may still answer; the
     * listener acts on a completed reply only while this is set, and clears it afterwards.
     */
    private boolean isGetAlbumsCallBack = false;
    private long pictureCount;
    private TextView mActionTitle;
    private String albumName;
    private long albumId;
    private boolean isVisibleOk;

    /**
     * receive sdcard mount/unmount broadcasts.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.info(TAG, "received broadcast:" + intent.toString());

            // Check action just to be on the safe side.
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                // Handle mount/unmount event.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUI();
                    }
                });
            }
        }
    };

    /**
     * Packs the target album's id, name and whether to show the skip button into the extras that
     * onCreate reads back; CLEAR_TOP reuses an existing instance higher in the task instead of
     * stacking another.
     */
    public static Intent actionUploadLocalAlbumToAlbum(Context context, long albumId, String albumName, boolean isVisibleOk) {
        Intent mIntent = new Intent(context, UploadLocalAlbumToAlbum.class);
        mIntent.putExtra("albumId", albumId);
        mIntent.putExtra("albumName", albumName);
        mIntent.putExtra("isVisibleOk", isVisibleOk);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return mIntent;
    }

    @Override
    protected boolean checkWrappingSliding() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kb_uploadlocalalbumtoalbum);
        albumId = getIntent().getLongExtra("albumId", 0);
        albumName = getIntent().getStringExtra("albumName");
        isVisibleOk = getIntent().getBooleanExtra("isVisibleOk", false);

        // The editor is kept for writes to the same preference file that getLastTimeSharedPref
        // reads from.
        mSharedPre = getSharedPreferences("nornevik_share", Context.MODE_PRIVATE);
        mEditor = mSharedPre.edit();
        // Connectivity is sampled once here; loadNetworkPhotoStreamPageList relies on this value
        // rather than checking again.
        mIsConnection = Common.checkNetWorkState();
        mLastTime = getLastTimeSharedPref(LAST_TIME);
        mUserInfoPref = NornevikAppRuntime.getInstance().getUserInfoPreference();
        myListener = new PictureStreamListener();

        // init actionbar: show home and custom view
        getSupportActionBar().setDisplayOptions(18);
        getSupportActionBar().setCustomView(R.layout.kb_custom_actionbar_share_tv);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable mdDrawable = getResources().getDrawable(R.drawable.kb_bg_actionbar);
        mdDrawable.setAlpha(255);
        getSupportActionBar().setBackgroundDrawable(mdDrawable);

        UiUtilities.setVisibilitySafe(this, R.id.iv_help,
                View.GONE);
        mActionTitle = (TextView) UiUtilities.getView(this, R.id.tv_title);
        // The action bar title is a format string that takes the album name from the intent.
        mActionTitle.setText(getResources().getString(R.string.kb_add_photo_to_album, albumName));
        UiUtilities.getView(this,
                R.id.rela_ok).setOnClickListener(this);
        UiUtilities.setText(this, R.id.tv_ok, getString(R.string.kb_upload_local_photo_skip));
        TextView tv_ok = (TextView) UiUtilities.getView(this, R.id.tv_ok);
        tv_ok.setTextColor(getResources().getColor(R.color.white));

        // The skip button is shown only when the caller asked for it through isVisibleOk.
        if (isVisibleOk) {
            UiUtilities.setVisibilitySafe(this, R.id.rela_ok,
                    View.VISIBLE);
        } else {
            UiUtilities.setVisibilitySafe(this, R.id.rela_ok,
                    View.GONE);
        }
        UiUtilities.getView(this, R.id.from_photo_stream).setOnClickListener(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media mount broadcasts carry a file-scheme data URI, so without this data scheme the
        // filter would not match them.
        intentFilter.addDataScheme("file");
        registerReceiver(mReceiver, intentFilter);

        mEmpty_view = UiUtilities.getView(this, R.id.empty_view);
        UiUtilities.setVisibilitySafe(this, R.id.empty_tips, View.VISIBLE);
        mEmpty_hint = (TextView) UiUtilities.getView(this, R.id.empty_tips);
        mEmpty_icon = (ImageView) UiUtilities.getView(this, R.id.empty_icon);
        mProgressContainer = (ProgressBar) UiUtilities.getView(this, R.id.kb_progress);
        photoStreamImage = (ImageView) UiUtilities.getView(this, R.id.iv_photo_stream_image);
        mAlbums = new LinkedList<AlbumInfo>();

        // Replaces the Const.ROOT_DIR default with the intent's value; getStringExtra yields null
        // if the caller did not supply it.
        mCurrentFolder = getIntent().getStringExtra(CURRENT_FOLDER);

        mAdapter = new AlbumInfoAdapter(this, mAlbums);
        mListView = (ListView) UiUtilities.getView(this, R.id.listview);
        mListView.setEmptyView(mEmpty_view);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(this);

        // Reads the cached photo stream with download set, so an empty cache triggers a network
        // request.
        loadDataTask(true);

        // Checks storage and, when it is ready, starts the album scan.
        updateUI();

        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rela_ok:
                // Skip goes straight to the album's photo list and closes this screen.
                PhotosOfAlbum.actionPhotosOfAlbum(this, albumName, albumId, 0, "0", "", false);
                finish();
                break;
            case R.id.from_photo_stream:
                Intent mIntent = UploadPhotoStreamToAlbum.actionUploadPhotoStreamToAlbum(this, albumId, albumName);
                // Uses the same request code as the folder picker so a successful upload from
                // either path finishes this screen in onActivityResult.
                startActivityForResult(mIntent, REQUEST_CODE_UPLOAD_PHOTO_TO_ALBUM);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed and removed in onPause, so photo-stream callbacks are
        // handled only while the screen is in the foreground.
        NornevikController.getInstance().addListener(myListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSavedGridState = mListView.onSaveInstanceState();
        NornevikController.getInstance().removeListener(myListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mLoadAlbumInfoTask != null) {
            // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so
            // mLoadAlbumInfoTask keeps pointing at the dead task until onRestart clears it.
            AndroidUtils.cancelTaskInterrupt(mLoadAlbumInfoTask);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A load cancelled by onStop is started again once the screen is back.
        if (mLoadAlbumInfoTask != null && mLoadAlbumInfoTask.isCancelled()) {
            mLoadAlbumInfoTask = null;
            updateUI();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mReceiver);
    }

    /**
     * With storage ready, shows the list and starts a scan; otherwise hides the list, the hint and
     * the spinner and shows the storage-unavailable icon in the empty view.
     */
    private void updateUI() {
        final boolean sdCardReady = AndroidUtils.isSDCardReady();
        mListView.setVisibility(sdCardReady ? View.VISIBLE : View.GONE);
        if (sdCardReady) {
            mEmpty_hint.setText(getResources().getString(R.string.kb_kanboxlist_file_empty_tips));
            loadAlbumTask();
        } else {
            mEmpty_hint.setVisibility(View.GONE);
            mEmpty_icon.setImageResource(R.drawable.kb_ic_sd_not_available);
            mProgressContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Sets isGetAlbumsCallBack before the task starts so a network reply requested by this read is
     * accepted; the task runs only if none has been created yet.
     */
    public void loadDataTask(boolean download) {
        isGetAlbumsCallBack = true;
        if (mLoadDataTask == null) {
            mLoadDataTask = new BindDataTask(download);
            AndroidUtils.executeAsyncTask(mLoadDataTask, (Boolean) null, (Boolean) null);
        }
    }

    /**
     * Only the first entry's icon is shown on the photo-stream row; the count argument is not used
     * here.
     */
    private void refreshPhotoStreamUI(FileInfo fileInfo, int count) {
        FileIconHelper mFileIconHelper = FileIconHelper.getInstance();
        mFileIconHelper.setIcon(fileInfo, photoStreamImage, null);
    }

    /**
     * Looks up a long under the key suffixed with the current user's uid, so each account keeps
     * its own value; returns 0 when nothing is stored.
     */
    private long getLastTimeSharedPref(String key) {
        String uid = "";
        if (mUserInfoPref != null && mUserInfoPref.getUserInfo() != null) {
            uid = mUserInfoPref.getUserInfo().getUid();
        }
        return mSharedPre.getLong(key + uid, 0);
    }

    /**
     * Asks the controller for one page of the user's photo stream newer than lastTime; the answer
     * arrives later in PictureStreamListener. Without connectivity it only shows an error toast.
     */
    private void loadNetworkPhotoStreamPageList(long lastTime, int page) {
        if (mIsConnection) {
            UserInfoPreference sUserInfoPref = NornevikAppRuntime.getInstance()
                    .getUserInfoPreference();
            UserInfo userInfo = sUserInfoPref.getUserInfo();
            NornevikController.getInstance().getPhotoStreamPage(userInfo.getUid(),
                    userInfo.getSid(), lastTime, page);
        } else {
            showToast(R.string.load_pics_error);
        }
    }

    /**
     * Groups cursor rows by their displaytime value. Each distinct value gets one HeaderData,
     * created with the index of the first row carrying it and incremented once per matching row.
     * For values A, A, B, A the result is A (first row 0, count 3) then B (first row 2, count 1),
     * in order of first appearance.
     */
    protected ArrayList<StickyGridHeadersSimpleAdapterWrapper.HeaderData> generateHeaderList(Cursor cursor) {
        Map<String, StickyGridHeadersSimpleAdapterWrapper.HeaderData> mapping = new HashMap<String, StickyGridHeadersSimpleAdapterWrapper.HeaderData>();
        ArrayList<StickyGridHeadersSimpleAdapterWrapper.HeaderData> headers = new ArrayList<StickyGridHeadersSimpleAdapterWrapper.HeaderData>();

        int sColumnsIndex = cursor.getColumnIndex("displaytime");
        int sCounter = 0;

        if (cursor.moveToFirst()) {
            do {
                String headerId = cursor.getString(sColumnsIndex);
                StickyGridHeadersSimpleAdapterWrapper.HeaderData headerData = mapping.get(headerId);
                if (headerData == null) {
                    headerData = new StickyGridHeadersSimpleAdapterWrapper.HeaderData(sCounter);
                    headers.add(headerData);
                }
                headerData.incrementCount();
                // The map only finds the existing header for a repeated value; putting it again
                // changes nothing but keeps the lookup in place.
                mapping.put(headerId, headerData);
                ++sCounter;
            } while (cursor.moveToNext());
        }

        mapping.clear();
        return headers;
    }

    private void loadAlbumTask() {
        if (mLoadAlbumInfoTask == null) {
            // Hides the empty view and shows the spinner so no empty-state message flashes while
            // the scan runs.
            mEmpty_view.setVisibility(View.GONE);
            setListShown(false);
            mLoadAlbumInfoTask = new LoadAlbumInfoTask();
            AndroidUtils.executeAsyncTask(mLoadAlbumInfoTask, (String) null, (String) null);

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The auto-upload directory from the backup settings is passed as the current folder to
        // the picture picker.
        String currentFolder = mUserInfoPre.getAutoBackupSettingInfo().getAutoUploadDir();
        // The bucket name of the tapped folder is what the picture picker uses to select that
        // folder's images.
        String whereClause = mAlbums.get(position).displayName;
        Intent mIntent = UploadLocalPicture.actionUploadLocalPicture(this, whereClause, currentFolder, albumId, albumName, true);
        startActivityForResult(mIntent, REQUEST_CODE_UPLOAD_PHOTO_TO_ALBUM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only successful results are acted on; for the shared upload request code this screen
        // finishes, and the base class sees the result only in the OK case.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_UPLOAD_PHOTO_TO_ALBUM:
                    finish();
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setListShown(boolean shown) {
        setListShown(shown, true);
    }

    public void setListShownNoAnimation(boolean shown) {
        setListShown(shown, false);
    }

    /**
     * Swaps between the spinner and the list; the animate flag is accepted but both paths set
     * visibility directly. Throws if the layout has no progress bar.
     */
    private void setListShown(boolean shown, boolean animate) {
        if (mProgressContainer == null) {
            throw new IllegalStateException("Can't be used with a custom content view");
        }
        if (shown) {
            mProgressContainer.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            mProgressContainer.setVisibility(View.VISIBLE);
            mProgressContainer.setIndeterminate(true);
            mListView.setVisibility(View.GONE);
        }
    }

    /**
     * Groups every image row's file path under its bucket display name, keeping the cursor's order
     * within each bucket. A row is skipped only when both path and bucket name are empty. Returns
     * null for a null cursor and closes the cursor once read.
     */
    private HashMap<String, LinkedList<String>> getAlbumsInfoMap(Cursor cursor) {
        HashMap<String, LinkedList<String>> albumsInfos = null;
        if (cursor == null) {
            return null;
        } else {
            albumsInfos = new HashMap<String, LinkedList<String>>();
            final String _album = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
            final String _path = MediaStore.Images.Media.DATA;
            String pic_path;
            String album_name;
            // Rewinds before the first row so the loop reads every row no matter where the cursor
            // was left.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                pic_path = cursor.getString(cursor.getColumnIndex(_path));
                album_name = cursor.getString(cursor.getColumnIndex(_album));
                if (TextUtils.isEmpty(pic_path) && TextUtils.isEmpty(album_name)) {
                    continue;
                }
                if (albumsInfos.containsKey(album_name)) {
                    // Removing and putting back the same list leaves the map as if the path were
                    // appended in place.
                    LinkedList<String> albums = albumsInfos.remove(album_name);
                    albums.add(pic_path);
                    albumsInfos.put(album_name, albums);
                } else {
                    LinkedList<String> albums = new LinkedList<String>();
                    albums.add(pic_path);
                    albumsInfos.put(album_name, albums);
                }
            }
            cursor.close();
        }
        return albumsInfos;
    }

    /**
     * This builds one AlbumInfo per non-empty bucket in the media cursor, replaces the contents of
     * mAlbums with them, and sorts mAlbums. It runs on the LoadAlbumInfoTask worker thread.
     */
    private void getAlbumInfoList(Cursor cursor) {
        HashMap<String, LinkedList<String>> albums = getAlbumsInfoMap(cursor);
        if (albums != null) {
            mAlbums.clear();
            Iterator iter = albums.entrySet().iterator();
            while (iter.hasNext()) {
                @SuppressWarnings("rawtypes")
                Map.Entry e = (Map.Entry) iter.next();
                @SuppressWarnings("unchecked")
                LinkedList<String> album = (LinkedList<String>) e.getValue();
                if (album != null && album.size() > 0) {
                    AlbumInfo info = new AlbumInfo();
                    info.displayName = (String) e.getKey();
                    info.picCount = String.valueOf(album.size());
                    // Because the cursor is sorted by datetaken descending, the first path in each
                    // bucket is its newest image and becomes the folder's cover.
                    info.filePath = album.get(0);
                    mAlbums.add(info);
                }
            }
            // Sort by picture count, the "Camera" album first
            Collections.sort(mAlbums, new Comparator<AlbumInfo>() {
                @Override
                public int compare(AlbumInfo lhs, AlbumInfo rhs) {
                    // Sorts in descending order of picture count, with a Camera bucket given a
                    // count of 20000. For Camera with 3 images, Screenshots with 12 and Download
                    // with 5, the order is Camera, Screenshots, Download.
                    int orderA = Integer.parseInt(lhs.picCount);
                    int orderB = Integer.parseInt(rhs.picCount);
                    if ("Camera".equals(lhs.displayName)) {
                        orderA = 20000;
                    }
                    if ("Camera".equals(rhs.displayName)) {
                        orderB = 20000;
                    }
                    return orderB - orderA;

                }
            });
        }
    }

    /**
     * One folder row: bucket name, image count kept as a decimal string, and the cover image path
     * in the inherited filePath.
     */
    class AlbumInfo extends LoadIconFileInfo {
        public int _id;
        public String displayName;
        public String picCount;
    }

    /**
     * Renders mAlbums rows, using the position as the item id and reusing row views through a
     * ViewHolder stored in the view's tag.
     */
    public class AlbumInfoAdapter extends BaseAdapter {
        private Context mContext;
        private LinkedList<AlbumInfo> imageInfo;

        private LayoutInflater mInflater;

        public AlbumInfoAdapter(Context context, LinkedList<AlbumInfo> imageInfos) {
            mContext = context;
            imageInfo = imageInfos;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return imageInfo.size();
        }

        @Override
        public Object getItem(int position) {
            return imageInfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.kb_check_share_albums, null);
                holder = new ViewHolder();
                holder.album_icon = (ImageView) convertView.findViewById(R.id.iv_album);
                holder.album_name = (TextView) convertView.findViewById(R.id.tv_album_name);
                holder.pic_count = (TextView) convertView.findViewById(R.id.tv_album_photo_count);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (imageInfo != null && imageInfo.get(position) != null) {
                String fName = imageInfo.get(position).displayName;
                // Picasso loads the cover image from disk, scales it to 80 by 80 and center-crops
                // it, showing the album placeholder until it is ready.
                Picasso.with(UploadLocalAlbumToAlbum.this.getApplicationContext())
                        .load(new File(imageInfo.get(position).filePath))
                        .resize(80, 80)
                        .centerCrop()
                        .placeholder(R.drawable.album_image)
                        .into(holder.album_icon);
                holder.album_name.setText(fName);
                // The count string resource is a format whose argument is the picture count text.
                String picturecount = String.format(mContext.getResources().getString(R.string.kb_uploadlocalalbum_count), imageInfo.get(position).picCount);
                holder.pic_count.setText(picturecount);
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView album_icon;
            TextView album_name;
            TextView pic_count;
        }
    }

    /**
     * Scans all external images on a worker thread and, back on the main thread, refreshes the
     * adapter unless the task was cancelled.
     */
    class LoadAlbumInfoTask extends AsyncTask<String, Void, Void> {
        boolean sCancel;

        @Override
        protected Void doInBackground(String... params) {
            Cursor cursor;
            sCancel = false;
            // No projection is passed, so every column is returned; getAlbumsInfoMap needs only
            // the data path and the bucket name.
            cursor = UploadLocalAlbumToAlbum.this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, null, null, "datetaken DESC");
            getAlbumInfoList(cursor);
            return null;
        }

        @Override
        protected void onCancelled() {
            sCancel = true;
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Cleared first so a later updateUI can start a new scan.
            mLoadAlbumInfoTask = null;
            if (!sCancel) {
                mAdapter.notifyDataSetChanged();
                // Both branches show the list; the resumed check only chooses between the animated
                // and plain call.
                if (checkResumed()) {
                    setListShown(true);
                } else {
                    setListShownNoAnimation(true);
                }
                // Restores the scroll position captured in onPause only after the new rows are in
                // the adapter, so the position is applied to the rows now shown.
                if (mSavedGridState != null) {
                    mListView.onRestoreInstanceState(mSavedGridState);
                }
                mSavedGridState = null;
            }
        }

    }

    /**
     * A photo-stream entry read from the database, serializable so it can travel in an Intent or
     * Bundle.
     */
    public static class FileInfo extends LoadIconFileInfo implements Serializable {

        private static final long serialVersionUID = 1L;
        public String displayTime;
        public int totalSize;


        public FileInfo() {
            // Every entry built here has the inherited type field set to the same fixed value.
            type = 9;
        }

        /**
         * Copies each AlbumsPic row into a FileInfo in cursor order. Returns null for a null
         * cursor, an empty list for a cursor with no rows, and closes a non-null cursor in both
         * cases.
         */
        public static ArrayList<FileInfo> converCursorToList(Cursor cursor) {
            ArrayList<FileInfo> slist = null;
            if (cursor == null) {
                return null;
            } else {
                slist = new ArrayList<FileInfo>();
                if (cursor.moveToFirst()) {
                    do {
                        NornevikContent.AlbumsPic album = new NornevikContent.AlbumsPic()
                                .restore(cursor);
                        FileInfo info = new FileInfo();
                        info.dbId = album.mId;
                        info.gcid = album.gcid;
                        info.filePath = album.path;
                        info.modifiedDate = album.lastTime;
                        info.hostId = album.hostId;
                        info.djangoId = album.djangoId;
                        info.displayTime = album.displayTime;
                        info.fileSize = album.picSize;
                        // The album name and the album's picture count from the row go into
                        // fileName and totalSize.
                        info.fileName = album.albumsName;
                        info.totalSize = album.albumsPicCount;
                        slist.add(info);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            return slist;

        }
    }

    /**
     * This is an async task used to read photo stream from db.
     */
    class BindDataTask extends AsyncTask<Boolean, String, ArrayList<FileInfo>> {
        private boolean download;

        public BindDataTask(boolean download) {
            this.download = download;
        }

        @Override
        protected ArrayList<FileInfo> doInBackground(Boolean... params) {
            Cursor sCursor = NornevikContent.AlbumsPic.loadPhotoStream();
            return FileInfo.converCursorToList(sCursor);
        }

        @Override
        protected void onPostExecute(ArrayList<FileInfo> result) {
            if (result != null) {
                // With download set, an empty cache starts a network request and leaves
                // isGetAlbumsCallBack set so the listener handles its reply; a non-empty cache
                // shows the first photo and clears the flag.
                if (download) {
                    if (result.size() == 0) {
                        loadNetworkPhotoStreamPageList(mLastTime, 0);
                    } else {
                        refreshPhotoStreamUI(result.get(0), result.size());
                        isGetAlbumsCallBack = false;
                    }
                } else {
                    // Without download, which is the re-read after a network reply, the cover is
                    // updated if anything is there and the flag is cleared either way.
                    if (result.size() > 0) {
                        refreshPhotoStreamUI(result.get(0), result.size());
                    }
                    isGetAlbumsCallBack = false;
                }
            }

        }
    }

    class PictureStreamListener extends NornevikListener {


        @Override
        public void getPhotoStreamPageCallBack(MessagingException result, int progress,
                                               PhotoStream photo) {
            if (result == null) {
                // Only a completed reply, with progress at 100, while a request from BindDataTask
                // is pending re-reads the database with download off, so this cannot start another
                // network request. An error reply just clears the pending flag.
                if (progress == 100) {
                    if (isGetAlbumsCallBack) {
                        // Stores the picture count reported by the server.
                        pictureCount = photo.getPicCount();
                        BindDataTask bindDataTask = new BindDataTask(false);
                        bindDataTask.execute();
                        isGetAlbumsCallBack = false;
                    }
                }
            } else {
                isGetAlbumsCallBack = false;
            }
        }

    }
}
