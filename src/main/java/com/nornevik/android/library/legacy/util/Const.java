/*
 * Builds every local path by concatenation from the external storage root, which is read once when
 * the class loads, so each constant stays fixed for the life of the process; the server folders
 * are plain strings.
 */
package com.nornevik.android.library.legacy.util;

import android.os.Environment;

/**
 * Fixed paths (local folders on the external storage, folders on the server) and the VIP growth
 * thresholds.
 */
public class Const {

    /** External storage root. */
    public static final String SDCARD = Environment.getExternalStorageDirectory().getPath();

    /** Local root of the downloaded files; each user has a folder under it. */
    public static final String PATH_DIR_ROOT = SDCARD + "/Nornevik";

    /** Root folder on the server. */
    public static final String ROOT_DIR = "/";

    /** Server folder that files shared from the phone go to. */
    public static final String PHONE_ROOT_DIR = "/Phone";

    /**
     * The working folders from here on all sit directly under PATH_DIR_ROOT and begin with a dot,
     * which Unix-style listings treat as hidden, so they stay apart from the per-user folders
     * beside them.
     */
    public static final String PATH_DIR_BACKUP = PATH_DIR_ROOT + "/.backup";

    public static final String PATH_DIR_TEMP = PATH_DIR_ROOT + "/.temp";

    public static final String PATH_MEDIA_THUMBNAILS = PATH_DIR_ROOT + "/.thumbnails";

    public static final String DIR_MESSAGE = PATH_DIR_ROOT + "/.message";

    public static final String PATH_FILE_USERINFO = PATH_DIR_ROOT + "/.userinfo";

    public static final String UPDATE_DIR = PATH_DIR_ROOT + "/.update";

    public static final String UPDATE_PATH = UPDATE_DIR + "/nornevik.apk";

    /** Growth points at which each VIP level starts; the first entry is level 1. */
    public static final int[] VIP_LEVEL_GROTH = { 0, 600, 1800, 4200, 5000 };
}
