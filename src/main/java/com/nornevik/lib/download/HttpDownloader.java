/*
 * Streams an HTTP response body into a caller's output stream, optionally resuming from a byte
 * offset through a Range header. The two-argument download does one request, checks the status,
 * copies the body in 4096-byte chunks, reports to the optional listener, and always closes both
 * streams before returning or throwing. The one-argument download wraps it in a retry loop. That
 * loop resumes from the partial length of a failed attempt, or restarts from zero after a refused
 * resume. The cancel flag and the in-flight flag are shared between the copy loop and cancel,
 * which aborts the request only while one is running. The cancel flag is never cleared, so once
 * cancel is called an instance fails every later download.
 */
package com.nornevik.lib.download;

import com.nornevik.cloud.log.Log;
import com.nornevik.lib.exception.DownloadException;
import com.nornevik.lib.exception.ResumeException;
import com.nornevik.lib.http.NornevikHttp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpRequestBase;

public class HttpDownloader {

    private static final int DEFAULT_CHUNK_SIZE = 4096;
    /**
     * With a limit of 1 the first attempt already reaches it, so any failure in the one-argument
     * download is thrown instead of retried.
     */
    private static final int MAX_RETRY = 1;

    private static final String TAG_LOG = "HttpDownloader";

    private NornevikHttp mHttpApi;
    private HttpRequestBase mHttpRequest; // Request to execute
    private DownloadListener listener = null;

    /**
     * Set by cancel and never reset; checked before and after the request and on every chunk.
     */
    private boolean mcancel = false;

    /**
     * True only from just before the request is sent until the copy loop ends, so cancel aborts
     * the request only in that window.
     */
    private boolean mRequest = false;

    /**
     * Creates a new HttpDownloader
     * 
     * @param api HTTP API
     * @param req HTTP request for downloading the content
     * @param listen download progress listener, may be null
     */
    public HttpDownloader(NornevikHttp api, HttpRequestBase req, DownloadListener listen) {
        mHttpApi = api;
        mHttpRequest = req;
        listener = listen;
    }

    public HttpDownloader(NornevikHttp api, HttpRequestBase req) {
        this(api, req, null);
    }

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Downloads the remote content into the given output stream.
     * 
     * @param os the output stream
     * 
     * @return total downloaded length
     * @throws DownloadException
     */
    public long download(OutputStream os) throws DownloadException, IOException {
        // Trace with the limit of 1: the first pass sets retries to 1. A DownloadException is then
        // rethrown as is. A ResumeException is rethrown as a DownloadException carrying the bytes
        // copied so far.
        int retries = 0;
        long downloaded = 0; // Number of bytes read from response and actually copied to disk
        boolean retry = true;
        do {
            try {
                retries++;
                // Zero means nothing is kept, so -1 is passed and the request goes out without a
                // Range header.
                if (downloaded == 0) {
                    // Fresh start (first run or error and we lost all)
                    downloaded = download(os, -1);
                } else {
                    Log.info(TAG_LOG, "Resuming download at " + downloaded);
                    downloaded = download(os, downloaded);
                }
                retry = false;
            } catch (ResumeException e) {
                if (retries >= MAX_RETRY) {
                    throw new DownloadException("Cannot download item", downloaded);
                }
                retry = true;
                downloaded = 0; // Failed to resume download, we restart from scratch
            } catch (DownloadException e) {
                if (retries >= MAX_RETRY) {
                    throw e;
                }
                retry = true;
                // The exception's partial length becomes the resume offset of the next pass.
                downloaded = e.getPartialLength(); // Remaining part is downloaded
                // Start over
            }
        } while (retry);
        return downloaded;
    }

    public long resume(OutputStream os, long resumeFrom) throws DownloadException, IOException,
            ResumeException {
        // Unlike download(OutputStream), a refused resume surfaces as ResumeException and nothing
        // is retried.
        return download(os, resumeFrom);
    }

    /**
     * Cancels current download
     */
    public void cancel() {
        Log.debug(TAG_LOG, "Cancelling current download");
        mcancel = true;
        // Only a request marked in flight is aborted; otherwise the flag alone stops the next
        // checkCancel or loop test.
        if (mRequest)
            mHttpRequest.abort();
    }

    private boolean isDownloadCancelled() {
        return mcancel;
    }

    private void checkCancel() throws DownloadException {
        if (mcancel)
            throw new DownloadException("Download cancelled", 0, 1);
    }

    /**
     * Performs one request. A positive resumeFrom becomes both the Range start and the starting
     * count, so the returned total includes bytes from earlier attempts. Only 200 is accepted for
     * a fresh request and only 206 for a resumed one; any other status consumes the body and
     * throws.
     */
    public long download(OutputStream os, long resumeFrom) throws DownloadException, IOException,
            ResumeException {

        long downloaded = 0;
        if (resumeFrom > 0) {
            downloaded = resumeFrom;
        }

        boolean resume = false;
        boolean io_error = false;
        InputStream bi = null;
        try {

            if (resumeFrom > 0) {
                resume = true;
                StringBuffer range = new StringBuffer();
                // For resumeFrom 1000 the header is bytes=1000-, asking for everything from byte
                // 1000 to the end.
                range.append("bytes=").append(resumeFrom).append("-");
                mHttpRequest.setHeader("Range", range.toString());
            }

            // A cancel before the request is sent throws here without contacting the server.
            // DownloadException is not an IOException, so it passes the catch below and only the
            // finally runs.
            checkCancel();

            mRequest = true;

            // executes the request
            HttpResponse rsp = mHttpApi.executeHttpRequest(mHttpRequest);
            checkCancel();
            int response = rsp.getStatusLine().getStatusCode();
            Log.debug(TAG_LOG, "Response is: " + response);
            HttpEntity entity = rsp.getEntity();

            // Reported to the listener before the status is checked, so error responses also
            // trigger downloadStarted. A length the entity does not know is negative.
            long filelength = entity.getContentLength();
            if (listener != null)
                listener.downloadStarted(filelength);
            boolean res = false;

            if (resume) {
                if (response == HttpStatus.SC_PARTIAL_CONTENT) { // 206: Resume works
                    res = true;
                } else {
                    Log.info(TAG_LOG, "Server refused resuming download");
                    // The body is consumed before throwing so the response content is released; a
                    // failure while doing so is ignored.
                    try { entity.consumeContent(); } catch (IOException e) {}
                    throw new ResumeException("Cannot resume download");
                }
            } else if (response == HttpStatus.SC_OK) {
                res = true;
            }

            if (!res) {
                Log.error(TAG_LOG, "Http request failed. Server replied: " + response);
                try { entity.consumeContent(); } catch (IOException e) {}
                throw new DownloadException("HTTP error code: " + response, 0, 8, response);
            }

            // The wrapper's close also consumes the entity, so closing it in the finally releases
            // the response.
            bi = new InputStreamWrapper(entity.getContent(), entity);
            // first download chunk of remote file
            byte[] buffer = new byte[DEFAULT_CHUNK_SIZE];
            int rd;
            long curTime = 0;
            long downloadedSize = 0;
            while ((rd = bi.read(buffer)) != -1) {
                // A cancel noticed here drops the chunk unwritten and leaves the loop; the check
                // after the finally then throws with the count so far.
                if (isDownloadCancelled()) {
                    break;
                }

                // Write failures are caught separately so they end as the write-failure exception
                // after cleanup, not through the network-error handler below.
                try {
                    os.write(buffer, 0, rd);
                } catch (IOException e) {
                    // It's the output stream that raised the exception, not the input one.
                    // We need to remember that.
                    Log.error(TAG_LOG, "Cannot write output stream", e);
                    io_error = true;
                    break;
                }

                // A cancel during the write throws here, after the chunk is written but before it
                // is counted.
                checkCancel();

                downloaded += rd;

                long nowTime = System.currentTimeMillis();
                if (listener != null) {
                    // Progress goes out on the first chunk and then at most once per 500 ms, with
                    // the rate computed over the bytes since the last report.
                    if ((nowTime - curTime) > 500 || curTime == 0) {
                        listener.downloadProgress(downloaded,
                                calculateDowloadRate(downloadedSize, downloaded, nowTime - curTime));
                        // 保存当前文件下载位置
                        curTime = nowTime;
                        downloadedSize = downloaded;
                    }
                }
            }
            mRequest = false;

        } catch (IOException e) {
            // Failures from executing the request or reading the body end here.
            Log.error(TAG_LOG, "Http download failed with a network error " + downloaded, e);
            throw new DownloadException(9, e.getMessage());

        } finally {
            // Both streams are closed on every path, including success, so the caller's output
            // stream is closed by this method. Close errors are ignored.
            mRequest = false;
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }

            if (bi != null) {
                try {
                    bi.close();
                } catch (IOException e) {
                }
            }
        }

        // A cancel that broke the loop is reported here, after cleanup, with the bytes copied so
        // far.
        if (isDownloadCancelled()) {
            throw new DownloadException("Download cancelled", downloaded, 1);
        }

        // Reached only when a write failed; downloadEnded is not called in that case or on cancel.
        if (io_error) {
            throw new DownloadException("Cannot write output stream", 7L);
        }
        if (listener != null)
            listener.downloadEnded();

        return downloaded;
    }

    /**
     * Delegates every read to the entity's stream and adds only entity cleanup on close.
     */
    private class InputStreamWrapper extends InputStream {

        private InputStream is;
        private HttpEntity entity;

        public InputStreamWrapper(InputStream is, HttpEntity entity) {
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
            // Consuming after closing the stream releases the entity's remaining content.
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
        public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
            return is.read(buffer, byteOffset, byteCount);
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

    /**
     * Returns KB per second: whole KB since the last report, times 1000, divided by the elapsed
     * ms, and 0 when no time passed. For 204800 new bytes in 500 ms it is 200 * 1000 / 500 = 400.
     * On the first report the period is the full current time, so the rate is about 0.
     */
    private synchronized int calculateDowloadRate(long preSize, long currSize, long preiodTime) {
        long sSize = (currSize - preSize) / 1024;
        if (preiodTime == 0)
            return 0;
        else
            return (int) ((sSize * 1000) / preiodTime); // KB

    }

}
