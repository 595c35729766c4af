/*
 * Builds an UpgradeInfo from a flat JSON object by walking its tokens. The len field sets the
 * package length, fn sets the package name and ver sets the version, and other fields are not
 * stored.
 */
package com.nornevik.lib.parsers;

import com.nornevik.lib.entity.UpgradeInfo;
import com.nornevik.lib.exception.NornevikErrorException;
import com.nornevik.lib.exception.NornevikParseException;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

public class UpgradeInfoParser extends AbstractParser<UpgradeInfo> {

	@Override
	protected UpgradeInfo parseInner(JsonParser parser) throws IOException,
			NornevikErrorException, NornevikParseException {
		UpgradeInfo info = new UpgradeInfo();

		parser.nextToken();// 命中{
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = parser.getCurrentName();
			// If the token has no field name, parsing stops early and returns the fields read so
			// far.
			if (fieldName == null) {
				break;
			}
			parser.nextToken();

			if (fieldName.equals("len")) {
				// len and ver must be decimal integer text, for example "1024"; other text makes
				// Integer.parseInt throw NumberFormatException.
				info.setPackageLen(Integer.parseInt(parser.getText()));
			} else if (fieldName.equals("fn")) {
				info.setPackageName(parser.getText());
			} else if (fieldName.equals("ver")) {
				info.setVersion(Integer.parseInt(parser.getText()));
			}
		}

		return info;
	}

}
