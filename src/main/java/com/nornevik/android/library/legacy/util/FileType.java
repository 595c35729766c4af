package com.nornevik.android.library.legacy.util;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;

public class FileType {
    /**
     * Byte limits for isSupportedDoc: 2 * 1024 * 1024 = 2,097,152 for text files and 10 * 1024 *
     * 1024 = 10,485,760 for office documents; a size exactly equal to a limit still counts as
     * SUPPORT_RIGHT.
     */
    public static final long SUPPORT_TXT_MAX_SIZE = 2 * 1024 * 1024;  // 2MB
    public static final long SUPPORT_DOC_MAX_SIZE = 10 * 1024 * 1024; // 10MB

    /**
     * Result codes returned by isSupportedDoc.
     */
    public static final int NOT_SUPPORT = 0;
    public static final int SUPPORT_RIGHT = 1;
    public static final int SUPPORT_BUT_LARGE = 2;

    /**
     * Category names stored as the values of extToType and returned by getFileType; FileScanner
     * compares them by reference, so they must come back as these same constants.
     */
    public static final String MIMETYPE_UNKNOWN = "";
    public static final String MIMETYPE_APE = "ape";
    public static final String MIMETYPE_APK = "apk";
    public static final String MIMETYPE_AUDIO = "audio";
    public static final String MIMETYPE_AVI = "avi";
    public static final String MIMETYPE_FILE = "file";
    public static final String MIMETYPE_BMP = "bmp";
    public static final String MIMETYPE_IMAGE = "image";
    public static final String MIMETYPE_BT = "bt";
    public static final String MIMETYPE_DOC = "doc";
    public static final String MIMETYPE_DLL = "dll";
    public static final String MIMETYPE_DWG = "dwg";
    public static final String MIMETYPE_EXE = "exe";
    public static final String MIMETYPE_FLV = "flv";
    public static final String MIMETYPE_GIF = "gif";
    public static final String MIMETYPE_HTM = "htm";
    public static final String MIMETYPE_HTML = "html";
    public static final String MIMETYPE_ISO = "iso";
    public static final String MIMETYPE_JPEG = "jpeg";
    public static final String MIMETYPE_JPG = "jpg";
    public static final String MIMETYPE_LRC = "lrc";
    public static final String MIMETYPE_LNK = "lnk";
    public static final String MIMETYPE_MKV = "mkv";
    public static final String MIMETYPE_MP3 = "mp3";
    public static final String MIMETYPE_MP4 = "mp4";
    public static final String MIMETYPE_MSI = "msi";

    public static final String MIMETYPE_OGG = "ogg";
    public static final String MIMETYPE_PDF = "pdf";
    public static final String MIMETYPE_PNG = "png";
    public static final String MIMETYPE_PSD  = "psd";
    public static final String MIMETYPE_PPT = "ppt";
    public static final String MIMETYPE_RAR = "rar";
    public static final String MIMETYPE_RMVB = "rmvb";
    public static final String MIMETYPE_TXT = "txt";
    public static final String MIMETYPE_VIDEO = "video";
    public static final String MIMETYPE_WAV = "wav";
    public static final String MIMETYPE_URL = "url";
    public static final String MIMETYPE_WPS = "wps";
    public static final String MIMETYPE_XML = "xml";
    public static final String MIMETYPE_XLS = "xls";
    public static final String MIMETYPE_ZIP = "zip";

    /**
     * Maps a lowercase, dot-prefixed extension such as ".pdf" to its category constant; read by
     * getFileType.
     */
    private static HashMap<String, String> extToType = new HashMap<String, String>();
    /**
     * Same keys mapped to MIME strings; read by getMIMEType.
     */
    private static HashMap<String, String> extToMime = new HashMap<String, String>();
    /**
     * Bare extensions without the dot, matched by isSupportedDoc against getFileExt; it includes
     * some, like csv and sql, that have no entry in the maps.
     */
    private static HashSet<String> txtSet = new HashSet<String> ();
    /**
     * Bare extensions checked by isSupportedVideo.
     */
    private static HashSet<String> VideoSet = new HashSet<String> ();
    /**
     * Bare extensions checked by isFilePicture, which does no lowercasing of its own.
     */
    private static HashSet<String> mPictureSet = new HashSet<String> ();

    static{
        // Each call overwrites both map entries for its key, so a later call for the same
        // extension replaces the earlier category and MIME type.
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
        addExtIconMimetypeMap(".bmp", MIMETYPE_BMP, "image/bmp");
        // Replaces the .bmp category set on the line above, so getFileType("a.bmp") returns
        // MIMETYPE_IMAGE and never MIMETYPE_BMP; the same happens below for .gif, .jpeg, .jpg and
        // .png.
        addExtIconMimetypeMap(".bmp", MIMETYPE_IMAGE, "image/bmp");
        addExtIconMimetypeMap(".bt", MIMETYPE_BT, "application/octet-stream");
        addExtIconMimetypeMap(".torrent", MIMETYPE_BT, "application/octet-stream");
        addExtIconMimetypeMap(".c", MIMETYPE_FILE, "text/plain");
        addExtIconMimetypeMap(".class", MIMETYPE_FILE, "application/octet-stream");
        addExtIconMimetypeMap(".conf", MIMETYPE_FILE, "text/plain");
        addExtIconMimetypeMap(".cpp", MIMETYPE_FILE, "text/plain");
        addExtIconMimetypeMap(".doc", MIMETYPE_DOC, "application/msword");
        addExtIconMimetypeMap(".docm", MIMETYPE_DOC, "application/vnd.ms-word.document.macroEnabled.12");
        addExtIconMimetypeMap(".docx", MIMETYPE_DOC, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        addExtIconMimetypeMap(".dot", MIMETYPE_DOC, "application/msword");
        addExtIconMimetypeMap(".dotm", MIMETYPE_DOC, "application/vnd.ms-word.template.macroEnabled.12");
        addExtIconMimetypeMap(".dotx", MIMETYPE_DOC, "application/vnd.openxmlformats-officedocument.wordprocessingml.template");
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
        // These two overwrite the .jpeg and .jpg entries just above, leaving both with
        // MIMETYPE_IMAGE.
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
        // This pair is overwritten further down by the ".mkv" entry that maps to MIMETYPE_MKV with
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

        // Overwrites the .png entry from a few lines up, leaving MIMETYPE_IMAGE.
        addExtIconMimetypeMap(".png", MIMETYPE_IMAGE, "image/png");
        addExtIconMimetypeMap(".pot", MIMETYPE_PPT, "application/vnd.ms-powerpoint");
        addExtIconMimetypeMap(".potm", MIMETYPE_PPT, "application/vnd.ms-powerpoint.template.macroEnabled.12");
        addExtIconMimetypeMap(".pptx", MIMETYPE_PPT, "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        addExtIconMimetypeMap(".potx", MIMETYPE_PPT, "application/vnd.openxmlformats-officedocument.presentationml.template");
        addExtIconMimetypeMap(".ppa", MIMETYPE_PPT, "application/vnd.ms-powerpoint");
        addExtIconMimetypeMap(".ppam", MIMETYPE_PPT, "application/vnd.ms-powerpoint.addin.macroEnabled.12");
        addExtIconMimetypeMap(".pps", MIMETYPE_PPT, "application/vnd.ms-powerpoint");
        addExtIconMimetypeMap(".ppsm", MIMETYPE_PPT, "application/vnd.ms-powerpoint.slideshow.macroEnabled.12");
        addExtIconMimetypeMap(".ppsx", MIMETYPE_PPT, "application/vnd.openxmlformats-officedocument.presentationml.slideshow");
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
        addExtIconMimetypeMap(".vob", MIMETYPE_VIDEO, "video/mpeg");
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

        // Entries here have no leading dot, unlike the map keys, because they are compared with
        // the result of getFileExt.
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

        // Video set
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
        // Repeats asf; a set keeps one copy, so this call and the second bmp below change nothing.
        VideoSet.add("asf");
        VideoSet.add("asx"); 

        // Picture set
        mPictureSet.add("bmp");
        mPictureSet.add("jpg");
        mPictureSet.add("jpeg");
        mPictureSet.add("png");
        mPictureSet.add("bmp");
        mPictureSet.add("tiff");
        mPictureSet.add("raw");
        mPictureSet.add("webp");
        mPictureSet.add("gif");
    }
    
	/**
	 * Delegates with only the name, so the file need not exist on disk.
	 */
	public static String getMIMEType(File file) {

		String fileName = file.getName();

        return getMIMEType(fileName);
	}

    public static String getMIMEType(String fileName){
        String type = "*/*";
        int dotIndex = fileName.lastIndexOf(".");
        if (dotIndex < 0) {
            return type;
        }

        /* 获取文件的后缀名*/
        String end = fileName.substring(dotIndex, fileName.length()).toLowerCase();
        if (end == "")
            return type;

        //在MIME和文件类型的匹配表中找到对应的MIME类型。
        type = extToMime.get(end);
        if(type != null){
            return type;
        }else{
            return "*/*";
        }
    }

	/**
	 * Unlike the map lookups, returns the extension without its dot, and returns "" for null or
	 * dotless names; "archive.tar.GZ" gives "gz", and ".nomedia" gives "nomedia" because a dot at
	 * index 0 still counts.
	 */
	public static String getFileExt(String fileName) {
        String type = "";

        if(fileName != null){
            int dotIndex = fileName.lastIndexOf(".");
            if (dotIndex >= 0) {
                type = fileName.substring(dotIndex + 1, fileName.length()).toLowerCase();
            }
        }
        return type;
	}

    /**
     * Looks up the lowercase, dot-prefixed suffix, e.g. "Report.DOCX" becomes ".docx" and then
     * MIMETYPE_DOC, and returns "" for null, dotless or unregistered names; the result is the
     * constant object held in the map, which FileScanner relies on for its == checks.
     */
    public static String getFileType(String fileName) {
        String type = "";

        if(fileName != null){
            int dotIndex = fileName.lastIndexOf(".");
            if (dotIndex >= 0) {
                String end = fileName.substring(dotIndex, fileName.length()).toLowerCase();
                if (end != ""){
                    //在MIME和文件类型的表中找到文件ext对应的文件类型。
                    type = extToType.get(end);
                    // Turns a missing entry into "" so callers such as isSupportedDoc can call
                    // equals on the result without a null check.
                    if(type == null) type = "";
                }
            }
        }
        return type;
    }

    /**
     * Public, so entries can be added or replaced after class initialisation; ext must be
     * lowercase and include the leading dot, because every lookup searches with the lowercased,
     * dot-prefixed suffix.
     */
    public static void addExtIconMimetypeMap(String ext, String type, String mime) {
        extToType.put(ext, type);
        extToMime.put(ext, mime);

    }

    /**
     * For "clip.MKV" getFileExt gives "mkv", which is in VideoSet, so the result is true; a
     * dotless name gives "" and returns false early.
     */
    public static boolean isSupportedVideo(String fileName){
        String ext = getFileExt(fileName);
        boolean isSupportVideo = false;
        if(ext.equals("")){
            return isSupportVideo;
        }

        if(VideoSet.contains(ext.toLowerCase())){
            isSupportVideo = true;
        }

        return isSupportVideo;
    }

    /**
     * Checks the category first: doc, ppt and xls, which include the x and macro variants mapped
     * to them, use the 10 MB limit. Otherwise the bare extension is looked up in txtSet with the 2
     * MB limit, and anything else is NOT_SUPPORT. Example: "notes.txt" of 3,000,000 bytes has
     * category txt, fails the first test, is in txtSet and exceeds 2,097,152, so the result is
     * SUPPORT_BUT_LARGE.
     */
    public static int isSupportedDoc(String fileName, long size){
        int isSupportDoc = NOT_SUPPORT;
        String type = getFileType(fileName);
        if(type.equals(FileType.MIMETYPE_DOC) 
        || type.equals(FileType.MIMETYPE_PPT) 
        || type.equals(FileType.MIMETYPE_XLS)){
            if(size > SUPPORT_DOC_MAX_SIZE){
                isSupportDoc = SUPPORT_BUT_LARGE;
            }else{
                isSupportDoc = SUPPORT_RIGHT;
            }
        }else if(txtSet.contains(getFileExt(fileName).toLowerCase())){
            if(size > SUPPORT_TXT_MAX_SIZE){
                isSupportDoc = SUPPORT_BUT_LARGE;
            }else{
                isSupportDoc = SUPPORT_RIGHT;
            }
        }
        return isSupportDoc;
    }

    /**
     * Expects a bare extension that is already lowercase, such as "jpg"; "JPG" or ".jpg" return
     * false because no conversion is done here.
     */
    public static boolean isFilePicture(String ext){
        return mPictureSet.contains(ext);
    }
}
