/*
 * Wraps a file part of a multipart HTTP body so that writing it reports progress. Each constructor
 * passes its arguments on to FileBody and keeps the listener. When the request entity is written,
 * writeTo wraps the target stream in a ProgressOutputStream bound to that listener, and FileBody
 * then copies the file through that wrapper.
 */
package com.taobao.django.client.io;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.FileBody;
import com.taobao.django.client.io.output.ProgressOutputStream;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 文件的HttpBody，增加进度显示，继承自FileBody，
 * 重写writeTo方法，通过ProgressOutputStream回调传输进度
 * 
 * 
 */
public class ProgressFileBody extends FileBody {
	/**
	 * Holds the wrapper from the latest writeTo call. Each call makes a new one, so a body written
	 * twice starts with a fresh wrapper.
	 */
	private ProgressOutputStream progressOutputStream;
	/**
	 * 进度改变监听
	 */
	private TransferredListener transferedChangedListener;

	/**
	 * @param file
	 * 			文件
	 * @param contentType
	 * 			ContentType
	 * @param filename
	 * 			文件名
	 * @param transferedChangedListener
	 * 			进度改变监听
	 */
	public ProgressFileBody(File file,ContentType contentType,String filename,
			TransferredListener transferedChangedListener) {
		super(file,contentType,filename);
		this.transferedChangedListener = transferedChangedListener;
	}
	
	/**
	 * @param file
	 * 			文件
	 * @param contentType
	 * 			ContentType
	 * @param transferedChangedListener
	 * 			进度改变监听
	 */
	public ProgressFileBody(File file,ContentType contentType,TransferredListener transferedChangedListener) {
		super(file,contentType);
		this.transferedChangedListener = transferedChangedListener;
	}
	
	/**
	 * @param file
	 * 			文件
	 * @param transferedChangedListener
	 * 			进度改变监听
	 */
	public ProgressFileBody(File file,TransferredListener transferedChangedListener) {
		super(file);
		this.transferedChangedListener = transferedChangedListener;
	}
	
	/**
	 * The wrapper must be built here rather than in a constructor, because the target stream is
	 * only known when the entity is written.
	 */
	@Override
	public void writeTo(OutputStream out) throws IOException {
		progressOutputStream = new ProgressOutputStream(out,
				transferedChangedListener);
		super.writeTo(progressOutputStream);
	}

}
