/*
 * Maps file names to a coarse type tag and a MIME string by their last extension, and decides
 * whether a file can be previewed or played. A static initializer fills two dotted-extension maps
 * through addExtIconMimetypeMap, where a later call for the same extension replaces the earlier
 * one. It also fills two undotted sets, one of previewable text extensions and one of playable
 * video extensions. getMimeType and getFileType look up the dotted, lower-cased suffix in those
 * maps, while getFileExt yields the undotted suffix that is checked against the sets.
 * isSupportedDoc and isSupportedPdf combine the type tag or the text set with a size ceiling and
 * return one of three result codes.
 */
package com.nornevik.android.library.util;

import java.util.HashMap;
import java.util.HashSet;

public class FileType {

    /**
     * Equals the empty string that getFileType returns when a name has no dot or an unregistered
     * extension, so callers can compare its result against this constant.
     */
    public static final String MIMETYPE_UNKNOWN = "";
    public static final String MIMETYPE_TXT = "txt";
    public static final String MIMETYPE_PDF = "pdf";
    public static final String MIMETYPE_DOC = "doc";
    public static final String MIMETYPE_PPT = "ppt";
    public static final String MIMETYPE_XML = "xml";
    public static final String MIMETYPE_JPG = "jpg";
    public static final String MIMETYPE_IMAGE = "image";
    public static final String MIMETYPE_HTM = "htm";
    public static final String MIMETYPE_HTML = "html";
    public static final String MIMETYPE_GIF = "gif";
    public static final String MIMETYPE_PNG = "png";
    public static final String MIMETYPE_JPEG = "jpeg";
    public static final String MIMETYPE_BMP = "bmp";
    public static final String MIMETYPE_OGG = "ogg";
    public static final String MIMETYPE_WAV = "wav";
    public static final String MIMETYPE_MP4 = "mp4";
    public static final String MIMETYPE_MKV = "mkv";
    public static final String MIMETYPE_MP3 = "mp3";
    public static final String MIMETYPE_AVI = "avi";
    public static final String MIMETYPE_RMVB = "rmvb";
    public static final String MIMETYPE_VIDEO = "video";
    public static final String MIMETYPE_FILE = "file";
    public static final String MIMETYPE_ZIP = "zip";
    public static final String MIMETYPE_RAR = "rar";
    public static final String MIMETYPE_APK = "apk";
    public static final String MIMETYPE_EXE = "exe";
    public static final String MIMETYPE_DLL = "dll";
    public static final String MIMETYPE_ISO = "iso";
    public static final String MIMETYPE_DWG = "dwg";
    public static final String MIMETYPE_PSD = "psd";
    public static final String MIMETYPE_WPS = "wps";
    public static final String MIMETYPE_XLS = "xls";
    public static final String MIMETYPE_URL = "url";
    public static final String MIMETYPE_FLV = "flv";
    public static final String MIMETYPE_LNK = "lnk";
    public static final String MIMETYPE_LRC = "lrc";
    public static final String MIMETYPE_AUDIO = "audio";
    public static final String MIMETYPE_APE = "ape";
    public static final String MIMETYPE_MSI = "msi";
    public static final String MIMETYPE_BT = "bt";

    /**
     * Preview ceilings in bytes, compared with a strict greater-than: 2 MiB is 2,097,152, 10 MiB
     * is 10,485,760 and 100 MiB is 104,857,600, so a file of exactly the limit still counts as
     * supported. The products are computed in int and all fit below Integer.MAX_VALUE before
     * widening to long.
     */
    public static final long SUPPORT_TXT_MAX_SIZE = 2 * 1024 * 1024;
    public static final long SUPPORT_DOC_MAX_SIZE = 10 * 1024 * 1024;
    public static final long SUPPORT_PDF_MAX_SIZE = 100 * 1024 * 1024;

    /**
     * Result codes returned by isSupportedDoc and isSupportedPdf.
     */
    public static final int NOT_SUPPORT = 0;
    public static final int SUPPORT_RIGHT = 1;
    public static final int SUPPORT_BUT_LARGE = 2;

    /**
     * Keys are lower-case extensions including the leading dot, such as ".pdf", because lookups
     * lower-case the suffix taken from the last dot onward; a key added without the dot or with
     * capitals is never found.
     */
    private static HashMap<String, String> extToType = new HashMap<String, String>();
    /**
     * Holds the same keys as extToType, since both are filled in the same call, so an extension
     * present in one map is present in the other.
     */
    private static HashMap<String, String> extToMime = new HashMap<String, String>();
    /**
     * Unlike the maps, these sets hold extensions without the dot, matching what getFileExt
     * returns.
     */
    private static HashSet<String> txtSet = new HashSet<String>();
    /**
     * Checked only by isSupportedVideo and independent of the maps, so it can list extensions such
     * as "vob" that have no type or MIME entry.
     */
    private static HashSet<String> VideoSet = new HashSet<String>();

    static {
        // Order matters: each call overwrites any earlier entry for the same extension in both
        // maps, so the last registration wins.
        addExtIconMimetypeMap(".3gp", MIMETYPE_VIDEO, "video/3gpp");
        addExtIconMimetypeMap(".7z", MIMETYPE_ZIP, "application/x-7z-compressed");
        addExtIconMimetypeMap(".aac", MIMETYPE_AUDIO, "audio/aac");
        addExtIconMimetypeMap(".ac3", MIMETYPE_AUDIO, "audio/ac3");
        addExtIconMimetypeMap(".amr", MIMETYPE_AUDIO, "audio/amr");
        addExtIconMimetypeMap(".ape", MIMETYPE_APE, "audio/x-ape");
        addExtIconMimetypeMap(".apk", MIMETYPE_APK, "application/vnd.android.package-archive");
        addExtIconMimetypeMap(".asf", MIMETYPE_VIDEO, "video/x-ms-asf");
        addExtIconMimetypeMap(".avi", MIMETYPE_AVI, "video/x-msvideo");
        addExtIconMimetypeMap(".file", MIMETYPE_FILE, "application/octet-stream");
        // The second ".bmp" call replaces the first, leaving getFileType("a.bmp") as
        // MIMETYPE_IMAGE rather than MIMETYPE_BMP. The same happens for ".gif", ".jpeg", ".jpg"
        // and ".png", so those specific image tags are never returned.
        addExtIconMimetypeMap(".bmp", MIMETYPE_BMP, "image/bmp");
        addExtIconMimetypeMap(".bmp", MIMETYPE_IMAGE, "image/bmp");
        addExtIconMimetypeMap(".bt", MIMETYPE_BT, "application/octet-stream");
        addExtIconMimetypeMap(".torrent", MIMETYPE_BT, "application/octet-stream");
        addExtIconMimetypeMap(".c", MIMETYPE_FILE, "text/plain");
        addExtIconMimetypeMap(".class", MIMETYPE_FILE, "application/octet-stream");
        addExtIconMimetypeMap(".conf", MIMETYPE_FILE, "text/plain");
        addExtIconMimetypeMap(".cpp", MIMETYPE_FILE, "text/plain");
        addExtIconMimetypeMap(".doc", MIMETYPE_DOC, "application/msword");
        addExtIconMimetypeMap(".docm", MIMETYPE_DOC, "application/vnd.ms-word.document.macroEnabled.12");
        addExtIconMimetypeMap(".docx", MIMETYPE_DOC,
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        addExtIconMimetypeMap(".dot", MIMETYPE_DOC, "application/msword");
        addExtIconMimetypeMap(".dotm", MIMETYPE_DOC, "application/vnd.ms-word.template.macroEnabled.12");
        addExtIconMimetypeMap(".dotx", MIMETYPE_DOC,
                "application/vnd.openxmlformats-officedocument.wordprocessingml.template");
        addExtIconMimetypeMap(".dll", MIMETYPE_DLL, "application/octet-stream");
        addExtIconMimetypeMap(".dwg", MIMETYPE_DWG, "application/x-autocad");
        addExtIconMimetypeMap(".exe", MIMETYPE_EXE, "application/octet-stream");
        addExtIconMimetypeMap(".epub", MIMETYPE_FILE, "application/epub+zip");
        addExtIconMimetypeMap(".flv", MIMETYPE_FLV, "video/x-flv");
        addExtIconMimetypeMap(".gif", MIMETYPE_GIF, "image/gif");
        addExtIconMimetypeMap(".gif", MIMETYPE_IMAGE, "image/gif");
        addExtIconMimetypeMap(".gtar", MIMETYPE_ZIP, "application/x-gtar");
        addExtIconMimetypeMap(".gz", MIMETYPE_ZIP, "application/x-gzip");
        addExtIconMimetypeMap(".h", MIMETYPE_FILE, "text/plain");
        addExtIconMimetypeMap(".htm", MIMETYPE_HTM, "text/htm");
        addExtIconMimetypeMap(".html", MIMETYPE_HTML, "text/html");
        addExtIconMimetypeMap(".iso", MIMETYPE_ISO, "application/octet-stream");
        addExtIconMimetypeMap(".jar", MIMETYPE_ZIP, "application/java-archive");
        addExtIconMimetypeMap(".java", MIMETYPE_FILE, "text/plain");
        addExtIconMimetypeMap(".jpeg", MIMETYPE_JPEG, "image/jpeg");
        addExtIconMimetypeMap(".jpg", MIMETYPE_JPG, "image/jpeg");
        addExtIconMimetypeMap(".jpeg", MIMETYPE_IMAGE, "image/jpeg");
        addExtIconMimetypeMap(".jpg", MIMETYPE_IMAGE, "image/jpeg");
        addExtIconMimetypeMap(".lrc", MIMETYPE_LRC, "application/octet-stream");
        addExtIconMimetypeMap(".lnk", MIMETYPE_LNK, "text/plain");
        addExtIconMimetypeMap(".js", MIMETYPE_FILE, "application/x-javascript");
        addExtIconMimetypeMap(".log", MIMETYPE_FILE, "text/plain");
        addExtIconMimetypeMap(".m3u", MIMETYPE_AUDIO, "audio/x-mpegurl");
        addExtIconMimetypeMap(".m4a", MIMETYPE_AUDIO, "audio/mp4a-latm");
        addExtIconMimetypeMap(".m4b", MIMETYPE_AUDIO, "audio/mp4a-latm");
        addExtIconMimetypeMap(".m4p", MIMETYPE_AUDIO, "audio/mp4a-latm");
        addExtIconMimetypeMap(".m4u", MIMETYPE_VIDEO, "video/vnd.mpegurl");
        addExtIconMimetypeMap(".m4v", MIMETYPE_VIDEO, "video/x-m4v");
        // Overwritten by the later ".mkv" entry, so ".mkv" ends up as MIMETYPE_MKV with MIME
        // "video/x-matroska".
        addExtIconMimetypeMap(".mkv", MIMETYPE_FILE, "video/x-matroska");
        addExtIconMimetypeMap(".mov", MIMETYPE_VIDEO, "video/quicktime");
        addExtIconMimetypeMap(".mp2", MIMETYPE_AUDIO, "audio/x-mpeg");
        addExtIconMimetypeMap(".mp3", MIMETYPE_MP3, "audio/x-mpeg");
        addExtIconMimetypeMap(".mp4", MIMETYPE_MP4, "video/mp4");
        addExtIconMimetypeMap(".msi", MIMETYPE_MSI, "application/msi");
        addExtIconMimetypeMap(".mpe", MIMETYPE_VIDEO, "video/mpeg");
        addExtIconMimetypeMap(".mpeg", MIMETYPE_VIDEO, "video/mpeg");
        addExtIconMimetypeMap(".mpg", MIMETYPE_VIDEO, "video/mpeg");
        addExtIconMimetypeMap(".mpg4", MIMETYPE_VIDEO, "video/mp4");
        addExtIconMimetypeMap(".mpga", MIMETYPE_AUDIO, "audio/mpeg");
        addExtIconMimetypeMap(".mkv", MIMETYPE_MKV, "video/x-matroska");
        addExtIconMimetypeMap(".ogg", MIMETYPE_OGG, "audio/ogg");
        addExtIconMimetypeMap(".pdf", MIMETYPE_PDF, "application/pdf");
        addExtIconMimetypeMap(".png", MIMETYPE_PNG, "image/png");
        addExtIconMimetypeMap(".psd", MIMETYPE_PSD, "image/vnd.adobe.photoshop");
        addExtIconMimetypeMap(".png", MIMETYPE_IMAGE, "image/png");
        addExtIconMimetypeMap(".pot", MIMETYPE_PPT, "application/vnd.ms-powerpoint");
        addExtIconMimetypeMap(".potm", MIMETYPE_PPT, "application/vnd.ms-powerpoint.template.macroEnabled.12");
        addExtIconMimetypeMap(".pptx", MIMETYPE_PPT,
                "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        addExtIconMimetypeMap(".potx", MIMETYPE_PPT,
                "application/vnd.openxmlformats-officedocument.presentationml.template");
        addExtIconMimetypeMap(".ppa", MIMETYPE_PPT, "application/vnd.ms-powerpoint");
        addExtIconMimetypeMap(".ppam", MIMETYPE_PPT, "application/vnd.ms-powerpoint.addin.macroEnabled.12");
        addExtIconMimetypeMap(".pps", MIMETYPE_PPT, "application/vnd.ms-powerpoint");
        addExtIconMimetypeMap(".ppsm", MIMETYPE_PPT, "application/vnd.ms-powerpoint.slideshow.macroEnabled.12");
        addExtIconMimetypeMap(".ppsx", MIMETYPE_PPT,
                "application/vnd.openxmlformats-officedocument.presentationml.slideshow");
        addExtIconMimetypeMap(".ppt", MIMETYPE_PPT, "application/vnd.ms-powerpoint");
        addExtIconMimetypeMap(".pptm", MIMETYPE_PPT, "application/vnd.ms-powerpoint.presentation.macroEnabled.12");
        addExtIconMimetypeMap(".prop", MIMETYPE_FILE, "text/plain");
        addExtIconMimetypeMap(".rar", MIMETYPE_RAR, "application/x-rar-compressed");
        addExtIconMimetypeMap(".rm", MIMETYPE_VIDEO, "audio/x-pn-realaudio");
        addExtIconMimetypeMap(".rmvb", MIMETYPE_RMVB, "audio/x-pn-realaudio");
        addExtIconMimetypeMap(".rtf", MIMETYPE_FILE, "application/rtf");
        addExtIconMimetypeMap(".sh", MIMETYPE_FILE, "text/plain");
        addExtIconMimetypeMap(".swf", MIMETYPE_VIDEO, "application/x-shockwave-flash");
        addExtIconMimetypeMap(".tar", MIMETYPE_ZIP, "application/x-tar");
        addExtIconMimetypeMap(".tgz", MIMETYPE_ZIP, "application/x-compressed");
        addExtIconMimetypeMap(".tif", MIMETYPE_IMAGE, "image/tiff");
        addExtIconMimetypeMap(".tiff", MIMETYPE_IMAGE, "image/tiff");
        addExtIconMimetypeMap(".txt", MIMETYPE_TXT, "text/plain");
        addExtIconMimetypeMap(".wav", MIMETYPE_WAV, "audio/x-wav");
        addExtIconMimetypeMap(".wma", MIMETYPE_AUDIO, "audio/x-ms-wma");
        addExtIconMimetypeMap(".wmv", MIMETYPE_VIDEO, "video/x-ms-wmv");
        addExtIconMimetypeMap(".url", MIMETYPE_URL, "text/url");
        addExtIconMimetypeMap(".wps", MIMETYPE_WPS, "application/vnd.ms-works");
        addExtIconMimetypeMap(".xml", MIMETYPE_XML, "text/xml");
        addExtIconMimetypeMap(".xls", MIMETYPE_XLS, "application/vnd.ms-excel");
        addExtIconMimetypeMap(".xlt", MIMETYPE_XLS, "application/vnd.ms-excel");
        addExtIconMimetypeMap(".xlsx", MIMETYPE_XLS, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        addExtIconMimetypeMap(".xltx", MIMETYPE_XLS, "application/vnd.openxmlformats-officedocument.spreadsheetml.template");
        addExtIconMimetypeMap(".xlsm", MIMETYPE_XLS, "application/vnd.ms-excel.sheet.macroEnabled.12");
        addExtIconMimetypeMap(".xltm", MIMETYPE_XLS, "application/vnd.ms-excel.template.macroEnabled.12");
        addExtIconMimetypeMap(".xlam", MIMETYPE_XLS, "application/vnd.ms-excel.addin.macroEnabled.12");
        addExtIconMimetypeMap(".xlsb", MIMETYPE_XLS, "application/vnd.ms-excel.sheet.binary.macroEnabled.12");
        addExtIconMimetypeMap(".z", MIMETYPE_ZIP, "application/x-compress");
        addExtIconMimetypeMap(".zip", MIMETYPE_ZIP, "application/zip");

        // 当文件大小不超过2M的时候，这些文本格式可以直接预览
        txtSet.add("asp");
        txtSet.add("aspx");
        txtSet.add("c");
        txtSet.add("config");
        txtSet.add("cpp");
        txtSet.add("css");
        txtSet.add("csv");
        txtSet.add("java");
        txtSet.add("js");
        txtSet.add("jsp");
        txtSet.add("log");
        txtSet.add("xml");
        txtSet.add("php");
        txtSet.add("properties");
        txtSet.add("sql");
        txtSet.add("txt");
        txtSet.add("html");
        txtSet.add("htm");
        txtSet.add("vm");
        txtSet.add("py");

        // 支持播放的视频格式
        VideoSet.add("mp4");
        VideoSet.add("rmvb");
        VideoSet.add("flv");
        VideoSet.add("avi");
        VideoSet.add("mkv");
        VideoSet.add("wmv");
        VideoSet.add("mov");
        VideoSet.add("m4v");
        VideoSet.add("mpg");
        VideoSet.add("vob");
        VideoSet.add("asf");
        VideoSet.add("3gp");
    }

    public static String getMimeType(String fName) {
        String type = "*/*";
        // fName must be non-null here, unlike getFileExt and getFileType, which return early on
        // null.
        int dotIndex = fName.lastIndexOf(".");
        if (dotIndex < 0) {
            return type;
        }
        String end = fName.substring(dotIndex, fName.length()).toLowerCase();
        if (end.equals("")) {
            return type;
        }
        // A miss leaves the wildcard; every registered extension has a MIME string because both
        // maps are filled together.
        String mimetype = extToMime.get(end);
        if (mimetype != null) {
            type = mimetype;
        }
        return type;
    }

    public static String getFileExt(String fName) {
        // Returns "" for null, for a name without a dot, and for a name ending in a dot.
        String ext = "";
        if (fName == null) {
            return ext;
        }
        int dotIndex = fName.lastIndexOf(".");
        if (dotIndex < 0) {
            return ext;
        }
        // Skips the dot and lower-cases, so "Backup.TAR.GZ" gives "gz". Only the last dot counts,
        // so for "dir.v2/readme" the result is "v2/readme".
        ext = fName.substring(dotIndex + 1, fName.length()).toLowerCase();
        return ext;
    }

    /**
     * 获取文件类型
     */
    public static String getFileType(String fName) {
        // The empty default is MIMETYPE_UNKNOWN, returned for null, dotless or unregistered names.
        String type = "";
        if (fName == null) {
            return type;
        }
        int dotIndex = fName.lastIndexOf(".");
        if (dotIndex < 0) {
            // 没有扩展名
            return type;
        }
        // Uses the same dotted, lower-cased suffix as getMimeType, so "Slides.PPTX" becomes
        // ".pptx" and maps to MIMETYPE_PPT.
        String ext = fName.substring(dotIndex, fName.length()).toLowerCase();
        if (ext.equals("")) {
            return type;
        }
        // Unregistered suffixes such as ".csv" leave the empty default in place.
        String fileType = extToType.get(ext);
        if (fileType != null) {
            type = fileType;
        }
        return type;
    }

    /**
     * 添加文件类型
     */
    public static void addExtIconMimetypeMap(String ext, String type, String mimePath) {
        // Public, so callers may register more extensions at run time; an existing key is
        // overwritten in both maps. The key must be a lower-case dotted extension for the lookups
        // to find it.
        extToType.put(ext, type);
        extToMime.put(ext, mimePath);
    }

    /**
     * 检测是否支持播放
     * @param fName 文件名字
     */
    public static boolean isSupportedVideo(String fName) {
        boolean isSupportVideo = false;
        // Uses the undotted extension, so "clip.VOB" becomes "vob" and is reported playable even
        // though ".vob" has no entry in the maps; a null or dotless name gives "" and returns
        // false.
        String ext = getFileExt(fName);
        if (ext.equals("")) {
            return false;
        } else {
            if (VideoSet.contains(ext.toLowerCase())) {
                isSupportVideo = true;
            }
        }
        return isSupportVideo;
    }

    /**
     * 检测doc格式是否支持，并获取 是否超过打开最大值
     * @param fName 文件名字
     * @param fSize 文件大小
     * @return 0不支持，1支持，2支持但是超过预览的最大值
     */
    public static int isSupportedDoc(String fName, long fSize) {
        // Checks the type tag first, so office formats use the 10 MiB ceiling. Only names whose
        // tag is not doc, ppt or xls fall through to the undotted text set and its 2 MiB ceiling.
        int result = NOT_SUPPORT;
        String type = getFileType(fName);
        if (type.equals(MIMETYPE_DOC) || type.equals(MIMETYPE_PPT) || type.equals(MIMETYPE_XLS)) {
            // Example: a 12 MiB ".docx" of 12,582,912 bytes exceeds 10,485,760 and yields
            // SUPPORT_BUT_LARGE, while a file of exactly 10,485,760 bytes yields SUPPORT_RIGHT.
            if (fSize > SUPPORT_DOC_MAX_SIZE) {
                result = SUPPORT_BUT_LARGE;
            } else {
                result = SUPPORT_RIGHT;
            }
        } else if (txtSet.contains(getFileExt(fName).toLowerCase())) {
            // A text-set match such as "notes.csv" at 3 MiB (3,145,728 bytes) is over 2,097,152
            // and yields SUPPORT_BUT_LARGE. A null name maps to "" in both checks and ends as
            // NOT_SUPPORT.
            if (fSize > SUPPORT_TXT_MAX_SIZE) {
                result = SUPPORT_BUT_LARGE;
            } else {
                result = SUPPORT_RIGHT;
            }
        } else {
            result = NOT_SUPPORT;
        }
        return result;
    }

    /**
     * 检测是否支持pdf打开，并检测是否超过最大打开
     */
    public static int isSupportedPdf(String fName, long fSize) {
        int result = NOT_SUPPORT;
        String type = getFileType(fName);
        // Only names whose suffix is ".pdf", in any letter case, qualify. A file of exactly
        // 104,857,600 bytes is still SUPPORT_RIGHT, and one byte more gives SUPPORT_BUT_LARGE.
        if (type.equals(MIMETYPE_PDF)) {
            if (fSize > SUPPORT_PDF_MAX_SIZE) {
                result = SUPPORT_BUT_LARGE;
            } else {
                result = SUPPORT_RIGHT;
            }
        } else {
            result = NOT_SUPPORT;
        }
        return result;
    }
}
