/*
 * Supplies the upload, download and API hosts used by Env.PRE_RELEASE.
 */
package com.taobao.django.client.config;

/**
 * 预发布服务地址
 * 
 * 
 */
public class PreReleaseServerAddress extends ServerAddress {

	/**
	 * 连接预发布环境
	 */
	public PreReleaseServerAddress() {
		upServerHost = "203.0.113.39";
		dlServerHost = "203.0.113.39";
		apiServerHost = "203.0.113.130";
	}

}
