/*
 * Reads a search response object into a SearchFile. The top-level "ERROR" value becomes errno, and
 * inside "DATA" the "totalNum" field becomes the total and the "fList" array becomes the file
 * list. fList is parsed by a GroupParser over a FileInfoParser in search mode, and that
 * GroupParser is registered with NornevikController only while it runs so that cancel can stop it.
 */
package com.nornevik.lib.parsers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.lib.controller.NornevikController;
import com.nornevik.lib.entity.Group;
import com.nornevik.lib.entity.SearchFile;
import com.nornevik.lib.exception.NornevikErrorException;
import com.nornevik.lib.exception.NornevikParseException;

import java.io.IOException;

public class SearchFileParser extends AbstractParser<SearchFile> {


	@Override
	protected SearchFile parseInner(JsonParser jp) throws IOException,
			NornevikErrorException, NornevikParseException {
		SearchFile searchFile = new SearchFile();
		// Consumes the START_OBJECT, so the parser must be positioned before the response object,
		// as a fresh parser is.
		jp.nextToken();
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String skeyname = jp.getCurrentName();
            // A token without a field name ends the object's scan.
            if (skeyname == null) {
                break;
            }
            jp.nextToken();
            if (skeyname.equals("ERROR")) {
            	searchFile.setErrno(Integer.parseInt(jp.getText()));
            } else if (skeyname.equals("DATA")) {
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    String skeyData = jp.getCurrentName();
                    if (skeyData == null) {
                        break;
                    }
                    JsonToken stempDataToken = jp.nextToken();
                    boolean sIsSkipData;
                    // Unknown keys with a nested array or object need skipChildren to step over
                    // the whole structure, whereas a scalar value needs no extra step.
                    if (JsonToken.START_ARRAY == stempDataToken || JsonToken.START_OBJECT == stempDataToken) {
                        sIsSkipData = true;
                    } else {
                        sIsSkipData = false;
                    }
                    if (skeyData.equals("totalNum")) {
                    	searchFile.setTotalNumber(Integer.parseInt(jp.getText()));
                    } else if (skeyData.equals("fList")) {
						FileInfoParser sFileParser = new FileInfoParser();
						sFileParser.setType(FileInfoParser.FILE_SEARCHFILE);
						GroupParser sGroupParser = new GroupParser(
								sFileParser);
						// Registering makes a controller cancel reach the GroupParser, which then
						// returns the files read so far.
						NornevikController
						.getInstance()
						.addNornevikControllerListener(
								sGroupParser);
						searchFile.setSearchFile(
								(Group) sGroupParser
								.parse(jp));
						NornevikController
								.getInstance()
								.removeNornevikControllerListener(
										sGroupParser);
                    } else {
                        if (sIsSkipData) {
                            jp.skipChildren();
                        }
                    }
                }
            }
        }
        return searchFile;
	}

}
