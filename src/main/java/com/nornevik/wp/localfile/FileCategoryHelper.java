/*
 * Maps a path to a FileCategory by its lowercased extension, and queries the media store for one
 * category. Music, Video and Picture use their own media-store tables. Doc, Zip and Apk query the
 * general files table with one LIKE clause per extension. All and Other query the files table
 * unfiltered. The SortMethod chooses the ORDER BY clause.
 */
package com.nornevik.wp.localfile;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.nornevik.android.library.legacy.util.AndroidUtils.SortMethod;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Sorts local files into categories by extension and queries the device's media store for the
 * files of one category. Query rows hold the columns 0 = id, 1 = file path, 2 = size,
 * 3 = modified date.
 */
public class FileCategoryHelper {

    public enum FileCategory {
        All, Music, Video, Picture, Doc, Zip, Apk, Other
    }

    private static final Set<String> MUSIC = set("mp3", "wma", "wav", "aac", "amr", "ogg", "m4a", "flac", "ape", "mid", "midi");
    private static final Set<String> VIDEO = set("mp4", "3gp", "avi", "rmvb", "rm", "mkv", "flv", "wmv", "mov", "m4v", "asf", "mpg", "mpeg", "ts");
    private static final Set<String> PICTURE = set("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final Set<String> DOC = set("txt", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "rtf", "wps", "htm", "html", "xml", "csv", "chm", "epub", "umd");
    private static final Set<String> ZIP = set("zip", "rar", "7z", "tar", "gz");

    private static final String[] PROJECTION = new String[] {
            MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED
    };

    private final Context mContext;

    public FileCategoryHelper(Context context) {
        mContext = context;
    }

    /**
     * Builds a fixed lookup set. A HashSet has no set iteration order, which only affects the
     * order of the OR clauses built in query.
     */
    private static Set<String> set(String... exts) {
        return new HashSet<String>(Arrays.asList(exts));
    }

    public static FileCategory getCategoryFromPath(String path) {
        if (path == null) {
            return FileCategory.Other;
        }
        int sDot = path.lastIndexOf('.');
        // No dot, or a trailing dot as in "notes.", means there is no extension to look up.
        if (sDot < 0 || sDot == path.length() - 1) {
            return FileCategory.Other;
        }
        // Locale.US keeps lowercasing the same whatever the device locale, so "PHOTO.JPG" becomes
        // "jpg" and matches PICTURE.
        String sExt = path.substring(sDot + 1).toLowerCase(Locale.US);
        // The sets are checked in this order and the first hit wins. No extension appears in two
        // sets, so the order does not change the result.
        if (MUSIC.contains(sExt)) {
            return FileCategory.Music;
        } else if (VIDEO.contains(sExt)) {
            return FileCategory.Video;
        } else if (PICTURE.contains(sExt)) {
            return FileCategory.Picture;
        } else if (DOC.contains(sExt)) {
            return FileCategory.Doc;
        } else if (ZIP.contains(sExt)) {
            return FileCategory.Zip;
        } else if ("apk".equals(sExt)) {
            return FileCategory.Apk;
        }
        return FileCategory.Other;
    }

    /** Returns the media-store rows of the category, in the given order; null when none can be read. */
    public Cursor query(FileCategory category, SortMethod sort) {
        // Default table for All, Other and the extension-filtered categories. Music, Video and
        // Picture replace it in the switch.
        Uri sUri = MediaStore.Files.getContentUri("external");
        Set<String> sExts = null;
        switch (category) {
        case Music:
            sUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            break;
        case Video:
            sUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            break;
        case Picture:
            sUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            break;
        case Doc:
            sExts = DOC;
            break;
        case Zip:
            sExts = ZIP;
            break;
        case Apk:
            sExts = set("apk");
            break;
        default:
            break;
        }
        String sSelection = null;
        String[] sArgs = null;
        if (sExts != null) {
            StringBuilder sb = new StringBuilder();
            sArgs = new String[sExts.size()];
            int i = 0;
            for (String sExt : sExts) {
                // Builds "DATA LIKE ? OR DATA LIKE ? ..." with one bound argument per extension,
                // so only the ending of the path decides. For example, ZIP gives five clauses with
                // the arguments "%.zip", "%.rar" and so on.
                sb.append(i > 0 ? " OR " : "").append(MediaStore.Files.FileColumns.DATA).append(" LIKE ?");
                sArgs[i++] = "%." + sExt;
            }
            sSelection = sb.toString();
        }
        try {
            // Any runtime exception from the provider is turned into null, the same result as a
            // null cursor from the resolver.
            return mContext.getContentResolver().query(sUri, PROJECTION, sSelection, sArgs, sortOrder(sort));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String sortOrder(SortMethod sort) {
        // No sort method leaves the row order to the provider.
        if (sort == null) {
            return null;
        }
        switch (sort) {
        // Size sorts smallest first, date sorts newest first, and type sorts by MIME type then
        // title. Any other method sorts by title.
        case size:
            return MediaStore.Files.FileColumns.SIZE + " asc";
        case date:
            return MediaStore.Files.FileColumns.DATE_MODIFIED + " desc";
        case type:
            return MediaStore.Files.FileColumns.MIME_TYPE + " asc, " + MediaStore.Files.FileColumns.TITLE + " asc";
        default:
            return MediaStore.Files.FileColumns.TITLE + " asc";
        }
    }
}
