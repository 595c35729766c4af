/*
 * Callback that receives the raw configuration sync response text, possibly empty.
 */
package com.taobao.statistic.module.config;

public interface ConfigListener {
	void onResponse(String content);
}
