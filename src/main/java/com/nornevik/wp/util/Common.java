/*
 * Static helpers for the app, extending the shared library helper class. They find local or
 * thumbnail files for cloud entries under the per-user cache directory, copy directory trees, and
 * open files and links through Android intents. They also check whether any activity can view a
 * file or send SMS or email, and format fen amounts as yuan, jiao and fen text. Other helpers
 * derive the VIP level and icon from stored user info, count camera images in the MediaStore and
 * list storage volumes. initUserConf, setUserDir and existsDir handle account switching: they
 * resolve the user's directory, reset databases when the user changed, and carry the current user
 * info into the switched preferences.
 */
package com.nornevik.wp.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.nornevik.android.library.common.db.NornevikDbManager;
import com.nornevik.android.library.config.ConfigManager;
import com.nornevik.android.library.file.controller.FileController;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.entity.AutoBackupSettingInfo;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.provider.NornevikProvider;
import com.nornevik.android.library.legacy.sharepreference.NornevikConfiguration;
import com.nornevik.android.library.legacy.sharepreference.NornevikPreference;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.util.AndroidUtils;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.cloud.log.Log;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:[通用的改变数据格式的工具类]
 * 
 * @Package com.nornevik.wp.util
 */

public class Common extends com.nornevik.android.library.legacy.util.Common {

    private final static String TAG = Common.class.getSimpleName();
    
    /**
     * Action string for the list refresh broadcast; it is a non-final public static, so any code
     * can reassign it.
     */
    public static String ACTION_REFRESH = "action_kanboxlist_refresh";
    
    /**
     * Action string for the auto-upload refresh broadcast; like ACTION_REFRESH it is mutable.
     */
    public static String AUTOUPLOAD_ACTION_REFRESH ="autoupload_action_refresh"; 
    
    /**
     * Computed once at class initialization from the application singleton's resources, so the
     * application instance must exist before this class is first loaded.
     */
    public static final String PHOTO_PATH = getFileFullPath(Const.SDCARD,NorneVikApp.getInstance().getApplicationContext()
            .getResources().getString(R.string.kb_saveas_dir));

    /**
     * Appends the share key directly to the configured share URL base, with no encoding or
     * separator added.
     */
    public static String makeUrlByShareKey(String key) {
        return ConfigManager.API.KB_PIC_SHARE_URL.getURL() + key;
    }
        
    /**
     * Returns a file Uri that prefers the cached thumbnail for gcid and falls back to the cached
     * original file; returns null when either argument is null or neither file exists.
     */
    public static Uri makeUriByGcidAndPath(String gcid, String path) {
        
        Uri uri = null;
        
        if(gcid == null || path == null) {
            
            return null;
        }
        
        // Thumbnail path comes from the inherited helper; the constant passed as the second
        // argument is taken as is.
        String sThumbnailPath = getThumbnailLocalPath(gcid, 10);
        
        File sThumbnailFile = new File(sThumbnailPath);
        
        // A File built by the constructor is never null, so only the exists() check decides the
        // branch.
        if(sThumbnailFile == null || !sThumbnailFile.exists()) {
            
            // The cached original lives under localCacheDir/<userDir>, with path resolved relative
            // to it; this matches the layout used by getFileIconUri.
            String localStorePath = NornevikAppRuntime.getInstance().localCacheDir + "/"
                    + NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().getUserDir();
                
            String sFileLocalPath = getFileFullPath(localStorePath, path);
        
            File sFileLocal = new File(sFileLocalPath);
            if(sFileLocal != null && sFileLocal.exists()) {
                
                uri = Uri.fromFile(sFileLocal);
            }      
        } else {
            
            uri = Uri.fromFile(sThumbnailFile);
        }
        
        return uri;
    }

    /**
     * Copies fromDirPath into toDirPath only as a first-time seed: nothing happens if the SD card
     * is not ready, the source is missing, or the destination already has entries.
     */
    public static void copyFiles(String toDirPath, String fromDirPath ) {

        try {
            
            boolean sdCardReady = AndroidUtils.isSDCardReady();
            if (!sdCardReady) {
                return;
            }

            File toDirPathFile = new File( toDirPath );
            File fromDirPathFile = new File( fromDirPath );
            if ( !fromDirPathFile.exists()) {
                return;
            }
            
            // listFiles() returns null when the destination does not exist or is not a directory,
            // so a missing destination still gets copied into; only a non-empty one stops the
            // copy.
            if ( toDirPathFile.listFiles() != null && toDirPathFile.listFiles().length != 0 ) {
                return;
            }
            
            copyDirectiory( toDirPath, fromDirPath );
            
        } catch( IOException e) {
            // An I/O failure is only logged, so a copy can stop partway and leave some files
            // already written.
            Log.debug( TAG, "copy file exception" );
        }
    }

    /**
     * 递归复制目录
     * @param destinationDir
     * @param sourceDir
     * @throws IOException
     */
    private static void copyDirectiory( String destinationDir, String sourceDir ) throws IOException {

        // mkdirs creates the destination and any missing parents before files are written, so each
        // recursive call can write into its own subdirectory.
        File toDirPathFile = new File( destinationDir );
        toDirPathFile.mkdirs();
        
        File[] file = (new File( sourceDir )).listFiles();
        for (int i = 0; i < file.length; i++) {
            
            if (file[ i ].isFile()) {
                FileInputStream input = new FileInputStream( file[ i ] );
                // FileOutputStream truncates any existing file of the same name, so files in the
                // destination are overwritten.
                FileOutputStream output = new FileOutputStream( destinationDir + File.separator + file[ i ].getName() );
                // Copies in 5 KB chunks and writes only len bytes each time, so the last partial
                // read is not padded.
                byte[] b = new byte[ 1024 * 5 ];
                int len;
                while ((len = input.read( b )) != -1) {
                    output.write( b, 0, len );
                }
                output.flush();
                output.close();
                input.close();
            }
            
            // Subdirectories recurse with the matching child path on both sides, giving a full
            // copy of the tree; a path that is neither a file nor a directory is skipped.
            if (file[ i ].isDirectory()) {
                copyDirectiory( destinationDir + File.separator + file[ i ].getName(), sourceDir + File.separator
                        + file[ i ].getName() );
            }
        }
    }

    /**
     *
     * @param filePath
     * @param ctx
     * @return
     * @Description:缓存文件根据路径，打开对应文件
     */
    public static boolean openFile(String filePath, Context ctx) {
        // An empty or null path returns false without showing a toast.
        if (filePath == null || filePath.length() <= 0) {
            return false;
        }
        
        try {
            File sFile = new File(filePath);
            if (sFile.exists()) {
                // APK files are swapped for a temporary copy before viewing; other types are
                // opened in place.
                sFile = prepareOpen(sFile);
                Intent intent = new Intent();
                // NEW_TASK is needed because the activity starts from the application context, not
                // from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(sFile),
                        FileType.getMIMEType(filePath));
                // The ctx argument is not what launches the activity; the application singleton's
                // context is used.
                Nornevik.getInstance().getApplicationContext().startActivity(intent);
                return true;
            } else {
                // A missing file shows a toast through the app handler and returns false.
                Nornevik.getInstance().getNornevikHandler()
                        .sendToastMsg(R.string.local_file_inexistence);
                return false;
            }
        } catch (Exception e) {
            // Any failure, such as no activity handling the MIME type, shows a toast pointing to
            // online preview and falls through to return false.
            Nornevik.getInstance().getNornevikHandler()
                    .sendToastMsg(R.string.open_file_err_to_online_preview);
        }
        
        return false;
    }
    
    /***
     * @param openFile
     * @return
     * @Description: apk文件复制一份到临时目录
     * @return File
     */
    private static File prepareOpen( File openFile ) {
        File sFile = openFile;
        // 预先处理.apk文件
        boolean isMove = FileType.getFileType( openFile.getPath() ).equals( "apk") ? true:false;
        if ( isMove ) {
            File dirFile = new File( Const.PATH_DIR_TEMP );
            if ( !dirFile.exists() ) {
                dirFile.mkdirs();
            }
            // A fixed name under the temp directory means each APK opened replaces the previous
            // temporary copy.
            File fromFile = new File( Const.PATH_DIR_TEMP  + "/" + "temp.apk" );
            if ( fromFile.exists() ) {
                // The old copy is deleted before the inherited copy() writes the new one.
                fromFile.delete();
            }
            copy( openFile , fromFile);
            sFile = fromFile;
        }
        return sFile;
    }
    
    /**
     * 是否能打开本地文件
     * @param filePath
     * @param context
     * @return
     */
    public static boolean canOpenFile(String filePath, Context context) {
        
        // Returns true when the package manager lists at least one activity for ACTION_VIEW with
        // this file's MIME type; any exception from the query yields false.
        boolean result = false;
        
        Intent sIntent = new Intent();
        sIntent.setAction(Intent.ACTION_VIEW);
        // The Uri is built from the path even if the file does not exist; resolution depends only
        // on the scheme and the MIME type.
        sIntent.setDataAndType(Uri.fromFile(new File(filePath)), FileType.getMIMEType(filePath));
        
        try {
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(sIntent, 0);
            int size = list.size();
            if(size > 0) {
                result = true;
            }
        } catch (Exception e) {
           
        }
        
        return result;        
    }
    
    /**
     * 判断是否能发送短信
     * @param SMSBody
     * @param context
     * @return
     */
    public static boolean canSendSMS(String SMSBody, Context context) {
        
        // Returns true if at least one activity handles ACTION_SENDTO on the smsto: scheme; the
        // body extra plays no part in intent matching.
        boolean result = false;
        
        Uri uri = Uri.parse("smsto:");
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra("sms_body", SMSBody);

        try {
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(it, 0);
            int size = list.size();
            if(size > 0) {
                result = true;
            }
        } catch (Exception e) {

        }
        
        return result;        
    }
    
    /**
     * 判断是否能发送Email
     * @param ctx
     * @return
     */
    public static boolean canSendEmail(Context ctx) {
        
        // Returns true if at least one activity resolves an ACTION_SEND intent; as with SMS, the
        // EXTRA_EMAIL recipient does not affect matching, and a query exception yields false.
        boolean result = false;
        
        Intent sIntent = new Intent();
        sIntent.setAction(Intent.ACTION_SEND);
        
        sIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[] { "support@company.example" });
        
        try {
            List<ResolveInfo> list = ctx.getPackageManager().queryIntentActivities(sIntent, 0);
            int size = list.size();
            if(size > 0) {
                result = true;
            }
        } catch (Exception e) {
           
        }
        
        return result;        
    }
    
    /***
     * @param ctx
     * @param link
     * @Description:打开浏览器
     */
    public static void openUrl(Context ctx, String link) {
        // A null link is ignored. An empty link is still parsed and launched.
        if (link == null)
            return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        // No NEW_TASK flag is added, so ctx must be an Activity context; otherwise Android rejects
        // the start.
        ctx.startActivity(intent);
    }
 
    /***
     * @param ctx
     * @return
     * @Description: 检查网络是否连接，未连接时提示
     * @return boolean
     */

    public static boolean checkNetWorkStateWithToast(Context ctx) {
        
        // Uses the runtime's network status, not the passed context; when there is no connection
        // it shows a toast and returns false.
        if (!NornevikAppRuntime.getInstance().getNetworkStatus().isConnected()) {
            Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.net_connect_unlink);
            return false;
        }
        return true;
        
    }
    /***
     * @param fen
     * @return
     * @Description:格式化金额为  元 角 分
     * @return String
     */
    public static String formatMoney(long fen) {
        // Works from the lowest digit up and leaves out any unit whose digit is zero. For 1234 the
        // result is "12", the yuan string, "3", the jiao string, "4", then the fen string. For
        // 1005 the zero jiao digit is skipped, leaving 10 yuan and 5 fen. Zero and every negative
        // amount give "".
        Context sContext = NorneVikApp.getInstance().getApplicationContext();
        String strMonry = "";
        // The last digit is fen, since the amount is stored in fen.
        long tempMoney = fen % 10;
        if (tempMoney > 0) {
            strMonry =  (fen % 10) + sContext.getString(R.string.money_fen) + strMonry;
        }
        fen = fen / 10;
        // After dividing by 10, the next digit is jiao; the second division leaves whole yuan,
        // which can have any number of digits.
        if (fen > 0) {
            tempMoney = fen % 10;
            if (tempMoney > 0) {
                strMonry =  tempMoney + sContext.getString(R.string.money_jiao) + strMonry;
            }
            fen = fen / 10;
        }

        if (fen > 0) {
            strMonry = fen + sContext.getString(R.string.money_yuan) + strMonry;
        }
        return strMonry;
    }

    
    /**
     * 
     * @param source
     * @return
     * @Description: 判断字符串是否为空	 
     * @return boolean
     */
    public static boolean stringIsNull(String source) {
        // Whitespace-only strings count as empty, as null does.
        if (source == null || source.trim().length() == 0) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * 
     * @return
     * @Description:计算vip级别
     * @return int
     */
    public static int getVipLevel(){
        // Derives the level from stored growth against the ascending threshold table
        // Const.VIP_LEVEL_GROTH instead of using the stored mVipLevel field.
        UserInfo sUserInfo = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
        int vipGroth = sUserInfo.mGroth;
        int vipLevel = 0 ;
        int vipLevelCount = Const.VIP_LEVEL_GROTH.length;
        if(vipGroth == 0){
            // Zero growth gives level 1 for a VIP user and 0 otherwise.
            vipLevel = sUserInfo.mIsVip ? 1 :0;
        } else {
            if (vipGroth < Const.VIP_LEVEL_GROTH[vipLevelCount-1]) {
                // Finds the bracket [threshold i, threshold i+1) holding the growth and returns
                // i+1. With a table {0,100,500}, growth 250 falls in i=1 and gives level 2. Growth
                // below the first threshold matches no bracket and stays 0.
                for (int i = 0; i < vipLevelCount-1; i++) {
                    if (vipGroth >= Const.VIP_LEVEL_GROTH[i] && vipGroth < Const.VIP_LEVEL_GROTH[i+1]) {
                        vipLevel = i+1;
                        break;
                    }
                }
            } else {
                //超过最高级
                vipLevel = vipLevelCount;
            }
        }
        // Clamps the result to zero or more.
        return vipLevel > 0 ? vipLevel:0;
    }
    
    /**
     * 
     * @return
     * @Description: 获取vip等级对应图标
     * @return Drawable
     */
    public static Drawable getVipLevelIcon(Context context){
        Drawable drawable;
        NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
        // Levels 0 to 3 each have their own icon; level 4 and anything above share the level-4
        // icon.
        switch (getVipLevel()) {
            case 0:
                drawable = context.getResources().getDrawable(R.drawable.kb_ic_viplevel_0);
                break;
            case 1:
                drawable = context.getResources().getDrawable(R.drawable.kb_ic_viplevel_1);
                break;
            case 2:
                drawable = context.getResources().getDrawable(R.drawable.kb_ic_viplevel_2);
                break;
            case 3:
                drawable = context.getResources().getDrawable(R.drawable.kb_ic_viplevel_3);
                break;
            default:
                drawable = context.getResources().getDrawable(R.drawable.kb_ic_viplevel_4);
                break;
        }
        return drawable;
    }
    /**
     * 
     * @return
     * @Description:获取用户名
     * @return String
     */
    public static String getAccountName(){
        Nornevik.getInstance().getApplicationContext();
        // Falls back from the login name to the username, then to the phone; the result can still
        // be null or blank if all three are.
        UserInfo sUserInfo = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
        String sUserName = sUserInfo.getloginName();
        if(stringIsNull(sUserName)){
            sUserName = sUserInfo.getUsername(); 
            if(stringIsNull(sUserName)){
                sUserName = sUserInfo.getphone();
            }
        }
        return sUserName;
    }

    /**
     * 
     * @param id
     * @return
     * @Description: 获得图片缩略图	 
     * @return Bitmap
     */
    public static Bitmap getImageThumbnail(Context sContext,long id){
        // Kind 1 is MediaStore's MINI_KIND thumbnail. id must be a row id from the images table,
        // and null options use default decoding.
        return  MediaStore.Images.Thumbnails.getThumbnail(sContext.getContentResolver(), id, 1, null);        
    }
    
    /**
     * 
     * @param id
     * @return
     * @Description: 获得视频缩略图	 
     * @return Bitmap
     */
    public static Bitmap getVideoThumbnail(Context sContext,long id){
        // Same as getImageThumbnail but reads the video thumbnails table, so id must be a video
        // row id.
        return MediaStore.Video.Thumbnails.getThumbnail(sContext.getContentResolver(), id, 1, null);
    }
        
    /**
     * 
     * @return
     * @Description: 获得图片数量	 
     * @return int
     */
    public static int getImageMediaCount() {
        
        int sCount = 0;
        
        //camera下的图片，路径包含DCIM/,Pictures/
        String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
        MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DISPLAY_NAME};
        
        Uri suri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        
        // Keeps images whose stored path contains one of the camera folder names (DCIM, Pictures,
        // Camera, or a localized photo folder name) followed by a separator. Only the row count is
        // used; the projection and sort order do not change it.
        String selection = "(_data LIKE '%DCIM"+File.separator+"%' or "
                +"_data LIKE '%Pictures"+File.separator+"%' or "
                +"_data LIKE '%Camera"+File.separator+"%' or "
                +"_data LIKE '%照片"+File.separator+"%')";
        
        Cursor sCorsor = NorneVikApp.getInstance().getApplicationContext().getContentResolver()
                .query(suri, projection, selection,null, MediaStore.Images.Media._ID); 
        
        try {
            
            // A null cursor or an empty result leaves the count at 0. The cursor is always closed
            // in finally.
            if (sCorsor != null && sCorsor.getCount() > 0) {
                sCount = sCorsor.getCount();
            }
        } catch (Exception e) {       
            Log.error(TAG, "getImageMediaCount", e);
        } finally {
            if (sCorsor != null) {
                sCorsor.close();
            }
        }
        
        return sCount;
    }
    
    /**
     * 用户切换前，备份用户现在的配置
     * 用户有切换时，初始化配置
     */
    public static void initUserConf( String oldName ) {
        
        // Read before anything changes, so the values captured below belong to the user who is
        // logging in now.
        UserInfo localUserInfo = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
        // Resolves and, if needed, records the directory for the current uid; this runs on every
        // call, even when the user did not change.
        String sUserDir = setUserDir();
        
        /**
         * 比较当前用户是否发生切换，切换时清除db并恢复配置
         */
        if ( oldName == null || !sUserDir.equals(oldName) ) {
            
            //清除db
            NornevikDbManager.getInstance().eraseTables();
            // Sync status is cleared only if the file controller was already initialized; this
            // avoids creating it here.
            if (FileController.initialized()) {
                FileController.getInstance().clearSyncStatus();
            }
            NornevikProvider.clearDBTable(NorneVikApp.getInstance().getApplicationContext());
            // The provider data is cleared first, then coverDB is called with the new user's
            // directory.
            NornevikProvider.coverDB(NorneVikApp.getInstance().getApplicationContext(), sUserDir);
            
            /**
             * 获取当前用户信息
             */
            String sPhone = localUserInfo.getphone();
            int sPhoneState = localUserInfo.getphoneStatus();
            String sName = localUserInfo.getUsername();
            int sEmailState = localUserInfo.getEmailStatus();
            String sLoginName = localUserInfo.getloginName();
            String sPwd = localUserInfo.getUserPassword();
            String sUid = localUserInfo.getUid();
            String sSid = localUserInfo.getSid();
            String sUpUrl = localUserInfo.getUpUrl();
            String[] sDownloadUrl = localUserInfo.getDownLoadUrl();
            String sUploadIp = localUserInfo.getUpUrlIp();
            String[] sUploadArray = localUserInfo.getUploadUrlList();
            String upgradeDownloadUrl = localUserInfo.getUpgradeDownloadUrl();
            long upgradeFileSize = localUserInfo.getUpgradeFileSize();
            String upgradeMd5 = localUserInfo.getUpgradeMd5();
            String upgradeNote = localUserInfo.getUpgradeNote();
            String upgradeToVer = localUserInfo.getUpgradeToVer();
            String sUpgradeUrl = localUserInfo.getUpgradeUrl();
            
            boolean mOpenXpVip = localUserInfo.mOpenXpVip;
            boolean mLinked = localUserInfo.mLinked;
            int mVipType = localUserInfo.mVipType;
            boolean mIsVip = localUserInfo.mIsVip;
            int mGroth = localUserInfo.mGroth;
            boolean mIsPreVip = localUserInfo.mIsPreVip;
            int mDaygrow = localUserInfo.mDaygrow;
            int mVipLevel = localUserInfo.mVipLevel;
            int mHistoryDay = localUserInfo.mHistoryDay;
            int mDelDay = localUserInfo.mDelDay;
            int mMonthSpace = localUserInfo.mMonthSpace;
            int mMonthVip = localUserInfo.mMonthVip; 
            long mVipEndTime = localUserInfo.mVipEndTime;
            
            boolean mMedal_Year = localUserInfo.mMedal_Year;
            boolean mMedal_File = localUserInfo.mMedal_File;
            boolean mMedal_Found = localUserInfo.mMedal_Found;
            int mMedal_SapceType = localUserInfo.mMedal_SapceType;
            
            AutoBackupSettingInfo sAutoBackUpInfo = NornevikAppRuntime.getInstance().getUserInfoPreference().getAutoBackupSettingInfo();
            boolean sServerCloseAutoBackup = sAutoBackUpInfo.getServerCloseAutoBackup();
            boolean sServerClosePrompt = sAutoBackUpInfo.isServerClosePrompt();
            int sServerElectricLimit = sAutoBackUpInfo.getServerElectricLimit();
            long sServerRewardSpace = sAutoBackUpInfo.getRewardSpace();
            
            /**
             * 切换目录到现用户
             */
            NornevikConfiguration.getInstance(NorneVikApp.getInstance().getApplicationContext()).cavePref(sUserDir);
            
            /**
             * 恢复数据
             */
            UserInfoPreference sUserInfoPreference = NornevikAppRuntime.getInstance().getUserInfoPreference();
            sUserInfoPreference.getUserInfo().setphone( sPhone );
            sUserInfoPreference.getUserInfo().setphoneStatus( sPhoneState );
            sUserInfoPreference.getUserInfo().setUsername( sName );
            sUserInfoPreference.getUserInfo().setEmailStatus( sEmailState );
            sUserInfoPreference.getUserInfo().setloginName( sLoginName );
            sUserInfoPreference.getUserInfo().setUserPassword( sPwd );
            // The user directory is set to the newly resolved one, not the snapshot value.
            sUserInfoPreference.getUserInfo().setUserDir( sUserDir );
            sUserInfoPreference.getUserInfo().setUid( sUid );
            sUserInfoPreference.getUserInfo().setSid( sSid );
            sUserInfoPreference.getUserInfo().setUpUrl( sUpUrl );
            sUserInfoPreference.getUserInfo().setUpgradeUrl( sUpgradeUrl );
            sUserInfoPreference.getUserInfo().setDownLoadUrl( sDownloadUrl );
            sUserInfoPreference.getUserInfo().setUploadUrlList( sUploadArray );
            sUserInfoPreference.getUserInfo().setUpUrlIp( sUploadIp );
            
            sUserInfoPreference.getUserInfo().setUpgradeDownloadUrl( upgradeDownloadUrl );
            sUserInfoPreference.getUserInfo().setUpgradeFileSize( upgradeFileSize );
            sUserInfoPreference.getUserInfo().setUpgradeMd5( upgradeMd5 );
            sUserInfoPreference.getUserInfo().setUpgradeNote( upgradeNote );
            sUserInfoPreference.getUserInfo().setUpgradeToVer( upgradeToVer );
            
            
            sUserInfoPreference.getUserInfo().mOpenXpVip = mOpenXpVip;
            sUserInfoPreference.getUserInfo().mLinked = mLinked;
            sUserInfoPreference.getUserInfo().mVipType = mVipType;
            sUserInfoPreference.getUserInfo().mIsVip = mIsVip;
            sUserInfoPreference.getUserInfo().mGroth = mGroth;
            sUserInfoPreference.getUserInfo().mIsPreVip = mIsPreVip;
            sUserInfoPreference.getUserInfo().mDaygrow = mDaygrow;
            sUserInfoPreference.getUserInfo().mVipLevel = mVipLevel;
            sUserInfoPreference.getUserInfo().mHistoryDay = mHistoryDay;
            sUserInfoPreference.getUserInfo().mDelDay = mDelDay;
            sUserInfoPreference.getUserInfo().mMonthSpace = mMonthSpace;
            sUserInfoPreference.getUserInfo().mMonthVip = mMonthVip;
            
            sUserInfoPreference.getUserInfo().mVipEndTime = mVipEndTime;
            //勋章
            sUserInfoPreference.getUserInfo().mMedal_Year = mMedal_Year;
            sUserInfoPreference.getUserInfo().mMedal_File = mMedal_File;
            sUserInfoPreference.getUserInfo().mMedal_Found = mMedal_Found;
            sUserInfoPreference.getUserInfo().mMedal_SapceType = mMedal_SapceType;
            
            sUserInfoPreference.getAutoBackupSettingInfo().setServerCloseAutoBackup(sServerCloseAutoBackup);
            sUserInfoPreference.getAutoBackupSettingInfo().setServerClosePrompt(sServerClosePrompt);
            sUserInfoPreference.getAutoBackupSettingInfo().setServerElectricLimit(sServerElectricLimit);
            sUserInfoPreference.getAutoBackupSettingInfo().setServerRewardSpace(sServerRewardSpace);
            
            // The server reward space is also copied into the local reward space, and the reward
            // prompt flag is reset to false for the switched user.
            sUserInfoPreference.getAutoBackupSettingInfo().setRewardSpace(sServerRewardSpace);
            sUserInfoPreference.getAutoBackupSettingInfo().setPromptRewardSpace(false);

            // Nothing written above is persisted until this save.
            sUserInfoPreference.save();
        }
        
        String suserName = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().getloginName();
        NornevikPreference sNornevikPreference = NornevikAppRuntime.getInstance().getNornevikPreference();
        
        // Runs whether or not the user changed. It adds the login name to the stored email address
        // list only when it is not already there, so the list has no duplicates, and saves only
        // when something was added.
        if (!sNornevikPreference.getEmailAddressList().contains( suserName )) {
            sNornevikPreference.addEmailAddress( suserName );
            sNornevikPreference.save();
        }      
    }
    
    /**
     * 设置用户userdir，当用户切换时需要改变userdir
     */
    private static String setUserDir() {
        
        // Looks up the directory already recorded for this uid; later calls return that recorded
        // value.
        UserInfo localUserInfo = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
        String sUserDir = NornevikAppRuntime.getInstance().getNornevikPreference().getLoginUser( localUserInfo.getUid() );
        
        // With no record, the first existing directory under PATH_DIR_ROOT wins, checked in this
        // order: phone, username, then login name.
        if ( sUserDir == null ) {
            File file = new File( Const.PATH_DIR_ROOT + "/" + localUserInfo.getphone() );
            if ( existsDir(localUserInfo.getphone()) ) {
                sUserDir = localUserInfo.getphone();
            } else if ( existsDir(localUserInfo.getUsername()) ) {
                sUserDir = localUserInfo.getUsername();
            } else {
                // When neither the phone nor the username directory exists, the login name is used
                // and its directory is created.
                sUserDir = localUserInfo.getloginName();
                file = new File( Const.PATH_DIR_ROOT + "/" + localUserInfo.getloginName() );
                file.mkdirs();
            }
            // The choice is recorded against the uid and saved right away, so the directory stays
            // fixed for that uid even if the other names change.
            NornevikAppRuntime.getInstance().getNornevikPreference().addLoginUser( localUserInfo.getUid(), sUserDir );
            NornevikAppRuntime.getInstance().getNornevikPreference().save();
        }        
        return sUserDir;
    }

    /**
     * 判断用户目录是否存在
     */
    private static boolean existsDir(String dir) {
        boolean exists;
        // A null or empty name counts as missing; otherwise the result is whether
        // PATH_DIR_ROOT/<dir> exists.
        if (dir == null || dir.length() == 0) {
            exists = false;
        } else {
            File sFile = new File(Const.PATH_DIR_ROOT + "/"+dir);
            exists = sFile.exists();
        }
        return exists;
    }
    
   /**
    * @param mPath
    * @param gcid
    * @param type
    * @return 本地文件路径，不存在时返回缩略图路径
    */
    public static String getFileIconUri(String mPath, String gcid, int type) {
        // Strips one leading slash so the path resolves under the user's cache directory. mPath
        // must be non-empty, because charAt(0) is read first.
        String relativePath = '/' == mPath.charAt(0)? mPath.substring(1) : mPath;
        String localStorePath = NornevikAppRuntime.getInstance().localCacheDir + "/"
                + NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().getUserDir();
        String sFileLocalPath = getFileFullPath(localStorePath, relativePath);
        // The thumbnail path is returned when the local copy is missing, without checking that the
        // thumbnail exists.
        if (!new File(sFileLocalPath).exists()) {
            String sThumbnailPath = com.nornevik.android.library.legacy.util.Common.getThumbnailLocalPath(gcid, type);
            sFileLocalPath = sThumbnailPath;
        }
        return sFileLocalPath;
    }
    
    /**
     * 得到所有的存储目录
     */
    public static ArrayList<String> getStorage(Context context) {
        ArrayList<String> list = new ArrayList<String>();
        
        // Volume paths come from the application singleton's context; the context argument is not
        // used.
        String[] states = AndroidUtils.getVolumePaths(NorneVikApp.getInstance().getApplicationContext());
        
        // A null volume list gives an empty list.
        if(states == null) {
            
            return list;
        }
        
        // Nothing is listed unless primary external storage is mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            int len = states.length;
            for (int i = 0; i < len; i++) {
                // Only the first three volume paths are considered. Each is kept if it contains
                // "/mnt" or "/storage" and does not contain "usbdisk" or "udisk".
                switch (i) {
                    case 0:
                        if (states[0].contains("/mnt") || states[0].contains("/storage"))  {
                            if(!states[0].contains("usbdisk") && !states[0].contains("udisk")) {
                                list.add(states[0]);   
                            }                          
                        }
                        break;
                    case 1:
                        if (states[1].contains("/mnt") || states[1].contains("/storage"))  {
                            if(!states[1].contains("usbdisk") && !states[1].contains("udisk")) {
                                list.add(states[1]);  
                            }                           
                        }
                        break;
                    case 2:
                        if (states[2].contains("/mnt") || states[2].contains("/storage"))  {
                            if(!states[2].contains("usbdisk") && !states[2].contains("udisk")) {
                                list.add(states[2]);   
                            }                          
                        }
                        break;
                }
            }
        }
        
        return list;
    }
}
