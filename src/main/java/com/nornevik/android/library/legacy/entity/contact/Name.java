/*
 * Holds the eight parts of a person's name, each as its own Property, and flattens them into JSON
 * array text for Contact.formatName. The constructor gives every part an empty Property, so toJson
 * can call getPropertyValueAsString on each without a null check. Passing null to any setter
 * breaks that. The Name's own inherited label and value are not part of the output.
 */
package com.nornevik.android.library.legacy.entity.contact;

import com.nornevik.android.library.legacy.entity.NornevikType;

import org.json.JSONArray;

public class Name extends Property implements NornevikType{

	// 名字
	private Property firstName;
	// 姓
	private Property lastName;
	//  中间名
	private Property middleName;
	
	// 前缀
	private Property prefix;
	//后缀
	private Property suffix;
	
	//  名字拼音
	private Property phoneticFirstName;
	//  姓拼音
	private Property phoneticLastName;
	//  中间名拼音
	private Property phoneticMiddleName;
	
	public Name() {
		this.setFirstName(new Property());
		this.setMiddleName(new Property());
		this.setLastName(new Property());
		this.setSuffix(new Property());
		this.setPrefix(new Property());
		this.setPhoneticFirstName(new Property());
		this.setPhoneticLastName(new Property());
		this.setPhoneticMiddleName(new Property());
	}

	public Property getPhoneticLastName() {
		return phoneticLastName;
	}

	public void setPhoneticLastName(Property phoneticLastName) {
		this.phoneticLastName = phoneticLastName;
	}

	public Property getPhoneticMiddleName() {
		return phoneticMiddleName;
	}

	public void setPhoneticMiddleName(Property phoneticMiddleName) {
		this.phoneticMiddleName = phoneticMiddleName;
	}

	public Property getPhoneticFirstName() {
		return phoneticFirstName;
	}

	public void setPhoneticFirstName(Property phoneticFirstName) {
		this.phoneticFirstName = phoneticFirstName;
	}

	@Override
	public void setErrno(int errno) {

	}

	@Override
	public int getErrno() {
		return 0;
	}

	public Property getPrefix() {
		return prefix;
	}

	
	public Property getFirstName() {
		return firstName;
	}

	public Property getMiddleName() {
		return middleName;
	}

	public Property getLastName() {
		return lastName;
	}

	public Property getSuffix() {
		return suffix;
	}

	public void setFirstName(Property firstName) {
		this.firstName = firstName;
	}

	public void setMiddleName(Property middleName) {
		this.middleName = middleName;
	}

	public void setLastName(Property lastName) {
		this.lastName = lastName;
	}

	public void setSuffix(Property suffix) {
		this.suffix = suffix;
	}

	public void setPrefix(Property prefix) {
		this.prefix = prefix;
	}

	/**
	 * Always -1; a name carries no label code.
	 */
	public int getmimetType() {
		return -1;
	}
	/**
	 * The order is fixed and positional: prefix, last, middle, first, suffix, then phonetic last,
	 * middle and first. A reader of the array must use the same eight slots; for example, index 3
	 * is the first name.
	 */
	public String toJson(){
		JSONArray sJsonArray = new JSONArray();
		sJsonArray.put(this.getPrefix().getPropertyValueAsString());
		sJsonArray.put(this.getLastName().getPropertyValueAsString());
		sJsonArray.put(this.getMiddleName().getPropertyValueAsString());
		sJsonArray.put(this.getFirstName().getPropertyValueAsString());
		sJsonArray.put(this.getSuffix().getPropertyValueAsString());
		sJsonArray.put(this.getPhoneticLastName().getPropertyValueAsString());
		sJsonArray.put(this.getPhoneticMiddleName().getPropertyValueAsString());
		sJsonArray.put(this.getPhoneticFirstName().getPropertyValueAsString());
		return sJsonArray.toString();
	}
}
