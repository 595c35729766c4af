/*
 * Shows the user's albums from the local store and lets them pick albums to share with a device,
 * or create a new album and share it straight away. onResume registers a controller listener, then
 * loads local rows on a worker thread and asks the controller for the server album list. When that
 * list reports an update, the local rows are read again without another download. The row list,
 * the adapter's position-keyed selection map and the two selection lists are shared state rebuilt
 * on each load and each click. Share and create requests go through the controller, and their
 * results come back through the listener.
 */
package com.nornevik.wp.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.android.library.legacy.provider.NornevikContent.AlbumsPic;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.fragment.AlbumsGrid;
import com.nornevik.wp.activity.fragment.dialog.AddtoAlbumDialogFragment.AlbumInfo;
import com.nornevik.wp.activity.fragment.dialog.RenameDialogFragment;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lets the user share existing albums with a TV device, or create a new album
 * and share it.
 */

public class ShareAlbumsToDevcActivity extends ActivityFragmentLoginBase implements View.OnClickListener, AdapterView.OnItemClickListener, RenameDialogFragment.Callback {

    /**
     * True while a load started by bindAlbumsData is still waiting for the server album list. It
     * decides whether an update triggers a re-read and whether an error closes the progress
     * dialog.
     */
    private boolean isGetAlbumsCallBack = false;

    private static final int NEW_ALBUM_FAIL = 2;
    private static final int SHARE_ALBUM_TO_DEVC_FAIL = 3;
    private ShareAlbumsToDevcAdapter mAdapter;
    private ListView mListView;
    private NornevikHandler mHandler;
    private ArrayList<AlbumInfo> mAlbums = new ArrayList<AlbumInfo>();
    /**
     * String ids of the selected albums, in list order and parallel to selectedAlbums. Both are
     * rebuilt from the selection map on every click, cleared on every reload, and this list is
     * what gets sent to the controller.
     */
    private ArrayList<String> albumIdList;
    private ArrayList<AlbumInfo> selectedAlbums = new ArrayList<AlbumInfo>();
    private String mUserId, mNewAlbumName;
    private String mTVNote;
    private String mUid, mSid;
    private MyNornevikListener mListener;
    /**
     * Set when a new album has just been created, so the next share result opens that album
     * instead of handling the user's selection.
     */
    private boolean isAddAlbum;
    private long mAlbumId;
    /**
     * Set to NEW_ALBUM_FAIL when creating an album fails.
     */
    private int step;
    private TextView actionbar_ok;
    public static final String SHARE_TV_USERID = "userid";

    /**
     * The extra keys "userId" and "mTVNote" must match the ones onCreate reads. userid becomes the
     * target of every share request, and title fills the screen title and the toasts.
     */
    public static void actionShareAlbumsToDevc(Context context, String userid, String title) {
        Intent sIntent = new Intent(context,
                ShareAlbumsToDevcActivity.class);
        sIntent.putExtra("userId", userid);
        sIntent.putExtra("mTVNote", title);
        context.startActivity(sIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kb_share_to_tv);
        mUserId = getIntent().getStringExtra("userId");
        mTVNote = getIntent().getStringExtra("mTVNote");

        generateActionBar();

        // The uid and sid are read once here and reused for every share and create request made
        // from this screen.
        mUid = mUserInfoPre.getUserInfo().getUid();
        mSid = mUserInfoPre.getUserInfo().getSid();
        mListener = new MyNornevikListener();
        mHandler = new NornevikHandler();
        mAdapter = new ShareAlbumsToDevcAdapter(this);

        mListView = (ListView) UiUtilities.getView(this, R.id.lv_tvlist);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // onCreate runs before onResume, so this list exists before the first load clears it.
        albumIdList = new ArrayList<String>();
    }

    private void generateActionBar() {
        // show home and custom view
        getSupportActionBar().setDisplayOptions(18);
        getSupportActionBar().setCustomView(R.layout.kb_custom_actionbar_share_tv);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionbar_ok = (TextView) UiUtilities.getView(this, R.id.tv_ok);
        UiUtilities.getView(this, R.id.rela_ok).setOnClickListener(this);
        UiUtilities.setVisibilitySafe(this, R.id.iv_help, View.GONE);
        UiUtilities.setText(this, R.id.tv_title, getString(R.string.share_album_to_devc, mTVNote));
        UiUtilities.getView(this, R.id.add_new_tv_view).setOnClickListener(this);
        UiUtilities.setText(this, R.id.tv_list_title, getString(R.string.or_share_albums));
        UiUtilities.setText(this, R.id.tv_select_photos, getString(R.string.create_new_album));
    }

    private void bindAlbumsData() {
        // The flag is raised before the task starts, so a server callback that arrives during the
        // local read is still matched to this load.
        isGetAlbumsCallBack = true;
        showProgressDialog(R.string.msg_get_albums);
        BindDataTask bindDataTask = new BindDataTask(true);
        bindDataTask.execute();
    }

    /**
     * With download true, it shows the local rows and then asks the server for the album list.
     * With download false, it only refreshes the rows and closes the progress dialog.
     */
    class BindDataTask extends AsyncTask<Boolean, String, ArrayList<AlbumInfo>> {

        private boolean download;

        public BindDataTask(boolean download) {
            this.download = download;
        }

        @Override
        protected ArrayList<AlbumInfo> doInBackground(Boolean... params) {
            // Local album rows are read on the worker thread; the cursor is closed by
            // converCursorToList.
            Cursor sCursor = AlbumsPic.loadAlbums("0");
            return converCursorToList(sCursor);
        }

        @Override
        protected void onPostExecute(ArrayList<AlbumInfo> result) {
            // A null result, from a null cursor, leaves the rows, the selections and the dialog as
            // they were.
            if (result != null) {
                mAlbums.clear();
                mAlbums.addAll(result);
                // One false entry per position, for example {0:false, 1:false, 2:false} for three
                // albums. getView and onItemClick unbox get(position), so every position needs a
                // key.
                HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
                for (int i = 0; i < mAlbums.size(); i++) {
                    isSelected.put(i, false);
                }
                // Positions may now point to different albums, so the old selection is dropped
                // along with the map.
                albumIdList.clear();
                selectedAlbums.clear();
                mAdapter.setIsSelected(isSelected);
                mAdapter.notifyDataSetChanged();
                if (download) {
                    UserInfoPreference sUserInfoPref = NornevikAppRuntime.getInstance()
                            .getUserInfoPreference();
                    NornevikController.getInstance().getAlbumList(
                            sUserInfoPref.getUserInfo().getUid(), sUserInfoPref.getUserInfo().getSid());
                } else {
                    isGetAlbumsCallBack = false;
                    dismissProgressDialog();
                }
            }
        }

    }

    /**
     * Turns each cursor row into an AlbumInfo through AlbumsPic.restore, in cursor order. An empty
     * cursor gives an empty list, a null cursor gives null, and the cursor is closed on every path
     * that has one.
     */
    private ArrayList<AlbumInfo> converCursorToList(Cursor cursor) {

        if (cursor == null) {
            return null;
        } else {
            ArrayList<AlbumInfo> slist = new ArrayList<AlbumInfo>();
            Context sContext = ShareAlbumsToDevcActivity.this;
            if (sContext == null) {
                cursor.close();
                return null;
            }

            if (cursor.moveToFirst()) {
                do {
                    AlbumsPic album = new AlbumsPic().restore(cursor);
                    AlbumInfo info = AlbumInfo.getAlbumInfo(album);
                    slist.add(info);
                } while (cursor.moveToNext());
            }
            cursor.close();

            return slist;
        }
    }

    @Override
    protected void onResume() {
        // The listener is added before the load starts so the album-list callback that the load
        // triggers is received. The list is reloaded every time the screen returns.
        NornevikController.getInstance().addListener(mListener);
        bindAlbumsData();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Callbacks that arrive while paused are not seen here; the next onResume starts a fresh
        // load.
        NornevikController.getInstance().removeListener(mListener);
        super.onPause();
    }

    @Override
    protected boolean checkWrappingSliding() {
        return false;
    }

    class MyNornevikListener extends NornevikListener {
        @Override
        public void getAlbumListCallBack(MessagingException result,
                                         int progress, boolean update, boolean notice) {
            super.getAlbumListCallBack(result, progress, update, notice);
            // Only the final report (no error, progress 100) acts. update means the server list
            // changed, so local rows are read again with download false, and that task closes the
            // progress dialog when it finishes.
            if (result == null) {
                if (progress == 100) {
                    if (update && isGetAlbumsCallBack) {
                        BindDataTask bindDataTask = new BindDataTask(false);
                        bindDataTask.execute();
                        isGetAlbumsCallBack = false;
                    }
                    isGetAlbumsCallBack = false;
                }
            } else {
                // On error, the dialog is closed only if this screen's load was still pending.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isGetAlbumsCallBack) {
                            dismissProgressDialog();
                        }
                        isGetAlbumsCallBack = false;
                    }
                });
            }
        }

        @Override
        public void shareAlbumListToDevcCallBack(MessagingException result, int progress) {
            if (result == null) {
                // A progress of 0 is ignored; any other value with no error means the share
                // finished.
                if (progress != 0) {
                    dismissProgressDialog();
                    // A new album is checked first so it opens even if rows were also selected.
                    // Otherwise one selected album opens directly, and several show a count, for
                    // example 3 ids gives 3 in the message, before switching to the main tab.
                    if (isAddAlbum) {
                        PhotosOfAlbum.actionPhotosOfAlbum(ShareAlbumsToDevcActivity.this, mNewAlbumName, mAlbumId, 0, mUserId, mTVNote, true);
                        isAddAlbum = false;
                    } else if (selectedAlbums.size() == 1) {
                        showToast(getString(R.string.kb_this_album_already_share_tv, mTVNote));
                        PhotosOfAlbum.actionPhotosOfAlbum(ShareAlbumsToDevcActivity.this, selectedAlbums.get(0).albumsName,
                                selectedAlbums.get(0).albumsId, selectedAlbums.get(0).albumsPicCount, mUserId, mTVNote, false);
                    } else {
                        final String strFormat = getString(R.string.kb_these_albums_already_share_tv);
                        showToast(String.format(strFormat, albumIdList.size(), mTVNote));
                        MainActivity.actionMainActivityByTab(ShareAlbumsToDevcActivity.this, "nornevikTAB_PICTUREMAIN", "1");
                    }
                }
            } else {
                // Any error closes the dialog and shows one failure toast, whether the share was
                // for a new album or for the selection.
                dismissProgressDialog();
                showToast(getString(R.string.kb_share_new_album_to_devc_fail));
            }
        }

        @Override
        public void addAlbumAndAddPhotoCallBack(MessagingException result,
                                                int progress, long albumsid) {
            if (result == null) {
                // The id is kept for the share result to open. Album grids are told to refresh,
                // and then only this album is shared.
                if (progress != 0) {
                    isAddAlbum = true;
                    mAlbumId = albumsid;
                    sendBroadcast(new Intent(AlbumsGrid.ACTION_REFRESH));
                    shareAlbumListToDevc();
                }

            } else {
                dismissProgressDialog();
                step = NEW_ALBUM_FAIL;
                // Album grids are refreshed on failure too.
                sendBroadcast(new Intent(AlbumsGrid.ACTION_REFRESH));
                // Exception type 11703 shows the album-exists message; every other failure shows
                // the generic one.
                if (result.getExceptionType() == 11703) {
                    showToast(getString(R.string.kb_this_album_is_exist));
                } else {
                    showToast(R.string.photos_to_album_fail);
                }
            }
        }
    }

    /**
     * Created in onCreate with no looper given, so messages are handled on the main thread's
     * looper.
     */
    class NornevikHandler extends Handler {
        public static final int HANDLER_DATACHANGE = 1000;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_DATACHANGE:
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }

        /**
         * Removing a pending message first collapses a burst of requests into a single
         * notifyDataSetChanged.
         */
        public void sendDataChange() {
            removeMessages(HANDLER_DATACHANGE);
            sendEmptyMessage(HANDLER_DATACHANGE);
        }
    }

    /**
     * Rows come from the activity's mAlbums. The selection map is keyed by row position and is
     * replaced whole through setIsSelected after each load.
     */
    private class ShareAlbumsToDevcAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mLayoutInflater;
        private int clickPosition = -1;
        private HashMap<Integer, Boolean> isSelected;

        public ShareAlbumsToDevcAdapter(Context context) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(mContext);
            isSelected = new HashMap<Integer, Boolean>();
            // At construction mAlbums is still empty, so this leaves the map empty until the first
            // load fills it.
            initDate();
        }

        private void initDate() {
            for (int i = 0; i < mAlbums.size(); i++) {
                getIsSelected().put(i, false);
            }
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
            // Recycled rows reuse the holder stored in the view's tag instead of looking up views
            // again.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.kb_share_albums_to_devc_list_item, null);
                holder = new ViewHolder();
                holder.tv_name = (TextView) UiUtilities.getView(convertView, R.id.tv_album_name);
                holder.im_checkbox = (ImageView) UiUtilities.getView(convertView, R.id.iv_tv_selected);
                holder.iv_album = (ImageView) UiUtilities.getView(convertView, R.id.iv_album);
                holder.ll_devc_info = (LinearLayout) UiUtilities.getView(convertView, R.id.ll_devc_info);
                holder.tv_tv_name = (TextView) UiUtilities.getView(convertView, R.id.tv_tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (mAlbums != null) {
                holder.tv_name.setText(mAlbums.get(position).albumsName);
                if (getIsSelected().get(position)) {
                    holder.im_checkbox.setImageResource(R.drawable.kb_share_albums_to_tv_check_select);
                } else {
                    holder.im_checkbox.setImageResource(R.drawable.kb_share_albums_to_tv_check_normal);
                }
                AlbumInfo info = mAlbums.get(position);
                // An album with no pictures gets the empty placeholder; otherwise its thumbnail is
                // loaded with the album's gcid and djangoId.
                if (info.albumsPicCount == 0) {
                    holder.iv_album.setImageResource(R.drawable.kb_share_albums_to_tv_empty);
                } else {
                    Picasso.with(getApplicationContext()).load(9, info.gcid, info.djangoId).into(holder.iv_album);
                }
                // Both branches set every visibility and colour because rows are recycled: a row
                // last used for a device album would otherwise keep a hidden checkbox or gray
                // text.
                if ("0".equals(info.userid)) {
                    holder.ll_devc_info.setVisibility(View.GONE);
                    holder.im_checkbox.setVisibility(View.VISIBLE);
                    holder.tv_name.setTextColor(getResources().getColor(R.color.kb_text_title));
                    holder.tv_tv_name.setTextColor(getResources().getColor(R.color.kb_text_summary));
                } else {
                    holder.ll_devc_info.setVisibility(View.VISIBLE);
                    holder.tv_tv_name.setText(info.tv_note);
                    holder.im_checkbox.setVisibility(View.GONE);
                    holder.tv_name.setTextColor(getResources().getColor(R.color.gray_white));
                    holder.tv_tv_name.setTextColor(getResources().getColor(R.color.gray_white));
                }
            }
            return convertView;
        }

        public class ViewHolder {
            TextView tv_name;
            ImageView im_checkbox;
            ImageView iv_album;
            LinearLayout ll_devc_info;
            TextView tv_tv_name;
        }

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
            this.isSelected = isSelected;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The holder comes from the tag that getView set on the clicked row.
        ShareAlbumsToDevcAdapter.ViewHolder holder = (ShareAlbumsToDevcAdapter.ViewHolder) view.getTag();
        // 判断是否为TV相册，是，不能被选中；否，可以选中
        if ("0".equals(mAlbums.get(position).userid)) {
            // Toggles this position only; rows whose userid is not "0" ignore clicks entirely.
            if (mAdapter.getIsSelected().get(position)) {
                mAdapter.getIsSelected().put(position, false);
                holder.im_checkbox.setImageResource(R.drawable.kb_share_albums_to_tv_check_normal);
            } else {
                mAdapter.getIsSelected().put(position, true);
                holder.im_checkbox.setImageResource(R.drawable.kb_share_albums_to_tv_check_select);
            }
            mAdapter.notifyDataSetChanged();

            // Rebuilt in position order from the whole map; for example {0:true, 1:false, 2:true}
            // yields the ids of albums 0 and 2.
            albumIdList.clear();
            selectedAlbums.clear();

            for (int i = 0; i < mAlbums.size(); i++) {
                if (mAdapter.getIsSelected().get(i)) {
                    albumIdList.add(String.valueOf(mAlbums.get(i).albumsId));
                    selectedAlbums.add(mAlbums.get(i));
                }
            }

            // The OK label turns white while at least one album is selected and goes back to the
            // normal colour when none is.
            if (albumIdList.size() != 0) {
                actionbar_ok.setTextColor(getResources().getColor(R.color.white));
            } else {
                actionbar_ok.setTextColor(getResources().getColor(R.color.kb_color_pic_normal));
            }
        }
    }

    /**
     * The dialog reports its buttons back through onRenameDialogClick.
     */
    private void showRenameDialog() {
        RenameDialogFragment sFragment = RenameDialogFragment
                .newInstance(getResources().getString(R.string.new_album_title), getResources().getString(
                        R.string.new_album_hint), null, "", false, "new album");

        sFragment.show(getSupportFragmentManager(), "renameDialog");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rela_ok:
                shareAlbum2Devc();
                break;
            case R.id.iv_help:
                showToast("you click  help");
                break;
            case R.id.add_new_tv_view:
                showRenameDialog();
                break;
            default:
                break;
        }

    }

    private void shareAlbum2Devc() {
        // With nothing selected, only a prompt is shown. Otherwise the whole selection goes out in
        // one request, and its result arrives in shareAlbumListToDevcCallBack.
        if (albumIdList.size() == 0) {
            showToast(R.string.please_choose_an_album);
        } else {
            showProgressDialog(R.string.message_progress_share_photo_to_tv);
            NornevikController.getInstance().shareAlbumListToDevc(mUid, mSid, albumIdList, mUserId);
        }
    }

    private void shareAlbumListToDevc() {
        // This local list hides the field, so the user's selection is left untouched and only the
        // new album's id is sent.
        ArrayList<String> albumIdList = new ArrayList<String>();
        albumIdList.add(String.valueOf(mAlbumId));
        NornevikController.getInstance().shareAlbumListToDevc(mUid, mSid, albumIdList, mUserId);
    }

    @Override
    public void onRenameDialogClick(DialogInterface dialog, int which, String content) {
        // Only the positive button acts. The name is kept so the new album can be opened by name
        // after sharing, and the empty list creates an album with no photos. Success arrives in
        // addAlbumAndAddPhotoCallBack, which then shares the album.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            mNewAlbumName = content;
            NornevikController.getInstance().addAlbumAndAddPhoto(mUid, mSid, content, new ArrayList<>());
        }
    }

}
