/*
 * Loads the nornevik_sdk native library when the class is loaded, prepares the Chromium command
 * line and private data path, then lazily creates one client. Each client method passes the
 * inherited native handle and its arguments to the matching inherited native call. Account, file,
 * moment, venue and photo-stream requests report back through the delegate each caller supplies,
 * while isLogin returns its answer directly. The loop methods drive the native loop, and the
 * session and token-refresh callbacks are overridden here.
 */
package com.nornevik.android.library.platform;

import android.content.Context;

import com.nornevik.sdk.NornevikAPIDelegate;
import com.nornevik.sdk.NornevikNativeAPI;

import java.util.HashMap;

import org.chromium.base.CommandLine;
import org.chromium.base.PathUtils;

/**
 * Singleton wrapper that forwards each call to the native SDK through the m_nativeNornevikAPIJni
 * handle; results arrive through the passed delegate.
 */
public class NativeClient extends NornevikNativeAPI {


    /**
     * Created on the first getInstance call and returned unchanged by every later call.
     */
    private static NativeClient sInstance = null;

    static {
        // Runs once at class load, before any instance exists, so the native methods are bound
        // before the constructor or any wrapper calls them.
        System.loadLibrary("nornevik_sdk");
        CommandLine.enableNativeProxy();
        // Appends a single empty argument to the native-backed command line before its switches
        // are queried.
        CommandLine.getInstance().appendSwitchesAndArguments(
                new String[]{""});
        // The trace-startup check is only passed to logD.
        Boolean test =
                CommandLine.getInstance().hasSwitch("trace-startup");
        logD(test.toString());
        // Set in the static block so the suffix is already in place when getInstance asks
        // PathUtils for the data directory.
        PathUtils.setPrivateDataDirectorySuffix("files");
        logD("set native path");

    }


    /**
     * The context matters only on the first call; later calls return the existing client and
     * ignore the argument.
     */
    public static NativeClient getInstance(Context context) {
        if (sInstance == null) {
            logD("native path : " + PathUtils.getDataDirectory(context));
            sInstance = new NativeClient(context);
        }
        return sInstance;
    }

    private NativeClient(Context context) {
        super(context);
    }


    /**
     * Gives native code the handle and credentials and returns at once; the login outcome arrives
     * through delegate, not a return value.
     */
    public void login(String name, String password, String verifyCode, NornevikAPIDelegate delegate) {
        nativeLogin(m_nativeNornevikAPIJni, name, password, verifyCode, delegate);
    }

    public void logout(NornevikAPIDelegate delegate) {
        nativeLogout(m_nativeNornevikAPIJni, delegate);
    }

    public void activateSite(String havanaId, NornevikAPIDelegate delegate) {
        nativeActivateSite(m_nativeNornevikAPIJni, havanaId, delegate);
    }

    public void mergeHavanaAccount(String havanaId, String nornevikId, NornevikAPIDelegate delegate) {
        nativeMergeHavanaAccount(m_nativeNornevikAPIJni, havanaId, nornevikId, delegate);
    }

    public void registerByEmail(String email, String password, NornevikAPIDelegate delegate) {
        nativeRegisterByEmail(m_nativeNornevikAPIJni, email, password, delegate);
    }

    public void updateUserInfo(NornevikAPIDelegate delegate) {
        nativeUpdateUserInfo(m_nativeNornevikAPIJni, delegate);
    }

    public void userIsExist(String phoneNumber, NornevikAPIDelegate delegate) {
        nativeUserIsExist(m_nativeNornevikAPIJni, phoneNumber, delegate);
    }

    public void requestVerifyCode(String phoneNumber, NornevikAPIDelegate delegate) {
        nativeRequestVerifyCode(m_nativeNornevikAPIJni, phoneNumber, delegate);
    }

    public void getFilelist(String path, NornevikAPIDelegate delegate) {
        nativeGetFileList(m_nativeNornevikAPIJni, path, delegate);
    }

    public void registerByMobile(String phoneNum, String password, String verifyCode, NornevikAPIDelegate delegate) {
        nativeRegisterByPhone(m_nativeNornevikAPIJni, phoneNum, password, verifyCode, delegate);
    }

    @Override
    public void onSessionInvalid() {
        logD("onSessionInvalid");
    }


    /**
     * Answered synchronously by native code, unlike the delegate-based requests.
     */
    public boolean isLogin() {
        return nativeIsLogined(m_nativeNornevikAPIJni);
    }

    /**
     * The body is empty, so no logD call in this class, including those in the static block,
     * produces output.
     */
    private static void logD(String s) {
    }


    @Override
    public void onRefreshTokenError(int errorCode, Object obj) {
        // The payload is cast to HashMap; a payload of another class would throw
        // ClassCastException here.
        HashMap<String, Object> result = (HashMap<String, Object>) obj;

    }


    @Override
    protected void onLoginAfterRefreshToken(int errorCode, Object obj) {
        HashMap<String, Object> result = (HashMap<String, Object>) obj;
    }


    /**
     * Passes the uid and sid strings to native code and takes no delegate, so no reply comes back
     * to the caller.
     */
    public void setUidAndSid(String uid, String sid) {
        nativeSetUidAndSid(m_nativeNornevikAPIJni, uid, sid);
    }

    public void getMomentList(NornevikAPIDelegate delegate) {
        nativeGetMomentList(m_nativeNornevikAPIJni, delegate);
    }

    public void getMomentPhotos(long id, int totalCount, NornevikAPIDelegate delegate) {
        nativeGetMomentPhotos(m_nativeNornevikAPIJni, id, totalCount, delegate);
    }

    public void getVenueList(String key, String longlat, long momentId, long recordNum, NornevikAPIDelegate delegate) {
        nativeGetVenueList(m_nativeNornevikAPIJni, key, longlat, momentId, recordNum, delegate);
    }

    public void getVenueInfoById(String venueId, NornevikAPIDelegate delegate) {
        nativeGetVenueInfoById(m_nativeNornevikAPIJni, venueId, delegate);
    }

    public void setMomentVenue(long momentId, String venueId, NornevikAPIDelegate delegate) {
        nativeSetMomentVenue(m_nativeNornevikAPIJni, momentId, venueId, delegate);
    }

    public void setMomentCollage(long[] momentIds, String[] collages, NornevikAPIDelegate delegate) {
        nativeSetMomentCollage(m_nativeNornevikAPIJni, momentIds, collages, delegate);
    }

    /**
     * start, size and type reach native code unchanged; this wrapper checks none of them.
     */
    public void getPhotoStreamPage(int start, int size, int type, NornevikAPIDelegate delegate) {
        nativeGetPhotoStreamPage(m_nativeNornevikAPIJni, start, size, type, delegate);
    }


    public void setHiddenPhotos(int type, long[] photoIdList, NornevikAPIDelegate delegate) {
        // The call goes to nativeSetPictureHidden, whose name differs from this method's.
        nativeSetPictureHidden(m_nativeNornevikAPIJni, type, photoIdList, delegate);
    }

    public void delPhotoStreamById(long[] photoIds, NornevikAPIDelegate delegate) {
        nativeDelPhotoStreamById(m_nativeNornevikAPIJni, photoIds, delegate);
    }


    public void loopPrepare() {
        // The three loop methods call the inherited native loop functions through super, with the
        // same handle as every other wrapper.
        super.nativeLoopPrepare(m_nativeNornevikAPIJni);
    }

    public void loopRun() {
        super.nativeLoopRun(m_nativeNornevikAPIJni);
    }

    public void loopQuit() {
        super.nativeLoopQuit(m_nativeNornevikAPIJni);
    }
}
