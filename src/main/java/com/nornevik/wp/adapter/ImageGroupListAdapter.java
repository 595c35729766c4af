/*
 * Shows image groups as grid cells, each with up to four preview bitmaps and a caption of the
 * group's display name followed by its length in parentheses. Groups are found by their own id
 * through a linear search, so refreshItem and removeItem do nothing, and getListItem returns null,
 * when the id is unknown. None of the mutators notify; refreshData triggers the redraw.
 */
package com.nornevik.wp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornevik.android.library.legacy.entity.ImageGroupInfo;
import com.nornevik.wp.R;

import java.util.ArrayList;

public class ImageGroupListAdapter extends BaseAdapter {

	private ArrayList<ImageGroupInfo> mList;
	private Context mContext;
	private int mWidth;

	public ImageGroupListAdapter(Context context, int width) {
		this.mList = new ArrayList<ImageGroupInfo>();

		this.mContext = context;
		this.mWidth = width;
	}

	public void addItem(ImageGroupInfo iInfo) {
		mList.add(iInfo);
	}

	/**
	 * Replaces the bitmaps of the group with the given id; the cell shows them after the next
	 * refreshData.
	 */
	public void refreshItem(Bitmap[] bitmaps, int id) {
		int position = getListPosition(id);
		if (position > -1) {
			ImageGroupInfo info = mList.get(position);
			info.setBitmaps(bitmaps);
		}
	}

	public void removeItem(int id) {
		int position = getListPosition(id);
		if (position > -1) {
			mList.remove(position);
		}
	}

	public int getListCount() {
		return mList.size();
	}

	public void refreshData() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	public ImageGroupInfo getListItem(int id) {
		int position = getListPosition(id);
		return position > -1 ? mList.get(position) : null;
	}

	@Override
	public ImageGroupInfo getItem(int position) {
		// Unlike getListItem, this indexes by position and throws for a position outside the list.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled cell is reused as it is; only the slots that have a matching bitmap are set
		// again.
		if (v == null) {
			v = LayoutInflater.from(mContext).inflate(R.layout.grid_cell, null);
		}
		if (position < mList.size()) {
			ImageGroupInfo gridCellInfo = mList.get(position);
			ImageView upLView = (ImageView) v.findViewById(R.id.image_up_left);
			ImageView upRView = (ImageView) v
					.findViewById(R.id.image_up_right);
			ImageView downLView = (ImageView) v
					.findViewById(R.id.image_down_left);
			ImageView downRView = (ImageView) v
					.findViewById(R.id.image_down_right);
			Bitmap[] bitmaps = gridCellInfo.getBitmaps();
			if (bitmaps != null && bitmaps.length > 0) {
				// Indices 0 to 3 map to the up-left, up-right, down-left and down-right slots;
				// bitmaps past the fourth are not shown.
				for (int i = 0; i < 4 && i < bitmaps.length; i++) {
					switch (i) {
					case 0:
						upLView.setImageBitmap(bitmaps[i]);
						break;
					case 1:
						upRView.setImageBitmap(bitmaps[i]);
						break;
					case 2:
						downLView.setImageBitmap(bitmaps[i]);
						break;
					case 3:
						downRView.setImageBitmap(bitmaps[i]);
						break;
					}
				}
			}

			TextView textView = (TextView) v.findViewById(R.id.grid_text);
			textView.setText(gridCellInfo.getDisplay_name() + "("
					+ gridCellInfo.getLength() + ")");
		}
		return v;
	}

	/**
	 * Returns the first index whose id matches, or -1. With duplicate ids, the earliest entry
	 * wins.
	 */
	private int getListPosition(int id) {
		for (int i = 0; i < mList.size(); i++) {
			int lId = mList.get(i).getId();
			if (id == lId) {
				return i;
			}
		}

		return -1;
	}
}
