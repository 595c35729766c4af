/*
 * Reads a file-list response into the instance returned by UserSpaceInfo.getInstances(). First it
 * resets that instance's file info, status, modification time and errno, so a response missing
 * them leaves known defaults. The ERRNO/DATA walk matches the other parsers here. acInfo gives
 * quota totals and also updates contact fields of the runtime preference's UserInfo. fList is
 * handed to a GroupParser wrapping a FileInfoParser, which reads from the same stream position.
 * The time spent parsing is logged under a statistics tag.
 */
package com.nornevik.android.library.legacy.parsers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.entity.UserSpaceInfo;
import com.nornevik.android.library.legacy.exception.NornevikErrorException;
import com.nornevik.android.library.legacy.exception.NornevikParseException;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.cloud.log.Log;

import java.io.IOException;

public class UserSpaceInfoParser extends AbstractParser<UserSpaceInfo>{
	
	@Override
	protected UserSpaceInfo parseInner(JsonParser parser) throws IOException, NornevikErrorException, NornevikParseException{
		long start = System.currentTimeMillis();
        
		UserSpaceInfo userSpaceInfo = UserSpaceInfo.getInstances();
		userSpaceInfo.setFileInfo(null);
		userSpaceInfo.setStatus(-1);
		userSpaceInfo.setModiTime(0L);
		userSpaceInfo.setErrno(-1);
		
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
				int errno = Integer.parseInt(parser.getText());
				userSpaceInfo.setErrno(errno);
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
					if ("acInfo".equals(fieldName)) {// acInfo
						while (parser.nextToken() != JsonToken.END_OBJECT) {
							fieldName = parser.getCurrentName();
							if (fieldName == null) {
								break;
							}
							token = parser.nextToken();
							if ("total".equals(fieldName)) {
								userSpaceInfo.setTotal(Long.parseLong(parser.getText()));
							} else if ("used".equals(fieldName)) {
								userSpaceInfo.setUsed(Long.parseLong(parser.getText()));
							} else if ("active".equals(fieldName)) {
								// The account keys below write into the preference's UserInfo, not
								// into userSpaceInfo.
								NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().setEmailStatus(Integer.parseInt(parser.getText()));
							} else if ("user".equals(fieldName)) {
								NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().setUsername(parser.getText());
							} else if ("phone".equals(fieldName)) {
								NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().setphone(parser.getText());
							} else if ("phAct".equals(fieldName)) {
								NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().setphoneStatus(Integer.parseInt(parser.getText()));
							}
						}
					}else if("status".equals(fieldName)){
						userSpaceInfo.setStatus(Integer.parseInt(parser.getText()));
					}else if("modiTime".equals(fieldName)){
						userSpaceInfo.setModiTime(Long.parseLong(parser.getText()));
					}else if("fList".equals(fieldName)){
						GroupParser sGroupParser = new GroupParser(new FileInfoParser());
						// The group parser is registered with the controller only while it parses
						// and is removed right after. It consumes the fList value from the shared
						// parser, so the DATA loop resumes at the next field.
						NornevikController.getInstance().addNornevikControllerListener(sGroupParser);
						userSpaceInfo.setFileInfo(sGroupParser.parse(parser));
						NornevikController.getInstance().removeNornevikControllerListener(sGroupParser);
					}else if ("msg".equals(fieldName)) {
						// A msg field sets status to 0 whatever its text, overriding any status
						// read earlier in DATA.
						userSpaceInfo.setStatus(0);
					}else if (skipJsonElement) {
						parser.skipChildren();
					}
				}
			}
		}
		
		long end = System.currentTimeMillis();
		// Wall-clock milliseconds since parseInner began, including the nested fList parse.
		long time = end - start;
		Log.info("statistic_time", "load file list parse response spend time= " + time);
		return userSpaceInfo;
	}
}
