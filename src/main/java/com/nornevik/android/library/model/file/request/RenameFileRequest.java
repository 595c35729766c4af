/*
 * Sends a POST that renames one file or folder on the server and routes the parsed reply to the
 * success or error listener by its errorNo. setParams encodes the item's current full path and its
 * new name, and it must be called before the request is queued, since getBody reads the stored
 * text. The database and filesystem hooks are disabled and empty.
 */
package com.nornevik.android.library.model.file.request;

import android.content.Context;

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
import com.nornevik.android.library.legacy.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class RenameFileRequest extends Request<FileResponse> {

    private static final KbLog.LogId LOG_ID = KbLog.getKbLogId("RenameFileRequest");
    
    private Response.Listener<FileResponse> mListener;
    private Response.ErrorListener mErrListener;

    //json参数列表
    private static final String JCP_UID = "uid";
    private static final String JCP_SID = "sid";
    //被重命名文件的绝对路径
    private static final String JCP_PATH = "path";
    //是否是文件夹
    private static final String JCP_IF_DIR = "ifDir";
    private static final String JCP_NEW_NAME = "newName";
    
    //参数
    private String mPostData;
    
    //json命令名称
    private static final String JCA_RENAME = "rename";
    
    public RenameFileRequest(Context pContext, Response.Listener<FileResponse> pListener, Response.ErrorListener pErrListener) {
    	super(Method.POST, API.getInstance(pContext).FILE_DATA_API, pErrListener);

    	mListener = pListener;
    	mErrListener = pErrListener;
    	
        setNeedAccessDatabase(false);
        setNeedAccessFilesystem(false);
    }
    
    
	public void setParams(String uid, String sid, FileModel pModel, String pNewName) {

		// The full path is built before the try block, so a failure here is not caught by the
		// JSONException handler.
		String fullPath = CommonUtil.getFileFullPath(pModel.filePath, pModel.fileName);

		JSONObject jsonPara=new JSONObject();
		
		try {
			jsonPara.put(JCP_UID, uid);
			jsonPara.put(JCP_SID, sid);
			//文件绝对路径
	    	jsonPara.put(JCP_PATH, new String(Base64.encode(
	    			fullPath.getBytes(), 2)).trim());
	    	//是否是文件夹
	    	jsonPara.put(JCP_IF_DIR, String.valueOf(pModel.fileType));
	    	//文件新名字
	    	jsonPara.put(JCP_NEW_NAME, new String(Base64.encode(
	    			pNewName.getBytes(), 2)).trim());
	    	// Both the path and the new name are Base64 encoded, and ifDir carries fileType as
	    	// text, e.g. 1 becomes "1"; a JSONException is only logged, leaving mPostData at its
	    	// previous value.
	    	mPostData = JsonUtil.getParamsWithAction(JCA_RENAME, jsonPara);
		} catch(JSONException e) {
			KbLog.error(LOG_ID, "setParams error: " + e);
		}
	}
	
	
	@Override
	public byte[] getBody() {
		return mPostData.getBytes();
	}
	
	@Override
	protected Response<FileResponse> parseNetworkResponse(NetworkResponse response) {
		FileResponseParser parser = new FileResponseParser(response);
        // A null parse result is still wrapped as a success with no cache entry; deliverResponse
        // handles that case.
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
		
		// errorNo 0 goes to the success listener, which is not null-checked; any other code
		// reaches the error listener as "unknown failure." without the code itself.
		switch(response.errorNo) {
		case 0:
			mListener.onResponse(response);
			break;
		default:
			if(mErrListener != null) {
				mErrListener.onErrorResponse(new VolleyError("unknown failure."));
			}
			KbLog.debug(LOG_ID, "unknown failure.");
			break;
		}
	}
}
