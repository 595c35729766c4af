/*
 * Fills one existing Contact from a JSON object whose values are Base64 strings, each decoding to
 * its own small JSON document. parseInner walks the outer object with Jackson's streaming parser
 * and sends each known key's string to a helper. The helper decodes it, parses it with org.json
 * and adds typed entries (emails, phones, addresses and so on) to the shared Contact. List fields
 * append to what the Contact already holds; name, nickname and ringtone replace single values. The
 * same Contact is returned, so the caller's object and the result are one instance.
 */
package com.nornevik.lib.parsers.contact;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.cloud.log.Log;
import com.nornevik.lib.entity.contact.Address;
import com.nornevik.lib.entity.contact.Contact;
import com.nornevik.lib.entity.contact.Email;
import com.nornevik.lib.entity.contact.Event;
import com.nornevik.lib.entity.contact.IM;
import com.nornevik.lib.entity.contact.Name;
import com.nornevik.lib.entity.contact.Note;
import com.nornevik.lib.entity.contact.Organization;
import com.nornevik.lib.entity.contact.Phone;
import com.nornevik.lib.entity.contact.Photo;
import com.nornevik.lib.entity.contact.Property;
import com.nornevik.lib.entity.contact.SipAddress;
import com.nornevik.lib.entity.contact.WebPage;
import com.nornevik.lib.exception.NornevikErrorException;
import com.nornevik.lib.exception.NornevikParseException;
import com.nornevik.lib.parsers.AbstractParser;
import com.nornevik.lib.util.Base64;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * <p>单个联系人详细信息解析，各字段内容为Base64编码的JSON</p>
 *
 */
public class ContactPareser extends AbstractParser<Contact> {

	/**
	 * The Contact passed in by the caller; every helper adds to or sets fields on this one object.
	 */
	private Contact mContact;

	JsonFactory mJsonFactory;
	
	public ContactPareser(Contact contact){
		mContact = contact;
		mJsonFactory = new JsonFactory();
	}

	@Override
	protected Contact parseInner(JsonParser jp) throws IOException, 
	NornevikErrorException,NornevikParseException, JSONException {

		jp.getTextLength();
		String strName;
		// Keys not matched below are passed over without being read by any helper.
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			strName = jp.getText();
			if("email".equals(strName)){
				jp.nextToken();
				strName = jp.getText();
				parserEmail(strName,mContact);
			}else if("event".equals(strName)){
				jp.nextToken();
				strName = jp.getText();
				parserEvent(strName,mContact);
			}else if("im".equals(strName)){
				jp.nextToken();
				strName = jp.getText();
				parserIm(strName,mContact);
			}else if("name".equals(strName)){
				jp.nextToken();
				strName = jp.getText();
				parserName(strName,mContact);
			}else if("nickname".equals(strName)){
				jp.nextToken();
				strName = jp.getText();
				parserNickName(strName,mContact);
			}else if("note".equals(strName)){
				jp.nextToken();
				strName = jp.getText();
				parserNote(strName,mContact);
			}else if("organization".equals(strName)){
				jp.nextToken();
				strName = jp.getText();
				parserOrganization(strName,mContact);
			}else if("phone".equals(strName)){
				jp.nextToken();
				strName = jp.getText();
				parserPhone(strName,mContact);
			}else if("postaladdress".equals(strName)){
				jp.nextToken();
				strName = jp.getText();
				parserPostAlAddress(strName,mContact);
			}else if("ringtone".equals(strName)){
				jp.nextToken();
				strName = jp.getText();
				parserRingTone(strName,mContact);
			}else if("sip_address".equals(strName)){
				jp.nextToken();
				strName = jp.getText();
				parserSipAddress(strName,mContact);
			}else if("website".equals(strName)){
				jp.nextToken();
				strName = jp.getText();
				parserWebSite(strName,mContact);
			}
		}
		// Unlike ContactGroupParser, a JSONException from toJson is not caught here and
		// propagates, since parseInner declares it.
		Log.debug("ContactPareser", mContact.toJson().toString());
		return mContact;
	}

	/**
	 * 	[["邮箱类型","邮箱地址"],...]
	 * @throws JSONException 
	 * @throws IOException 
	 * @throws JsonParseException 
	 */
	private void parserEmail(String encodeStr,Contact sContact) throws JsonParseException, IOException, JSONException{
		String decodeStr =  new String(Base64.decode(encodeStr,0));

		JSONArray sJsonArray = new JSONArray(decodeStr);
		for (int i = 0; i < sJsonArray.length(); i++) {
			JSONArray sJsonArray2 = sJsonArray.getJSONArray(i);
			// Empty pairs are skipped; a non-empty one needs a second element, or getString(1)
			// throws JSONException.
			if (sJsonArray2.length() > 0) {
				Email sEmail = new Email();
				sEmail.setPropertyLabel(sJsonArray2.getString(0));
				sEmail.setPropertyValue(sJsonArray2.getString(1));
				sContact.addEmail(sEmail);
			}
		}
	}

	/**
	 * [["类型","0000-00-00"],...]
	 * @throws JSONException 
	 * @throws IOException 
	 * @throws JsonParseException 
	 */
	private void parserEvent(String encodeStr,Contact sContact) throws JsonParseException, IOException, JSONException{
		String decodeStr =  new String(Base64.decode(encodeStr,0));

		// Same pair layout as email, one Event per non-empty pair with the date text kept as the
		// value.
		JSONArray sJsonArray = new JSONArray(decodeStr);
		for (int i = 0; i < sJsonArray.length(); i++) {
			JSONArray sJsonArray2 = sJsonArray.getJSONArray(i);
			if (sJsonArray2.length() > 0) {
				Event sEvent = new Event();
				sEvent.setPropertyLabel(sJsonArray2.getString(0));
				sEvent.setPropertyValue(sJsonArray2.getString(1));
				sContact.addEvent(sEvent);
			}
		}
	}

	/**
	 *  [[分组,[["类型","账号"],...]],...]
	 * @throws JSONException 
	 * @throws IOException 
	 * @throws JsonParseException 
	 */
	private void parserIm(String encodeStr,Contact sContact) throws JsonParseException, IOException, JSONException{
		String decodeStr =  new String(Base64.decode(encodeStr,0));
		JSONArray sJsonArray = new JSONArray(decodeStr);
		for (int i = 0; i < sJsonArray.length(); i++) {
			JSONArray sJsonArray2 = sJsonArray.getJSONArray(i);
			if (sJsonArray2.length() > 0) {
				// Only each group's nested list is read; element 0 is not used.
				// [["g",[["x","1"],["y","2"]]]] adds two IM entries, x/1 and y/2.
				JSONArray sJsonArray3 = sJsonArray2.getJSONArray(1);
				for(int j = 0; j < sJsonArray3.length(); j++){
					JSONArray sJsonArray4 = sJsonArray3.getJSONArray(j);
					if(sJsonArray4.length() > 0){
						IM sIM = new IM();
						sIM.setPropertyLabel(sJsonArray4.getString(0));
						sIM.setPropertyValue(sJsonArray4.getString(1));
						sContact.addIm(sIM);
					}
				}
			}
		}
	}
	
	/**
	 *  [["mobile","号码"],["home","号码"]]
	 * @throws JSONException 
	 * @throws IOException 
	 * @throws JsonParseException 
	 */
	private void parserPhone(String encodeStr,Contact sContact) throws JsonParseException, IOException, JSONException{
		String decodeStr =  new String(Base64.decode(encodeStr,0));
		JSONArray sJsonArray = new JSONArray(decodeStr);
		// One Phone per non-empty [label, number] pair, in array order.
		for (int i = 0; i < sJsonArray.length(); i++) {
			JSONArray a = sJsonArray.getJSONArray(i);
			if(a.length() > 0){
				Phone sPhone = new Phone();
				sPhone.setPropertyLabel(a.getString(0));
				sPhone.setPropertyValue(a.getString(1));
				sContact.addPhone(sPhone);
			}
		}
	}

	/**
	 *  ["前缀","姓","中间名","名字","后缀","拼音姓","拼音中间名","拼音名"]
	 * @throws JSONException 
	 * @throws IOException 
	 * @throws JsonParseException 
	 */
	private void parserName(String encodeStr,Contact sContact) throws JsonParseException, IOException, JSONException{
		Name sName = new Name();
		String decodeStr =  new String(Base64.decode(encodeStr,0));
		int i = 0;
		String strValue = null;
		JSONArray sJsonArray = new JSONArray(decodeStr);
		// i and j advance together, so the switch maps array position to name part:
		// ["","Li","","Lei"] sets prefix "", last name Li, middle "", first name Lei. Fewer than
		// eight items leave later parts unset; extra items are ignored.
		for (int j = 0; j < sJsonArray.length(); j++) {
			strValue = sJsonArray.getString(j);
			switch (i++) {
			case 0:
				sName.setPrefix(new Property(strValue));
				break;
			case 1:
				sName.setLastName(new Property((strValue)));
				break;
			case 2:
				sName.setMiddleName(new Property((strValue)));
				break;
			case 3:
				sName.setFirstName(new Property((strValue)));
				break;
			case 4:
				sName.setSuffix(new Property((strValue)));
				break;
			case 5:
				sName.setPhoneticLastName(new Property((strValue)));
				break;
			case 6:
				sName.setPhoneticMiddleName(new Property((strValue)));
				break;
			case 7:
				sName.setPhoneticFirstName(new Property((strValue)));
				break;
			default:
				break;
			}
		}
		// Replaces any Name the Contact already had with the one built here.
		sContact.setName(sName);
	}

	/**
	 *  "昵称"	
	 * @throws IOException 
	 * @throws JsonParseException 
	 */
	private void parserNickName(String encodeStr,Contact sContact) throws JsonParseException, IOException{
		// The decoded text is used directly as the nickname, not parsed as JSON.
		String decodeStr =  new String(Base64.decode(encodeStr,0));
		sContact.setNickName(decodeStr);
	}
	
	/**
	 *  头像
	 * @throws IOException 
	 * @throws JsonParseException 
	 */
	private void parserPhoto(String encodeStr,Contact sContact) throws JsonParseException, IOException{
		// Null or empty input leaves the Contact's photo unchanged.
		if(encodeStr != null && encodeStr.length() > 0){
			String decodeStr =  new String(Base64.decode(encodeStr,0));
			Photo sPhoto = new Photo();
			byte[] image = decodeStr.getBytes();
			sPhoto.setImage(image);
			sContact.setPhoto(sPhoto);
		}
	}
	
	/**
	 *  { "google": "zero.mp3", "android": "zero" }
	 * @throws JSONException 
	 * @throws IOException 
	 * @throws JsonParseException 
	 */
	private void parserRingTone(String encodeStr,Contact sContact) throws JsonParseException, IOException, JSONException{
		String decodeStr =  new String(Base64.decode(encodeStr,0));
		JSONObject obj = new JSONObject(decodeStr);
		// Only the "android" value is kept, so the doc example sets ringtone "zero"; a missing key
		// throws JSONException.
		String strType = obj.getString("android");
		sContact.setRingTone(strType);
	}
	
	/**
	 *  [["homepage","网址"],["rss","网址"]]
	 * @throws JSONException 
	 * @throws IOException 
	 * @throws JsonParseException 
	 */
	private void parserWebSite(String encodeStr,Contact sContact) throws JsonParseException, IOException, JSONException{
		String decodeStr =  new String(Base64.decode(encodeStr,0));
		JSONArray sJsonArray = new JSONArray(decodeStr);
		// One WebPage per non-empty [label, url] pair.
		for (int i = 0; i < sJsonArray.length(); i++) {
			JSONArray a = sJsonArray.getJSONArray(i);
			if(a.length() > 0){
				WebPage sWebSite = new WebPage();
				sWebSite.setPropertyLabel(a.getString(0));
				sWebSite.setPropertyValue(a.getString(1));
				sContact.addWebPage(sWebSite);
			}
		}
	} 

	/**
	 *  ["http://www.baidu.com"]
	 * @throws JSONException 
	 * @throws IOException 
	 * @throws JsonParseException 
	 */
	private void parserSipAddress(String encodeStr,Contact sContact) throws JsonParseException, IOException,JSONException{
		String decodeStr =  new String(Base64.decode(encodeStr,0));
		JSONArray sJsonArray = new JSONArray(decodeStr);
		// Each string becomes one SipAddress with no label.
		for (int i = 0; i < sJsonArray.length(); i++) {
			SipAddress sipAddress = new SipAddress(sJsonArray.getString(i));
			sContact.addSipAddress(sipAddress);
		}
	}

	/**
	 *  ["备注",...]
	 * @throws JSONException 
	 * @throws IOException 
	 * @throws JsonParseException 
	 */
	private void parserNote(String encodeStr,Contact sContact) throws JsonParseException, IOException, JSONException{
		String decodeStr =  new String(Base64.decode(encodeStr,0));
		JSONArray sJsonArray = new JSONArray(decodeStr);
		// Each string becomes one Note carrying only a value, no label.
		for (int i = 0; i < sJsonArray.length(); i++) {
			Note sNote = new Note();
			sNote.setPropertyValue(sJsonArray.getString(i));
			sContact.addNote(sNote);
		}
	}

	/**
	 *  [["类型",[...]]]；顺序为：company名（公司）、department名（部门）和position名（职位）
	 * @throws JSONException 
	 * @throws IOException 
	 * @throws JsonParseException 
	 */
	private void parserOrganization(String encodeStr,Contact sContact) throws JsonParseException, IOException, JSONException{
		String decodeStr =  new String(Base64.decode(encodeStr,0));
		JSONArray sJsonArray = new JSONArray(decodeStr);
		for (int i = 0; i < sJsonArray.length(); i++) {
			JSONArray a = sJsonArray.getJSONArray(i);
			if(a.length() > 0){
				Organization sOrganization = new Organization();
				sOrganization.setPropertyLabel(a.getString(0));
				// The second element must be an array; its positions give company, department and
				// position.
				JSONArray b = a.getJSONArray(1);
				int j = 0;
				// j counts with k, so ["A","B","C","D"] sets company A, department B and position
				// C and ignores D; a shorter array leaves later parts unset.
				for (int k = 0; k < b.length(); k++) {
					switch (j++) {
					case 0:
						sOrganization.setCompany(new Property(b.getString(k)));
						break;
					case 1:
						sOrganization.setDepartment(new Property(b.getString(k)));
						break;
					case 2:
						sOrganization.setPosition(new Property(b.getString(k)));
						break;
					default:
						break;
					}
				}
				sContact.addOrganization(sOrganization);
			}
		}
	}

	/**
	 *  [["other",["1","2","3","","5","6"]]]防止有多个地址，"postaladdress":[[addr],[addr]]
	 * @throws JSONException 
	 * @throws IOException 
	 * @throws JsonParseException 
	 */
	private void parserPostAlAddress(String encodeStr,Contact sContact) throws JsonParseException, IOException, JSONException{
		String decodeStr =  new String(Base64.decode(encodeStr,0));
		JSONArray sJsonArray = new JSONArray(decodeStr);
		for (int i = 0; i < sJsonArray.length(); i++) {
			JSONArray a = sJsonArray.getJSONArray(i);
			// Each non-empty entry is [label, parts], and one Address is added per entry, so
			// several addresses can be sent together.
			if(a.length() > 0){
				Address sAddress = new Address();
				sAddress.setPropertyLabel(a.getString(0));
				JSONArray b = a.getJSONArray(1);
				int j = 0;
				// Positions 0–6 map to street, post office, neighborhood, city, state, postal code
				// and country. The doc example ["1","2","3","","5","6"] sets street 1, post office
				// 2, neighborhood 3, city "", state 5 and postal code 6, and leaves country unset.
				for (int k = 0; k < b.length(); k++) {
					switch (j++) {
					case 0:
						sAddress.setStreet(new Property(b.getString(k)));
						break;
					case 1:
						sAddress.setPostOfficeAddress(new Property(b.getString(k)));
						break;
					case 2:
						sAddress.setNeighborhood(new Property(b.getString(k)));
						break;
					case 3:
						sAddress.setCity(new Property(b.getString(k)));
						break;
					case 4:
						sAddress.setState(new Property(b.getString(k)));
						break;
					case 5:
						sAddress.setPostalCode(new Property(b.getString(k)));
						break;
					case 6:
						sAddress.setCountry(new Property(b.getString(k)));
						break;
					default:
						break;
					}
				}
				sContact.addAddress(sAddress);
			}
		}
	}
}
