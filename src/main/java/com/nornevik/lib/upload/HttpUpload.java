/*
 * Uploads one slice of a stream by HTTP POST and returns an integer read from the response body.
 * upload skips offset bytes and buffers the next uploadContentLength bytes in memory. It wraps
 * them in a stream that reports progress to the listener and stamps the last-read time, then runs
 * the request through NornevikHttp. Meanwhile a watchdog thread aborts the request once no read
 * has happened for over 30 seconds. cancel may be called from another thread: it sets a flag that
 * is checked before the request, inside each bulk entity read and after the response, and it
 * aborts a request already in flight.
 */
package com.nornevik.lib.upload;

import android.util.Xml;

import com.nornevik.lib.exception.UploadException;
import com.nornevik.lib.http.NornevikHttp;
import com.nornevik.lib.log.Log;
import com.nornevik.lib.provider.NornevikContent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.util.EntityUtils;

public class HttpUpload
{
    /** Logging tag */
    private static final String TAG_LOG = "HttpUpload";

    /** Buffer size for file file upload */
    private static final int BUFFER_SIZE = 1024;

    /** Indicates if cancelled by external */
    private boolean mcancel = false;
    /**
     * True only from just before executeHttpRequest until the finally block; cancel aborts the
     * request only while this is set.
     */
    private boolean mRequest = false;

    /** Reference to the upload listener */

    private UploadListener listener = null;


	private HttpPost mHttpRequest;
	private NornevikHttp mHttpApi;
	/**
	 * Time of the last entity read, set by the watchdog when it starts and by each
	 * UploadByteArrayInputStream bulk read; the watchdog measures idleness against it.
	 */
	private long mUploadWriterTime = 0;
	private boolean mHttpAbort = false;// 超时线程是否已经abort了http请求
	private boolean mUploadTimerCancel = false;// 通知超时线程停止

    public HttpUpload(NornevikHttp ka,HttpPost httpRequest, UploadListener listener)
	{
		mHttpApi = ka;
        mHttpRequest = httpRequest;
        this.listener = listener;
    }
    public HttpUpload(NornevikHttp ka,HttpPost httpRequest)
	{
        this(ka,httpRequest, null);
    }

    public void setUploadListener(UploadListener listener)
    {
        this.listener = listener;
    }
    
    /**
     * contentLength is the whole file's size and is what the listener is told. offset is where the
     * slice begins in both requestIs and the file, and uploadContentLength is the slice size
     * actually sent. Throws UploadException(1) on cancel, and UploadException(4) on an I/O failure
     * or a non-200 status. Otherwise returns the parsed body or 0.
     */
    public int upload(InputStream requestIs, long contentLength, long offset, long uploadContentLength,String fileName)
    throws IOException, UploadException
    {
        // InputStream.skip may return 0 without being at the end, so a zero result falls back to
        // reading one byte: -1 ends the loop early, otherwise that byte counts as skipped.
        // Example: offset 3000 with skip returning 1024 then 0 subtracts 1024, then 1 after the
        // single read, and so on until remaining reaches 0.
        if (offset > 0)
        {
            Log.trace(TAG_LOG, "Skip " + offset + " bytes from request InputStream");
            long remaining = offset;
            while (remaining > 0)
            {
                long skipped = requestIs.skip(remaining);
                if (skipped <= 0)
                {
                    if (requestIs.read() == -1)
                    {
                        break;
                    }
                    skipped = 1;
                }
                remaining -= skipped;
            }
        }
        byte[] buffer = new byte[BUFFER_SIZE];
        // Pre-sized to uploadContentLength and never written more than that, so its array never
        // grows and getContent returns exactly uploadContentLength bytes.
        UploadByteArrayOutputStream swapStream = new UploadByteArrayOutputStream((int) uploadContentLength);
        int size = -1;
        long totalSize = uploadContentLength;
        byte[] bb = null;
        try{
            // Each read asks for at most the bytes still owed, so the slice never reads past its
            // end: with uploadContentLength 2500 and full reads the requests are 1024, 1024 and
            // 452. A -1 ends the loop early.
            while ( totalSize > 0 && (size = requestIs.read(buffer, 0,(int) Math.min(BUFFER_SIZE, totalSize))) != -1)
            {
            	totalSize -= size;
            	swapStream.write(buffer, 0, size);
            }
            bb = swapStream.getContent();
        }
        finally
        {
            requestIs.close();
        }
        Log.info(TAG_LOG, "length====" + bb.length);
        // The progress counter starts at offset so the listener sees positions in the whole file:
        // contentLength 10000 and offset 4000 give uploadStarted(10000) and progress values from
        // 4000 upward.
        UploadByteArrayInputStream uis = new UploadByteArrayInputStream(bb, (int) offset, listener, (int) contentLength);

        if (listener != null)
        {
            listener.uploadStarted((int) contentLength);
        }
        Log.debug(TAG_LOG, "uploadContentLength=" + uploadContentLength + " contentLength=" + contentLength +" offset="+ offset);
        // A declared length with chunking off sends a fixed Content-Length equal to the slice
        // size.
        InputStreamEntity reqEntity = new InputStreamEntity(uis, uploadContentLength);
        reqEntity.setContentType("binary/octet-stream");
        reqEntity.setChunked(false);
        mHttpRequest.setEntity(reqEntity);
        Thread th = null;
        HttpResponse response;

        try
        {
            // Checked before the watchdog starts, so a cancel issued earlier never opens a
            // connection.
            if (isQueryCancelled())
            {
                Log.debug(TAG_LOG, "upload cancelled");
                throw new UploadException(1);
            }
            // Aborts the request when nothing has been written for more than 30 seconds
            th = new Thread(new Runnable()
			{
				@Override
				public void run() {

					// Starts the idle clock when the thread starts. The loop checks only every 20
					// seconds, so an abort lands at the first check more than 30 seconds after the
					// last read, up to about 50 seconds after it. The finally block ends the loop
					// through mUploadTimerCancel and the interrupt.
					mUploadWriterTime = System.currentTimeMillis();
					while(!mUploadTimerCancel)
					{
						if((System.currentTimeMillis() - mUploadWriterTime) > 30000)
						{
							mHttpAbort = true;
							mHttpRequest.abort();
							break;
						}
						try {
							Thread.sleep(20000);
						} catch (InterruptedException e) {
						}
					}
				}

			});
            th.start();
            // Set only after the watchdog is running and cleared in finally, bounding the window
            // in which cancel calls abort.
            mRequest = true;
            // insertUpload records a code per attempt: 1 before the request, 2 on success, 3 on an
            // I/O failure, and 4 when the failure message contains "timed out".
            NornevikContent.StatisticesLog.insertUpload(1);
            long sStartTime = System.currentTimeMillis();
            response = mHttpApi.executeHttpRequest(mHttpRequest);
            NornevikContent.StatisticesLog.insertUpload(2);
            long sTime = System.currentTimeMillis() - sStartTime;
            // Rate is bytes per whole elapsed second: 6000 bytes in 2500 ms divides by 2 to give
            // 3000. Under one second the divisor would be 0, so the slice size itself is recorded.
            NornevikContent.StatisticesLog.insertUploadRate((sTime/1000)>0?(uploadContentLength/(sTime/1000)):uploadContentLength);
        }
        catch (UploadCancel cancel)
        {
            Log.debug(TAG_LOG, "UploadCancel upload cancelled");
            throw new UploadException(1);
        }
        catch (IOException e)
        {
            if (e.getMessage() != null && e.getMessage().contains("timed out"))
            {
                NornevikContent.StatisticesLog.insertUpload(4);
            }
            else
            {
                NornevikContent.StatisticesLog.insertUpload(3);
            }
            if (mHttpAbort)
            {
                throw new UploadException(4);
            }
            throw new UploadException(4);
        }
        finally
        {
            // Runs on success and failure alike. It stops the watchdog, marks the request as no
            // longer in flight and drops both buffer references so the slice array can be
            // collected.
            swapStream.close();
            mUploadTimerCancel = true;
            mRequest = false;
            Log.info(TAG_LOG, "ip:"+mHttpRequest.getURI().toString());
            try
            {
                uis.close();
            }
            catch (IOException e)
            {
                // No need to get notified
            }
            if (th != null)
            {
                // Wakes the watchdog from its 20-second sleep, so it sees mUploadTimerCancel and
                // exits at once.
                th.interrupt();
            }
        }

        // Checking if upload has been cancelled by external
        if (isQueryCancelled())
        {
            Log.debug(TAG_LOG, "upload cancelled");
            throw new UploadException(1);
        }

        StatusLine statusLine;
        statusLine = response.getStatusLine();
        int statusCode = statusLine.getStatusCode();
        Log.debug(TAG_LOG, "Response is: " + statusCode);
        // Only status 200 counts as success; any other code, including other 2xx values, goes into
        // UploadException(4, statusCode).
        if (statusCode != HttpStatus.SC_OK)
        {
            throw new UploadException(4, statusCode);
        }

        // uploadEnded fires only after a 200 response, so a failed or cancelled upload never
        // reports an end.
        if (listener != null)
        {
            listener.uploadEnded();
        }
        int sResult = 0;
        try{
        	// The body is read as UTF-8 text and parsed as a decimal int. Any failure, such as an
        	// empty or non-numeric body, leaves the result at 0.
        	sResult = Integer.valueOf(EntityUtils.toString(response.getEntity(), Xml.Encoding.UTF_8.toString()));
        }catch(Exception e)
        {
        	
        }
        return sResult;
    }


    /**
     * Cancel current upload
     */
    public void cancel()
    {
        Log.debug(TAG_LOG, "Cancelling current upload");
        this.mcancel = true;
        // Abort applies only while the request runs; at other times the flag alone stops upload at
        // its next check.
        if(mRequest)
            mHttpRequest.abort();
    }

    /**
     * Returns true if current upload is cancelled
     *
     * @return True if current upload is cancelled
     */
    private boolean isQueryCancelled()
    {
        return this.mcancel;
    }

    /**
     * Class used to monitor output of upload
     */
    private class UploadInputStream extends InputStream
    {
        private InputStream is;
        private int offset;
        private int current;
        private UploadListener listener;
        private int contentLength;

        /**
         * Progress is kept as a whole percent of contentLength, and a contentLength of 0 pins it
         * at 0 to avoid dividing by zero. Example: offset 50 of 200 starts at 25 percent.
         */
        public UploadInputStream(InputStream is, int offset, UploadListener listener, int contentLength)
        {
            this.is = is;
            this.offset = offset;
            this.listener = listener;
            this.contentLength = contentLength;
            if (contentLength != 0)
            {
                current = offset * 100 / contentLength;
            }
            else
            {
                current = 0;
            }
        }

        @Override
        public int read() throws IOException
        {
            if (isQueryCancelled())
            {
                Log.debug(TAG_LOG, "Upload cancelled");
                throw new IOException("Upload cancelled");
            }
            int res = is.read();
            if (listener != null)
            {
                // The listener hears only when the whole percent changes, so with contentLength
                // 200 it is called every second byte.
                offset += 1;
                int newCurrent;
                if (contentLength != 0)
                {
                    newCurrent = offset * 100 / contentLength;
                }
                else
                {
                    newCurrent = 0;
                }
                if (newCurrent != current)
                {
                    listener.uploadProgress(offset);
                    current = newCurrent;
                }
            }
            return res;
        }

        @Override
        public void close() throws IOException
        {
            is.close();
        }

        @Override
        public int available() throws IOException
        {
            return is.available();
        }

        @Override
        public void mark(int readlimit)
        {
            is.mark(readlimit);
        }

        @Override
        public boolean markSupported()
        {
            return is.markSupported();
        }

        @Override
        public void reset() throws IOException
        {
            is.reset();
        }

        @Override
        public long skip(long n) throws IOException
        {
            return is.skip(n);
        }
    }

    /**
     * Serves the buffered slice to the HTTP entity. Each bulk read checks the cancel flag,
     * refreshes mUploadWriterTime so the watchdog sees activity, and reports progress.
     */
    private class UploadByteArrayInputStream extends ByteArrayInputStream
    {
        private long lastListened = 0;
        private long intervalMs = 500;

        public UploadByteArrayInputStream(byte[] buf, int offset, UploadListener listener, int contentLength)
        {
            super(buf);
            this.offset = offset;
            this.listener = listener;
        }

        private int offset;
        private UploadListener listener;

        @Override
        public synchronized int read(byte[] buffer, int contentoffset, int length)
        {
            if (isQueryCancelled())
            {
                Log.debug(TAG_LOG, "Upload cancelled");
                throw new UploadCancel("Upload cancelled");
            }
            int res = super.read(buffer, contentoffset, length);
            offset += length;
            long now = System.currentTimeMillis();
			mUploadWriterTime = now;
            if (listener != null)
            {
                // Throttles callbacks to one per 500 ms or more: reads 200 ms apart report only on
                // every third read.
                if (now - lastListened > intervalMs)
                {
                    lastListened = now;
                    listener.uploadProgress(offset);
                }
            }
            return res;
        }

        @Override
        public void close() throws IOException
        {
            super.close();
            // ByteArrayInputStream.close does nothing, so clearing buf is what releases the slice
            // array when upload's finally block closes this stream.
            buf = null;
        }
    }

    private class UploadByteArrayOutputStream extends ByteArrayOutputStream
    {
        public UploadByteArrayOutputStream(int size)
        {
            super(size);
        }

        /**
         * Returns the backing array itself, not a copy, sized to its capacity rather than to the
         * bytes written.
         */
        public byte[] getContent()
        {
            return buf;
        }

        @Override
        public void close() throws IOException
        {
            super.close();
            buf = null;
        }
    }

    /**
     * Unchecked signal from the entity read to upload, where it is caught and turned into
     * UploadException(1).
     */
    private class UploadCancel extends RuntimeException
    {
        private static final long serialVersionUID = 1L;

        public UploadCancel(String detailMessage)
        {
            super(detailMessage);
        }
    }

}
