package com.taobao.django.client.io.output;

import com.taobao.django.client.io.TransferredListener;
import org.apache.commons.io.output.CountingOutputStream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 监听数据传输进度
 */
public class ProgressOutputStream extends CountingOutputStream {

    /**
     * May be null; afterWrite then reports nothing.
     */
    private TransferredListener transferedChangedListener;

    public ProgressOutputStream(OutputStream out, TransferredListener transferedChangedListener) {
        super(out);
        setTransferedChangedListener(transferedChangedListener);
    }

    /**
     * Reports the current {@link #getByteCount()} to the listener after each write.
     *
     * @throws java.io.IOException if the data cannot be written to the output stream
     */
    @Override
    protected void afterWrite(int n) throws IOException {
        // 通知进度条
        if (null != transferedChangedListener) {
            // Passes getByteCount() rather than this write's n, so each report is a total and not
            // a single write's size.
            transferedChangedListener.onTransferred(getByteCount());
        }

    }

    public TransferredListener getTransferedChangedListener() {
        return transferedChangedListener;
    }

    /**
     * May be replaced while writing; later writes report to the new listener.
     */
    public void setTransferedChangedListener(TransferredListener transferedChangedListener) {
        this.transferedChangedListener = transferedChangedListener;
    }
}
