/*
 * Maps file names to one of six type keys by their last extension, and type keys to drawable
 * icons. getFileType lowercases the extension with its dot and looks it up in extToType, and the
 * icon helpers pass a type through iconMap, where app and apk share one drawable. Both tables are
 * filled in static initialisers and only read afterwards.
 */
package com.nornevik.wp.backup;

import com.nornevik.wp.R;

import java.util.HashMap;

public class BackupFileType {
    public static final String MIMETYPE_APP = "app";

    public static final String MIMETYPE_APK = "apk";

    public static final String MIMETYPE_IMAGE = "image";

    public static final String MIMETYPE_AUDIO = "audio";

    public static final String MIMETYPE_VIDEO = "video";

    public static final String MIMETYPE_DOC = "doc";

    /**
     * Type key to drawable resource; a type missing from it makes the icon helpers return 0.
     */
    private static HashMap<String, Integer> iconMap = new HashMap<String, Integer>();

    static {
        iconMap.put(MIMETYPE_APP, R.drawable.apk);
        iconMap.put(MIMETYPE_APK, R.drawable.apk);
        iconMap.put(MIMETYPE_AUDIO, R.drawable.audio);
        iconMap.put(MIMETYPE_DOC, R.drawable.doc);
        iconMap.put(MIMETYPE_IMAGE, R.drawable.image);
        iconMap.put(MIMETYPE_VIDEO, R.drawable.video);
    }

    // 构建文件类型与文件后缀名的映射关系表
    // 文件类型为上方static域中定义的文件类型
    private static HashMap<String, String> extToType = new HashMap<String, String>();

    static {
        // 照片类
        extToType.put(".png", "image");
        extToType.put(".jpg", "image");
        extToType.put(".jpeg", "image");
        extToType.put(".gif", "image");
        extToType.put(".bmp", "image");
        extToType.put(".ico", "image");
        extToType.put(".psd", "image");
        extToType.put(".dwg", "image");

        // 文档类
        extToType.put(".txt", "doc");
        extToType.put(".doc", "doc");
        extToType.put(".ppt", "doc");
        extToType.put(".xls", "doc");
        extToType.put(".pdf", "doc");
        extToType.put(".epub", "doc");
        extToType.put(".umd", "doc");
        extToType.put(".pdb", "doc");
        extToType.put(".vmag", "doc");

        // 音频类
        extToType.put(".mp3", "audio");
        extToType.put(".amr", "audio");
        extToType.put(".wav", "audio");
        extToType.put(".wma", "audio");
        extToType.put(".ape", "audio");
        extToType.put(".mid", "audio");
        extToType.put(".flac", "audio");
        extToType.put(".ogg", "audio");

        // 视频类
        extToType.put(".mp4", "video");
        extToType.put(".3gp", "video");
        extToType.put(".avi", "video");
        extToType.put(".mkv", "video");
        extToType.put(".rmvb", "video");
        extToType.put(".flv", "video");
        extToType.put(".wmv", "video");
        extToType.put(".mov", "video");
        extToType.put(".mpeg", "video");

        // APK安装包
        extToType.put(".apk", "apk");
    }

    /**
     * An unknown type, such as the "" of a file with an unmapped extension, has no icon entry, so
     * this returns 0.
     */
    public static int getIconFromFileType(String type) {
        Integer icon = iconMap.get(type);
        return icon != null ? icon : 0;
    }

    /**
     * A name whose type is unknown gives "", which has no icon entry, so this returns 0.
     */
    public static int getIconFromFileName(String fileName) {
        // Example: "Notes.PDF" gives ".pdf", then "doc", then R.drawable.doc.
        Integer icon = iconMap.get(getFileType(fileName));
        return icon != null ? icon : 0;
    }

    /**
     * Takes the text from the last dot on, lowercased: "Clip.MP4" gives ".mp4" and so "video",
     * while "a.tar.gz" gives ".gz", which is unmapped, so "". A null name or one with no dot also
     * gives "".
     */
    public static String getFileType(String fileName) {
        String type = "";
        if (fileName != null) {
            int dotIndex = fileName.lastIndexOf(".");
            if (dotIndex >= 0) {
                String ext = fileName.substring(dotIndex, fileName.length()).toLowerCase();
                if (ext != "") {
                    // Keys are stored lowercase with the dot, matching the lowercased ext; an
                    // unmapped extension gives null, which is replaced by "" so callers never
                    // receive null.
                    type = extToType.get(ext);
                    if (type == null) {
                        type = "";
                    }
                }
            }
        }
        return type;
    }
}
