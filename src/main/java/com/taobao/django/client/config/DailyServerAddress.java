/*
 * Supplies the upload, download and API hosts used by Env.DAILY.
 */
package com.taobao.django.client.config;

public class DailyServerAddress extends ServerAddress {

	/**
	 * 连接线下开发测试环境
	 */
	public DailyServerAddress() {
		upServerHost = "10.20.0.215";
		dlServerHost = "10.20.0.215";
		apiServerHost = "10.101.105.6";
	}

}
