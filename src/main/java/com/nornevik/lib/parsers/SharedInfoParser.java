/*
 * Reads shared-folder data into SharedInfo in three modes. SHARED_INFO reads an envelope with
 * "ERRNO" and "DATA". Inside DATA, the "sharedlist" and "expressList" arrays are each parsed by a
 * GroupParser over a new SharedInfoParser in SHARED_LIST or SHARED_EXPRESSLIST mode. Those entry
 * modes read one flat object's fields, Base64-decoding the names. The list kept through
 * setSharedInfo is what MessageController turns into type-3 messages.
 */
package com.nornevik.lib.parsers;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.lib.entity.Group;
import com.nornevik.lib.entity.SharedInfo;
import com.nornevik.lib.exception.NornevikErrorException;
import com.nornevik.lib.exception.NornevikParseException;
import com.nornevik.lib.util.Base64;

import java.io.IOException;

public class SharedInfoParser extends AbstractParser<SharedInfo> {

	public static final int SHARED_INFO = 0;
	public static final int SHARED_LIST = 1;
	public static final int SHARED_EXPRESSLIST = 2;

	/**
	 * Keys looked up inside the DATA object.
	 */
	private static final String JCP_SHAREDLIST = "sharedlist";
	private static final String JCP_EXPRESSLIST = "expressList";
	
	public SharedInfoParser() {
		mType = SHARED_INFO;
	}

	@Override
	protected SharedInfo parseInner(JsonParser jp) throws IOException,
			NornevikErrorException, NornevikParseException {
		SharedInfo sharedinfo;
		switch (mType) {
		case SHARED_INFO:
			sharedinfo = parseInfo(jp);
			break;
		case SHARED_LIST:
			sharedinfo = parseList(jp);
			break;
		case SHARED_EXPRESSLIST:
			sharedinfo = parseExpressList(jp);
			break;
		// An unknown mode returns null without reading from the parser.
		default:
			sharedinfo = null;
			break;
		}
		return sharedinfo;
	}

	/**
	 * Expects the parser to sit before the envelope's START_OBJECT, because the first nextToken
	 * consumes it.
	 */
	private SharedInfo parseInfo(JsonParser jp) throws JsonParseException,
			IOException, NornevikParseException, NornevikErrorException {
		SharedInfo sSharedInfo = new SharedInfo();
		jp.nextToken();
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String skeyname = jp.getCurrentName();
			if (skeyname == null) {
				break;
			}
			// Moves onto the value, which is a number for ERRNO and the START_OBJECT for DATA.
			jp.nextToken();
			if (skeyname.equals("ERRNO")) {
				sSharedInfo.setErrno(Integer.parseInt(jp.getText()));
			} else if (skeyname.equals("DATA")) {
				while (jp.nextToken() != JsonToken.END_OBJECT) {
					String skeyData = jp.getCurrentName();
					if (skeyData == null) {
						break;
					}
					JsonToken stempDataToken = jp.nextToken();
					boolean sIsSkipData;
					// Only nested values need skipChildren when their key is not recognised,
					// whereas scalars are already consumed.
					if (JsonToken.START_ARRAY == stempDataToken
							|| JsonToken.START_OBJECT == stempDataToken) {
						sIsSkipData = true;
					} else {
						sIsSkipData = false;
					}
					// Unlike the search parser, this GroupParser is not registered with
					// NornevikController, so a controller cancel does not reach it.
					if (skeyData.equals(JCP_SHAREDLIST)) {
						SharedInfoParser sSharedInfoParser = new SharedInfoParser();
						sSharedInfoParser.setType(SharedInfoParser.SHARED_LIST);
						GroupParser sGroupParser = new GroupParser(
								sSharedInfoParser);
						sSharedInfo.setSharedInfo((Group) sGroupParser
								.parse(jp));
					} else if (skeyData.equals(JCP_EXPRESSLIST)) {
						SharedInfoParser sSharedInfoParser = new SharedInfoParser();
						sSharedInfoParser.setType(SharedInfoParser.SHARED_EXPRESSLIST);
						GroupParser sGroupParser = new GroupParser(
								sSharedInfoParser);
						sSharedInfo.setSharedFileInfo((Group) sGroupParser
								.parse(jp));
					} else {
						if (sIsSkipData) {
							jp.skipChildren();
						}
					}
				}
			}
		}
		return sSharedInfo;
	}

	/**
	 * Runs after GroupParser has moved onto the entry's START_OBJECT, so the first nextToken lands
	 * on a field name. It fills the same fields as list mode from other keys: name to server path,
	 * xpid to nsid, deliverer to invite name, time to create time and size to invite count.
	 * receiver is read only in this mode.
	 */
	private SharedInfo parseExpressList(JsonParser jp)
			throws JsonParseException, IOException {
		SharedInfo sSharedInfo = new SharedInfo();
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String skeylist = jp.getCurrentName();
			if (skeylist == null) {
				break;
			}
			jp.nextToken();
			if (skeylist.equals("name")) {
				sSharedInfo.setServerPath(new String(Base64.decode(
					jp.getText(), android.util.Base64.DEFAULT)));
			} else if (skeylist.equals("xpid")) {
				sSharedInfo.setnsid(jp.getText());	
			} else if (skeylist.equals("deliverer")) {
				sSharedInfo.setInviteName(new String(Base64.decode(
						jp.getText(), android.util.Base64.DEFAULT)));	
			} else if (skeylist.equals("receiver")) {
				sSharedInfo.setReceiver(jp.getText());	
			} else if (skeylist.equals("time")) {
				sSharedInfo.setcreateTime(Long.parseLong(jp.getText()));	
			} else if (skeylist.equals("size")) {
				sSharedInfo.setInviteNum(Integer.parseInt(jp.getText()));	
			}
		}
		return sSharedInfo;
	}
	
	/**
	 * Same entry scan as express mode, using the shared-list key names. serverpath and invitename
	 * are Base64-decoded with the platform charset.
	 */
	private SharedInfo parseList(JsonParser jp) throws JsonParseException,
			IOException {
		SharedInfo sSharedInfo = new SharedInfo();
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String skeylist = jp.getCurrentName();
			if (skeylist == null) {
				break;
			}
			jp.nextToken();
			if (skeylist.equals("serverpath")) {
				sSharedInfo.setServerPath(new String(Base64.decode(
					jp.getText(), android.util.Base64.DEFAULT)));
			} else if (skeylist.equals("nsid")) {
				sSharedInfo.setnsid(jp.getText());	
			} else if (skeylist.equals("invitename")) {
				sSharedInfo.setInviteName(new String(Base64.decode(
						jp.getText(), android.util.Base64.DEFAULT)));	
			} else if (skeylist.equals("createtime")) {
				sSharedInfo.setcreateTime(Long.parseLong(jp.getText()));	
			} else if (skeylist.equals("invitenum")) {
				sSharedInfo.setInviteNum(Integer.parseInt(jp.getText()));	
			}
		}
		return sSharedInfo;
	}

}
