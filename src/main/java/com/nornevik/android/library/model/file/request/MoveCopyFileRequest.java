/*
 * Sends one POST that moves or copies a set of files and folders into a target folder on the
 * server, with the action chosen by the operation type. setParams builds the body from the target
 * path and from each selected model's Base64 full path and type. getBody sends that text, and
 * deliverResponse routes the parsed reply by its errorNo.
 */
package com.nornevik.android.library.model.file.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornevik.android.library.API;
import com.nornevik.android.library.model.file.FileModel;
import com.nornevik.android.library.model.file.response.FileResponse;
import com.nornevik.android.library.model.file.response.FileResponseParser;
import com.nornevik.android.library.util.CommonUtil;
import com.nornevik.android.library.util.JsonUtil;
import com.nornevik.android.library.legacy.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoveCopyFileRequest extends Request<FileResponse> {

	private Response.Listener<FileResponse> mListener;
	private Response.ErrorListener mErrListener;
	
	private static final String JCP_UID = "uid";
	private static final String JCP_SID = "sid";
	//目标文件夹
	private static final String JCP_TO_DIR_PATH = "dstPath";
	
	//要移动/复制的文件的列表
	//元素结构为 { 文件Base64编码的全路径, 文件类型 }
	private static final String JCP_SRC_LIST = "srcList";
	
	private static final String JCA_MOVE = "move";
	private static final String JCA_COPY = "copy";
	
	//1-移动，2-复制
	private int mOprType;
	private String mReqBody;
	
	public MoveCopyFileRequest(Context pContext, Response.Listener<FileResponse> pListener, Response.ErrorListener pErrListener) {
		super(Method.POST, API.getInstance(pContext).FILE_DATA_API, pErrListener);
		mListener = pListener;
		mErrListener = pErrListener;
		
		setNeedAccessDatabase(false);
		setNeedAccessFilesystem(false);
	}
	
	public void setParams(String pUid, String pSid, String pPath, int pType,
			FileModel... pSelected) {
		mOprType = pType;
		
		JSONObject jobj = new JSONObject();
		
		try {
			//目标文件夹路径
			jobj.put(JCP_TO_DIR_PATH, new String(Base64.encode(
					pPath.getBytes(), 2)).trim());
			
			jobj.put(JCP_SID, pSid);
			jobj.put(JCP_UID, pUid);
			
			JSONArray jlist = new JSONArray();
			// pSelected is varargs, so passing no models sends an empty srcList.
			for(FileModel m : pSelected) {
				//要移动或者复制的文件绝对路径
				String filePath = CommonUtil.getFileFullPath(m.filePath, m.fileName);
				
				JSONArray f = new JSONArray();
				//文件绝对路径
				f.put(new String(Base64.encode(filePath.getBytes(), 2)).trim());
				//文件类型 1-文件夹
				f.put(m.fileType + "");
				
				jlist.put(f);
			}
			
			jobj.put(JCP_SRC_LIST, jlist);
			
			// Type 1 builds a move body and type 2 a copy body; for any other value mReqBody is
			// not assigned and keeps its previous value, which is null on a new request.
			switch(pType) {
			case 1:
				mReqBody = JsonUtil.getParamsWithAction(JCA_MOVE, jobj);
				break;
			case 2:
				mReqBody = JsonUtil.getParamsWithAction(JCA_COPY, jobj);
				break;
			}
		} catch (JSONException e) {
			// On a JSONException the stack trace is printed and mReqBody is not updated.
			e.printStackTrace();
		}
	}
	
	@Override
	public byte[] getBody() throws AuthFailureError {
		return mReqBody.getBytes();
	}

	@Override
	protected Response<FileResponse> parseNetworkResponse(NetworkResponse response) {
		FileResponseParser parser = new FileResponseParser(response);
		// Volley receives a null cache entry, so this reply is not cached.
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
		// Success requires a parsed reply with errorNo 0; anything else reaches the error
		// listener, which, like the success listener, is not null-checked and must be non-null.
		if(null == response || response.errorNo != 0) {
			mErrListener.onErrorResponse(new VolleyError("null response or errorNo not 0."));
			return;
		}
		
		mListener.onResponse(response);
	}

}
