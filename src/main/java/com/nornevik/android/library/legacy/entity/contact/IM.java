/*
 * An instant-messaging entry whose label names a messaging service. The label is converted to and
 * from a code between -1 and 8.
 */
package com.nornevik.android.library.legacy.entity.contact;

import com.nornevik.android.library.legacy.entity.NornevikType;

public class IM extends Property implements NornevikType{

	/**
	 *聊天工具自定义
	 */
	public static final String CUSTOM = "CUSTOM";
	/**
	 * AIM 
	 */
	public static final String AIM = "AIM";
	/**
	 * Google Talk 
	 */
	public static final String GOOGLE_TALK = "Google Talk";
	/**
	 * ICQ 
	 */
	public static final String ICQ = "ICQ";
	/**
	 * JABBER 
	 */
	public static final String JABBER = "Jabber";
	/**
	 * NETMEETING 
	 */
	public static final String NETMEETING = "NETMEETING";
	/**
	 * QQ 
	 */
	public static final String QQ = "QQ";	
	/**
	 * SKYPE 
	 */
	public static final String SKYPE = "Skype";
	/**
	 * WINDOWS_LIVE 
	 */
	public static final String WINDOWS_LIVE = "MSN";
	/**
	 * YAHOO 
	 */
	public static final String YAHOO = "Yahoo";
	

	/**
	 * 其他
	 */
	public static final String TYPE_OTHER = "other";
	/**
	 * 工作
	 */
	public static final String TYPE_WORK = "work";
	/**
	 * 住宅
	 */
	public static final String TYPE_HOME = "home";
	/**
	 * 自定义
	 */
	public static final String TYPE_CUSTOM = "custom";
	
	
	public IM(){
		super();
	}
	
	public IM(String value){
		super(value);
	}

	@Override
	public void setErrno(int errno) {
		
	}

	@Override
	public int getErrno() {
		return 0;
	}

	/**
	 * Code -1 returns the stored label, and codes 0 to 8 return the matching service constant; for
	 * example, 1 gives the value of WINDOWS_LIVE. There is no default case, so any other code
	 * leaves sLabel as the empty string it started with.
	 */
	public String getLabelByMimetType(int type) {
		String sLabel = "";
		switch(type){
		case -1:
			sLabel = mpropertyLabel; 
			break;
		case 0:
			sLabel=AIM;
			break;
		case 1:
			sLabel = WINDOWS_LIVE;
			break;
		case 2:
			sLabel = YAHOO;
			break;
		case 3:
			sLabel = SKYPE;
			break;
		case 4:
			sLabel = QQ;
			break;
		case 5:
			sLabel = GOOGLE_TALK;
			break;
		case 6:
			sLabel = ICQ;
			break;
		case 7:
			sLabel = JABBER;
			break;
		case 8:
			sLabel = NETMEETING;
			break;
	
			
		}
		return sLabel;
	}

	/**
	 * Uses -1 rather than 0 for the entry's own label, because code 0 is taken by the first
	 * service constant. Matching is exact and case-sensitive. A label that differs only in case,
	 * or one of the TYPE_* strings, returns -1 and so round-trips unchanged through
	 * getLabelByMimetType(-1).
	 */
	public int getMimeType() {

		if(mpropertyLabel==null||mpropertyLabel.equals("")){
        	return -1;
        }else{
        	if(mpropertyLabel.equals(AIM)){
        		return 0;
        	}else if(mpropertyLabel.equals(WINDOWS_LIVE)){
        		return 1;
        	}else if(mpropertyLabel.equals(YAHOO)){
        		return 2;
        	}else if(mpropertyLabel.equals(SKYPE)){
        		return 3;
        	}else if(mpropertyLabel.equals(QQ)){
        		return 4;
        	}else if(mpropertyLabel.equals(GOOGLE_TALK)){
        		return 5;
        	}else if(mpropertyLabel.equals(ICQ)){
        		return 6;
        	}else if(mpropertyLabel.equals(JABBER)){
        		return 7;
        	}else if(mpropertyLabel.equals(NETMEETING)){
        		return 8;
        	}
        	
        }
		
		return -1;
	}
}
