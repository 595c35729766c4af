/*
 * Orders FileInfo items for a list: items with different file types are split by type, and items
 * of the same type are compared by name, size or modification date in the direction set through
 * setAsc, with format reducing each difference to -1, 0 or 1.
 */
package com.nornevik.android.library.legacy.util;

import com.nornevik.android.library.legacy.entity.FileInfo;

import java.util.Comparator;

/**
 * 对FileInfo列表进行排序。需要按照指定的排序顺序和排序列，把对应的FileInfo属性值进行排序。
 *
 */

public class SortByFileInfo implements Comparator<FileInfo> {

	// 标明排序的顺序
	private boolean mAsc;
	// 指明排序的列名
	private String msortColumnName;

	public SortByFileInfo() {

	}

	/**
	 * 指定排序顺序以及需要排序的列名称
	 * 
	 * @param asc
	 *            排序顺序，true为正序，false为反序。
	 * @param sortColumnName
	 *            需要排序的列名称
	 */
	public void setAsc(boolean asc, String sortColumnName) {
		this.mAsc = asc;
		this.msortColumnName = sortColumnName;
	}

	@Override
	public int compare(FileInfo f0, FileInfo f1) {
		// When f1.getIsBack() is true the result stays 1, so f0 sorts after f1.
		int result = 1;
		if (!f1.getIsBack())
			if (f0.getFileType() != f1.getFileType()) {
				// 文件夹在顶部
				if (f1.getFileType() == 1) {
					result = 1;
				} else {
					result = -1;
				}
			} else {
				// setAsc must run before this, and any column other than fname or fsize sorts by
				// modification date.
				if (msortColumnName.equals("fname")) {
					int temp = f0.getFileName()
							.compareTo(f1.getFileName());
					result = format(temp);
				} else if (msortColumnName.equals("fsize")) {
					long temp = f0.getFileLength() - f1.getFileLength();
					result = format(temp);
				} else { // 按照更改时间排序
					long temp = f0.getLastModifyDate() - f1.getLastModifyDate();
					result = format(temp);
				}
			}

		return result;
	}

	private int format(long temp) {
		int result = 1;
		if ((temp) > 0) {
			result = mAsc ? 1 : -1;
		} else if ((temp) < 0) {
			result = mAsc ? -1 : 1;
		} else {
			result = 0;
		}
		return result;
	}

}
