/*
 * Maps each connection environment to one ServerAddress instance. That instance is created once
 * when the enum loads and is shared by every manager that picks it.
 */
package com.taobao.django.client.config;

/**
 * 连接环境
 * 
 * 
 */
public enum Env {
	/**
	 * 线上
	 */
	ONLINE(new OnlineServerAddress()),
	/**
	 * 预发布
	 */
	PRE_RELEASE(new PreReleaseServerAddress()),

	/**
	 * 线下开发测试环境
	 */
	DAILY(new DailyServerAddress());

	private ServerAddress addr;

	private Env(ServerAddress addr) {
		this.addr = addr;
	}

	public ServerAddress getServerAddress() {
		return addr;
	}
}
