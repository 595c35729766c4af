/*
 * Asks the server to create one directory through a POST to the HANDSET1 endpoint. setParams must
 * be called before sending, because getBody returns the string built there. The response is parsed
 * into a FileResponse. deliverResponse then sends it to the success listener only when errorNo is
 * 0, and otherwise to the error listener.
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
import com.nornevik.android.library.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DirMakeRequest extends Request<FileResponse>{

	private static final String JCA_MAKE_DIR = "addDir";
	private static final String JCP_UID = "uid";
	private static final String JCP_SID = "sid";
	private static final String JCP_PATH = "path";
	
	private Response.Listener<FileResponse> mListener;
	private Response.ErrorListener mErrListener;
	private String mParamsStr;
	
	public DirMakeRequest(Context pContext, Response.Listener<FileResponse> pListener, Response.ErrorListener pErrListener) {
		super(Method.POST, API.getInstance(pContext).HANDSET1, pErrListener);
		mErrListener = pErrListener;
		mListener = pListener;
		// Both hooks are off, matching the empty accessDatabase and accessFilesystem overrides
		// below.
		setNeedAccessDatabase(false);
		setNeedAccessFilesystem(false);
	}

	public void setParams(String sid, String uid, String dirPath) {
		JSONObject jsonPara = new JSONObject();
		try {
			jsonPara.put(JCP_UID, uid);
			jsonPara.put(JCP_SID, sid);
			// NO_WRAP keeps the base64 path on one line; the path's bytes use the platform default
			// charset.
			jsonPara.put(JCP_PATH, new String(Base64.encode(dirPath.getBytes(), Base64.NO_WRAP)).trim());
			// uid, sid and path are wrapped with the "addDir" action to form the body; on
			// JSONException the trace is only printed and mParamsStr keeps its earlier value.
			mParamsStr = JsonUtil.getParamsWithAction(JCA_MAKE_DIR, jsonPara);
		} catch (JSONException e) {
			// TODO create logger.
			e.printStackTrace();
		}
	}
	
	@Override
	public byte[] getBody() throws AuthFailureError {
		return mParamsStr.getBytes();
	}
	
	@Override
	protected Response<FileResponse> parseNetworkResponse(NetworkResponse pNetworkResponse) {
		FileResponseParser parser = new FileResponseParser(pNetworkResponse);
		// With a null cache entry, Volley does not cache this response.
		return Response.success(parser.parse(), null);
	}

	@Override
	protected void accessDatabase(Response<?> pResponse) {
		// nothing to do.
	}

	@Override
	protected void accessFilesystem(Response<?> pResponse) {
		// nothing to do.
	}

	@Override
	protected void deliverResponse(FileResponse pNetworkResult) {
		if (pNetworkResult != null) {
			// The account error check runs for every non-null result, before and whatever the
			// errorNo test decides.
			AccountManager.getInstance().processAccountError(pNetworkResult.errorNo);
			if (pNetworkResult.errorNo == 0) {
				mListener.onResponse(pNetworkResult);
				return;
			}
		}
        //TODO parse volley error code and create error reason.
		mErrListener.onErrorResponse(new VolleyError("null response."));
	}

}
