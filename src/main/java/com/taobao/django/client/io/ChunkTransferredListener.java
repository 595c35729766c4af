package com.taobao.django.client.io;

/**
 * 以分片为粒度的进度更新接口
 * 
 * 
 */
public interface ChunkTransferredListener {
	/**
	 * 分片号和进度
	 * 
	 * @param chunkIndex
	 * 			分片号
	 * @param transfered
	 * 			当前进度
	 */
	public void onChunkTransferred(int chunkIndex,long transfered);
}
