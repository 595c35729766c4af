/*
 * Deletes a batch of remote files with one POST to HANDSET1 and reports the server's ERRNO as an
 * Integer. setParams turns each FileModel into a pair of base64 full path and type text under the
 * "delete" action. getBody also schedules a handler task that sets mTimedOut after TIMEOUT.
 * deliverResponse reads that flag and reports 1 instead of the server's code once it is set.
 */
package com.nornevik.android.library.file.request;

import android.content.Context;
import android.util.Base64;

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
import com.nornevik.android.library.log.KbLog;
import com.nornevik.android.library.util.CommonUtil;
import com.nornevik.android.library.util.JsonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileDeleteRequest extends Request<Integer> {

	/**
	 * Five minutes, 300000 ms.
	 */
	private static final int TIMEOUT = 5 * 60 * 1000;

	private static final KbLog.LogId LOG_ID = KbLog.getKbLogId("DeleteFileRequest");

	private static final String JC_ERRNO = "ERRNO";

	private static final String JCA_DELETE = "delete";

	private static final String JCP_UID = "uid";
	private static final String JCP_SID = "sid";
	private static final String JCP_FILE_LIST = "fList";

	private NorneVikHandler mNornevikHandler = NorneVikApp.getInstance().getNornevikHandler();
	private Response.Listener<Integer> mListener;
	private Response.ErrorListener mErrListener;
	private String mReqData;
	private boolean mTimedOut = false;

	public FileDeleteRequest(Context pContext, Response.Listener<Integer> pListener,Response.ErrorListener pErrListener) {
		super(Method.POST, API.getInstance(pContext).HANDSET1, pErrListener);
		mListener = pListener;
		mErrListener = pErrListener;
		setNeedAccessDatabase(false);
		setNeedAccessFilesystem(false);
		// The Volley timeout is TIMEOUT plus 10 ms, so the local timeout flag is set just before
		// Volley's own timeout, and one retry is allowed.
		setRetryPolicy(new DefaultRetryPolicy(TIMEOUT + 10, 1, 1f));
	}

	public void setParams(
			String uid,
			String sid,
			List<FileModel> fList) {
		JSONObject jsonPara = new JSONObject();
		try {
			jsonPara.put(JCP_UID, uid);
			jsonPara.put(JCP_SID, sid);

			JSONArray jsonArray = new JSONArray();
			for (FileModel file : fList) {
				// Each entry becomes a two-element array: the encoded full path, then the file
				// type as a string.
				String fullPath = CommonUtil.getFileFullPath(file.filePath, file.fileName);
				JSONArray fja = new JSONArray();
				// The full path's bytes use the platform default charset and are base64-encoded
				// without line breaks.
				fja.put(new String(Base64.encode(fullPath.getBytes(), Base64.NO_WRAP)).trim());
				fja.put(String.valueOf(file.fileType));
				jsonArray.put(fja);
			}

			jsonPara.put(JCP_FILE_LIST, jsonArray);
			mReqData = JsonUtil.getParamsWithAction(JCA_DELETE, jsonPara);
		} catch (JSONException e) {
			// On failure mReqData keeps its earlier value, and getBody sends that.
			KbLog.error(LOG_ID, "setParams failure: " + e);
		}
	}

	@Override
	public byte[] getBody(){
		// Each call to getBody schedules its own task, which fires on the app handler after
		// TIMEOUT.
		mNornevikHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Nothing in this class clears the flag once it is set.
				mTimedOut = true;
			}
		}, TIMEOUT);
		return mReqData.getBytes();
	}

	@Override
	protected Response<Integer> parseNetworkResponse(NetworkResponse pNetworkResponse) {
		int errno = JsonUtil.getErrorNo(pNetworkResponse, JC_ERRNO);
		return Response.success(errno, null);
	}

	@Override
	protected void accessDatabase(Response<?> pResponse) {
	}

	@Override
	protected void accessFilesystem(Response<?> pResponse) {
	}

	@Override
	protected void deliverResponse(Integer pNetworkResult) {
		// The account check runs before the timeout and null checks, on whatever result arrived.
		AccountManager.getInstance().processAccountError(pNetworkResult);
		if (mListener != null) {
			if(mTimedOut){
				// After the timeout, 1 is reported as the result code in place of the server's
				// errno.
				mListener.onResponse(1);
				return;
			}
			if(pNetworkResult != null){
				mListener.onResponse(pNetworkResult);
				return;
			}
		}

		// Reached when mListener is null or the result is null.
		mErrListener.onErrorResponse(new VolleyError("null response."));
	}
}
