/*
 * Wraps an input-stream part of a multipart HTTP body so that writing it reports progress. Each
 * constructor hands the stream, content type or file name to InputStreamBody and keeps the
 * listener. writeTo then wraps the target stream in a ProgressOutputStream bound to that listener,
 * and InputStreamBody copies the input through that wrapper.
 */
package com.taobao.django.client.io;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.InputStreamBody;
import com.taobao.django.client.io.output.ProgressOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 输入流的HttpBody，增加进度显示，继承自InputStreamBody，
 * 重写writeTo方法，通过ProgressOutputStream回调传输进度
 * 
 * 
 */
public class ProgressInputStreamBody extends InputStreamBody {
	/**
	 * Replaced on every writeTo call and holds only the wrapper from the latest write.
	 */
	private ProgressOutputStream progressOutputStream;
	/**
	 * 进度改变监听
	 */
	private TransferredListener transferedChangedListener;

	/**
	 * @param in
	 * 			输入流
	 * @param contentType
	 * 			ContentType
	 * @param filename
	 * 			文件名
	 * @param transferredChangedListener
	 * 			进度改变监听
	 */
	public ProgressInputStreamBody(InputStream in, ContentType contentType,
			String filename, TransferredListener transferredChangedListener) {
		super(in, contentType, filename);
		this.transferedChangedListener = transferredChangedListener;
	}

	/**
	 * @param in
	 * 			输入流
	 * @param contentType
	 * 			ContentType
	 * @param transferedChangedListener
	 * 			进度改变监听
	 */
	public ProgressInputStreamBody(InputStream in, ContentType contentType,
			TransferredListener transferedChangedListener) {
		super(in, contentType);
		this.transferedChangedListener = transferedChangedListener;
	}

	/**
	 * @param in
	 * 			输入流
	 * @param fileName
	 * 			文件名
	 * @param transferedChangedListener
	 * 			进度改变监听
	 */
	public ProgressInputStreamBody(InputStream in, String fileName,
			TransferredListener transferedChangedListener) {
		// This form leaves the content type to InputStreamBody's default, and fileName only names
		// the part.
		super(in, fileName);
		this.transferedChangedListener = transferedChangedListener;
	}

	/**
	 * The wrapper is built per write because the destination stream is only known when the request
	 * entity is written.
	 */
	@Override
	public void writeTo(OutputStream out) throws IOException {
		progressOutputStream = new ProgressOutputStream(out,
				transferedChangedListener);
		super.writeTo(progressOutputStream);
	}

}
