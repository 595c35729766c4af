/*
 * Uploads one local file to a file service through FileApi and then registers it with the Nornevik
 * server, reporting start, progress and failures to a NornevikUploadListener. Callers run
 * uploadPre first, which validates the user, storage and task and sets the muploadFile and
 * fileLength that uploading depends on, then call uploading. Files under 4 MiB go up in one direct
 * request; larger files open a chunk transaction, send each chunk with retries and then commit it,
 * and a stored unfinished chunk record lets a later call resume. Both paths finish in
 * uploadFileCommit, which records the photo id and may add it to an album, while cancel sets a
 * flag polled between steps and inside the transfer listeners.
 */
package com.nornevik.android.library.legacy.uploadtask;

import android.content.ContentValues;
import android.text.TextUtils;

import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.controller.NornevikClientHttpApi;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.entity.albums.PhotoStream;
import com.nornevik.android.library.legacy.exception.UploadException;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.util.Common;
import org.apache.commons.io.FilenameUtils;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.cloud.log.Log;
import com.taobao.django.client.api.FileApi;
import com.taobao.django.client.exception.DjangoClientException;
import com.taobao.django.client.exception.TransferCanceledException;
import com.taobao.django.client.io.ChunkTransferredListener;
import com.taobao.django.client.io.TransferredListener;
import com.taobao.django.client.module.req.ChunkUpTxnCommitReq;
import com.taobao.django.client.module.req.ChunkUpTxnOpenReq;
import com.taobao.django.client.module.req.ChunkUpTxnProcessReq;
import com.taobao.django.client.module.req.FileUpReq;
import com.taobao.django.client.module.resp.ChunkUpTxnCommitResp;
import com.taobao.django.client.module.resp.ChunkUpTxnOpenResp;
import com.taobao.django.client.module.resp.ChunkUpTxnProcessResp;
import com.taobao.django.client.module.resp.DjangoFileInfoResp;
import com.taobao.django.client.module.resp.FileUpResp;
import com.taobao.django.client.util.MD5Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class NornevikUpload
{ 
    final private static String TAG = NornevikUpload.class.getName();
    final private static int KB = 1024;

    public final static int UPLOAD_TYPE_AUTO = 1;
    public final static int UPLOAD_TYPE_NONE = 2;

    /**
     * Byte length of every chunk except the last, and the size threshold for direct upload; a 10
     * MiB file has chunks starting at 0, 4,194,304 and 8,388,608, the last one 2 MiB long.
     */
    final private static long CHUNK_SIZE = 4 * 1024 * 1024;
    
    private final static int RELATIVETIME = 23*60*60*1000+30*60*1000;

    /**
     * Set by cancel and polled through iscancel before each step and by both listener classes,
     * which throw TransferCanceledException to abort a transfer already in progress.
     */
    private boolean mCancel;
    /**
     * Assigned only in uploadPre; every upload method reads it, so uploadPre must return true
     * before uploading is called.
     */
    private File muploadFile;

    private int mUploadType = UPLOAD_TYPE_NONE;

    private UserInfoPreference mUserInfoPreference;
    private UserInfo mUserInfo;

    private FileApi mUploadFileApi;

    private FileUploadListener mFileUploadListener;
    private ChunkUploadListener mChunkUploadListener;

    /**
     * Caller-supplied task; the upload writes djangoId, fileGcid, photoId and fileLength back into
     * it, and getUploadTaskInfo exposes it afterwards.
     */
    private UploadTaskInfo mcurrTask;

    private NornevikUploadListener mNornevikUploadListener;

    /**
     * Number of chunks to send, taken from the server when a transaction is opened or from the
     * stored record when resuming; it bounds the chunk loop and is saved in failure records.
     */
    private int mChunkCount = 0;
    
    /**
     * Cursor passed to getPhotoStreamPage and replaced by its result, so repeated album commits on
     * the same instance continue from the previous value.
     */
    private long lastTime = 0;
    
    /**
     * Mutable record for one upload: the caller fills paths, serverPath, createTime, uploadType,
     * autoUploadHash and albumId, and the upload fills the length, ids and gcid.
     */
    public static class UploadTaskInfo {
        public String filePath;
        public String fileName;
        public String serverPath;
        public long fileLength;
        public String djangoId;
        public String photoId;
        public String autoUploadHash;
        public String fileMD5;
        public long createTime;
        public String fileGcid;
        public int uploadType;
		public long albumId;
    }

    /**
     * User info is read once here, so later preference changes are not seen by this instance; a
     * null user is left for uploadPre to reject.
     */
    public NornevikUpload(UploadTaskInfo sTask, NornevikUploadListener listener) {
    	mcurrTask = sTask;
        mNornevikUploadListener = listener;
        mFileUploadListener = new FileUploadListener();
        mChunkUploadListener = new ChunkUploadListener();
        mUserInfoPreference = NornevikAppRuntime.getInstance().getUserInfoPreference();
        mUserInfo = mUserInfoPreference.getUserInfo();
        mUploadFileApi = NornevikAppRuntime.getInstance().getDjangoClient().getFileApi();
    }

    public void setUploadType(int type) {
        mUploadType = type;
    }

    private boolean iscancel() {
        return mCancel;
    }

    public void cancel() {
        Log.info(TAG, "cancel");
        mCancel = true;
    }

    /**
     * Runs its checks in order and stops at the first failure, which is reported to the listener
     * and returns false; status 3 is used only for a cancel seen here.
     */
    public boolean uploadPre()
    { 
        if (mUserInfo == null || TextUtils.isEmpty(mUserInfo.getloginName()) || TextUtils.isEmpty(mUserInfo.getUpUrl())) {
            nornevikUploadEnded(new UploadException(2), 4);
            return false;
        }

        if (!Common.isSDCardAvailable()) { // check sdcard
            nornevikUploadEnded(new UploadException(7), 4);
            return false;
        }

        if (mcurrTask == null || TextUtils.isEmpty(mcurrTask.filePath)
                || TextUtils.isEmpty(mcurrTask.fileName)) {
            nornevikUploadEnded(new UploadException(6),
                    4);
            return false;
        }

        // The path is joined from filePath and fileName by Common; a missing file is reported the
        // same way as an incomplete task.
        muploadFile = new File(Common.getFileFullPath(mcurrTask.filePath, mcurrTask.fileName));
        if (muploadFile == null || !muploadFile.exists()) {
            nornevikUploadEnded(new UploadException(6),
                    4);
            return false;
        }

        if (iscancel()) {
            nornevikUploadEnded(new UploadException(1),
                    3);
            return false;
        }

        if (mcurrTask == null) {
            nornevikUploadEnded(new UploadException(6),
                    4);
            return false;
        }

        // Length taken from disk drives the direct-or-chunked choice, every chunk boundary and the
        // total passed to nornevikUploadStarted.
        mcurrTask.fileLength = muploadFile.length();

        return true;
    }
    
    public UploadTaskInfo getUploadTaskInfo(){
        return mcurrTask;
    }

    /**
     * Takes one of three routes: resume a stored chunk transaction, direct upload, or a new chunk
     * transaction; each successful route ends by committing and returns that commit's result.
     */
    public boolean uploading()
    {
        if (iscancel()) {
            nornevikUploadEnded(new UploadException(1),
                    3);
            return false;
        }

        DjangoFileInfoResp tmpfileinfo = null;
        String fileid = mcurrTask.djangoId;
        // A single stored record is loaded without matching it to this task; the resume uses the
        // record's own file id, sequence and total.
        NornevikContent.TaskChunk unfinishedTask = NornevikContent.TaskChunk.loadUnFinishedChunk();
        // Resuming needs both a djangoId already on the task and a stored record; otherwise the
        // file is uploaded from scratch.
        if (!TextUtils.isEmpty(fileid) && unfinishedTask != null) {
            try {
                long createTime = mcurrTask.createTime;
                long timeDif = NornevikAppRuntime.getInstance().getDjangoClient().getCorrectServerTime()- createTime;
                // Resume with the stored chunk record only when less than 23.5 hours (84,600,000
                // ms) of corrected server time have passed since createTime; otherwise the stored
                // record is deleted and nothing is uploaded on this call, so it returns false.
                if ( timeDif < RELATIVETIME) { // 判断时间有效性
                    if (null != unfinishedTask) {
                        fileid = unfinishedTask.mFileId;
                        int total = unfinishedTask.mTotalSequence;
                        mChunkCount = total;
                        int sequence = unfinishedTask.mSequence;
                        // The stored sequence is the 1-based chunk that failed, so a record with
                        // sequence 3 restarts at chunk 3, byte 8,388,608.
                        if (uploadChunkWithFileId(unfinishedTask.mFileId, sequence)) {
                            return uploadChunkCommit(fileid);
                        }
                    }
                } else {
                    // An expired record is deleted and no new upload starts in this call, so the
                    // next call with no record goes down the fresh-upload branch.
                    NornevikContent.TaskChunk.deleteUnfinishedChunk(unfinishedTask.mFileId);
                }

            } catch (DjangoClientException e) {
                Log.error(TAG, "DjangoClientException"+e);
                nornevikUploadEnded(new UploadException(5),
                        4);
                return false;
            }

        } else {
            // Strictly less than CHUNK_SIZE goes direct, so a file of exactly 4,194,304 bytes is
            // sent as chunks.
            if (mcurrTask.fileLength < CHUNK_SIZE) {
                FileUpResp response = uploadFile();
                // Success needs file info, whose id becomes the task's djangoId before the file is
                // registered.
                if (response != null && response.isSuccess() && response.getFileInfo() != null) {
                    fileid = response.getFileInfo().getId();
                    mcurrTask.djangoId = fileid;
                    return uploadFileCommit(fileid);
                }
            } else {
                //make the record of doing chunk uploading
                long debugChunkStep1 = System.currentTimeMillis();
                // A null result was already reported by uploadChunkGetFileId, so this branch just
                // falls through to return false.
                tmpfileinfo = uploadChunkGetFileId();
                Log.info("statistic_time", "upload file by chunk step 1 spend time = " + (System.currentTimeMillis() - debugChunkStep1) + ", file size: " + (mcurrTask == null ? 0 : mcurrTask.fileLength));
                if (tmpfileinfo != null) {
                    fileid = tmpfileinfo.getId();
                    mChunkCount = tmpfileinfo.getChunkNumber();
                    long creatTime = tmpfileinfo.getCreateTime();
                    // The update selects the task row by serverPath, so only that row receives
                    // this fileId and create_time.
                    ContentValues svalues = new ContentValues();
                    svalues.put("fileId", fileid);
                    svalues.put("create_time", creatTime);
                    NorneVikApp.getInstance().getApplicationContext().getContentResolver()
                        .update(NornevikContent.Task.CONTENT_URI, svalues, "server_path = ?", new String[]{mcurrTask.serverPath});
                    long debugChunkStep2 = System.currentTimeMillis();
                    // Sequence 0 makes uploadChunkWithFileId start at the first chunk, the same as
                    // sequence 1.
                    if (uploadChunkWithFileId(fileid, 0)) {
                        long debugChunkStep2End = System.currentTimeMillis();
                        Log.info("statistic_time", "upload file by chunk step 2 spend time = " + (debugChunkStep2End - debugChunkStep2));
                        boolean result = uploadChunkCommit(fileid);
                        Log.info("statistic_time", "upload file by chunk step 3 spend time = " + (System.currentTimeMillis() - debugChunkStep2End));
                        return result;
                    }
                }
            }
        }

        // Reached after an expired record or when the direct upload, the transaction open or a
        // chunk upload failed; those methods report their own failures before returning.
        return false;
    }

    /**
     * Computes the whole-file MD5 and gcid, then tries uploadDirect up to three times; on success
     * it stores the server's gcid and id in the task and returns the response, otherwise null
     * after reporting.
     */
    private FileUpResp uploadFile() {
        long fileSize = mcurrTask == null ? 0 : mcurrTask.fileLength;
        String fileMD5 = "";
        try {
            //calculate the md5 of file
            long md5StartTime = System.currentTimeMillis();
            // Any failure computing the MD5 is reported with status 4 before any network call or
            // start notification.
            fileMD5 = MD5Utils.getFileMD5String(muploadFile);
            Log.info("statistic_time", "upload single file calculate fileMd5 spend time = " + (System.currentTimeMillis() - md5StartTime) + ", file size: " + fileSize);
        } catch (Exception e) {
            
            nornevikUploadEnded(new UploadException(6),
                    4);
            return null;
        }

        FileUpResp response = null;

        // The total is announced before the gcid is computed; progress then arrives through
        // FileUploadListener during uploadDirect.
        nornevikUploadStarted(mcurrTask.fileLength);
        FileUpReq upreq = new FileUpReq(muploadFile, mFileUploadListener);
        upreq.setExt(FilenameUtils.getExtension(muploadFile.getName()));
        long gcidStartTime = System.currentTimeMillis();
        String gcid = Common.getFileMCID(muploadFile);
        Log.info("statistic_time", "upload single file calculate file gcid spend time= " + (System.currentTimeMillis() - gcidStartTime) + ", file size: " + fileSize);
        upreq.setGcid(gcid);
        if (!TextUtils.isEmpty(fileMD5)) {
            upreq.setMd5(fileMD5);
            // Three attempts in all: a failure drops the count to 2 and sleeps, then to 1 and
            // sleeps, and the third failure reports and returns without sleeping, so at most 60
            // seconds are spent waiting.
            int retrycount = 3;
            while (retrycount > 0) {
                Log.info("statistic_time", "upload single (size < 4M) retry count" + retrycount);
                long debugTime = System.currentTimeMillis();
                response = mUploadFileApi.uploadDirect(upreq);
                if (response != null && response.isSuccess()) {
                    // Rapid and normal success differ only in the log line.
                    if (response.isRapid()) {
                        Log.info("statistic_time", "upload single (size < 4M) rapid success spend time= " + (System.currentTimeMillis() - debugTime) + ", file size: " + fileSize);
                    } else {
                        Log.info("statistic_time", "upload single (size < 4M) normal success spend time= " + (System.currentTimeMillis() - debugTime) + ", file size: " + fileSize);
                    }

                    try {
                        // A missing ext map, "nornevik" entry or gcid either throws or leaves the
                        // gcid empty, and both cases are reported with status 4.
                        Map<String, Object> ext = response.getFileInfo().getExt();
                        @SuppressWarnings("unchecked")
						Map<String, String> kanboxmap = (Map<String, String>) ext.get("nornevik");
                        mcurrTask.fileGcid = kanboxmap.get("gcid");
                        if (TextUtils.isEmpty(mcurrTask.fileGcid)) {
                            nornevikUploadEnded(new UploadException(6),
                                    4);
                            return null;
                        }
                    } catch (Exception e) {
                        nornevikUploadEnded(new UploadException(6),
                                4);
                        Log.error(TAG, "response.getFileInfo().getExt().get(\"kanbox\").get(\"gcid\")", e);
                        return null;
                    }
                    if (response.getFileInfo() != null) {
                        mcurrTask.djangoId = response.getFileInfo().getId();
                    }
                    nornevikUploadEnded(null, 5);
                    return response;
                } else {
                    retrycount--;
                    if (retrycount == 0) {
                        nornevikUploadEnded(new UploadException(8),
                                4);
                        return null;
                    }
                    // Cancel is checked only after a failed attempt; a transfer in progress is
                    // stopped by the listener instead.
                    if (iscancel()) {
                        nornevikUploadEnded(new UploadException(1),
                                3);
                        return null;
                    }
                        try {
                            // An interrupt just ends the wait early and the next attempt follows.
                            Thread.sleep(30000);
                        } catch (Exception e) {
    
                        }
                }
            }

        } else {
            nornevikUploadEnded(new UploadException(6),
                    4);
            return null;
        }
        return null;
    }

    /**
     * Opens a chunk transaction for the file length and extension; a failed open is reported with
     * status 3 and gives null.
     */
    private DjangoFileInfoResp uploadChunkGetFileId() {
        ChunkUpTxnOpenReq req = new ChunkUpTxnOpenReq(mcurrTask.fileLength);
        req.setExtension(FilenameUtils.getExtension(muploadFile.getName()));
        // open the chunk upload transaction
        ChunkUpTxnOpenResp response = mUploadFileApi.uploadChunkOpen(req);
        if (response != null && response.isSuccess()) {
            return response.getFileInfo();
        } else {
            nornevikUploadEnded(new UploadException(8),
                    3);
            return null;
        }
    }

    /**
     * Sends chunks from the given 1-based sequence through mChunkCount, computing each chunk's
     * byte range, gcid and MD5 and trying it up to three times; true only when every chunk
     * succeeded.
     */
    private boolean uploadChunkWithFileId(String fileid, int lastSuccessSequence)
    {
        // Turns the 1-based sequence into a 0-based index: 0 and 1 both give 0, and 3 gives 2.
        int startSequence = lastSuccessSequence - 1 < 0 ? 0 : lastSuccessSequence - 1;
        nornevikUploadStarted(mcurrTask.fileLength);
        // One request object is reused for every chunk; its sequence, gcid and MD5 are replaced
        // per chunk below.
        ChunkUpTxnProcessReq processReq = new ChunkUpTxnProcessReq(fileid, muploadFile,
                startSequence + 1, mChunkUploadListener);
        // For startSequence 2 this is 8,388,608, the first byte of chunk 3.
        long startPos = startSequence * CHUNK_SIZE;
        long leftSize = mcurrTask.fileLength;
        boolean result = true;
        // The loop is bounded by mChunkCount, which is set when a new chunk transaction is
        // opened, or from the stored chunk record on the resume path.
        for (int i = startSequence; i < mChunkCount; i++) {
            int retrycount = 3;
            int currentSq = i + 1;
            if (iscancel()) {
                nornevikUploadEnded(new UploadException(1),
                        3);
                result = false;
                break;
            }
            // The final chunk takes only the remaining bytes: for a 10 MiB file the third chunk is
            // 10,485,760 minus 8,388,608, that is 2,097,152 bytes.
            long currentLength = (int) (CHUNK_SIZE < (mcurrTask.fileLength - startPos) ? CHUNK_SIZE
                    : (mcurrTask.fileLength - startPos));

            long endPos = startPos + currentLength;

            Log.info(TAG, "startPos:" + startPos + "  endPos:" + endPos);

            String cgcid = "";
            String cmd5 = "";
            // A file deleted mid-upload stops the loop with status 4.
            if(!muploadFile.exists())
            {
                nornevikUploadEnded(new UploadException(6),
                        4);
                result = false;
                break;
            }
            
            long debugCidTime = System.currentTimeMillis();
            // The gcid covers bytes startPos up to endPos of this chunk.
            cgcid = Common.getFile4MCID(muploadFile, startPos, endPos);
            Log.info("statistic_time", "upload chunk calculate cid spend time= " + (System.currentTimeMillis() - debugCidTime) + ", chunk number: " + currentSq);

            try {
            	long debugMd5Time = System.currentTimeMillis();
                // The MD5 is read by 1-based sequence and chunk size; an IOException leaves it
                // empty, which the check below turns into a status 4 failure.
                cmd5 = MD5Utils.getFileChunkMD5String(muploadFile, currentSq, CHUNK_SIZE);
                Log.info("statistic_time", "upload chunk calculate md5 spend time= " + (System.currentTimeMillis() - debugMd5Time) + ", chunk number: " + currentSq);
            } catch (IOException e) {
                Log.error(TAG, "getFileChunkMD5String", e);
            }

            Log.info(TAG, "upload file "+muploadFile.getName()+"  chunk index="+i+" md5="+cmd5);

            if (TextUtils.isEmpty(cgcid) || TextUtils.isEmpty(cmd5)) {
                nornevikUploadEnded(new UploadException(6),
                        4);
                result = false;
                break;
            }
            processReq.setGcid(cgcid);
            processReq.setMd5(cmd5);
            processReq.setSequence(currentSq);
            processReq.setChunkSize(CHUNK_SIZE);
            // Advanced before the retries, which resend the request already filled above.
            startPos = endPos;
            while (retrycount > 0) {
                Log.info("statistic_time", "upload chunk retry count = " + retrycount + ", chunk number: " + currentSq);
                if (iscancel()) {
                    nornevikUploadEnded(new UploadException(1),
                            3);
                    return false;
                }
                long debugChunkTime = System.currentTimeMillis();
                ChunkUpTxnProcessResp proccessResp = mUploadFileApi.uploadChunkProcess(processReq);
                if (proccessResp != null && proccessResp.isSuccess()) {
                    if(!proccessResp.isRapid())
                    {
                        // A non-rapid response must echo the local chunk MD5; a mismatch counts as
                        // a failed attempt and is retried at once, without the 30-second wait.
                        if (!proccessResp.getData().getMd5().equals(
                                cmd5)) {
                            Log.info(TAG, "md5 check false  djangomd5="+proccessResp.getData().getMd5()+" loca="+cmd5);
                            retrycount--;
                            if (retrycount == 0) {
                                // After the third failed attempt the chunk is recorded so that a
                                // later uploading call can resume from it.
                                addUploadChunkFailureRecord(fileid, cgcid, cmd5, currentSq);
                                nornevikUploadEnded(new UploadException(8),
                                        3);
                                return false;
                            }
                                                        
                            continue;

                        }
                    }
                    
                    // Zero ends the retry loop so the for loop moves on to the next chunk.
                    retrycount = 0;
                    if (proccessResp.isRapid()) { //rapid success
                        Log.info("statistic_time", "upload chunk rapid success spend time= " + (System.currentTimeMillis() - debugChunkTime) + ", chunk number: " + currentSq);
                        // A rapid chunk sends no transfer callbacks, so progress is set to whole
                        // chunks up to this one, e.g. 8,388,608 after chunk 2.
                        nornevikUploadProgress(currentSq * CHUNK_SIZE);
                        
                    } else {
                        Log.info("statistic_time", "upload chunk normal success spend time= " + (System.currentTimeMillis() - debugChunkTime) + ", chunk number: " + currentSq);
                    }

                    // Passing a null exception never reaches the listener, because
                    // nornevikUploadEnded forwards only non-null results.
                    nornevikUploadEnded(null, 5);

                } else {
                    retrycount--;

                    if (retrycount == 0) {
                        addUploadChunkFailureRecord(fileid, cgcid, cmd5, currentSq);
                        nornevikUploadEnded(new UploadException(8),
                                3);
                        return false;
                    }
                    if (iscancel()) {
                        nornevikUploadEnded(new UploadException(1),
                                3);
                        return false;
                    }
                    try {
                        // An interrupt only shortens the wait; the next attempt still follows.
                        Thread.sleep(30000);
                    } catch (Exception e) {

                    }

                }
            }

        }
        // False only when the loop broke on cancel, a missing file or an empty gcid or MD5, each
        // already reported.
        return result;
    }

    /**
     * Updates the stored record when it already belongs to this file id and inserts a new one
     * otherwise, saving the chunk's gcid, MD5, 1-based sequence and the total chunk count.
     */
    private void addUploadChunkFailureRecord(String fileid, String cgcid, String cmd5,
            int currentSq) {
        NornevikContent.TaskChunk unfinishedTask = NornevikContent.TaskChunk.loadUnFinishedChunk();
        if (null != unfinishedTask && TextUtils.equals(unfinishedTask.mFileId, fileid)) {
            NornevikContent.TaskChunk chunk = new NornevikContent.TaskChunk();
            chunk.mFileId = fileid;
            chunk.mGcid = cgcid;
            chunk.mMD5 = cmd5;
            chunk.mSequence = currentSq;
            chunk.mTotalSequence = mChunkCount;
            NornevikContent.TaskChunk.updateUnfinishedChunk(chunk);
        } else {
            NornevikContent.TaskChunk chunk = new NornevikContent.TaskChunk();
            chunk.mFileId = fileid;
            chunk.mGcid = cgcid;
            chunk.mMD5 = cmd5;
            chunk.mSequence = currentSq;
            chunk.mTotalSequence = mChunkCount;
            NornevikContent.TaskChunk.insertUnFinishedChunk(chunk);
        }
    }

    /**
     * Registers the uploaded file with the Nornevik server, and when albumId is non-zero also adds
     * it to that album; returns true only when the photo id is positive.
     */
    private boolean uploadFileCommit(String djangoid) {
        try {
            // A cancel here is reported with status 4, unlike status 3 in the transfer steps.
            if (iscancel()) {
                nornevikUploadEnded(new UploadException(8),
                        4);
                return false;
            }
            ///handle upload content to server
            long sphotoId = NornevikClientHttpApi.getInstance().addFile(mUserInfo.getSid(), mUserInfo.getUid()
                    , mcurrTask.fileGcid, mcurrTask.serverPath, mcurrTask.fileLength, djangoid, mcurrTask.uploadType, mcurrTask.autoUploadHash, mcurrTask.createTime);
            // Stored even when the id is zero or negative, so the task shows the server's answer
            // in every case.
            mcurrTask.photoId = String.valueOf(sphotoId);
            boolean result = (sphotoId > 0);
            if (result && mcurrTask.albumId != 0) { //album id
                ArrayList<String> photosAddList = new ArrayList<String>();
                photosAddList.add(String.valueOf(sphotoId));

                //update last time
                PhotoStream photoStream = NornevikClientHttpApi.getInstance().getPhotoStreamPage(mUserInfo.getUid(), mUserInfo.getSid(), 0, lastTime);
                lastTime = photoStream.getLastTime();

                if (iscancel()) {
                    nornevikUploadEnded(new UploadException(8),
                            4);
                    return false;
                }

                boolean isAdd = NornevikClientHttpApi.getInstance().addAlbumPhoto(mUserInfo.getUid(), mUserInfo.getSid(),
                        mcurrTask.albumId, photosAddList);

                // A failed album add removes the task row for this serverPath, but the method
                // still returns true because addFile succeeded.
                if (!isAdd) {
                    NorneVikApp.getInstance().getBaseContext().getContentResolver().delete(NornevikContent.Task.CONTENT_URI, "server_path = ?", new String[]{mcurrTask.serverPath});
                }
            }

            return result;

        } catch (Exception ex) {
            // Errors here, including a null user or network failure, are logged only and produce
            // false with no listener report.
            Log.error(TAG, "load uploadFileCommit error ", ex);
        }
        return false;
    }

    /**
     * Commits the chunk transaction, reads the gcid from the "nornevik" ext map, and then registers
     * the file through uploadFileCommit.
     */
    private boolean uploadChunkCommit(String fileid) {
        // upload chunk commit
        ChunkUpTxnCommitReq commitReq = new ChunkUpTxnCommitReq(fileid);
        // The commit must follow a successful run of every chunk for this file id.
        ChunkUpTxnCommitResp commitResp = mUploadFileApi.uploadChunkCommit(commitReq);

        if (commitResp != null && commitResp.isSuccess()) {

            try {
                Map<String, Object> ext = commitResp.getFileInfo().getExt();
                Map<String, String> kanboxmap = (Map<String, String>) ext.get("nornevik");
                mcurrTask.fileGcid = kanboxmap.get("gcid");
                if (TextUtils.isEmpty(mcurrTask.fileGcid)) {
                    // An empty gcid, or the exception below, returns false without telling the
                    // listener.
                    return false;
                }
            } catch (Exception e) {
                Log.error(TAG, "commitResp.getFileInfo().getExt().get(\"kanbox\").get(\"gcid\")", e);
                return false;
            }
            if (commitResp.getFileInfo() != null) {
                // The task's djangoId takes the commit response's id, while uploadFileCommit still
                // receives the fileid argument.
                mcurrTask.djangoId = commitResp.getFileInfo().getId();
            }
            Log.info(TAG,mcurrTask.djangoId+" gcid="+mcurrTask.fileGcid+" djangoid="+fileid);
            return uploadFileCommit(fileid);

        } else {
            return false;
        }
    }

    private void nornevikUploadStarted(long total) {
        if (mNornevikUploadListener != null) {
            mNornevikUploadListener.nornevikUploadStarted(total);
        }
    }

    private void nornevikUploadProgress(long current) {
        if (mNornevikUploadListener != null) {
            mNornevikUploadListener.nornevikUploadProgress(current);
        }
    }

    /**
     * Success calls pass null and are dropped, so callers learn of success only through the
     * methods' return values.
     */
    private void nornevikUploadEnded(UploadException result, int status) {
        if (mNornevikUploadListener != null && result != null) {
            mNornevikUploadListener.nornevikUploadEnded(result, status);
        }
    }

    /**
     * Converts per-chunk byte counts into an overall offset: chunk 3 with 1,000 bytes sent reports
     * 2 × 4,194,304 + 1,000 = 8,389,608.
     */
    class ChunkUploadListener implements ChunkTransferredListener {

        @Override
        public void onChunkTransferred(int chunkSequence, long transferredCount) {
            if (iscancel()) {
                // Throwing from inside the transfer callback aborts the chunk request in progress.
                throw new TransferCanceledException();
            }
         // report overall progress
            long allTransferred = (chunkSequence - 1) * CHUNK_SIZE + transferredCount;
            nornevikUploadProgress(allTransferred);
        }
    }

    /**
     * Forwards the single-file byte count unchanged, since a direct upload has no chunk offset to
     * add.
     */
    class FileUploadListener implements TransferredListener {
        @Override
        public void onTransferred(long transferredCount) {
            if (iscancel()) {
                throw new TransferCanceledException();
            }

            nornevikUploadProgress(transferredCount);
        }
    }
}
