/*
 * Base module for config consumers: its response and change callbacks do nothing, and null config
 * names make ConfigManager2 skip it when dispatching.
 */
package com.taobao.statistic.module.config;

import com.taobao.statistic.base.BaseModule;
import com.taobao.statistic.core.SdkRuntime;

import java.util.List;

public abstract class ConfigBusiness extends BaseModule implements ConfigListener{
	public ConfigBusiness(SdkRuntime aRuntime) {
		super(aRuntime);
	}

	@Override
	public void onResponse(String content) {
		
	}
	
	public void onConfigChanged(String configName,String configData){
		
	}
	
	public List<String> getConfigNames(){
		return null;
	}
}
