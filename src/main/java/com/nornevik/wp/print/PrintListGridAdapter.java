/*
 * Backs a grid of print pictures with a cursor, drawing each row as a square cell with a checkbox
 * for multi-select. Selection is kept as a list of Boolean flags indexed by cursor position, plus
 * a running count. startActionMode sizes the list to the current row count, bindView and
 * changeSelectedStatus read and flip the flags, and getSelectedItems builds a parent model whose
 * children are the selected rows. Images load through Picasso using the application context.
 */
package com.nornevik.wp.print;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.nornevik.android.library.print.model.PrintPictureModel;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.adapter.StickyGridAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PrintListGridAdapter extends CursorAdapter {

    private boolean mInActionMode = false;

    private LayoutInflater mInflater;
	
	/**
	 * Applied to both width and height of every cell.
	 */
	private int mChildDimen;

    /**
     * Null until initActionMode first runs, so changeSelectedStatus, getSelectedItems,
     * exitActionMode and the select-all methods need startActionMode called before them.
     */
    private ArrayList<Boolean> mSelectedPositions;
    /**
     * The number of true flags, kept up by toggles and by selectAll and unselectAll.
     */
    private int mSelectedCnts;

    private Context mContext;
    private Context mAppContext;

    
    public PrintListGridAdapter(Context ctx,Context appCtx,int childDimen) {
        // A null cursor with no auto-requery means the grid is empty until a cursor is swapped or
        // changed in.
        super(ctx, null, false);
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mChildDimen = childDimen;
        mContext = ctx;
        mAppContext = appCtx;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent; bindView sets the cell's layout params instead.
        View v = mInflater.inflate(R.layout.picture_fragment_grid_item, null);
        ViewHolder vh = initViewHolder(v);
        v.setTag(vh);
        return v;
    }

    @Override
    	public void bindView(View view, Context context, Cursor cursor) {
        view.setLayoutParams(new AbsListView.LayoutParams(mChildDimen, mChildDimen));
        // When no model can be built, only the placeholder image is set and the checkbox is left
        // as it was.
        PrintPictureModel picFile = PrintPictureModel.createModelFromCursor(cursor);
        // CursorAdapter moves the cursor to the row before calling bindView, so this equals the
        // adapter position.
        int position = cursor.getPosition();
        ViewHolder vh = (ViewHolder) view.getTag();
        
        if (picFile != null) {
            if (mInActionMode) {
                vh.checkBox.setVisibility(View.VISIBLE);

                // mSelectedPositions is filled by initActionMode; rows added to the cursor
                // afterwards get an unselected flag here before the lookup.
                while (mSelectedPositions.size() <= position) {
                    mSelectedPositions.add(false);
                }
                if (mSelectedPositions.get(position)) {
                    vh.checkBox.setChecked(true);
                } else {
                    vh.checkBox.setChecked(false);
                }
            } else {
                vh.checkBox.setVisibility(View.GONE);
            }
            
            Picasso.with(mAppContext).load(9, picFile.gcid, picFile.djangoid)
            .placeholder(R.drawable.album_image).into(vh.image);
            
        } else {
            vh.image.setImageResource(R.drawable.album_image);
        }
    }
    

    /**
     * Flags the first getCount rows and takes the count from the list size; for example, 12 rows
     * after startActionMode gives a count of 12. Visible checkboxes change only after the caller
     * refreshes the adapter.
     */
    public void selectAll() {
        if (isInActionMode()) {
            for (int i = 0; i < getCount(); ++i) {
                mSelectedPositions.set(i, true);
            }

            mSelectedCnts = mSelectedPositions.size();
        }
    }

    /**
     * Clears the flags in place; like selectAll, it needs a refresh to redraw the checkboxes.
     */
    public void unselectAll() {
        if (isInActionMode()) {
            for (int i = 0; i < getCount(); ++i) {
                mSelectedPositions.set(i, false);
            }

            mSelectedCnts = 0;
        }
    }

    public void startActionMode() {
        mInActionMode = true;
        initActionMode();
        // Rebinds visible cells so they show their checkboxes.
        notifyDataSetChanged();
    }

    /**
     * Does not notify the adapter, so checkboxes stay visible until the caller refreshes it.
     */
    public void exitActionMode() {
        mInActionMode = false;
        mSelectedCnts = 0;
        mSelectedPositions.clear();
    }

    public void initActionMode() {
        // Replaces any earlier list with one false flag per current row.
        mSelectedPositions = new ArrayList<Boolean>();

        for (int i = 0; i < getCount(); ++i) {
            mSelectedPositions.add(false);
        }
    }

    /**
     * Flips one flag and moves the count; for example, a false flag at position 3 becomes true and
     * the count goes from 0 to 1. Only the given view's checkbox is redrawn, and the new state is
     * returned.
     */
    public boolean changeSelectedStatus(View view, int position) {
        boolean oldStatus = mSelectedPositions.get(position);
        boolean newStatus = !oldStatus;
        mSelectedPositions.set(position, newStatus);

        if (newStatus) {
            mSelectedCnts++;
        } else {
            mSelectedCnts--;
        }

        ViewHolder vh = (ViewHolder) view.getTag();
        setSelected(vh, position);
        return newStatus;
    }

    /**
     * Returns null when nothing is selected; otherwise a new model whose children are the selected
     * rows, in position order. getItem moves the adapter's cursor to each selected row in turn.
     */
    public PrintPictureModel getSelectedItems() {
        PrintPictureModel model = null;

        if (mSelectedCnts == 0) {
        } else {
            model = new PrintPictureModel();

            for (int i = 0; i != mSelectedPositions.size(); ++i) {
                Boolean status = mSelectedPositions.get(i);

                if (status != null && status) {
                    Cursor cursor = (Cursor)getItem(i);
                    model.children.add(PrintPictureModel.createModelFromCursor(cursor));
                }
            }
        }

        return model;
    }

    private ViewHolder initViewHolder(View v) {
        ViewHolder vh = new ViewHolder();
        vh.image = (ImageView) v.findViewById(R.id.image);
        vh.checkBox = (CheckBox) v.findViewById(R.id.checkbox);
        return vh;
    }


    /**
     * Redraws one cell's checkbox from its flag, without a full rebind.
     */
    private void setSelected(ViewHolder vh, int position) {
        if (mInActionMode) {
            vh.checkBox.setVisibility(View.VISIBLE);

            if (mSelectedPositions.get(position)) {
                vh.checkBox.setChecked(true);
            } else {
                vh.checkBox.setChecked(false);
            }
        } else {
            vh.checkBox.setVisibility(View.GONE);
        }
    }

    public boolean isInActionMode() {
        return mInActionMode;
    }

    public int getSelectedCount() {
        return mSelectedCnts;
    }

    /**
     * Copies the picture's fields into the stream info; type is set again after fileType, so it
     * ends as 9.
     */
    private void populateInfo(StickyGridAdapter.PictureStreamInfo dataInfo,PrintPictureModel picFile){
        dataInfo.dbId = picFile._id;
        dataInfo.type = picFile.fileType;
        dataInfo.time = picFile.lastModifyDate;
        dataInfo.djangoId = picFile.djangoid;
        dataInfo.gcid = picFile.gcid;
        dataInfo.fileSize = picFile.fileLength;
        dataInfo.filePath = picFile.filePath;
        dataInfo.type = 9;
    }

    /**
     * Stored in each cell view's tag so bindView can reach the child views without searching for
     * them again.
     */
    private final class ViewHolder {
        public ImageView image;
        public CheckBox checkBox;
    }

}
