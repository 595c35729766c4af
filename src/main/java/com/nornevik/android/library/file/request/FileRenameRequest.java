/*
 * Builds a Volley POST that renames one file or folder on the server and passes the server's ERRNO
 * to the listener. Call setParams before queueing, because getBody sends mPostData. As with the
 * move/copy request, getBody arms a five-minute handler timer, and a late delivery is reported as
 * 1.
 */
package com.nornevik.android.library.file.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ext.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornevik.android.library.account.AccountManager;
import com.nornevik.android.library.config.API;
import com.nornevik.android.library.file.model.FileModel;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.NorneVikHandler;
import com.nornevik.android.library.legacy.util.Base64;
import com.nornevik.android.library.log.KbLog;
import com.nornevik.android.library.util.CommonUtil;
import com.nornevik.android.library.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rename file or folder
 */
public class FileRenameRequest extends Request<Integer>{
	private final static KbLog.LogId LOG_ID = KbLog.getKbLogId("RenameFileRequest");

	private final static String JCA_RENAME = "rename";
	private final static String JCP_UID = "uid";
	private final static String JCP_SID = "sid";
	private final static String JCP_PATH = "path";
	private final static String JCP_IF_DIR = "ifDir";
	private final static String JCP_NEW_NAME = "newName";
	private static final String JC_ERRNO = "ERRNO";
	
	/**
	 * 300000 ms, which is five minutes.
	 */
	private final static int TIMEOUT = 60 * 5 * 1000;

	private NorneVikHandler mNornevikHandler = NorneVikApp.getInstance().getNornevikHandler();
	private boolean mTimedOut = false;
	private Response.Listener<Integer> mListener;
	private Response.ErrorListener mErrListener;
	private String mPostData;

	public FileRenameRequest(Context pContext, Response.Listener<Integer> pListener, Response.ErrorListener pErrListener) {
		super(Method.POST, API.getInstance(pContext).HANDSET1, pErrListener);
		mListener = pListener;
		mErrListener = pErrListener;
		setNeedAccessDatabase(false);
		setNeedAccessFilesystem(false);
		// One retry, with a socket timeout 10 ms longer than the handler timer.
		setRetryPolicy(new DefaultRetryPolicy(TIMEOUT + 10, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	/**
	 * The full path and the new name are Base64-encoded from default-charset bytes. ifDir carries
	 * the model's fileType as a string. pModel and pNewName must be non-null, since they are
	 * dereferenced here.
	 */
	public void setParams(String uid, String sid, FileModel pModel, String pNewName) {
		String fullPath = CommonUtil.getFileFullPath(pModel.filePath, pModel.fileName);
		
		JSONObject jsonPara = new JSONObject();
		try {
			jsonPara.put(JCP_UID, uid);
			jsonPara.put(JCP_SID, sid);
			jsonPara.put(JCP_PATH, new String(Base64.encode(fullPath.getBytes(), Base64.NO_WRAP)).trim());
			jsonPara.put(JCP_IF_DIR, String.valueOf(pModel.fileType));
			jsonPara.put(JCP_NEW_NAME, new String(Base64.encode(pNewName.getBytes(), Base64.NO_WRAP)).trim());
			
			// This runs only if every put succeeded. On a JSONException the error is logged and
			// mPostData keeps its earlier value.
			mPostData = JsonUtil.getParamsWithAction(JCA_RENAME, jsonPara);
		} catch (JSONException e) {
			KbLog.error(LOG_ID, "setParams error: " + e);
		}
	}

	@Override
	public byte[] getBody() {
		// The timer is reposted on each getBody call, including a retry.
		mNornevikHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mTimedOut = true;
			}
		}, TIMEOUT);
		return mPostData.getBytes();
	}

	@Override
	protected Response<Integer> parseNetworkResponse(NetworkResponse response) {
		// The ERRNO is delivered as a success so that deliverResponse can pass it through.
		int errNo = JsonUtil.getErrorNo(response, JC_ERRNO);
		return Response.success(errNo, null);
	}

	@Override
	protected void accessDatabase(Response<?> response) {
	}

	@Override
	protected void accessFilesystem(Response<?> response) {
	}

	@Override
	protected void deliverResponse(Integer response) {
		AccountManager.getInstance().processAccountError(response);
		if (mListener != null) {
			// After the timer fires, the listener gets 1 instead of the real number.
			if (mTimedOut) {
				mListener.onResponse(1);
			} else if (response != null) {
				mListener.onResponse(response);
			} else {
				// A null value goes to the error listener as a VolleyError.
				mErrListener.onErrorResponse(new VolleyError("null response."));
			}
		} else {
			mErrListener.onErrorResponse(new VolleyError("null response."));
		}
	}
}
