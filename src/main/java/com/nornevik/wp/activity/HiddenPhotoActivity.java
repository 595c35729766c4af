/*
 * Shows the user's hidden photos in a three-column grid, loading them from the server in pages of
 * 500 through TimelineController and receiving each page as a bus event. A long press or the edit
 * button starts a selection mode driven by an ActionMode; selected grid positions are kept in
 * mSelectionItems, which restore, delete, share and add-to-album all read to build their photo id
 * lists. Replies arrive three ways: @Subscribe handlers and MyNornevikListener callbacks, both
 * joined in onResume and dropped in onPause, and the thumbnail downloader listener used to share a
 * single photo. For sharing, shareType and resolveInfo are set when a target is chosen and read
 * again when the server reply arrives; the reply is routed through MyHandler, which shows the next
 * dialog.
 */
package com.nornevik.wp.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.downloadtask.NornevikDownload;
import com.nornevik.android.library.legacy.downloadthumbnail.DownloadThumbnailMultithreading;
import com.nornevik.android.library.legacy.downloadthumbnail.ThumbnailDownloadListener;
import com.nornevik.android.library.legacy.entity.albums.CoverInfo;
import com.nornevik.android.library.legacy.entity.albums.SharePhotosList;
import com.nornevik.android.library.legacy.event.DeleteMomentPhotosEvent;
import com.nornevik.android.library.legacy.event.GetHiddenPhotoEvent;
import com.nornevik.android.library.legacy.event.SetPhotoHiddenEvent;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.util.Base64;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.timeline.TimelineController;
import com.nornevik.statistics.lib.Statistics;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.adapter.HiddenPhotoDataSource;
import com.nornevik.wp.activity.fragment.AlbumsGrid;
import com.nornevik.wp.activity.fragment.PictureStreamFragment;
import com.nornevik.wp.activity.fragment.dialog.AddtoAlbumDialogFragment;
import com.nornevik.wp.activity.fragment.dialog.ConfirmDialog;
import com.nornevik.wp.activity.fragment.dialog.RenameDialogFragment;
import com.nornevik.wp.activity.fragment.dialog.ShareDialogFragment;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.localfile.LoadIconFileInfo;
import com.nornevik.wp.share.PlatformShare;
import com.nornevik.wp.util.Common;
import com.nornevik.wp.util.OpenFileUtil;
import com.nornevik.wp.view.KbGridView;
import com.nornevik.wp.view.menu.MenuPopupHelper;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HiddenPhotoActivity extends ActivityFragmentLoginBase implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        View.OnClickListener, MenuPopupHelper.CallBack, RenameDialogFragment.Callback, AddtoAlbumDialogFragment.Callback, ShareDialogFragment.Callback,
        ThumbnailDownloadListener, OpenFileUtil.Callback, AbsListView.OnScrollListener {

    /**
     * Opens this screen from any Context. FLAG_ACTIVITY_NEW_TASK allows a non-activity caller.
     * FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing instance in the task, so the
     * screen does not stack on top of itself.
     */
    public static void actionHiddenPhoto(Context act) {
        final Intent sIntent = new Intent(act, HiddenPhotoActivity.class);
        sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        act.startActivity(sIntent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kb_layout_hiddenphoto);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setCustomView(R.layout.kb_custom_actionbar_hiddenphoto);
        // The edit button stays hidden until refreshEditImageView sees at least one loaded photo.
        UiUtilities.setVisibilitySafe(this, R.id.kb_hidden_photo_edit, View.GONE);
        UiUtilities.getView(this, R.id.kb_hidden_photo_edit).setOnClickListener(this);

        // Progress overlay shown while a page request is in flight; onGetHiddenPhotoPage hides it
        // again.
        mProgress = UiUtilities.getView(this, R.id.kb_rl_hidden_photo_progress);

        mGridView = (KbGridView) UiUtilities.getView(this, android.R.id.custom);
        // A fully transparent selector, so a pressed cell is not tinted; selection is shown by
        // each cell's checkbox instead.
        mGridView.setSelector(new ColorDrawable(0x00000000));
        mGridView.setOnItemClickListener(this);
        mGridView.setOnItemLongClickListener(this);
        mGridView.setHasScrollBar(true);
        mGridView.setNumColumns(3);

        // Each column gets a third of the display width; for example, 1080 px gives 360 px
        // columns. getView uses the same figure for cell height, so cells are square.
        final int sWidth = getWindowManager().getDefaultDisplay().getWidth();
        mGridView.setColumnWidth(sWidth / 3);

        // getHiddenPhotoPage reads the page counter from this shared data source, so the first
        // request starts at whatever page the source currently holds.
        mDataSource = HiddenPhotoDataSource.getInstance();
        // The reply reaches onGetHiddenPhotoPage through the event bus, which this activity joins
        // in onResume.
        getHiddenPhotoPage();

        mHiddenPhotoAdapter = new HiddenPhotoAdapter();
        mGridView.setAdapter(mHiddenPhotoAdapter);
        mGridView.setOnScrollListener(this);

        // Both listener objects are created here. The controller listener is attached in onResume
        // and detached in onPause; the thumbnail listener below stays attached until onDestroy.
        mMyNornevikListener = new MyNornevikListener();
        mHandler = new MyHandler();
        DownloadThumbnailMultithreading.getInstance().addListener(this);
    }

    @Subscribe
    public void onGetHiddenPhotoPage(final GetHiddenPhotoEvent e) {
        // The loading flag and the overlay are reset on failure as well, so the next idle scroll
        // at the bottom can retry.
        mPageLoading = false;
        mProgress.setVisibility(View.GONE);
        if (e.getErrorCode() == 0) {
            // Each element of the page is itself an Object[] row whose slots are indexed by
            // HiddenPhotoInfo.PhotoProperty ordinals.
            final Object[] sHiddenPhoto = (Object[]) e.getPhotoList();
            mDataSource.addHiddenPhotos(sHiddenPhoto);
            mHiddenPhotoAdapter.notifyDataSetChanged();
            mDataSource.setTotalCount(e.getTotalCount());
            mHiddenPhotoAdapter.notifyDataSetChanged();
            // The page is advanced only after a successful reply, so a failed request is retried
            // at the same offset.
            mDataSource.setPage((mDataSource.getPage() + 1));

            // The position-to-info map is rebuilt from index 0 over every loaded photo, not just
            // the new page. After two full pages it holds keys 0 to 999. Select-all copies this
            // map into mSelectionItems.
            final HashMap<Integer, HiddenPhotoInfo> sAllFileMap = new HashMap<Integer, HiddenPhotoInfo>();
            for (int i = 0; i < mDataSource.getCount(); i++) {
                sAllFileMap.put(i, HiddenPhotoInfo.converToHiddenPhotoInfo(mDataSource.getPhoto(i)));
            }

            mDataSource.clearAllFileMap();
            mDataSource.setAllFileMap(sAllFileMap);
            refreshEditImageView();
        } else {
            showToast(R.string.message_operate_fail);
        }
    }

    /**
     * Reply to photoRevokeHidden. The selected ids are still read here, so the selection must not
     * be cleared before this reply arrives. Finishing the action mode afterwards clears it,
     * because mClosedByUser is still true: onDestroyActionMode calls onDeselectAll, which calls
     * setEdit(false).
     */
    @Subscribe
    public void onSetPhotoHidden(final SetPhotoHiddenEvent e) {
        if (e.getErrorCode() == 0) {
            if (e.isSuccess()) {
                mDataSource.updateCachedMomentPhotos(getSelectPhotoIdList());
                mHiddenPhotoAdapter.notifyDataSetChanged();
                if (mActionMode != null) {
                    mActionMode.finish();
                }
                showToast(R.string.kb_hiddenphoto_revoke_toast);
                refreshEditImageView();
                // Tells the picture stream to reload its moment list after the restore.
                sendBroadcast(new Intent(PictureStreamFragment.ACTION_REFRESH_MOMENT_LIST));
            } else {
                showToast(R.string.message_operate_fail);
            }
        } else {
            showToast(R.string.message_operate_fail);
        }
    }

    /**
     * Reply to the delete action. It follows the same steps as onSetPhotoHidden, but sends no
     * broadcast. Both a non-zero error code and an unsuccessful result show the failure toast.
     */
    @Subscribe
    public void onDeleteMomentPhotos(final DeleteMomentPhotosEvent e) {
        if (e.getErrorCode() == 0) {
            if (e.isSuccess()) {
                mDataSource.updateCachedMomentPhotos(getSelectPhotoIdList());
                mHiddenPhotoAdapter.notifyDataSetChanged();
                if (mActionMode != null) {
                    mActionMode.finish();
                }
                showToast(R.string.message_operate_ok);
                refreshEditImageView();
            } else {
                showToast(R.string.message_operate_fail);
            }
        } else {
            showToast(R.string.message_operate_fail);
        }
    }

    // GridView

    public static class HiddenPhotoInfo extends LoadIconFileInfo {
        public String time;
        /**
         * Kept as the server's string. getSelectPhotoIds parses it to a long; the album and share
         * calls pass it unchanged.
         */
        public String photoId;

        /**
         * The inherited type is set to 9, the same value getView passes to Picasso.load.
         */
        public HiddenPhotoInfo() {
            type = 9;
        }

        /**
         * Builds an info object from one server row. Each field is read from the slot given by its
         * PhotoProperty ordinal. The path is Base64-decoded, and the size and EXIF values are
         * parsed from decimal strings. Only a ParseException from the time field is absorbed: the
         * fields assigned before it keep their values and modifiedDate stays at its default.
         */
        public static HiddenPhotoInfo converToHiddenPhotoInfo(final Object[] photo) {
            final HiddenPhotoInfo sHiddenPhotoInfo = new HiddenPhotoInfo();
            try {
                sHiddenPhotoInfo.photoId = (String) photo[PhotoProperty.PHOTO_ID.ordinal()];
                sHiddenPhotoInfo.filePath = new String(Base64.decode((String) photo[PhotoProperty.FULLPATH.ordinal()], Base64.DEFAULT));
                sHiddenPhotoInfo.gcid = (String) photo[PhotoProperty.GCID.ordinal()];
                sHiddenPhotoInfo.djangoId = (String) photo[PhotoProperty.DJANGO_ID.ordinal()];
                sHiddenPhotoInfo.fileSize = Long.parseLong((String) photo[PhotoProperty.FILE_SIZE.ordinal()]);
                sHiddenPhotoInfo.isExifType = Integer.parseInt((String) photo[PhotoProperty.EXIF.ordinal()]);

                // The time text, such as "yyyy-MM-dd HH:mm:ss", is read in the device's default
                // time zone and stored as milliseconds since the epoch.
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                final Date date = sdf.parse((String) photo[PhotoProperty.TIME.ordinal()]);
                sHiddenPhotoInfo.modifiedDate = date.getTime();
            } catch (final ParseException e) {
            }

            return sHiddenPhotoInfo;
        }

        /**
         * Ordinals are array slots: FULLPATH is 0 and PHOTO_ID is 9. Reordering or inserting
         * constants changes which slot each field is read from. MODIFY_TIME, HOSTID and FAST_HASH
         * are not read by the converter.
         */
        public enum PhotoProperty {
            FULLPATH, FILE_SIZE, MODIFY_TIME, GCID, HOSTID, TIME, EXIF, DJANGO_ID, FAST_HASH, PHOTO_ID
        }

    }

    /**
     * Reads straight from the shared data source on every call and keeps no copy of its own.
     * isEdit only controls whether each cell's checkbox is shown.
     */
    class HiddenPhotoAdapter extends BaseAdapter {

        private boolean isEdit;

        private LayoutInflater mLayoutInflater = LayoutInflater.from(HiddenPhotoActivity.this);

        public HiddenPhotoAdapter() {
        }

        public boolean isEdit() {
            return isEdit;
        }

        public void setEdit(boolean isEdit) {
            this.isEdit = isEdit;
        }

        @Override
        public int getCount() {
            return mDataSource.getCount();
        }

        @Override
        public Object getItem(final int position) {
            return mDataSource.getPhoto(position);
        }

        @Override
        public long getItemId(final int position) {
            // The id is the position itself, matching the position keys used by mSelectionItems
            // and the all-file map.
            return position;
        }

        /**
         * Recycles cells through a ViewHolder stored in the view tag. The checkbox tag is set to a
         * fresh HiddenPhotoInfo on every bind, including recycled cells; gridSelected reads that
         * tag to learn which photo a tapped cell shows.
         */
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View itemView = null;
            ViewHolder holder = null;
            if (convertView == null) {
                itemView = mLayoutInflater.inflate(R.layout.kb_hidden_photo_grid_item, null);
                holder = new ViewHolder();
                holder.iv_hidden_photo = (ImageView) UiUtilities.getView(itemView, R.id.kb_iv_hidden_photo_image);
                holder.cb_hidden_photo = (CheckBox) UiUtilities.getView(itemView, R.id.kb_cb_hidden_photo_select);

                // Only newly inflated cells are sized here, to a square a third of the display
                // wide. Recycled cells keep the size they were given.
                final int sWidth = getWindowManager().getDefaultDisplay().getWidth();
                itemView.setLayoutParams(new AbsListView.LayoutParams(sWidth / 3, sWidth / 3));
                itemView.setTag(holder);
            } else {
                itemView = convertView;
                holder = (ViewHolder) itemView.getTag();
            }

            // The row is converted again on every bind, which includes the Base64 decode and the
            // date parse.
            final HiddenPhotoInfo sFileInfo = HiddenPhotoInfo.converToHiddenPhotoInfo(mDataSource.getPhoto(position));
            holder.cb_hidden_photo.setTag(sFileInfo);
            if (isEdit) {
                holder.cb_hidden_photo.setVisibility(View.VISIBLE);
                // A checkbox is ticked exactly when its position is a key in the selection map.
                if (mSelectionItems != null) {
                    if (mSelectionItems.containsKey(position)) {
                        holder.cb_hidden_photo.setChecked(true);
                    } else {
                        holder.cb_hidden_photo.setChecked(false);
                    }
                }
            } else {
                holder.cb_hidden_photo.setVisibility(View.GONE);
            }

            Picasso.with(getApplicationContext()).load(9, sFileInfo.gcid, sFileInfo.djangoId).into(holder.iv_hidden_photo);
            return itemView;
        }
    }

    /**
     * Cached child views of one grid cell, stored as the cell's tag.
     */
    class ViewHolder {
        CheckBox cb_hidden_photo;
        ImageView iv_hidden_photo;
    }

    /**
     * In edit mode a tap toggles selection. Otherwise it opens HiddenPhotoPreview at the tapped
     * grid position.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (mHiddenPhotoAdapter.isEdit()) {
            gridSelected(position, view);
        } else {
            HiddenPhotoPreview.actionHiddenPhotoPreview(this, position);
        }
    }

    /**
     * A long press starts edit mode and selects the pressed cell. If edit mode is already on, it
     * does nothing. Returning true consumes the press, so no click follows it.
     */
    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (!mHiddenPhotoAdapter.isEdit) {
            setEdit(true);
            gridSelected(position, view);
        }
        return true;
    }

    /**
     * Handles clicks from three views: the edit button in the action bar, the restore button
     * inside the action mode, and the selected-count title, which opens the select-all popup.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.kb_hidden_photo_edit:
                setEdit(true);
                break;
            case R.id.btn_photo_revoke_hidden:
                photoRevokeHidden();
                break;
            case R.id.tv_title_selectedcount:
                showSelectedOptionPopupMenu(v);
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // More is fetched only when the scroll stops with the last cell visible and fewer
            // photos are loaded than the server total, and no page request is still in flight.
            if (mPageLoading || !(view.getLastVisiblePosition() == view.getCount() - 1 && mDataSource.getCount() < mDataSource.getTotalCount())) {
                return;
            }

            // Example: 500 photos are loaded and the total is 1200. Stopping at position 499 shows
            // the overlay and requests offset 500.
            mProgress.setVisibility(View.VISIBLE);
            getHiddenPhotoPage();
        }
    }

    /**
     * The edit button is only offered when at least one photo is loaded.
     */
    private void refreshEditImageView() {
        if (mDataSource.getCount() == 0) {
            UiUtilities.setVisibilitySafe(this, R.id.kb_hidden_photo_edit, View.GONE);
        } else {
            UiUtilities.setVisibilitySafe(this, R.id.kb_hidden_photo_edit, View.VISIBLE);
        }
    }

    /**
     * Requests 500 photos at offset page × 500, so page 0 covers 0 to 499 and page 2 starts at
     * 1000. The flag set here blocks further scroll requests until the reply arrives or onPause
     * clears it.
     */
    private void getHiddenPhotoPage() {
        mPageLoading = true;
        TimelineController.getInstance(getApplicationContext()).getHiddenPhotoPage(mDataSource.getPage() * 500, 500, 2);
    }

    /**
     * Sends the selected ids with the value 1. The reply arrives in onSetPhotoHidden.
     */
    private void photoRevokeHidden() {
        TimelineController.getInstance(getApplicationContext()).setPhotoHidden(1, getSelectPhotoIds());
    }

    /**
     * Collects the photo ids of the selection in map iteration order and parses each one with
     * Long.valueOf. It requires mSelectionItems to exist, which setEdit(true) ensures.
     */
    private long[] getSelectPhotoIds() {
        final ArrayList<String> sPhotoIdList = new ArrayList<String>();
        final Set<Map.Entry<Integer, HiddenPhotoInfo>> sSet = mSelectionItems.entrySet();
        for (final Map.Entry<Integer, HiddenPhotoInfo> entry : sSet) {
            final HiddenPhotoInfo sFileInfo = entry.getValue();
            sPhotoIdList.add(sFileInfo.photoId);
        }

        final long[] sLPhotoIds = new long[sPhotoIdList.size()];
        for (int i = 0; i < sPhotoIdList.size(); i++) {
            sLPhotoIds[i] = Long.valueOf(sPhotoIdList.get(i));
        }

        return sLPhotoIds;
    }

    /**
     * Gives the same ids as strings. The album, share and cache-update calls take this form.
     */
    private ArrayList<String> getSelectPhotoIdList() {
        final ArrayList<String> sPhotoIdList = new ArrayList<String>();
        final Set<Map.Entry<Integer, HiddenPhotoInfo>> sSet = mSelectionItems.entrySet();
        for (final Map.Entry<Integer, HiddenPhotoInfo> entry : sSet) {
            final HiddenPhotoInfo sFileInfo = entry.getValue();
            sPhotoIdList.add(sFileInfo.photoId);
        }

        return sPhotoIdList;
    }

    /**
     * Handles items from the popup menu. Select-all copies the all-file map, so it covers only the
     * photos loaded so far, not the server total. Unselect-all empties the map and switches the
     * title to the "none selected" view. Both redraw the grid and update the restore button.
     */
    @Override
    public boolean onMenuItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_kanboxlist_select_all:
                mSelectionItems.clear();
                mSelectionItems.putAll(mDataSource.getAllFileMap());
                mHiddenPhotoAdapter.notifyDataSetChanged();

                mEditModeCallBack.mSelectCount.setVisibility(View.VISIBLE);
                mEditModeCallBack.mUnSelectCount.setVisibility(View.GONE);
                final String sTitleFormat = getResources().getString(R.string.title_album_selected_photos);
                // For example, with 3 photos loaded and all selected, the count 3 is formatted
                // into the title string.
                mEditModeCallBack.mSelectCount.setText(String.format(sTitleFormat, mSelectionItems.size()));

                refreshButton();
                break;

            case R.id.menu_kanboxlist_unselect_all:
                if (mSelectionItems != null) {
                    mSelectionItems.clear();
                    mEditModeCallBack.mSelectCount.setVisibility(View.GONE);
                    mEditModeCallBack.mUnSelectCount.setVisibility(View.VISIBLE);
                }
                mHiddenPhotoAdapter.notifyDataSetChanged();

                refreshButton();
                break;
        }
        return false;
    }

    /**
     * The popup is anchored on the title view. Its item clicks come back to onMenuItemSelected
     * through setCallBack.
     */
    private void showSelectedOptionPopupMenu(final View btnFile) {
        final MenuPopupHelper sNewHelper = new MenuPopupHelper(this, getMenu(R.menu.kanboxlist_menu_selected_file), btnFile);
        sNewHelper.setCallBack(this);
        sNewHelper.show();
    }

    /**
     * Inflates a menu resource into a standalone MenuBuilder for the popup, not into the action
     * bar.
     */
    private MenuBuilder getMenu(final int menuRes) {
        final MenuBuilder sMenu = new MenuBuilder(this);
        getSherlock().getMenuInflater().inflate(menuRes, sMenu);
        return sMenu;
    }

    /**
     * true turns on checkboxes, starts the action mode or refreshes it if already running, and
     * creates the selection map on first use. false turns off checkboxes and empties the selection
     * but leaves the action mode running; onDeselectAll ends it. refreshButton needs both the map
     * and the restore button, which is taken from the action mode view.
     */
    private void setEdit(final boolean isEdit) {
        if (isEdit) {
            mHiddenPhotoAdapter.setEdit(true);
            if (isInSelectionMode()) {
                mActionMode.invalidate();
            } else {
                mEditModeCallBack = new EditModeCallBack();
                startActionMode(mEditModeCallBack);
            }
            if (mSelectionItems == null) {
                mSelectionItems = new HashMap<Integer, HiddenPhotoInfo>();
            }
            refreshButton(); // onCreateActionMode's click listener made Restore clickable
        } else {
            mHiddenPhotoAdapter.setEdit(false);
            if (mSelectionItems != null) {
                mSelectionItems.clear();
            }
        }
        mHiddenPhotoAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles the tapped position in the selection and its checkbox. The view must be a cell from
     * getView, so its tag is a ViewHolder and the checkbox tag holds the photo info. Invalidating
     * the mode triggers onPrepareActionMode, which updates the count title.
     */
    private void gridSelected(final int position, final View view) {
        if (mSelectionItems != null) {
            final ViewHolder holder = (ViewHolder) view.getTag();
            if (mSelectionItems.containsKey(position)) {
                mSelectionItems.remove(position);
                holder.cb_hidden_photo.setChecked(false);
            } else {
                final HiddenPhotoInfo sInfo = (HiddenPhotoInfo) holder.cb_hidden_photo.getTag();
                mSelectionItems.put(position, sInfo);
                holder.cb_hidden_photo.setChecked(true);
            }
        }

        refreshButton();

        if (isInSelectionMode()) {
            mActionMode.invalidate();
        } else {
            mEditModeCallBack = new EditModeCallBack();
            startActionMode(mEditModeCallBack);
        }
    }

    private void updateSelectionModeView() {
        if (isInSelectionMode()) {
            mActionMode.invalidate();
        } else {
            mEditModeCallBack = new EditModeCallBack();
            startActionMode(mEditModeCallBack);
        }

        refreshButton();
    }

    /**
     * With nothing selected, the restore button cannot be clicked and shows its alternate
     * drawable. Any selection makes it clickable again.
     */
    private void refreshButton() {
        if (mSelectionItems.entrySet().isEmpty()) {
            mBtnPhotoRevokeHidden.setClickable(false);
            mBtnPhotoRevokeHidden.setImageResource(R.drawable.kb_ic_hiddenphoto_revoke_enable);
        } else {
            mBtnPhotoRevokeHidden.setClickable(true);
            mBtnPhotoRevokeHidden.setImageResource(R.drawable.kb_ic_hiddenphoto_revoke);
        }
    }

    /**
     * Non-null exactly while a selection mode is running. onCreateActionMode sets it and
     * onDestroyActionMode clears it.
     */
    private ActionMode mActionMode;
    private EditModeCallBack mEditModeCallBack;

    public boolean isInSelectionMode() {
        return mActionMode != null;
    }

    /**
     * A new instance is made each time a mode starts. mClosedByUser starts as true, so any close
     * that does not come from finishSelectionMode, such as back or the done button, clears the
     * selection.
     */
    class EditModeCallBack implements ActionMode.Callback {
        MenuItem mPhotoShare;
        MenuItem mPhotoAddToAlbum;
        MenuItem mPhotoDelete;
        TextView mSelectCount;
        TextView mUnSelectCount;
        boolean mClosedByUser = true;

        @Override
        public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
            mode.getMenuInflater().inflate(R.menu.hiddenphoto_menu_edit, menu);

            // The restore button sits inside the action view of the edit menu item, so it is
            // looked up again whenever a mode is created.
            final View view = menu.findItem(R.id.menu_hiddenphoto_edit).getActionView();
            mBtnPhotoRevokeHidden = (ImageView) UiUtilities.getView(view, R.id.btn_photo_revoke_hidden);
            mPhotoShare = menu.findItem(R.id.menu_hiddenphoto_share);
            mPhotoAddToAlbum = menu.findItem(R.id.menu_hiddenphoto_add_to_album);
            mPhotoDelete = menu.findItem(R.id.menu_hiddenphoto_delete);
            mBtnPhotoRevokeHidden.setOnClickListener(HiddenPhotoActivity.this);

            mode.setCustomView(getCustomModeView());

            mActionMode = mode;

            refreshTitle();

            return true;
        }

        /**
         * Shows one of three states. If the map does not exist yet, the count view shows the
         * default text. If it is empty, the "none selected" view replaces the count. Otherwise the
         * count view shows n formatted into the title, for example 2 photos. It does nothing
         * before the custom view is built.
         */
        private void refreshTitle() {
            if (mSelectCount != null) {
                final String sTitleFormat = getResources().getString(R.string.title_album_selected_photos);
                if (mSelectionItems == null) {
                    mSelectCount.setText(getResources().getString(R.string.title_select_default_count));
                } else if (mSelectionItems.size() == 0) {
                    mSelectCount.setVisibility(View.GONE);
                    mUnSelectCount.setVisibility(View.VISIBLE);
                } else {
                    mSelectCount.setVisibility(View.VISIBLE);
                    mUnSelectCount.setVisibility(View.GONE);
                    mSelectCount.setText(String.format(sTitleFormat, mSelectionItems.size()));
                }
            }
        }

        /**
         * Reuses the upload screen's action mode layout with its upload section hidden. Tapping
         * the count title opens the select-all popup.
         */
        private View getCustomModeView() {
            final RelativeLayout sRelativeLayout = (RelativeLayout) LayoutInflater.from(HiddenPhotoActivity.this).inflate(
                    R.layout.kb_upload_custom_actionbar_edit, null);
            mSelectCount = (TextView) UiUtilities.getView(sRelativeLayout, R.id.tv_title_selectedcount);
            mSelectCount.setOnClickListener(HiddenPhotoActivity.this);
            mUnSelectCount = (TextView) UiUtilities.getView(sRelativeLayout, R.id.tv_title_unselected);
            mUnSelectCount.setText(getString(R.string.title_select_default_count));

            final View sUploadView = (View) UiUtilities.getView(sRelativeLayout, R.id.rela_upload);
            sUploadView.setVisibility(View.GONE);

            return sRelativeLayout;
        }

        /**
         * Share with one photo opens the target chooser directly. Share with more than one first
         * asks the server for a share link. With none selected it only shows a toast. Delete sends
         * the ids directly, and the result arrives in onDeleteMomentPhotos. Returning true marks
         * the item as handled.
         */
        @Override
        public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_hiddenphoto_share:
                    if (mSelectionItems == null || mSelectionItems.size() == 0) {
                        showToast(getString(R.string.msg_select_photos));
                    }
                    if (mSelectionItems.size() == 1) {
                        showShareDialog(false);
                    } else if (mSelectionItems.size() > 1) {
                        sharePicture();
                    }
                    break;
                case R.id.menu_hiddenphoto_add_to_album:
                    if (mSelectionItems.size() > 0) {
                        bindAlbumsData();
                    } else {
                        showToast(getString(R.string.msg_select_photos));
                    }
                    break;
                case R.id.menu_hiddenphoto_delete:
                    TimelineController.getInstance(getApplicationContext()).deleteMomentPhotos(getSelectPhotoIds());
                    break;
                default:
                    break;
            }

            return true;
        }

        /**
         * Runs on every invalidate, so the count title follows each selection change.
         */
        @Override
        public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {

            refreshTitle();
            return true;
        }

        /**
         * onDeselectAll runs only when the mode was closed from outside this code.
         * finishSelectionMode clears mClosedByUser first, so it does not re-enter here.
         */
        @Override
        public void onDestroyActionMode(final ActionMode mode) {
            mActionMode = null;

            if (mClosedByUser) {
                onDeselectAll();
            }
        }
    }

    /**
     * The chosen share route. It is set in onShareDialogClick and read again in MyHandler once the
     * server share reply has arrived.
     */
    private static final int COPY_SHARE = 0;
    private static final int EMAIL_SHARE = 1;
    private static final int ELSE_SHARE = 2;
    private int shareType;
    /**
     * The app chosen in the share dialog. sendshareLinks and DownloadThmbnail use it later.
     */
    ResolveInfo resolveInfo;
    /**
     * The photo whose thumbnail is awaited. DownloadThmbnail ignores every download whose key does
     * not match this photo.
     */
    private HiddenPhotoInfo ShareFileInfo;

    /**
     * When called from onDestroyActionMode, mActionMode is already null, so only the selection is
     * cleared.
     */
    private void onDeselectAll() {
        setEdit(false);
        if (isInSelectionMode()) {
            finishSelectionMode();
        }
    }

    private void finishSelectionMode() {
        if (isInSelectionMode()) {
            mEditModeCallBack.mClosedByUser = false;
            mActionMode.finish();
        }
    }

    @Override
    protected boolean checkWrappingSliding() {
        return true;
    }

    /**
     * Shows a progress dialog and marks that an album list is awaited. It then loads local albums
     * in the background and allows a server fetch if none exist.
     */
    private void bindAlbumsData() {
        showProgressDialog(R.string.msg_get_albums);
        isGetAlbumsCallBack = true;
        final BindDataTask sBindDataTask = new BindDataTask(true);
        sBindDataTask.execute();
    }

    /**
     * The download flag controls the case where no local album exists: true asks the server for
     * the album list, false goes straight to the new-album name dialog.
     */
    class BindDataTask extends AsyncTask<Boolean, String, ArrayList<AddtoAlbumDialogFragment.AlbumInfo>> {
        private boolean download;

        public BindDataTask(final boolean download) {
            this.download = download;
        }

        @Override
        protected ArrayList<AddtoAlbumDialogFragment.AlbumInfo> doInBackground(final Boolean... params) {
            // The albums cursor is queried off the main thread.
            final Cursor sCursor = NornevikContent.AlbumsPic.loadAlbums();
            return converCursorToList(sCursor);
        }

        /**
         * A size of 1 means the cursor held no albums, only the added "new album" entry. With
         * download set, the server is asked and getAlbumListCallBack re-runs this task with
         * download false. Otherwise the progress dialog closes and either the name dialog or the
         * album picker opens.
         */
        @Override
        protected void onPostExecute(final ArrayList<AddtoAlbumDialogFragment.AlbumInfo> result) {
            if (result != null) {
                mAlbums.clear();
                mAlbums.addAll(result);

                if (download) {
                    if (result.size() == 1) {
                        final UserInfoPreference sUserInfoPref = NornevikAppRuntime.getInstance().getUserInfoPreference();
                        NornevikController.getInstance().getAlbumList(sUserInfoPref.getUserInfo().getUid(), sUserInfoPref.getUserInfo().getSid());
                    } else {
                        dismissProgressDialog();
                        showAddToAlbumDialog();
                        isGetAlbumsCallBack = false;
                    }
                } else {
                    isGetAlbumsCallBack = false;
                    dismissProgressDialog();
                    if (result.size() == 1) {
                        showRenameDialog();
                    } else {
                        showAddToAlbumDialog();
                    }
                }
            }
        }
    }

    /**
     * The first entry is always a "new album" entry that has only a name, so the list holds the
     * album count plus one. The cursor is closed here; a null cursor yields null.
     */
    private ArrayList<AddtoAlbumDialogFragment.AlbumInfo> converCursorToList(final Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        final ArrayList<AddtoAlbumDialogFragment.AlbumInfo> slist = new ArrayList<AddtoAlbumDialogFragment.AlbumInfo>();

        final AddtoAlbumDialogFragment.AlbumInfo albumInfo = new AddtoAlbumDialogFragment.AlbumInfo();
        albumInfo.albumsName = getString(R.string.title_new_album);
        slist.add(albumInfo);

        if (cursor.moveToFirst()) {
            do {
                final NornevikContent.AlbumsPic sAlbumsPic = new NornevikContent.AlbumsPic().restore(cursor);
                final AddtoAlbumDialogFragment.AlbumInfo sAlbumInfo = AddtoAlbumDialogFragment.AlbumInfo.getAlbumInfo(sAlbumsPic);
                slist.add(sAlbumInfo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return slist;
    }

    /**
     * True while a dialog is waiting for album data. getAlbumListCallBack acts only while it is
     * set.
     */
    private boolean isGetAlbumsCallBack = false;
    /**
     * Refilled on each bind and passed to the album picker.
     */
    private ArrayList<AddtoAlbumDialogFragment.AlbumInfo> mAlbums = new ArrayList<AddtoAlbumDialogFragment.AlbumInfo>();

    private void showAddToAlbumDialog() {
        final AddtoAlbumDialogFragment sFragment = AddtoAlbumDialogFragment.newInstance("HiddenPhotoShowAddToAlbumDialog");
        sFragment.setAlbums(mAlbums);
        sFragment.show(getSupportFragmentManager(), "addToAlbumDialog");
    }

    /**
     * Asks for a new album name. The answer comes back in onRenameDialogClick.
     */
    private void showRenameDialog() {
        final RenameDialogFragment sFragment = RenameDialogFragment.newInstance(getResources().getString(R.string.new_album_title),
                getResources().getString(R.string.new_album_hint), null, "", false, "HiddenPhotoShowRenameDialog");
        sFragment.show(getSupportFragmentManager(), "renameDialog");
    }

    @Override
    public void onRenameDialogClick(final DialogInterface dialog, final int which, final String content) {
        mAlbumName = content;
        addAlbumAndAddPhoto(content);
    }

    /**
     * Records statistics event E12 with the current time, then creates the named album with the
     * selected photos. The ids are read before the mode is finished, because finishing clears the
     * selection through onDeselectAll.
     */
    private void addAlbumAndAddPhoto(final String name) {
        Statistics.getInstance().setEvent("E12");
        Statistics.getInstance().setHappened_at(System.currentTimeMillis());
        Statistics.getInstance().asyncPostTrackData();

        final ArrayList<String> sPhotoIdList = getSelectPhotoIdList();
        mAlbumCount = 0;
        NornevikController.getInstance().addAlbumAndAddPhoto(mUserInfoPre.getUserInfo().getUid(), mUserInfoPre.getUserInfo().getSid(), name,
                sPhotoIdList);
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    // onAddToAlbum

    @Override
    public void onAddToAlbumDialogClick(final DialogInterface dialog, final int which, final long albumId, final String albumName, final int picsCount) {
        // Remembers the chosen album. The add-photo callbacks reset these fields whatever the
        // outcome.
        mAlbumName = albumName;
        mAlbumId = albumId;
        mAlbumCount = picsCount;
        addAlbumPhoto(albumId);
    }

    /**
     * Same order as addAlbumAndAddPhoto: read the ids first, then finish the mode.
     */
    private void addAlbumPhoto(final long albumId) {
        final ArrayList<String> sPhotoIdList = getSelectPhotoIdList();
        NornevikController.getInstance().addAlbumPhoto(mUserInfoPre.getUserInfo().getUid(), mUserInfoPre.getUserInfo().getSid(), albumId, sPhotoIdList);
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    // share

    private void sharePicture() {
        // Asks the server for a share link covering the selection. sharePhotosCallBack closes the
        // progress dialog and passes the result to MyHandler.showSureDialog.
        showProgressDialog(0);
        final ArrayList<String> sPhotoIdList = getSelectPhotoIdList();
        NornevikController.getInstance().sharePhotos(mUserInfoPre.getUserInfo().getUid(), mUserInfoPre.getUserInfo().getSid(), sPhotoIdList);

    }

    /**
     * false opens the chooser for a single image. true opens the many-photo chooser, which
     * includes the copy-link entry.
     */
    public void showShareDialog(final boolean isShareLink) {
        if (isShareLink == false) {
            final ShareDialogFragment sFragment = ShareDialogFragment.newInstance(getString(R.string.operation_photoshare), "onePhotoShareDialog",
                    0, "image");
            sFragment.setIsShareLink(isShareLink);
            sFragment.show(getSupportFragmentManager(), "shareDialog");
        } else {
            final ShareDialogFragment sFragment = ShareDialogFragment.newInstance(getString(R.string.operation_share_photos),
                    getString(R.string.operation_copy_link), "manyPhotoShareDialog", 0);
            sFragment.setIsShareLink(isShareLink);
            sFragment.show(getSupportFragmentManager(), "shareDialog");
        }

    }

    private boolean isShowToast = false;

    /**
     * Entries of type MyResolveInfo are built-in items recognized by their title; the others are
     * installed apps. For a single photo, copy link and email need a share key first, so they call
     * sharePicture and finish in MyHandler; any other app downloads a thumbnail and sends the
     * image. For several photos the key already exists, so each route acts at once.
     */
    @Override
    public void onShareDialogClick(final DialogInterface dialog, final int which, final int selectedFileIndex, final List<ResolveInfo> afterFilter, final boolean isShareLink) {
        if (isShareLink == false) {
            if (afterFilter.get(which) instanceof ShareDialogFragment.MyResolveInfo) {
                if (((ShareDialogFragment.MyResolveInfo) afterFilter.get(which)).getTitle().equals(getString(R.string.operation_copy_link))) {
                    shareType = COPY_SHARE;
                    sharePicture();
                } else if (((ShareDialogFragment.MyResolveInfo) afterFilter.get(which)).getTitle().equals(getString(R.string.operation_emailshare))) {
                    shareType = EMAIL_SHARE;
                    isShowToast = true;
                    sharePicture();
                } else {
                    shareType = ELSE_SHARE;
                    resolveInfo = afterFilter.get(which);
                    isShowToast = false;
                    sendshareLink();
                }
            } else {
                shareType = ELSE_SHARE;
                resolveInfo = afterFilter.get(which);
                isShowToast = false;
                sendshareLink();
            }
        } else {
            if (afterFilter.get(which) instanceof ShareDialogFragment.MyResolveInfo) {
                if (((ShareDialogFragment.MyResolveInfo) afterFilter.get(which)).getTitle().equals(getString(R.string.operation_copy_link))) {
                    shareType = COPY_SHARE;
                    if (mSharePhotoList != null && mSharePhotoList.getShareKey() != null) {
                        copyShareLink(Common.makeUrlByShareKey(mSharePhotoList.getShareKey()));
                    }
                } else if (((ShareDialogFragment.MyResolveInfo) afterFilter.get(which)).getTitle().equals(getString(R.string.operation_emailshare))) {
                    shareType = EMAIL_SHARE;
                    isShowToast = true;
                    shareFile(mSharePhotoList.getCoverInfo(), EmailshareId);
                } else {
                    shareType = ELSE_SHARE;
                    resolveInfo = afterFilter.get(which);
                    if (mSharePhotoList != null && mSharePhotoList.getShareKey() != null) {
                        isShowToast = true;
                        sendshareLinks(Common.makeUrlByShareKey(mSharePhotoList.getShareKey()));
                    }
                }
            } else {
                shareType = ELSE_SHARE;
                resolveInfo = afterFilter.get(which);
                if (mSharePhotoList != null && mSharePhotoList.getShareKey() != null) {
                    isShowToast = true;
                    sendshareLinks(Common.makeUrlByShareKey(mSharePhotoList.getShareKey()));
                }
            }

        }
    }

    @Override
    public void onShareDialogCancel(final DialogInterface dialog) {
        mTempMomentIdForSharePhoto = -1;
    }

    private long mTempMomentIdForAddPhotoToAlbum;
    private long mTempMomentIdForSharePhoto;
    /**
     * The album choice is kept from the picker until an add-photo callback resets these fields to
     * 0 or null.
     */
    private long mAlbumId;
    private String mAlbumName;
    private int mAlbumCount;

    /**
     * Receives controller replies only while the activity is resumed.
     */
    class MyNornevikListener extends NornevikListener {

        /**
         * The previous share result is dropped first, so an old key cannot be reused. Only
         * progress 100 counts as a final reply. The forbidden type is passed on so MyHandler can
         * block sharing several photos.
         */
        @Override
        public void sharePhotosCallBack(final MessagingException result, final int progress, final SharePhotosList sharePhoto) {
            dismissProgressDialog();
            mSharePhotoList = null;
            if (result == null) {
                if (progress == 100) {
                    mSharePhotoList = sharePhoto;
                    mHandler.showSureDialog(sharePhoto.getForbiddenType());
                }
            } else {
                showToast(getString(R.string.get_share_photos_fail));
            }
        }

        /**
         * On a final reply with changes while a dialog waits, local albums are reloaded without
         * another server fetch. Any final reply clears the waiting flag. On error, the progress
         * dialog closes and the new-album name dialog opens on the UI thread, so the photos can
         * still go into a new album.
         */
        @Override
        public void getAlbumListCallBack(final MessagingException result, final int progress, final boolean update, final boolean notice) {
            super.getAlbumListCallBack(result, progress, update, notice);
            if (result == null) {
                if (progress == 100) {
                    if (update) {
                        if (isGetAlbumsCallBack) {
                            final BindDataTask sBindDataTask = new BindDataTask(false);
                            sBindDataTask.execute();
                            isGetAlbumsCallBack = false;
                        }
                    }
                    isGetAlbumsCallBack = false;
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isGetAlbumsCallBack) {
                            dismissProgressDialog();
                            showRenameDialog();
                        }
                        isGetAlbumsCallBack = false;
                    }
                });
            }
        }

        /**
         * Any non-zero progress counts as done. One exception type gets its own "album exists"
         * message; others get the generic failure. The album grid is told to refresh in both
         * cases, and the remembered album fields are reset.
         */
        @Override
        public void addAlbumAndAddPhotoCallBack(final MessagingException result, final int progress, final long albumId) {
            if (result == null) {
                if (progress != 0) {
                    sendBroadcast(new Intent(AlbumsGrid.ACTION_REFRESH));

                    mAlbumName = null;
                    mAlbumCount = 0;
                    mAlbumId = 0;
                    showToast(getString(R.string.message_operate_ok));
                }
            } else {
                if (result.getExceptionType() == 11703) {
                    showToast(getString(R.string.kb_this_album_is_exist));
                } else {
                    showToast(R.string.message_add_picture_fail);
                }
                sendBroadcast(new Intent(AlbumsGrid.ACTION_REFRESH));

                mAlbumName = null;
                mAlbumCount = 0;
                mAlbumId = 0;
            }
        }

        /**
         * Like addAlbumAndAddPhotoCallBack, except that no album grid refresh is broadcast on
         * failure.
         */
        @Override
        public void addAlbumPhotoCallBack(final MessagingException result, final int progress) {
            if (result == null) {
                if (progress != 0) {
                    sendBroadcast(new Intent(AlbumsGrid.ACTION_REFRESH));

                    mAlbumName = null;
                    mAlbumCount = 0;
                    mAlbumId = 0;
                    showToast(R.string.message_operate_ok);
                }
            } else {
                showToast(R.string.message_add_picture_fail);
                mAlbumName = null;
                mAlbumCount = 0;
                mAlbumId = 0;
            }
        }

    }

    private MyNornevikListener mMyNornevikListener;
    private HiddenPhotoAdapter mHiddenPhotoAdapter;
    private KbGridView mGridView;
    private HiddenPhotoDataSource mDataSource;
    private View mProgress;
    /**
     * Prevents overlapping page requests. It is set in getHiddenPhotoPage and cleared by the page
     * reply or onPause.
     */
    private boolean mPageLoading;
    /**
     * Taken from the action mode view. It is null until the first mode is created.
     */
    private ImageView mBtnPhotoRevokeHidden;
    /**
     * Maps grid position to photo info. It is null until edit mode first starts and is emptied
     * whenever edit mode ends.
     */
    private HashMap<Integer, HiddenPhotoInfo> mSelectionItems;

    /**
     * The latest server share result, holding the share key and cover info used by the share
     * routes.
     */
    SharePhotosList mSharePhotoList;

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getInstance().register(this);
        NornevikController.getInstance().addListener(mMyNornevikListener);
        // Redraws from the shared data source and updates the edit button every time the screen
        // comes back.
        mHiddenPhotoAdapter.notifyDataSetChanged();
        refreshEditImageView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getInstance().unregister(this);
        NornevikController.getInstance().removeListener(mMyNornevikListener);
        // A page reply that arrives while off the bus is missed. Clearing the flag here keeps
        // paging from staying blocked.
        mPageLoading = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The downloader is a shared instance, so this listener must be removed or it keeps
        // receiving downloads. The shared data source is emptied as the screen closes.
        DownloadThumbnailMultithreading.getInstance().removeListener(this);
        mDataSource.clear();
        super.onDestroy();
    }

    private MyHandler mHandler;

    /**
     * Created in onCreate on the main thread, so its messages are handled there.
     */
    class MyHandler extends Handler {
        public static final int HANDLER_SHOW_DIALOG = 15;

        /**
         * For a single photo, copy places the link on the clipboard and email opens the share
         * screen with the cover info. A single-photo share to any other app never comes here,
         * since it goes through the thumbnail download. For several photos, forbidden types 1 and
         * 2 each show an alert; any other type opens the many-photo share dialog.
         */
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_SHOW_DIALOG:
                    final boolean isShareLink = (Boolean) msg.obj;
                    if (isShareLink == false) {
                        if (shareType == COPY_SHARE) {
                            if (mSharePhotoList != null && mSharePhotoList.getShareKey() != null) {
                                copyShareLink(Common.makeUrlByShareKey(mSharePhotoList.getShareKey()));
                            }
                        } else if (shareType == EMAIL_SHARE) {
                            if (mSharePhotoList != null && mSharePhotoList.getShareKey() != null) {
                                isShowToast = true;
                                shareFile(mSharePhotoList.getCoverInfo(), EmailshareId);
                            }
                        }
                    } else {
                        final int sType = msg.getData().getInt("type");

                        if (sType == 1) {
                            final ConfirmDialog sConfirmDialog = ConfirmDialog.newInstanceByAlert(R.string.sharelink_dialog_forbidden_short,
                                    R.string.photos_share_forbidden, R.string.btn_know);
                            sConfirmDialog.show(getSupportFragmentManager(), null);
                        } else if (sType == 2) {
                            final ConfirmDialog sConfirmDialog = ConfirmDialog.newInstanceByAlert(R.string.sharelink_dialog_forbidden_long,
                                    R.string.photos_share_forbidden, R.string.btn_know);
                            sConfirmDialog.show(getSupportFragmentManager(), null);
                        } else {
                            showShareDialog(true);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Drops any pending message so only the latest reply is shown. The share mode comes from
         * the selection size: 1 gives false, more than 1 gives true, and 0 gives false. For
         * example, 3 selected gives true, so the forbidden check applies.
         */
        public void showSureDialog(final int type) {
            removeMessages(HANDLER_SHOW_DIALOG);
            boolean isShareLink;
            if (mSelectionItems.size() == 1) {
                isShareLink = false;
            } else if (mSelectionItems.size() > 1) {
                isShareLink = true;
            } else {
                isShareLink = false;
            }
            final Message msg = obtainMessage(HANDLER_SHOW_DIALOG);
            msg.getData().putInt("type", type);
            msg.obj = isShareLink;
            sendMessage(msg);
        }
    }

    private String albumShareKey;
    private int albumIsShare;
    private String localUploadAlbumName;

    /**
     * Copies a downloaded file from the user's folder under Const.PATH_DIR_ROOT to the same
     * relative path under Common.PHOTO_PATH. The target folder is created first, and a completion
     * toast is shown.
     */
    @Override
    public void copyFile(final NornevikDownload.DownloadTaskInfo info) {
        final String srcPath = Const.PATH_DIR_ROOT + "/" + NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().getUserDir();
        Common.makeDir(Common.PHOTO_PATH + info.filePath);
        final String srcFilePath = Common.getFileFullPath(srcPath + info.filePath, info.fileName);
        final String distFilePath = Common.getFileFullPath(Common.PHOTO_PATH + info.filePath, info.fileName);
        Common.copyFile(srcFilePath, distFilePath);

        final int shint = R.string.progress_download_ok;
        showToast(shint);

    }

    /**
     * Passed to SharedFileOrDir as the notify index for email sharing.
     */
    private static final int EmailshareId = 13002;

    /**
     * Does nothing when no cover info is present. A login name containing '@' is cut at the first
     * '@', keeping only the part before it. The selection size is sent as the share count,
     * together with the fixed "not_album" name.
     */
    private void shareFile(final CoverInfo coverInfo, final int notifyIndex) {
        if (coverInfo != null) {
            final String gcid = coverInfo.getGcid();
            final int hostId = coverInfo.getHostid();
            final String path = coverInfo.getPath();
            final String nickname = mUserInfoPre.getUserInfo().getloginName();
            String myNameOrEMail;
            if (nickname.contains("@")) {
                myNameOrEMail = nickname.substring(0, nickname.indexOf('@'));
            } else {
                myNameOrEMail = nickname;
            }
            final String url = Common.makeUrlByShareKey(mSharePhotoList.getShareKey());
            final int fileShareType = 0;
            final int shareCount = mSelectionItems.size();
            final String originalalbumName = "not_album";
            SharedFileOrDir
                    .actionSharedFileOrDir(1, this, notifyIndex, gcid, hostId, path, myNameOrEMail, url, fileShareType, shareCount, originalalbumName);
        }
    }

    /**
     * 复制分享链接
     */
    private void copyShareLink(final String link) {
        // From API level 11 the android.content ClipboardManager is used, below it the
        // android.text one. A null link does nothing.
        if (link != null) {
            if (Build.VERSION.SDK_INT >= 11) {
                final ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(link);
            } else {
                final android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(link);
            }
            showToast(R.string.share_link_copy);
        }
    }

    /** 通过平台提供的API接口来进行第三方分享 **/
    private void sendshareLinks(final String url) {
        // Sends the share URL to the app in resolveInfo, passing 2 unchanged.
        PlatformShare.getInstance().sendFileShareLink(this, resolveInfo, url, 2);
    }

    /** 下载缩略图后分享单张图片 **/
    private void sendshareLink() {
        // This route is reached only with a single photo selected, but the loop queues a size-3
        // thumbnail download for every selected entry and leaves ShareFileInfo on the last one.
        // DownloadThmbnail closes the progress dialog.
        showProgressDialog();
        final Set<Map.Entry<Integer, HiddenPhotoInfo>> sSet = mSelectionItems.entrySet();
        for (final Map.Entry<Integer, HiddenPhotoInfo> entry : sSet) {
            final HiddenPhotoInfo sFileInfo = entry.getValue();
            ShareFileInfo = sFileInfo;

            final String key = getImageCacheKey(sFileInfo.gcid, 3);
            DownloadThumbnailMultithreading.getInstance().addDownloadThumbnailTask(sFileInfo.gcid, 3, key, sFileInfo.hostId,
                    sFileInfo.filePath, sFileInfo.djangoId);
        }
    }

    /**
     * Plain concatenation. For example, gcid "ab12" with size 3 gives "ab123". DownloadThmbnail
     * must build the key the same way to recognize the download.
     */
    private String getImageCacheKey(final String gcid, final int size) {
        return gcid + size;
    }

    /**
     * The shared downloader reports every download, so keys are matched against the awaited photo.
     * On success the local thumbnail must exist before it is handed to PlatformShare; otherwise a
     * failure toast is shown.
     */
    @Override
    public void DownloadThmbnail(final boolean success, final String key) {
        if (key == null || ShareFileInfo == null) {
            return;
        }
        if (key.equals(getImageCacheKey(ShareFileInfo.gcid, 3))) {
            dismissProgressDialog();
            if (success) {
                final String localpath = Common.getFileIconUri(ShareFileInfo.filePath, ShareFileInfo.gcid, 3);
                final File sthumbFile = new File(localpath);
                if (sthumbFile.exists()) {
                    PlatformShare.getInstance().sendShareLinkOnePicture(this, resolveInfo, localpath);
                } else {
                    showToast(getString(R.string.share_photo_fail));
                }
            } else {
                showToast(getString(R.string.share_photo_fail));
            }
        }

    }

}
