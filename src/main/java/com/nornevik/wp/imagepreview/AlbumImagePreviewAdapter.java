/*
 * Feeds a ViewPager with zoomable image pages, one per row of an album cursor. Each page is built
 * in instantiateItem from an ImageInfo read at that row and is loaded through Picasso. A
 * PicassoCallback tied to the page's root view then hides the progress view and either resets
 * rotation or shows an error message. changeCursor replaces and closes the previous cursor and
 * triggers a refresh, which the dataChanged flag turns into rebuilding every page.
 */
package com.nornevik.wp.imagepreview;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornevik.android.library.legacy.util.AndroidUtils;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.util.Common;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class AlbumImagePreviewAdapter extends PagerAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Owned by the adapter once it is passed to changeCursor: it is closed when it is replaced.
     */
    private Cursor mCursor;// 当前的cursor
    private PhotoViewAttacher.OnViewTapListener mListener;

    public AlbumImagePreviewAdapter(Context context, PhotoViewAttacher.OnViewTapListener listener) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mListener = listener;
    }

    /**
     * The old cursor is closed before the swap, so callers must not keep using it; a null
     * newCursor empties the pager because getCount then returns 0.
     */
    public void changeCursor(Cursor newCursor) {
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
        mCursor = newCursor;
        notifyDataSetChanged();
    }

    /**
     * True only while super.notifyDataSetChanged runs, during which the ViewPager calls
     * getItemPosition for each page. Returning POSITION_NONE then makes it destroy and re-create
     * every page; at other times pages keep their positions.
     */
    private boolean dataChanged = false;

    @Override
    public void notifyDataSetChanged() {
        dataChanged = true;
        super.notifyDataSetChanged();
        dataChanged = false;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public int getItemPosition(Object object) {
        return dataChanged ? POSITION_NONE : POSITION_UNCHANGED;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageInfo imageItem = getImageItem(position);
        View mImageItemView = null;
        // When the cursor is null or cannot move to the position, no view is inflated or added and
        // null is returned.
        if (imageItem != null) {
            mImageItemView = mLayoutInflater.inflate(R.layout.kb_imagepreview_item, null);
            PhotoView mImageView = (PhotoView) UiUtilities.getView(mImageItemView, R.id.iv_image);
            // The tag holds the PhotoView so that PicassoCallback can reach it from the root view
            // alone.
            mImageItemView.setTag(mImageView);
            mImageView.setFocusableInTouchMode(true);
            mImageView.setOnViewTapListener(mListener);
            Picasso.with(mContext)
                    .load(imageItem.zoomType, imageItem.gcid, imageItem.djangoId).into(mImageView, new PicassoCallback(mImageItemView));
            container.addView(mImageItemView);
        }
        return mImageItemView;
    }

    @Override
    public int getCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    private ImageInfo getImageItem(int position) {
        ImageInfo imageItem = null;
        if (mCursor != null && mCursor.moveToPosition(position)) {
            imageItem = ImageInfo.createByAlbumPicCursor(mCursor);
        }
        return imageItem;
    }

    private class PicassoCallback implements Callback {
        private View mRootView;

        public PicassoCallback(View pView) {
            mRootView = pView;
        }

        @Override
        public void onSuccess() {
            PhotoView sImageView = (PhotoView) mRootView.getTag();
            if (sImageView != null) {
                sImageView.setPhotoViewRotation(0);
            }
            UiUtilities.setVisibilitySafe(mRootView, R.id.pb_view_loading, View.GONE);
            UiUtilities.setVisibilitySafe(mRootView, R.id.tv_network_error, View.GONE);
        }

        @Override
        public void onError() {
            UiUtilities.setVisibilitySafe(mRootView, R.id.pb_view_loading, View.GONE);
            UiUtilities.setVisibilitySafe(mRootView, R.id.tv_network_error, View.VISIBLE);
            // The message checks run in order: SD card not ready first, then no network, otherwise
            // a generic download error.
            if (!AndroidUtils.isSDCardReady()) {
                UiUtilities.setText(mRootView, R.id.tv_network_error,
                        mContext.getString(R.string.kb_enable_sd_card));
            } else if (!Common.checkNetWorkState()) {
                UiUtilities.setText(mRootView, R.id.tv_network_error,
                        mContext.getString(R.string.imgbrower_network_error));
            } else {
                UiUtilities.setText(mRootView, R.id.tv_network_error,
                        mContext.getString(R.string.imgbrower_download_error));
            }
        }
    }
}
