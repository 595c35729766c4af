/*
 * Base callback class for controller operations. Every method has an empty body, so a caller
 * subclasses it, overrides only the callbacks it needs, and the rest do nothing when invoked.
 * Every method after the first two takes a MessagingException named result and an int progress.
 * Some also carry an operation-specific payload such as FileInfo, UserSpaceInfo, ContactGroup,
 * VipOrders, PhotoStream, Devc, SharePhotosList or a Bitmap.
 */
package com.nornevik.android.library.legacy.controller;

import android.graphics.Bitmap;

import com.nornevik.android.library.legacy.entity.FileInfo;
import com.nornevik.android.library.legacy.entity.SearchFile;
import com.nornevik.android.library.legacy.entity.SharedInfo;
import com.nornevik.android.library.legacy.entity.SharedOutsideLink;
import com.nornevik.android.library.legacy.entity.UserSpaceInfo;
import com.nornevik.android.library.legacy.entity.VideoOnlineResultInfo;
import com.nornevik.android.library.legacy.entity.VipOrders;
import com.nornevik.android.library.legacy.entity.VipProductCheckPayInfo;
import com.nornevik.android.library.legacy.entity.VipProductInfo;
import com.nornevik.android.library.legacy.entity.albums.Devc;
import com.nornevik.android.library.legacy.entity.albums.PhotoStream;
import com.nornevik.android.library.legacy.entity.albums.SharePhotosList;
import com.nornevik.android.library.legacy.entity.contact.ContactGroup;
import com.nornevik.android.library.legacy.exception.MessagingException;

import java.util.ArrayList;

/**
 * This is a concrete class rather than an interface. It can be instantiated as is to ignore every
 * callback, and an anonymous subclass only has to override the few methods it uses.
 */
public class NornevikListener {
    /**
     * This is the only callback with neither result nor progress, and the base body ignores the
     * flag.
     */
    public void controllerCommandCompleted(boolean moreCommandsToRun) {
    }

    /**
     * callback for notify new file info
     *
     * @param numNewFile
     */
    public void newFileInfoCallback(FileInfo numNewFile) {

    }

    /**
     * callback for load file list
     *
     * @param result
     */
    public void loadFileListCallback(MessagingException result, UserSpaceInfo userInfo, int progress) {

    }

    /**
     * callback for search network
     *
     * @param result
     */
    public void searchNetworkCallback(MessagingException result, SearchFile info, int progress) {

    }

    /**
     * callback for login to token
     *
     * @param result
     */
    public void loginToGetTokenCallback(MessagingException result, int progress) {

    }

    /**
     * callback for login by token
     *
     * @param result
     */
    /**
     * callback for login with account name and password
     */
    public void loginCallback(MessagingException result, int progress) {

    }

    /**
     * The doc block mentioning login by token sits above loginCallback, so this method has none of
     * its own. Both share one signature, so overriding the wrong one of the two still compiles.
     */
    public void loginByTokenCallback(MessagingException result, int progress) {

    }

    /**
     * callback for login by deviceid
     *
     * @param result
     */
    public void loginByDevIdCallback(MessagingException result, int progress) {

    }

    /**
     * callback for mergeaccount
     *
     * @param result
     */
    public void mergeAccountCallback(MessagingException result, int progress) {

    }

    /**
     * callback for activekanboxservice
     *
     * @param result
     */
    public void activeNornevikServiceCallback(MessagingException result, int progress) {

    }

    /**
     * callback for refreshtokentohavana
     *
     * @param result
     */
    public void refreshTokenToHavanaCallback(MessagingException result, int progress) {

    }

    /**
     * callback for applyproxytoken
     *
     * @param result
     */
    public void applyProxyTokenCallback(MessagingException result, int progress, String proxyToken) {

    }

    /**
     * callback for register
     *
     * @param result
     */
    public void registerCallback(MessagingException result, int progress) {

    }

    /**
     * callback for send register code
     *
     * @param result
     */
    public void sendRegisterCodeCallBack(MessagingException result, int progress) {

    }

    /**
     * callback for check register code
     *
     * @param result
     */
    public void checkRegisterCodeCallBack(MessagingException result, int progress) {

    }

    public void getUserInfoCallBack(MessagingException result, int progress) {

    }

    public void checkUserCallBack(MessagingException result, int progress) {

    }

    /**
     * callback for logout
     *
     * @param result
     */
    public void logoutCallback(MessagingException result, int progress) {

    }

    /**
     * callback for account info
     *
     * @param result
     */
    public void accountInfoCallback(MessagingException result, int progress) {

    }

    /**
     * Unlike most callbacks here, the String payload comes before progress rather than after it.
     */
    public void authCodeCallback(MessagingException result, String authCode, int progress) {

    }

    /**
     * callback for rename file
     *
     * @param result
     */
    public void renameFileCallBack(MessagingException result, int progress) {

    }

    /**
     * callback for delete file
     *
     * @param result
     */
    public void deleteFileCallBack(MessagingException result, int progress) {

    }

    /**
     * callback for move file
     *
     * @param result
     */
    public void moveFileCallBack(MessagingException result, int progress) {

    }

    /**
     * callback for copy file
     *
     * @param result
     */
    public void copyFileCallBack(MessagingException result, int progress) {

    }

    /**
     * callback for make dir
     *
     * @param result
     */
    public void makeDirCallBack(MessagingException result, int progress) {

    }

    public void createShareGroupCallback(MessagingException result, int progress) {

    }

    /**
     * The parameter is named SharedInfo, like its type. Inside an override, a bare SharedInfo in
     * an expression resolves to the parameter because variables obscure types, so static members
     * of the class need the fully qualified name.
     */
    public void getSharedInfoListCallback(MessagingException result, int progress, SharedInfo SharedInfo) {

    }

    /**
     * The int pid payload follows progress.
     */
    public void acceptShareGroupCallback(MessagingException result, int progress, int pid) {

    }

    public void expressFileCallback(MessagingException result, int progress) {

    }

    /**
     * The boolean isShared follows progress and is the only payload.
     */
    public void checkSharedFolderCallback(MessagingException result, int progress, boolean isShared) {

    }

    /**
     * callback for get contact count
     *
     * @param result
     */
    public void getContactCountCallBack(MessagingException result, int progress, ContactGroup contactGroup) {

    }

    /**
     * callback for update contact
     *
     * @param result
     */
    public void updateContactCallBack(MessagingException result, int progress, ContactGroup contactGroup) {

    }

    /**
     * commit contact data report callback
     *
     * @param result
     */
    public void commitContactCallBack(MessagingException result, int progress, ContactGroup contactGroup) {

    }

    public void setPhotoPathCallBack(MessagingException result, int progress) {

    }

    // outsidelink
    public void cancelSharedOutsideLinkCallBack(MessagingException result, int progress) {

    }

    /**
     * This callback carries two payloads after progress: the SharedOutsideLink and a String id, in
     * that order.
     */
    public void getSharedOutsideLinkCallBack(MessagingException result, int progress, SharedOutsideLink sharedOutside,
            String id) {

    }

    public void vipObtainOrdersCallBack(MessagingException result, int progress, VipOrders vipOrders) {

    }

    public void checkVipOrdersPayCallBack(MessagingException result, int progress) {

    }

    /**
     * The parameter is declared as ArrayList<VipProductInfo>. An override declaring List instead
     * would overload rather than override, and the empty base body would still be the one called.
     */
    public void getVipProductListCallBack(MessagingException result, int progress,
            ArrayList<VipProductInfo> productList) {

    }

    public void checkProductPayInfoCallBack(MessagingException result, int progress,
            VipProductCheckPayInfo vipProductPayInfo) {

    }

    public void setXpVipCallBack(MessagingException result, int progress) {

    }

    public void reNameAlbumCallBack(MessagingException result, int progress) {

    }

    public void delAlbumCallBack(MessagingException result, int progress) {

    }

    public void addAlbumPhotoCallBack(MessagingException result, int progress) {

    }

    /**
     * The long albumId follows progress.
     */
    public void addAlbumAndAddPhotoCallBack(MessagingException result, int progress, long albumId) {

    }

    public void delAlbumPhotoCallBack(MessagingException result, int progress) {

    }

    public void getPhotoListCallBack(MessagingException result, int progress, boolean isMore) {

    }

    /**
     * The two booleans are adjacent, isMore then isJsonDataChange, so an override that swaps their
     * names still compiles and reads the wrong flag.
     */
    public void getAlbumListCallBack(MessagingException result, int progress, boolean isMore,
            boolean isJsonDataChange) {

    }

    public void delPhotoStreamCallBack(MessagingException result, int progress) {

    }

    public void getPhotoStreamPageCallBack(MessagingException result, int progress, PhotoStream photoStream) {

    }

    /**
     * This callback takes the same SharePhotosList payload type as shareAlbumCallBack below.
     */
    public void sharePhotosCallBack(MessagingException result, int progress, SharePhotosList shareInfo) {

    }

    public void shareAlbumCallBack(MessagingException result, int progress, SharePhotosList shareInfo) {

    }

    /**
     * The name is spelled cancleAlbumShareCallBack, and an override must match it exactly.
     */
    public void cancleAlbumShareCallBack(MessagingException result, int progress) {

    }

    public void setPhotosToAlbumCallBack(MessagingException result, int progress) {

    }

    /**
     * This and addNewDevcCallBack pass a Devc after progress, while renameDevcCallBack and
     * unBindDevcCallBack carry none.
     */
    public void getDevcListCallBack(MessagingException result, int progress, Devc devc) {

    }

    public void addNewDevcCallBack(MessagingException result, int progress, Devc devc) {

    }

    public void renameDevcCallBack(MessagingException result, int progress) {

    }

    public void unBindDevcCallBack(MessagingException result, int progress) {

    }

    public void shareAlbumListToDevcCallBack(MessagingException result, int progress) {

    }

    public void removeAlbumCallBack(MessagingException result, int progress) {

    }

    public void shareAlbumToTvCallBack(MessagingException result, int progress) {

    }

    /**
     * The Bitmap sits between result and progress, the same order as loadFileListCallback.
     */
    public void getInputStreamCallback(MessagingException result, Bitmap bitmap, int progress) {

    }

    /**
     * The name is written with URl, while getDocPreviewUrlCallback below uses Url. Overrides must
     * copy each spelling exactly.
     */
    public void getVideoPreviewURlCallback(MessagingException result, int progress,
            VideoOnlineResultInfo preVideoResultInfo) {
    }

    public void getDocPreviewUrlCallback(MessagingException result, int progress, String url) {

    }

    /**
     * This callback and delDeviceTokenCallBack below carry nothing beyond result and progress.
     */
    public void addDeviceTokenCallBack(MessagingException result, int progress) {

    }

    public void delDeviceTokenCallBack(MessagingException result, int progress) {

    }
}
