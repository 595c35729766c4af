/*
 * Turns a file-service reply of the form {ERRNO, DATA:{...}} into a FileResponse using Jackson
 * streaming. ERRNO is read at the top level. Inside DATA, the parser picks out account space,
 * modification time, status, gcid, delete flag and the file list. Containers under other keys are
 * skipped. mDoSearch only changes which FileParser variant reads fList.
 */
package com.nornevik.android.library.file.response;

import com.android.volley.NetworkResponse;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.common.parser.AbstractParser;
import com.nornevik.android.library.common.parser.ListParser;
import com.nornevik.android.library.file.model.FileModel;
import com.nornevik.android.library.file.model.FileParser;

import java.io.IOException;

import org.json.JSONException;

public class FileResponseParser extends AbstractParser<FileResponse> {
	/**
	 * This is false when the one-argument constructor is used.
	 */
	private boolean mDoSearch;

	public final static String JC_ERRNO = "ERRNO";
	public final static String JC_DATA = "DATA";
	public final static String JCP_ACOUNT_INFO = "acInfo";
	public final static String JCP_STATUS = "status";
	public final static String JCP_TOTAL = "total";
	public final static String JCP_USED = "used";
	public final static String JCP_MODIFY_TIME = "modiTime";
	public final static String JCP_GCID = "gcid";
	public final static String JCP_IF_DEL = "ifDel";
	public final static String JCP_FILE_LIST = "fList";
	public final static String JCP_MESSAGE = "msg";

	public FileResponseParser(NetworkResponse response) {
		super(response);
	}

	public FileResponseParser(NetworkResponse response, boolean pDoSearch) {
		super(response);

		mDoSearch = pDoSearch;
	}

	@Override
	protected FileResponse parseInner(JsonParser parser) throws IOException, JSONException {
		FileResponse fileResponse = new FileResponse();
		parser.nextToken();

		// loop until token equal to "}"
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String skeyname = parser.getCurrentName();
			if (skeyname == null) {
				break;
			}
			parser.nextToken();
			if (skeyname.equals(JC_ERRNO)) {
				// The value is read as text and then parsed. A JSON number or a numeric string
				// both work, and non-numeric text throws NumberFormatException.
				fileResponse.errorNo = Integer.parseInt(parser.getText());
			} else if (skeyname.equals(JC_DATA)) {
				// This walks the keys of the DATA object until its closing brace.
				while (parser.nextToken() != JsonToken.END_OBJECT) {
					String skeyData = parser.getCurrentName();
					if (skeyData == null) {
						break; // 没有数据
					}
					// This is the value token. Only arrays and objects are flagged for skipping,
					// so scalar values under unknown keys need no extra step.
					JsonToken stempDataToken = parser.nextToken();
					boolean sIsSkipData = false;
					if (JsonToken.START_ARRAY == stempDataToken || JsonToken.START_OBJECT == stempDataToken) {
						sIsSkipData = true;
					}

					if (skeyData.equals(JCP_ACOUNT_INFO)) {// 账户信息
						
						// This walks acInfo's fields. Only total and used are kept, each parsed
						// from text into a long.
						while (parser.nextToken() != JsonToken.END_OBJECT) {
							String skeyAcountInfo = parser.getCurrentName();
							if (skeyAcountInfo == null) {
								break;
							}

							parser.nextToken();
							if (skeyAcountInfo.equals(JCP_TOTAL)) {
								fileResponse.total = Long.parseLong(parser.getText());
							} else if (skeyAcountInfo.equals(JCP_USED)) {
								fileResponse.used = Long.parseLong(parser.getText());
							}
						}

					} else if (skeyData.equals(JCP_MODIFY_TIME)) {// 修改时间
						fileResponse.modiTime = Long.parseLong(parser.getText());
					} else if (skeyData.equals(JCP_STATUS)) {// 状态
						fileResponse.status = Integer.parseInt(parser.getText());
					} else if (skeyData.equals(JCP_GCID)) {// GCID
						fileResponse.gcid = parser.getText();
					} else if (skeyData.equals(JCP_IF_DEL)) {// 删除状态
						fileResponse.ifDel = Integer.parseInt(parser.getText());
					} else if (skeyData.equals(JCP_FILE_LIST)) {// 文件列表

						// The list parser continues on the same JsonParser, so the stream's
						// position after fList depends on ListParser consuming the whole array.
						ListParser<FileModel> listParser;
						if (mDoSearch) {
							listParser = new ListParser<FileModel>(new FileParser(parser, FileParser.FILE_SEARCHFILE));
						} else {
							listParser = new ListParser<FileModel>(new FileParser(parser));
						}

						fileResponse.fileInfo = listParser.parse(parser);
					} else if (skeyData.equals(JCP_MESSAGE)) {// 某些请求只有msg返回
						// When a reply has a msg key, status is set to 0 regardless of the msg
						// value. The continue skips the container check for this key.
						fileResponse.status = 0; // 表示成功
						continue;
					} else if (sIsSkipData) {
						// This consumes an unknown array or object whole, so the next loop step
						// lands on the following key.
						parser.skipChildren();
					}
				}
			} else {
				// Containers under other top-level keys are skipped whole; scalars are unaffected.
				parser.skipChildren();
			}
		}

		return fileResponse;
	}
}
