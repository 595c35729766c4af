/*
 * Supplies the upload, download and API hosts used by Env.ONLINE, the default when a manager gets
 * a null Env.
 */
package com.taobao.django.client.config;

/**
 * 线上服务的地址
 * 
 * 
 */
public class OnlineServerAddress extends ServerAddress {

	/**
	 * 连接线上环境
	 */
	public OnlineServerAddress() {
		upServerHost = "up.files.example";
		dlServerHost = "dl.files.example";
		apiServerHost = "api.files.example";
	}

}
