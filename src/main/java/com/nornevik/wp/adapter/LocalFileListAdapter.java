/*
 * Renders a local file browser list of LocalFileInfo rows. Entries with file type 1 are drawn as
 * folders, and every other entry as a file with an icon, size and modification time. Selection is
 * kept as a list of file names and is shown only in multiple choice mode; switching back to single
 * mode clears it. selectAllItems and antiSelectedItems take an isRoot flag and, when it is false,
 * leave the row at position 0 out of the selection. addItem, delItem, clear and the selection
 * helpers notify the view themselves, while setList does not.
 */
package com.nornevik.wp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornevik.android.library.legacy.entity.LocalFileInfo;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.wp.R;
import com.nornevik.wp.util.FileType;

import java.util.ArrayList;

public class LocalFileListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<LocalFileInfo> mList;
	/**
	 * Holds file names, not positions, so two rows with the same name share one selected state.
	 */
	private ArrayList<String> selectedItems;
	public static final int CHOICE_MODE_SINGLE = 0; 
	public static final int CHOICE_MODE_MULTIPLE = 1;
	private int choiceMode = CHOICE_MODE_SINGLE;

	public LocalFileListAdapter(Context context) {
		mContext = context;
		mList = new ArrayList<LocalFileInfo>();
		selectedItems = new ArrayList<String>();
	}
	
	public ArrayList<LocalFileInfo> getAllItem() {
		return mList;
	}
	
	public void setChoiceMode(int mode) {
		choiceMode = mode;
		this.notifyDataSetChanged();
		if(choiceMode == CHOICE_MODE_SINGLE){
			selectedItems.clear();
		}
	}
	
	public int getChoiceMode() {
		return choiceMode;
	}
	
	public ArrayList<String> getSelectedItems(){
		return selectedItems;
	}
	
	public int getSelectedCount(){
		return selectedItems == null ? 0 : selectedItems.size();
	}
	
	public void selectAllItems(boolean isRoot) {
		// An offset of 1 skips position 0 when not at root; for 6 rows that selects 5 names.
		int position = isRoot ? 0 : 1;
		selectedItems.clear();
		for(; position < mList.size(); position++)
			selectedItems.add(mList.get(position).getFileName());
		this.notifyDataSetChanged();
	}
	
	public void antiSelectedItems(boolean isRoot) {
		int position = isRoot ? 0 : 1;
		// A selected count plus the offset equal to the row count is taken as everything
		// selectable already being selected, so the call clears; for 5 rows off root with 4
		// selected, 4 + 1 = 5 and the selection empties. Otherwise the new selection is every
		// selectable name minus the current ones.
		if(selectedItems.size() + position != mList.size()) {
			ArrayList<String> antiSelectItems = new ArrayList<String>();
			for(; position < mList.size(); position++)
				antiSelectItems.add(mList.get(position).getFileName());			
			antiSelectItems.removeAll(selectedItems);
			selectedItems = antiSelectItems;
		} else {
			selectedItems.clear();
		}
		this.notifyDataSetChanged();
	}
	
	public void clearSelectedItems() {
		if(selectedItems.size() > 0){
			selectedItems.clear();
			this.notifyDataSetChanged();
		}
	}
	
	
	public void clear() {
		if (mList.size() > 0) {
			mList.clear();
			this.notifyDataSetChanged();
		}
	}

	public void reDataSetChanged() {
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}
	
	public void setList(ArrayList<LocalFileInfo> list){
		// Replaces the list reference without notifying, so the view updates only after
		// reDataSetChanged or another notifying call.
		mList = list;
	}

	public void addItem(LocalFileInfo lInfo) {
		if (lInfo != null) {
			mList.add(lInfo);
			this.notifyDataSetChanged();
		}
	}

	public void delItem(LocalFileInfo finfo) {
		if (finfo != null) {
			mList.remove(finfo);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public Object getItem(int position) {
		return position >= getCount() || position < 0 ? null : mList
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater factory = LayoutInflater.from(mContext);
			convertView = factory.inflate(R.layout.file_list_item, null);
		}
		
		// Indexes mList directly, relying on getCount to keep position within the list.
		LocalFileInfo item = mList.get(position);
		
		ImageView file_type_icon = (ImageView) convertView.findViewById(R.id.file_type_icon);
		LinearLayout ftype_dir = (LinearLayout) convertView.findViewById(R.id.ftype_dir);
		LinearLayout ftype_file = (LinearLayout) convertView.findViewById(R.id.ftype_file);
		LinearLayout fdir_folder = (LinearLayout) convertView.findViewById(R.id.dir_layout);
		ImageView multiCheckbox = (ImageView) convertView.findViewById(R.id.iv_file_selected);
		
		// File type 1 is a folder row. getIsClose chooses between the folder icon with dir_layout
		// and the folder_back icon with the ret_parent text.
		if(item.getFileType() == 1) {
			ftype_dir.setVisibility(View.VISIBLE);
			ftype_file.setVisibility(View.GONE);
			
			TextView dir_name = (TextView) convertView.findViewById(R.id.dir_name);
			TextView dir_detail = (TextView) convertView.findViewById(R.id.dir_detail);
			TextView ret_parent_folder = (TextView) convertView.findViewById(R.id.ret_parent);
			
			if(item.getIsClose()) {
				file_type_icon.setImageResource(R.drawable.folder);
			}else {
				file_type_icon.setImageResource(R.drawable.folder_back);
			}
			
			dir_name.setText(item.getFileName());
			
			dir_detail.setVisibility(View.VISIBLE);
			// The message_dir_detail format receives the folder's getFileLength value.
			dir_detail.setText(String.format(mContext.getString(R.string.message_dir_detail), item.getFileLength()));
			
			if(!item.getIsClose()) {
				fdir_folder.setVisibility(View.GONE);
				ret_parent_folder.setVisibility(View.VISIBLE);
			} else {
				ret_parent_folder.setVisibility(View.GONE);
				fdir_folder.setVisibility(View.VISIBLE);
			}
			
			// Folder rows never show the check mark or the highlight, even in multiple choice
			// mode.
			multiCheckbox.setVisibility(View.GONE);
			convertView.setBackgroundColor(Color.TRANSPARENT);
			
		}else {
			file_type_icon.setImageResource(FileType.getIconFromFileName(item.getFileName()));
			
			ftype_dir.setVisibility(View.GONE);
			ftype_file.setVisibility(View.VISIBLE);
			
			TextView file_name = (TextView) convertView.findViewById(R.id.file_name);
			TextView file_size = (TextView) convertView.findViewById(R.id.file_size);
			TextView file_modify_last_date = (TextView) convertView.findViewById(R.id.file_modify_last_date);
			
			file_name.setText(item.getFileName());
			file_size.setText(Common.parseFileSizeWithDecimal(item.getFileLength()));
			file_modify_last_date.setText(Common.formatDate(item.getLastModified(), "yyyy-MM-dd HH:mm:ss"));
			
			// The background is set on every branch because a recycled row may still carry the
			// highlight from a selected file.
			if(choiceMode == CHOICE_MODE_MULTIPLE) {
				multiCheckbox.setVisibility(View.VISIBLE);
				if(selectedItems.contains(item.getFileName())){
					multiCheckbox.setImageResource(R.drawable.selected_list);
					// Semi-transparent tint that marks a selected file row.
					convertView.setBackgroundColor(0x3346b0ff);
				} else {
					multiCheckbox.setImageBitmap(null);
					convertView.setBackgroundColor(Color.TRANSPARENT);
				}
			} else {
				multiCheckbox.setVisibility(View.GONE);
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
		}

		return convertView;
	}
}
