/*
 * Routes a share to the app picked from a resolved activity. QQ friend and QZone entries go
 * through the QQ SDK. The two WeiXin share activities go through the WX SDK. Weibo goes through
 * its SDK, signing in first when no unexpired token is stored. Any other app gets a plain
 * ACTION_SEND intent. The int-typed sendShareLink stores the application context, title and
 * description that the private share methods and showToast read, so every share passes through it
 * first. Picture shares also send a small square thumbnail, encoded as PNG bytes kept under 32 KB.
 */
package com.nornevik.wp.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.nornevik.android.library.log.KbLog;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.fragment.dialog.ShareDialogFragment;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-share state lives in fields of one shared object, so each sendShareLink call overwrites what
 * the previous one left there.
 */
public class PlatformShare {
    private static final KbLog.LogId sLogId = KbLog.getKbLogId("PlatformShare");
    private static PlatformShare mPlatformShare = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static PlatformShare getInstance() {
        if (mPlatformShare == null) {
            mPlatformShare = new PlatformShare();
        }
        return mPlatformShare;
    }

    /**
     * Replaced with the activity's Application on each sendShareLink call; toasts, string lookups
     * and SDK instances all read it.
     */
    private Context mAppContext;
    /**
     * Share text handed to the platforms; filled in by sendShareLink, or by shareQQ for QQ
     * targets, and read by the WX and Weibo message builders.
     */
    private String mDescription;
    private String mTitle;
    /**
     * Caller-worded text that replaces the platform description for a single sendShareLink call;
     * it is null at all other times because a finally block resets it.
     */
    private String mCustomDescription;

    /**
     * Package names serve as keys in getPlatformTitleAndContent; the Weibo name also selects the
     * Weibo path in sendShareLink.
     */
    private static final String PKG_NAME_WEIXIN = "com.tencent.mm";
    private static final String PKG_NAME_SELROVEL = "com.alibaba.android.babylon";
    private static final String PKG_NAME_QQ_FRD = "com.tencent.mobileqq";
    private static final String PKG_NAME_QZONE = "com.qzone";
    private static final String PKG_NAME_WEIBO = "com.sina.weibo";
    private static final String PKG_NAME_PHONE_MESSAGE = "com.android.mms";
    /**
     * Substring test: any package not matched by name earlier whose name contains it gets the mail
     * title and text.
     */
    private static final String PKG_SUBNAME_EMAIL = "mail";

    /**
     * Share kinds passed to getPlatformTitleAndContent; TYPE_ACTIVITY_SHARE matches none of its
     * inner cases, so it yields an empty description apart from any appended link.
     */
    public static final int TYPE_ACTIVITY_SHARE = 3;
    public static final int TYPE_FILE_SHARE = 1;
    public static final int TYPE_IMAGE_SHARE = 2;

    public static final String WEI_XIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    private IWXAPI mIWXAPI;
    /**
     * Edge length in pixels of the square thumbnail, and the starting width for the shrink loop in
     * bmpToByteArray.
     */
    private int mThumbSize = 150;

    /**
     * Builds a new WX API object on every share and registers the app id; a false result makes
     * both WX share methods show the auth error toast and stop.
     */
    private boolean initIWXAPI() {
        mIWXAPI = WXAPIFactory.createWXAPI(mAppContext, WEI_XIN_APP_ID, true);
        return mIWXAPI.registerApp(WEI_XIN_APP_ID);
    }

    private void shareWeiXinTimeline(String path, String url) {
        if (!initIWXAPI()) {
            showToast(mAppContext.getString(R.string.share_msg_auth_error));
            return;
        }
        // Timeline posts need the installed app to report a support level of at least 0x21020001;
        // below that a toast is shown and nothing is sent.
        int wxSdkVersion = mIWXAPI.getWXAppSupportAPI();
        if (wxSdkVersion < 0x21020001) {
            showToast(mAppContext.getString(R.string.share_msg_wx_timeline_error));
            return;
        }
        SendMessageToWX.Req msgReq = new SendMessageToWX.Req();
        msgReq.scene = SendMessageToWX.Req.WXSceneTimeline;
        // An empty url means a picture share: the file path goes into the image object and the
        // message carries no title or description.
        if (TextUtils.isEmpty(url)) {
            WXImageObject imgObj = new WXImageObject();
            imgObj.setImagePath(path);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            if (!TextUtils.isEmpty(path)) {
                // decodeFile returns null for a missing or undecodable file, and the message then
                // goes out without thumbnail data.
                Bitmap bmp = BitmapFactory.decodeFile(path);
                if (bmp != null) {
                    // Scaled to a mThumbSize square whatever the aspect ratio. createScaledBitmap
                    // returns the source itself when it already has that size, so the source is
                    // recycled only when a new bitmap was made; recycling the shared object would
                    // destroy the thumbnail.
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, mThumbSize, mThumbSize, true);
                    if (thumbBmp != bmp) {
                        bmp.recycle();
                    }
                    // Passing true makes bmpToByteArray recycle thumbBmp once it has been encoded.
                    msg.thumbData = bmpToByteArray(thumbBmp, true);
                }
            }

            // Transaction id is the tag followed by the current milliseconds; for example, 1234567
            // ms gives "img1234567".
            msgReq.transaction = buildTransaction("img");
            msgReq.message = msg;
        } else {
            // With a url the message becomes a web page card whose title and description come from
            // the shared fields; the path, if given, only supplies the thumbnail.
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = mTitle;
            msg.description = mDescription;
            if (!TextUtils.isEmpty(path)) {
                Bitmap bmp = BitmapFactory.decodeFile(path);
                if (bmp != null) {
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, mThumbSize, mThumbSize, true);
                    if (thumbBmp != bmp) {
                        bmp.recycle();
                    }
                    msg.thumbData = bmpToByteArray(thumbBmp, true);
                }
            }
            msgReq.transaction = buildTransaction("webpage");
            msgReq.message = msg;
        }

        // A false result means the request could not be handed to the app; a true result shows no
        // toast here.
        if (!mIWXAPI.sendReq(msgReq)) {
            showToast(mAppContext.getString(R.string.share_msg_error));
        }
    }

    /**
     * Builds the same messages as shareWeiXinTimeline but aims them at a chat instead of the
     * timeline, and skips the support-level check.
     */
    private void shareWeiXinSession(String path, String url) {
        if (!initIWXAPI()) {
            showToast(mAppContext.getString(R.string.share_msg_auth_error));
            return;
        }
        SendMessageToWX.Req msgReq = new SendMessageToWX.Req();
        msgReq.scene = SendMessageToWX.Req.WXSceneSession;
        if (TextUtils.isEmpty(url)) {
            WXImageObject imgObj = new WXImageObject();
            imgObj.setImagePath(path);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            if (!TextUtils.isEmpty(path)) {
                Bitmap bmp = BitmapFactory.decodeFile(path);
                if (bmp != null) {
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, mThumbSize, mThumbSize, true);
                    if (thumbBmp != bmp) {
                        bmp.recycle();
                    }
                    msg.thumbData = bmpToByteArray(thumbBmp, true);
                }
            }

            msgReq.transaction = buildTransaction("img");
            msgReq.message = msg;
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = mTitle;
            msg.description = mDescription;
            if (!TextUtils.isEmpty(path)) {
                Bitmap bmp = BitmapFactory.decodeFile(path);
                if (bmp != null) {
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, mThumbSize, mThumbSize, true);
                    if (thumbBmp != bmp) {
                        bmp.recycle();
                    }
                    msg.thumbData = bmpToByteArray(thumbBmp, true);
                }
            }
            msgReq.transaction = buildTransaction("webpage");
            msgReq.message = msg;
        }
        if (!mIWXAPI.sendReq(msgReq)) {
            showToast(mAppContext.getString(R.string.share_msg_error));
        }
    }

    private QQShare mQQShare;
    private Tencent mTencent;
    private static final String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";

    /**
     * pQqType 0 means QQ friend and any other value means QZone; pShareType picks the wording
     * through getPlatformTitleAndContent.
     */
    private void shareQQ(Activity activity, String path, String url, int pQqType, int pShareType) {
        // A new Tencent instance and QQShare are made on each call, and the share uses that
        // instance's token.
        mTencent = Tencent.createInstance(TENCENT_APP_ID, mAppContext);
        mQQShare = new QQShare(mAppContext, mTencent.getQQToken());

        Bundle params = new Bundle();
        // A friend share hides the QZone item in the QQ share screen; a QZone share asks QQ to
        // open QZone directly.
        int mExtarFlag = 0x00;
        if (pQqType == 0) {
            mExtarFlag |= QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE;
        } else {
            mExtarFlag |= QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN;
        }
        int shareType;
        // A link is sent as the default link type; without one only the local image is shared.
        if (!TextUtils.isEmpty(url)) {
            shareType = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;
        } else {
            shareType = QQShare.SHARE_TO_QQ_TYPE_IMAGE;
        }

        // Title and description are recomputed from the QQ or QZone package key and overwrite the
        // shared fields, so a custom description set in sendShareLink does not reach QQ targets.
        String[] texts = getPlatformTitleAndContent(pQqType == 0 ? PKG_NAME_QQ_FRD : PKG_NAME_QZONE,
                pShareType, url, mAppContext);
        mDescription = texts[1];
        mTitle = texts[0];
        // Image shares carry only the local image, app name, type and flags; title, target url and
        // summary are added only for link shares.
        if (shareType != QQShare.SHARE_TO_QQ_TYPE_IMAGE) {
            params.putString(QQShare.SHARE_TO_QQ_TITLE, mTitle);
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, mDescription);
        }
        // The local path is put in for link shares too, where it can be null when no picture was
        // given.
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, path);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, mAppContext.getString(R.string.share_msg_app_name));
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, shareType);
        params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, mExtarFlag);
        mQQShare.shareToQQ(activity, params, new IUiListener() {
            public void onCancel() {
                showToast(mAppContext.getString(R.string.share_msg_cancel));
            }

            // The SDK response is read as JSON: "ret" equal to 0 shows the success toast, and any
            // other value or an unparseable response shows the error toast.
            public void onComplete(Object response) {
                try {
                    int iRet = new JSONObject(response.toString()).getInt("ret");
                    if (iRet == 0) {
                        showToast(mAppContext.getString(R.string.share_msg_ok));
                    } else {
                        showToast(mAppContext.getString(R.string.share_msg_error));
                    }
                } catch (JSONException e) {
                    showToast(mAppContext.getString(R.string.share_msg_error));
                }
            }

            public void onError(UiError e) {
                // The error toast appends the SDK's message and code to the generic error text.
                showToast(mAppContext.getString(R.string.share_msg_error) +
                        "，" + e.errorMessage + "(" + e.errorCode + "(");
            }
        });
    }

    private WeiboAuth mWeiboAuth;
    private static final String WEI_BO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String WEI_BO_REDIRECT_URL = "http://www.share-app.example/";
    /**
     * Comma-separated permission list requested during Weibo sign-in.
     */
    private static final String WEI_BO_SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";

    /**
     * Token parsed in the sign-in callback; it is saved through WeiboAccessTokenKeeper only when
     * its session is valid.
     */
    private Oauth2AccessToken mAccessToken;

    private void shareWeibo(Activity activity, String path, String url) {
        Oauth2AccessToken token = WeiboAccessTokenKeeper.readAccessToken(mAppContext);
        // A stored token counts only when its expiry is set (nonzero) and not yet passed;
        // otherwise sign-in starts and this call returns, and the callback retries the share.
        boolean authorized = token.getExpiresTime() != 0 &&
                System.currentTimeMillis() <= token.getExpiresTime();
        if (!authorized) {
            WeiboAuthorization(activity, path, url);
            return;
        }
        IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, WEI_BO_APP_KEY);
        mWeiboShareAPI.registerApp();
        // If the installed Weibo app lacks the share API, a toast is shown and nothing is sent.
        if (!mWeiboShareAPI.isWeiboAppSupportAPI()) {
            showToast(mAppContext.getString(R.string.share_msg_weibo_error));
            return;
        }
        boolean sendReq = false;
        // A support level of 10351 or higher takes the multi-message path, which carries text and
        // picture together; lower levels get a single media object.
        if (mWeiboShareAPI.getWeiboAppSupportAPI() >= 10351) {
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            if (!TextUtils.isEmpty(path)) {
                ImageObject imageObject = new ImageObject();
                // The full decoded image is attached here rather than a thumbnail, and the link
                // becomes the image's action url.
                Bitmap bmp = BitmapFactory.decodeFile(path);
                imageObject.setImageObject(bmp);
                if (!TextUtils.isEmpty(url)) {
                    imageObject.actionUrl = url;
                }
                weiboMessage.imageObject = imageObject;
            }
            // Text is always added; for link shares the description already ends with the url,
            // which getPlatformTitleAndContent appended.
            TextObject textObject = new TextObject();
            textObject.title = mTitle;
            textObject.text = mDescription;
            weiboMessage.textObject = textObject;

            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // A null type makes the transaction id just the millisecond digits.
            request.transaction = buildTransaction(null);
            request.multiMessage = weiboMessage;

            sendReq = mWeiboShareAPI.sendRequest(request);
        } else {
            WeiboMessage weiboMessage = new WeiboMessage();
            // Without a picture the message is a text object carrying the link as its action url.
            if (TextUtils.isEmpty(path)) {
                TextObject textObject = new TextObject();
                textObject.title = mTitle;
                textObject.text = mDescription;
                textObject.actionUrl = url;
                weiboMessage.mediaObject = textObject;
            } else {
                // With a picture, a thumbnail is made as in the WX code. With a url it becomes the
                // web page card's thumb; without one the shared image is the thumbnail itself.
                Bitmap bmp = BitmapFactory.decodeFile(path);
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, mThumbSize, mThumbSize, true);
                if (thumbBmp != bmp) {
                    bmp.recycle();
                }
                if (!TextUtils.isEmpty(url)) {
                    WebpageObject mediaObject = new WebpageObject();
                    // Each web page object gets a fresh GUID as its identifier.
                    mediaObject.identify = Utility.generateGUID();
                    mediaObject.title = mTitle;
                    mediaObject.description = mDescription;
                    mediaObject.setThumbImage(thumbBmp);
                    mediaObject.actionUrl = url;
                    mediaObject.defaultText = mDescription;
                    weiboMessage.mediaObject = mediaObject;
                } else {
                    ImageObject imageObject = new ImageObject();
                    imageObject.setImageObject(thumbBmp);
                    weiboMessage.mediaObject = imageObject;
                }
            }

            SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
            request.transaction = buildTransaction(null);
            request.message = weiboMessage;
            sendReq = mWeiboShareAPI.sendRequest(request);
        }
        // Only a failure to hand the request to the app is reported; success shows no toast here.
        if (!sendReq) {
            showToast(mAppContext.getString(R.string.share_msg_error));
        }
    }

    /**
     * Starts OAuth sign-in using the app key, redirect url and scope, and handles the three
     * outcomes in the listener.
     */
    private void WeiboAuthorization(Activity activity, final String path, final String url) {
        mWeiboAuth = new WeiboAuth(activity, WEI_BO_APP_KEY,
                WEI_BO_REDIRECT_URL, WEI_BO_SCOPE);
        mWeiboAuth.anthorize(new WeiboAuthListener() {
            public void onComplete(Bundle bundle) {
                // On a valid session the token is saved, a success toast is shown and shareWeibo
                // runs again with the same path and url; that run finds the fresh token and posts,
                // reading mTitle and mDescription as they stand when the callback fires.
                mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);
                if (mAccessToken.isSessionValid()) {
                    WeiboAccessTokenKeeper.writeAccessToken(mAppContext, mAccessToken);
                    showToast(mAppContext.getString(R.string.share_msg_auth_ok));
                    shareWeibo(activity, path, url);
                } else {
                    // On an invalid session, the error toast and log appear only when the bundle
                    // holds a non-empty "code"; otherwise nothing is shown.
                    String code = bundle.getString("code");
                    if (!TextUtils.isEmpty(code)) {
                        showToast(mAppContext.getString(R.string.share_msg_auth_error));
                        KbLog.debug(sLogId, "weibo auth error code : "
                                + code);
                    }
                }
            }

            public void onWeiboException(WeiboException e) {
                showToast(mAppContext.getString(R.string.share_msg_auth_error));
                KbLog.debug(sLogId, "weibo auth error exception : "
                        + e.getMessage());
            }

            public void onCancel() {
                showToast(mAppContext.getString(R.string.share_msg_auth_cancel));
            }
        });
    }

    public void sendShareLinkOnePicture(Activity activity, ResolveInfo resolveInfo, String path) {
        // A null or empty path does nothing; otherwise a picture share is sent with no link.
        if (!TextUtils.isEmpty(path)) {
            sendShareLink(activity, resolveInfo, path, null, TYPE_IMAGE_SHARE);
        }
    }

    public void sendFileShareLink(Activity activity, ResolveInfo resolveInfo, String shareUrl, int pShareType) {
        // The path is null, so other apps receive a text/plain intent, and the WX and QQ paths
        // take their link branch when shareUrl is non-empty.
        sendShareLink(activity, resolveInfo, null, shareUrl, pShareType);
    }

    /**
     * Older callers word the text themselves: it replaces the platform text, the link kind
     * (file or image) following from whether a picture is attached.
     */
    public void sendFileShareLink(Activity activity, ResolveInfo resolveInfo, String shareUrl, String description) {
        sendShareLink(activity, resolveInfo, null, shareUrl, description);
    }

    public void sendShareLink(Activity activity, ResolveInfo resolveInfo, String path, String shareUrl, String description) {
        // The description is stored for the one nested call. The kind is derived from the path:
        // empty gives TYPE_FILE_SHARE, otherwise TYPE_IMAGE_SHARE. The finally block clears it
        // even if that call throws, for example ActivityNotFoundException from startActivity.
        mCustomDescription = description;
        try {
            sendShareLink(activity, resolveInfo, path, shareUrl, TextUtils.isEmpty(path) ? TYPE_FILE_SHARE : TYPE_IMAGE_SHARE);
        } finally {
            mCustomDescription = null;
        }
    }

    public void sendShareLink(Activity activity, ResolveInfo resolveInfo, String path, String shareUrl, int pShareType) {
        // Must come first, because every branch below and the SDK callbacks read mAppContext.
        mAppContext = activity.getApplication();

        // The dialog's own entries are told apart by their displayed title, compared with the
        // localized strings; a title matching neither returns without sharing anything.
        if (resolveInfo instanceof ShareDialogFragment.MyResolveInfo) {
            String title = ((ShareDialogFragment.MyResolveInfo) resolveInfo).getTitle();
            if (title.equals(mAppContext.getString(R.string.operation_share_qq_friend))) {
                shareQQ(activity, path, shareUrl, 0, pShareType);
            } else if (title.equals(mAppContext.getString(R.string.operation_share_qzone))) {
                shareQQ(activity, path, shareUrl, 1, pShareType);
            }
            return;
        } else {
            // A real activity is addressed by its application package plus its activity class
            // name.
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            ComponentName componet = new ComponentName(
                    activityInfo.applicationInfo.packageName, activityInfo.name);
            // Text is chosen by package. A custom description, when set, replaces the description
            // but not the title, and gets no link appended.
            String[] shareTexts = getPlatformTitleAndContent(resolveInfo.activityInfo.packageName,
                    pShareType, shareUrl, mAppContext);
            mTitle = shareTexts[0];
            mDescription = mCustomDescription != null ? mCustomDescription : shareTexts[1];

            // WeiXin targets are matched by exact activity class, chat versus timeline; Weibo is
            // matched by package alone, whichever of its activities was picked.
            if (componet.getClassName().equals("com.tencent.mm.ui.tools.ShareImgUI")) {
                shareWeiXinSession(path, shareUrl);
                return;
            } else if (componet.getClassName().equals("com.tencent.mm.ui.tools.ShareToTimeLineUI")) {
                shareWeiXinTimeline(path, shareUrl);
                return;
            } else if (componet.getPackageName().equals(PKG_NAME_WEIBO)) {
                shareWeibo(activity, path, shareUrl);
                return;
            } else {
                // Any other app gets an explicit ACTION_SEND to the chosen component, with the
                // title as subject and title and the description as text.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setComponent(componet);
                intent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
                intent.putExtra(Intent.EXTRA_TITLE, mTitle);
                intent.putExtra(Intent.EXTRA_TEXT, mDescription);
                if (TextUtils.isEmpty(path)) {
                    intent.setType("text/plain");
                } else {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                    intent.setType("image/*");
                }
                activity.startActivity(intent);
            }
        }
    }

    private void showToast(String string) {
        // Messages are passed to the application handler's sendToastMsg rather than shown
        // directly.
        Nornevik.getInstance().getNornevikHandler().sendToastMsg(string);
    }

    private String buildTransaction(final String type) {
        // Prefixes the current milliseconds with the type when one is given; for example,
        // "webpage" at 42 ms gives "webpage42".
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : (type + System.currentTimeMillis());
    }

    /**
     * Encodes as PNG, where the quality value has no effect because PNG is lossless.
     */
    private byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        int sampleWidth = mThumbSize;
        // shrink the thumbnail in steps until its PNG data is under 32 KB
        while (output.toByteArray().length / 1024 >= 32) {
            output.reset();
            sampleWidth -= 10;
            Bitmap tempBmp = Bitmap.createScaledBitmap(bmp, sampleWidth, sampleWidth, true);
            tempBmp.compress(Bitmap.CompressFormat.PNG, 100, output);
            tempBmp.recycle();
        }
        // The original is recycled only after the loop, because every iteration rescales from it.
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        // Closing a ByteArrayOutputStream has no effect; any exception is only printed.
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns a two-element array, title first and description second, each defaulting to "" when
     * no resource was chosen.
     */
    public static String[] getPlatformTitleAndContent(String pPkgName, int pShareType,
            String pUrl, Context pContext) {
        int titleResId = 0, contentResId = 0;
        String[] txts = new String[2];
        txts[1] = "";
        txts[0] = "";
        // A null name becomes "" because a switch on a null String throws NullPointerException; ""
        // falls to the default branch and gets the generic texts.
        if (pPkgName == null) {
            pPkgName = "";
        }
        switch (pPkgName) {
            // The QQ, QZone, WeiXin and PKG_NAME_SELROVEL packages share one wording.
            case PKG_NAME_SELROVEL:
            case PKG_NAME_WEIXIN:
            case PKG_NAME_QZONE:
            case PKG_NAME_QQ_FRD:
                titleResId = R.string.share_msg_title;
                switch (pShareType) {
                    case TYPE_FILE_SHARE:
                        contentResId = R.string.share_file_weixin_content;
                        break;
                    case TYPE_IMAGE_SHARE:
                        contentResId = R.string.share_image_weixin_content;
                        break;
                }
                break;

            case PKG_NAME_WEIBO:
                titleResId = R.string.share_msg_title;
                switch (pShareType) {
                    case TYPE_FILE_SHARE:
                        contentResId = R.string.share_file_weibo_content;
                        break;
                    case TYPE_IMAGE_SHARE:
                        contentResId = R.string.share_image_weibo_content;
                        break;
                }
                break;

            case PKG_NAME_PHONE_MESSAGE:
                titleResId = R.string.share_msg_title;
                switch (pShareType) {
                    case TYPE_FILE_SHARE:
                        contentResId = R.string.share_file_other_content;
                        break;
                    case TYPE_IMAGE_SHARE:
                        contentResId = R.string.share_image_other_content;
                        break;
                }
                break;

            default:
                // Mail apps get their own titles as well as their own text, both chosen by share
                // kind; a kind other than file or image leaves both ids at 0.
                if (pPkgName.contains(PKG_SUBNAME_EMAIL)) {
                    switch (pShareType) {
                        case TYPE_FILE_SHARE:
                            titleResId = R.string.share_file_mail_title;
                            contentResId = R.string.share_file_mail_content;
                            break;
                        case TYPE_IMAGE_SHARE:
                            titleResId = R.string.share_image_mail_title;
                            contentResId = R.string.share_image_mail_content;
                            break;
                    }
                } else {
                    titleResId = R.string.share_msg_title;
                    switch (pShareType) {
                        case TYPE_FILE_SHARE:
                            contentResId = R.string.share_file_other_content;
                            break;
                        case TYPE_IMAGE_SHARE:
                            contentResId = R.string.share_image_other_content;
                            break;
                    }
                }
                break;
        }

        // An id of 0 means nothing was chosen and the entry stays ""; generated resource ids are
        // nonzero.
        if (titleResId > 0) {
            txts[0] = pContext.getString(titleResId);
        }
        if (contentResId > 0) {
            txts[1] = pContext.getString(contentResId);
        }
        // The link is appended with no separator; for example, text "abc" and url "u" give "abcu",
        // and with no text chosen the description is the url alone.
        if (!TextUtils.isEmpty(pUrl)) {
            txts[1] += pUrl;
        }

        return txts;
    }
}
