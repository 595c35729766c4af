/*
 * Pairs an email value with a label and converts that label to and from an integer code, so labels
 * can be exchanged as numbers.
 */
package com.nornevik.android.library.legacy.entity.contact;

import com.nornevik.android.library.legacy.entity.NornevikType;

public class Email extends Property implements NornevikType {


	/**
	 * 工作邮件
	 */
	public static final String WORK_EMAIL = "work";
	/**
	 * 住宅邮件
	 */
	public static final String HOME_EMAIL = "home";
	/**
	 * 手机邮件
	 */
	public static final String MOBILE_EMAIL = "mobile";
	/**
	 * 其他邮件
	 */
	public static final String OTHER_EMAIL = "other";
	/**
	 * 自定义邮件
	 */
	public static final String CUSTOM_EMAIL = "custom";
	
	public static final String IM_ADDRESS = "IMAddress";
	
	public Email() {
		super();
	}
	
	public Email(String value){
		super(value);
	}
	


	/**
	 * Codes 1 to 4 map to home, work, other and mobile. Code 0 returns the entry's own stored
	 * label, and any other code falls back to other.
	 */
	public String getLabelByMimetType(int mimetType) {
	    String sLabel = "";
	    switch(mimetType){
	    case 0:
	    	sLabel = mpropertyLabel; 
	    	break;
	    case 1:
			sLabel=HOME_EMAIL;
			break;
	    case 2:
	      	sLabel = WORK_EMAIL;
	    	break;
	    case 3:
	    	sLabel = OTHER_EMAIL;
	    	break;
	    case 4:
		sLabel=MOBILE_EMAIL;
	    	break;
	    default:
	    	sLabel = OTHER_EMAIL;
	    	break;
	    }
	    return sLabel;
	}

	/**
	 * Inverse of getLabelByMimetType, using exact case-sensitive matching. A null, empty or
	 * unknown label such as "custom" gives 0, and code 0 maps back to the stored label, so a
	 * custom label survives the round trip.
	 */
	public int getmimetType() {
        if(mpropertyLabel==null||mpropertyLabel.equals("")){
        	return 0;
        }else{
        	if(mpropertyLabel.equals(HOME_EMAIL)){
        		return 1;
        	}else if(mpropertyLabel.equals(MOBILE_EMAIL)){
        		return 4;
        	}else if(mpropertyLabel.equals(WORK_EMAIL)){
        		return 2;
        	}else if(mpropertyLabel.equals(OTHER_EMAIL)){
        		return 3;
        	}
        }
		return 0;
	}

  

	@Override
	public void setErrno(int errno) {
		
	}

	@Override
	public int getErrno() {
		return 0;
	}



}
