/*
 * Reads one file entry, stored as a JSON array of positional values, into a FileInfo. mType picks
 * between two position layouts: FILE_GETFILEINFO for file info and FILE_SEARCHFILE for search
 * results. Both layouts start from the entry's START_ARRAY, count tokens until END_ARRAY and map
 * each position to a setter. The protected constructor limits creation to this package and
 * subclasses, and leaves the info layout as the default.
 */
package com.nornevik.lib.parsers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.lib.entity.FileInfo;
import com.nornevik.lib.exception.NornevikErrorException;
import com.nornevik.lib.exception.NornevikParseException;
import com.nornevik.lib.util.Base64;

import java.io.IOException;

public class FileInfoParser extends AbstractParser<FileInfo> {

	public static final int FILE_GETFILEINFO = 0;
	public static final int FILE_SEARCHFILE = 1;
	
	protected FileInfoParser(){
		mType = FILE_GETFILEINFO;
	}
	
	@Override
	protected FileInfo parseInner(JsonParser jp) throws IOException,
			NornevikErrorException, NornevikParseException {
		FileInfo fInfo = null;
		switch(mType){
		case FILE_GETFILEINFO:
			fInfo = getFileInfo(jp);
			break;
		case FILE_SEARCHFILE:
			fInfo = getSearchFileInfo(jp);
			break;
		// An unknown mode returns null without reading from the parser.
		default:
			break;
		}
		return fInfo;
	}

	/**
	 * flag counts every token, so positions 2 and 3 are read and ignored. A nested array or object
	 * inside an element would shift every later position. Name is Base64-decoded into a String
	 * using the platform charset. Non-numeric text in the numeric slots throws
	 * NumberFormatException, which parse does not wrap.
	 */
	private FileInfo getFileInfo(JsonParser jp) throws IOException{
		FileInfo fInfo = new FileInfo();
		int flag = 0;
		while(jp.nextToken() != JsonToken.END_ARRAY){
			switch(flag++){
			case 0:
				fInfo.setFileName(new String(Base64.decode(jp.getText(), android.util.Base64.DEFAULT)));
				break;
			case 1:
				fInfo.setFileType(Integer.parseInt(jp.getText()));
				break;
			case 4:
				fInfo.setGcid(jp.getText());
				break;
			case 5:
				fInfo.setFileLength(Long.parseLong(jp.getText()));
				break;
			case 6:
				// Depends on position 1 having set the type first. For type 1 both dates (here and
				// at position 9) are stored as 0 whatever the text holds.
				fInfo.setLastModifyDate(fInfo.getFileType() == 1 ? 0 : Long.parseLong(jp.getText()));
				break;
			case 7:
				fInfo.setShareId(jp.getText());
				break;
			case 8:
				fInfo.setHostId(Integer.parseInt(jp.getText()));
				break;
			case 9:
				fInfo.setFileLastModifyDate(fInfo.getFileType() == 1 ? 0 : Long.parseLong(jp.getText()));
				break;
			case 10:
				fInfo.setDjangoId(jp.getText());
				break;
			}
		}
		return fInfo;
	}
	
	/**
	 * The search layout keeps the name as plain text, skips position 2, and moves gcid, length,
	 * date, share id and host id one slot earlier than the info layout. Position 8 adds a
	 * Base64-decoded, trimmed path. Dates are not zeroed for type 1 here.
	 */
	private FileInfo getSearchFileInfo(JsonParser jp) throws IOException{
		FileInfo fInfo = new FileInfo();
		int flag = 0;
		while(jp.nextToken() != JsonToken.END_ARRAY){
			switch(flag++){
			case 0:
				fInfo.setFileName(jp.getText());
				break;
			case 1:
				fInfo.setFileType(Integer.parseInt(jp.getText()));
				break;
			case 2:
				break;
			case 3:
				fInfo.setGcid(jp.getText());
				break;
			case 4:
				fInfo.setFileLength(Long.parseLong(jp.getText()));
				break;
			case 5:
				fInfo.setLastModifyDate(Long.parseLong(jp.getText()));
				break;
			case 6:
				fInfo.setShareId(jp.getText());
				break;
			case 7:
				fInfo.setHostId(Integer.parseInt(jp.getText()));
				break;
			case 8:
				fInfo.setFilePath(new String(Base64.decode(jp.getText(), android.util.Base64.DEFAULT)).trim());
				break;
			case 9:
				fInfo.setDjangoId(jp.getText());
				break;
			}
		}
		return fInfo;
	}
	
}
