/*
 * Shows the user's albums as a grid whose rows come from a database cursor, and can also ask the
 * controller to download a fresh album list from the server. Two flags, refresh and readDB, decide
 * what onResume does: reread the database, reread and then download, or just redraw. BindDataTask
 * loads the cursor off the UI thread and hands it to AlbumsGridAdapter. When a download was
 * requested it then calls getAlbums, whose result reaches GetAlbumsCallBack, which updates the
 * flags and may rebind from the database. The broadcast receiver and onPause also set the flags,
 * which take effect at the next resume, and tapping a cell opens the album described by the
 * AlbumInfo stored on the cell image.
 */
package com.nornevik.wp.activity.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.util.AndroidUtils;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.util.UiUtil;
import com.nornevik.statistics.lib.Statistics;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.PhotosOfAlbum;
import com.nornevik.wp.activity.fragment.dialog.ConfirmDialog;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.cache.LruBitmapCache;
import com.nornevik.wp.localfile.FileIconHelper;
import com.nornevik.wp.localfile.LoadIconFileInfo;
import com.nornevik.wp.util.Common;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

/**
 * Suppresses the lint hint about using a HashMap with Integer keys for albumsMap.
 */
@SuppressLint("UseSparseArrays")
public class AlbumsGrid extends FragmentBase implements AdapterView.OnItemClickListener {

    private static final int    COLUMN_WIDTH         = 152;

    /**
     * Intent actions the receiver listens for; ACTION_REFRESH also serves as the bundle key for
     * the saved refresh flag.
     */
    public static String        ACTION_REFRESH       = "action_refresh";
    public static String        ACTION_READDB        = "action_readdb";
    public static String        KEY_ALBUM_POSITION   = "KEY_ALBUM_POSITION";

    private GridView            mAlbumsGrid;
    private AlbumsGridAdapter   mAdapter;

    /**
     * Parts of the empty view; bindData and BindDataTask set their visibility so the hints appear
     * only once an empty database result is final.
     */
    private TextView            mEmpty_hint_empty;
    private TextView            mEmpty_hint_tips;
    private ImageView           mEmpty_align_parent_right;
    private ImageView           mEmpty_right;
    private ImageView           mEmpty_icon;
    private View                mEmpty_view;

    private View                mProgressView;
    private SharedPreferences   preferences;

    /**
     * First visible grid position to restore on the next bind that has rows; reset to 0 once
     * applied.
     */
    private int                 mCurrentPosition;

    /**
     * refresh means the next bind also downloads the list from the server; readDB means onResume
     * rereads the database instead of only redrawing. Both start true, so the first resume reads
     * and downloads.
     */
    private boolean             refresh              = true;
    private boolean             readDB               = true;

    /**
     * Per-position AlbumInfo cache consulted by bindView; it is cleared before each database load
     * because its keys are cursor positions.
     */
    private HashMap<Integer, AlbumInfo> albumsMap;

    /**
     * Last started load, kept so a download bind can cancel it.
     */
    private BindDataTask        mBindDataTask;
    /**
     * Created once and registered with the controller only between onResume and onPause.
     */
    private GetAlbumsCallBack     getAlbumCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_REFRESH);
        intentFilter.addAction(ACTION_READDB);
        // Registered here and unregistered in onDestroy, so flag changes arrive even while the
        // fragment is paused or stopped.
        getActivity().registerReceiver(mReceiver, intentFilter);
        mAdapter = new AlbumsGridAdapter(getActivity());
        if (albumsMap == null) albumsMap = new HashMap<Integer, AlbumInfo>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View sView = inflater.inflate(R.layout.kb_albums_grid, container,
                false);
        return sView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run before any bind, because bindData and BindDataTask use the empty-view
        // widgets it looks up; this call comes before onResume.
        initView();
        if (savedInstanceState != null) onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Takes the live scroll position when the grid exists, otherwise saves the last known one.
        if (mAlbumsGrid != null) mCurrentPosition = mAlbumsGrid.getFirstVisiblePosition();
        outState.putInt(KEY_ALBUM_POSITION, mCurrentPosition);
        // Saves refresh so a recreated fragment still downloads if the earlier download never
        // finished; readDB is not saved and starts as true in a new instance.
        outState.putBoolean(ACTION_REFRESH, refresh);
    }

    private void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mCurrentPosition = savedInstanceState.getInt(KEY_ALBUM_POSITION);
            refresh = savedInstanceState.getBoolean(ACTION_REFRESH);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FileIconHelper.getInstance().clear();
        if (getAlbumCallback == null) {
            getAlbumCallback = new GetAlbumsCallBack();
        }
        // Paired with removeListener in onPause, so download results are handled only while
        // resumed.
        NornevikController.getInstance().addListener(getAlbumCallback);
        // Example: after ACTION_READDB, readDB is true and refresh false, so the grid reloads from
        // the database without contacting the server; after a completed download both are false
        // and only notifyDataSetChanged runs.
        if (readDB) bindData(refresh);
        else if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forces the next resume to reread the database, because download results that arrive
        // while paused are not received.
        readDB = true;
        NornevikController.getInstance().removeListener(getAlbumCallback);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // changeCursor closes the previous cursor, so the adapter's rows are released before the
        // fragment goes away.
        mAdapter.changeCursor(null);
        getActivity().unregisterReceiver(mReceiver);
        if (albumsMap != null) {
            albumsMap.clear();
            albumsMap = null;
        }
    }

    private void initView(){
        mAlbumsGrid = (GridView) UiUtilities.getView(getView(),
                R.id.albums_grid);
        // A transparent selector, so tapped cells show no highlight.
        mAlbumsGrid.setSelector(new ColorDrawable(0));
        // Usable width is the display width minus twice Common.dipTopx(…, 5); if that returns 15
        // on a 1080-pixel display, width is 1050, giving one 1050 column in portrait or three of
        // 350 otherwise.
        int width = getActivity().getWindowManager().getDefaultDisplay()
                .getWidth()
                - Common.dipTopx(getActivity(), 5) * 2;
        mAlbumsGrid.setNumColumns(mIsPortrait ? 1 : 3);
        mAlbumsGrid.setColumnWidth(mIsPortrait ? (width / 1) : (width / 3));

        preferences = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        mProgressView = UiUtil.getView(getView(),
                R.id.customProgressBar);

        // mAdapter is created in onCreate, which runs before this.
        if (mAdapter != null) mAlbumsGrid.setAdapter(mAdapter);
        mAlbumsGrid.setOnItemClickListener(this);
        mEmpty_view = UiUtilities
                .getView(getView(), R.id.empty_view);
        mEmpty_view.setVisibility(View.GONE);
        mEmpty_icon = (ImageView) UiUtilities.getView(
                mEmpty_view, R.id.empty_icon);
        mEmpty_icon.setVisibility(View.GONE);
        mEmpty_icon.setImageResource(R.drawable.kb_albums_grid_empty);
        mEmpty_hint_empty = (TextView) UiUtilities
                .getView(mEmpty_view, R.id.empty_hint_empty);
        mEmpty_hint_tips = (TextView) UiUtilities
                .getView(mEmpty_view, R.id.empty_hint_tips);
        mEmpty_hint_empty.setVisibility(View.GONE);
        mEmpty_hint_tips.setVisibility(View.GONE);
        mEmpty_align_parent_right = (ImageView) UiUtilities
                .getView(mEmpty_view,
                        R.id.iv_align_parent_right_arrow);
        mEmpty_align_parent_right.setVisibility(View.GONE);
        mEmpty_right = (ImageView) UiUtilities
                .getView(mEmpty_view, R.id.iv_right_arrow);
        mEmpty_right.setVisibility(View.GONE);
        mEmpty_hint_empty.setText(R.string.no_albums_alert_empty);
        mEmpty_hint_tips.setText(R.string.no_albums_alert_tips);

        // The grid shows mEmpty_view when the adapter is empty; its children start hidden, so the
        // empty view stays blank until a load decides whether to show the hints.
        mAlbumsGrid.setEmptyView(mEmpty_view);
    }



    /**
     * Starts a database load. With downloadAlbumsList true it first hides the grid behind the
     * progress view, hides the hints and cancels any running load, and the task starts a server
     * download after binding. A plain reread does not cancel a running task.
     */
    private void bindData(boolean downloadAlbumsList) {
        if (downloadAlbumsList) {
            setGridShown(false);
            mEmpty_icon.setVisibility(View.GONE);
            mEmpty_hint_empty.setVisibility(View.GONE);
            mEmpty_hint_tips.setVisibility(View.GONE);
            mEmpty_align_parent_right.setVisibility(View.GONE);
            AndroidUtils.cancelTask(mBindDataTask, true);
        }
        mBindDataTask = new BindDataTask();
        AndroidUtils.executeAsyncTask(mBindDataTask, downloadAlbumsList);
    }

    private void getAlbums(){
        // Requests the album list for the stored user's uid and sid; the result comes back through
        // GetAlbumsCallBack.getAlbumListCallBack.
        UserInfoPreference sUserInfoPref = NornevikAppRuntime.getInstance().getUserInfoPreference();
        NornevikController.getInstance().getAlbumList(
                sUserInfoPref.getUserInfo().getUid(),
                sUserInfoPref.getUserInfo().getSid());
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view,
                            int position, long id) {
        Statistics.getInstance().setEvent("E36");
        Statistics.getInstance().setHappened_at(System.currentTimeMillis());
        Statistics.getInstance().asyncPostTrackData();
        // The AlbumInfo is the image tag set in bindView, reached through the ViewHolder stored on
        // the cell.
        AlbumInfo info = (AlbumInfo) ((ViewHolder)view.getTag()).mImage.getTag();
        PhotosOfAlbum.actionPhotosOfAlbum(getActivity(), info.albumsName,
                info.albumsId, info.albumsPicCount, info.albumsIsShare, info.shareKey,info.userid,info.tv_note,false);
    }

    private void showNoticeDialog() {
        ConfirmDialog dialog = ConfirmDialog.newInstanceByAlert(
                R.string.msg_create_albums,
                R.string.title_create_albums,
                R.string.btn_ok);
        dialog.show(getSherlockActivity()
                        .getSupportFragmentManager(),
                "notice");
    }

    /**
     * Receives album-list results from the controller; view changes are posted to the UI thread
     * with runOnUiThread.
     */
    class GetAlbumsCallBack extends NornevikListener {

        @Override
        public void getAlbumListCallBack(MessagingException result, int progress, boolean update, boolean notice) {
            if (result == null) {
                // Only a finished download (progress 100) clears both flags. Any partial progress
                // keeps them set, so a resume before completion starts over. The grid is rebound
                // from the database when the server reported a change or the grid is still empty.
                if (progress == 100) {
                    refresh = false;
                    readDB = false;
                    if (update || mAdapter.getCount() == 0) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bindData(false);
                            }
                        });
                    }
                }else {
                    readDB = true;
                    refresh = true;
                }
            } else {
                // On failure both flags are set so the next resume retries the download, and the
                // grid replaces the progress view.
                readDB = true;
                refresh = true;
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        setGridShown(true);
                    }

                });
                showToast(R.string.load_pics_error);
            }

        }
    }

    /**
     * Switches between the grid and the progress view; the progress view is touched only while the
     * fragment still has a view.
     */
    private void setGridShown(boolean show) {
        if (show) {
            UiUtilities.setVisibilitySafe(mAlbumsGrid, View.VISIBLE);

            if (getView() != null && mProgressView != null) {
                mProgressView.setVisibility(View.GONE);
            }
        } else {
            UiUtilities.setVisibilitySafe(mAlbumsGrid, View.GONE);

            if (getView() != null && mProgressView != null) {
                mProgressView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads the album cursor off the UI thread and applies it on the UI thread; its Boolean
     * parameter says whether a server download follows the bind.
     */
    class BindDataTask extends AsyncTask<Boolean, String, Cursor> {

        private boolean downloadGroupList;

        @Override
        protected Cursor doInBackground(Boolean... params) {
            downloadGroupList = params[0];
            if (albumsMap != null) albumsMap.clear();
            Cursor sCursor = NornevikContent.AlbumsPic
                    .loadAlbums();
            return sCursor;
        }

        @Override
        protected void onPostExecute(Cursor result) {
            // With no rows and a download pending, the progress view stays and the hints stay
            // hidden until the download answers; with no download the empty state is final, so the
            // grid and hints are shown.
            if (result.getCount() == 0) {
                if (downloadGroupList) {
                    setGridShown(false);
                    mEmpty_icon.setVisibility(View.GONE);
                    mEmpty_hint_empty.setVisibility(View.GONE);
                    mEmpty_hint_tips.setVisibility(View.GONE);
                    mEmpty_align_parent_right.setVisibility(View.GONE);
                } else {
                    setGridShown(true);
                    mEmpty_icon.setVisibility(View.VISIBLE);
                    mEmpty_hint_empty.setVisibility(View.VISIBLE);
                    mEmpty_hint_tips.setVisibility(View.VISIBLE);
                    mEmpty_align_parent_right.setVisibility(View.VISIBLE);

                }
                // The empty cursor is still set so the adapter reports zero items and the grid
                // falls back to its empty view.
                mAdapter.changeCursor(result);
            } else {
                setGridShown(true);
                mAdapter.changeCursor(result);
                // The saved scroll position is applied once, on the first bind with rows, then
                // reset.
                if (mCurrentPosition != 0) {
                    mAlbumsGrid.setSelection(mCurrentPosition);
                    mCurrentPosition = 0;
                }
                mEmpty_icon.setVisibility(View.GONE);
                mEmpty_hint_empty.setVisibility(View.GONE);
                mEmpty_hint_tips.setVisibility(View.GONE);
                mEmpty_align_parent_right.setVisibility(View.GONE);
            }
            // The download starts only after the local rows are shown; a plain reread clears
            // readDB so the next resume only redraws.
            if (downloadGroupList) {
                getAlbums();
            } else {
                readDB = false;
            }
        }
    }

    /**
     * Per-album data for one cell, built from a database row; it extends LoadIconFileInfo, so the
     * inherited file fields are filled too.
     */
    static class AlbumInfo extends LoadIconFileInfo {

        public String albumsName;
        public long albumsId;
        public String shareKey;
        public int albumsPicCount;
        public int albumsIsShare;
        public String userid;
        public String tv_note;//备注

        /**
         * Copies fields from an AlbumsPic row; the album name also becomes fileName, lastTime
         * becomes modifiedDate and picSize becomes fileSize.
         */
        public static AlbumInfo getAlbumInfo(NornevikContent.AlbumsPic album) {
            AlbumInfo info = new AlbumInfo();
            info.dbId = album.mId;
            info.filePath = album.path;
            info.albumsId = album.albumsId;
            info.albumsName = album.albumsName;
            info.albumsPicCount = album.albumsPicCount;
            info.modifiedDate = album.lastTime;
            info.type = 11;
            info.gcid = album.gcid;
            info.djangoId = album.djangoId;
            info.fileSize = album.picSize;
            info.fileName = album.albumsName;
            info.hostId = album.hostId;
            info.albumsIsShare = album.isShare;
            info.shareKey = album.shareKey;
            info.userid = album.userid;
            info.tv_note = album.tv_note;
            return info;
        }
    }

    class AlbumsGridAdapter extends CursorAdapter {

        private LayoutInflater mLayoutInflater;

        public AlbumsGridAdapter(Context context) {
            // Starts with no cursor and auto-requery off; BindDataTask supplies cursors through
            // changeCursor.
            super(context, null, false);
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View convertView = mLayoutInflater.inflate(
                    R.layout.kb_albums_grid_item, null);
            ViewHolder holder = new ViewHolder();
            holder.mImage = (ImageView) UiUtilities.getView(
                    convertView, R.id.album_image);
            holder.mShareFlagImage = (ImageView) UiUtilities.getView(
                    convertView, R.id.album_image_isShare);
            holder.mTVShareFlag = (ImageView) UiUtilities.getView(
                    convertView, R.id.album_tv_isShare);
            holder.mAlbumName = (TextView) UiUtilities.getView(
                    convertView, R.id.album_name);
            holder.mAlbumCount = (TextView) UiUtilities.getView(
                    convertView, R.id.album_count);

            // Each cell is as wide as the display and half as tall, for example 1080 by 540
            // pixels, regardless of the column width set in initView.
            int width = getActivity().getWindowManager()
                    .getDefaultDisplay().getWidth();
            convertView.setLayoutParams(new AbsListView.LayoutParams(width,
                    width / 2));
            convertView.setTag(holder);
            return convertView;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
           if (view != null) {
               ViewHolder holder = (ViewHolder) view.getTag();
               if (holder != null) {
                   AlbumInfo info = null;
                   if (albumsMap != null) {
                       // Uses the cached AlbumInfo for this cursor position if present, otherwise
                       // builds one from the current row; if albumsMap is null no info is built
                       // and the cell keeps its previous content.
                       if (albumsMap.containsKey(cursor.getPosition())) {
                           info = albumsMap.get(cursor
                                   .getPosition());
                       } else {
                           NornevikContent.AlbumsPic ap = new NornevikContent.AlbumsPic()
                                   .restore(cursor);
                           // A row that cannot be restored leaves the cell unchanged.
                           if (ap == null) { return; }

                           info = AlbumInfo.getAlbumInfo(ap);
                       }
                   }
                   if (info != null) {
                       holder.mAlbumName.setText(info.albumsName);
                       // Counts above 99999 are shown as 99999, followed by the localized suffix.
                       holder.mAlbumCount.setText((info.albumsPicCount > 99999 ? 99999
                               : info.albumsPicCount) + getString(R.string.album_grid_count_text));
                       // Stored for onItemClick to read back.
                       holder.mImage.setTag(info);
                       holder.mShareFlagImage
                               .setVisibility(info.albumsIsShare == 0 ? View.GONE : View.VISIBLE);
                       // This flag shows only when userid is present and not "0".
                       holder.mTVShareFlag
                               .setVisibility((info.userid != null) && !"0".equals(info.userid) ? View.VISIBLE : View.GONE);
                       // Empty albums show a placeholder decoded at half the screen width and
                       // shared by all such cells under one cache key.
                       if (info.albumsPicCount == 0) {
                           final String emptyImageKey = "albumGridEmptyImage";
                           Bitmap bitmap = LruBitmapCache
                                   .getInstance().get(
                                           emptyImageKey, 0, 0);
                           if (bitmap == null) {
                               bitmap = Common.decodeResources(
                                       getResources(),
                                       R.drawable.kb_album_grid_item_empty,
                                       Nornevik.getInstance()
                                               .getScreentWidth() / 2);
                               if (bitmap == null) {
                                   // free the cache and retry once
                                   LruBitmapCache
                                           .getInstance().clean();
                                   bitmap = Common.decodeResources(
                                           getResources(),
                                           R.drawable.kb_album_grid_item_empty,
                                           Nornevik.getInstance()
                                                   .getScreentWidth() / 2);
                               }
                           }
                           if (bitmap != null) {
                               // Putting the bitmap back on each bind keeps it under the fixed
                               // key, including after a cache clean.
                               LruBitmapCache.getInstance().put(
                                       emptyImageKey, bitmap);
                               holder.mImage
                                       .setImageBitmap(bitmap);
                           }
                       }else{
                           // Albums with pictures load their cover asynchronously through Picasso,
                           // keyed by gcid and djangoId.
                           Picasso.with(getActivity().getApplicationContext())
                                   .load(9, info.gcid, info.djangoId)
                                   .into(holder.mImage);
                       }
                   }
               }
           }
        }
    }

    /**
     * Only updates the flags; the grid changes at the next onResume. ACTION_REFRESH asks for a
     * reread plus download, ACTION_READDB for a reread only.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_REFRESH)) {
                refresh = true;
                readDB = true;
            }
            if (action.equals(ACTION_READDB)) {
                refresh = false;
                readDB = true;
            }
        }
    };

    /**
     * Holds a cell's child views; newView stores it as the cell's tag so bindView and onItemClick
     * avoid repeated view lookups.
     */
    class ViewHolder {
        ImageView mImage;
        ImageView mShareFlagImage;
        ImageView mTVShareFlag;
        TextView mAlbumName;
        TextView mAlbumCount;
    }

}
