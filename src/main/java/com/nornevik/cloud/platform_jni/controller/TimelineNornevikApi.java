/*
 * Loads the native SDK library and prepares the Chromium command line and data-directory suffix
 * once per process, then acts as a lazily created singleton whose public methods forward each call
 * to the matching native method with the inherited handle and the caller's delegate. Results reach
 * callers only through those delegates, except isLogin, which returns a value directly. The
 * session callbacks inherited from the base class are overridden here but only log or cast their
 * input.
 */
package com.nornevik.cloud.platform_jni.controller;

import android.content.Context;

import com.nornevik.sdk.NornevikAPIDelegate;
import com.nornevik.sdk.NornevikNativeAPI;

import java.util.HashMap;

import org.chromium.base.CommandLine;
import org.chromium.base.PathUtils;

/**
 * Singleton wrapper exposing the native SDK calls. Every method passes the handle held in
 * m_nativeNornevikAPIJni, so the superclass constructor must have created it first.
 */
public class TimelineNornevikApi extends NornevikNativeAPI {
    
    /**
     * Created on the first getInstance call and never reset, so it outlives any TimelineController
     * that used it.
     */
    private static TimelineNornevikApi  sInstance;
    
    static{
        // Runs once when the class is first used, before any instance exists, so the native
        // methods this class calls have their library loaded before the superclass constructor
        // runs.
        System.loadLibrary("nornevik_sdk");
        
        // The native proxy and the argument array are set up before any switch is read, so the
        // hasSwitch check below sees the result of that setup.
        CommandLine.enableNativeProxy();
        CommandLine.getInstance().appendSwitchesAndArguments(
                new String[] { "" });
        Boolean test = CommandLine.getInstance().hasSwitch("trace-startup");

        logD(test.toString());

        // Set in the static block so the suffix is in place before getInstance asks PathUtils for
        // the data directory.
        PathUtils.setPrivateDataDirectorySuffix("files");
        logD("set native path");

    }
    
    private TimelineNornevikApi(Context context) {
        super(context);
    }
    
    /**
     * Not synchronized itself; TimelineController reaches it only from its constructor, which runs
     * inside its synchronized getInstance. The context matters only on the first call.
     */
    public static TimelineNornevikApi getInstance(Context context){
        if(sInstance == null){
            logD("native path : "+PathUtils.getDataDirectory(context));
            sInstance = new TimelineNornevikApi(context);
        }
        return sInstance;
    }

    public void login(String name, String password,String verifyCode,NornevikAPIDelegate callback) {
        nativeLogin(m_nativeNornevikAPIJni, name, password, verifyCode,callback);
    }
    
    public void logout(NornevikAPIDelegate callback) {
        nativeLogout(m_nativeNornevikAPIJni, callback);
    }

    public void activateSite(String havanaId, NornevikAPIDelegate callback) {
        nativeActivateSite(m_nativeNornevikAPIJni, havanaId, callback);
    }

    public void mergeHavanaAccount(String havanaId, String nornevikId, NornevikAPIDelegate callback) {
        // Both ids go unchanged to the native merge call, whose result arrives only through the
        // callback.
        nativeMergeHavanaAccount(m_nativeNornevikAPIJni, havanaId, nornevikId, callback);
    }
    
    public void registerByEmail(String email, String password, NornevikAPIDelegate callback) {
        
        nativeRegisterByEmail(m_nativeNornevikAPIJni, email, password, callback);
    }
    
    public void updateUserInfo(NornevikAPIDelegate callback) {
        
        nativeUpdateUserInfo(m_nativeNornevikAPIJni, callback);
    }
    
    public void userIsExist(String phoneNumber, NornevikAPIDelegate callback){

        nativeUserIsExist(m_nativeNornevikAPIJni, phoneNumber, callback);
    }
    
    public void requestVerifyCode(String phoneNumber, NornevikAPIDelegate callback) {
        nativeRequestVerifyCode(m_nativeNornevikAPIJni, phoneNumber, callback);
    }
    
    public void getFilelist(String path,NornevikAPIDelegate callback) {
        nativeGetFileList(m_nativeNornevikAPIJni, path, callback);
    }
    
    public void registerByMobile(String phoneNum, String password, String verifyCode, NornevikAPIDelegate callback) {
        nativeRegisterByPhone(m_nativeNornevikAPIJni, phoneNum, password, verifyCode, callback);
    }
    
    /**
     * The only forwarding method that returns a value instead of answering through a delegate.
     */
    public boolean isLogin() {
        return nativeIsLogined(m_nativeNornevikAPIJni);
    }
    
    @Override
    public void onSessionInvalid() {
        logD("onSessionInvalid");
    }

    @Override
    public void onRefreshTokenError(int errCode, Object data){
        HashMap<String, Object> hm = (HashMap<String, Object>)data;
    }
    
    @Override
    protected void onLoginAfterRefreshToken(int errCode, Object data){
        HashMap<String, Object> hm = (HashMap<String, Object>)data;       
    }   
    
    public void setUidAndSid(String uid, String sid){
        nativeSetUidAndSid(m_nativeNornevikAPIJni, uid, sid);
    }
    
    public void getMomentList(NornevikAPIDelegate callback) {
        nativeGetMomentList(m_nativeNornevikAPIJni, callback);
    }
    
    public void getMomentPhotos(long momentId, int totalCount, NornevikAPIDelegate callback) {
        nativeGetMomentPhotos(m_nativeNornevikAPIJni, momentId, totalCount, callback);
    }
    
    public void getVenueList(String key, String longlat, long momentId, long record_num, NornevikAPIDelegate callback) {
        nativeGetVenueList(m_nativeNornevikAPIJni, key, longlat, momentId, record_num, callback);
    }
    
    public void getVenueInfoById(String venueId, NornevikAPIDelegate callback) {
        nativeGetVenueInfoById(m_nativeNornevikAPIJni, venueId, callback);
    }
    
    public void setMomentVenue(long momentId, String venueId, NornevikAPIDelegate callback) {
        nativeSetMomentVenue(m_nativeNornevikAPIJni, momentId, venueId, callback);
    }
    
    public void setMomentCollage(long[] momentIds, String[] collages, NornevikAPIDelegate callback) {
        // Both arrays are passed as given; TimelineController always sends one-element arrays.
        nativeSetMomentCollage(m_nativeNornevikAPIJni, momentIds, collages, callback);
    }

    public void getPhotoStreamPage(int start, int size,int type, NornevikAPIDelegate callback) {
        nativeGetPhotoStreamPage(m_nativeNornevikAPIJni, start, size, type, callback);
    }

    public void setHiddenPhotos(int type, long[] photoIdList, NornevikAPIDelegate callback) {
        // Forwards to the native call named for hidden pictures, passing type and id list
        // unchanged.
        nativeSetPictureHidden(m_nativeNornevikAPIJni, type, photoIdList, callback);
    }

    public void delPhotoStreamById(long[] id, NornevikAPIDelegate callback) {
        nativeDelPhotoStreamById(m_nativeNornevikAPIJni, id, callback);
    }
    
    private static void logD(String msg){
    }
}
