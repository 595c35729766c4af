/*
 * Holds the identifiers and metadata of one image and passes it between screens as a Parcelable.
 * Four factories fill it from different sources, each reading its own column names or array slots.
 * convertToFileModel maps it to a FileModel for file operations. The parcel writer and the private
 * Parcel constructor must keep the same field order, because fields are read back by position.
 */
package com.nornevik.wp.imagepreview;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.nornevik.android.library.file.model.FileModel;
import com.nornevik.android.library.legacy.util.Common;

import java.io.File;

/**
 * Image description passed between screens. It can be filled from an album cursor, a file-list
 * cursor, a favorites cursor or a photo property array.
 */
public class ImageInfo implements Parcelable {

    public String name; // 名字
    public String path; // 绝对路径 例如：/sdcard/nornevik/ss/123.jpg
    public long size; // 图片大小
    public long modifyTime; // 修改时间
    public String photoId; // 图片的服务器端id
    public String djangoId; // 文件django id
    public String gcid; // gcid
    public long momentId; // 相册id
    public int zoomType; // 浏览的图片类型
    public int exifType;
    @Deprecated
    public int hostId; // 文件归属
    public int dirType; // 在云盘还是在本地
    public long dbId; // 在各自表格中的ID
    public String nodeId; // FNODE_ID

    /**
     * Every instance starts with zoomType 3, and none of the factories here changes it.
     */
    public ImageInfo() {
        zoomType = 3;
    }

    /**
     * Unlike the other cursor factories, this one derives name and nodeId from the path column
     * instead of reading them, and it fills photoId and exifType, which the file-list and
     * favorites factories leave at null and 0.
     */
    public static ImageInfo createByAlbumPicCursor(Cursor cursor) {
        ImageInfo item = new ImageInfo();
        item.path = cursor.getString(cursor.getColumnIndex("path"));
        item.name = Common.getFileNameFromPath(item.path);
        item.size = cursor.getLong(cursor.getColumnIndex("size"));
        item.dbId = cursor.getLong(cursor.getColumnIndex("_id"));
        item.modifyTime = cursor.getLong(cursor.getColumnIndex("lasttime"));
        item.nodeId = Common.computeFingerprint(item.path);
        item.hostId = cursor.getInt(cursor.getColumnIndex("hostid"));
        item.exifType = cursor.getInt(cursor.getColumnIndex("isExifType"));
        item.photoId = cursor.getString(cursor.getColumnIndex("photo_id"));
        item.djangoId = cursor.getString(cursor.getColumnIndex("djangoId"));
        item.gcid = cursor.getString(cursor.getColumnIndex("gcid"));
        return item;
    }

    /**
     * path is joined from the fpath directory column and the fname name column.
     */
    public static ImageInfo createByFileListCursor(Cursor cursor) {
        ImageInfo item = new ImageInfo();
        item.dbId = cursor.getLong(cursor.getColumnIndex("_id"));
        item.name = cursor.getString(cursor.getColumnIndex("fname"));
        item.size = cursor.getLong(cursor.getColumnIndex("fsize"));
        item.path = Common.getFileFullPath(
                cursor.getString(cursor.getColumnIndex("fpath")), item.name);
        item.modifyTime = cursor.getLong(cursor.getColumnIndex("filelastmodifydate"));
        item.nodeId = cursor.getString(cursor.getColumnIndex("fnid"));
        item.hostId = cursor.getInt(cursor.getColumnIndex("fhost_id"));
        item.djangoId = cursor.getString(cursor.getColumnIndex("djangoId"));
        item.gcid = cursor.getString(cursor.getColumnIndex("fgcid"));
        return item;
    }

    /**
     * Fills the same fields as createByFileListCursor from this table's column names; the
     * directory column here is ppath.
     */
    public static ImageInfo createByFavoritesCursor(Cursor cursor) {
        ImageInfo item = new ImageInfo();
        item.dbId = cursor.getLong(cursor.getColumnIndex("_id"));
        item.name = cursor.getString(cursor.getColumnIndex("filename"));
        item.size = cursor.getLong(cursor.getColumnIndex("filesize"));
        item.path = Common.getFileFullPath(
                cursor.getString(cursor.getColumnIndex("ppath")), item.name);
        item.modifyTime = cursor.getLong(cursor.getColumnIndex("datetime"));
        item.nodeId = cursor.getString(cursor.getColumnIndex("nodeid"));
        item.hostId = cursor.getInt(cursor.getColumnIndex("hostid"));
        item.djangoId = cursor.getString(cursor.getColumnIndex("djangoId"));
        item.gcid = cursor.getString(cursor.getColumnIndex("gicd"));
        return item;
    }

    /**
     * The argument must be an Object[] laid out in PhotoProperty order, with each slot read at its
     * constant's ordinal. A wrong type fails the cast with ClassCastException, and unboxing a null
     * Long throws NullPointerException. photoId is the string form of dbId, so dbId 42 gives "42".
     * name, nodeId and hostId are not set.
     */
    public static ImageInfo createByPhotoObject(Object object) {
        final Object[] photoInfo = (Object[]) object;
        final ImageInfo imageInfo = new ImageInfo();
        imageInfo.dbId = (Long) photoInfo[PhotoProperty.PHOTO_ID.ordinal()];
        imageInfo.photoId = String.valueOf(imageInfo.dbId);
        imageInfo.path = (String) photoInfo[PhotoProperty.FULLPATH.ordinal()];
        imageInfo.gcid = (String) photoInfo[PhotoProperty.GCID.ordinal()];
        imageInfo.djangoId = (String) photoInfo[PhotoProperty.DJANGO_ID.ordinal()];
        imageInfo.size = (Long) photoInfo[PhotoProperty.FILE_SIZE.ordinal()];
        imageInfo.exifType = ((Long) photoInfo[PhotoProperty.EXIF.ordinal()]).intValue();

        imageInfo.modifyTime = (Long) photoInfo[PhotoProperty.TIME.ordinal()];
        imageInfo.gcid = (String) photoInfo[PhotoProperty.GCID.ordinal()];
        imageInfo.djangoId = (String) photoInfo[PhotoProperty.DJANGO_ID.ordinal()];
        return imageInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 13 fields in a fixed order that ImageInfo(Parcel) reads back one for one; hostId is
     * not written, so a copy restored from a parcel has hostId 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeLong(modifyTime);
        dest.writeString(photoId);
        dest.writeString(djangoId);
        dest.writeString(gcid);
        dest.writeLong(momentId);
        dest.writeInt(zoomType);
        dest.writeInt(exifType);
        dest.writeInt(dirType);
        dest.writeLong(dbId);
        dest.writeString(nodeId);
    }

    /**
     * A field added to writeToParcel must be read here at the same position, or every later read
     * gets the wrong value.
     */
    private ImageInfo(Parcel in) {
        name = in.readString();
        path = in.readString();
        size = in.readLong();
        modifyTime = in.readLong();
        photoId = in.readString();
        djangoId = in.readString();
        gcid = in.readString();
        momentId = in.readLong();
        zoomType = in.readInt();
        exifType = in.readInt();
        dirType = in.readInt();
        dbId = in.readLong();
        nodeId = in.readString();
    }

    /**
     * Required by the Parcelable contract; Android looks it up by the name CREATOR.
     */
    public static final Parcelable.Creator<ImageInfo> CREATOR = new Parcelable.Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel in) {
            return new ImageInfo(in);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };

    /**
     * The path must be non-null, since new File(null) throws. For example,
     * /sdcard/nornevik/ss/123.jpg splits into the name 123.jpg and the parent /sdcard/nornevik/ss.
     */
    public FileModel convertToFileModel() {
        FileModel fileModel = new FileModel();
        File sFile = new File(path);
        fileModel.fileName = sFile.getName();
        fileModel.filePath = sFile.getParent();
        fileModel.fileLength = size;
        fileModel.lastModifyDate = modifyTime;
        fileModel.djangoid = djangoId;
        fileModel.gcid = gcid;
        fileModel.nodeID = nodeId;
        fileModel.fileType = 0;
        return fileModel;
    }

    /**
     * Ordinals index the Object[] read by createByPhotoObject, so reordering or inserting
     * constants changes which slot each property reads; that factory does not read ASPECTRATIO.
     */
    public enum PhotoProperty {
        PHOTO_ID, // 图片的id,long
        FULLPATH, // 全路径
        GCID, // gcid
        DJANGO_ID, // 文件的django id
        EXIF, // long
        FILE_SIZE, // 文件大小,long
        TIME, // 时间,long
        ASPECTRATIO, // 宽高比
    }
}
