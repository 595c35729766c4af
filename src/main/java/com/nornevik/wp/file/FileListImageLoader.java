/*
 * Loads the icons for file-list rows into ImageViews through Picasso. A directory gets a folder
 * drawable chosen by its type. A file row first sets a small marker for its download state and
 * then an icon. Picture files get a thumbnail, from the server or from local disk. Other files get
 * a fixed drawable picked from the file name. The overloads that take a marker set or hide it,
 * then delegate to the overload without one.
 */
package com.nornevik.wp.file;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nornevik.android.library.file.model.FileModel;
import com.nornevik.android.library.file.model.FilePrestModel;
import com.nornevik.android.library.legacy.util.FileType;
import com.nornevik.wp.R;
import com.squareup.picasso.Picasso;

import java.io.File;

public class FileListImageLoader {

    public static void setDirImage(Context context, FilePrestModel data, ImageView ico,
            ImageView imageMarker) {

        // Directories never show a marker, so it is hidden first; this also clears any visibility
        // left on the same view by an earlier setFileImage call.
        imageMarker.setVisibility(View.GONE);// First to disable it.

        setDirImage(context, data, ico);
    }

    public static void setDirImage(Context context, FilePrestModel data, ImageView icon) {

        int id;
        // Shared and backup folders get their own drawables; any other dirType value falls back to
        // the plain folder icon.
        switch (data.dirType) {
            case FilePrestModel.DIR_TYPE_SHARED:
                id = R.drawable.folder_share;
                break;
            case FilePrestModel.DIR_TYPE_BACKUP:
                id = R.drawable.folder_back;
                break;
            default:
                id = R.drawable.kb_ic_folder;
                break;
        }

        // The same drawable is used as placeholder and image, so the row shows the final icon even
        // before Picasso finishes.
        Picasso.with(context).load(id).placeholder(id).into(icon);
        return;
    }

    public static void setFileImage(Context context, FilePrestModel data, ImageView icon,
            ImageView imageMarker) {

        // The downloaded check comes first, so if both states were true the downloaded sign wins;
        // the else branch hides the marker so no earlier state stays on the view.
        if (data.isDownloaded()) {
            imageMarker.setVisibility(View.VISIBLE);
            imageMarker.setImageResource(R.drawable.kb_ic_download_sign);
        } else if (data.isDownloading()) {
            imageMarker.setVisibility(View.VISIBLE);
            imageMarker.setImageResource(R.drawable.kb_ic_downloading_sign);
        } else {
            imageMarker.setVisibility(View.GONE);
        }

        setFileImage(context, data.fileModel, icon);
    }

    public static void setFileImage(Context context, FileModel data, ImageView icon) {
        // If this is a image file, then download the thumbnail to display
        String extName = FileType.getFileExt(data.fileName);
        // Only the extension decides: a picture gets a remote thumbnail resized to 80x80 and
        // center-cropped, with the generic image drawable shown meanwhile.
        if (FileType.isFilePicture(extName)) {
            // get thumbnail
            Picasso.with(context).load(8, data.gcid, data.djangoid).placeholder(R.drawable.image).resize(80, 80).centerCrop().into(icon);
        } else {
            // This is the app's own FileType, not the imported library one used above for the
            // extension.
            int id = com.nornevik.wp.util.FileType.getIconFromFileName(data.fileName);
            Picasso.with(context).load(id).placeholder(id).into(icon);
        }
    }

	public static void setFileImageFromPath(Context context, FileModel data, ImageView icon) {
        // Same choice as setFileImage, but the picture is read from disk, with filePath taken as
        // the directory and fileName as the child.
        String extName = FileType.getFileExt(data.fileName);
        if (FileType.isFilePicture(extName)) {
            // The local photo
            Picasso.with(context).load(new File(data.filePath, data.fileName))
                    .placeholder(R.drawable.image).resize(80, 80).centerCrop().into(icon);

        } else {
            int id = com.nornevik.wp.util.FileType.getIconFromFileName(data.fileName);
            Picasso.with(context).load(id).placeholder(id).into(icon);
        }
	}
}
