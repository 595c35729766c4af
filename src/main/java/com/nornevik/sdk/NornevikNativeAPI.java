/*
 * Binds a Java object to a native API instance. The constructor creates the native side and keeps
 * its handle, every native method takes that handle first, and finalize releases it when the
 * object is collected. Each request passes a NornevikAPIDelegate to native code, which later hands
 * it back to onAPICallback to receive the error code and result. Session and token events arrive
 * through hooks that do nothing unless a subclass overrides them.
 */
package com.nornevik.sdk;

import android.content.Context;

import org.chromium.base.CalledByNative;
import org.chromium.base.JNINamespace;

@JNINamespace("nornevik")
public class NornevikNativeAPI {

	/**
	 * Opaque handle from nativeInitializeAPI; it is zero until the constructor stores it and is
	 * passed as the context argument to every native call.
	 */
	protected long m_nativeNornevikAPIJni = 0;

	protected NornevikNativeAPI(Context context) {
		// Passes this so native code can call back the @CalledByNative methods on this instance.
		m_nativeNornevikAPIJni = nativeInitializeAPI(context, this);
	}

	@Override
	protected void finalize() {
		// Runs when the garbage collector finalizes the object, so the native instance lives as
		// long as the Java object and no longer.
		nativeFinalizeAPI(m_nativeNornevikAPIJni);
	}

	// Callback c++ calls into java.
	@CalledByNative
	protected void onSessionInvalid() {
	}

	/**
	 * Like onSessionInvalid and onLoginAfterRefreshToken, this is an empty hook that native code
	 * calls; a subclass overrides it to handle the event.
	 */
	@CalledByNative
	protected void onRefreshTokenError(int err_code, Object result_obj) {
	}

	@CalledByNative
	protected void onLoginAfterRefreshToken(int err_code, Object result_obj) {
	}

	@CalledByNative
	private void onAPICallback(int err_code, Object result_obj, Object callbacks) {
		// The delegate travels through native code as a plain Object, so it must be a
		// NornevikAPIDelegate or this cast throws.
		NornevikAPIDelegate delegate = (NornevikAPIDelegate) callbacks;
		delegate.onAPICallback(err_code, result_obj);
	}

	// Calls into native
	protected native long nativeInitializeAPI(Context context, Object aThis);

	protected native void nativeFinalizeAPI(long context);

	protected native void nativeLoopPrepare(long context);

	protected native void nativeLoopRun(long context);

	protected native void nativeLoopQuit(long context);

	protected native void nativeClearCache(long context);

	protected native void nativeSetUidAndSid(long context, String uid, String sid);

	/**
	 * Request methods like this one return a boolean straight from native code and report their
	 * outcome later through the delegate they were given.
	 */
	protected native boolean nativeLogin(long context, String account, String password, String type,
			NornevikAPIDelegate delegate);

	protected native boolean nativeIsLogined(long context);

	protected native boolean nativeLogout(long context, NornevikAPIDelegate delegate);

	protected native boolean nativeRequestVerifyCode(long context, String account, NornevikAPIDelegate delegate);

	protected native boolean nativeRegisterByPhone(long context, String account, String password, String code,
			NornevikAPIDelegate delegate);

	protected native boolean nativeRegisterByEmail(long context, String account, String password,
			NornevikAPIDelegate delegate);

	protected native boolean nativeUpdateUserInfo(long context, NornevikAPIDelegate delegate);

	protected native boolean nativeUserIsExist(long context, String username, NornevikAPIDelegate delegate);

	protected native boolean nativeActivateSite(long context, String url, NornevikAPIDelegate delegate);

	protected native boolean nativeMergeHavanaAccount(long context, String username, String password,
			NornevikAPIDelegate delegate);

	protected native int nativeGetOccupiedSpace(long context);

	protected native boolean nativeGetFileList(long context, String path, NornevikAPIDelegate delegate);

	// Photos
	protected native boolean nativeGetPhotoStreamPage(long context, int page, int items_ect, int type,
			NornevikAPIDelegate delegate);

	/**
	 * Takes an array of picture ids, so one call covers several photos.
	 */
	protected native boolean nativeSetPictureHidden(long context, int hidden, long[] pictures,
			NornevikAPIDelegate delegate);

	protected native boolean nativeDelPhotoStreamById(long context, long[] pictures, NornevikAPIDelegate delegate);

	protected native boolean nativeGetMomentList(long context, NornevikAPIDelegate delegate);

	protected native boolean nativeGetMomentPhotos(long context, long momentId, int thumbnailSize,
			NornevikAPIDelegate delegate);

	protected native boolean nativeSetMomentCollage(long context, long[] momentId, String[] colIndex,
			NornevikAPIDelegate delegate);

	protected native boolean nativeSetMomentVenue(long context, long momentId, String dukeVenueId,
			NornevikAPIDelegate delegate);

	protected native boolean nativeGetVenueList(long context, String latitude, String longitude, long raidus,
			long limit, NornevikAPIDelegate delegate);

	protected native boolean nativeGetVenueInfoById(long context, String dukeVenueId, NornevikAPIDelegate delegate);
}
