/*
 * Shows the albums shared with one bound TV device and opens an album's photos when its row is
 * tapped. On create, BindDataTask loads the device's albums from a local cursor query in the
 * background, shows them, then asks the controller for the album list. When the controller reports
 * completion with an update while isGetAlbumsCallBack is still set, a second task reloads the
 * local rows and closes the progress dialog. The listener is registered only between onResume and
 * onPause.
 */
package com.nornevik.wp.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.provider.NornevikContent.AlbumsPic;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.fragment.dialog.AddtoAlbumDialogFragment.AlbumInfo;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 相册详情（列表）
 *
 */
public class CheckSharedAlbumActivity extends ActivityFragmentLoginBase implements AdapterView.OnItemClickListener {
    public static final String SHARE_TV_USERID = "userid";
    private ShareAlbumsToDevcAdapter mAdapter;
    private ListView mListView;
    private String mUid, mSid, mUserId, mTVNote;
    /**
     * True while this screen waits for its album request; the listener ignores completions and
     * errors once it is cleared.
     */
    private boolean isGetAlbumsCallBack = false;
    private MyNornevikListener mListener;
    /**
     * Backing list for the adapter and for onItemClick; it is cleared and refilled in place and
     * never reassigned, so the adapter always reads the same object.
     */
    private ArrayList<AlbumInfo> mAlbums = new ArrayList<AlbumInfo>();

    /**
     * The extras use the keys userId and mTVNote, which onCreate reads back.
     */
    public static void actionCheckSharedAlbum(Context context, String userId, String mTVNote) {
        Intent sIntent = new Intent(context, CheckSharedAlbumActivity.class);
        sIntent.putExtra("userId", userId);
        sIntent.putExtra("mTVNote", mTVNote);
        context.startActivity(sIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kb_view_shared_album);
        mUserId = getIntent().getStringExtra("userId");
        mTVNote = getIntent().getStringExtra("mTVNote");
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        View view = LayoutInflater.from(this).inflate(R.layout.kb_setting_actionbar, null);
        UiUtilities.setText(view, R.id.tv_title, getString(R.string.kb_binded_tv_albums_title, mTVNote));
        mActionBar.setCustomView(view);
        UiUtilities.setText(this, R.id.tv_devc_see_album, getString(R.string.kb_devc_see_album, mTVNote));
        // The session ids are read once here and reused for the controller's album request.
        mUid = mUserInfoPre.getUserInfo().getUid();
        mSid = mUserInfoPre.getUserInfo().getSid();
        mListener = new MyNornevikListener();
        mAdapter = new ShareAlbumsToDevcAdapter(this);
        mListView = (ListView) UiUtilities.getView(this, R.id.lv_tvlist);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        bindAlbumsData();
    }

    /**
     * The waiting flag is set before the task starts, so a controller callback that arrives during
     * the load still counts as the answer to this request.
     */
    private void bindAlbumsData() {
        isGetAlbumsCallBack = true;
        showProgressDialog(R.string.msg_get_albums);
        BindDataTask bindDataTask = new BindDataTask(true);
        bindDataTask.execute();
    }

    /**
     * Restores each cursor row into an AlbumsPic and maps it to an AlbumInfo, keeping cursor
     * order. A null cursor gives null, which onPostExecute ignores; an empty cursor gives an empty
     * list, which clears the screen. The cursor is closed here, so callers must not use it
     * afterwards.
     */
    private ArrayList<AlbumInfo> converCursorToList(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        ArrayList<AlbumInfo> slist = new ArrayList<AlbumInfo>();
        if (this == null) {
            cursor.close();
            return null;
        }

        // moveToFirst is false on an empty cursor, so the do-while body never runs for zero rows.
        if (cursor.moveToFirst()) {
            AlbumsPic album;
            AlbumInfo info;
            do {
                album = new NornevikContent.AlbumsPic().restore(cursor);
                info = AlbumInfo.getAlbumInfo(album);
                slist.add(info);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return slist;
    }

    @Override
    protected void onResume() {
        // The listener is added before super.onResume and removed in onPause, so album callbacks
        // reach this screen only while it is resumed.
        NornevikController.getInstance().addListener(mListener);
        super.onResume();
    }

    @Override
    protected void onPause() {
        NornevikController.getInstance().removeListener(mListener);
        super.onPause();
    }

    @Override
    protected boolean checkWrappingSliding() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mAlbums directly, matching the adapter, whose item ids are
        // positions.
        PhotosOfAlbum.actionPhotosOfAlbum(this, mAlbums.get(position).albumsName, mAlbums.get(position).albumsId,
                mAlbums.get(position).albumsPicCount, mUserId, mTVNote, false);
    }

    class MyNornevikListener extends NornevikListener {
        @Override
        public void getAlbumListCallBack(MessagingException result, int progress, boolean update, boolean notice) {
            super.getAlbumListCallBack(result, progress, update, notice);
            if (result == null) {
                // Only the 100 report matters. With an update and a pending wait, the local rows
                // are reloaded without a second request; without an update the flag is simply
                // cleared. Reports below 100 change nothing.
                if (progress == 100) {
                    if (update && isGetAlbumsCallBack) {
                        BindDataTask bindDataTask = new BindDataTask(false);
                        bindDataTask.execute();
                        isGetAlbumsCallBack = false;
                    }
                    isGetAlbumsCallBack = false;
                }
            } else {
                // The error path moves to the UI thread before it touches the dialog and the flag.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // 如果仍在等待相册列表，那么取消进度条
                        if (isGetAlbumsCallBack) {
                            dismissProgressDialog();
                        }
                        isGetAlbumsCallBack = false;
                    }
                });
            }
        }
    }

    private class ShareAlbumsToDevcAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        private Context mContext;

        public ShareAlbumsToDevcAdapter(Context context) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mAlbums.size();
        }

        @Override
        public Object getItem(int position) {
            return mAlbums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.kb_check_share_albums, null);
                holder = new ViewHolder();
                holder.iv_album = (ImageView) UiUtilities.getView(convertView, R.id.iv_album);
                holder.tv_album_name = (TextView) UiUtilities.getView(convertView, R.id.tv_album_name);
                holder.tv_album_photo_count = (TextView) UiUtilities.getView(convertView, R.id.tv_album_photo_count);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (mAlbums != null) {
                AlbumInfo info = mAlbums.get(position);
                holder.tv_album_name.setText(info.albumsName);
                // Albums with no photos get a fixed placeholder image and no Picasso load.
                if (info.albumsPicCount == 0) {
                    holder.iv_album.setImageResource(R.drawable.kb_share_albums_to_tv_empty);
                } else {
                    Picasso.with(getApplicationContext())
                            .load(9,
                                    info.gcid, info.djangoId)
                            .into(holder.iv_album);
                }
                // Counts above 999 are capped in the label: 1500 shows "999+", 42 shows "42".
                holder.tv_album_photo_count.setText(info.albumsPicCount > 999 ? "999+" : "" + info.albumsPicCount);

            }
            return convertView;
        }

        public class ViewHolder {
            ImageView iv_album;
            TextView tv_album_name;
            TextView tv_album_photo_count;
        }
    }

    /**
     * Loads the albums for mUserId and ignores the execute parameters. The download flag picks the
     * follow-up: true starts the controller request and keeps the progress dialog up, false ends
     * the wait and dismisses it.
     */
    class BindDataTask extends AsyncTask<Boolean, String, ArrayList<AlbumInfo>> {

        private boolean download;

        public BindDataTask(boolean download) {
            this.download = download;
        }

        /**
         * Runs off the main thread, so the cursor query and the row conversion do not block the
         * UI.
         */
        @Override
        protected ArrayList<AlbumInfo> doInBackground(Boolean... params) {

            Cursor sCursor = AlbumsPic.loadAlbums(mUserId);
            return converCursorToList(sCursor);
        }

        @Override
        protected void onPostExecute(ArrayList<AlbumInfo> sOnlineAlbums) {
            // A null result skips everything, leaving the list, the waiting flag and the dialog as
            // they were.
            if (sOnlineAlbums != null) {
                mAlbums.clear();
                mAlbums.addAll(sOnlineAlbums);
                mAdapter.notifyDataSetChanged();
                if (download) {
                    NornevikController.getInstance().getAlbumList(mUid, mSid);
                } else {
                    isGetAlbumsCallBack = false;
                    dismissProgressDialog();
                }
            }
        }

    }
}
