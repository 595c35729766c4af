/*
 * Backs an image grid by keeping a list of MediaInfo entries and a separate list of selected ids.
 * Each cell shows the image, a loading spinner, a selected mark and an upload mark. Until the list
 * has entries, getCount falls back to imageCount so the grid can show placeholder cells, with
 * spinners only in a window of 19 positions from firstVisibleItem. addItem, refreshItem,
 * refreshItems, removeItem and setAllItems do not notify the view, so callers follow them with
 * refreshData. Selection is matched by the value of MediaInfo.getId in the selection helpers and
 * in getSelectImagePath.
 */
package com.nornevik.wp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nornevik.android.library.legacy.entity.MediaInfo;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.wp.R;

import java.util.ArrayList;

public class ImageListAdapter extends BaseAdapter {
	private ArrayList<MediaInfo> mList = new ArrayList<MediaInfo>();
	private Context mContext;
	private int mWidth;
	/**
	 * Start of the spinner window: getView treats positions firstVisibleItem through
	 * firstVisibleItem + 18 as visible.
	 */
	private int firstVisibleItem;
	private ArrayList<Integer> selectedImageIdList = new ArrayList<Integer>();
	/**
	 * Placeholder count, used by getCount only while mList is null or empty.
	 */
	private int imageCount = 0;

	public ImageListAdapter(Context context, int width) {
		mContext = context;
		mWidth = width;
	}

	public void setFirstVisibleItem(int firstVisible) {
		firstVisibleItem = firstVisible;
	}

	public void setAllItems(ArrayList<MediaInfo> infos) {
		mList = infos;
	}

	public void setImgCount(int count) {
		imageCount = count;
		this.notifyDataSetChanged();
	}

	public ArrayList<MediaInfo> getAllItems() {
		return mList;
	}

	public void addItem(MediaInfo iInfo) {
		mList.add(iInfo);
	}

	public void refreshItem(Bitmap b, int index) {
		mList.get(index).setImage(b);
	}
	
	public void refreshItems(String[] filePaths ,int uploadedCount) {
		MediaInfo iInfo = null;
		int status;
		for(int i=0;i<filePaths.length;i++) {
			status = 0;
			// Gives status 1 to the last uploadedCount paths: for 5 paths and uploadedCount 2,
			// indexes 3 and 4 get 1 and indexes 0 to 2 get 0.
			if(i+uploadedCount>=filePaths.length){
				status = 1;
			}
			iInfo = new MediaInfo(i, status, filePaths[i], null);
			mList.add(iInfo);
		}
	}
	
	public void removeItem(int i){
		mList.remove(i);
	}

	public void refreshData() {
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null || mList.size() == 0 ? imageCount : mList.size();
	}

	@Override
	public MediaInfo getItem(int position) {
		return position >= mList.size() || position < 0 ? null : mList
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public ArrayList<Integer> getSelectedItemIdList() {
		return selectedImageIdList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.image_list_item, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					Common.dip2px(mContext, mWidth), Common.dip2px(mContext,
							mWidth)));
		}
		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.image_ImageView);
		ImageView signImageView = (ImageView) convertView
				.findViewById(R.id.sign_ImageView);
		ImageView signUploadView = (ImageView) convertView
				.findViewById(R.id.sign_upload);
		ProgressBar progressBar = (ProgressBar) convertView
				.findViewById(R.id.image_loading);

		MediaInfo iInfo;
		// With no entries only placeholders are drawn; for firstVisibleItem 10, positions 10 to 28
		// show the spinner and all others hide it.
		if (mList == null || mList.size() == 0) {
			if (position < firstVisibleItem
					|| position > firstVisibleItem + 18) {
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
			}
		} else {
			if (position < mList.size()) {
				iInfo = mList.get(position);
				Bitmap b = iInfo.getImage();
				imageView.setImageBitmap(b);
				// Show the loading indicator only for visible items whose image is not loaded yet
				if (b == null
						&& mList.indexOf(iInfo) >= firstVisibleItem && mList
								.indexOf(iInfo) <= firstVisibleItem + 18) {
					progressBar.setVisibility(View.VISIBLE);
				} else {
					progressBar.setVisibility(View.GONE);
				}
				if (selectedImageIdList.contains(iInfo.getId())) {
					signImageView.setVisibility(View.VISIBLE);
				} else {
					signImageView.setVisibility(View.INVISIBLE);
				}
				if(iInfo.getState() == 1) {
					signUploadView.setVisibility(View.VISIBLE);
				} else {
					signUploadView.setVisibility(View.INVISIBLE);
				}
			}
		}
		return convertView;
	}

	public String[] getSelectImagePath() {
		String[] filePaths = new String[selectedImageIdList.size()];
		int i = 0;
		// When the selection is as large as the list, paths come straight from mList in list
		// order. Otherwise each selected id is looked up in selection order, and an id with no
		// matching entry leaves a null slot at the end of the array.
		if (selectedImageIdList.size() == mList.size()) {
			for(MediaInfo iInfo : mList){
				filePaths[i] = iInfo.getMediaPath();
				i++;
			}
		} else {
			for (Integer id : selectedImageIdList) {
				for (MediaInfo iInfo : mList) {
					if (iInfo.getId() ==  id) {
						filePaths[i] = iInfo.getMediaPath();
						i++;
					}
				}
			}
		}
		
		return filePaths;
	}

	public void selectAllImage() {
		if (mList.size() != 0) {
			// Acts as a toggle: if the selection already holds as many ids as there are entries,
			// the call clears it instead.
			if (selectedImageIdList.size() != mList.size()) {
				int id;
				for (int i = 0; i < mList.size(); i++) {
					id = mList.get(i).getId();
					if (!selectedImageIdList.contains(mList.get(i).getId())) {
						selectedImageIdList.add(id);
					}
				}
				this.notifyDataSetChanged();
			}else {
				cancelSelectImage();
			}
		}
	}

	public void reverseSelectImage() {
		if (mList.size() != 0) {
			if (mList.size() != selectedImageIdList.size()) {
				ArrayList<Integer> itemIdList = new ArrayList<Integer>();
				for (MediaInfo iInfo : mList)
					itemIdList.add(iInfo.getId());
				// selectedImageIdList.get(i) is an Integer, so remove drops that id by value
				// rather than by index.
				for (int i = 0; i < selectedImageIdList.size(); i++)
					itemIdList.remove(selectedImageIdList.get(i));
				selectedImageIdList = itemIdList;
			} else {
				selectedImageIdList.clear();
			}
			this.notifyDataSetChanged();
		}
	}

	public void cancelSelectImage() {
		selectedImageIdList.clear();
		this.notifyDataSetChanged();
	}
}
