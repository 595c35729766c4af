/*
 * Builds and sends a POST to the file data API asking the server to delete a set of files and
 * folders, then routes the parsed reply to a success or error listener. setParams must be called
 * before the request is queued, because getBody sends the JSON text it stores. The reply is parsed
 * by FileResponseParser, and the errorNo it carries decides which listener gets it. Database and
 * filesystem hooks are switched off and left empty.
 */
package com.nornevik.android.library.model.file.request;

import android.content.Context;
import android.util.Base64;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornevik.android.library.API;
import com.nornevik.android.library.log.KbLog;
import com.nornevik.android.library.model.file.FileModel;
import com.nornevik.android.library.model.file.response.FileResponse;
import com.nornevik.android.library.model.file.response.FileResponseParser;
import com.nornevik.android.library.util.CommonUtil;
import com.nornevik.android.library.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteFileRequest extends Request<FileResponse> {

	private static final KbLog.LogId LOG_ID = KbLog.getKbLogId("DeleteFileRequest");
	
	private Response.Listener<FileResponse> mListener;
	private Response.ErrorListener mErrListener;
	
	private static final String JCP_UID = "uid";
	private static final String JCP_SID = "sid";
	private static final String JCP_FILE_LIST = "fList";	//要删除的文件列表
	
	private static final String JCA_DELETE = "delete";
	
	private String mReqData;
	
	public DeleteFileRequest(Context pContext, Response.Listener<FileResponse> listener, Response.ErrorListener errorListener) {
		super(Method.POST, API.getInstance(pContext).FILE_DATA_API, errorListener);
		mListener = listener;
		mErrListener = errorListener;
		
		setNeedAccessDatabase(false);
		setNeedAccessFilesystem(false);
	}
	
	public void setParams(String uid, String sid, FileModel[] fList) {
		JSONObject jparam = new JSONObject();
		try {
			jparam.put(JCP_UID, uid);
			jparam.put(JCP_SID, sid);
			JSONArray jfList = new JSONArray();
			// Each file becomes a two-element array holding its Base64 full path and its type as a
			// string, e.g. type 1 gives ["<base64>", "1"]; an empty fList sends an empty list.
			for(FileModel model : fList) {
				String filePath = CommonUtil.getFileFullPath(model.filePath, model.fileName);
				JSONArray f = new JSONArray();
				f.put(new String(Base64.encode(filePath.getBytes(), Base64.NO_WRAP)).trim());
				f.put(model.fileType + "");
				
				jfList.put(f);
			}
			
			jparam.put(JCP_FILE_LIST, jfList);
			
			// If any put throws, the error is only logged and mReqData keeps its previous value,
			// which is null on a fresh request.
			mReqData = JsonUtil.getParamsWithAction(JCA_DELETE, jparam);
			
		} catch(JSONException e) {
			KbLog.error(LOG_ID, "setParams failure: " + e);
		}
	}

	@Override
	public byte[] getBody() {
		return mReqData.getBytes();
	}
	
	@Override
	protected Response<FileResponse> parseNetworkResponse(NetworkResponse response) {
		FileResponseParser parser = new FileResponseParser(response);
		// The null cache entry means Volley stores nothing for this reply.
		return Response.success((FileResponse) parser.parse(), null);
	}

	@Override
	protected void accessDatabase(Response<?> response) {
		
	}

	@Override
	protected void accessFilesystem(Response<?> response) {
		
	}

	@Override
	protected void deliverResponse(FileResponse response) {
		if(null == response) {
			if(mErrListener != null) {
				mErrListener.onErrorResponse(new VolleyError("null response."));
			}
			KbLog.debug(LOG_ID, "null response.");
			return;
		}
		
		// Only errorNo 0 counts as success; any other code, e.g. 3, reaches the error listener as
		// "failure with code 3".
		switch(response.errorNo) {
		case 0:
			if(mListener != null) {
				mListener.onResponse(response);
			}
			break;
		default:
			if(mErrListener != null) {
				mErrListener.onErrorResponse(new VolleyError("failure with code " + response.errorNo));
			}
			KbLog.debug(LOG_ID, "failure with code " + response.errorNo);
			break;
		}
	}
}
