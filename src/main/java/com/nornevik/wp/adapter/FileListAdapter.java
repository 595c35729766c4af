/*
 * Backs a list or grid of file entries. Callers fill mList through addItem or addAllItems, can
 * sort it with a SortByFileInfo comparator, and getView or getGridView draws each entry according
 * to list_type. Entries of file type 1 are drawn as folders, with a back entry and a shared-folder
 * variant. Other entries get an icon chosen from their file name, a local thumbnail for images,
 * and a downloaded marker when a local copy exists under localStorePath. A separate selectedItems
 * list tracks multiple choice and drives the checkbox and the highlight. Several updates are
 * posted through mHandler, so list swaps and redraws run on the looper thread that created the
 * adapter.
 */
package com.nornevik.wp.adapter;

import android.text.TextUtils;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornevik.android.library.legacy.entity.FileInfo;
import com.nornevik.cloud.log.Log;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.android.library.legacy.util.SortByFileInfo;
import com.nornevik.wp.R;
import com.nornevik.wp.util.FileType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FileListAdapter extends BaseAdapter {

	public final static int CHOICE_MODE_SINGLE = 0;
	public final static int CHOICE_MODE_MULTIPLE = 1;

	public final static int TYPE_LISTVIEW = 0;
	public final static int TYPE_GRIDVIEW = 1;

	private ArrayList<FileInfo> mList;
	private Context mContext;
	/**
	 * Chooses between the two layouts; TYPE_GRIDVIEW routes getView to getGridView.
	 */
	private int list_type = TYPE_LISTVIEW;
	private String localStorePath = Const.PATH_DIR_ROOT;
	/**
	 * Thumbnail directory, kept with a trailing slash so a file name can be appended directly.
	 * setLocalThumbnailPath replaces it.
	 */
	private String localThumbnailPath = Const.PATH_DIR_ROOT + "/"
			+ ".thumbnail/";
	/**
	 * Scratch File shared by getView and getGridView for the thumbnail and download existence
	 * checks.
	 */
	private File mFile;
	private LayoutInflater factory;
	/**
	 * Set by add() while the target list has at most one entry. Once the list is longer, it
	 * decides whether a new folder goes to index 1 or index 0.
	 */
	private boolean mflag;
	private int choiceMode = CHOICE_MODE_SINGLE;
	private ArrayList<FileInfo> selectedItems = new ArrayList<FileInfo>();
	private Handler mHandler = new Handler();

	/**
	 * When true, the cached getIcon and getIsDown flags are ignored, and both checks go back to
	 * the file system.
	 */
	private boolean refreshList;

	public FileListAdapter(Context context) {
		this.mContext = context;
		this.mList = new ArrayList<FileInfo>();
		this.factory = LayoutInflater.from(mContext);
	}

	public ArrayList<FileInfo> getAllItem() {
		return mList;
	}

	/**
	 * Sorts the live list in place and redraws at once on the caller's thread, unlike the posted
	 * updates.
	 */
	public void sort(boolean sortIsAsc, String sortColumnName) {
		sort(sortIsAsc, sortColumnName, mList);
		notifyDataSetChanged();
	}

	private void sort(boolean sortIsAsc, String sortColumnName,
			ArrayList<FileInfo> fileList) {
		// SortByFileInfo takes the order from the direction and the column name given to setAsc.
		SortByFileInfo sSoft = new SortByFileInfo();
		sSoft.setAsc(sortIsAsc, sortColumnName);
		Collections.sort(fileList, sSoft);
	}

	/**
	 * Posted, so the mode switch, the selection reset and the redraw happen together on the
	 * handler thread. getChoiceMode still returns the old mode until the post runs.
	 */
	public void setChoiceMode(final int mode) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				choiceMode = mode;
				selectedItems.clear();
				notifyDataSetChanged();
			}
		});

	}

	public void setRefreshList(boolean refresh) {
		refreshList = refresh;
	}

	public void setListType(int type) {
		list_type = type;
		notifyDataSetChanged();
	}

	/**
	 * Empties the selection without redrawing, unlike clearSelectedItems, which also notifies when
	 * anything was selected.
	 */
	public void clearSelectItems() {
		selectedItems.clear();
	}

	public int getChoiceMode() {
		return choiceMode;
	}

	public ArrayList<FileInfo> getSelectedItems() {
		return selectedItems;
	}

	public int getSelectedCount() {
		return selectedItems == null ? 0 : selectedItems.size();
	}

	/**
	 * When isRoot is false, index 0 is skipped. Example: with 5 entries and isRoot false, entries
	 * 1 to 4 are selected.
	 */
	public void selectAllItems(boolean isRoot) {
		if (mList.size() == 0)
			return;

		selectedItems.clear();
		int i = isRoot ? 0 : 1;
		for (; i < mList.size(); i++)
			selectedItems.add(mList.get(i));
		notifyDataSetChanged();
	}

	public void dataChanged() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});

	}

	/**
	 * Inverts the selection over the same range selectAllItems uses. The size test treats the
	 * selection as complete when its size equals the number of entries in range. Example: with 5
	 * entries and isRoot false, 4 selected give 5 == 4 + 1, so the selection is emptied. Otherwise
	 * the unselected entries in range become the new selection.
	 */
	public void antiSelectedItems(boolean isRoot) {
		if (mList.size() == 0)
			return;
		int i = isRoot ? 0 : 1;
		if (mList.size() != selectedItems.size() + i) {
			ArrayList<FileInfo> antiSelectItems = new ArrayList<FileInfo>();
			for (; i < mList.size(); i++)
				antiSelectItems.add(mList.get(i));
			antiSelectItems.removeAll(selectedItems);
			// Replaces the list object, so a list returned earlier by getSelectedItems no longer
			// follows the selection.
			selectedItems = antiSelectItems;
		} else {
			selectedItems.clear();
		}

		notifyDataSetChanged();
	}

	public void clearSelectedItems() {
		if (selectedItems.size() > 0) {
			selectedItems.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Swaps in an empty list without notifying, so the view keeps its old rows until something
	 * else triggers a redraw.
	 */
	public void clear() {
		if (mList.size() > 0) {
			mList.clear();
			mList = null;
			mList = new ArrayList<FileInfo>();
		}
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	public void setLocalStorePath(String localPath) {
		this.localStorePath = localPath;
	}

	/**
	 * Creates the directory through Common.makeDir and stores it with a trailing slash for
	 * thumbnail names.
	 */
	public void setLocalThumbnailPath(String thumbnailPath) {
		Common.makeDir(thumbnailPath);
		this.localThumbnailPath = thumbnailPath + "/";
	}

	/**
	 * Fills in the formatted size and date, then inserts the item. The last-modified value is
	 * multiplied by 1000, so it is read as seconds and turned into milliseconds. While the target
	 * list has zero or one entries, the item is appended and mflag is set. A folder sets it to
	 * true; any other entry sets it to true only if mList, not the target list, is non-empty.
	 */
	private void add(FileInfo item, ArrayList<FileInfo> list) {

		if (item == null)
			return;

		item.setFormatFileSize(Common.parseFileSizeWithDecimal(item
				.getFileLength()));
		item.setFormatDate(Common.formatDate(
				item.getLastModifyDate() * 1000L,
				"yyyy-MM-dd HH:mm:ss"));

		// With more than one entry, folders go to index 1 if mflag is set and to index 0
		// otherwise, and other entries are appended. Example: [A, B] plus folder F gives [A, F, B]
		// with mflag true and [F, A, B] with mflag false.
		int length = list.size();
		if (length > 1) {
			if (item.getFileType() == 1) {

				int location = mflag ? 1 : 0;
				list.add(location, item);
			} else {
				list.add(item);
			}
		} else {
			if (item.getFileType() == 1)
				mflag = true;
			else
				mflag = mList.size() <= 0 ? false : true;
			list.add(item);
		}
	}

	/**
	 * Formats and appends a single entry at the end, without the folder placement add() applies,
	 * and notifies at once on the caller's thread.
	 */
	public void addItem(FileInfo item) {
		if (item != null) {
			item.setFormatFileSize(Common.parseFileSizeWithDecimal(item
					.getFileLength()));
			item.setFormatDate(Common.formatDate(
					item.getLastModifyDate() * 1000L,
					"yyyy-MM-dd HH:mm:ss"));
			mList.add(item);
			notifyDataSetChanged();
		}
	}

	/**
	 * Copies the incoming entries now and adds them to the live list later on the handler thread,
	 * so later changes to infos do not change what is added.
	 */
	public void addItem(final ArrayList<FileInfo> infos) {
		final ArrayList<FileInfo> sList = new ArrayList<FileInfo>();
		for (int i = 0; i < infos.size(); i++)
			sList.add(infos.get(i));

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < sList.size(); i++) {
					add(sList.get(i), mList);
				}
				sList.clear();
				notifyDataSetChanged();
			}
		});

	}

	/**
	 * Builds and sorts a new list on the caller's thread, then swaps it in on the handler thread.
	 * The comparator sets the final order, and ties keep the order add() produced.
	 */
	public void addAllItems(ArrayList<FileInfo> infos, boolean sortIsAsc,
			String sortColumnName) {
		final ArrayList<FileInfo> sFileInfo = new ArrayList<FileInfo>();
		for (int i = 0; i < infos.size(); i++) {
			add(infos.get(i), sFileInfo);
		}
		sort(sortIsAsc, sortColumnName, sFileInfo);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Clearing the old list before the swap also empties any list a caller got earlier
				// from getAllItem.
				mList.clear();
				mList = null;
				mList = sFileInfo;
				notifyDataSetChanged();
			}
		});

	}

	public void delItem(FileInfo item) {
		if (item != null) {
			mList.remove(item);
			notifyDataSetChanged();
		}
	}

	@Override
	public FileInfo getItem(int position) {
		// Returns null for an out-of-range position instead of throwing; the render methods then
		// return the view unchanged.
		return position < getCount() && position >= 0 ? mList.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * True when the entry has no cached icon; positions at or past the end give false.
	 */
	public boolean iconIsNull(int position) {
		return mList.size() > position ? !mList.get(position).getIcon() : false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (list_type == TYPE_GRIDVIEW)
			return getGridView(position, convertView, parent);

		ViewHolder sViewHolder;
		// A recycled view is reused only if it holds the list layout's icon, so a view built by
		// getGridView is inflated again.
		if (convertView == null
				|| convertView.findViewById(R.id.file_type_icon) == null) {
			convertView = factory.inflate(R.layout.file_list_item, null);

			sViewHolder = new ViewHolder();
			sViewHolder.ftype_dir = (LinearLayout) convertView
					.findViewById(R.id.ftype_dir);
			sViewHolder.ftype_file = (LinearLayout) convertView
					.findViewById(R.id.ftype_file);
			sViewHolder.dir_layout = (LinearLayout) convertView
					.findViewById(R.id.dir_layout);
			sViewHolder.file_type_icon = (ImageView) convertView
					.findViewById(R.id.file_type_icon);
			sViewHolder.fileIsDown = (ImageView) convertView
					.findViewById(R.id.fileIsDown);
			sViewHolder.multiCheckbox = (ImageView) convertView
					.findViewById(R.id.iv_file_selected);
			sViewHolder.dir_name = (TextView) convertView
					.findViewById(R.id.dir_name);
			sViewHolder.ret_parent_folder = (TextView) convertView
					.findViewById(R.id.ret_parent);
			sViewHolder.file_name = (TextView) convertView
					.findViewById(R.id.file_name);
			sViewHolder.file_size = (TextView) convertView
					.findViewById(R.id.file_size);
			sViewHolder.file_modify_last_date = (TextView) convertView
					.findViewById(R.id.file_modify_last_date);
			convertView.setTag(sViewHolder);

		} else {
			sViewHolder = (ViewHolder) convertView.getTag();
		}

		FileInfo item = getItem(position);
		if (item == null)
			return convertView;

		// File type 1 is drawn as a folder row, so the file detail block and the downloaded marker
		// are hidden.
		if (item.getFileType() == 1) {

			sViewHolder.ftype_dir.setVisibility(View.VISIBLE);
			sViewHolder.ftype_file.setVisibility(View.GONE);
			sViewHolder.fileIsDown.setVisibility(View.GONE);

			if (item.getIsBack())
				sViewHolder.file_type_icon.setImageResource(R.drawable.folder_back);
			else {
				// A folder counts as shared when its share id is neither empty nor the string "0".
				if (!TextUtils.isEmpty(item.getShareId()) && !"0".equals(item.getShareId()))
					sViewHolder.file_type_icon.setImageResource(R.drawable.folder_share);
				else
					sViewHolder.file_type_icon.setImageResource(R.drawable.folder);
			}

			sViewHolder.dir_name.setText(item.getFileName());
			// The back entry shows only the return-to-parent label, with no checkbox or highlight,
			// even in multiple choice mode.
			if (item.getIsBack()) {
				sViewHolder.dir_layout.setVisibility(View.GONE);
				sViewHolder.ret_parent_folder.setVisibility(View.VISIBLE);
				sViewHolder.multiCheckbox.setVisibility(View.GONE);
				convertView.setBackgroundColor(Color.TRANSPARENT);
			} else {
				sViewHolder.ret_parent_folder.setVisibility(View.GONE);
				sViewHolder.dir_layout.setVisibility(View.VISIBLE);
				// Each branch sets both the checkbox and the background, because a recycled view
				// can still carry another row's highlight.
				if (choiceMode == CHOICE_MODE_MULTIPLE) {
					sViewHolder.multiCheckbox.setVisibility(View.VISIBLE);
					if (selectedItems.contains(item)) {
						sViewHolder.multiCheckbox
								.setImageResource(R.drawable.selected_list);
						convertView.setBackgroundColor(0x3346B0FF);
					} else {
						sViewHolder.multiCheckbox.setImageBitmap(null);
						convertView.setBackgroundColor(Color.TRANSPARENT);
					}
				} else {
					sViewHolder.multiCheckbox.setVisibility(View.GONE);
					convertView.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		} else {

			// Image files look for a local thumbnail whose name is built from the thumbnail
			// directory, a fixed prefix, the item's gcid and ".jpg".
			String dFileType = FileType.getFileType(item.getFileName());
			if (dFileType.equals("image")) {
				StringBuilder builder = new StringBuilder();
				builder.append(localThumbnailPath).append("KT").append(item.getGcid()).append(".jpg");

				// The cached icon flag skips the file check unless refreshList is set. Otherwise
				// the thumbnail is used only if the file exists and is non-empty, and the flag is
				// then stored on the item.
				if (item.getIcon() && !refreshList) {

					sViewHolder.file_type_icon.setImageURI(Uri.parse(builder
							.toString()));
					item.setIsIcon(true);

				} else {

					mFile = new File(builder.toString());

					if (mFile.exists() && mFile.length() > 0) {
						sViewHolder.file_type_icon.setImageURI(Uri.parse(builder
								.toString()));
						item.setIsIcon(true);
					} else {
						Log.debug(item.getGcid());
						sViewHolder.file_type_icon
								.setImageResource(R.drawable.image);
					}
				}
			} else
				sViewHolder.file_type_icon.setImageResource(FileType
						.getIconFromFileType(dFileType));

			sViewHolder.ftype_dir.setVisibility(View.GONE);
			sViewHolder.ftype_file.setVisibility(View.VISIBLE);
			sViewHolder.file_name.setText(item.getFileName());
			sViewHolder.file_size.setText(item.getFormatFileSize());
			sViewHolder.file_modify_last_date.setText(item.getFormatDate());

			// The marker comes from the cached flag. When that flag is unset or refreshList is
			// true, it comes from whether localStorePath plus the full path exists. No check runs
			// when Common reports no SD card.
			if (item.getIsDown() && !refreshList)
				sViewHolder.fileIsDown.setVisibility(View.VISIBLE);
			else if (Common.isSDCardAvailable()) {
				String strPath = localStorePath + item.getFullPath();
				mFile = new File(strPath);
				if (mFile.exists()) {
					item.setIsDown(true);
					sViewHolder.fileIsDown.setVisibility(View.VISIBLE);
				} else {
					sViewHolder.fileIsDown.setVisibility(View.GONE);
				}
				mFile = null;
			} else
				sViewHolder.fileIsDown.setVisibility(View.GONE);

			if (choiceMode == CHOICE_MODE_MULTIPLE) {
				sViewHolder.multiCheckbox.setVisibility(View.VISIBLE);
				if (selectedItems.contains(item)) {
					sViewHolder.multiCheckbox
							.setImageResource(R.drawable.selected_list);
					convertView.setBackgroundColor(0x3346B0FF);
				} else {
					sViewHolder.multiCheckbox.setImageBitmap(null);
					convertView.setBackgroundColor(Color.TRANSPARENT);
				}
			} else {
				sViewHolder.multiCheckbox.setVisibility(View.GONE);
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		return convertView;
	}

	class ViewHolder {
		LinearLayout ftype_dir;
		LinearLayout ftype_file;
		LinearLayout dir_layout;
		ImageView file_type_icon, fileIsDown, multiCheckbox;
		TextView dir_name, ret_parent_folder, file_name, file_size,
				file_modify_last_date;
	}

	/**
	 * Grid version of getView, using file_grid_item with only an icon, a downloaded marker, a
	 * checkbox and a name. Reuse is tested against the grid icon id, so a view built by getView is
	 * inflated again.
	 */
	public View getGridView(int position, View convertView, ViewGroup parent) {
		ViewHolder sViewHolder;
		if (convertView == null
				|| convertView.findViewById(R.id.file_icon) == null) {
			convertView = factory.inflate(R.layout.file_grid_item, null);

			sViewHolder = new ViewHolder();
			sViewHolder.file_type_icon = (ImageView) convertView
					.findViewById(R.id.file_icon);
			sViewHolder.fileIsDown = (ImageView) convertView
					.findViewById(R.id.file_down);
			sViewHolder.multiCheckbox = (ImageView) convertView
					.findViewById(R.id.file_selected);
			sViewHolder.file_name = (TextView) convertView
					.findViewById(R.id.file_name);
			convertView.setTag(sViewHolder);

		} else {
			sViewHolder = (ViewHolder) convertView.getTag();
		}

		FileInfo item = getItem(position);
		if (item == null)
			return convertView;
		if (item.getFileType() == 1) {
			sViewHolder.fileIsDown.setVisibility(View.GONE);
			sViewHolder.file_type_icon
					.setImageResource(R.drawable.folder);
			// The back entry shows the return-to-parent string instead of its file name.
			if (item.getIsBack()) {
				sViewHolder.file_type_icon.setImageResource(R.drawable.folder_back);
				sViewHolder.file_name.setText(mContext
						.getString(R.string.ret_parent_folder));
			} else {
				if (!TextUtils.isEmpty(item.getShareId()) && !"0".equals(item.getShareId())) {
					sViewHolder.file_type_icon.setImageResource(R.drawable.folder_share);
					sViewHolder.file_name.setText(item.getFileName());
				} else {
					sViewHolder.file_type_icon.setImageResource(R.drawable.folder);
					sViewHolder.file_name.setText(item.getFileName());
				}
			}
			if (choiceMode == CHOICE_MODE_MULTIPLE) {
				sViewHolder.multiCheckbox.setVisibility(View.VISIBLE);
				// A selected back entry skips the selected image and the highlight.
				if (selectedItems.contains(item)) {
					if (!item.getIsBack()) {
						sViewHolder.multiCheckbox
								.setImageResource(R.drawable.selected_grid);
						convertView.setBackgroundColor(0x3346B0FF);
					}
				} else {
					sViewHolder.multiCheckbox.setImageBitmap(null);
					convertView.setBackgroundColor(Color.TRANSPARENT);
				}
			} else {
				sViewHolder.multiCheckbox.setVisibility(View.GONE);
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
		} else {
			String dFileType = FileType.getFileType(item.getFileName());
			// Same thumbnail and downloaded checks as getView, with the same refreshList override.
			if (dFileType.equals("image")) {
				StringBuilder builder = new StringBuilder();
				builder.append(localThumbnailPath).append("KT").append(item.getGcid()).append(".jpg");
				if (item.getIcon() && !refreshList) {
					sViewHolder.file_type_icon.setImageURI(Uri.parse(builder
							.toString()));
					item.setIsIcon(true);
				} else {
					mFile = new File(builder.toString());
					if (mFile.exists() && mFile.length() > 0) {
						sViewHolder.file_type_icon.setImageURI(Uri.parse(builder
								.toString()));
						item.setIsIcon(true);
					} else {
						Log.debug(item.getGcid());
						sViewHolder.file_type_icon
								.setImageResource(R.drawable.image);
					}
				}
			} else
				sViewHolder.file_type_icon.setImageResource(FileType
						.getIconFromFileType(dFileType));

			sViewHolder.file_name.setText(item.getFileName());
			if (item.getIsDown() && !refreshList)
				sViewHolder.fileIsDown.setVisibility(View.VISIBLE);
			else if (Common.isSDCardAvailable()) {
				String strPath = localStorePath + item.getFullPath();
				mFile = new File(strPath);
				if (mFile.exists()) {
					item.setIsDown(true);
					sViewHolder.fileIsDown.setVisibility(View.VISIBLE);
				} else {
					sViewHolder.fileIsDown.setVisibility(View.GONE);
				}
				mFile = null;
			} else
				sViewHolder.fileIsDown.setVisibility(View.GONE);

			if (choiceMode == CHOICE_MODE_MULTIPLE) {
				sViewHolder.multiCheckbox.setVisibility(View.VISIBLE);
				if (selectedItems.contains(item)) {
					sViewHolder.multiCheckbox
							.setImageResource(R.drawable.selected_grid);
					convertView.setBackgroundColor(0x3346B0FF);
				} else {
					sViewHolder.multiCheckbox.setImageBitmap(null);
					convertView.setBackgroundColor(Color.TRANSPARENT);
				}
			} else {
				sViewHolder.multiCheckbox.setVisibility(View.GONE);
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		return convertView;
	}

}
