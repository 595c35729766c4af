/*
 * An event entry whose label is converted to and from an integer code, in the same way as Email.
 */
package com.nornevik.android.library.legacy.entity.contact;

import com.nornevik.android.library.legacy.entity.NornevikType;

public class Event extends Property implements NornevikType{

	/**
	 * 自定义大事
	 */
	public static final String CUSTOM = "custom";
	/**
	 * 周年纪念大事
	 */
	public static final String ANNIVERSARY = "anniversary";
	/**
	 * 其他类型大事
	 */
	public static final String OTHER = "other";
	/**
	 * 生日
	 */
	public static final String BIRTHDAY = "birthday";
	
	public Event(){
		super();
	}
	public Event(String value){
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
	 * Code 0 returns the stored label, 1 anniversary and 3 birthday. Code 2 and any other code
	 * give other.
	 */
	public String getLabelByMimetType(int mimetType) {
		String sLabel = "";
		switch(mimetType){
		case 0:
			sLabel = mpropertyLabel; 
			break;
		case 1:
			sLabel=ANNIVERSARY;
			break;
		case 3:
			sLabel = BIRTHDAY;
				break;
		case 2:
			sLabel = OTHER;
		    break;
		default:
			sLabel = OTHER;
			break;
		}
		return sLabel;
	}

	/**
	 * Unlike Email, a null or empty label gives 2 (other). An unknown label such as "custom" gives
	 * 0, which maps back to the label itself.
	 */
	public int getmimetType() {
		if(mpropertyLabel==null||mpropertyLabel.equals("")){
        	return 2;
        }else{
        	if(mpropertyLabel.equals(ANNIVERSARY)){
        		return 1;
        	}else if(mpropertyLabel.equals(BIRTHDAY)){
        		return 3;
        	}else if(mpropertyLabel.equals(OTHER)){
        		return 2;
        	}
        }
		return 0;
	}
	
	

}
