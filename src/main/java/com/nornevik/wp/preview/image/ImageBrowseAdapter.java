/*
 * Supplies a ViewPager with one zoomable image page per row of a cursor. Each page is inflated in
 * instantiateItem and its image is loaded asynchronously by Picasso, whose callback updates that
 * page's loading and error views. destroyItem cancels any pending load before removing the page.
 * The cursor is shared by every lookup, so methods that scan it move its position.
 */
package com.nornevik.wp.preview.image;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornevik.android.library.file.model.FileModel;
import com.nornevik.android.library.util.UiUtil;
import com.nornevik.wp.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener;

public class ImageBrowseAdapter extends PagerAdapter {

    /**
     * Keeps the page's root view so the callback can reach that page's progress and error views
     * once loading finishes.
     */
    private class PicassoCallback implements Callback {
        private View mRootView;

        public PicassoCallback(final View pView) {
            mRootView = pView;
        }

        @Override
        public void onSuccess() {
            UiUtil.setVisibilitySafe(mRootView, R.id.pb_view_loading, View.GONE);
        }

        @Override
        public void onError() {
            TextView txt = ((TextView) UiUtil.getView(mRootView, R.id.tv_load_error));
            txt.setText(R.string.message_fail_get_image);
        }
    }

    private LayoutInflater mLayoutInflater;
    private Cursor mCursor;
    private Context mContext;
    private OnViewTapListener mListener;

    public ImageBrowseAdapter(final Context pContext, final OnViewTapListener pListener) {
        this.mContext = pContext;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        mListener = pListener;
    }

    /**
     * Closes the previous cursor before taking the new one, so the adapter owns the cursor it is
     * given; passing null leaves the pager with zero pages.
     */
    public void changeCursor(final Cursor pCursor) {
        if (mCursor != null) {
            mCursor.close();
        }
        mCursor = pCursor;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    @Override
    public boolean isViewFromObject(final View pView, final Object pObject) {
        return pView == pObject;
    }

    @Override
    public Object instantiateItem(final ViewGroup pContainer, final int pPosition) {
        // Inflated without a parent because the view is added to the container below; the view
        // itself is returned as the page key, which isViewFromObject compares by identity.
        View view = mLayoutInflater.inflate(R.layout.kb_image_browse_item, null);

        PhotoView ivImage = (PhotoView) UiUtil.getView(view, R.id.iv_image);
        view.setTag(ivImage);
        ivImage.setFocusableInTouchMode(true);
        ivImage.setOnViewTapListener(mListener);

        View vProgress = UiUtil.getView(view, R.id.pb_view_loading);
        vProgress.setVisibility(View.VISIBLE);
        vProgress.setOnClickListener(mProgressClickListener);

        final FileModel model = getFileItem(pPosition);
        Picasso.with(mContext).load(3, model.gcid, model.djangoid)
                .into(ivImage, new PicassoCallback(view));

        pContainer.addView(view);

        return view;
    }

    /**
     * Moves the shared cursor to the requested row before building the model, and returns null
     * when no cursor is set.
     */
    public FileModel getFileItem(final int pPosition) {
        if (mCursor == null) return null;
        mCursor.moveToPosition(pPosition);
        return FileModel.createFileModelFromCursor(mCursor);
    }

    @Override
    public void destroyItem(final ViewGroup pContainer, final int pPosition, final Object pObject) {
        View itemView = (View) pObject;
        PhotoView photoView = (PhotoView) UiUtil.getView(itemView, R.id.iv_image);
        Picasso.with(mContext).cancelRequest(photoView);
        pContainer.removeView(itemView);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getFileItem(position).fileName;
    }

    @Override
    public int getItemPosition(final Object pObject) {
        // Reporting every page as gone makes the pager rebuild all pages after
        // notifyDataSetChanged, so a swapped cursor shows new content.
        return POSITION_NONE;
    }

    /**
     * Returns -1 when the argument is not an Integer or no row matches; with duplicate ids the
     * last match wins, since the loop keeps scanning. The cursor's original position is restored
     * afterwards.
     */
    public int findItemPosition(final Object pClickedItemId) {
        int index = -1;
        if (pClickedItemId instanceof Integer) {
            int curPos = mCursor.getPosition();

            Integer clickedId = (Integer) pClickedItemId;

            for (int i = 0; i != getCount(); ++i) {
                final FileModel model = getFileItem(i);
                if (clickedId == model._id) {
                    index = i;
                }
            }
            mCursor.moveToPosition(curPos);
        }
        return index;
    }

    /**
     * Tapping the loading view forwards to the same view-tap listener, with coordinates 0,0.
     */
    private View.OnClickListener mProgressClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onViewTap(v, 0, 0);
            }
        }
    };

}
