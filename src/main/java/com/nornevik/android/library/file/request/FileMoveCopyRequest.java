/*
 * Builds a Volley POST that asks the server to move or copy a list of files into one destination
 * directory, then hands the server's ERRNO to the caller. setParams must run before the request is
 * queued, because getBody sends the body that setParams stores. getBody also starts a five-minute
 * timer on the shared app handler. If that timer fires before delivery, deliverResponse reports 1
 * instead of the server's number. Every path is sent as Base64 with no line wrapping.
 */
package com.nornevik.android.library.file.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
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
import com.nornevik.android.library.util.FileOprType;
import com.nornevik.android.library.util.JsonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileMoveCopyRequest extends Request<Integer>{
	private final static KbLog.LogId LOG_ID = KbLog.getKbLogId("MoveCopyFileRequest");

	private final static String JCA_MOVE = "move";
	private final static String JCA_COPY = "copy";
	private final static String JCP_UID = "uid";
	private final static String JCP_SID = "sid";
	private final static String JCP_SRC_LIST = "srcList";
	private final static String JCP_TO_DIR_PATH = "dstPath";
	private static final String JC_ERRNO = "ERRNO";
	
	/**
	 * Five minutes in milliseconds: 60 * 5 * 1000 = 300000.
	 */
	private static final int TIMEOUT = 60 * 5 * 1000;

	private NorneVikHandler mNornevikHandler = NorneVikApp.getInstance().getNornevikHandler();
	private boolean mTimedOut = false;
	private Response.Listener<Integer> mListener;
	private Response.ErrorListener mErrListener;
	private String mReqBody;
	private int mOprType;
	

	/**
	 * mOprType and mReqBody are set here. The body is built only when pType equals
	 * FileOprType.MOVE or FileOprType.COPY. A JSONException is printed and leaves the body
	 * unbuilt.
	 */
	public void setParams(String pUid, String pSid, String pPath, int pType, List<FileModel> pSelected){
		mOprType = pType;
		
		JSONObject jsonPara = new JSONObject();
		
		JSONArray jsonArray = null;
		try {
			// The destination path is encoded from the platform-default charset bytes and trimmed.
			// The same scheme is used for each source path below.
			jsonPara.put(JCP_TO_DIR_PATH, new String(Base64.encode(pPath.getBytes(), Base64.NO_WRAP)).trim());
			jsonPara.put(JCP_SID, pSid);
			jsonPara.put(JCP_UID, pUid);
			
			jsonArray = new JSONArray();
			// Each selected file becomes a pair [Base64 full path, fileType as string]. For
			// example, two selected files give srcList [[p1,t1],[p2,t2]].
			for(FileModel model : pSelected){
				String fullPath = CommonUtil.getFileFullPath(model.filePath, model.fileName);
				JSONArray array = new JSONArray();
				array.put(new String(Base64.encode(fullPath.getBytes(), Base64.NO_WRAP)).trim());
				array.put(String.valueOf(model.fileType));
				jsonArray.put(array);
			}
			jsonPara.put(JCP_SRC_LIST, jsonArray);
			
			// 1 = move, 2 = copy
			switch (pType) {
			case FileOprType.MOVE:
				mReqBody = JsonUtil.getParamsWithAction(JCA_MOVE, jsonPara);
				break;
			case FileOprType.COPY:
				mReqBody = JsonUtil.getParamsWithAction(JCA_COPY, jsonPara);
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public FileMoveCopyRequest(Context pContext, Response.Listener<Integer> pListener, Response.ErrorListener pErrListener) {
		super(Method.POST, API.getInstance(pContext).HANDSET1, pErrListener);
		mListener = pListener;
		mErrListener = pErrListener;
		setNeedAccessDatabase(false);
		setNeedAccessFilesystem(false);
		// The socket timeout is TIMEOUT + 10 = 300010 ms, with one retry, so the network wait
		// slightly outlasts the handler timer.
		setRetryPolicy(new DefaultRetryPolicy(TIMEOUT + 10, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		// A new timer is posted every time getBody runs, so a retry posts another one. The shown
		// code only ever sets mTimedOut to true.
		mNornevikHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mTimedOut = true;
			}
		}, TIMEOUT);
		return mReqBody.getBytes();
	}

	@Override
	protected Response<Integer> parseNetworkResponse(NetworkResponse response) {
		// The server's ERRNO is wrapped as a success with no cache entry. Whether it is an error
		// is left to the listener.
		int errno = JsonUtil.getErrorNo(response, JC_ERRNO);
		return Response.success(errno, null);
	}

	@Override
	protected void accessDatabase(Response<?> response) {
	}

	@Override
	protected void accessFilesystem(Response<?> response) {
	}

	@Override
	protected void deliverResponse(Integer response) {
		// Account-level error codes are handled before any listener sees the value.
		AccountManager.getInstance().processAccountError(response);
		if (mListener != null) {
			// Once the timer has fired, the listener receives 1 whatever the server returned.
			if (mTimedOut) {
				mListener.onResponse(1);
			} else if (response != null) {
				mListener.onResponse(response);
			} else {
				mErrListener.onErrorResponse(new VolleyError("null response."));
			}
		} else {
			mErrListener.onErrorResponse(new VolleyError("null response."));
		}
	}

}
