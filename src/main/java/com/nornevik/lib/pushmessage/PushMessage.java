/*
 * Fetches server push messages for every user group the signed-in user belongs to and stores the
 * new ones as local message rows. loadMessage drives the flow: loadUserAttribute gets the group
 * ids in up to three attempts, getPushMessage fetches and filters each group's messages into one
 * shared list, and updateMessageDB inserts that list in a single content-provider batch and then
 * clears it. mIsConnection is read at construction from the app's network status and updated
 * through connectionStateChanged; while it is false no request is made.
 */
package com.nornevik.lib.pushmessage;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.nornevik.cloud.log.Log;
import com.nornevik.lib.AppInitializer;
import com.nornevik.lib.NorneVikApp;
import com.nornevik.lib.conn.ConnectionListener;
import com.nornevik.lib.controller.NornevikClientHttpApi;
import com.nornevik.lib.manager.ConfigManager;
import com.nornevik.lib.message.MessageController;
import com.nornevik.lib.provider.NornevikContent;
import com.nornevik.lib.sharepreference.UserInfoPreference;
import com.nornevik.lib.util.Base64;
import com.nornevik.lib.util.Common;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推送消息， 记录
 * <p>
 */
public class PushMessage implements ConnectionListener {

	/**
	 * Log日志TAG值
	 */
	private static final String TAG = PushMessage.class.getSimpleName();
	
	public static final String MESSAGE = "message";
	/**
	 * 消息ID
	 */
	public static final String MSG_ID = "msgid";

	/**
	 * 消息版本
	 */
	public static final String MSG_VER = "ver";
	/**
	 * 消息开始时间
	 */
	public static final String MSG_START_TIME = "starttime";
	/**
	 * 消息结束时间
	 */
	public static final String MSG_END_TIME = "endtime";
	/**
	 * 消息产生的时间
	 */
	public static final String MSG_TIME = "msgtime";

	/**
	 * 消息标题
	 */
	public static final String MSG_TITLE = "title";
	/**
	 * 消息内容
	 */
	public static final String MSG_COTNENT = "content";
	/**
	 * 链接网址
	 */
	public static final String MSG_WEBURL = "weburl";
	/**
	 * 图片地址
	 */
	public static final String MSG_IMGURL = "imgurl";


	/**
	 * 是否网络联通
	 */
	private boolean mIsConnection = AppInitializer.getInstance().getNetworkStatus().isConnected();
	/**
	 * 用户信息配置文件信息
	 */
	private UserInfoPreference mUserInfoPreference = AppInitializer.getInstance().getUserInfoPreference();

	private Context mContext;
	

	/**
	 * 默认构造函数
	 */
	public PushMessage(){
		// The content resolver used for the batch insert is taken from this application context.
		mContext = NorneVikApp.getInstance().getApplicationContext();
	}
	
	/**
	 * 加载消息
	 */
	public void loadMessage(){
		//获取该用户对应的多有用户组的ID
		ArrayList<String>  sUserAttributeGroup = loadUserAttribute();
		// Nothing is fetched or written when the groups could not be loaded or the user has none.
		if(sUserAttributeGroup == null || sUserAttributeGroup.size() <=0){
			return ;
		}
		int sSize = sUserAttributeGroup.size();
		
		ArrayList<MessageController.PushMessage> sMessageArray = new ArrayList<MessageController.PushMessage>();
		// Each call appends to the same sMessageArray, so a message id already collected for an
		// earlier group is skipped for later ones.
		for(int i =0 ;i < sSize ;i ++){
			//根据用户组ID 获取推送消息
			getPushMessage(sUserAttributeGroup.get(i),sMessageArray);
		}
		
		sUserAttributeGroup.clear();
		//更新到数据库中
		updateMessageDB(sMessageArray);
		
		if (sMessageArray != null) sMessageArray.clear();
	}
	
	/**
	 * 加载用户属性包含的用户组ID
	 * @return
	 */
	private ArrayList<String> loadUserAttribute(){
		// Offline means no attempt at all, and the caller gets null.
		if(!mIsConnection){
			return null;
		}
		ArrayList<String> sUserAttribute = new ArrayList<String>();
		// Counts attempts, not only failures; the loop stops after the third, so at most three
		// requests are sent.
		int sFailCount = 0;//此次网络请求的次数
		do { 
			try {
				sFailCount ++;
				int sErrorNo = NornevikClientHttpApi.getInstance().getUserAttribute(mUserInfoPreference.getUserInfo().getUid(), mUserInfoPreference.getUserInfo().getSid(),sUserAttribute);
				if (sErrorNo == 0) {
					return sUserAttribute;
				}else if (sErrorNo >= 10301 && sErrorNo <= 10304) {
					Common.autoLogin();
				}else if(sErrorNo == 10101){
					// Code 10101 waits 30 seconds before retrying; any other nonzero code retries
					// at once.
					try {
						Thread.sleep(30*1000);
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
				Log.error(TAG, "loadUserAttribute", e);
			}
		} while (sFailCount <3);
		return null;
	}
	
	
	/**
	 * 根据用户组ID 获取推送相关的消息
	 * @param aGroupId ： 用户组ID
	 */
	private void getPushMessage(String aGroupId,ArrayList<MessageController.PushMessage> aMessArray){
		
		try {
			if(mIsConnection) {
				// The group id is inserted into the configured URL pattern by MessageFormat.
				String sUrl = MessageFormat.format(ConfigManager.API.KB_PUSHMESSAGE.getURL(), aGroupId);
				//获取 推送消息 的
				String mRestult = NornevikClientHttpApi.getInstance().getPushMessage(sUrl);
				
				JSONObject sJsontMsg = new JSONObject(mRestult);
				JSONArray sMsgArray = sJsontMsg.getJSONArray(MESSAGE);
				long sMsgId;
				NornevikContent.Message sMessage;
				ArrayList<MessageController.PushMessage> sMessageArray = aMessArray;
				for(int i =0 ; i < sMsgArray.length() ; i ++){
					JSONObject jsonObjectMess = sMsgArray.getJSONObject(i);
					// A missing or malformed field throws, and the catch below abandons the rest
					// of this group's messages; those already added stay in the list.
					sMsgId = jsonObjectMess.getLong(MSG_ID);
					//只处理新消息
					sMessage = NornevikContent.Message.checkKey("pushmessage"+sMsgId);
					if( sMessage == null && !containsMsgId(sMessageArray, sMsgId)){
						MessageController.PushMessage sPushMessage = new MessageController.PushMessage();
						sPushMessage.msgId = sMsgId;
						sPushMessage.ver = jsonObjectMess.getInt(MSG_VER);
						// Server times are in seconds and are converted to milliseconds, for
						// example 90 becomes 90000.
						sPushMessage.startTime = jsonObjectMess.getLong(MSG_START_TIME) * 1000;
						sPushMessage.endTime = jsonObjectMess.getLong(MSG_END_TIME) * 1000;
						sPushMessage.msgTime = jsonObjectMess.getLong(MSG_TIME) * 1000;
						// Title, content and web URL arrive Base64-encoded and are decoded with
						// flag 0, then made into strings with the default charset; the image URL
						// is taken as is.
						sPushMessage.title = new String(Base64.decode(jsonObjectMess.getString(MSG_TITLE),0));
						sPushMessage.content = new String(Base64.decode(jsonObjectMess.getString(MSG_COTNENT),0));
						sPushMessage.webUrl = new String(Base64.decode(jsonObjectMess.getString(MSG_WEBURL),0));
						sPushMessage.imgUrl = jsonObjectMess.getString(MSG_IMGURL);
						// Expired messages are dropped: only those ending now or later are kept.
						if (sPushMessage.endTime >= System.currentTimeMillis()) sMessageArray.add(sPushMessage);
					}
				}
				
			}
		} catch (Exception e) {
			Log.error(TAG, "getPushMessage", e);
		}
	}
	
	/**
	 * 消息列表中是否已有该消息ID
	 */
	private boolean containsMsgId(ArrayList<MessageController.PushMessage> aMessArray, long aMsgId){
		for(MessageController.PushMessage sItem : aMessArray){
			if(sItem.msgId == aMsgId) return true;
		}
		return false;
	}
	
	/**
	 * 
	 * @param aMessArray 消息保存到数据库中
	 */
	private void updateMessageDB(ArrayList<MessageController.PushMessage> aMessArray){
		// A null or empty list means no batch is sent.
		if(aMessArray == null || aMessArray.size() < 1){
			return;
		}
		ArrayList<ContentProviderOperation> mOperation = new ArrayList<ContentProviderOperation>();
		MessageController.PushMessage sPushMessage;
		int sSize =  aMessArray.size();
		NornevikContent.Message sMessage;
		for(int i =0 ;i < sSize ;i ++){
			sPushMessage = aMessArray.get(i);
			sMessage = new NornevikContent.Message();
			sMessage.key = "pushmessage" + sPushMessage.msgId;
			sMessage.title = sPushMessage.title;
			sMessage.twotitle = sPushMessage.content;
			sMessage.dateTime = sPushMessage.msgTime;
			// Stored as message type 2, with the title as title, the content as second title and
			// converContent() as detail.
			sMessage.msgType = 2;
			sMessage.detail = (sPushMessage.converContent());
			mOperation.add(ContentProviderOperation.newInsert(NornevikContent.Message.CONTENT_URI).withValues(sMessage.toContentValues()).build());
		}
		try {
			// All inserts go in one applyBatch call to the "com.nornevik.wp.provider" authority; a
			// failure is logged and not retried.
			mContext.getContentResolver().applyBatch("com.nornevik.wp.provider", mOperation);
		}catch (Exception e){
			Log.error(TAG ,"updateMessageDB",e);
		}
		finally {
			// Clears the caller's list as well, whether the batch succeeded or failed.
			mOperation.clear();
			if (aMessArray != null) aMessArray.clear(); 
		}
	}
	
	/**
	 * 网络状况改变监听
	 */
	@Override
	public void connectionStateChanged(int connectionState) {
		// -1 means no connection; any other state counts as connected.
		mIsConnection = (connectionState != -1); 
	}
	
	
}
