/*
 * CursorAdapter for a list of remote files and directories. It adds live download progress from
 * DownloadManager and a cache of already-downloaded files to each row, and tracks multi-selection
 * in an edit mode. bindView turns each row into a FileModel and a FilePrestModel, merges the
 * download state, then binds it with the directory or file layout. In edit mode the row shows a
 * checkbox instead of the operation icon. Selection flags are indexed by cursor position and exist
 * only after startActionMode or initActionMode, so the selection methods need one of those called
 * first.
 */
package com.nornevik.wp.file;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornevik.android.library.file.model.FileModel;
import com.nornevik.android.library.file.model.FilePrestModel;
import com.nornevik.android.library.log.KbLog;
import com.nornevik.android.library.transfer.download.DownloadManager;
import com.nornevik.android.library.util.CommonUtil;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FileListAdapter extends CursorAdapter {
	private static final KbLog.LogId LOG_ID = KbLog
			.getKbLogId("FileListAdapter");
	private LayoutInflater mLayoutInflater;
	
	private View.OnClickListener mOnClickListener;
	private OnMoreItemClickListener mOnMoreItemClickListener;
	/**
	 * Holds one flag per cursor position. It is null until initActionMode runs.
	 */
	private ArrayList<Boolean> mSelectedPositions;
	/**
	 * Counts selected rows and selected directories. changeSelectedStatus, selectAll, unselectAll
	 * and exitActionMode keep them in step with the flags.
	 */
	private int mSelectedDirCnts;
	private int mSelectedCnts;
	private boolean mInEditMode;
	/**
	 * Maps a full path, built the same way as in setDownloadingStatus, to a three-element array
	 * read through the INDEX_PARAM_* constants.
	 */
	private Map<String, String[]> mDownloadStatusMap = new HashMap<String, String[]>();
	/**
	 * These are the positions inside the arrays of mDownloadStatusMap. The length is stored as a
	 * decimal string.
	 */
	public static final int INDEX_PARAM_FILEID = 0;
	public static final int INDEX_PARAM_LOCAL_PATH = 1;
	public static final int INDEX_PARAM_LENGTH = 2;
	private Context mAppContext;
	
	public FileListAdapter(Context context, Context pAppContext) {
		// The adapter starts with no cursor and without auto-requery.
		super(context, null, false);
		mAppContext = pAppContext;
		mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// One listener is shared by every row. The row position comes from the Integer tag that
		// bindView puts on the operation icon.
		mOnClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mOnMoreItemClickListener != null){
					mOnMoreItemClickListener.onMoreItemClick(v, (Integer) v.getTag());
				}
			}
		};
	}
	
	/**
	 * Setting a listener also clears the edit-mode flag and the selected count. mSelectedDirCnts
	 * and the flags are left as they are.
	 */
	public void setOnMoreItemClickListener (OnMoreItemClickListener listener){
		this.mOnMoreItemClickListener = listener;
		this.mInEditMode = false;
		this.mSelectedCnts = 0;
	};

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = mLayoutInflater.inflate(R.layout.kb_file_filelist_item, null);
		// The ViewHolder is cached in the view's tag so bindView does not look up the child views
		// again.
		ViewHolder holder = initViewHolder(view);
		view.setTag(holder);
		return view;
	}

	@Override
	public long getItemId(int position) {
		Cursor cursor = (Cursor) super.getItem(position);
		// The _id column is read as an int and widened to long. It returns 0 when no cursor item
		// is available.
		return cursor != null ? cursor.getInt(cursor.getColumnIndex("_id")) : 0;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		FileModel fileModel = FileModel.createFileModelFromCursor(cursor);
		FilePrestModel prestModel = FilePrestModel.fromFileModel(fileModel);
		// Download state must be merged before binding, because bindFileView reads isDownloading
		// and the sizes from prestModel.
		setDownloadingStatus(prestModel);
		ViewHolder holder = (ViewHolder)view.getTag();
		// The tag is set on every bind because recycled views come back at other positions.
		holder.ivFileOperation.setTag(cursor.getPosition());
		holder.ivFileOperation.setOnClickListener(mOnClickListener);
		// fileType 1 is bound as a directory. Every other value is bound as a file.
		switch (fileModel.fileType) {
		// directory
		case 1:
			bindDirView(holder, fileModel, prestModel);
			break;
		default:
			bindFileView(holder, fileModel, prestModel);
			break;
		}
		setSelected(holder, cursor.getPosition());
	}

	private void bindFileView(ViewHolder pHolder, FileModel pModel, FilePrestModel prestModel) {
		pHolder.tvFileInfo.setVisibility(View.VISIBLE);
		pHolder.tvFileSize.setVisibility(View.VISIBLE);
		pHolder.tvFileName.setText(pModel.fileName);
		// While downloading, the size column shows "downloaded / total" and the info column shows
		// speed per second. Otherwise they show the total size and the modification time.
		if (prestModel.isDownloading()) {
			pHolder.tvFileSize.setText(CommonUtil.parseFileSizeWithDecimal(prestModel.downloadedSize) + " / "+ CommonUtil.parseFileSizeWithDecimal(pModel.fileLength));
			pHolder.tvFileInfo.setText(CommonUtil.parseFileSizeWithDecimal(prestModel.mSpeed) + " /s");
			KbLog.debug(LOG_ID, "downloadedSize: " + prestModel.downloadedSize + " - " + CommonUtil.parseFileSizeWithDecimal(prestModel.downloadedSize));
			KbLog.debug(LOG_ID, "fileLength: " + pModel.fileLength + " - " + CommonUtil.parseFileSizeWithDecimal(pModel.fileLength));
			KbLog.debug(LOG_ID, "speed: " + prestModel.mSpeed + " - " + CommonUtil.parseFileSizeWithDecimal(prestModel.mSpeed));
		} else {
			pHolder.tvFileSize.setText(CommonUtil.parseFileSizeWithDecimal(pModel.fileLength));
			// lastModifyDate is taken as seconds and converted to milliseconds, for example
			// 1000000 becomes 1000000000.
			pHolder.tvFileInfo.setText(CommonUtil.formatDate(pModel.lastModifyDate * 1000L, "yyyy-MM-dd HH:mm:ss"));
		}
		FileListImageLoader.setFileImage(mAppContext, prestModel, pHolder.ivFileIcon, pHolder.ivMarker);
	}

	private void bindDirView(ViewHolder pHolder, FileModel pModel, FilePrestModel prestModel) {
		pHolder.tvFileInfo.setVisibility(View.GONE);
		pHolder.tvFileSize.setVisibility(View.GONE);

		pHolder.tvFileName.setText(pModel.fileName);
		
		FileListImageLoader.setDirImage(mAppContext, prestModel, pHolder.ivFileIcon, pHolder.ivMarker);
	}

	private void setSelected(ViewHolder pHolder, int pos){
		if(this.mInEditMode){
			pHolder.ivFileOperation.setVisibility(View.GONE);
			pHolder.cbFileSelect.setVisibility(View.VISIBLE);
			// mSelectedPositions is sized by initActionMode; rows added to the cursor after that
			// get an unselected flag here before the lookup.
			while (mSelectedPositions.size() <= pos) {
				mSelectedPositions.add(false);
			}
			pHolder.cbFileSelect.setChecked(mSelectedPositions.get(pos));
		} else {
			pHolder.ivFileOperation.setVisibility(View.VISIBLE);
			pHolder.cbFileSelect.setVisibility(View.GONE);
		}
	}
	
	private final class ViewHolder {
		public ImageView ivFileIcon;
		public ImageView ivMarker;
		public ImageView ivFileOperation;
		public TextView tvFileName;
		public TextView tvFileSize;
		public TextView tvFileInfo;
		public CheckBox cbFileSelect;
	}
	
	private ViewHolder initViewHolder(View pView){
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.ivFileIcon = (ImageView) UiUtilities.getView(pView, R.id.iv_icon);
		viewHolder.ivMarker = (ImageView) UiUtilities.getView(pView, R.id.iv_mark);
		viewHolder.tvFileName = (TextView) UiUtilities.getView(pView, R.id.tv_file_name);
		viewHolder.tvFileSize = (TextView) UiUtilities.getView(pView, R.id.tv_file_size);
		viewHolder.tvFileInfo = (TextView) UiUtilities.getView(pView, R.id.tv_file_info);
		viewHolder.ivFileOperation = (ImageView) UiUtilities.getView(pView,
				R.id.iv_file_option);
		viewHolder.cbFileSelect = (CheckBox) UiUtilities.getView(pView,
				R.id.cb_file_select);
		return viewHolder;
	}
	
	public static interface OnMoreItemClickListener{    
	    public void onMoreItemClick(View pView, int pos);
	}
	
	private void setDownloadingStatus(FilePrestModel prestModel) {
		FileModel model = prestModel.fileModel;
		// The active download task is merged first. A cached entry then marks the row downloaded
		// only if both the file id and the length match. For example, a cached length of "1024"
		// against a model length of 2048 leaves the row not downloaded.
		prestModel.mergeData(DownloadManager.getInstance().getDownlaodTask(model));
		String[] cacheData = mDownloadStatusMap.get(new File(model.filePath, model.fileName).getPath());
		if (cacheData != null && TextUtils.equals(cacheData[INDEX_PARAM_FILEID], model.getFileId()) && TextUtils.equals(cacheData[INDEX_PARAM_LENGTH], String.valueOf(model.fileLength))) {
			prestModel.isDownloaded = true;
			prestModel.storePath = cacheData[INDEX_PARAM_LOCAL_PATH];
		}
	}

	/**
	 * getItem moves the adapter's cursor to the position before the model is built from it.
	 */
	public FileModel getFileItem(int position) {
		Cursor cursor = (Cursor) super.getItem(position);
		return FileModel.createFileModelFromCursor(cursor);
	}

	public FilePrestModel getFilePrestItem(int position) {
		Cursor cursor = (Cursor) super.getItem(position);
		FilePrestModel prestModel = FilePrestModel.fromFileModel(FileModel.createFileModelFromCursor(cursor));
		setDownloadingStatus(prestModel);
		return prestModel;
	}

	public boolean isInEditMode() {
		return mInEditMode;
	}

	public void startActionMode() {
		mInEditMode = true;
		initActionMode();
	}

	public void exitActionMode() {
		mInEditMode = false;
		mSelectedCnts = 0;
		mSelectedDirCnts = 0;
		mSelectedPositions.clear();
	}

	/**
	 * One flag per row, all false. The list is rebuilt on each start; rows added to the cursor
	 * later get their flag when they are bound.
	 */
	public void initActionMode() {
		mSelectedPositions = new ArrayList<Boolean>();
		for (int i = 0; i < getCount(); i++) {
			mSelectedPositions.add(false);
		}
	}
	
	/**
	 * Flips the flag at pos, adjusts the counts and rebinds the checkbox of the given view.
	 * mSelectedPositions must already hold an entry for pos.
	 */
	public boolean changeSelectedStatus(View view, int pos){
		FilePrestModel sModel = getFilePrestItem(pos);
		boolean val = mSelectedPositions.get(pos);
		val = !val;
		mSelectedPositions.set(pos, val);
		//maintain the selected cnts and dir cnts
		if(val){
			this.mSelectedCnts++;
			if(sModel.dirType != -1){
				this.mSelectedDirCnts++;
			}
		}else{
			this.mSelectedCnts--;
			if(sModel != null && sModel.dirType != -1){
				this.mSelectedDirCnts--;
			}
		}
		
		ViewHolder holder = (ViewHolder) view.getTag();
		setSelected(holder, pos);
		return val;
	}
	
	/**
	 * Returns null when nothing is selected. Otherwise it returns a container FileModel whose
	 * children are the selected rows in position order.
	 */
	public FileModel getSelectedItems(){
		if(this.mSelectedCnts == 0){
			return null;
		}else{
			FileModel sFileInfo = new FileModel();
			for (int i = 0; i != this.mSelectedPositions.size(); i++) {
				Boolean val = this.mSelectedPositions.get(i);
				if (val != null && val == true) {
					FileModel temp = FileModel
							.createFileModelFromCursor((Cursor) getItem(i));
					sFileInfo.children.add(temp);
				}
			}
			return sFileInfo;
		}
	}
	
	/**
	 * Returns null when nothing is selected or when every selected item is already downloaded. For
	 * example, 3 selected with 1 downloaded gives an array of 2.
	 */
	public FileModel[] getSelectedUndownloadedItemsInArray(){
		if(this.mSelectedCnts == 0){
			return null;
		}else{
			List<FileModel> fileModels = new LinkedList<FileModel>();
			for (int i = 0; i != this.mSelectedPositions.size(); i++) {
				Boolean val = this.mSelectedPositions.get(i);
				if (val != null && val == true) {
					FilePrestModel temp = getFilePrestItem(i);
					if (!temp.isDownloaded()) {
						fileModels.add(temp.fileModel);
					}
				}
			}
			if (!fileModels.isEmpty()) {
				FileModel[] result = new FileModel[fileModels.size()];
				int k = 0;
				for (FileModel item : fileModels) {
					result[k++] = item;
				}
				return result;
			}
		}
		return null;
	}

	/**
	 * Collects the names of selected rows that are directories only. It returns null when there
	 * are none.
	 */
	public String[] getSelectedDirNames() {
		if (this.mSelectedCnts == 0) {
			return null;
		} else {
			List<String> fileModels = new LinkedList<String>();
			for (int i = 0; i != this.mSelectedPositions.size(); i++) {
				Boolean val = this.mSelectedPositions.get(i);
				if (val != null && val == true) {
					FileModel temp = FileModel
							.createFileModelFromCursor((Cursor) getItem(i));
					if (temp.isDir()) {
						fileModels.add(temp.fileName);
					}
				}
			}
			if (!fileModels.isEmpty()) {
				String[] result = new String[fileModels.size()];
				int k = 0;
				for (String item : fileModels) {
					result[k++] = item;
				}
				return result;
			}
		}
		return null;
	}

	/**
	 * Scans every row whatever the selection, and collects rows with fileType 1.
	 */
	public List<String> getAllDirNames() {
		List<String> result = new LinkedList<String>();
		for (int i = 0; i != this.getCount(); i++) {
			FileModel model = FileModel
					.createFileModelFromCursor((Cursor) getItem(i));
			if (model != null && model.fileType == 1) {
				result.add(model.fileName);
			}
		}
		return result;
	}

	/**
	 * Works only in edit mode. Directories are counted by fileType 1, and mSelectedCnts becomes
	 * the size of the flag list.
	 */
	public void selectAll(){
		if(isInEditMode()){
			mSelectedDirCnts = 0;
			for(int i = 0; i < getCount(); i++){
				mSelectedPositions.set(i, true);
				FileModel model = FileModel.createFileModelFromCursor((Cursor) getItem(i));
				if (model != null && model.fileType == 1) {
					mSelectedDirCnts++;
				}
			}
			mSelectedCnts = mSelectedPositions.size();
		}
	}
	
	/**
	 * Works only in edit mode. It clears every flag up to getCount and resets both counts.
	 */
	public void unselectAll(){
		if(isInEditMode()){
			for(int i = 0; i < getCount(); i++){
				mSelectedPositions.set(i, false);
			}
			mSelectedCnts = 0;
			mSelectedDirCnts = 0;
		}
	}
	
	public int getSelectedCnts(){
		return this.mSelectedCnts;
	}
	
	public boolean hasDirSelected(){
		return this.mSelectedDirCnts != 0;
	}

	/**
	 * A null map is swapped for an empty one, so setDownloadingStatus can look up entries without
	 * a null check. The notify call rebinds the visible rows.
	 */
	public void setDownloadStatueMap(Map<String, String[]> pMap) {
		mDownloadStatusMap = pMap;
		if (mDownloadStatusMap == null) {
			mDownloadStatusMap = new HashMap<String, String[]>();
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Adds or replaces the entry for fullPath. The row shows as downloaded only if fullPath equals
	 * new File(filePath, fileName).getPath() for that row and the id and length match.
	 */
	public void appendDownloadedModel(String fullPath, String pFileId, String pStorePath, long pLength) {
		if (mDownloadStatusMap == null) {
			mDownloadStatusMap = new HashMap<String, String[]>();
		}
		mDownloadStatusMap.put(fullPath, new String[]{pFileId, pStorePath, String.valueOf(pLength)});
		notifyDataSetChanged();
	}
}
