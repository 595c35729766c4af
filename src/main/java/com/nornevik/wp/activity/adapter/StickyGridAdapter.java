/*
 * Presents the photos of the MomentPhotoDataSource singleton as a grid with one sticky header per
 * moment. getView and getHeaderView both map a flat grid position through getAdapterPosition to a
 * moment id, the moment's position and the photo's index inside that moment. In edit mode the
 * selection lives in a map keyed by photo database id, and each Moment's selectedCount is adjusted
 * next to it so the header checkbox can show when a whole moment is selected. Header taps come in
 * through onClick and go out through HeaderClickCallBack. The selection and the edit mode can be
 * kept in a Bundle across instance-state saves.
 */
package com.nornevik.wp.activity.adapter;

import static com.nornevik.wp.activity.adapter.MomentPhotoDataSource.PhotoProperty.DJANGO_ID;
import static com.nornevik.wp.activity.adapter.MomentPhotoDataSource.PhotoProperty.FILE_SIZE;
import static com.nornevik.wp.activity.adapter.MomentPhotoDataSource.PhotoProperty.FULLPATH;
import static com.nornevik.wp.activity.adapter.MomentPhotoDataSource.PhotoProperty.GCID;
import static com.nornevik.wp.activity.adapter.MomentPhotoDataSource.PhotoProperty.PHOTO_ID;
import static com.nornevik.wp.activity.adapter.MomentPhotoDataSource.PhotoProperty.TIME;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornevik.android.library.file.model.FileModel;
import com.nornevik.android.library.timeline.TimelineController;
import com.nornevik.cloud.log.Log;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.adapter.MomentPhotoDataSource.AdapterPosition;
import com.nornevik.wp.activity.adapter.MomentPhotoDataSource.Moment;
import com.nornevik.wp.activity.adapter.MomentPhotoDataSource.VenueProperty;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.localfile.LoadIconFileInfo;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import com.nornevik.wp.view.widget.stickygridheader.StickyGridHeadersGridView;
import com.nornevik.wp.view.widget.stickygridheader.StickyGridHeadersSimpleAdapter;

public class StickyGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter, OnClickListener {

    public static final String TAG = "PictureStreamBaseAdapter";

    private static boolean DEBUG = true;

    /**
     * Receives taps on a header's title, checkbox or menu; headerPressOffset is 0 for title and
     * checkbox, and for the menu it is the pressed header's bottom as reported by the grid view.
     */
    public interface HeaderClickCallBack {

        void onHeaderClick(final View v, Moment headerItem, int headerPressOffset);

    }

    /**
     * Holds one photo's fields, copied out of a data-source row, plus the moment it belongs to; it
     * is Serializable so the selection map can be written into a Bundle.
     */
    public static class PictureStreamInfo extends LoadIconFileInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        public long momentId;

        public long time;

        public int momentPosition;

        public PictureStreamInfo() {
            super();
            // Type 9 is the same value that getView passes to the image loader.
            this.type = 9;
        }

        /**
         * The row must be an Object[] indexed by PhotoProperty ordinals, or the casts throw
         * ClassCastException; a null TIME slot throws NullPointerException when unboxed into the
         * primitive time field. momentId and momentPosition are left at 0 here; getItem fills them
         * in.
         */
        public static PictureStreamInfo conversionsToPictureStreamInfo(Object photo) {
            PictureStreamInfo pictureStreamInfo = new PictureStreamInfo();
            pictureStreamInfo.dbId = (Long)((Object[])photo)[PHOTO_ID.ordinal()];
            pictureStreamInfo.filePath = (String)((Object[])photo)[FULLPATH.ordinal()];
            pictureStreamInfo.gcid = (String)((Object[])photo)[GCID.ordinal()];
            pictureStreamInfo.djangoId = (String)((Object[])photo)[DJANGO_ID.ordinal()];
            pictureStreamInfo.fileSize = (Long) ((Object[]) photo)[FILE_SIZE.ordinal()];
            pictureStreamInfo.time = (Long) ((Object[]) photo)[TIME.ordinal()];
            return pictureStreamInfo;
        }
    }

    private Context mContext;

    private LayoutInflater mInflater;

    private int mColumnWidth;

    private HeaderClickCallBack mHeaderClickCallback;

    private MomentPhotoDataSource mDataSource;

    /**
     * Toggling the same dbId a second time removes the entry, so the map never holds duplicates;
     * onRestoreInstanceState replaces the whole map.
     */
    private HashMap<Long, PictureStreamInfo> mSelectionItems = new HashMap<Long, PictureStreamInfo>();

    private static final String KEY_IS_EDIT_MODE = "is_edit_mode";

    private static final String KEY_SELECTED_ITEMS = "selected_items";

    /**
     * Decides whether cell checkboxes are shown and whether a header shows its checkbox or its
     * menu icon.
     */
    private boolean mIsEditMode;

    /**
     * Taken from the first header view whose height is nonzero; before layout getHeight returns 0,
     * so the capture is retried on later header binds.
     */
    private int headerHeight;

    /**
     * Top edge of the cell at mHeaderPosition, updated whenever getView binds that position.
     */
    private int top;

    /**
     * Set from the tapped moment's positionInAdapter on a menu click; it starts at 0, so position
     * 0 is tracked until then.
     */
    private int mHeaderPosition;

    private StickyGridHeadersGridView mStickyGridHeadersGridView;

    /**
     * columnWidth is used as both the width and the height of each cell, so cells are square.
     */
    public StickyGridAdapter(Context context, int columnWidth) {
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDataSource = MomentPhotoDataSource.getInstance();
        mColumnWidth = columnWidth;
        mContext = context;
    }

    public void setStickyGridHeadersGridView(StickyGridHeadersGridView gridHeadersGridView) {
        this.mStickyGridHeadersGridView = gridHeadersGridView;
    }

    @Override
    public int getCount() {
        // Only photos are counted; the sticky grid view inserts the headers itself, grouping
        // positions by getHeaderId.
        return mDataSource.getTotalPhotoCount();
    }

    /**
     * Returns null when the position maps to no moment, or when the moment's photo list is absent
     * or shorter than the index, for example while its photos are not yet loaded.
     */
    @Override
    public PictureStreamInfo getItem(int position) {
        AdapterPosition adapterPosition = mDataSource.getAdapterPosition(position);
        PictureStreamInfo pictureStreamInfo = null;
        if (adapterPosition != null) {
            ArrayList<Object> momentPhotoList = mDataSource.getMomentPhotoList(adapterPosition.momentId);
            if (momentPhotoList != null
                && adapterPosition.positionInMoment >= 0
                && adapterPosition.positionInMoment < momentPhotoList.size()) {

                final Object photo = momentPhotoList.get(adapterPosition.positionInMoment);
                pictureStreamInfo = PictureStreamInfo.conversionsToPictureStreamInfo(photo);
                pictureStreamInfo.momentId = adapterPosition.momentId;
                pictureStreamInfo.momentPosition = adapterPosition.momentPosition;
            }
        }
        return pictureStreamInfo;
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so items have no stable ids.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.picture_fragment_grid_item, parent, false);
            convertView.setLayoutParams(new AbsListView.LayoutParams(mColumnWidth, mColumnWidth));
        }
        logD("getView ~~~~~~~~~~~~~~~~~~~~~~~");
        ImageView image = (ImageView)convertView.findViewById(R.id.image);
        CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.checkbox);
        // Recycled cells keep their old checkbox state, so it is reset before the real state is
        // applied.
        checkBox.setChecked(false);
        checkBox.setVisibility(mIsEditMode ? View.VISIBLE : View.GONE);

        PictureStreamInfo pictureStreamInfo = getItem(position);
        if (pictureStreamInfo != null) {
            if (mIsEditMode) {
                // A cell shows as checked only while its dbId is a key of the selection map.
                checkBox.setChecked(mSelectionItems.containsKey(pictureStreamInfo.dbId));
            }
            Picasso.with(mContext)
                .load(9, pictureStreamInfo.gcid,
                    pictureStreamInfo.djangoId).placeholder(R.drawable.album_image).into(image);
        } else {
            // bind default data
            if (checkBox != null)
                checkBox.setChecked(false);
            // Cancelling the pending request keeps a recycled ImageView from later receiving a
            // photo that belonged to another position.
            Picasso.with(mContext).cancelRequest(image);
            image.setImageResource(R.drawable.album_image);

        }
        if (position == mHeaderPosition) {
            top = convertView.getTop();
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.kb_layout_picturestream_gridheader, parent, false);
        }
        // Only the first header bound after layout sets headerHeight; later headers do not
        // overwrite it.
        if (headerHeight == 0)
            headerHeight = convertView.getHeight();
        logD("getHeaderView ~~~~~~~~~~~~~~~~~~~~~~~");
        bindDataToHeader(convertView, getHeaderItem(position), position);
        return convertView;
    }

    /**
     * get header item according position, the header images is sticky
     * so header position is discrete
     * 
     * @param adapterViewPosition
     * @return the moment whose first photo is at this position, otherwise null
     */
    private Moment getHeaderItem(int adapterViewPosition) {
        logD("getHeaderItem position : " + adapterViewPosition + "");

        AdapterPosition adapterPosition = mDataSource.getAdapterPosition(adapterViewPosition);
        Moment headerItem = null;
        if (adapterPosition != null) {
            // A header belongs only to a moment's first photo, index 0; for any other index null
            // is returned. Reaching a header is also the moment at which the moment's photos are
            // requested through TimelineController, if the data source says they are needed.
            if (adapterPosition.positionInMoment == 0) {
                if (mDataSource.needLoadPhotos(adapterPosition.momentId, adapterPosition.momentPosition)) {
                    TimelineController.getInstance(mContext).getMomentPhotos(adapterPosition.momentId);
                }

                headerItem = mDataSource.getMoment(adapterPosition.momentPosition);
            }
        }

        return headerItem;
    }

    @Override
    public long getHeaderId(int position) {
        // Positions below getCount are expected to map to an AdapterPosition; a null mapping
        // throws NullPointerException here. Every photo of one moment gets the same id, which is
        // what groups them under one header.
        AdapterPosition adapterPosition = mDataSource.getAdapterPosition(position);
        return adapterPosition.momentId;
    }

    @Override
    public String getStringHeaderId(int position) {
        return null;
    }

    /**
     * Each clickable child is tagged with the moment under a key equal to its own view id, so
     * onClick can read the moment back. A null moment is still stored as the tag, so tapping the
     * title or checkbox then passes null to the callback.
     */
    private void bindDataToHeader(View convertView, final Moment headerData, final int realPosition) {
        TextView tvTitle = (TextView)convertView.findViewById(R.id.tv_header_title);
        tvTitle.setTag(R.id.tv_header_title, headerData);
        ImageView ivMenu = (ImageView)convertView.findViewById(R.id.iv_header_menu);
        ivMenu.setTag(R.id.iv_header_menu, headerData);
        ImageView ivHeaderCheckBox = (ImageView)convertView.findViewById(R.id.iv_header_checkbox);
        ivHeaderCheckBox.setTag(R.id.iv_header_checkbox, headerData);
        if (headerData == null) {
            Log.error("StickyGridAdapter", "bind data to header, but the data of moment is null !!!!!!");
        } else {
            TextView tvDate = (TextView)convertView.findViewById(R.id.tv_header_date);

            Object[] venueInfo = mDataSource.getVenue(headerData.venueId);

            StringBuilder sbTitle = new StringBuilder();

            // Title choice: if the venue id is known but not cached, the venue is fetched and the
            // name alone is used; if it is cached, "district + name" is used when both are
            // non-empty, otherwise the name alone; with no venue id, the name alone. With no venue
            // name the title is empty, e.g. district "X" with an empty name gives "".
            if (venueInfo == null && !TextUtils.isEmpty(headerData.venueId)) {
                TimelineController.getInstance(mContext).getVenueInfoById(headerData.venueId);
                if (!TextUtils.isEmpty(headerData.venueName)) {
                    sbTitle.append(mContext.getString(R.string.picture_stream_header_title, headerData.venueName));
                }
            } else if (venueInfo != null) {
                String district = (String)venueInfo[VenueProperty.DISTRICT.ordinal()];
                if (!TextUtils.isEmpty(district) && !TextUtils.isEmpty(headerData.venueName)) {
                    sbTitle.append(mContext.getString(R.string.picture_stream_header_title_with_district, district,
                        headerData.venueName));
                } else if (!TextUtils.isEmpty(headerData.venueName)) {
                    sbTitle.append(mContext.getString(R.string.picture_stream_header_title, headerData.venueName));
                }
            } else if (!TextUtils.isEmpty(headerData.venueName)) {
                sbTitle.append(mContext.getString(R.string.picture_stream_header_title, headerData.venueName));
            }
            tvTitle.setText(sbTitle.toString());
            tvDate.setText(headerData.formatDate);
            tvTitle.setOnClickListener(this);
            ivMenu.setOnClickListener(this);
            ivHeaderCheckBox.setOnClickListener(this);
            if (mIsEditMode) {
                UiUtilities.setVisibilitySafe(ivHeaderCheckBox, View.VISIBLE);
                UiUtilities.setVisibilitySafe(ivMenu, View.GONE);

                // The header shows as fully selected only when selectedCount equals count, is
                // above 0, and the moment's photo list is loaded. For example, count 5 with
                // selectedCount 5 and a loaded list shows selected; a moment with count 0 never
                // does.
                int selectedCount = headerData.selectedCount;
                boolean momentHasPhotos = mDataSource.getMomentPhotoList(headerData.id) != null;
                if (selectedCount == headerData.count && selectedCount > 0 && momentHasPhotos) {
                    ivHeaderCheckBox.setImageResource(R.drawable.kb_pic_stream_menu_selected);
                } else {
                    ivHeaderCheckBox.setImageResource(R.drawable.kb_pic_stream_menu_unselected);
                }
            } else {
                UiUtilities.setVisibilitySafe(ivHeaderCheckBox, View.GONE);
                UiUtilities.setVisibilitySafe(ivMenu, View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped while no callback is registered.
        if (v != null && mHeaderClickCallback != null) {
            if (v.getId() == R.id.tv_header_title) {
                Moment headerData = (Moment)v.getTag(R.id.tv_header_title);
                mHeaderClickCallback.onHeaderClick(v, headerData, 0);
            } else if (v.getId() == R.id.iv_header_checkbox) {
                Moment headerData = (Moment)v.getTag(R.id.iv_header_checkbox);
                mHeaderClickCallback.onHeaderClick(v, headerData, 0);
            } else if (v.getId() == R.id.iv_header_menu) {
                Moment headerData = (Moment)v.getTag(R.id.iv_header_menu);
                // A menu tap on a header with no moment does nothing.
                if (headerData == null) {
                    return;
                }
                // This records which cell getView should track in top; the next statement needs
                // setStickyGridHeadersGridView to have been called, or it throws
                // NullPointerException.
                mHeaderPosition = headerData.positionInAdapter;
                mHeaderClickCallback.onHeaderClick(v, (Moment)v.getTag(R.id.iv_header_menu),
                    mStickyGridHeadersGridView.getCurrrntPressedheaderViewBottom());
            }
        }
    }

    /**
     * Add or remove item to selection items
     * 
     * @param info
     * @return 1 isSelected<br/>
     *         0 not selected<br/>
     *         -1 not support
     */
    private int doAddSelectionItem(PictureStreamInfo info) {
        int result = -1;
        if (info == null) {
            return result;
        }
        logD("addSelectionItem picture info id : " + info.dbId);
        // Works as a toggle: a present id is removed (returns 0), an absent one is added (returns
        // 1).
        if (mSelectionItems.containsKey(info.dbId)) {
            mSelectionItems.remove(info.dbId);
            result = 0;
        } else {
            mSelectionItems.put(info.dbId, info);
            result = 1;
        }
        return result;
    }

    /**
     * Add or remove all photos of the moment to selection items
     * 
     * @param momentHeader
     * @return 1 isSelected<br/>
     *         0 not selected<br/>
     *         -1 not support
     */
    private int doAddSelectionItem(Moment momentHeader) {
        int result = -1;
        // If every photo of the moment is selected (selectedCount == count), all loaded photos are
        // deselected and 0 is returned. If fewer are selected, all loaded photos are selected and
        // 1 is returned. A selectedCount above count, or a null or empty list, returns -1. Only
        // photos in the loaded list are touched, even when count differs from the list size.
        ArrayList<Object> momentPhotoList = mDataSource.getMomentPhotoList(momentHeader.id);
        if (momentPhotoList != null && momentPhotoList.size() > 0) {
            int photoCount = momentHeader.count;
            if (momentHeader.selectedCount == photoCount) {
                for (int i = 0; i < momentPhotoList.size(); i++) {
                    addSelectionItem(momentPhotoList.get(i), false);
                }
                result = 0;
            } else if (momentHeader.selectedCount < photoCount) {
                for (int i = 0; i < momentPhotoList.size(); i++) {
                    addSelectionItem(momentPhotoList.get(i), true);
                }
                result = 1;
            }
        }
        return result;
    }

    /**
     * Add or remove item to selection items arguments the photo is isSelected
     * 
     * @param photo
     * @param isSelected
     */
    private void addSelectionItem(Object photo, boolean isSelected) {
        // Selecting an id that is already selected, or deselecting an absent one, leaves the map
        // as it is.
        long photoId = (Long)((Object[])photo)[PHOTO_ID.ordinal()];
        if (isSelected && !mSelectionItems.containsKey(photoId)) {
            mSelectionItems.put(photoId, PictureStreamInfo.conversionsToPictureStreamInfo(photo));
        } else if (!isSelected && mSelectionItems.containsKey(photoId)) {
            mSelectionItems.remove(photoId);
        }
    }

    public int getSelectedCount() {
        return mSelectionItems.size();
    }

    /**
     * A real mode change drops the selection and resets every moment's selectedCount; setting the
     * current mode again keeps the selection.
     */
    public void setEditMode(boolean editMode) {
        boolean oldMode = mIsEditMode;
        if (oldMode != editMode) {
            mSelectionItems.clear();
            mDataSource.clearSelectedCount();
            mIsEditMode = editMode;
            notifyDataSetChanged();
        }
    }

    public void addSelectionItem(int position) {
        PictureStreamInfo pictureStreamInfo = getItem(position);
        if (pictureStreamInfo != null) {
            int result = doAddSelectionItem(pictureStreamInfo);
            // The moment is looked up by momentPosition and must exist, since result is always 0
            // or 1 for a non-null info and both cases read it. selectedCount is kept within
            // 0..count; for example, count 3 with selectedCount 3 gives 4 here, which is clamped
            // back to 3.
            Moment momentHeader = mDataSource.getMoment(pictureStreamInfo.momentPosition);
            int selectedCount;
            switch (result) {
                case 1:
                    selectedCount = momentHeader.selectedCount;
                    selectedCount++;
                    if (selectedCount > momentHeader.count) {
                        selectedCount = momentHeader.count;
                    }
                    momentHeader.selectedCount = selectedCount;
                    logD("HeaderAdapter addSelectionItem, selected : " + pictureStreamInfo.momentId);
                    notifyDataSetChanged();
                    break;
                case 0:
                    selectedCount = momentHeader.selectedCount;
                    selectedCount--;
                    if (selectedCount < 0) {
                        selectedCount = 0;
                    }
                    logD("HeaderAdapter addSelectionItem, unselected : " + pictureStreamInfo.momentId);
                    momentHeader.selectedCount = selectedCount;
                    notifyDataSetChanged();
                    break;
                default:
                    break;
            }

        }
    }

    public boolean isEditMode() {
        return mIsEditMode;
    }

    /**
     * Unlike the per-photo path, selectedCount is set outright to count or to 0 instead of being
     * stepped.
     */
    public void addSelectionItem(Moment moment) {
        int result = doAddSelectionItem(moment);
        switch (result) {
            case 1:
                moment.selectedCount = moment.count;
                notifyDataSetChanged();
                break;
            case 0:
                moment.selectedCount = 0;
                notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the adapter's own map, so callers that change it also change the selection without
     * updating any moment's selectedCount.
     */
    public HashMap<Long, PictureStreamInfo> getSelectionItems() {
        return mSelectionItems;
    }

    /**
     * Returns null rather than an empty list when nothing is selected; the order follows the
     * HashMap's iteration order.
     */
    public List<FileModel> getSelectedItemsInFileModelList() {
        List<FileModel> fileModels = null;
        if (mSelectionItems != null && !mSelectionItems.isEmpty()) {
            fileModels = new LinkedList<FileModel>();
            Collection<PictureStreamInfo> infos = mSelectionItems.values();
            FileModel fileModel = null;
            for (PictureStreamInfo pictureStreamInfo : infos) {
                fileModel = pictureStreamInfo.convertToFileModel();
                fileModels.add(fileModel);
            }
        }
        return fileModels;
    }

    public void setHeaderClickCallback(HeaderClickCallBack callback) {
        mHeaderClickCallback = callback;
    }

    /**
     * Same reset as a mode change, but without changing the mode or calling notifyDataSetChanged,
     * so visible cells stay as drawn until the next rebind.
     */
    public void clear() {
        mSelectionItems.clear();
        mDataSource.clearSelectedCount();
    }

    /**
     * The live map is stored, together with the current edit mode.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_IS_EDIT_MODE, isEditMode());
        outState.putSerializable(KEY_SELECTED_ITEMS, mSelectionItems);
    }

    @SuppressWarnings("unchecked")
    public boolean onRestoreInstanceState(Bundle savedInstanceState) {
        mIsEditMode = savedInstanceState.getBoolean(KEY_IS_EDIT_MODE);
        mSelectionItems = (HashMap<Long, PictureStreamInfo>)savedInstanceState.getSerializable(KEY_SELECTED_ITEMS);
        return mIsEditMode;
    }

    /**
     * Discards its message, so every logD call has no effect.
     */
    private void logD(String message) {
    }
}
