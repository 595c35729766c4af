/*
 * Sends a POST asking the server to create one folder at an absolute path and reports the outcome
 * to one of two listeners. setParams must run before queueing, because getBody sends the JSON text
 * it builds. The reply goes through FileResponseParser, and no local database or filesystem work
 * follows.
 */
package com.nornevik.android.library.model.file.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornevik.android.library.API;
import com.nornevik.android.library.model.file.response.FileResponse;
import com.nornevik.android.library.model.file.response.FileResponseParser;
import com.nornevik.android.library.util.JsonUtil;
import com.nornevik.android.library.legacy.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class MakeDirRequest extends Request<FileResponse> {

	private Response.Listener<FileResponse> mListener;
	private Response.ErrorListener mErrListener;
	private String mParamsStr;
	
	private static final String JCP_UID = "uid";
	private static final String JCP_SID = "sid";
	//要新建的文件夹绝对路径
	private static final String JCP_PATH = "path";
	
	private static final String JCA_MAKE_DIR = "addDir";
	
	public MakeDirRequest(Context pContext, Response.Listener<FileResponse> pListener, Response.ErrorListener pErrListener) {
		super(Method.POST, API.getInstance(pContext).FILE_DATA_API, pErrListener);
		mErrListener = pErrListener;
		mListener = pListener;
		
		setNeedAccessDatabase(false);
		setNeedAccessFilesystem(false);
	}
	
	//pDirPath - 文件夹路径
	public void setParams(String pSid, String pUid, String pDirPath) {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put(JCP_UID, pUid);
			jobj.put(JCP_SID, pSid);
			jobj.put(JCP_PATH, new String(Base64.encode(pDirPath.getBytes(), 2)).trim());
			
			mParamsStr = JsonUtil.getParamsWithAction(JCA_MAKE_DIR, jobj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public byte[] getBody() throws AuthFailureError {
		return mParamsStr.getBytes();
	}

	@Override
	protected Response<FileResponse> parseNetworkResponse(NetworkResponse response) {
		FileResponseParser parser = new FileResponseParser(response);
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
		// A null reply or any nonzero errorNo goes to the error listener; neither listener is
		// null-checked here, so both must be non-null.
		if(null == response || response.errorNo != 0) {
			mErrListener.onErrorResponse(new VolleyError("null response."));
			return;
		}
		
		mListener.onResponse(response);
	}
}
