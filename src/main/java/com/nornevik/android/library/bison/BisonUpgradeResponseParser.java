/*
 * Streams the update feed JSON with Jackson into a BisonUpgradeResponse. parseInner walks the
 * top-level object field by field and copies the known string fields; for versions it reads an
 * array of objects into BisonVersionModel entries, converting boolean and number fields from their
 * text. Keys not matched by a case are passed over after their value token is read.
 */
package com.nornevik.android.library.bison;

import com.android.volley.NetworkResponse;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.model.common.AbstractParser;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class BisonUpgradeResponseParser extends
		AbstractParser<BisonUpgradeResponse> {

	public static final String JCP_UP_SLUG = "slug";
	public static final String JCP_UP_NAME = "name";
	/**
	 * Same key text as JCP_UP_NAME; the switches below match on JCP_UP_NAME only.
	 */
	public static final String JCP_UP_PROJ_NAME = "name";
	public static final String JCP_UP_DESC = "desc";
	public static final String JCP_UP_UPDATED_AT = "updated_at";
	public static final String JCP_UP_UPDATE_APP_STORE_URL = "app_store_url";
	public static final String JCP_UP_URL = "url";
	public static final String JCP_UP_VERSIONS = "versions";

	/**
	 * versions下的数据需要下面的Key
	 */
	public static final String JCP_UP_AUTO_UPDATE = "auto_update";
	public static final String JCP_UP_BUILD = "build";
	public static final String JCP_UP_CHANGELOG = "changelogs";
	public static final String JCP_UP_FILE_LENGTH = "file_length";
	public static final String JCP_UP_FILE_URL = "file_url";
	public static final String JCP_UP_PRE = "pre";
	public static final String JCP_UP_RELEASE_AT = "released_at";
	public static final String JCP_UP_ADD_FILE_URL = "addition_file_url";
	public static final String JCP_UP_FORCE_UPDATE = "force_update";
	public static final String JCP_UP_RECOMMEND_UPDATE = "recommend_update";

	/**
	 * json Bison update response Parser
	 * 
	 * @param jp
	 */
	public BisonUpgradeResponseParser(JsonParser jp) {
		super(jp);
	}

	public BisonUpgradeResponseParser(NetworkResponse pNting) {
		super(pNting);
	}

	@Override
	protected BisonUpgradeResponse parseInner(JsonParser jp)
			throws IOException, JSONException {
		BisonUpgradeResponse bisonUpgradeModel = new BisonUpgradeResponse();

		try {
			// Steps onto the opening START_OBJECT so each nextToken in the loop lands on a field
			// name.
			jp.nextToken();
			while (jp.nextToken() != JsonToken.END_OBJECT) {
				String fieldname = jp.getCurrentName();
				// When the current token carries no field name, parsing stops and the model filled
				// so far is returned, with the parser still closed by the finally block.
				if (fieldname == null) {
					return bisonUpgradeModel;
				}
				// Moves from the key to its value, so getText below reads the value.
				jp.nextToken();
				switch (fieldname) {
				case JCP_UP_SLUG:
					bisonUpgradeModel.slug = jp.getText();
					break;
				case JCP_UP_DESC:
					bisonUpgradeModel.desc = jp.getText();
					break;
				case JCP_UP_NAME:
					bisonUpgradeModel.name = jp.getText();
					break;
				case JCP_UP_UPDATE_APP_STORE_URL:
					bisonUpgradeModel.app_store_url = jp.getText();
					break;
				case JCP_UP_UPDATED_AT:
					bisonUpgradeModel.updated_at = jp.getText();
					break;
				case JCP_UP_URL:
					bisonUpgradeModel.url = jp.getText();
					break;
				case JCP_UP_VERSIONS:
					// 这里开始解析versions数组
					ArrayList<BisonVersionModel> versions = new ArrayList<BisonVersionModel>();
					// The first nextToken moves from START_ARRAY to an element's START_OBJECT, or
					// straight to END_ARRAY for an empty array, which leaves versions empty rather
					// than null.
					while (jp.nextToken() != JsonToken.END_ARRAY) {
						BisonVersionModel model = new BisonVersionModel();
						while (jp.nextToken() != JsonToken.END_OBJECT) {
							// 这里是单个版本的数据
							String name = jp.getCurrentName();
							// A token without a name ends this element early; the model is still
							// added with the fields read so far.
							if (name == null) {
								break;
							}
							jp.nextToken();
							switch (name) {
							case JCP_UP_NAME:
								model.name = jp.getText();
								break;
							case JCP_UP_RELEASE_AT:
								model.released_at = jp.getText();
								break;
							case JCP_UP_CHANGELOG:
								model.changelog = jp.getText();
								break;
							case JCP_UP_AUTO_UPDATE:
								// Boolean.parseBoolean gives true only for the text true in any
								// case; any other text, such as 1 or yes, gives false.
								model.auto_update = Boolean.parseBoolean(jp
										.getText());
								break;
							case JCP_UP_RECOMMEND_UPDATE:
								model.recommend_update = Boolean.parseBoolean(jp
										.getText());
								break;
							case JCP_UP_BUILD:
								// Long.parseLong throws NumberFormatException on non-integer text
								// such as 12.0, and that propagates out of parseInner.
								model.build = Long.parseLong(jp.getText());
								break;
							case JCP_UP_FILE_LENGTH:
								model.file_length = Long.parseLong(jp.getText());
								break;
							case JCP_UP_FORCE_UPDATE:
								model.force_update = Boolean.parseBoolean(jp.getText());
								break;
							case JCP_UP_PRE:
								model.pre = Boolean.parseBoolean(jp.getText());
								break;
							case JCP_UP_FILE_URL:
								model.file_url = jp.getText();
								break;
							case JCP_UP_ADD_FILE_URL:
								model.addition_file_url = jp.getText();
								break;
							default:
								break;
							}

						}
						versions.add(model);
					}
					bisonUpgradeModel.versions = versions;
					break;
				default:
					break;
				}
			}
		} finally {
			// Closing in finally releases the parser on the normal path, on exceptions and on the
			// early return above.
			jp.close();
		}
		return bisonUpgradeModel;
	}
}
