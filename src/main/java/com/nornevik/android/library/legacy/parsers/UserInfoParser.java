/*
 * Turns a JSON account response into fields of the UserInfo returned by the runtime's user-info
 * preference. parseInner picks one of three readers by mType, which the constructor sets to the
 * login mode. login reads the most DATA fields. loadUserInfo reads contact, VIP, medal, expiry and
 * picture fields. checkUser reads only ERRNO. Each reader walks the stream token by token in the
 * same way: consume the opening brace, read a field name, advance to its value, then either handle
 * that value or skip a nested structure so that the next name read is a real sibling field. Fields
 * absent from a response are not touched by the reader, apart from errno, which each reader first
 * sets to -1.
 */
package com.nornevik.android.library.legacy.parsers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.entity.hawana.AliMember;
import com.nornevik.android.library.legacy.exception.NornevikErrorException;
import com.nornevik.android.library.legacy.exception.NornevikParseException;
import com.nornevik.android.library.legacy.util.Base64;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.cloud.log.Log;

import java.io.IOException;
import java.util.ArrayList;

public class UserInfoParser extends AbstractParser<UserInfo>{
	

	/**
	 * JSON keys matched inside the DATA object. A field under any other key with a scalar value is
	 * passed over, and one holding an object or array is skipped whole.
	 */
	private static final String JCP_UPGRADE_URL = "upgradeUrl"; 
	private static final String JCP_UPLOADRWD = "uploadRwd";
	private static final String JCP_DOWNLOAD_LIST = "dlList";
	private static final String JCP_UPLOAD_URL = "upList";
	private static final String JCP_EMAIL = "email";
	private static final String JCP_EMACT = "emAct";
	private static final String JCP_PHONE = "phone";
	private static final String JCP_PHACT = "phAct";
	private static final String JCP_LOGINED = "logined";
	private static final String JCP_UPINFO = "upInfo";
	
	/**
	 * Values of mType that parseInner dispatches on. Any other value matches no case, so
	 * parseInner returns null.
	 */
	public static final int USERINFO_LOADUSERINFO = 0;
	public static final int USERINFO_LOGIN = 1;
	public static final int USERINFO_CHECK = 2;
	
	private static final String TAG = UserInfoParser.class.getName();
	
	/**
	 * Defaults to the login reader, so a parser whose mType is never changed reads login
	 * responses.
	 */
	public UserInfoParser() {
		super();
		mType = USERINFO_LOGIN;
	}
	
	@Override
	protected UserInfo parseInner(JsonParser parser) throws IOException, NornevikErrorException, NornevikParseException{
		UserInfo userInfo = null;
		switch(mType){
			case USERINFO_LOADUSERINFO:{
				userInfo = loadUserInfo(parser);
				break;
			}
			case USERINFO_LOGIN:{
				userInfo = login(parser);
				break;
			}
			case USERINFO_CHECK:{
				userInfo = checkUser(parser);
				break;
			}
		}
		return userInfo;
	}

	/**
	 * Reads a login response: a top-level object whose ERRNO holds the error code and whose DATA
	 * object carries ids, URLs, account status, upgrade, VIP, medal and linked-member details, all
	 * written onto the preference's UserInfo.
	 */
	private UserInfo login(JsonParser parser) throws IOException, NornevikParseException, NornevikErrorException{
		UserInfo user = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
		// Preset so that a response without an ERRNO field leaves errno at -1 rather than whatever
		// value the object held before.
		user.setErrno(-1);
		
		String fieldName = null;
		JsonToken token = null;
		// Consumes the opening brace of the top-level object, so the loop below starts on the
		// first field name.
		token = parser.nextToken();//{
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			fieldName = parser.getCurrentName();
			// A null name means the current token is not a field name, so the reader stops rather
			// than reading values as names.
			if(fieldName == null){
				break;
			}
			// Moves from the field name to its value, which the branches below read with getText.
			token = parser.nextToken();
			if ("ERRNO".equals(fieldName)) {
				int errno = Integer.parseInt(parser.getText());
				user.setErrno(errno);
			}else  if("DATA".equals(fieldName)){
				boolean skipJsonElement = false;
				while(parser.nextToken() != JsonToken.END_OBJECT){
					fieldName = parser.getCurrentName();
					if (fieldName == null) {
						break;
					}
					token = parser.nextToken();
					skipJsonElement = false;
					// Records whether the value opens an object or array, so an unrecognised one
					// can be skipped at the end of the chain. Without that skip, this loop would
					// read the nested tokens as if they were DATA's own fields.
					if (JsonToken.START_ARRAY == token || JsonToken.START_OBJECT == token) {
						skipJsonElement = true;
					}
					
					if ("sid".equals(fieldName)) {
						user.setSid(parser.getText());
					}else if ("uid".equals(fieldName)) {
						user.setUid(parser.getText());
					}else if (JCP_UPLOAD_URL.equals(fieldName)) {
						// array of arrays; the second element of each inner array is the upload url
						ArrayList<String> list = new ArrayList<String>();
						// Each pass of the outer loop enters one inner array, and the inner loop
						// keeps only the element at index 1. For [["a","u1"],["b","u2"]] the list
						// becomes ["u1","u2"]; an inner array with fewer than two elements adds
						// nothing.
						while(parser.nextToken() != JsonToken.END_ARRAY){
							int index = 0;
							while(parser.nextToken() != JsonToken.END_ARRAY){
								switch(index){
									case 1:{
										list.add(parser.getText());
										break;
									}
								}
								index++;
							}
						}
						user.setUploadUrlList(list.toArray(new String[0]));
					}else if(JCP_UPGRADE_URL.equals(fieldName)){
						user.setUpgradeUrl(parser.getText());
					}else if(JCP_EMAIL.equals(fieldName)){
						user.setUsername(parser.getText());
					}else if(JCP_EMACT.equals(fieldName)){
						user.setEmailStatus(Integer.parseInt(parser.getText()));
					}else if(JCP_PHACT.equals(fieldName)){
						user.setphoneStatus(Integer.parseInt(parser.getText()));
					}else if (JCP_PHONE.equals(fieldName)){
						user.setphone(parser.getText());
					}else if (JCP_LOGINED.equals(fieldName)){
						user.setPcLogin(Integer.parseInt(parser.getText()));
					}else if (JCP_UPLOADRWD.equals(fieldName)){
						// This value is stored in the preference's auto-backup settings, not on
						// the UserInfo object.
						NornevikAppRuntime.getInstance().getUserInfoPreference().getAutoBackupSettingInfo().setRewardSpace(Long.parseLong(parser.getText()));
					}else if (JCP_DOWNLOAD_LIST.equals(fieldName)){
						// Every element of the array is taken as text, in order, into the download
						// URL list.
						ArrayList<String> list = new ArrayList<String>();
						while(parser.nextToken() != JsonToken.END_ARRAY){
							list.add(parser.getText());
						}
						user.setDownLoadUrl(list.toArray(new String[0]));
					}else if (JCP_UPINFO.equals(fieldName)){
						// upinfo
						while (parser.nextToken() != JsonToken.END_OBJECT) {
							fieldName = parser.getCurrentName();
							if (fieldName == null) {
								break;
							}
							token = parser.nextToken();
							if ("toVer".equals(fieldName)) {
								user.setUpgradeToVer(parser.getText());
								Log.info(TAG, "toVer" + user.getUpgradeToVer());
							} else if ("dlUrl".equals(fieldName)) {
								user.setUpgradeDownloadUrl(parser.getText());
								Log.info(TAG, "dlUrl" + user.getUpgradeDownloadUrl());
							} else if ("md5".equals(fieldName)) {
								user.setUpgradeMd5(parser.getText());
								Log.info(TAG, "md5" + user.getUpgradeMd5());
							} else if ("fileSize".equals(fieldName)) {
								user.setUpgradeFileSize(Long.parseLong(parser.getText()));
								Log.info(TAG, "fileSize" + user.getUpgradeFileSize());
							} else if ("note".equals(fieldName)) {
								// The note arrives Base64-encoded; the decoded bytes are made into
								// a String using the platform default charset.
								user.setUpgradeNote(new String(Base64.decode(parser.getText(), Base64.DEFAULT)));
								Log.info(TAG, "note" + user.getUpgradeNote());
							}
						}
					}
					else if ("linked".equals(fieldName)){
						// Inverted: a text of "1" sets mLinked to false and any other text sets it
						// to true, unlike the other flags here, which are true only for "1".
						user.mLinked = !parser.getText().equals("1");
					}
					else if ("openXpVip".equals(fieldName)){
						user.mOpenXpVip =  parser.getText().equals("1");
					}
					else if ("exif".equals(fieldName)){
						user.setAlbumReadying(parser.getText().equals("1")?true:false);
					}
					else if ("vipInfo".equals(fieldName)){
						// VIPINFO
						while (parser.nextToken() != JsonToken.END_OBJECT) {
							fieldName = parser.getCurrentName();
							if (fieldName == null) {
								break;
							}
							token = parser.nextToken();
							if ("vipType".equals(fieldName)) {
								user.mVipType = Integer.parseInt(parser.getText());
							} else if ("bVip".equals(fieldName)) {
								user.mIsVip = parser.getText().equals("1");
							} else if ("growth".equals(fieldName)) {
								user.mGroth = Integer.parseInt(parser.getText());
							} else if ("bPreVip".equals(fieldName)) {
								user.mIsPreVip =  parser.getText().equals("1");
							} else if ("daygrow".equals(fieldName)) {
								user.mDaygrow =  Integer.parseInt(parser.getText());
							} else if ("vipLevel".equals(fieldName)) {
								user.mVipLevel =  Integer.parseInt(parser.getText());
							}
							else if ("hisday".equals(fieldName)) {
								user.mHistoryDay =  Integer.parseInt(parser.getText());
							}
							else if ("delday".equals(fieldName)) {
								user.mDelDay =  Integer.parseInt(parser.getText());
							}
							else if ("monthSpace".equals(fieldName)) {
								user.mMonthSpace =  Integer.parseInt(parser.getText());
							}
							else if ("monthVip".equals(fieldName)) {
								user.mMonthVip =  Integer.parseInt(parser.getText());
							}else if("endTime".equals(fieldName)) {
								user.mVipEndTime = Long.parseLong(parser.getText());
							}
						}
					}
					else if ("medalInfo".equals(fieldName)) {
						// medalInfo
						while (parser.nextToken() != JsonToken.END_OBJECT) {
							fieldName = parser.getCurrentName();
							if (fieldName == null) {
								break;
							}
							token = parser.nextToken();
							if ("bYear".equals(fieldName)) {
								user.mMedal_Year = parser.getText().equals("1");
							} else if ("bFile".equals(fieldName)) {
								user.mMedal_File = parser.getText().equals("1");
							} else if ("bFound".equals(fieldName)) {
								user.mMedal_Found = parser.getText().equals("1");
							} else if ("spaceType".equals(fieldName)) {
								user.mMedal_SapceType = Integer.parseInt(parser.getText());
							}else if("bOpenFound".equals(fieldName)){
								user.mbOpenFound = parser.getText().equals("1");
							}
						}
					}else if("optCode".equals(fieldName)){
						user.setOptCode(Integer.parseInt(parser.getText()));
					}else if("memberList".equals(fieldName)){
						// Existing members are cleared first, so the list holds only this
						// response's members. Each array element is an object read into a new
						// AliMember, and keys other than the five below are not stored.
						user.removeMemberList();
						while(parser.nextToken() != JsonToken.END_ARRAY){
							AliMember aliMember = new AliMember();
							while (parser.nextToken() != JsonToken.END_OBJECT) {
								fieldName = parser.getCurrentName();
								if (fieldName == null) {
									break;
								}
								token = parser.nextToken();
								if ("havanaId".equals(fieldName)) {
								aliMember.setHavanaId(parser.getText());
								} else if ("accessType".equals(fieldName)) {
									aliMember.setType(parser.getText());
								} else if ("email".equals(fieldName)) {
									aliMember.setEmail(parser.getText());
								} else if ("phone".equals(fieldName)) {
									aliMember.setPhone(parser.getText());
								} else if ("nickName".equals(fieldName)) {
									aliMember.setNickName(parser.getText());
								}
							}
							user.addMemberList(aliMember);
						}
					}else if (skipJsonElement) {
						// Reached only for an unrecognised field whose value is an object or
						// array. Scalar values need no skip, because the next nextToken already
						// moves past them.
						parser.skipChildren();
					}
				}
			}
		}
		return user;
	}

	/**
	 * Reads only the top-level ERRNO and stops there, leaving the rest of the response unread.
	 * errno stays -1 when ERRNO is missing.
	 */
	private UserInfo checkUser(JsonParser parser) throws IOException{
		UserInfo user = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
		user.setErrno(-1);
		
		String fieldName = null;
		JsonToken token = null;
		token = parser.nextToken();//{
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			fieldName = parser.getCurrentName();
			if(fieldName == null){
				break;
			}
			token = parser.nextToken();
			if ("ERRNO".equals(fieldName)) {
				// Integer.valueOf is auto-unboxed here; text that is not a number throws
				// NumberFormatException out of the reader.
				int errno = Integer.valueOf(parser.getText());
				user.setErrno(errno);
				break;
			}
		}
		return user;
	}
	
	/**
	 * Reads a user-info response with the same ERRNO/DATA layout as login. Here DATA supplies
	 * contact fields, uid, VIP and medal details, expiry pairs and picture totals.
	 */
	private UserInfo loadUserInfo(JsonParser parser) throws IOException{
		UserInfo user = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
		user.setErrno(-1);
		String fieldName = null;
		JsonToken token = null;
		token = parser.nextToken();//{
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			fieldName = parser.getCurrentName();
			if(fieldName == null){
				break;
			}
			token = parser.nextToken();
			if ("ERRNO".equals(fieldName)) {
				int errno = Integer.valueOf(parser.getText());
				user.setErrno(errno);
			}else  if("DATA".equals(fieldName)){
				boolean skipJsonElement = false;
				while(parser.nextToken() != JsonToken.END_OBJECT){
					fieldName = parser.getCurrentName();
					if (fieldName == null) {
						break;
					}
					token = parser.nextToken();
					skipJsonElement = false;
					if (JsonToken.START_ARRAY == token || JsonToken.START_OBJECT == token) {
						skipJsonElement = true;
					}
					
					if(JCP_EMAIL.equals(fieldName)){
						user.setUsername(parser.getText());
					}else if(JCP_EMACT.equals(fieldName)){
						user.setEmailStatus(Integer.parseInt(parser.getText()));
					}else if(JCP_PHACT.equals(fieldName)){
						user.setphoneStatus(Integer.parseInt(parser.getText()));
					}else if (JCP_PHONE.equals(fieldName)){
						user.setphone(parser.getText());
					}else if ("uid".equals(fieldName)){
						user.setUid(parser.getText());
					}else if ("vipInfo".equals(fieldName)){
						// VipInfo
						while (parser.nextToken() != JsonToken.END_OBJECT) {
							fieldName = parser.getCurrentName();
							if (fieldName == null) {
								break;
							}
							token = parser.nextToken();
							if ("vipType".equals(fieldName)) {
								user.mVipType = Integer.parseInt(parser.getText());
							} else if ("bVip".equals(fieldName)) {
								user.mIsVip = parser.getText().equals("1");
							} else if ("growth".equals(fieldName)) {
								user.mGroth = Integer.parseInt(parser.getText());
							} else if ("bPreVip".equals(fieldName)) {
								user.mIsPreVip =  parser.getText().equals("1");
							} else if ("daygrow".equals(fieldName)) {
								user.mDaygrow =  Integer.parseInt(parser.getText());
							} else if ("vipLevel".equals(fieldName)) {
								user.mVipLevel =  Integer.parseInt(parser.getText());
							}
							else if ("hisday".equals(fieldName)) {
								user.mHistoryDay =  Integer.parseInt(parser.getText());
							}
							else if ("delday".equals(fieldName)) {
								user.mDelDay =  Integer.parseInt(parser.getText());
							}
							else if ("monthSpace".equals(fieldName)) {
								user.mMonthSpace =  Integer.parseInt(parser.getText());
							}
							else if ("monthVip".equals(fieldName)) {
								user.mMonthVip =  Integer.parseInt(parser.getText());
							}else if("endTime".equals(fieldName)) {
								user.mVipEndTime = Long.parseLong(parser.getText());
							}
						}
					}
					else if ("medalInfo".equals(fieldName)) {
						// MedalInfo
						while (parser.nextToken() != JsonToken.END_OBJECT) {
							fieldName = parser.getCurrentName();
							if (fieldName == null) {
								break;
							}
							token = parser.nextToken();
							if ("bYear".equals(fieldName)) {
								user.mMedal_Year = parser.getText().equals("1");
							} else if ("bFile".equals(fieldName)) {
								user.mMedal_File = parser.getText().equals("1");
							} else if ("bFound".equals(fieldName)) {
								user.mMedal_Found = parser.getText().equals("1");
							} else if ("spaceType".equals(fieldName)) {
								user.mMedal_SapceType = Integer.parseInt(parser.getText());
							}else if("bOpenFound".equals(fieldName)){
								user.mbOpenFound = parser.getText().equals("1");
							}
						}
					}else if("expireInfo".equals(fieldName)) {
						// array of [product, days] pairs; only some products set the expire day
						while(parser.nextToken() != JsonToken.END_ARRAY){
							// These values are reset for each pair, so a pair missing its second
							// element yields day 0.
							int index = 0;
							String type = "";
							int day = 0;
							while(parser.nextToken() != JsonToken.END_ARRAY){
								switch(index){
									case 0:{
										type = parser.getText();
										break;
									}
									case 1:{
										day = Integer.parseInt(parser.getText());
										break;
									}
								}
								index++;
							}
							// Only pairs whose product text is 101, 201 or 102 set mexprieDay, and
							// a later matching pair overwrites an earlier one.
							// [["101",30],["102",7]] leaves 7, while [["300",5]] leaves the field
							// unchanged.
							if(type.equals("101")|| type.equals("201")||type.equals("102")){
								user.mexprieDay = day;
							}
						}
					}else if ("pictureInfo".equals(fieldName)) {
						// pictureInfo: [count, space]
						int index = 0 ;
						// Elements are positional: index 0 is the picture count and index 1 the
						// picture space, each parsed as a long. [120, 5242880] sets count 120 and
						// space 5242880, and any further elements are read past without effect.
						while (parser.nextToken() != JsonToken.END_ARRAY) {
							switch (index) {
							case 0: {
								user.setPicCount(Long.parseLong(parser.getText()));
								break;
							}
							case 1: {
								user.setPicSpace(Long.parseLong(parser.getText()));
								break;
							}
							}
							index++;
						}
					}
					else if (skipJsonElement) {
						parser.skipChildren();
					}
				}
			}
		}
		return user;
	}
	
}
