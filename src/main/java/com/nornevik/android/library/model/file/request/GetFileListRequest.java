/*
 * Fetches the listing of one server directory and mirrors it into the local FileModel table.
 * setParams stores both the JSON body and the directory path. After parsing, accessDatabase uses
 * that path to replace the directory's stored rows with the fresh list, drop the subtrees of
 * folders that vanished, and stamp the directory's own row with the server's modification time,
 * all in one ORMLite batch. deliverResponse then hands the parsed reply to the listener whatever
 * its errorNo.
 */
package com.nornevik.android.library.model.file.request;

import android.content.Context;
import android.util.Base64;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.nornevik.android.library.API;
import com.nornevik.android.library.log.KbLog;
import com.nornevik.android.library.model.file.FileDbHelper;
import com.nornevik.android.library.model.file.FileModel;
import com.nornevik.android.library.model.file.response.FileResponse;
import com.nornevik.android.library.model.file.response.FileResponseParser;
import com.nornevik.android.library.util.CommonUtil;
import com.nornevik.android.library.util.JsonUtil;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFileListRequest extends Request<FileResponse> {

	private static final KbLog.LogId LOG_ID = KbLog.getKbLogId("GetFileListRequest");
    //json api
    public static final String JCA_GET_FILE_LIST = "getInfo";

    //json参数列表
    public static final String JCP_UID = "uid";
    public static final String JCP_SID = "sid";
    public static final String JCP_PATH = "path";
    public static final String JCP_ITEM_NUMBER = "itemNums";
    public static final String JCP_MODIFY_TIME = "modiTime";

    
    
	/**
	 * mRequestParams is the POST body, and mDirPath is the plain, not Base64, path that accessDb
	 * later uses as the file_path key; only setParams sets them.
	 */
	private String mRequestParams;
	private String mDirPath;
	
    private final Response.Listener<FileResponse> mListener;
    private Context mContext;

    public GetFileListRequest(Context context, Response.Listener<FileResponse> listener, Response.ErrorListener errorListener) {
        super(Method.POST, API.getInstance(context).FILE_DATA_API, errorListener);
        this.mContext = context;
        this.mListener = listener;
        setNeedAccessDatabase(true);
    }
    
    
    /**
     * Must run before the request is queued; on a JSONException both fields keep their old values.
     * The path is sent Base64 encoded, and the itemNums key is always sent as 0.
     */
    public void setParams(String uid, String sid, String dirpath, int itemNums, long modiTime) {
		try {
			JSONObject jsonParam=new JSONObject();
			jsonParam.put(JCP_UID, uid);
	    	jsonParam.put(JCP_SID, sid);
	    	jsonParam.put(JCP_PATH, new String(Base64.encode(
	    			dirpath.getBytes(), Base64.NO_WRAP)).trim());
	    	jsonParam.put(JCP_ITEM_NUMBER, 0);
	    	jsonParam.put(JCP_MODIFY_TIME, modiTime);
	    	mRequestParams=JsonUtil.getParamsWithAction(GetFileListRequest.JCA_GET_FILE_LIST,
	    			jsonParam);
	    	mDirPath=dirpath;
		} catch(JSONException e) {
			KbLog.error(LOG_ID, "setParams failure: " + e);
		}
    }

    @Override
    public byte[] getBody() {
    	return mRequestParams.getBytes();
    }

    @Override
    protected Response<FileResponse> parseNetworkResponse(NetworkResponse response) {
    	FileResponseParser parser = new FileResponseParser(response);
        return Response.success((FileResponse) parser.parse(), null);
    }

    @Override
    protected void accessDatabase(Response<?> response) {
        FileResponse responseModel = (FileResponse) response.result;
        // Nothing is written unless the reply parsed and errorNo is 0, so a failed listing leaves
        // the cached rows untouched.
        if(null == responseModel || 0 != responseModel.errorNo) {
            KbLog.debug(LOG_ID, "accessDatabase: null UserSpaceModel or not 0 errorNo.");
            return;
        }
        try {
    		accessDb(mContext, mDirPath, responseModel.fileInfo, responseModel.modiTime);
        } catch (Exception e) {
            KbLog.error(LOG_ID, "accessDatabase failure: " + e);
            throw new RuntimeException();
        }
    }

    @Override
    protected void accessFilesystem(Response<?> response) {
    }

    @Override
    protected void deliverResponse(FileResponse response) {
        // The listener is called even for a null reply or a nonzero errorNo, so it must check both
        // itself.
        mListener.onResponse(response);
    }
	
    
    /**
     * 处理文件信息并写入数据库
     * @param dirPath 目录路径，如 '/'
     * @param fileInfo 文件信息
     * @param modiTime 时间戳
     * @throws Exception
     */
    protected void accessDb(final Context context, String dirPath,
    		List<FileModel> fileInfo, long modiTime) throws Exception {
    	// A null fileInfo is treated as an empty directory, which deletes every stored row under
    	// dirPath.
    	final List<FileModel> fl = ((fileInfo == null) ? (new LinkedList<FileModel>()) : fileInfo);
    	
    	final Set<String> names = new HashSet<String>();
    	
    	//记录最新的文件夹名称
    	for(FileModel m : fl) {
    		if(1 == m.fileType) {
    			names.add(m.fileName);
    		}
    	}
    	
    	Dao<FileModel, Integer> dao = FileDbHelper.getInstance(context).getDao();
    	QueryBuilder<FileModel, Integer> qb = dao.queryBuilder();
    	qb.where().eq("file_path", dirPath);
    	// ofl holds every row whose file_path is exactly dirPath, that is, the direct children;
    	// all of them are deleted later, not only the stale ones.
    	final List<FileModel> ofl = dao.query(qb.prepare());
    	
    	//删除多余的文件夹
    	final List<FileModel> tmp = new LinkedList<FileModel>();
    	for(FileModel m : ofl) {
    		if(1 != m.fileType) {
    			continue;
    		}
    		
    		// A folder stored locally but missing from the new list, e.g. old /docs/a when the
    		// server now lists only b, must also lose everything beneath it.
    		if(!names.contains(m.fileName)) {
    			tmp.add(m);	//删除不存在的文件夹的递归子内容
    		}
    	}

    	String pnid = setFileParams(fl, dirPath);
    	accessDbFiles(dao, ofl, tmp, fl, modiTime, pnid);
    	
    	//清除本次多余的目录数据
    	names.clear();
    	ofl.clear();
    	tmp.clear();
    }
    
    
    protected String setFileParams(List<FileModel> fl, String dirPath) {
    	// pnid is the fingerprint of the directory path itself; each child's nodeID is the
    	// fingerprint of its full path, built without a doubled slash at the root: "/" plus "a"
    	// gives "/a", while "/docs" plus "a" gives "/docs/a".
    	String pnid = CommonUtil.computeFingerprint(dirPath);
    	for(FileModel m : fl) {
    		m.filePath = dirPath;
    		m.parentNodeID = pnid;
    		m.nodeID = CommonUtil.computeFingerprint(dirPath + (dirPath.length() == 1 ? "" : "/") + m.fileName);
    	}
    	return pnid;
    }
    
    protected void accessDbFiles(final Dao<FileModel, Integer> pDao,
    		final List<FileModel> pToDel, final List<FileModel> pToDelRecur,
    		final List<FileModel> pToAdd, final long pLastModifyDate,
    		final String pNid) throws Exception {
    	// All deletes, inserts and the timestamp update run through callBatchTasks as one batch;
    	// an exception from any step propagates out of accessDbFiles.
    	pDao.callBatchTasks(new Callable<Void>() { 
        	@Override
        	public Void call() throws Exception {
        		
        		//直接删除
        		pDao.delete(pToDel);
        		
        		//删除递归子内容
        		for(FileModel m : pToDelRecur) {
        			DeleteBuilder<FileModel, Integer> db = pDao.deleteBuilder();
        			String subDir = m.filePath + (m.filePath.length() == 1 ? "" : "/") + m.fileName;
            		// The eq matches the folder's direct children and the LIKE matches deeper
            		// levels, e.g. for /docs/a it removes /docs/a/x and /docs/a/x/y but not
            		// /docs/ab.
            		db.where().eq("file_path", subDir).or().like("file_path", subDir + "/%");
            		pDao.delete(db.prepare());
        		}
        		
        		//更新
        		for(FileModel m : pToAdd) {
        			pDao.create(m);
        		}
        		
        		//记录目录更新时间
                UpdateBuilder<FileModel, Integer> ub = pDao.updateBuilder();
                // The row updated is the one whose node_id equals the fingerprint of dirPath,
                // built the same way setFileParams builds a child's nodeID; when no such row
                // exists, nothing changes.
                ub.where().eq("node_id", pNid);
                ub.updateColumnValue("last_modify_date", pLastModifyDate);
                pDao.update(ub.prepare());

        		return null;
            }
		});
    }
}
