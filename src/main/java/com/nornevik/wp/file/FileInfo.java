/*
 * Holds one remote file or directory entry for the file list. It can be filled from a database
 * cursor row, a NornevikContent.File or a FileModel, and turned into a download task description.
 * It is Parcelable so it can be passed between components. writeToParcel and the private
 * constructor must keep the same field order. isDownloaded and favorite are not written, so they
 * come back false after unparcelling.
 */
package com.nornevik.wp.file;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.nornevik.android.library.file.model.FileModel;
import com.nornevik.android.library.legacy.downloadtask.NornevikDownload;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.wp.localfile.LoadIconFileInfo;
import com.nornevik.wp.util.Common;

public class FileInfo extends LoadIconFileInfo implements Parcelable {
	/**
	 * These are the values kept in fileType. conversionsToFileInfo(Cursor) treats any non-zero
	 * value as a directory, not just DIR.
	 */
	public static final int			FILE		= 0;
	public static final int			DIR			= 1;

	public static final int			DIR_BACK	= 2012;

	public String					parentNodeId;
	public String					nodeId;
	public String					shareId;
	public int						fileType;
	public boolean					isDownloaded;
	public boolean					favorite;

	/**
	 * Android looks up this CREATOR to rebuild instances through the private Parcel constructor.
	 */
	public static final Parcelable.Creator<FileInfo>	CREATOR	= new Parcelable.Creator<FileInfo>() {
														@Override
														public FileInfo createFromParcel(Parcel source) {
															return new FileInfo(source);
														}

														@Override
														public FileInfo[] newArray(int size) {
															return new FileInfo[size];
														}

													};

	/**
	 * Each instance made through this constructor starts with the inherited type at 8. The Parcel
	 * constructor skips this and reads type from the parcel instead.
	 */
	public FileInfo() {
		type = 8;
	}

	/**
	 * Fills this instance in place and returns it; a file row clears IsDir set by an earlier
	 * directory row.
	 */
	public FileInfo conversionsToFileInfo(Cursor cFileCursor) {
		if (cFileCursor == null) {
			return null;
		}
		// restore reads the cursor's current row, so the caller must position the cursor before
		// calling.
		NornevikContent.File sFile = new NornevikContent.File();
		sFile.restore(cFileCursor);
		dbId = sFile.mId;
		fileType = sFile.fileType;
		fileName = sFile.fileName;
		// filePath holds the full path built from the directory path and the name.
		// conversionsToTaskInfo later splits it back into a parent path.
		filePath = Common.getFileFullPath(sFile.filePath, sFile.fileName);
		djangoId = sFile.djangoId;
		gcid = sFile.gcid;
		fileSize = sFile.fileLength;
		modifiedDate = sFile.lastModifyDate;
		shareId = sFile.shareId;
		hostId = sFile.hostId;
		nodeId = sFile.nodeID;
		parentNodeId = sFile.parentNodeID;

		// For example, fileType 1 with shareId "0" gives IsDir true and dirType 0, and shareId
		// "42" gives dirType 1. The file branch does not reset dirType, so a reused instance keeps
		// the dirType of an earlier directory row.
		if (fileType != 0) {
			IsDir = true;
			// shared dirs carry a share id other than "0"
			if (shareId != null && !shareId.equals("0"))
				dirType = 1;
			else
				dirType = 0;
		} else {
			IsDir = false;
		}
		return this;
	}

	/**
	 * Unlike the cursor version, this builds a new instance. It marks the result as a directory
	 * with dirType 2 whatever fileType holds.
	 */
	public static FileInfo conversionsToFileInfo(NornevikContent.File pFile) {
		if (pFile == null) {
			return null;
		}
		FileInfo sFileInfo = new FileInfo();
		sFileInfo.dbId = pFile.mId;
		sFileInfo.fileType = pFile.fileType;
		sFileInfo.fileName = pFile.fileName;
		sFileInfo.filePath = Common.getFileFullPath(pFile.filePath, pFile.fileName);
		sFileInfo.djangoId = pFile.djangoId;
		sFileInfo.gcid = pFile.gcid;
		sFileInfo.fileSize = pFile.fileLength;
		sFileInfo.modifiedDate = pFile.lastModifyDate;
		sFileInfo.shareId = pFile.shareId;
		sFileInfo.hostId = pFile.hostId;
		sFileInfo.nodeId = pFile.nodeID;
		sFileInfo.parentNodeId = pFile.parentNodeID;

		sFileInfo.IsDir = true;
		sFileInfo.dirType = 2;

		return sFileInfo;
	}

	/**
	 * Copies the same fields as the other factories, but takes hostId through getHostId rather
	 * than from a field.
	 */
	public static FileInfo getInfoFromModel(FileModel pModel) {
		FileInfo sFileInfo = new FileInfo();
		sFileInfo.dbId = pModel._id;
		sFileInfo.fileType = pModel.fileType;
		sFileInfo.fileName = pModel.fileName;
		sFileInfo.filePath = Common.getFileFullPath(pModel.filePath, pModel.fileName);
		sFileInfo.djangoId = pModel.djangoid;
		sFileInfo.gcid = pModel.gcid;
		sFileInfo.fileSize = pModel.fileLength;
		sFileInfo.modifiedDate = pModel.lastModifyDate;
		sFileInfo.shareId = pModel.shareId;
		sFileInfo.hostId = pModel.getHostId();
		sFileInfo.nodeId = pModel.nodeID;
		sFileInfo.parentNodeId = pModel.parentNodeID;

		// Same as the NornevikContent.File overload: always a directory with dirType 2. A null model
		// throws here rather than returning null.
		sFileInfo.IsDir = true;
		sFileInfo.dirType = 2;

		return sFileInfo;
	}

	/**
	 * The task's filePath is the parent directory of this entry's full path, and serverPath is the
	 * full path itself. dbId, nodeId, parentNodeId, type and fileType are not carried over.
	 */
	public NornevikDownload.DownloadTaskInfo conversionsToTaskInfo() {
		NornevikDownload.DownloadTaskInfo sDownloadTaskInfo = new NornevikDownload.DownloadTaskInfo();
		sDownloadTaskInfo.fileName = this.fileName;
		sDownloadTaskInfo.filePath = Common.getParentPathFromPath(this.filePath);
		sDownloadTaskInfo.fileLength = this.fileSize;
		sDownloadTaskInfo.serverPath = this.filePath;
		sDownloadTaskInfo.djangoId = this.djangoId;
		sDownloadTaskInfo.gcid = this.gcid;
		sDownloadTaskInfo.hostId = this.hostId;
		sDownloadTaskInfo.lastModifyDate = this.modifiedDate;
		sDownloadTaskInfo.shareId = this.shareId;
		return sDownloadTaskInfo;
	}

	/**
	 * Reads each value in exactly the order writeToParcel writes it. Reordering either side would
	 * shift every later field.
	 */
	private FileInfo(Parcel in) {
		this.dbId = in.readLong();
		this.type = in.readInt();
		this.fileName = in.readString();
		this.filePath = in.readString();
		this.djangoId = in.readString();
		this.gcid = in.readString();
		this.fileSize = in.readLong();
		this.modifiedDate = in.readLong();
		this.fileType = in.readInt();
		this.shareId = in.readString();
		this.hostId = in.readInt();
		this.nodeId = in.readString();
		this.parentNodeId = in.readString();
		// Parcel has no boolean write here, so IsDir travels as the int 1 or 0.
		this.IsDir = in.readInt() != 0;
		this.dirType = in.readInt();

	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Any field added or moved here must be read at the same position in the Parcel
		// constructor.
		dest.writeLong(this.dbId);
		dest.writeInt(this.type);
		dest.writeString(this.fileName);
		dest.writeString(this.filePath);
		dest.writeString(this.djangoId);
		dest.writeString(this.gcid);
		dest.writeLong(this.fileSize);
		dest.writeLong(this.modifiedDate);
		dest.writeInt(this.fileType);
		dest.writeString(this.shareId);
		dest.writeInt(this.hostId);
		dest.writeString(this.nodeId);
		dest.writeString(this.parentNodeId);
		dest.writeInt(this.IsDir ? 1 : 0);
		dest.writeInt(this.dirType);
	}
}
