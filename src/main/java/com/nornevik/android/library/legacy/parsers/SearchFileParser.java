/*
 * Reads a search response object: ERROR gives the error number, and under DATA it reads the
 * totalNum count and the fList array of file rows. The rows go through a GroupParser wrapping a
 * FileInfoParser set to the search layout, and that GroupParser is registered with
 * NornevikController for the duration of its parse.
 */
package com.nornevik.android.library.legacy.parsers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.entity.Group;
import com.nornevik.android.library.legacy.entity.SearchFile;
import com.nornevik.android.library.legacy.exception.NornevikErrorException;
import com.nornevik.android.library.legacy.exception.NornevikParseException;

import java.io.IOException;

public class SearchFileParser extends AbstractParser<SearchFile> {

	@Override
	protected SearchFile parseInner(final JsonParser jsonParser) throws IOException,
			NornevikErrorException, NornevikParseException {
		SearchFile searchFile = new SearchFile();
		// Moves from before the first token onto the root START_OBJECT, so the loop below starts
		// at the first key.
		jsonParser.nextToken();
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String skeyname = jsonParser.getCurrentName();
			// A token with no field name ends the loop early and returns what was read.
			if (skeyname == null)
				break;
			// Steps onto the value so that getText reads it.
			jsonParser.nextToken();
			if (skeyname.equals("ERROR")) {
				searchFile.setErrno(Integer.parseInt(jsonParser.getText()));
            } else if (skeyname.equals("DATA")) {
                while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
                    String skeyData = jsonParser.getCurrentName();
                    if (skeyData == null)
                        break;
                    // Containers under unknown DATA keys are skipped whole with skipChildren;
                    // scalars need nothing more, because this nextToken already consumed them.
                    JsonToken stempDataToken = jsonParser.nextToken();
                    boolean sIsSkipData = false;
                    if (JsonToken.START_ARRAY == stempDataToken
                            || JsonToken.START_OBJECT == stempDataToken) {
                        sIsSkipData = true;
                    }
                    if (skeyData.equals("totalNum")) {
                        searchFile.setTotalNumber(Integer.parseInt(jsonParser.getText()));
                    } else if (skeyData.equals("fList")) {
                        FileInfoParser sFileParser = new FileInfoParser();
                        sFileParser.setType(FileInfoParser.FILE_SEARCHFILE);
                        // Registered as a controller listener only while fList is read, then
                        // removed.
                        GroupParser sGroupParser = new GroupParser(sFileParser);
                        NornevikController.getInstance().addNornevikControllerListener(sGroupParser);
                        searchFile.setSearchFile(sGroupParser.parse(jsonParser));
                        NornevikController.getInstance().removeNornevikControllerListener(sGroupParser);
                    } else {
                        if (sIsSkipData) {
                            jsonParser.skipChildren();
                        }
                    }
                }
            }
        }
        return searchFile;
    }

}
