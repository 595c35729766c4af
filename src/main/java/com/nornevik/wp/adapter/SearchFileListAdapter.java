/*
 * Backs a search results list of FileInfo entries, optionally followed by one extra row that uses
 * the search_file_more layout. getCount adds that row while currIndex + 500 is below searchTotal,
 * and getView treats any position at or past the end of mList as that row. File rows show an icon
 * chosen from the path, the name and the path, and a downloaded mark when a file exists at
 * localStorePath followed by the entry's path. setList swaps the list through a Handler, while
 * addItem and addItems append in place.
 */
package com.nornevik.wp.adapter;

import android.text.TextUtils;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornevik.android.library.legacy.entity.FileInfo;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.wp.R;
import com.nornevik.wp.util.FileType;

import java.io.File;
import java.util.ArrayList;

public class SearchFileListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Root for the downloaded check; setLocalStorePath extends it.
	 */
	private String localStorePath = Const.PATH_DIR_ROOT;
	private ArrayList<FileInfo> mList;
	/**
	 * Total hits set by the caller, compared in getCount and decremented by delItem.
	 */
	private int searchTotal;
	private int currIndex;
	/**
	 * Created when the adapter is constructed, so it posts to that thread's Looper.
	 */
	private Handler mHandler = new Handler();
	
	public SearchFileListAdapter(Context context) {
		mContext = context;
		mList = new ArrayList<FileInfo>();
	}

	public ArrayList<FileInfo> getAllItems() {
		return mList;
	}

	public void refresh() {
		this.notifyDataSetChanged();
	}

	public void setSearchTotal(int total) {
		searchTotal = total;
	}

	public void setCurrIndex(int idx) {
		currIndex = idx;
	}

	public int getListSize() {
		return mList.size();
	}

	public void clear() {
		if (mList.size() > 0) {
			mList.clear();
			refresh();
		}
	}

	public void setLocalStorePath(String userName) {
		// Appends to the current value, not to the root, so each call adds another segment: after
		// calls with a and then b, the path ends in /a/b.
		localStorePath = new StringBuilder(localStorePath).append("/")
				.append(userName).toString();
	}

	public void addItem(FileInfo finfo) {
		if (finfo != null) {
			finfo.setFormatFileSize(Common.parseFileSizeWithDecimal(finfo
					.getFileLength()));
			finfo.setFormatDate(Common.formatDate(
					finfo.getLastModifyDate() * 1000L, "yyyy-MM-dd HH:mm:ss"));
			mList.add(finfo);
		}
	}

	public void addItems(ArrayList<FileInfo> infos) {
		// Items go in as given, without the size and date formatting that addItem applies.
		if (infos != null && infos.size() != 0) {
			for (int i = 0; i < infos.size(); i++)
				mList.add(infos.get(i));
			this.notifyDataSetChanged();
		}
	}

	public void delItem(FileInfo finfo) {
		if (finfo != null) {
			// Lowering searchTotal keeps the more-row check in getCount in step with the removal.
			searchTotal--;
			mList.remove(finfo);
			this.notifyDataSetChanged();
		}
	}

	public void setList(final ArrayList<FileInfo> infos) {
		if (infos != null) {
			// The swap and the notify both run on the Handler's thread, so the list reference
			// changes there even when setList is called from another thread.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mList = infos;
					notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public int getCount() {
		int count;
		if (mList == null) {
			count = 0;
		} else if (currIndex + 500 >= searchTotal) {
			count = mList.size();
		} else {
			// One extra row for the "more" item
			count = mList.size() + 1;
		}
		return count;
	}

	@Override
	public FileInfo getItem(int position) {
		return position >= mList.size() || position < 0 ? null : mList
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileInfo finfo;
		if (convertView == null) {
			LayoutInflater factory = LayoutInflater.from(mContext);
			if (position >= mList.size()) {
				convertView = factory.inflate(R.layout.search_file_more, null);
			} else {
				convertView = factory.inflate(R.layout.search_file_list_item,
						null);
			}
		} 
		// A recycled view may have been inflated from the other layout, so each branch checks for
		// its own marker view id and inflates afresh when that view is missing.
		if(position >= mList.size()) {
			if(convertView.findViewById(R.id.search_text_more)==null) {
				LayoutInflater factory = LayoutInflater.from(mContext);
				convertView = factory.inflate(R.layout.search_file_more, null);
			}
		}else {
			if(convertView.findViewById(R.id.search_ftype_dir) == null) {
				LayoutInflater factory = LayoutInflater.from(mContext);
				convertView = factory.inflate(R.layout.search_file_list_item,
						null);
			}
			LinearLayout ftype_dir = (LinearLayout) convertView
					.findViewById(R.id.search_ftype_dir);
			LinearLayout ftype_file = (LinearLayout) convertView
					.findViewById(R.id.search_ftype_file);
			ImageView file_type_icon = (ImageView) convertView
					.findViewById(R.id.search_file_type_icon);
			ImageView fileIsDown = (ImageView) convertView
					.findViewById(R.id.search_fileIsDown);
			ImageView multiCheckbox = (ImageView) convertView
					.findViewById(R.id.search_iv_file_selected);
			finfo = mList.get(position);
			if (finfo.getFileType() == 1) {
				ftype_dir.setVisibility(View.VISIBLE);
				ftype_file.setVisibility(View.GONE);
				fileIsDown.setVisibility(View.GONE);
				TextView dir_name = (TextView) convertView
						.findViewById(R.id.search_dir_name);
				TextView dir_path = (TextView) convertView
						.findViewById(R.id.search_dir_path);

				// A share id counts only when it is non-empty and not "0"; such folders get the
				// shared folder icon.
				if (!TextUtils.isEmpty(finfo.getShareId()) && !"0".equals(finfo.getShareId())) {
					file_type_icon
							.setImageResource(R.drawable.folder_share);
				} else {
					file_type_icon
							.setImageResource(R.drawable.folder);
				}

				dir_name.setText(finfo.getFileName());
				dir_path.setText(finfo.getFilePath());

				multiCheckbox.setVisibility(View.GONE);
				convertView.setBackgroundColor(Color.TRANSPARENT);
			} else {
				String fileType = FileType.getFileType(finfo.getFilePath());
				file_type_icon.setImageResource(FileType
						.getIconFromFileType(fileType));

				ftype_dir.setVisibility(View.GONE);
				ftype_file.setVisibility(View.VISIBLE);
				TextView file_name = (TextView) convertView
						.findViewById(R.id.search_file_name);
				TextView file_path = (TextView) convertView
						.findViewById(R.id.search_file_path);

				file_name.setText(finfo.getFileName());
				file_path.setText(finfo.getFilePath());
				// The downloaded mark needs the SD card; the local path is localStorePath followed
				// directly by getFilePath, with no separator added here.
				if (Common.isSDCardAvailable()) {
					String strPath = new StringBuilder(localStorePath).append(
							finfo.getFilePath()).toString();
					File currFile = new File(strPath);
					if (currFile.exists()) {
						fileIsDown.setVisibility(View.VISIBLE);
					} else {
						fileIsDown.setVisibility(View.GONE);
					}
				} else {
					fileIsDown.setVisibility(View.GONE);
				}
				multiCheckbox.setVisibility(View.GONE);
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		return convertView;
	}
}
