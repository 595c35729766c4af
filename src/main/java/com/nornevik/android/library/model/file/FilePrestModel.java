/*
 * Wraps a FileModel with display flags: a directory category derived from its share ID, a folder
 * flag, and whether a file of the recorded length exists under the user's local cache folder.
 * fromFileModel builds the wrapper. The local cache root and user directory come from
 * NornevikAppRuntime, which must be ready before this class loads because the static block reads
 * them.
 */
package com.nornevik.android.library.model.file;

import com.nornevik.android.library.util.CommonUtil;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;

public class FilePrestModel {

	public static final int DIR_TYPE_INVALID = -1;
	public static final int DIR_TYPE_FOLDER = 0;
	public static final int DIR_TYPE_SHARED = 1;
	public static final int DIR_TYPE_BACKUP = 2;
	public static final String LOCAL_DATA_PATH;
	
	static{
		// This value is fixed once, when the class is first loaded, whereas getLocalDataPath
		// re-reads the same two values on every call.
		UserInfoPreference userInfoPref = NornevikAppRuntime.getInstance().getUserInfoPreference();
		LOCAL_DATA_PATH = NornevikAppRuntime.getInstance().localCacheDir + "/" + userInfoPref.getUserInfo().getUserDir();
	}

	private static String getLocalDataPath() {
		UserInfoPreference userInfoPref = NornevikAppRuntime.getInstance().getUserInfoPreference();
		return NornevikAppRuntime.getInstance().localCacheDir + "/" + userInfoPref.getUserInfo().getUserDir();
	}

	/**
	 * -1 无效 
	 * 0 个人文件夹
	 * 1 共享文件夹
	 * 2 备份文件夹
	 */
	public int					dirType;
	public boolean				isFolder;
	public boolean				isDownloaded;
	public boolean				isFavorate;
	public int                  sizeType;
	public FileModel			fileModel;

	/**
	 * A null input gives dirType 0 (DIR_TYPE_FOLDER, the int default), all flags false and a null
	 * fileModel. Files get DIR_TYPE_INVALID, and other types become DIR_TYPE_SHARED unless shareId
	 * is null or "0". DIR_TYPE_BACKUP is not assigned here.
	 */
	public static FilePrestModel fromFileModel(FileModel pFileModel) {
		FilePrestModel fileItem = new FilePrestModel();
		if (pFileModel != null) {
			if (pFileModel.fileType == FileModel.FILE) {
				fileItem.dirType = DIR_TYPE_INVALID;
			} else {
				if (pFileModel.shareId == null || pFileModel.shareId.equals("0")) {
					fileItem.dirType = DIR_TYPE_FOLDER;
				} else {
					fileItem.dirType = DIR_TYPE_SHARED;
				}
				fileItem.isFolder = true;
			}
			String filepath = CommonUtil.getFileFullPath(pFileModel.filePath, pFileModel.fileName);
			// Only plain files are checked, and the length must match as well. The checked path is
			// getLocalDataPath() followed directly by the result of getFileFullPath, with no
			// separator added here.
			fileItem.isDownloaded = (pFileModel.fileType == FileModel.FILE) 
					&& CommonUtil.isFileDownloaded(
							getLocalDataPath() + filepath,
							pFileModel.fileLength);
		}
		fileItem.fileModel = pFileModel;
		// sizeType is set to 8 (1 << 3) in every case, including a null input.
		fileItem.sizeType = 1 << 3;
		return fileItem;
	}

	public String toString() {
		StringBuilder temp = new StringBuilder();
		temp.append("FilePrestModel{");
		temp.append("dirType=");
		temp.append(dirType);
		temp.append(", isFolder=");
		temp.append(isFolder);
		temp.append(", isDownloaded=");
		temp.append(isDownloaded);
		temp.append(", isFavorate=");
		temp.append(isFavorate);
		temp.append(", sizeType=");
		temp.append(sizeType);
		temp.append(", fileModel=");
		temp.append(fileModel);
		temp.append("}");
		return temp.toString();
	}

}
