/*
 * Lists the device's image albums so the user can pick one to upload from. On creation, and
 * whenever external media is mounted or unmounted, updateUI checks the SD card. If the card is
 * ready, loadAlbumTask clears mAlbums and starts a LoadAlbumInfoTask. That task queries MediaStore
 * images newest first, groups their paths by bucket name and fills mAlbums, the same list the
 * adapter reads. onPostExecute then refreshes the list, swaps the progress bar for it and restores
 * the list state saved in onPause. Tapping an album opens UploadLocalPicture for that album name,
 * and an OK result passes the selected file count on to this screen's caller before finishing.
 */
package com.nornevik.wp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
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

import com.nornevik.android.library.legacy.util.AndroidUtils;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.cloud.log.Log;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.localfile.LoadIconFileInfo;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class UploadLocalAlbum extends ActivityFragmentLoginBase implements
        AdapterView.OnItemClickListener {
    /**
     * One row per album: displayName is the bucket name, picCount is the picture count kept as a
     * string and parsed back to an int when sorting, and the inherited filePath is the first path
     * in the album's list, used as the thumbnail.
     */
    class AlbumInfo extends LoadIconFileInfo {
        public int _id;
        public String displayName;
        public String picCount;
    }

    /**
     * Holds a reference to the list it is given rather than a copy, so rows added to mAlbums
     * appear after notifyDataSetChanged.
     */
    public class AlbumInfoAdapter extends BaseAdapter {
        private Context mContext;
        private java.util.LinkedList<AlbumInfo> imageInfo;
        private LayoutInflater mInflater;

        public AlbumInfoAdapter(Context context, java.util.LinkedList<AlbumInfo> imageInfos) {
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
            // The position doubles as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The first inflation caches the three child views in a ViewHolder on the view's tag,
            // so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.kb_uploadlocalalbum_item, null);
                holder = new ViewHolder();
                holder.album_icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.album_name = (TextView) convertView.findViewById(R.id.name);
                holder.pic_count = (TextView) convertView.findViewById(R.id.picturecount);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            if (imageInfo != null && imageInfo.get(position) != null) {
                String fName = imageInfo.get(position).displayName;
                // Picasso decodes the album's first picture, resized to 80x80 with a centre crop,
                // and shows R.drawable.image until it is ready.
                Picasso.with(getApplicationContext())
                        .load(new File(imageInfo.get(position).filePath))
                        .resize(80, 80).centerCrop().placeholder(R.drawable.image)
                        .into(holder.album_icon);
                holder.album_name.setText(fName);
                // picCount is the format argument of kb_uploadlocalalbum_count, so an album of 12
                // pictures passes "12".
                String picturecount = String.format(
                        mContext.getResources().getString(R.string.kb_uploadlocalalbum_count),
                        imageInfo.get(position).picCount);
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
     * Runs the MediaStore query and grouping off the UI thread; sCancel is reset at the start of
     * each run and set in onCancelled, so onPostExecute leaves the UI alone for a cancelled run.
     */
    class LoadAlbumInfoTask extends AsyncTask<String, Void, Void> {
        boolean sCancel;

        @Override
        protected Void doInBackground(String... params) {
            sCancel = false;
            // A null projection returns every column. Because of "datetaken DESC", the first path
            // added to each album is its most recently taken picture, which becomes the thumbnail.
            Cursor cursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null,
                    null, "datetaken DESC");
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
            // Clearing the field lets loadAlbumTask start a new load later; while it is set,
            // loadAlbumTask does nothing.
            mLoadAlbumInfoTask = null;
            if (!sCancel) {
                mAdapter.notifyDataSetChanged();
                if (checkResumed())
                    setListShown(true);
                else
                    setListShownNoAnimation(true);
                // Puts back the list state saved in onPause, then drops it so a later reload does
                // not apply it again.
                if (mSavedGridState != null)
                    mListListView.onRestoreInstanceState(mSavedGridState);
                mSavedGridState = null;
            }
        }
    }

    private static final String TAG = UploadLocalAlbum.class.getSimpleName();

    /**
     * Intent extra key for the target folder, which is shown in the title and passed on to
     * UploadLocalPicture.
     */
    public static final String CURRENT_FOLDER = "current_folder";
    /**
     * Matched in onActivityResult to recognise the picture screen's result.
     */
    private static final int REQUEST_CODE_UPLOAD_PHOTO = 11;
    /* Public constants */
    public final static String RESULT_SELECTED_FILE_COUNT = "file_count";
    /**
     * Non-null while a load runs, or after onStop cancelled it and before onResume restarts it;
     * loadAlbumTask uses it as its guard.
     */
    private LoadAlbumInfoTask mLoadAlbumInfoTask;

    private AlbumInfoAdapter mAdapter;

    private ListView mListListView;
    private TextView mActionTitle;
    private View mEmpty_view;
    private TextView mEmpty_hint;
    private ImageView mEmpty_icon;
    private ProgressBar mProgressContainer; // progress
    private LinkedList<UploadLocalAlbum.AlbumInfo> mAlbums;
    private String mCurrentFolder = Const.ROOT_DIR;
    private Parcelable mSavedGridState;

    /**
     * Re-runs updateUI on the UI thread when media is mounted or unmounted; registered in onCreate
     * and unregistered in onDestroy.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.info(TAG, "received broadcast:" + intent.toString());

            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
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
     * Builds the launch intent carrying the target folder; FLAG_ACTIVITY_CLEAR_TOP reuses an
     * existing instance in the task and drops the activities above it.
     */
    public static Intent actionUploadLocalAlbum(Context context, String currentFolder) {
        Intent intent = new Intent(context,
                UploadLocalAlbum.class);
        intent.putExtra(CURRENT_FOLDER, currentFolder);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected boolean checkWrappingSliding() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kb_uploadlocalalbum);

        // show custom view and home
        getSupportActionBar().setDisplayOptions(18);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setCustomView(R.layout.kb_custom_actionbar_title);
        mActionTitle = (TextView) UiUtilities.getView(this, R.id.tv_actionbar_title);
        mActionTitle.setText(getResources().getString(R.string.kb_uploadlocalalbum_title));

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media mount broadcasts carry a file: data URI, and a filter that names no scheme would
        // not match them.
        intentFilter.addDataScheme("file");
        registerReceiver(mReceiver, intentFilter);
        mEmpty_view = UiUtilities.getView(this, R.id.empty_view);
        UiUtilities.setVisibilitySafe(this, R.id.empty_tips, View.VISIBLE);
        mEmpty_hint = (TextView) UiUtilities.getView(this, R.id.empty_tips);
        mEmpty_icon = (ImageView) UiUtilities.getView(this, R.id.empty_icon);
        mProgressContainer = (ProgressBar) UiUtilities.getView(this, R.id.kb_progress);

        mAlbums = new LinkedList<UploadLocalAlbum.AlbumInfo>();
        // The extra must be present, because new File(null) throws NullPointerException.
        mCurrentFolder = getIntent().getStringExtra(CURRENT_FOLDER);
        String uploadpath = getResources().getString(R.string.kb_upload_route,
                new File(mCurrentFolder).getPath());
        UiUtilities.setText(this, R.id.tv_upload_title, uploadpath);
        mAdapter = new AlbumInfoAdapter(this, mAlbums);
        mListListView = (ListView) UiUtilities.getView(this, R.id.listview);
        mListListView.setEmptyView(mEmpty_view);
        mListListView.setAdapter(mAdapter);
        mListListView.setOnItemClickListener(this);
        // Starts the first album load once the views and the adapter are in place.
        updateUI();
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A load cancelled by onStop is started again once the screen is back.
        if (mLoadAlbumInfoTask != null && mLoadAlbumInfoTask.isCancelled()) {
            // Nulling the field is required, since loadAlbumTask only creates a task when the
            // field is null.
            mLoadAlbumInfoTask = null;
            updateUI();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved here and reapplied when the next load finishes.
        mSavedGridState = mListListView.onSaveInstanceState();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mLoadAlbumInfoTask != null) {
            // The field is left set, so onResume can see that the task was cancelled and start a
            // new load.
            AndroidUtils.cancelTaskInterrupt(mLoadAlbumInfoTask);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    /**
     * Shows the list and starts a load when the SD card is ready; otherwise hides the list, hint
     * and progress bar and shows the no-card icon.
     */
    private void updateUI() {
        final boolean sdCardReady = AndroidUtils.isSDCardReady();
        mListListView.setVisibility(sdCardReady ? View.VISIBLE : View.GONE);
        if (sdCardReady) {
            mEmpty_hint.setText(getResources().getString(
                    R.string.kb_kanboxlist_file_empty_tips));
            loadAlbumTask();
        } else {
            mEmpty_hint.setVisibility(View.GONE);
            mEmpty_icon.setImageResource(R.drawable.kb_ic_sd_not_available);
            mProgressContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing while a load is pending. Otherwise it hides the empty view, shows the progress
     * bar and clears old rows before the new task starts, so stale albums are never shown. The two
     * null parameters are not read by doInBackground.
     */
    private void loadAlbumTask() {
        if (mLoadAlbumInfoTask == null) {
            mEmpty_view.setVisibility(View.GONE);
            setListShown(false);
            mAlbums.clear();
            mAdapter.notifyDataSetChanged();
            mLoadAlbumInfoTask = new LoadAlbumInfoTask();
            AndroidUtils.executeAsyncTask(mLoadAlbumInfoTask, new String[] {
                    null, null
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        String currentFolder = mCurrentFolder;
        // The album's bucket name is handed to UploadLocalPicture together with the target folder.
        String whereClause = mAlbums.get(position).displayName;
        startActivityForResult(UploadLocalPicture.actionUploadLocalPicture(
                this, whereClause, currentFolder),
                REQUEST_CODE_UPLOAD_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled; other results skip the super call as well.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_UPLOAD_PHOTO: {
                    // Defaults to 0 when the picture screen returned no count.
                    final int count = data.getIntExtra(RESULT_SELECTED_FILE_COUNT, 0);
                    setForResult(count);
                    break;
                }
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reuses the launch intent as the result data, adding the count before finishing with
     * RESULT_OK.
     */
    private void setForResult(int count) {
        final Intent sIntent = this.getIntent();
        sIntent.putExtra(RESULT_SELECTED_FILE_COUNT, count);
        this.setResult(RESULT_OK, sIntent);
        this.finish(false);
    }

    public void setListShown(boolean shown) {
        setListShown(shown, true);
    }

    public void setListShownNoAnimation(boolean shown) {
        setListShown(shown, false);
    }

    /**
     * shown=true hides the progress bar and shows the list; shown=false does the reverse and makes
     * the bar indeterminate. The method throws if the layout has no progress bar.
     */
    private void setListShown(boolean shown, boolean animate) {
        if (mProgressContainer == null) {
            throw new IllegalStateException(
                    "Can't be used with a custom content view");
        }
        if (shown) {
            mProgressContainer.setVisibility(View.GONE);
            mListListView.setVisibility(View.VISIBLE);
        } else {
            mProgressContainer.setVisibility(View.VISIBLE);
            mProgressContainer.setIndeterminate(true);
            mListListView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null for a null cursor, an empty cursor, or a cursor whose getCount throws, closing
     * the cursor in the last two cases. Otherwise it maps each bucket name to its paths in cursor
     * order and closes the cursor. For example, rows (a.jpg, Camera), (b.jpg, Camera) and (c.jpg,
     * Screenshots) give {Camera:[a.jpg, b.jpg], Screenshots:[c.jpg]}.
     */
    private HashMap<String, java.util.LinkedList<String>> getAlbumsInfoMap(
            Cursor cursor) {
        HashMap<String, java.util.LinkedList<String>> albumsInfos = null;
        if (cursor == null) {
            return albumsInfos;
        }
        try {

            if (cursor.getCount() == 0) {
                cursor.close();
                return albumsInfos;
            }
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
            return albumsInfos;
        }
        albumsInfos = new HashMap<String, java.util.LinkedList<String>>();
        final String _path = MediaStore.Images.Media.DATA;
        final String _album = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
        while (cursor.moveToNext()) {
            String pic_path = cursor.getString(cursor.getColumnIndex(_path));
            // Image file path
            String album_name = cursor.getString(cursor
                    .getColumnIndex(_album));
            // A row is skipped when its path is empty. A row with a path but no bucket name
            // still counts toward an album.
            if (TextUtils.isEmpty(pic_path)) {
                continue;
            }
            // Removing and re-putting the list has the same effect as appending in place. HashMap
            // accepts a null key, so rows without a bucket name form one album whose name is null.
            if (albumsInfos.containsKey(album_name)) {
                java.util.LinkedList<String> albums = (java.util.LinkedList<String>) albumsInfos
                        .remove(album_name);
                albums.add(pic_path);
                albumsInfos.put(album_name, albums);
            } else {
                java.util.LinkedList<String> albums = new java.util.LinkedList<String>();
                albums.add(pic_path);
                albumsInfos.put(album_name, albums);
            }
        }
        cursor.close();
        return albumsInfos;
    }

    /**
     * Adds one AlbumInfo per non-empty map entry in HashMap iteration order, then sorts mAlbums in
     * place; a null map adds nothing.
     */
    private void getAlbumInfoList(Cursor cursor) {
        HashMap<String, java.util.LinkedList<String>> albums = getAlbumsInfoMap(cursor);
        if (albums != null) {
            Iterator<?> iter = albums.entrySet().iterator();
            while (iter.hasNext()) {
                @SuppressWarnings("unchecked")
                Map.Entry<String, java.util.LinkedList<String>> e = (Map.Entry<String, LinkedList<String>>) iter
                        .next();
                java.util.LinkedList<String> album = e.getValue();
                if (album != null && album.size() > 0) {
                    AlbumInfo info = new AlbumInfo();
                    info.displayName = e.getKey();
                    info.picCount = String.valueOf(album.size());
                    info.filePath = album.get(0);
                    mAlbums.add(info);
                }
            }
            // Camera album first, then by picture count descending
            Collections.sort(mAlbums, new Comparator<AlbumInfo>() {
                @Override
                public int compare(AlbumInfo lhs, AlbumInfo rhs) {
                    // Camera's count is replaced by 20000, and the result sorts descending. For
                    // Camera with 5, Screenshots with 40 and Download with 12, the order is
                    // Camera, Screenshots, Download. An album with more than 20000 pictures would
                    // sort above Camera.
                    int orderA = Integer.parseInt(lhs.picCount);
                    int orderB = Integer.parseInt(rhs.picCount);
                    if ("Camera".equals(lhs.displayName))
                        orderA = 20000;
                    if ("Camera".equals(rhs.displayName))
                        orderB = 20000;
                    return orderB - orderA;
                }
            });
        }
    }
}
