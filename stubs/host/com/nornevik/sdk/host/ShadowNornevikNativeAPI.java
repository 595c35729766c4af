// Stand-in for the native SDK libnornevik_sdk behind com.nornevik.sdk.NornevikNativeAPI (account
// and photo-timeline calls), which cannot be had: a Robolectric shadow of its native methods,
// registered in src/test/resources/robolectric.properties. Each request is POSTed to the local
// server (SdkHttp) on the SDK's own thread and answered on the main thread through the same
// onAPICallback -> NornevikAPIDelegate path the native library used.
package com.nornevik.sdk.host;

import android.content.Context;

import com.nornevik.sdk.NornevikAPIDelegate;
import com.nornevik.sdk.NornevikNativeAPI;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(NornevikNativeAPI.class)
public class ShadowNornevikNativeAPI {

    @RealObject
    private NornevikNativeAPI mReal;

    @Implementation
    protected long nativeInitializeAPI(Context context, Object aThis) {
        return 1;
    }

    @Implementation
    protected void nativeFinalizeAPI(long context) {
    }

    @Implementation
    protected void nativeLoopPrepare(long context) {
    }

    @Implementation
    protected void nativeLoopRun(long context) {
    }

    @Implementation
    protected void nativeLoopQuit(long context) {
    }

    @Implementation
    protected void nativeClearCache(long context) {
    }

    @Implementation
    protected void nativeSetUidAndSid(long context, String uid, String sid) {
        SdkHttp.sUid = uid;
        SdkHttp.sSid = sid;
    }

    @Implementation
    protected boolean nativeIsLogined(long context) {
        return SdkHttp.sSid != null && !SdkHttp.sSid.isEmpty();
    }

    @Implementation
    protected boolean nativeLogin(long c, String account, String password, String type, NornevikAPIDelegate d) {
        return request(d, "login", "account", account, "password", password, "type", type);
    }

    @Implementation
    protected boolean nativeLogout(long c, NornevikAPIDelegate d) {
        return request(d, "logout");
    }

    @Implementation
    protected boolean nativeRequestVerifyCode(long c, String account, NornevikAPIDelegate d) {
        return request(d, "requestVerifyCode", "account", account);
    }

    @Implementation
    protected boolean nativeRegisterByPhone(long c, String account, String password, String code, NornevikAPIDelegate d) {
        return request(d, "registerByPhone", "account", account, "password", password, "code", code);
    }

    @Implementation
    protected boolean nativeRegisterByEmail(long c, String account, String password, NornevikAPIDelegate d) {
        return request(d, "registerByEmail", "account", account, "password", password);
    }

    @Implementation
    protected boolean nativeUpdateUserInfo(long c, NornevikAPIDelegate d) {
        return request(d, "updateUserInfo");
    }

    @Implementation
    protected boolean nativeUserIsExist(long c, String username, NornevikAPIDelegate d) {
        return request(d, "userIsExist", "username", username);
    }

    @Implementation
    protected boolean nativeActivateSite(long c, String url, NornevikAPIDelegate d) {
        return request(d, "activateSite", "url", url);
    }

    @Implementation
    protected boolean nativeMergeHavanaAccount(long c, String username, String password, NornevikAPIDelegate d) {
        return request(d, "mergeHavanaAccount", "username", username, "password", password);
    }

    @Implementation
    protected boolean nativeGetFileList(long c, String path, NornevikAPIDelegate d) {
        return request(d, "getFileList", "path", path);
    }

    @Implementation
    protected boolean nativeGetPhotoStreamPage(long c, int page, int items, int type, NornevikAPIDelegate d) {
        return request(d, "getPhotoStreamPage", "page", page, "items", items, "type", type);
    }

    @Implementation
    protected boolean nativeSetPictureHidden(long c, int hidden, long[] pictures, NornevikAPIDelegate d) {
        return request(d, "setPictureHidden", "hidden", hidden, "pictures", SdkHttp.array(pictures));
    }

    @Implementation
    protected boolean nativeDelPhotoStreamById(long c, long[] pictures, NornevikAPIDelegate d) {
        return request(d, "delPhotoStreamById", "pictures", SdkHttp.array(pictures));
    }

    @Implementation
    protected boolean nativeGetMomentList(long c, NornevikAPIDelegate d) {
        return request(d, "getMomentList");
    }

    @Implementation
    protected boolean nativeGetMomentPhotos(long c, long momentId, int thumbnailSize, NornevikAPIDelegate d) {
        return request(d, "getMomentPhotos", "momentId", momentId, "thumbnailSize", thumbnailSize);
    }

    @Implementation
    protected boolean nativeSetMomentCollage(long c, long[] momentId, String[] colIndex, NornevikAPIDelegate d) {
        return request(d, "setMomentCollage", "momentId", SdkHttp.array(momentId), "colIndex", new JSONArray(java.util.Arrays.asList(colIndex)));
    }

    @Implementation
    protected boolean nativeSetMomentVenue(long c, long momentId, String venueId, NornevikAPIDelegate d) {
        return request(d, "setMomentVenue", "momentId", momentId, "venueId", venueId);
    }

    @Implementation
    protected boolean nativeGetVenueList(long c, String latitude, String longitude, long radius, long limit, NornevikAPIDelegate d) {
        return request(d, "getVenueList", "latitude", latitude, "longitude", longitude, "radius", radius, "limit", limit);
    }

    @Implementation
    protected boolean nativeGetVenueInfoById(long c, String venueId, NornevikAPIDelegate d) {
        return request(d, "getVenueInfoById", "venueId", venueId);
    }

    /**
     * Runs the call on the SDK thread; the reply's ERRNO (or -1 when the server cannot be reached)
     * and the whole reply go back to the delegate on the main thread.
     */
    private boolean request(final NornevikAPIDelegate delegate, final String action, final Object... keyValues) {
        SdkHttp.LOOP.execute(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                HashMap<String, Object> reply = null;
                try {
                    JSONObject args = new JSONObject();
                    for (int i = 0; i < keyValues.length; i += 2) {
                        args.put((String) keyValues[i], keyValues[i + 1]);
                    }
                    reply = SdkHttp.call(action, args);
                    code = Integer.parseInt(String.valueOf(reply.get("ERRNO")));
                    if (code == 0 && action.equals("login") && reply.get("DATA") instanceof HashMap) {
                        HashMap<?, ?> data = (HashMap<?, ?>) reply.get("DATA");
                        SdkHttp.sUid = String.valueOf(data.get("uid"));
                        SdkHttp.sSid = String.valueOf(data.get("sid"));
                    } else if (code == 0 && action.equals("logout")) {
                        SdkHttp.sUid = null;
                        SdkHttp.sSid = null;
                    }
                } catch (Exception e) {
                    code = -1;
                }
                final int errCode = code;
                final Object result = reply;
                SdkHttp.MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        ReflectionHelpers.callInstanceMethod(NornevikNativeAPI.class, mReal, "onAPICallback",
                                ClassParameter.from(int.class, errCode), ClassParameter.from(Object.class, result),
                                ClassParameter.from(Object.class, delegate));
                    }
                });
            }
        });
        return true;
    }
}
