/*
 * Keeps the user's app settings in memory in one lazily created shared instance: image compression
 * choices, preview, media-monitor and LAN toggles, PIN lock, sort order, contact backup times and
 * onboarding flags. Fields start at the defaults declared here: compression off, quality 80, size
 * 60, type COMPRESS_TYPE_HEIGHT, preview, monitoring and LAN download on, and ascending sort.
 * Setters store values as given, without range checks. logout clears only the PIN state, while
 * dispose drops the shared reference so the next getInstances call returns a fresh object with all
 * defaults restored.
 */
package com.nornevik.lib.entity;

public class UserSettingInfo {

    /**
     * Values 0, 1 and 2 held in imageCompressType; setImageCompressType accepts any int.
     */
    public static final int COMPRESS_TYPE_HEIGHT = 0;
    public static final int COMPRESS_TYPE_MIDDLE = 1;
    public static final int COMPRESS_TYPE_LOW = 2;

    private static UserSettingInfo mInstances;

    private boolean imageCompress = false;

    /**
     * Default 80; setImageQuality stores any int without clamping.
     */
    private int imageQuality = 80;

    /**
     * Default 60; setImageSize stores any int without clamping.
     */
    private int imageSize = 60;

    private int imageCompressType = COMPRESS_TYPE_HEIGHT;

    private boolean iconPreview = true;

    private boolean mediaMonitor = true;

    private boolean lanDownload = true;

    /**
     * Null until set, and null again after logout.
     */
    private String pinPassword;

    /**
     * Reset to false by logout, together with pinPassword.
     */
    private boolean pin_open;

    private boolean closeTask;

    private String localFilePath;

    private String shortUrl;

    private boolean isInvited;

    private boolean isFirstLogin;

    /**
     * Starts true, unlike the other booleans here, which start false unless given a default.
     */
    private boolean isSortByAsc = true;

    private int sortType;

    private int contactVersion = 0;

    private long lastBackupContactTime;

    private long backupContactTime;

    private boolean guideBackupMain;

    private boolean guideBackupFileList;

    private boolean closeService;

    private boolean batchDownload = false;

    /**
     * Field name is capitalized, unlike the others; it starts false.
     */
    private boolean PromptFirstDownload;

    /**
     * Creates the instance on the first call, or on the first call after dispose; each later call
     * returns that same object.
     */
    public static UserSettingInfo getInstances() {
        if (mInstances == null)
            mInstances = new UserSettingInfo();

        return mInstances;
    }

    private UserSettingInfo() {
    }

    public boolean isImageCompress()
    {
        return imageCompress;
    }

    /**
     * Turns the PIN lock off and forgets its password; compression, sort, backup and guide
     * settings survive, unlike dispose.
     */
    public void logout() {
        pin_open = false;
        pinPassword = null;
    }

    public void setImageCompress(boolean imageCompress)
    {
        this.imageCompress = imageCompress;
    }

    public int getImageQuality()
    {
        return imageQuality;
    }

    public void setImageQuality(int imageQuality)
    {
        this.imageQuality = imageQuality;
    }

    public int getImageSize()
    {
        return imageSize;
    }

    public void setImageSize(int imageSize)
    {
        this.imageSize = imageSize;
    }

    public int getImageCompressType()
    {
        return imageCompressType;
    }

    public void setImageCompressType(int imageCompressType)
    {
        this.imageCompressType = imageCompressType;
    }

    public boolean isIconPreview()
    {
        return iconPreview;
    }

    public void setIconPreview(boolean iconPreview)
    {
        this.iconPreview = iconPreview;
    }

    public boolean isMediaMonitor()
    {
        return mediaMonitor;
    }

    public void setMediaMonitor(boolean mediaMonitor)
    {
        this.mediaMonitor = mediaMonitor;
    }

    public boolean isLanDownload()
    {
        return lanDownload;
    }

    public void setLanDownload(boolean lanDownload)
    {
        this.lanDownload = lanDownload;
    }

    public String getPinPassword()
    {
        return pinPassword;
    }

    public void setPinPassword(String pinPassword)
    {
        this.pinPassword = pinPassword;
    }

    public boolean isPin_open()
    {
        return pin_open;
    }

    public void setPin_open(boolean pin_open)
    {
        this.pin_open = pin_open;
    }

    public boolean isCloseTask()
    {
        return closeTask;
    }

    public void setCloseTask(boolean closeTask)
    {
        this.closeTask = closeTask;
    }

    public String getLocalFilePath()
    {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath)
    {
        this.localFilePath = localFilePath;
    }

    public String getShortUrl()
    {
        return shortUrl;
    }

    public void setShortUrl(String shortUrl)
    {
        this.shortUrl = shortUrl;
    }

    public boolean isInvited()
    {
        return isInvited;
    }

    public void setInvited(boolean isInvited)
    {
        this.isInvited = isInvited;
    }

    public boolean isFirstLogin()
    {
        return isFirstLogin;
    }

    public void setFirstLogin(boolean isFirstLogin)
    {
        this.isFirstLogin = isFirstLogin;
    }

    public boolean isSortByAsc()
    {
        return isSortByAsc;
    }

    public void setSortByAsc(boolean isSortByAsc)
    {
        this.isSortByAsc = isSortByAsc;
    }

    public int getSortType()
    {
        return sortType;
    }

    public void setSortType(int sortType)
    {
        this.sortType = sortType;
    }

    public long getLastBackupContactTime()
    {
        return lastBackupContactTime;
    }

    public long getBackupContactTime()
    {
        return backupContactTime;
    }

    public void setLastBackupContactTime(long lastBackupContactTime)
    {
        this.lastBackupContactTime = lastBackupContactTime;
    }

    public void setBackupContactTime(long backupContactTime)
    {
        this.backupContactTime = backupContactTime;
    }

    public boolean isGuideBackupMain()
    {
        return guideBackupMain;
    }

    public void setGuideBackupMain(boolean guideBackupMain)
    {
        this.guideBackupMain = guideBackupMain;
    }

    public boolean isGuideBackupFileList()
    {
        return guideBackupFileList;
    }

    public void setGuideBackupFileList(boolean guideBackupFileList)
    {
        this.guideBackupFileList = guideBackupFileList;
    }

    public boolean isCloseService()
    {
        return closeService;
    }

    public void setCloseService(boolean closeService)
    {
        this.closeService = closeService;
    }

    public boolean isBatchDownload()
    {
        return batchDownload;
    }

    public void setBatchDownload(boolean batchDownload)
    {
        this.batchDownload = batchDownload;
    }

    public boolean isPromptFirstDownload()
    {
        return PromptFirstDownload;
    }

    public void setPromptFirstDownload(boolean promptFirstDownload)
    {
        PromptFirstDownload = promptFirstDownload;
    }

    /**
     * Only clears the static reference, so callers that still hold the old object keep its values.
     */
    public void dispose()
    {
        mInstances = null;
    }
}
