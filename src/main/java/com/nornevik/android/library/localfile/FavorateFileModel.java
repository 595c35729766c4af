/*
 * Turns one row of the favorites cursor into a plain holder, reading fixed column positions, and
 * then into a FileModel. The FileModel conversion lets UI code that works on FileModel objects
 * handle favorites too.
 */
package com.nornevik.android.library.localfile;

import android.database.Cursor;

import com.nornevik.android.library.file.model.FileModel;

public class FavorateFileModel {
    public String gcid;
    public String filePath;
    public String fileName = "";
    public long lastModifyDate;
    public long fileLength;
    public String status;
    public String nodeID;
    public String hostId;
    public String djangoid;
    public int _id ;

    /**
     * Columns are read by position 1 through 9, so the cursor's projection must list them in
     * exactly this order; column 0 is not read here.
     */
    public static FavorateFileModel createFromCursor(Cursor cursor) {
        FavorateFileModel file = new FavorateFileModel();
        file.gcid = cursor.getString(1);
        file.filePath = cursor.getString(2);
        file.fileName = cursor.getString(3);
        file.lastModifyDate = cursor.getLong(4);
        file.fileLength = cursor.getLong(5);
        file.status = cursor.getString(6);
        file.nodeID = cursor.getString(7);
        file.hostId = cursor.getString(8);
        file.djangoid = cursor.getString(9);
        return file;
    }

    /**
    * 兼容旧的逻辑，基于FileModel对象的UI代码仍然能够正常工作
    */
   public static FileModel createFileModelFromCursor(Cursor cursor) {
       // Goes through createFromCursor so the column order is defined in one place. FileModel
       // fields a favorite does not carry are set to empty strings rather than left null.
       FavorateFileModel fav = FavorateFileModel.createFromCursor(cursor);
       FileModel fm = new FileModel();
       fm._id =fav._id;
       fm.fileType =0 ;
       fm.nodeID =fav.nodeID;
       fm.parentNodeID="";
       fm.fileLength = fav.fileLength;
       fm.lastModifyDate = fav.lastModifyDate;
       fm.gcid = fav.gcid;
       fm.fileName = fav.fileName;
       fm.filePath = fav.filePath;
       fm.shareId = "";
       fm.lanShareId = "";
       fm.hostId = "";
       fm.mId="";
       fm.djangoid= fav.djangoid;
       return fm;
   }
}
