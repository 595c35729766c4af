/*
 * Builds a Volley POST that searches the server for files by keyword under a base path and returns
 * the parsed file list. setParams fills mPostData, which getBody sends unchanged. The reply goes
 * through FileResponseParser in search mode. Only an errorNo of 0 reaches the success listener,
 * and every other result reaches the error listener.
 */
package com.nornevik.android.library.file.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ext.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornevik.android.library.account.AccountManager;
import com.nornevik.android.library.config.API;
import com.nornevik.android.library.file.response.FileResponse;
import com.nornevik.android.library.file.response.FileResponseParser;
import com.nornevik.android.library.legacy.util.Base64;
import com.nornevik.android.library.log.KbLog;
import com.nornevik.android.library.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileSearchRequest extends Request<FileResponse> {
	private final static KbLog.LogId LOG_ID = KbLog.getKbLogId("SearchFileRequest");

	private final static int NETWORK_SEARCH_UNDELETE = 0x01;// 搜索未删除
	private final static int NETWORK_SEARCH_FILE = 0x04;// 搜索文件
	private final static int NETWORK_SEARCH_RECURSIVE = 0x10;// 递归搜索
	private final static int MODE = 0;
	/**
	 * 0x01 | 0x04 | 0x10 = 0x15, so "21" is sent as searchScope.
	 */
	private final static int SCOPE = NETWORK_SEARCH_UNDELETE | NETWORK_SEARCH_FILE | NETWORK_SEARCH_RECURSIVE;

	private final static String JCA_SEARCH = "search";
	private final static String JCP_UID = "uid";
	private final static String JCP_SID = "sid";
	private final static String JCP_KEYWORDS = "keyWords";
	private final static String JCP_START_NUM = "startNum";// 检索范围起始条目(从0开始)
	private final static String JCP_LEN_NUM = "lenNum";// 检索范围条目数
	private final static String JCP_MATCH_MODE = "matchMode";
	private final static String JCP_SEARCH_SCOPE = "searchScope";
	private final static String JCP_BASE_PATH = "basePath";

	private String mPostData;
	private Response.Listener<FileResponse> mListener;
	private Response.ErrorListener mErrListener;

	/**
	 * A null keywords array is sent as an empty JSON array. startNumber and lengthNumber are sent
	 * as decimal strings, for example 0 and 50 become "0" and "50". basePath must be non-null.
	 */
	public void setParams(String uId, String sId, String[] keywords, int startNumber, int lengthNumber, String basePath) {
		JSONObject jsonPara = new JSONObject();
		JSONArray jsonkeyWords = new JSONArray();
		try {
			if (keywords != null) {
				for (String keyword : keywords) {
					jsonkeyWords.put(keyword);
				}
			}
			jsonPara.put(JCP_UID, uId);
			jsonPara.put(JCP_SID, sId);
			jsonPara.put(JCP_KEYWORDS, jsonkeyWords);
			jsonPara.put(JCP_START_NUM, String.valueOf(startNumber));
			jsonPara.put(JCP_LEN_NUM, String.valueOf(lengthNumber));
			jsonPara.put(JCP_MATCH_MODE, String.valueOf(MODE));
			jsonPara.put(JCP_SEARCH_SCOPE, String.valueOf(SCOPE));
			// The base path is Base64 with no wrapping, trimmed, like the other file requests.
			jsonPara.put(JCP_BASE_PATH, new String(Base64.encode(basePath.getBytes(), Base64.NO_WRAP)).trim());
			mPostData = JsonUtil.getParamsWithAction(JCA_SEARCH, jsonPara);
		} catch (JSONException e) {
			// On a JSONException only a log line is written, and mPostData is left unchanged.
			KbLog.error(LOG_ID, e + "");
		}
	}

	public FileSearchRequest(Context context, Response.Listener<FileResponse> pListener, Response.ErrorListener pErrListener) {
		// No retry policy is set here, so the Request base class default applies. There is also no
		// timeout flag in this request.
		super(Request.Method.POST, API.getInstance(context).FILE_SEARCH_API, pErrListener);
		mListener = pListener;
		mErrListener = pErrListener;
		setNeedAccessDatabase(false);
		setNeedAccessFilesystem(false);
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		return mPostData.getBytes();
	}

	@Override
	protected Response<FileResponse> parseNetworkResponse(NetworkResponse response) {
		// Passing true makes the file list use the search variant of FileParser.
		FileResponseParser parser = new FileResponseParser(response, true);
		return Response.success(parser.parse(), null);
	}

	@Override
	protected void accessDatabase(Response<?> response) {
	}

	@Override
	protected void accessFilesystem(Response<?> response) {
	}

	@Override
	protected void deliverResponse(FileResponse response) {
		// Account errors are processed only when a response object exists.
		if (response != null) {
			AccountManager.getInstance().processAccountError(response.errorNo);
			if (response.errorNo == 0) {
				mListener.onResponse(response);
				return;
			}
		}
		// This covers both a null response and any nonzero errorNo.
		mErrListener.onErrorResponse(new VolleyError());
	}
}
