/*
 * Gives every controller callback an empty body, so a caller subclasses it and overrides only the
 * results it cares about; callbacks left alone drop their results without error. Most callbacks
 * take a MessagingException result plus an int progress or status, and some add a payload such as
 * a SharedInfo, a Devc or a product list. They are grouped by area: login and accounts, file
 * operations, sharing, contacts, links, VIP orders, albums and devices, previews and device
 * tokens.
 */
package com.nornevik.lib.controller;

import android.graphics.Bitmap;

import com.nornevik.lib.entity.FileInfo;
import com.nornevik.lib.entity.SearchFile;
import com.nornevik.lib.entity.SharedInfo;
import com.nornevik.lib.entity.SharedOutsideLink;
import com.nornevik.lib.entity.UserSpaceInfo;
import com.nornevik.lib.entity.VideoOnlineResultInfo;
import com.nornevik.lib.entity.VipOrders;
import com.nornevik.lib.entity.VipProductCheckPayInfo;
import com.nornevik.lib.entity.VipProductInfo;
import com.nornevik.lib.entity.albums.Devc;
import com.nornevik.lib.entity.albums.PhotoStream;
import com.nornevik.lib.entity.albums.SharePhotosList;
import com.nornevik.lib.entity.contact.ContactGroup;
import com.nornevik.lib.exception.MessagingException;

import java.util.ArrayList;

/**
 * NornevikController.Listener接口处理回调
 */
public class NornevikListener {
    
    /**
     * These two, unlike the rest, take no MessagingException result.
     */
    public void controllerCommandCompleted(boolean moreCommandsToRun) {}
    public void newFileInfoCallback(FileInfo numNewFile) {}
    
    public void loadFileListCallback(MessagingException result, UserSpaceInfo userSpaceInfo, int progress) {}
    public void searchNetworkCallback(MessagingException result, SearchFile searchFile, int progress) {}
    public void loginToGetTokenCallback(MessagingException result, int progress) {}
    public void loginByTokenCallback(MessagingException result, int progress) {}
    public void loginByDevIdCallback(MessagingException result, int progress) {}
    public void mergeAccountCallback(MessagingException result, int progress) {}
    public void activeNornevikServiceCallback(MessagingException result, int progress) {}
    public void refreshTokenToHavanaCallback(MessagingException result, int progress) {}
    /**
     * Here the extra String comes after progress, unlike authCodeCallback below where it comes
     * before.
     */
    public void applyProxyTokenCallback(MessagingException result, int progress, String refreshToken) {}
    
    public void registerCallback(MessagingException result, int progress) {}
    public void sendRegisterCodeCallBack(MessagingException result, int progress) {}
    public void checkRegisterCodeCallBack(MessagingException result, int progress) {}
    public void getUserInfoCallBack(MessagingException result, int progress) {}
    public void checkUserCallBack(MessagingException result, int progress) {}
    public void logoutCallback(MessagingException result, int progress) {}
    public void accountInfoCallback(MessagingException result, int progress) {}
    public void authCodeCallback(MessagingException result, String authCode, int progress) {}
    
    /**
     * File operation callbacks pass back no file identity, only the result and progress, so an
     * override has to tie each call to its request by itself.
     */
    public void renameFileCallBack(MessagingException result, int progress) {}
    public void deleteFileCallBack(MessagingException result, int progress) {}
    public void moveFileCallBack(MessagingException result, int progress) {}
    public void copyFileCallBack(MessagingException result, int progress) {}
    public void makeDirCallBack(MessagingException result, int progress) {}
    
    public void createShareGroupCallback(MessagingException result, int progress) {}
    public void getSharedInfoListCallback(MessagingException result, int progress, SharedInfo sharedInfo) {}
    /**
     * This and checkSharedFolderCallback add a trailing int or boolean after progress.
     */
    public void acceptShareGroupCallback(MessagingException result, int progress, int statu) {}
    public void expressFileCallback(MessagingException result, int progress) {}
    public void checkSharedFolderCallback(MessagingException result, int progress, boolean isSharedFolder) {}
    
    /**
     * Contact callbacks take the ContactGroup last and a count or status second, not a progress
     * value.
     */
    public void getContactCountCallBack(MessagingException result,int count,ContactGroup group){}
    public void updateContactCallBack(MessagingException result,int status,ContactGroup group){}
    public void commitContactCallBack(MessagingException result,int count,ContactGroup group){}
    
    //获取和取消share链接
    public void setPhotoPathCallBack(MessagingException result, int progress){}
    public void cancelSharedOutsideLinkCallBack(MessagingException result, int progress){}
    /**
     * Hands over both the SharedOutsideLink object and a separate urlPath string.
     */
    public void getSharedOutsideLinkCallBack(MessagingException result, int progress, SharedOutsideLink sharedLink,String urlPath){}
    /**
     * 获取充值订单 1.VIP充值订单 2.期权充值订单
     * @param result
     * @param status
     * @param sVipInfo
     */
    public void vipObtainOrdersCallBack(MessagingException result, int status, VipOrders sVipInfo){}
    /**
     * VIP订单支付结果验证
     * @param result
     * @param status
     */
    public void checkVipOrdersPayCallBack(MessagingException result, int status){}
    /**
     * Like the two above, these take status rather than progress; the product list or pay info,
     * where present, arrives last.
     */
    public void getVipProductListCallBack(MessagingException result, int status, ArrayList<VipProductInfo> sArrayList){}
    public void checkProductPayInfoCallBack(MessagingException result, int status, VipProductCheckPayInfo vipProductPayInfo){}
    public void setXpVipCallBack(MessagingException result, int status){}
    
    //相冊
    public void reNameAlbumCallBack(MessagingException result, int progress){}
    public void delAlbumCallBack(MessagingException result, int progress){}
    public void addAlbumPhotoCallBack(MessagingException result, int progress){}
    /**
     * Only this album callback carries a long, newAlbumId, after progress.
     */
    public void addAlbumAndAddPhotoCallBack(MessagingException result ,int progress,long newAlbumId){}
    public void delAlbumPhotoCallBack(MessagingException result, int progress){}
    public void getPhotoListCallBack(MessagingException result, int progress ,boolean isPhotoStreamFolder){}
    /**
     * Two booleans follow progress in the order isDeleteCache, isAlbumChange; swapping their names
     * in an override still compiles yet reads each flag as the other.
     */
    public void getAlbumListCallBack(MessagingException result, int  progress ,boolean isDeleteCache,boolean isAlbumChange){}
    public void delPhotoStreamCallBack(MessagingException result, int progress){}
    public void getPhotoStreamPageCallBack(MessagingException result, int progress,PhotoStream photoStream){}
    public void sharePhotosCallBack(MessagingException result, int progress ,SharePhotosList  sharePhotosList){}
    public void shareAlbumCallBack(MessagingException result, int progress ,SharePhotosList  sharePhotosList){}
    public void cancleAlbumShareCallBack(MessagingException result, int progress){}
    public void setPhotosToAlbumCallBack(MessagingException result, int progress){}
    /**
     * The device list and add-device callbacks return a Devc; the other device calls report only
     * result and progress.
     */
    public void getDevcListCallBack(MessagingException result, int progress,Devc devc){}
    public void addNewDevcCallBack(MessagingException result, int progress,Devc devc){}
    public void renameDevcCallBack(MessagingException result, int progress){}
    public void unBindDevcCallBack(MessagingException result, int progress){}
    public void shareAlbumListToDevcCallBack(MessagingException result, int progress){}
    public void removeAlbumCallBack(MessagingException result, int progress){}
    public void shareAlbumToTvCallBack(MessagingException result, int progress){}
    
    /**
     * The Bitmap comes before progress here, while the two preview callbacks put their payload
     * after it.
     */
    public void getInputStreamCallback(MessagingException result, Bitmap object, int progress) {}
    public void getVideoPreviewURlCallback(MessagingException result, int progress, VideoOnlineResultInfo preVideoResultInfo){}
    public void getDocPreviewUrlCallback(MessagingException result, int progress, String preViewUrl){}
    
    /**
     * Device-token callbacks report only result and progress.
     */
    public void addDeviceTokenCallBack(MessagingException result, int progress){}
    public void delDeviceTokenCallBack(MessagingException result, int progress){}
}
