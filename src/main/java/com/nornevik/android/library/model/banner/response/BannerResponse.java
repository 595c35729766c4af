/*
 * Holds a decoded banner reply, a status code and a banner list, and picks the first banner whose
 * stop time is still in the future.
 */
package com.nornevik.android.library.model.banner.response;

import com.nornevik.android.library.model.banner.BannerModel;

import java.util.List;

public class BannerResponse {
	public int code;
	public List<BannerModel> banners;
	/**
	 * 获取第一个有效的banners, 过期的banner会被过滤掉
	 */
	public BannerModel getFirstValidBanner(){
		if(banners == null || banners.isEmpty()){
			return null;
		}
		long now = System.currentTimeMillis();
		for(BannerModel b: banners){
			if(b.stopAt > now){
				return b;
			}
		}
		return null;
	}
}
