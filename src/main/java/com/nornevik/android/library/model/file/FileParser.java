/*
 * Turns one JSON array of positional values into a FileModel, using one of two layouts chosen by
 * mType: a file-info layout, which is the default, or a search-result layout. Each reader walks
 * tokens until END_ARRAY and picks a field by its index, passing over positions it does not use.
 * The JsonParser must therefore already sit on the array's START_ARRAY, which is where ListParser
 * leaves it.
 */
package com.nornevik.android.library.model.file;

import com.android.volley.NetworkResponse;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.model.common.AbstractParser;
import com.nornevik.android.library.legacy.util.Base64;

import java.io.IOException;

import org.json.JSONException;

public class FileParser extends AbstractParser<FileModel> {

	public static final int FILE_GETFILEINFO = 0;
	public static final int FILE_SEARCHFILE = FILE_GETFILEINFO + 1;

	/**
	 * This field is protected, so a subclass or same-package code must set FILE_SEARCHFILE to get
	 * the search layout. An unknown value makes parseInner return null.
	 */
	protected int mType = FILE_GETFILEINFO;

	public FileParser(NetworkResponse pNetworkResponse) {
		super(pNetworkResponse);
	}

	public FileParser(JsonParser pJsonParser) {
		super(pJsonParser);
	}

	@Override
	protected FileModel parseInner(JsonParser pJsonParser) throws IOException,
			JSONException {
		FileModel fileModel;
		switch (mType) {
		case FILE_GETFILEINFO:
			fileModel = getFileInfo(pJsonParser);
			break;
		case FILE_SEARCHFILE:
			fileModel = getSearchFileInfo(pJsonParser);
			break;
		default:
			fileModel = null;
			break;
		}

		return fileModel;
	}

	private FileModel getFileInfo(JsonParser pJsonParser) throws IOException {

		FileModel fileModel = new FileModel();
		int i = 0;
		// Index i counts every value token, and positions 2, 3 and 9 are read but ignored. For
		// example, a "1" at position 1 marks a directory, so position 6 then stores 0 instead of
		// the parsed time.
		while ((pJsonParser.nextToken()) != JsonToken.END_ARRAY) {
			String valueString = pJsonParser.getText();
			switch (i++) {
			case 0:
				// Names arrive Base64-encoded and are decoded into text with the platform default
				// charset.
				fileModel.fileName = new String(Base64.decode(valueString, Base64.DEFAULT));
				break;
			case 1:
				// Numeric fields arrive as JSON text and are parsed here. A non-numeric value
				// throws NumberFormatException, which parse rethrows rather than catching.
				fileModel.fileType = Integer.parseInt(valueString);
				break;
			case 4:
				fileModel.gcid = valueString;
				break;
			case 5:
				fileModel.fileLength = Long.parseLong(valueString);
				break;
			// This depends on position 1 having been read first, since fileType decides whether
			// this value is kept.
			case 6:
				// 文件夹不读取修改时间
				fileModel.lastModifyDate = (fileModel.fileType == FileModel.DIR) ? 0
						: Long.parseLong(valueString);
				break;
			case 7:
				fileModel.shareId = valueString;
				break;
			case 8:
				fileModel.hostId = valueString;
				break;
			case 10:
				fileModel.djangoid = valueString;
			default:
				break;
			}
		}

		return fileModel;
	}

	private FileModel getSearchFileInfo(JsonParser pJsonParser) throws IOException {

		FileModel fileModel = new FileModel();
		// file_name, file_type, (skipped), gcid, size, mtime, share_id,
		// host_id, filepath (Base64), django_id

		int i = 0;
		// Unlike getFileInfo, the name here is plain text, and position 8 carries a Base64 file
		// path that is trimmed after decoding.
		while (pJsonParser.nextToken() != JsonToken.END_ARRAY) {
			String valueString;
			switch (i++) {
			case 0:
				valueString = pJsonParser.getText();
				fileModel.fileName = valueString;
				break;
			case 1:
				valueString = pJsonParser.getText();
				fileModel.fileType = Integer.parseInt(valueString);
				break;
			case 2:
				break;
			case 3:
				valueString = pJsonParser.getText();
				fileModel.gcid = valueString;
				break;
			case 4:
				valueString = pJsonParser.getText();
				fileModel.fileLength = Long.parseLong(valueString);
				break;
			case 5:
				valueString = pJsonParser.getText();
				fileModel.lastModifyDate = Long.parseLong(valueString);
				break;
			case 6:
				valueString = pJsonParser.getText();
				fileModel.shareId = valueString;
				break;
			case 7:
				valueString = pJsonParser.getText();
				fileModel.hostId = valueString;
				break;
			case 8:
				valueString = pJsonParser.getText();
				fileModel.filePath = new String(
						Base64.decode(valueString, Base64.DEFAULT)).trim();
				break;
			case 9:
				valueString = pJsonParser.getText();
				fileModel.djangoid = valueString;
			default:
				break;
			}
		}

		return fileModel;
	}
}
