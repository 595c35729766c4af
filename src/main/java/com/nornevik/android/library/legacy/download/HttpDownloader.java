/*
 * Streams an HTTP response body into a caller's OutputStream and reports start, progress with a
 * KB/s rate, and end to an optional DownloadListener. download(OutputStream, long) runs the shared
 * request through NornevikHttp, adding a Range header when resuming, checks the status, and copies
 * the body in 4096-byte chunks. download(OutputStream) wraps that in a loop that can resume from a
 * failure's partial length or restart from zero after a refused resume. cancel() sets a flag that
 * is checked around the request and in the copy loop, and it aborts the request while mRequest
 * marks it as in flight. Every download call closes both streams before it returns.
 */
package com.nornevik.android.library.legacy.download;

import com.nornevik.android.library.legacy.exception.DownloadException;
import com.nornevik.android.library.legacy.exception.ResumeException;
import com.nornevik.android.library.legacy.http.NornevikHttp;
import com.nornevik.cloud.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

public class HttpDownloader {
    private static final String TAG_LOG = "HttpDownloader";

    /**
     * Compared with nb_retry after its increment, so at 1 the first failure is rethrown; each unit
     * above 1 allows one more resume or restart attempt.
     */
    private static final int MAX_RETRY = 1;
    private static final int DEFAULT_CHUNK_SIZE = 4096;

    private NornevikHttp mHttpApi;
    
    /**
     * Shared by every download call and by cancel(), which aborts it.
     */
    private HttpRequestBase mHttpRequest;
    
    private DownloadListener listener = null;

    /**
     * Once set it stays set, so every later download call on this object fails at its first
     * checkCancel.
     */
    private boolean mcancel = false;
    /**
     * True only from just before executeHttpRequest until the finally block, the window in which
     * cancel() calls abort().
     */
    private boolean mRequest = false;

    public HttpDownloader(NornevikHttp httpApi, HttpRequestBase request) {
        this(httpApi, request, null);
    }

    public HttpDownloader(NornevikHttp httpApi, HttpRequestBase request, DownloadListener listener) {
        this.mHttpApi = httpApi;
        this.mHttpRequest = request;
        this.listener = listener;
    }

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Downloads the file.
     * When this method is called, a download is started (and a request is done).
     * In case of download fail, this method will try to automatically resume
     * the download while retries remain. 
     * 
     * @param os           Stream where data is written
     * @return             The downloaded length
     * @throws DownloadException
     * @throws IOException 
     */
    public long download(OutputStream os) throws DownloadException, IOException {
        // Also serves as the resume offset: 0 means start fresh, and any other value is passed as
        // the offset of the next attempt.
        long totalLength = 0;
        int nb_retry = 0;
        boolean resumeRetry = false;
        do {
            ++nb_retry;
            resumeRetry = false;
            try {
                if (totalLength == 0) {
                    // An offset of -1 means no Range header is sent.
                    totalLength = download(os, -1);
                } else {
                    Log.info(TAG_LOG,"Resuming download at " + totalLength);
                    totalLength = download(os, totalLength);
                }
            } catch (DownloadException e) {
                if (nb_retry < MAX_RETRY) {
                    resumeRetry = true;
                    // The next attempt resumes from the bytes the failed attempt reported as
                    // written.
                    totalLength = e.getPartialLength();
                } else {
                    throw e;
                }
            } catch (ResumeException e) {
                if (nb_retry < MAX_RETRY) {
                    resumeRetry = true;
                    // After a server refuses Range, the next attempt is a full request.
                    totalLength = 0;
                } else {
                    // With retries used up, a refused resume reaches the caller as a
                    // DownloadException that carries the offset that was tried.
                    throw new DownloadException("Cannot download item", totalLength);
                }
            }
        } while (resumeRetry);
        return totalLength;
    }

    /**
     * Resume a previous download.
     * This method will resume the download from the currentLength.
     * A new request is done, and a Range header is built to set the start offset of the download.
     * 
     * @param os           Stream where data is written
     * @param currentLength The start of seek
     * @throws DownloadException
     * @throws IOException 
     * @throws ResumeException 
     */
    public long resume(OutputStream os, long currentLength) throws DownloadException, IOException, ResumeException {
        // An offset of 0 or less does a full download without a Range header. The returned length
        // counts the offset: resuming at 1000 and reading 500 bytes returns 1500.
        return download(os, currentLength);
    }

    /**
     * Cancel download.
     * This method cancels current download, and interrupts stream read.
     */
    public void cancel() {
        Log.debug(TAG_LOG, "Cancelling current download");
        mcancel = true;
        // abort() is attempted only while a request is in flight, so a cancel made before or after
        // a download only sets the flag.
        if (mRequest) {
            mHttpRequest.abort();
        }
    }

    private boolean isDownloadCancelled() {
        return mcancel;
    }

    private void checkCancel() throws DownloadException {
        if (mcancel) {
            throw new DownloadException("Download cancelled",0,1);
        }
    }
    
    /**
     * Converts the bytes gained over timestamp milliseconds into whole KB per second. KB are
     * truncated before dividing: 0 to 102400 bytes over 500 ms gives 100 KB and 1000*100/500 =
     * 200. Fewer than 1024 new bytes give 0, and a zero interval returns 0 instead of dividing by
     * zero.
     */
    private synchronized int calculateDowloadRate(long preSize, long currSize, long timestamp){
        long sSize = (currSize - preSize) / 1024L;
        return timestamp == 0 ? 0 : (int)(1000 * sSize / timestamp);
    }

    /**
     * Download the file.
     * This method is responsible for writing the response stream into the outputStream.
     * 
     * @param os           The stream where the downloader writes incoming data.
     * @param resumeOffset If > 0, a resume request will be done at this offset.
     * @return The downloaded length, including the resume offset.
     * @throws DownloadException
     * @throws IOException
     */
    public long download(OutputStream os, long resumeOffset) throws DownloadException, IOException, ResumeException {
        long totalLength = 0;
        // Starting at the offset makes progress and the return value count the position in the
        // whole file.
        long downloadedLength = (resumeOffset > 0) ? resumeOffset : 0;
        boolean resumeResponse = false;
        boolean osFull = false;
        InputStream is = null;
        HttpResponse httpResponse;
        HttpEntity httpEntity;
        int reponseCode = -1;
        try {
            // Add 'Range' header if necessary (for resumed download)
            if (resumeOffset > 0) {
                resumeResponse = true;
                StringBuffer range = new StringBuffer();
                // An offset of 1000 gives "bytes=1000-", which asks for byte 1000 through the end.
                range.append("bytes=").append(resumeOffset).append("-");
                mHttpRequest.setHeader("Range", range.toString());
            }

            // Checked both before and after the blocking request, so a cancel skips sending the
            // request or reading the body.
            checkCancel();
            mRequest = true;
            httpResponse = mHttpApi.executeHttpRequest(mHttpRequest);
            checkCancel();
            reponseCode = httpResponse.getStatusLine().getStatusCode();
            Log.debug(TAG_LOG, "Response is: " + reponseCode);
            httpEntity = httpResponse.getEntity();
            // We get the file length
            totalLength = httpEntity.getContentLength();
            
            // This fires before the status check, so a listener may see a start for a response
            // that then fails.
            if (listener != null) {
                listener.downloadStarted(totalLength);
            }
            // If the server did not understand the resume download Range header,
            // we have a ResumeException here. 
            boolean response_ok = false;
            if (resumeResponse) {
                // A resumed request accepts only 206 Partial Content; any other status, 200
                // included, gives a ResumeException, so a body that does not start at the offset
                // is never written at that offset.
                if (reponseCode == 206) {
                    response_ok = true;
                } else {
                    Log.info(TAG_LOG, "Server refused resuming download");
                    // The body is drained before throwing. A failure to drain is ignored so that
                    // the intended exception is the one thrown.
                    try { httpEntity.consumeContent(); } catch (IOException e) {}
                    throw new ResumeException("Cannot resume download");
                }
            } else if (reponseCode == 200) {
                response_ok = true;
            }
            if (!response_ok) {
                Log.error(TAG_LOG, "Http request failed. Server replied: " + reponseCode);
                try { httpEntity.consumeContent(); } catch (IOException e) {}
                throw new DownloadException("HTTP error code: "+ reponseCode, 0, 8, reponseCode);
            }
            
            is = new InputStreamWrapper(httpEntity.getContent(),httpEntity);
            
            // This reads and writes the InputStream:            
            byte[] buffer = new byte[DEFAULT_CHUNK_SIZE];
            int readLen;
            long timestamp = 0L;
            long preSize = 0L;
            long current = 0L;
            
            // The read happens before the cancel flag is tested, so a cancel seen here drops the
            // chunk just read instead of writing it.
            while (((readLen = is.read(buffer)) != -1) && !isDownloadCancelled()) {
                try {
                    os.write(buffer, 0, readLen);
                 } catch (IOException ioe) {
                     Log.error(TAG_LOG, "Cannot write output stream", ioe);
                     osFull = true;
                     break;
                 }
                        
                // A cancel seen here throws with a partial length of 0. A cancel first seen at the
                // loop test falls through to the check after finally, which reports
                // downloadedLength.
                checkCancel();
                downloadedLength += readLen;
                current = System.currentTimeMillis();
                // Progress fires on the first chunk (timestamp 0) and then at most once per 500
                // ms; preSize and timestamp mark the start of the next rate interval.
                if(listener != null && (current - timestamp > 500 || timestamp == 0)){
                    listener.downloadProgress(downloadedLength, 
                            this.calculateDowloadRate(preSize, downloadedLength, current - timestamp));
                    timestamp = current;
                    preSize = downloadedLength;
                }
            }
        } catch (IOException e) {
            // IOExceptions from the request or from reading become a DownloadException;
            // DownloadException and ResumeException thrown above pass straight through the finally
            // block.
            Log.error(TAG_LOG, "Http download failed with a network error " + downloadedLength, e);
            throw new DownloadException(9, e.getMessage());
        } finally {
            // Runs on every path, success included, so the caller's OutputStream is closed when
            // this returns. Clearing mRequest keeps cancel() from aborting a finished request.
            mRequest = false;
            if (os != null) {
                try { os.close(); } catch (IOException e) {}
            }
            if (is != null) {
                try { is.close(); } catch (IOException e) {}
            }
        }

        // Reached with the flag set only when the cancel was seen at the loop test or after the
        // loop ended.
        if (isDownloadCancelled()) {
            // Stop reading if download is cancelled:
            throw new DownloadException("Download cancelled", downloadedLength, 1);
        }
        if (osFull) {
            // Stop reading if destination stream is buggy:
            throw new DownloadException("Cannot write output stream", 7L);
        }
        // downloadEnded fires only after a completed copy, never after a cancel, a write failure
        // or an exception.
        if (listener != null) {
            listener.downloadEnded();
        }
        return downloadedLength;
    }
    
    /**
     * Passes every call to the entity's stream; only close() does more, consuming the entity after
     * closing the stream so that the connection is released.
     */
    private class InputStreamWrapper  extends InputStream {
        
        private InputStream is;
        
        private HttpEntity entity;
        
        public InputStreamWrapper(InputStream is,HttpEntity entity){
            this.is = is;
            this.entity = entity;
        }

        @Override
        public int available() throws IOException {
            return is.available();
        }

        @Override
        public void close() throws IOException {
            is.close();
            entity.consumeContent();
        }

        @Override
        public void mark(int readlimit) {
            is.mark(readlimit);
        }

        @Override
        public boolean markSupported() {
            return is.markSupported();
        }

        @Override
        public int read() throws IOException {
            return is.read();
        }

        @Override
        public int read(byte[] buffer) throws IOException {
            return is.read(buffer);
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            return is.read(buffer, offset, length);
        }

        @Override
        public void reset() throws IOException {
            is.reset();
        }

        @Override
        public long skip(long byteCount) throws IOException {
            return is.skip(byteCount);
        }
        
        
    }
}
