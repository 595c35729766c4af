/*
 * Fetches one directory listing from the server and syncs the local "file" table with it before
 * handing the response on. setParams stores the path and the body. After parsing, accessDatabase
 * skips results with account errors or a non-zero errorNo and otherwise calls accessDb. accessDb
 * loads the stored rows of the directory, picks folders missing from the new listing and sets ids
 * on the new entries. accessDbFiles then replaces the directory's rows, removes the vanished
 * folders' contents and stamps the directory's modify time, all in one transaction.
 * deliverResponse forwards every result, including null or error results.
 */
package com.nornevik.android.library.file.request;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Base64;

import com.android.volley.NetworkResponse;
import com.android.volley.ext.Request;
import com.android.volley.Response;
import com.nornevik.android.library.account.AccountManager;
import com.nornevik.android.library.common.db.NornevikDbManager;
import com.nornevik.android.library.config.API;
import com.nornevik.android.library.file.model.FileModel;
import com.nornevik.android.library.file.response.FileResponse;
import com.nornevik.android.library.file.response.FileResponseParser;
import com.nornevik.android.library.log.KbLog;
import com.nornevik.android.library.util.CommonUtil;
import com.nornevik.android.library.util.JsonUtil;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FileListGetRequest extends Request<FileResponse> {

	public static final String JCP_UID = "uid";
	public static final String JCP_SID = "sid";
	public static final String JCP_MODIFY_TIME = "modiTime";
	public static final String JCP_PATH = "path";
	public static final String JCP_ITEM_NUMBER = "itemNums";
	public static final String JCA_GET_FILE_LIST = "getInfo";
	
    private static final KbLog.LogId LOG_ID = KbLog.getKbLogId("GetFileListRequest");
    /**
     * Exact match on file_path, so only direct children of a directory are selected.
     */
    private static final String SELECTION_GET_FILE = "file_path = ? ";
    private static final String SELECTION_NODE_ID = "node_id = ? ";
    private static final String STATEMENT_DEL_DIRECTLY = "DELETE FROM file WHERE _id = ? ";
	/**
	 * The second argument is folderPath + "/%", so this removes the folder's direct entries and
	 * everything nested below it.
	 */
	private static final String STATEMENT_DEL_LIKE = "DELETE FROM file WHERE file_path = ? OR file_path LIKE ? ";
	
	private final Response.Listener<FileResponse> mListener;
	private String mRequestParams;
	private String mDirPath;

	public FileListGetRequest(Context pContext, Response.Listener<FileResponse> pListener,Response.ErrorListener pErrorListener) {
		super(Method.POST, API.getInstance(pContext).HANDSET1, pErrorListener);
        mListener = pListener;
        setNeedAccessDatabase(true);
	}
	
	public void setParams(String uid, String sid, String dirPath, int itemNums, long modifyTime) {
		try {
			JSONObject jsonPara = new JSONObject();
			jsonPara.put(JCP_UID, uid);
			jsonPara.put(JCP_SID, sid);
			jsonPara.put(JCP_PATH, new String(Base64.encode(dirPath.getBytes(), Base64.NO_WRAP)).trim());
			// The itemNums argument is not used here; 0 is always sent.
			jsonPara.put(JCP_ITEM_NUMBER, 0);
			jsonPara.put(JCP_MODIFY_TIME, modifyTime);
			mRequestParams = JsonUtil.getParamsWithAction(JCA_GET_FILE_LIST, jsonPara);
			// The path is saved only after the body is built; on JSONException both keep their
			// earlier values.
			mDirPath = dirPath;
		} catch (JSONException e) {
			KbLog.error(LOG_ID, "setParams failure: " + e);
		}
	}

	@Override
	public byte[] getBody(){
		return mRequestParams.getBytes();
	}

	@Override
	protected Response<FileResponse> parseNetworkResponse(NetworkResponse pNetworkResponse) {
		FileResponseParser parser = new FileResponseParser(pNetworkResponse);
		return Response.success(parser.parse(), null);
	}

    @Override
    protected void accessDatabase(Response<?> pResponse) {
        // The cast relies on parseNetworkResponse producing a FileResponse.
        FileResponse fileResponse = (FileResponse) pResponse.result;

        // A null result skips the account error check and is handled below.
        if (fileResponse != null && AccountManager.getInstance().processAccountError(fileResponse.errorNo)) {
            // When the account check reports an error, the local table is left untouched.
            return;
        }
        
        if (fileResponse == null || fileResponse.errorNo != 0) {
            KbLog.debug(LOG_ID, "accessDatabase: null UserSpaceModel or not 0 errorNo.");
            return;
        }

        try {
            accessDb(mDirPath, fileResponse.fileInfo, fileResponse.modiTime);
        } catch (Exception e) {
            KbLog.error(LOG_ID, "accessDatabase failure: " + e);
            // The caught exception is logged and replaced by a bare RuntimeException.
            throw new RuntimeException();
        }
    }

	@Override
	protected void accessFilesystem(Response<?> pResponse) {
	}

    @Override
    protected void deliverResponse(FileResponse pNetworkResult) {
        // There is no errorNo or null check here, unlike the other requests, so the listener
        // receives error results too.
        mListener.onResponse(pNetworkResult);
    }

    protected void accessDbFiles(SQLiteDatabase pDb, List<FileModel> pToDel, List<FileModel> pToDelRecur, List<FileModel> pToAdd, long pLastModifyDate, String pNid) throws Exception {
    	// setTransactionSuccessful is the last step, so an exception anywhere rolls back the whole
    	// batch; it is logged and not rethrown, so accessDb's caller sees no failure.
    	pDb.beginTransaction();
    	try {
    		SQLiteStatement statement = pDb.compileStatement(STATEMENT_DEL_DIRECTLY);
    		// accessDb passes every stored row of the directory here, so all direct children are
    		// deleted by _id and come back through the inserts below.
    		for (FileModel fm : pToDel) {
    			statement.clearBindings();
    			statement.bindLong(1, fm._id);
    			statement.execute();
    		}
    		statement = pDb.compileStatement(STATEMENT_DEL_LIKE);
    		for (FileModel fm : pToDelRecur) {
    			statement.clearBindings();
    			// Matches the folder's children and anything below them; '%' or '_'
    			// inside a name also act as wildcards.
    			String folderPath = fm.filePath + (fm.filePath.length() == 1 ? "" : "/") + fm.fileName;
    			statement.bindString(1, folderPath);
    			statement.bindString(2, folderPath + "/%");
    			statement.execute();
    		}
    		// The column order has to match the order in which FileModel.bindStatement binds its
    		// thirteen values.
    		statement = pDb.compileStatement("INSERT INTO file(file_type, node_id, parent_node_id, file_length, last_modify_date, gcid, file_name, file_path, share_id, lan_share_id, host_id, mid, django_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
    		for (FileModel fm : pToAdd) {
    			statement.clearBindings();
    			FileModel.bindStatement(statement, fm);
    			statement.execute();
    		}
    		statement.close();
    		ContentValues values = new ContentValues();
    		values.put("last_modify_date", pLastModifyDate);
    		// The directory's own row, whose node_id is the fingerprint of its path, gets the
    		// server's modify time; if no row matches, nothing is updated.
    		pDb.update("file", values, SELECTION_NODE_ID, new String[]{pNid});
    		pDb.setTransactionSuccessful();
    	} catch (Exception e) {
    		KbLog.error(LOG_ID, "" + e);
    	} finally {
    		pDb.endTransaction();
    	}
    }

	protected void accessDb(String pDirPath, List<FileModel> pFileList, long pModifyTime) throws Exception {
		List<FileModel> toAddFiles = pFileList;
		// A null listing counts as empty, so every stored row of the directory is deleted and
		// nothing is inserted.
		if (pFileList == null) {
			toAddFiles = new LinkedList<FileModel>();
		}
		// Folders are compared by name only; a stored folder survives if any directory in the new
		// listing has the same name.
		Set<String> dirName = new HashSet<String>();
		for(FileModel fm : toAddFiles){
			if(FileModel.DIR == fm.fileType){
				dirName.add(fm.fileName);
			}
		}
		// 1. select query locally 
		// store all files in pDirPath
		SQLiteDatabase db = NornevikDbManager.getInstance().acquireDb();
		List<FileModel> oldFiles = getFilesInPath(db, pDirPath);
		// 2. delete old records
        // only delete invalid folders recursively. 
		List<FileModel> toDelFileList = new LinkedList<FileModel>();
		for(FileModel fm : oldFiles){
			// For example, a stored folder "b" under "/x" that is missing from the new listing has
			// everything under "/x/b" deleted, along with its own row.
			if(FileModel.DIR == fm.fileType && !dirName.contains(fm.fileName)){
				toDelFileList.add(fm);
			}
		}
		// This has to run before accessDbFiles, because the inserts bind the filePath and node ids
		// set here.
		String nId = rewriteFileParams(toAddFiles, pDirPath);
		accessDbFiles(db, oldFiles, toDelFileList, toAddFiles, pModifyTime, nId);
		dirName.clear();
		oldFiles.clear();
		toDelFileList.clear();
        NornevikDbManager.getInstance().releaseDb();
	}
	
	private List<FileModel> getFilesInPath(SQLiteDatabase pDb, String pDirPath){
		List<FileModel> res = new LinkedList<FileModel>();
		// Only rows whose file_path equals pDirPath are loaded, so deeper descendants are never
		// read here.
		Cursor cursor = pDb.query("file", null, SELECTION_GET_FILE, new String[] { pDirPath }, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				FileModel fm = FileModel.createFileModelFromCursor(cursor);
				res.add(fm);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return res;
	}

	/**
	 * Sets path and node ids of the files in pDirPath and returns the directory's node id.
	 */
	protected String rewriteFileParams(List<FileModel> pFileList, String pDirPath){
		// A child's node id is the fingerprint of its full path: for example "/docs" and "a.txt"
		// give "/docs/a.txt", while "/" and "a.txt" give "/a.txt".
		String pnid = CommonUtil.computeFingerprint(pDirPath);
		for(FileModel fm : pFileList){
			fm.filePath = pDirPath;
			fm.parentNodeID = pnid;
			fm.nodeID = CommonUtil.computeFingerprint(pDirPath + (pDirPath.length() == 1 ? "" : "/") + fm.fileName);
		}
		return pnid;
	}
}
