/*
 * An organization entry whose label is coded as an integer, in the same way as Email and Event.
 * Its company, department and position parts are serialized by toJson as a three-element array,
 * which Contact.formatOrganization nests beside the label.
 */
package com.nornevik.android.library.legacy.entity.contact;

import com.nornevik.android.library.legacy.entity.NornevikType;

import org.json.JSONArray;

/**
 * 组织
 *
 */
public class Organization extends Property implements NornevikType{

	/**
	 * 公司组织
	 */
	public static final String WORK ="work";
	/**
	 * 其他组织
	 */
	public static final String OTHER="other";
	/**
	 * 自定义组织
	 */
	public static final String CUSTOM="custom";
	
	private Property company;
	
	private Property department;
	
	private Property position;
	
	public Organization(){
		super();
		this.company=new Property();
		this.department=new Property();
		this.position=new Property();
	}
	
	/**
	 * Leaves company, department and position null, so toJson on such an object throws
	 * NullPointerException until all three are set.
	 */
	public Organization(String value){
		super(value);
	}

	public Property getCompany() {
		return company;
	}

	public void setCompany(Property company) {
		this.company = company;
	}

	public Property getDepartment() {
		return department;
	}

	public void setDepartment(Property department) {
		this.department = department;
	}

	public Property getPosition() {
		return position;
	}

	public void setPosition(Property position) {
		this.position = position;
	}

	@Override
	public void setErrno(int errno) {

	}

	@Override
	public int getErrno() {
		return 0;
	}




	/**
	 * Code 0 returns the stored label and code 1 gives work. Code 2 and any other code give other.
	 */
	public String getLabelByMimetType(int mimetType) {
        String sLabel = "";
        switch(mimetType){
        case 0:
               sLabel = mpropertyLabel; 
            break;
        case 1:
              sLabel = WORK;
            break;
        case 2:
               sLabel=OTHER;
           break;
        default:
        	sLabel = OTHER;
        	break;
        }
		return sLabel;
	}

	/**
	 * A null or empty label gives 2. An unrecognized label such as "custom" gives 0, which maps
	 * back to the stored label.
	 */
	public int getmimetType() {
		if(mpropertyLabel==null||mpropertyLabel.equals("")){
        	return 2;
        }else{
        	if(mpropertyLabel.equals(WORK)){
        		return 1;
        	}else if(mpropertyLabel.equals(OTHER)){
        		return 2;
        	}
        }
		return 0;
	}
	
	/**
	 * Returns the array itself, not its text, in the order company, department, position.
	 */
	public JSONArray toJson(){
		JSONArray sJsonArray = new JSONArray();
		sJsonArray.put(this.getCompany().getPropertyValueAsString());
		sJsonArray.put(this.getDepartment().getPropertyValueAsString());
		sJsonArray.put(this.getPosition().getPropertyValueAsString());
		return sJsonArray;
	}
	
}
