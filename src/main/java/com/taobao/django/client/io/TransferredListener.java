package com.taobao.django.client.io;

/**
 * 进度刷新接口
 * 
 * 
 */
public interface TransferredListener {
	/**
	 * 进度刷新监听
	 * 
	 * @param transfered
	 * 			当前进度
	 */
	public void onTransferred(long transfered);
}
