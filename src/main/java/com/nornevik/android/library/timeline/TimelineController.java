/*
 * Turns account, moment, venue and photo requests into asynchronous native calls and republishes
 * each answer on the shared EventBus as a typed event. Callers get the single controller through
 * getInstance, call a request method, and receive the result by subscribing to the matching event
 * class rather than through a return value. Each request method hands a NornevikAPIDelegate to
 * TimelineNornevikApi; when the native side calls onAPICallback, the delegate wraps the error code
 * and payload into a new event and posts it. The controller also registers on the bus when it is
 * built and leaves it in destory, and its only state is the native wrapper and the static
 * instance.
 */
package com.nornevik.android.library.timeline;

import android.content.Context;

import com.nornevik.android.library.legacy.event.CheckUserEvent;
import com.nornevik.android.library.legacy.event.DeleteMomentPhotosEvent;
import com.nornevik.android.library.legacy.event.GetHiddenPhotoEvent;
import com.nornevik.android.library.legacy.event.GetMomentListEvent;
import com.nornevik.android.library.legacy.event.GetMomentPhotosEvent;
import com.nornevik.android.library.legacy.event.GetVenueInfoEvent;
import com.nornevik.android.library.legacy.event.GetVenueListEvent;
import com.nornevik.android.library.legacy.event.LoginEvent;
import com.nornevik.android.library.legacy.event.LogoutEvent;
import com.nornevik.android.library.legacy.event.RegisterEvent;
import com.nornevik.android.library.legacy.event.RequestVerifyCodeEvent;
import com.nornevik.android.library.legacy.event.SetMomentCollageEvent;
import com.nornevik.android.library.legacy.event.SetMomentVenueEvent;
import com.nornevik.android.library.legacy.event.SetPhotoHiddenEvent;
import com.nornevik.android.library.legacy.event.UpdateUserInfoEvent;
import com.nornevik.android.library.EventBus;
import com.nornevik.cloud.platform_jni.controller.TimelineNornevikApi;
import com.nornevik.sdk.NornevikAPIDelegate;

import java.util.HashMap;

public class TimelineController {
    /**
     * Passed as totalCount to the native getMomentPhotos call; it is the only photo count this
     * class ever requests.
     */
    public static final int MAX_REQUEST_PHOTO_COUNT = 1000;
    /**
     * Shared controller; null until the first getInstance call and again after destory.
     */
    private static TimelineController sInstance;
    /**
     * Obtained once in the constructor from the TimelineNornevikApi singleton, which is never
     * reset, so every controller instance talks through the same native wrapper.
     */
    private TimelineNornevikApi mNornevikApi;
    
    /**
     * Private so that construction goes through getInstance; registering here makes the controller
     * a bus subscriber until destory unregisters it.
     */
    private TimelineController(Context context){
        mNornevikApi = TimelineNornevikApi.getInstance(context);
        EventBus.getInstance().register(this);

    }
    
    /**
     * Synchronized so two threads racing on the first call cannot build two controllers that both
     * register on the bus. The context is used only when the instance is created; later calls
     * ignore it and return the existing controller.
     */
    public static synchronized TimelineController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TimelineController(context);
        }
        return sInstance;
    }
    
    /**
     * Clears the singleton before unregistering, so the next getInstance builds a fresh controller
     * that registers itself again and reuses the same native wrapper.
     */
    public void destory() {
        sInstance = null;
        EventBus.getInstance().unregister(this);
    }
    
    public void userIsExist(String phoneNumber){
      // Captured before the native call so the callback can log the full time from request to
      // answer.
      final long reqStart = System.currentTimeMillis();
      mNornevikApi.userIsExist(phoneNumber, new NornevikAPIDelegate(){
          @SuppressWarnings("unchecked")
          public void onAPICallback(int errCode, Object data){
              // Unchecked cast: a null payload passes through as null, but a payload that is not a
              // HashMap would throw ClassCastException inside the callback before any event is
              // posted.
              HashMap<String, Object> hm = (HashMap<String, Object>)data;
              
              logTime("userIsExist native request spend time : "+ (System.currentTimeMillis() - reqStart));

              logD("bus post userIsExist (checkUser) event");
              // Subscribers to CheckUserEvent receive both the error code and the parsed map;
              // nothing is returned to the caller of userIsExist.
              EventBus.getInstance().post(new CheckUserEvent().setErrorCode(errCode).parser(hm));
          }
      });
    }
    
    public void requestVerifyCode(String phoneNumber) {
       final long reqStart = System.currentTimeMillis();
       mNornevikApi.requestVerifyCode(phoneNumber, new NornevikAPIDelegate(){
           @SuppressWarnings("unchecked")
           public void onAPICallback(int errCode, Object data){
               HashMap<String, Object> hm = (HashMap<String, Object>)data;
               
               logTime("requestVerifyCode native request spend time : "+ (System.currentTimeMillis() - reqStart));

               logD("bus post requestVerifyCode event errorCode: " + errCode);
               // Same request-then-post pattern as userIsExist; the posted RequestVerifyCodeEvent
               // is the only signal that the request finished.
               EventBus.getInstance().post(new RequestVerifyCodeEvent().setErrorCode(errCode).parser(hm));
           }
       });
    }
    
    public void registerByMobile(final String phoneNumber, final String password, final String verifyCode) {
        final long reqStart = System.currentTimeMillis();
        // The three values go unchanged to the native registerByPhone call; subscribers tell this
        // result apart from registerByEmail by the type value given to RegisterEvent.
        mNornevikApi.registerByMobile(phoneNumber, password, verifyCode, new NornevikAPIDelegate(){
            @SuppressWarnings("unchecked")
            public void onAPICallback(int errCode, Object data){
                HashMap<String, Object> hm = (HashMap<String, Object>)data;
                
                logTime("registerByMobile native request spend time : "+ (System.currentTimeMillis() - reqStart));

                logD("registerByMobile errorCode: " + errCode);
                logD("bus post registerByMobile event");
                // 1 = registration by phone
                EventBus.getInstance().post(new RegisterEvent(1).setErrorCode(errCode).parser(hm));
            }
        });
    }
    
    public void registerByEmail(String email, String password) {
        final long reqStart = System.currentTimeMillis();
        mNornevikApi.registerByEmail(email, password, new NornevikAPIDelegate() {
            @SuppressWarnings("unchecked")
            @Override
            public void onAPICallback(int errCode, Object data) {
                HashMap<String, Object> hm = (HashMap<String, Object>)data;
                
                logTime("registerByEmail native request spend time : "+ (System.currentTimeMillis() - reqStart));

                logD("registerByEmail errorCode: " + errCode);
                logD("bus post register event");

                // 0 = registration by email
                EventBus.getInstance().post(new RegisterEvent(0).setErrorCode(errCode).parser(hm));
            }
        });
    }
    
    /**
     * No user data passes through this method; the native call receives only the handle and the
     * callback, and the answer comes back as UpdateUserInfoEvent.
     */
    public void updateUserInfo() {
        final long reqStart = System.currentTimeMillis();
        mNornevikApi.updateUserInfo(new NornevikAPIDelegate(){
            @SuppressWarnings("unchecked")
            public void onAPICallback(int errCode, Object data){
                HashMap<String, Object> hm = (HashMap<String, Object>)data;
                
                logTime("updateUserInfo native request spend time : "+ (System.currentTimeMillis() - reqStart));

                logD("updateUserInfo errorCode: " + errCode);
                logD("bus post updateUserInfo event");
                EventBus.getInstance().post(new UpdateUserInfoEvent().setErrorCode(errCode).parser(hm));
            }
        });
    }
    
    public void login(final String name, final String password,final String verifyCode) {
        final long reqStart = System.currentTimeMillis();
        mNornevikApi.login(name, password, verifyCode, new NornevikAPIDelegate(){
            @Override
            public void onAPICallback(int errCode, Object data) {       
                logTime("login native request spend time : "+ (System.currentTimeMillis() - reqStart));

                logD("bus post login event, errCode: " + errCode);
                // Unlike the other account calls, the payload reaches LoginEvent.parser without a
                // HashMap cast, so a payload of any type is handed over unchanged.
                EventBus.getInstance().post(new LoginEvent().setErrorCode(errCode).parser(data));
            }
        });
    }

    public void logout() {
        logD("logout ~~~~~~~~~~~ @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
        final long reqStart = System.currentTimeMillis();

        mNornevikApi.logout(new NornevikAPIDelegate(){
            @SuppressWarnings("unchecked")
            public void onAPICallback(int errCode, Object data){
                HashMap<String, Object> hm = (HashMap<String, Object>)data;
                
                logTime("logout native request spend time : "+ (System.currentTimeMillis() - reqStart));

                logD("logout errorCode: " + errCode);                
                logD("bus post logout event");

                // The logout outcome, including any error code, is reported only through
                // LogoutEvent; isLogin can be queried afterwards.
                EventBus.getInstance().post(new LogoutEvent().setErrorCode(errCode).parser(hm));
            }
        });
    }

    /**
     * Synchronous query answered directly by the native layer, unlike the request methods that
     * report through events.
     */
    public boolean isLogin() {
        return mNornevikApi.isLogin();
    }
    
    /**
     * Hands the user id and session id straight to the native layer with no callback and no event.
     */
    public void setUidAndSid(String uid, String sid) {
        logD("setUidAndSid : " + uid + ", " + sid);
        mNornevikApi.setUidAndSid(uid, sid);
    }
    
    public void getMomentList(){
        logD("go to get moment list ~~~~");
        mNornevikApi.getMomentList(new NornevikAPIDelegate() {
            @Override
            public void onAPICallback(int errorCode, Object data) {
                logD("MomentListDelegate, errorCode: " + errorCode); 
                // The payload goes to the event unparsed here, so its shape is whatever
                // GetMomentListEvent.parser accepts.
                EventBus.getInstance().post(new GetMomentListEvent().setErrorCode(errorCode).parser(data));
            }
        });
    }
    
    public void getMomentPhotos(final long momentId){
        logD("go to getMomentPhotos ====================== "+ momentId);
        // Every request asks for MAX_REQUEST_PHOTO_COUNT photos; the caller cannot choose the
        // count.
        mNornevikApi.getMomentPhotos(momentId, MAX_REQUEST_PHOTO_COUNT, new NornevikAPIDelegate() {
            @Override
            public void onAPICallback(int errorCode, Object resultObj) {
                logD("getMomentPhotos ====================== : "+ errorCode);
                GetMomentPhotosEvent event = new GetMomentPhotosEvent();
                event.setErrorCode(errorCode);
                // momentId is copied from the enclosing call into the event so subscribers can
                // match overlapping answers to the moment they asked about, for example results
                // for moments 7 and 9 arriving in either order.
                event.setMomentId(momentId);
                EventBus.getInstance().post(event.parser(resultObj));
            }
        });
    }
    
    public void getVenueList(String key, String longlat, long momentId, long record_num) {
        // All four arguments pass through unchanged; unlike getMomentPhotos, this method does not
        // set the moment id on the event itself.
        mNornevikApi.getVenueList(key, longlat, momentId, record_num, new NornevikAPIDelegate() {            
            @Override
            public void onAPICallback(int errorCode, Object resultObj) {
                logD("getVenueList, errorCode: " + errorCode); 
                EventBus.getInstance().post(new GetVenueListEvent().setErrorCode(errorCode).parser(resultObj));
            }
        });
    }
    
    public void getVenueInfoById(final String venueId) {
    	logD("getVenueInfoById, venueId : " + venueId);
        mNornevikApi.getVenueInfoById(venueId , new NornevikAPIDelegate() {
            @Override
            public void onAPICallback(int errorCode, Object resultObj) {
                logD("getVenueInfoById, errorCode: " + errorCode);
                GetVenueInfoEvent event = new GetVenueInfoEvent();
                // venueId is set from the captured argument so subscribers can tell which venue an
                // answer belongs to, as momentId does in getMomentPhotos.
                event.setVenueId(venueId);
                event.setErrorCode(errorCode);
                EventBus.getInstance().post(event.parser(resultObj));
            }
        });
    }
    
    public void setMomentVenue(final long momentId,final String venueId) {
        mNornevikApi.setMomentVenue(momentId, venueId, new NornevikAPIDelegate() {
            @Override
            public void onAPICallback(int errorCode, Object resultObj) {
                logD("setMomentVenue, errorCode: " + errorCode);
                // The native payload is ignored and parser receives null; only the error code
                // tells subscribers whether the venue was set.
                EventBus.getInstance().post(new SetMomentVenueEvent().setErrorCode(errorCode).parser(null));
            }
        });
    }
    
    public void setMomentCollage(final long momentId,final String collageType) {
        // The single moment and collage type are wrapped in one-element arrays because the native
        // call takes arrays; both are built here, so their lengths always match at one.
        long[] momentIds = {momentId};
        String[] collageTypes = {collageType};
        mNornevikApi.setMomentCollage(momentIds, collageTypes, new NornevikAPIDelegate() {          
            @Override
            public void onAPICallback(int errorCode, Object resultObj) {
                logD("setMomentCollage, errorCode: " + errorCode);
                EventBus.getInstance().post(new SetMomentCollageEvent().setErrorCode(errorCode).parser(null));
            }
        });
    }

    public void setPhotoHidden(int type,long[] photoId) {
        // The type and id array go unchanged to setHiddenPhotos; as with setMomentVenue, only the
        // error code reaches SetPhotoHiddenEvent.
        mNornevikApi.setHiddenPhotos(type,photoId, new NornevikAPIDelegate() {
            @Override
            public void onAPICallback(int errorCode, Object resultObj) {
                logD("setPhotoHidden, errorCode: " + errorCode);
                EventBus.getInstance().post(new SetPhotoHiddenEvent().setErrorCode(errorCode).parser(null));
            }
        });
    }

    public void getHiddenPhotoPage(int start, int size,final int type) {
        // start, size and type go unchanged to getPhotoStreamPage, and the page result is posted
        // as GetHiddenPhotoEvent with the payload passed to its parser.
        mNornevikApi.getPhotoStreamPage(start, size,type, new NornevikAPIDelegate() {
            @Override
            public void onAPICallback(int errorCode, Object resultObj) {
                logD("getHiddenPhoto, errorCode: " + errorCode);
                EventBus.getInstance().post(new GetHiddenPhotoEvent().setErrorCode(errorCode).parser(resultObj));
            }
        });
    }

    public void deleteMomentPhotos(long[] photoIds) {
        mNornevikApi.delPhotoStreamById(photoIds, new NornevikAPIDelegate() {
            @Override
            public void onAPICallback(int errorCode, Object resultObj) {
                logD("deleteMomentPhotos, errorCode: " + errorCode);
                // The native payload is discarded and parser receives null, so the event carries
                // only the error code and no list of deleted ids.
                EventBus.getInstance().post(new DeleteMomentPhotosEvent().setErrorCode(errorCode).parser(null));
            }
        });
    }
    
    public void logD(String msg){
    }

    public void logTime(String msg){
    }
}
